/*
 * A receivable title row built from server JSON or through setters. getSaldo derives the open
 * balance from the two amounts. The JSON constructor does not read NOME_CLI, FANT_CLI, COD_CID,
 * NOM_CID or ID_VENDA; these stay null or 0 until set.
 */
package br.com.dravotec.mobile3.beans;

import br.com.dravotec.mobile3.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonObject;

import java.util.Date;

/**
 * Título a receber (tabela CONTAS_RECEBER). O saldo é VALOR menos VL_RECEBIDO. Nome e cidade
 * vêm do cliente (CLIENTES) na consulta.
 */
public class ContasReceber {
	private String CD_CONT_RC;
	private String COD_CLI;
	private String NOME_CLI;
	private String FANT_CLI;
	private String COD_CID;
	private String NOM_CID;
	private String NR_DOC;
	private String COD_VEN;
	/**
	 * Both dates are converted with f's date-only database format when read from JSON.
	 */
	private Date DT_EMISSAO;
	private Date DT_VENC;
	private double VALOR;
	private double VL_RECEBIDO;
	/**
	 * Not read from the server row, so it is 0 unless a setter fills it.
	 */
	private int ID_VENDA;
	private String SINCRONIZADO;

	public ContasReceber() {
	}

	/**
	 * The row key is ID-less here; CD_CONT_RC is the title's code as sent by the server.
	 */
	public ContasReceber(TJSONObject item) {
		this();
		setCD_CONT_RC(item.getString("CD_CONT_RC"));
		setCOD_CLI(item.getString("COD_CLI"));
		setNR_DOC(item.getString("NR_DOC"));
		setCOD_VEN(item.getString("COD_VEN"));
		setDT_EMISSAO(f.converterStringEmDateSemHoraFormatoBanco(item.getString("DT_EMISSAO")));
		setDT_VENC(f.converterStringEmDateSemHoraFormatoBanco(item.getString("DT_VENC")));
		setVALOR(item.getDouble("VALOR"));
		setVL_RECEBIDO(item.getDouble("VL_RECEBIDO"));
		// Títulos vindos do servidor já estão sincronizados.
		setSINCRONIZADO("S");
	}

	/**
	 * Wraps the Gson object so it reuses the TJSONObject key mapping.
	 */
	public ContasReceber(JsonObject item) {
		this(new TJSONObject(item));
	}

	/**
	 * Example: VALOR 150 and VL_RECEBIDO 40 give 110. Nothing clamps the result, so VL_RECEBIDO
	 * 160 gives -10, and a fully paid title gives 0.
	 */
	public double getSaldo() {
		return VALOR - VL_RECEBIDO;
	}

	public String getCD_CONT_RC() { return CD_CONT_RC; }
	public void setCD_CONT_RC(String cD_CONT_RC) { CD_CONT_RC = cD_CONT_RC; }
	public String getCOD_CLI() { return COD_CLI; }
	public void setCOD_CLI(String cOD_CLI) { COD_CLI = cOD_CLI; }
	public String getNOME_CLI() { return NOME_CLI; }
	public void setNOME_CLI(String nOME_CLI) { NOME_CLI = nOME_CLI; }
	public String getFANT_CLI() { return FANT_CLI; }
	public void setFANT_CLI(String fANT_CLI) { FANT_CLI = fANT_CLI; }
	public String getCOD_CID() { return COD_CID; }
	public void setCOD_CID(String cOD_CID) { COD_CID = cOD_CID; }
	public String getNOM_CID() { return NOM_CID; }
	public void setNOM_CID(String nOM_CID) { NOM_CID = nOM_CID; }
	public String getNR_DOC() { return NR_DOC; }
	public void setNR_DOC(String nR_DOC) { NR_DOC = nR_DOC; }
	public String getCOD_VEN() { return COD_VEN; }
	public void setCOD_VEN(String cOD_VEN) { COD_VEN = cOD_VEN; }
	public Date getDT_EMISSAO() { return DT_EMISSAO; }
	public void setDT_EMISSAO(Date dT_EMISSAO) { DT_EMISSAO = dT_EMISSAO; }
	public Date getDT_VENC() { return DT_VENC; }
	public void setDT_VENC(Date dT_VENC) { DT_VENC = dT_VENC; }
	public double getVALOR() { return VALOR; }
	public void setVALOR(double vALOR) { VALOR = vALOR; }
	public double getVL_RECEBIDO() { return VL_RECEBIDO; }
	public void setVL_RECEBIDO(double vL_RECEBIDO) { VL_RECEBIDO = vL_RECEBIDO; }
	public int getID_VENDA() { return ID_VENDA; }
	public void setID_VENDA(int iD_VENDA) { ID_VENDA = iD_VENDA; }
	public String getSINCRONIZADO() { return SINCRONIZADO; }
	public void setSINCRONIZADO(String sINCRONIZADO) { SINCRONIZADO = sINCRONIZADO; }
}
