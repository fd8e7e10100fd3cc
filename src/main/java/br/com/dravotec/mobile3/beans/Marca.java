/*
 * Holds one product brand as a code and a description. Both JSON constructors end in the
 * TJSONObject one, which reads COD_MARCA and DESCRICAO, while the no-argument constructor leaves
 * both fields null.
 */
package br.com.dravotec.mobile3.beans;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonObject;

/** Marca de produto (tabela MARCA). */
public class Marca {
    private String COD_MARCA;
    private String DESCRICAO;

    public Marca() {
    }

    public Marca(TJSONObject item) {
        this();
        setCOD_MARCA(item.getString("COD_MARCA"));
        setDESCRICAO(item.getString("DESCRICAO"));
    }

    public Marca(JsonObject item) {
        this(new TJSONObject(item));
    }

    public String getCOD_MARCA() { return COD_MARCA; }
    public void setCOD_MARCA(String COD_MARCA) { this.COD_MARCA = COD_MARCA; }
    public String getDESCRICAO() { return DESCRICAO; }
    public void setDESCRICAO(String DESCRICAO) { this.DESCRICAO = DESCRICAO; }
}
