/*
 * Holds one row of the UNIDOS commission report, filled once from a Gson object. The object is
 * wrapped in TJSONObject, and seven keys are copied: four as strings and three as doubles. There
 * are no setters, so the getters always return what the constructor read.
 */
package br.com.dravotec.mobile3.beans;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonObject;

/**
 * Linha do relatorio de comissao (UNIDOS) recebida do servidor: uma venda com seu liquido, bonificacao e
 * comissao final.
 */
public class RelatorioComissaoUnidos {
	private String CODIGO;
	private String DATA_PEDIDO;
	private String NOME_CLI;
	private String TIPO_FAT;
	private double TOTAL_LIQ;
	private double BONIFICACAO;
	private double COMISSAO_FINAL;

	/**
	 * Each key is read by its exact name from a single wrapper, so a renamed server column needs a
	 * matching change here.
	 */
	public RelatorioComissaoUnidos(JsonObject json) {
		TJSONObject item = new TJSONObject(json);
		CODIGO = item.getString("CODIGO");
		DATA_PEDIDO = item.getString("DATA_PEDIDO");
		NOME_CLI = item.getString("NOME_CLI");
		TIPO_FAT = item.getString("TIPO_FAT");
		// The three amounts are read as doubles, so a fractional value arrives as sent rather than
		// as text.
		TOTAL_LIQ = item.getDouble("TOTAL_LIQ");
		BONIFICACAO = item.getDouble("BONIFICACAO");
		COMISSAO_FINAL = item.getDouble("COMISSAO_FINAL");
	}

	public String getCODIGO() { return CODIGO; }
	public String getDATA_PEDIDO() { return DATA_PEDIDO; }
	public String getNOME_CLI() { return NOME_CLI; }
	public String getTIPO_FAT() { return TIPO_FAT; }
	public double getTOTAL_LIQ() { return TOTAL_LIQ; }
	public double getBONIFICACAO() { return BONIFICACAO; }
	public double getCOMISSAO_FINAL() { return COMISSAO_FINAL; }
}
