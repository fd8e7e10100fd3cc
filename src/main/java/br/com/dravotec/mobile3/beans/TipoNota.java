/*
 * Describes an invoice type as an integer id plus a description. The Gson constructor wraps its
 * argument in TJSONObject and delegates, so both inputs are parsed by the same two reads.
 */
package br.com.dravotec.mobile3.beans;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonObject;

/** Tipo de nota que o vendedor pode escolher na venda (tabela TIPO_NOTA). */
public class TipoNota {
    private int ID_TIPO_NOTA;
    private String DESCRICAO;

    public TipoNota() {
    }

    public TipoNota(TJSONObject item) {
        this();
        // The id is read as an int, unlike the string codes of the other lookup beans in this
        // package.
        setID_TIPO_NOTA(item.getInt("ID_TIPO_NOTA"));
        setDESCRICAO(item.getString("DESCRICAO"));
    }

    public TipoNota(JsonObject item) {
        this(new TJSONObject(item));
    }

    public int getID_TIPO_NOTA() { return ID_TIPO_NOTA; }
    public void setID_TIPO_NOTA(int ID_TIPO_NOTA) { this.ID_TIPO_NOTA = ID_TIPO_NOTA; }
    public String getDESCRICAO() { return DESCRICAO; }
    public void setDESCRICAO(String DESCRICAO) { this.DESCRICAO = DESCRICAO; }
}
