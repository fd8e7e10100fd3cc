/*
 * Holds one sales region with its code, its name and a seller code, built empty or from server
 * JSON. It extends BaseModel and answers getKey with the region code and getValor with the region
 * name.
 */
package br.com.dravotec.mobile3.beans;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonObject;

/** Regiao de venda (tabela REGIAO); COD_VEN e o vendedor da regiao. */
public class Regiao extends BaseModel {
    private String COD_REG;
    private String NOM_REG;
    private String COD_VEN;

    public Regiao() {
        super();
    }

    public Regiao(TJSONObject item) {
        this();
        setCOD_REG(item.getString("COD_REG"));
        setNOM_REG(item.getString("NOM_REG"));
        setCOD_VEN(item.getString("COD_VEN"));
    }

    public Regiao(JsonObject item) {
        this(new TJSONObject(item));
    }

    /**
     * The key and value come from COD_REG and NOM_REG only; COD_VEN takes no part in them.
     */
    @Override
    public String getKey() { return COD_REG; }

    @Override
    public String getValor() { return NOM_REG; }

    public String getCOD_REG() { return COD_REG; }
    public void setCOD_REG(String COD_REG) { this.COD_REG = COD_REG; }
    public String getNOM_REG() { return NOM_REG; }
    public void setNOM_REG(String NOM_REG) { this.NOM_REG = NOM_REG; }
    public String getCOD_VEN() { return COD_VEN; }
    public void setCOD_VEN(String COD_VEN) { this.COD_VEN = COD_VEN; }
}
