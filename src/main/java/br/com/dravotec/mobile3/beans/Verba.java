/*
 * Holds one allowance granted to a salesperson: id, description, status, seller, company, value,
 * optional client and date. It is a plain holder with a getter and setter per field and no parsing
 * or checks, so numbers stay 0 and the other fields stay null until set.
 */
package br.com.dravotec.mobile3.beans;

import java.util.Date;

/** Verba liberada ao vendedor (tabela VERBA). */
public class Verba {

    private int ID_VERBA;
    private String DESCRICAO;
    private String STATUS;
    /**
     * The seller code is COD_VEND here, while the sale and route beans use COD_VEN; queries must
     * use the right name for each table.
     */
    private String COD_VEND;
    /**
     * VALOR is a plain double with no rounding; 0 means either unset or a zero allowance.
     */
    private double VALOR;
    private int COD_EMP;
    private String COD_CLI;
    /**
     * The Date instance is shared through the getter and setter, so changing it afterwards also
     * changes this object.
     */
    private Date DATA_VERBA;

    public int getID_VERBA() { return ID_VERBA; }
    public void setID_VERBA(int ID_VERBA) { this.ID_VERBA = ID_VERBA; }
    public String getDESCRICAO() { return DESCRICAO; }
    public void setDESCRICAO(String DESCRICAO) { this.DESCRICAO = DESCRICAO; }
    public String getSTATUS() { return STATUS; }
    public void setSTATUS(String STATUS) { this.STATUS = STATUS; }
    public String getCOD_VEND() { return COD_VEND; }
    public void setCOD_VEND(String COD_VEND) { this.COD_VEND = COD_VEND; }
    public double getVALOR() { return VALOR; }
    public void setVALOR(double VALOR) { this.VALOR = VALOR; }
    public int getCOD_EMP() { return COD_EMP; }
    public void setCOD_EMP(int COD_EMP) { this.COD_EMP = COD_EMP; }
    public String getCOD_CLI() { return COD_CLI; }
    public void setCOD_CLI(String COD_CLI) { this.COD_CLI = COD_CLI; }
    public Date getDATA_VERBA() { return DATA_VERBA; }
    public void setDATA_VERBA(Date DATA_VERBA) { this.DATA_VERBA = DATA_VERBA; }
}
