/*
 * Represents a supplier row built from a JSON item, either a TJSONObject or a Gson JsonObject
 * wrapped in one, by reading five named keys. To BaseModel it exposes COD_FORN as the key and
 * NOME_FAN as the displayed value.
 */
package br.com.dravotec.mobile3.beans;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonObject;

/**
 * Fornecedor (tabela FORNECEDOR). BLOQ_VENDEDOR / BLOQ_CIDADE = "S" tiram o fornecedor das listas da venda.
 */
public class Fornecedor extends BaseModel {
    private String COD_FORN;
    private String NOME_FAN;
    private String RAZAO_SOC;
    private String BLOQ_VENDEDOR;
    private String BLOQ_CIDADE;

    public Fornecedor() {
        super();
    }

    /**
     * Each value is stored exactly as TJSONObject.getString returns it, with no defaults or
     * trimming.
     */
    public Fornecedor(TJSONObject item) {
        this();
        setCOD_FORN(item.getString("COD_FORN"));
        setNOME_FAN(item.getString("NOME_FAN"));
        setRAZAO_SOC(item.getString("RAZAO_SOC"));
        setBLOQ_VENDEDOR(item.getString("BLOQ_VENDEDOR"));
        setBLOQ_CIDADE(item.getString("BLOQ_CIDADE"));
    }

    /**
     * Wraps and delegates, so both JSON forms share a single key mapping.
     */
    public Fornecedor(JsonObject item) {
        this(new TJSONObject(item));
    }

    @Override
    public String getKey() { return COD_FORN; }

    /**
     * Unlike FunilVendasMtPerda, a null NOME_FAN is returned as null rather than "".
     */
    @Override
    public String getValor() { return NOME_FAN; }

    public String getCOD_FORN() { return COD_FORN; }
    public void setCOD_FORN(String COD_FORN) { this.COD_FORN = COD_FORN; }
    public String getNOME_FAN() { return NOME_FAN; }
    public void setNOME_FAN(String NOME_FAN) { this.NOME_FAN = NOME_FAN; }
    public String getRAZAO_SOC() { return RAZAO_SOC; }
    public void setRAZAO_SOC(String RAZAO_SOC) { this.RAZAO_SOC = RAZAO_SOC; }
    public String getBLOQ_VENDEDOR() { return BLOQ_VENDEDOR; }
    public void setBLOQ_VENDEDOR(String BLOQ_VENDEDOR) { this.BLOQ_VENDEDOR = BLOQ_VENDEDOR; }
    public String getBLOQ_CIDADE() { return BLOQ_CIDADE; }
    public void setBLOQ_CIDADE(String BLOQ_CIDADE) { this.BLOQ_CIDADE = BLOQ_CIDADE; }
}
