/*
 * Holds a reason for losing a funnel entry, filled from JSON. As a BaseModel it exposes the
 * numeric id as text for the key and the description for the value.
 */
package br.com.dravotec.mobile3.beans;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonObject;

/**
 * Motivo de perda do funil de vendas (tabela FUNIL_VENDAS_MT_PERDA). A chave é o id em texto.
 */
public class FunilVendasMtPerda extends BaseModel {
	private int ID_FUNIL_VENDAS_MT_PERDA;
	private String DESCRICAO;

	public FunilVendasMtPerda() {
	}

	public FunilVendasMtPerda(TJSONObject item) {
		this();
		setID_FUNIL_VENDAS_MT_PERDA(item.getInt("ID_FUNIL_VENDAS_MT_PERDA"));
		setDESCRICAO(item.getString("DESCRICAO"));
	}

	public FunilVendasMtPerda(JsonObject item) {
		this(new TJSONObject(item));
	}

	@Override
	public String getKey() { return "" + ID_FUNIL_VENDAS_MT_PERDA; }

	@Override
	public String getValor() { return DESCRICAO == null ? "" : DESCRICAO; }

	public int getID_FUNIL_VENDAS_MT_PERDA() { return ID_FUNIL_VENDAS_MT_PERDA; }
	public void setID_FUNIL_VENDAS_MT_PERDA(int iD_FUNIL_VENDAS_MT_PERDA) { ID_FUNIL_VENDAS_MT_PERDA = iD_FUNIL_VENDAS_MT_PERDA; }
	public String getDESCRICAO() { return DESCRICAO; }
	public void setDESCRICAO(String dESCRICAO) { DESCRICAO = dESCRICAO; }
}
