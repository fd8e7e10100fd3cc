/*
 * Represents one sales-funnel entry: a product offered to a client, with its stage, situation,
 * loss data, action plan and contact dates. The JSON constructors read each column by name, parse
 * the two dates through data(), and mark the record as synchronized. getSituacao turns the
 * one-character situation codes into labels. EtapaDesc is not read from JSON and is filled only
 * through its setter.
 */
package br.com.dravotec.mobile3.beans;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonObject;

import org.joda.time.LocalDate;

/**
 * Registro do funil de vendas (tabela FUNIL_VENDAS): um produto oferecido a um cliente, com sua
 * etapa, situação, plano de ação e as datas do último e do próximo contato.
 */
public class FunilVendas {
	/**
	 * Codes are kept as strings, and getSituacao compares them with equals, so an integer-like
	 * value such as "00" matches none.
	 */
	public static final String SIT_AGENDADO = "0";
	public static final String SIT_REAGENDADO = "1";
	public static final String SIT_APRESENTADO = "2";
	public static final String SIT_FECHADO = "3";

	private String COD_FUNIL_VENDAS;
	private String COD_FUNC;
	private String COD_CLI;
	private String FANT_CLI;
	private String COD_PROD;
	private String PRODUTO_DESC;
	private String PRODUTO_CLASSE;
	private int ID_FUNIL_VENDAS_ETAPA;
	/**
	 * Left null by every constructor; only setEtapaDesc fills it.
	 */
	private String EtapaDesc;
	private String SITUACAO;
	private String PERDA;
	private int ID_FUNIL_VENDAS_MT_PERDA;
	private String MOTIVO_PERDA;
	private String PLANO_ACAO;
	private String CENARIO;
	private LocalDate ULTIMO_CONTATO;
	private LocalDate PROXIMO_CONTATO;
	private String SINCRONIZADO;

	public FunilVendas() {
	}

	/**
	 * Reads each column by its own key. ETAPA and MT_PERDA are read with getInt, and the rest as
	 * strings.
	 */
	public FunilVendas(TJSONObject item) {
		this();
		setCOD_FUNIL_VENDAS(item.getString("COD_FUNIL_VENDAS"));
		setCOD_FUNC(item.getString("COD_FUNC"));
		setCOD_CLI(item.getString("COD_CLI"));
		setFANT_CLI(item.getString("FANT_CLI"));
		setCOD_PROD(item.getString("COD_PROD"));
		setPRODUTO_DESC(item.getString("PRODUTO_DESC"));
		setPRODUTO_CLASSE(item.getString("PRODUTO_CLASSE"));
		setID_FUNIL_VENDAS_ETAPA(item.getInt("ID_FUNIL_VENDAS_ETAPA"));
		setSITUACAO(item.getString("SITUACAO"));
		setPERDA(item.getString("PERDA"));
		setID_FUNIL_VENDAS_MT_PERDA(item.getInt("ID_FUNIL_VENDAS_MT_PERDA"));
		setMOTIVO_PERDA(item.getString("MOTIVO_PERDA"));
		setPLANO_ACAO(item.getString("PLANO_ACAO"));
		setCENARIO(item.getString("CENARIO"));
		// Both dates go through data(), so an empty or null string gives a null date instead of an
		// exception.
		setULTIMO_CONTATO(data(item.getString("ULTIMO_CONTATO")));
		setPROXIMO_CONTATO(data(item.getString("PROXIMO_CONTATO")));
		// Every record built from JSON is marked "S". A record made with the no-argument
		// constructor leaves SINCRONIZADO null.
		setSINCRONIZADO("S");
	}

	public FunilVendas(JsonObject item) {
		this(new TJSONObject(item));
	}

	/** Data "yyyy-MM-dd" (vazia ou nula: sem data). */
	public static LocalDate data(String valor) {
		// Uses Joda's ISO parser. A string that is not a valid date makes LocalDate.parse throw
		// IllegalArgumentException.
		return valor == null || valor.isEmpty() ? null : LocalDate.parse(valor);
	}

	/**
	 * Any other code, including null, returns "". For example, "4" yields an empty label.
	 */
	public static String getSituacao(String situacao) {
		if (SIT_AGENDADO.equals(situacao)) return "AGENDADO";
		if (SIT_REAGENDADO.equals(situacao)) return "REAGENDADO";
		if (SIT_APRESENTADO.equals(situacao)) return "APRESENTADO";
		if (SIT_FECHADO.equals(situacao)) return "FECHADO";
		return "";
	}

	/**
	 * Applies the static mapping to this record's SITUACAO.
	 */
	public String getSituacaoDesc() { return getSituacao(SITUACAO); }

	public String getCOD_FUNIL_VENDAS() { return COD_FUNIL_VENDAS; }
	public void setCOD_FUNIL_VENDAS(String cOD_FUNIL_VENDAS) { COD_FUNIL_VENDAS = cOD_FUNIL_VENDAS; }
	public String getCOD_FUNC() { return COD_FUNC; }
	public void setCOD_FUNC(String cOD_FUNC) { COD_FUNC = cOD_FUNC; }
	public String getCOD_CLI() { return COD_CLI; }
	public void setCOD_CLI(String cOD_CLI) { COD_CLI = cOD_CLI; }
	public String getFANT_CLI() { return FANT_CLI; }
	public void setFANT_CLI(String fANT_CLI) { FANT_CLI = fANT_CLI; }
	public String getCOD_PROD() { return COD_PROD; }
	public void setCOD_PROD(String cOD_PROD) { COD_PROD = cOD_PROD; }
	public String getPRODUTO_DESC() { return PRODUTO_DESC; }
	public void setPRODUTO_DESC(String pRODUTO_DESC) { PRODUTO_DESC = pRODUTO_DESC; }
	public String getPRODUTO_CLASSE() { return PRODUTO_CLASSE; }
	public void setPRODUTO_CLASSE(String pRODUTO_CLASSE) { PRODUTO_CLASSE = pRODUTO_CLASSE; }
	public int getID_FUNIL_VENDAS_ETAPA() { return ID_FUNIL_VENDAS_ETAPA; }
	public void setID_FUNIL_VENDAS_ETAPA(int iD_FUNIL_VENDAS_ETAPA) { ID_FUNIL_VENDAS_ETAPA = iD_FUNIL_VENDAS_ETAPA; }
	public String getEtapaDesc() { return EtapaDesc; }
	public void setEtapaDesc(String etapaDesc) { EtapaDesc = etapaDesc; }
	public String getSITUACAO() { return SITUACAO; }
	public void setSITUACAO(String sITUACAO) { SITUACAO = sITUACAO; }
	public String getPERDA() { return PERDA; }
	public void setPERDA(String pERDA) { PERDA = pERDA; }
	public int getID_FUNIL_VENDAS_MT_PERDA() { return ID_FUNIL_VENDAS_MT_PERDA; }
	public void setID_FUNIL_VENDAS_MT_PERDA(int iD_FUNIL_VENDAS_MT_PERDA) { ID_FUNIL_VENDAS_MT_PERDA = iD_FUNIL_VENDAS_MT_PERDA; }
	public String getMOTIVO_PERDA() { return MOTIVO_PERDA; }
	public void setMOTIVO_PERDA(String mOTIVO_PERDA) { MOTIVO_PERDA = mOTIVO_PERDA; }
	public String getPLANO_ACAO() { return PLANO_ACAO; }
	public void setPLANO_ACAO(String pLANO_ACAO) { PLANO_ACAO = pLANO_ACAO; }
	public String getCENARIO() { return CENARIO; }
	public void setCENARIO(String cENARIO) { CENARIO = cENARIO; }
	public LocalDate getULTIMO_CONTATO() { return ULTIMO_CONTATO; }
	public void setULTIMO_CONTATO(LocalDate uLTIMO_CONTATO) { ULTIMO_CONTATO = uLTIMO_CONTATO; }
	public LocalDate getPROXIMO_CONTATO() { return PROXIMO_CONTATO; }
	public void setPROXIMO_CONTATO(LocalDate pROXIMO_CONTATO) { PROXIMO_CONTATO = pROXIMO_CONTATO; }
	public String getSINCRONIZADO() { return SINCRONIZADO; }
	public void setSINCRONIZADO(String sINCRONIZADO) { SINCRONIZADO = sINCRONIZADO; }
}
