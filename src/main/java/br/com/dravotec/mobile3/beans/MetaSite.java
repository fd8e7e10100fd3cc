package br.com.dravotec.mobile3.beans;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonObject;

/**
 * Meta de vendas do vendedor para um periodo (tabela META_SITE), como o site a calcula. VENDIDO vem do servidor.
 */
public class MetaSite extends Meta {

	public MetaSite() {
	}

	public MetaSite(JsonObject item) {
		this(new TJSONObject(item));
	}

	public MetaSite(TJSONObject item) {
		super(item);
		setVENDIDO(item.getDouble("VENDIDO"));
	}
}
