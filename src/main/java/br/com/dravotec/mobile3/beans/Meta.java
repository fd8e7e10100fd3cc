/*
 * Holds one sales target: an id, a description, the period bounds, the target value and the amount
 * sold. The JSON constructors fill every field except VENDIDO. Both period dates arrive as strings
 * and are parsed by f.converterStringEmDateSemHoraFormatoBanco.
 */
package br.com.dravotec.mobile3.beans;

import br.com.dravotec.mobile3.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonObject;

import java.util.Date;

/**
 * Meta de vendas do vendedor para um periodo (tabela META). VENDIDO e calculado das vendas do aparelho.
 */
public class Meta {
	private int ID_META;
	private String DESCRICAO;
	private Date DATA_INICIAL;
	private Date DATA_FINAL;
	private double VALOR;
	/**
	 * Neither constructor here reads this field, so it stays 0.0 until setVENDIDO is called.
	 */
	private double VENDIDO;

	public Meta() {
	}

	public Meta(JsonObject item) {
		this(new TJSONObject(item));
	}

	public Meta(TJSONObject item) {
		this();
		setID_META(item.getInt("ID_META"));
		setDESCRICAO(item.getString("DESCRICAO"));
		setDATA_INICIAL(f.converterStringEmDateSemHoraFormatoBanco(item.getString("DATA_INICIAL")));
		setDATA_FINAL(f.converterStringEmDateSemHoraFormatoBanco(item.getString("DATA_FINAL")));
		// VALOR is the last field read; no key is read for VENDIDO at this point.
		setVALOR(item.getDouble("VALOR"));
	}

	public int getID_META() { return ID_META; }
	public void setID_META(int iD_META) { ID_META = iD_META; }
	public String getDESCRICAO() { return DESCRICAO; }
	public void setDESCRICAO(String dESCRICAO) { DESCRICAO = dESCRICAO; }
	public Date getDATA_INICIAL() { return DATA_INICIAL; }
	public void setDATA_INICIAL(Date dATA_INICIAL) { DATA_INICIAL = dATA_INICIAL; }
	public Date getDATA_FINAL() { return DATA_FINAL; }
	public void setDATA_FINAL(Date dATA_FINAL) { DATA_FINAL = dATA_FINAL; }
	public double getVALOR() { return VALOR; }
	public void setVALOR(double vALOR) { VALOR = vALOR; }
	public double getVENDIDO() { return VENDIDO; }
	public void setVENDIDO(double vENDIDO) { VENDIDO = vENDIDO; }
}
