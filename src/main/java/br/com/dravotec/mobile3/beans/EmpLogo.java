/*
 * Carries a company's logo as a base64 string with its file extension, keyed by COD_EMP, through
 * plain accessors that neither convert nor check values.
 */
package br.com.dravotec.mobile3.beans;

/**
 * Logotipo da empresa (base64) com a extensao do arquivo.
 */
public class EmpLogo {

    private int COD_EMP;
    private String LOGO;
    private String EXTENSAO;

    public int getCOD_EMP() { return COD_EMP; }
    public void setCOD_EMP(int COD_EMP) { this.COD_EMP = COD_EMP; }
    public String getLOGO() { return LOGO; }
    public void setLOGO(String LOGO) { this.LOGO = LOGO; }
    public String getEXTENSAO() { return EXTENSAO; }
    public void setEXTENSAO(String EXTENSAO) { this.EXTENSAO = EXTENSAO; }
}
