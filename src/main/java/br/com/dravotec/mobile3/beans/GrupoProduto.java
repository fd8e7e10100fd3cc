/*
 * Holds one product group as a code and a description. The Gson JsonObject constructor wraps its
 * input in a TJSONObject and delegates, so the keys COD_GRUP and DESCRICAO are read in one place
 * for both JSON types.
 */
package br.com.dravotec.mobile3.beans;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonObject;

/** Grupo de produto (tabela GRUPO_PRODUTO). */
public class GrupoProduto {
    private String COD_GRUP;
    private String DESCRICAO;

    public GrupoProduto() {
    }

    public GrupoProduto(TJSONObject item) {
        this();
        setCOD_GRUP(item.getString("COD_GRUP"));
        setDESCRICAO(item.getString("DESCRICAO"));
    }

    public GrupoProduto(JsonObject item) {
        this(new TJSONObject(item));
    }

    public String getCOD_GRUP() { return COD_GRUP; }
    public void setCOD_GRUP(String COD_GRUP) { this.COD_GRUP = COD_GRUP; }
    public String getDESCRICAO() { return DESCRICAO; }
    public void setDESCRICAO(String DESCRICAO) { this.DESCRICAO = DESCRICAO; }
}
