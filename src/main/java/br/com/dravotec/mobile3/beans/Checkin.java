/*
 * Plain holder for one check-in row: client, employee, start and end time, and coordinates, all
 * filled through the setters.
 */
package br.com.dravotec.mobile3.beans;

import java.util.Date;

/**
 * Checkin do vendedor em um cliente (tabela CHECKIN). Aberto enquanto DATA_FIM for nulo.
 */
public class Checkin {

    /**
     * Stays 0 until set, since no constructor fills it.
     */
    private int ID_CHECKIN;
    private String COD_CLI;
    private String COD_FUNC;
    private Date DATA_INICIO;
    private Date DATA_FIM;
    /**
     * Coordinates are primitive doubles, so an unset value reads as 0 rather than null.
     */
    private double LATITUDE;
    private double LONGITUDE;

    /**
     * Every field starts at null or 0; nothing is filled here.
     */
    public Checkin() {
    }

    public int getID_CHECKIN() { return ID_CHECKIN; }
    public void setID_CHECKIN(int ID_CHECKIN) { this.ID_CHECKIN = ID_CHECKIN; }
    public String getCOD_CLI() { return COD_CLI; }
    public void setCOD_CLI(String COD_CLI) { this.COD_CLI = COD_CLI; }
    public String getCOD_FUNC() { return COD_FUNC; }
    public void setCOD_FUNC(String COD_FUNC) { this.COD_FUNC = COD_FUNC; }
    public Date getDATA_INICIO() { return DATA_INICIO; }
    public void setDATA_INICIO(Date DATA_INICIO) { this.DATA_INICIO = DATA_INICIO; }
    public Date getDATA_FIM() { return DATA_FIM; }
    public void setDATA_FIM(Date DATA_FIM) { this.DATA_FIM = DATA_FIM; }
    public double getLATITUDE() { return LATITUDE; }
    public void setLATITUDE(double LATITUDE) { this.LATITUDE = LATITUDE; }
    public double getLONGITUDE() { return LONGITUDE; }
    public void setLONGITUDE(double LONGITUDE) { this.LONGITUDE = LONGITUDE; }
}
