/*
 * Holds one feedback text tied to a funnel entry through COD_FUNIL_VENDAS, with the salesperson's
 * code, a timestamp and a sync flag. It has no JSON constructor, so every field is filled through
 * setters.
 */
package br.com.dravotec.mobile3.beans;

import java.util.Date;

/**
 * Retorno (feedback) sobre um registro do funil de vendas (tabela FUNIL_VENDAS_FEEDBACK).
 */
public class FunilVendasFeedback {
	/**
	 * The numeric id and the CODIGO string are separate fields, and nothing here keeps them in
	 * step.
	 */
	private int ID_FUNIL_VENDAS_FEEDBACK;
	private String CODIGO;
	private String COD_FUNIL_VENDAS;
	private String COD_FUNC;
	private String FEEDBACK;
	private Date DATA;
	/**
	 * Starts null until a setter assigns it.
	 */
	private String SINCRONIZADO;

	public FunilVendasFeedback() {
	}

	public int getID_FUNIL_VENDAS_FEEDBACK() { return ID_FUNIL_VENDAS_FEEDBACK; }
	public void setID_FUNIL_VENDAS_FEEDBACK(int iD_FUNIL_VENDAS_FEEDBACK) { ID_FUNIL_VENDAS_FEEDBACK = iD_FUNIL_VENDAS_FEEDBACK; }
	public String getCODIGO() { return CODIGO; }
	public void setCODIGO(String cODIGO) { CODIGO = cODIGO; }
	public String getCOD_FUNIL_VENDAS() { return COD_FUNIL_VENDAS; }
	public void setCOD_FUNIL_VENDAS(String cOD_FUNIL_VENDAS) { COD_FUNIL_VENDAS = cOD_FUNIL_VENDAS; }
	public String getCOD_FUNC() { return COD_FUNC; }
	public void setCOD_FUNC(String cOD_FUNC) { COD_FUNC = cOD_FUNC; }
	public String getFEEDBACK() { return FEEDBACK; }
	public void setFEEDBACK(String fEEDBACK) { FEEDBACK = fEEDBACK; }
	public Date getDATA() { return DATA; }
	public void setDATA(Date dATA) { DATA = dATA; }
	public String getSINCRONIZADO() { return SINCRONIZADO; }
	public void setSINCRONIZADO(String sINCRONIZADO) { SINCRONIZADO = sINCRONIZADO; }
}
