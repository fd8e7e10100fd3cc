/*
 * Carries one sale row of the allowance report. The row holds identifiers, status, payment form,
 * order date, client, net total and bonus, plus the month's balance figures. It has no constructor
 * logic or parsing, and each field is written and read only through its paired setter and getter.
 * Until a setter runs, the doubles are 0.0 and the strings and Date are null.
 */
package br.com.dravotec.mobile3.beans;

import java.util.Date;

/** Linha do relatorio de verba por venda; tambem leva o saldo do mes (VERBA e VERBA_CONFIRMADA). */
public class RelatorioVerba {

    /**
     * Order code kept as a String, so leading zeros or letters survive as they arrive.
     */
    private String COD_PED;
    private String TIPO_FAT;
    private String STATUS;
    private String FORMA_PAG;
    /**
     * Date is mutable and the getter and setter pass the same instance, so changing that object
     * later also changes this row.
     */
    private Date DT_PEDIDO;
    private String COD_CLI;
    private String NOME_CLI;
    /**
     * Net total and bonus are plain doubles with no rounding applied here; callers format them for
     * display.
     */
    private double TOTAL_LIQ;
    private double BONIFICACAO;
    /**
     * VERBA and VERBA_CONFIRMADA hold the month's balance figures, so rows of the same month are
     * expected to repeat them rather than vary per sale.
     */
    private double VERBA;
    private double VERBA_CONFIRMADA;

    public String getCOD_PED() { return COD_PED; }
    public void setCOD_PED(String COD_PED) { this.COD_PED = COD_PED; }
    public String getTIPO_FAT() { return TIPO_FAT; }
    public void setTIPO_FAT(String TIPO_FAT) { this.TIPO_FAT = TIPO_FAT; }
    public String getSTATUS() { return STATUS; }
    public void setSTATUS(String STATUS) { this.STATUS = STATUS; }
    public String getFORMA_PAG() { return FORMA_PAG; }
    public void setFORMA_PAG(String FORMA_PAG) { this.FORMA_PAG = FORMA_PAG; }
    public Date getDT_PEDIDO() { return DT_PEDIDO; }
    public void setDT_PEDIDO(Date DT_PEDIDO) { this.DT_PEDIDO = DT_PEDIDO; }
    public String getCOD_CLI() { return COD_CLI; }
    public void setCOD_CLI(String COD_CLI) { this.COD_CLI = COD_CLI; }
    public String getNOME_CLI() { return NOME_CLI; }
    public void setNOME_CLI(String NOME_CLI) { this.NOME_CLI = NOME_CLI; }
    public double getTOTAL_LIQ() { return TOTAL_LIQ; }
    public void setTOTAL_LIQ(double TOTAL_LIQ) { this.TOTAL_LIQ = TOTAL_LIQ; }
    public double getBONIFICACAO() { return BONIFICACAO; }
    public void setBONIFICACAO(double BONIFICACAO) { this.BONIFICACAO = BONIFICACAO; }
    public double getVERBA() { return VERBA; }
    public void setVERBA(double VERBA) { this.VERBA = VERBA; }
    public double getVERBA_CONFIRMADA() { return VERBA_CONFIRMADA; }
    public void setVERBA_CONFIRMADA(double VERBA_CONFIRMADA) { this.VERBA_CONFIRMADA = VERBA_CONFIRMADA; }
}
