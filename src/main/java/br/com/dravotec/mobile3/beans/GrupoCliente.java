/*
 * Holds one customer group as a code and a description, built empty or from a server JSON item.
 * The Gson JsonObject constructor wraps its input in a TJSONObject and delegates, so both JSON
 * paths read COD_GRUP and DESCRICAO in one place.
 */
package br.com.dravotec.mobile3.beans;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonObject;

/** Grupo de clientes (tabela GRUPO_CLIENTES); o grupo "000" e o grupo padrao. */
public class GrupoCliente {
    private String COD_GRUP;
    private String DESCRICAO;

    public GrupoCliente() {
    }

    public GrupoCliente(TJSONObject item) {
        this();
        setCOD_GRUP(item.getString("COD_GRUP"));
        setDESCRICAO(item.getString("DESCRICAO"));
    }

    public GrupoCliente(JsonObject item) {
        this(new TJSONObject(item));
    }

    public String getCOD_GRUP() { return COD_GRUP; }
    public void setCOD_GRUP(String COD_GRUP) { this.COD_GRUP = COD_GRUP; }
    public String getDESCRICAO() { return DESCRICAO; }
    public void setDESCRICAO(String DESCRICAO) { this.DESCRICAO = DESCRICAO; }
}
