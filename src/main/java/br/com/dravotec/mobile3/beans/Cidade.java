/*
 * A city row built from server JSON, exposed to BaseModel as a key/value pair of code and name.
 */
package br.com.dravotec.mobile3.beans;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonObject;

/** Cidade (tabela CIDADE). */
public class Cidade extends BaseModel {
    private String COD_CID;
    private String NOM_CID;
    private String UF;

    public Cidade() {
        super();
    }

    public Cidade(TJSONObject item) {
        this();
        setCOD_CID(item.getString("COD_CID"));
        setNOM_CID(item.getString("NOM_CID"));
        setUF(item.getString("UF"));
    }

    /**
     * Wraps the Gson object so it reuses the TJSONObject key mapping.
     */
    public Cidade(JsonObject item) {
        this(new TJSONObject(item));
    }

    /**
     * Only the code and the name are exposed this way. UF is not part of either, so cities with
     * the same name in different states show the same value.
     */
    @Override
    public String getKey() { return COD_CID; }

    @Override
    public String getValor() { return NOM_CID; }

    public String getCOD_CID() { return COD_CID; }
    public void setCOD_CID(String COD_CID) { this.COD_CID = COD_CID; }
    public String getNOM_CID() { return NOM_CID; }
    public void setNOM_CID(String NOM_CID) { this.NOM_CID = NOM_CID; }
    public String getUF() { return UF; }
    public void setUF(String UF) { this.UF = UF; }
}
