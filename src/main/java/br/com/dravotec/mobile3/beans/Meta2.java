package br.com.dravotec.mobile3.beans;

import br.com.dravotec.mobile3.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonObject;

import java.util.Date;

/**
 * Meta (versao 2) de um periodo, geral ou de um fornecedor ou produto (tabela META2). VENDIDO e calculado
 * por DBMeta2.gerarRelatorio a partir das vendas do aparelho.
 */
public class Meta2 {
	private int ID_META2;
	private String DESCRICAO;
	private Date DATA_INICIAL;
	private Date DATA_FINAL;
	private String COD_FORN;
	private String COD_PROD;
	private double VALOR;
	private double VENDIDO;

	public Meta2() {
	}

	public Meta2(JsonObject item) {
		this(new TJSONObject(item));
	}

	public Meta2(TJSONObject item) {
		this();
		setID_META2(item.getInt("ID_META2"));
		setDESCRICAO(item.getString("DESCRICAO"));
		setDATA_INICIAL(f.converterStringEmDateSemHoraFormatoBanco(item.getString("DATA_INICIAL")));
		setDATA_FINAL(f.converterStringEmDateSemHoraFormatoBanco(item.getString("DATA_FINAL")));
		setCOD_FORN(item.getString("COD_FORN"));
		setCOD_PROD(item.getString("COD_PROD"));
		setVALOR(item.getDouble("VALOR"));
	}

	public int getID_META2() { return ID_META2; }
	public void setID_META2(int iD_META2) { ID_META2 = iD_META2; }
	public String getDESCRICAO() { return DESCRICAO; }
	public void setDESCRICAO(String dESCRICAO) { DESCRICAO = dESCRICAO; }
	public Date getDATA_INICIAL() { return DATA_INICIAL; }
	public void setDATA_INICIAL(Date dATA_INICIAL) { DATA_INICIAL = dATA_INICIAL; }
	public Date getDATA_FINAL() { return DATA_FINAL; }
	public void setDATA_FINAL(Date dATA_FINAL) { DATA_FINAL = dATA_FINAL; }
	public String getCOD_FORN() { return COD_FORN; }
	public void setCOD_FORN(String cOD_FORN) { COD_FORN = cOD_FORN; }
	public String getCOD_PROD() { return COD_PROD; }
	public void setCOD_PROD(String cOD_PROD) { COD_PROD = cOD_PROD; }
	public double getVALOR() { return VALOR; }
	public void setVALOR(double vALOR) { VALOR = vALOR; }
	public double getVENDIDO() { return VENDIDO; }
	public void setVENDIDO(double vENDIDO) { VENDIDO = vENDIDO; }
}
