package br.com.dravotec.mobile3.beans;

import br.com.dravotec.mobile3.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonObject;

/**
 * Meta (versao 2) de um periodo, geral ou de um fornecedor ou produto (tabela META2). VENDIDO e calculado
 * por DBMeta2.gerarRelatorio a partir das vendas do aparelho. ID_META2 e guardado no ID_META de Meta.
 */
public class Meta2 extends Meta {
	private String COD_FORN;
	private String COD_PROD;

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

	public int getID_META2() { return getID_META(); }
	public void setID_META2(int iD_META2) { setID_META(iD_META2); }
	public String getCOD_FORN() { return COD_FORN; }
	public void setCOD_FORN(String cOD_FORN) { COD_FORN = cOD_FORN; }
	public String getCOD_PROD() { return COD_PROD; }
	public void setCOD_PROD(String cOD_PROD) { COD_PROD = cOD_PROD; }
}
