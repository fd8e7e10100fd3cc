/*
 * Describes a product subgroup and its parent group code. Both parsing constructors end in the
 * TJSONObject one: the Gson version wraps its argument and delegates. That constructor then reads
 * three string keys and stores them through the setters.
 */
package br.com.dravotec.mobile3.beans;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonObject;

/** Subgrupo de produto (tabela SUBGRUPO), ligado ao grupo por COD_GRUP. */
public class SubgrupoProduto {
    private String COD_SGRUP;
    private String COD_GRUP;
    private String DESCRICAO;

    public SubgrupoProduto() {
    }

    /**
     * Single parsing path: any new field only needs reading here, and the Gson constructor picks
     * it up automatically.
     */
    public SubgrupoProduto(TJSONObject item) {
        this();
        setCOD_SGRUP(item.getString("COD_SGRUP"));
        setCOD_GRUP(item.getString("COD_GRUP"));
        setDESCRICAO(item.getString("DESCRICAO"));
    }

    /**
     * Wrapping first lets Gson input reuse the same key names and conversions as TJSONObject
     * input.
     */
    public SubgrupoProduto(JsonObject item) {
        this(new TJSONObject(item));
    }

    public String getCOD_SGRUP() { return COD_SGRUP; }
    public void setCOD_SGRUP(String COD_SGRUP) { this.COD_SGRUP = COD_SGRUP; }
    public String getCOD_GRUP() { return COD_GRUP; }
    public void setCOD_GRUP(String COD_GRUP) { this.COD_GRUP = COD_GRUP; }
    public String getDESCRICAO() { return DESCRICAO; }
    public void setDESCRICAO(String DESCRICAO) { this.DESCRICAO = DESCRICAO; }
}
