/*
 * Holds one funnel stage, with its id, description and ORDEM position, filled from a TJSONObject
 * or from a Gson JsonObject wrapped in one.
 */
package br.com.dravotec.mobile3.beans;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonObject;

/**
 * Etapa do funil de vendas (tabela FUNIL_VENDAS_ETAPA).
 */
public class FunilVendasEtapa {
	private int ID_FUNIL_VENDAS_ETAPA;
	private String DESCRICAO;
	private int ORDEM;

	public FunilVendasEtapa() {
	}

	/**
	 * The id and ORDEM come through getInt and the description through getString, each read by its
	 * column name.
	 */
	public FunilVendasEtapa(TJSONObject item) {
		this();
		setID_FUNIL_VENDAS_ETAPA(item.getInt("ID_FUNIL_VENDAS_ETAPA"));
		setDESCRICAO(item.getString("DESCRICAO"));
		setORDEM(item.getInt("ORDEM"));
	}

	public FunilVendasEtapa(JsonObject item) {
		this(new TJSONObject(item));
	}

	public int getID_FUNIL_VENDAS_ETAPA() { return ID_FUNIL_VENDAS_ETAPA; }
	public void setID_FUNIL_VENDAS_ETAPA(int iD_FUNIL_VENDAS_ETAPA) { ID_FUNIL_VENDAS_ETAPA = iD_FUNIL_VENDAS_ETAPA; }
	public String getDESCRICAO() { return DESCRICAO; }
	public void setDESCRICAO(String dESCRICAO) { DESCRICAO = dESCRICAO; }
	public int getORDEM() { return ORDEM; }
	public void setORDEM(int oRDEM) { ORDEM = oRDEM; }
}
