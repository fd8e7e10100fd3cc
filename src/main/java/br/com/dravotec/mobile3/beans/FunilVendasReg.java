/*
 * Holds one contact logged against a funnel entry, linked through COD_FUNIL_VENDAS. It records the
 * stage, action plan, scenario, contact date, situation, closing, loss reason, next contact and a
 * photo. It has no JSON constructor, so every field is set through setters, and unset ints read 0
 * while unset objects read null.
 */
package br.com.dravotec.mobile3.beans;

import org.joda.time.LocalDate;

/**
 * Contato registrado num registro do funil de vendas (tabela FUNIL_VENDAS_REG).
 */
public class FunilVendasReg {
	private int ID_FUNIL_VENDAS_REG;
	/**
	 * The CODIGO string is kept apart from the numeric ID_FUNIL_VENDAS_REG, and nothing here links
	 * the two.
	 */
	private String CODIGO;
	private String COD_FUNIL_VENDAS;
	private String COD_FUNC;
	private String CENARIO;
	/**
	 * Unlike FunilVendas, the stage is kept only as an id, with no description field.
	 */
	private int ID_FUNIL_VENDAS_ETAPA;
	private String PLANO_ACAO;
	/**
	 * Joda LocalDate carries no time of day, so only the calendar day of the contact is kept.
	 */
	private LocalDate DATA_CONTATO;
	private String SITUACAO_FUNIL;
	private String FECHAMENTO_FUNIL;
	/**
	 * An int, so "no loss reason" cannot be told apart from id 0.
	 */
	private int ID_MOTIVO_PERDA_FUNIL;
	private String DESCRICAO_PERDA_FUNIL;
	private LocalDate PROXIMO_CONTATO;
	/**
	 * Kept as a plain string with no decoding here.
	 */
	private String FOTO;
	/**
	 * Null until a setter assigns it.
	 */
	private String SINCRONIZADO;

	public FunilVendasReg() {
	}

	public int getID_FUNIL_VENDAS_REG() { return ID_FUNIL_VENDAS_REG; }
	public void setID_FUNIL_VENDAS_REG(int iD_FUNIL_VENDAS_REG) { ID_FUNIL_VENDAS_REG = iD_FUNIL_VENDAS_REG; }
	public String getCODIGO() { return CODIGO; }
	public void setCODIGO(String cODIGO) { CODIGO = cODIGO; }
	public String getCOD_FUNIL_VENDAS() { return COD_FUNIL_VENDAS; }
	public void setCOD_FUNIL_VENDAS(String cOD_FUNIL_VENDAS) { COD_FUNIL_VENDAS = cOD_FUNIL_VENDAS; }
	public String getCOD_FUNC() { return COD_FUNC; }
	public void setCOD_FUNC(String cOD_FUNC) { COD_FUNC = cOD_FUNC; }
	public String getCENARIO() { return CENARIO; }
	public void setCENARIO(String cENARIO) { CENARIO = cENARIO; }
	public int getID_FUNIL_VENDAS_ETAPA() { return ID_FUNIL_VENDAS_ETAPA; }
	public void setID_FUNIL_VENDAS_ETAPA(int iD_FUNIL_VENDAS_ETAPA) { ID_FUNIL_VENDAS_ETAPA = iD_FUNIL_VENDAS_ETAPA; }
	public String getPLANO_ACAO() { return PLANO_ACAO; }
	public void setPLANO_ACAO(String pLANO_ACAO) { PLANO_ACAO = pLANO_ACAO; }
	public LocalDate getDATA_CONTATO() { return DATA_CONTATO; }
	public void setDATA_CONTATO(LocalDate dATA_CONTATO) { DATA_CONTATO = dATA_CONTATO; }
	public String getSITUACAO_FUNIL() { return SITUACAO_FUNIL; }
	public void setSITUACAO_FUNIL(String sITUACAO_FUNIL) { SITUACAO_FUNIL = sITUACAO_FUNIL; }
	public String getFECHAMENTO_FUNIL() { return FECHAMENTO_FUNIL; }
	public void setFECHAMENTO_FUNIL(String fECHAMENTO_FUNIL) { FECHAMENTO_FUNIL = fECHAMENTO_FUNIL; }
	public int getID_MOTIVO_PERDA_FUNIL() { return ID_MOTIVO_PERDA_FUNIL; }
	public void setID_MOTIVO_PERDA_FUNIL(int iD_MOTIVO_PERDA_FUNIL) { ID_MOTIVO_PERDA_FUNIL = iD_MOTIVO_PERDA_FUNIL; }
	public String getDESCRICAO_PERDA_FUNIL() { return DESCRICAO_PERDA_FUNIL; }
	public void setDESCRICAO_PERDA_FUNIL(String dESCRICAO_PERDA_FUNIL) { DESCRICAO_PERDA_FUNIL = dESCRICAO_PERDA_FUNIL; }
	public LocalDate getPROXIMO_CONTATO() { return PROXIMO_CONTATO; }
	public void setPROXIMO_CONTATO(LocalDate pROXIMO_CONTATO) { PROXIMO_CONTATO = pROXIMO_CONTATO; }
	public String getFOTO() { return FOTO; }
	public void setFOTO(String fOTO) { FOTO = fOTO; }
	public String getSINCRONIZADO() { return SINCRONIZADO; }
	public void setSINCRONIZADO(String sINCRONIZADO) { SINCRONIZADO = sINCRONIZADO; }
}
