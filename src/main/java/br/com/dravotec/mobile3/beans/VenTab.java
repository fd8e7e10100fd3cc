/*
 * Links a salesperson code to one price table number that the seller may use. The Gson constructor
 * wraps its argument and delegates to the TJSONObject one, which reads the code as a string and
 * the table as an int.
 */
package br.com.dravotec.mobile3.beans;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonObject;

/** Tabela de preco liberada para um vendedor (tabela VEN_TAB). */
public class VenTab {
    private String COD_VEN;
    private int TABELA;

    public VenTab() {
    }

    public VenTab(TJSONObject item) {
        this();
        setCOD_VEN(item.getString("COD_VEN"));
        // TABELA is an int here, the same type Venda uses for its selected table.
        setTABELA(item.getInt("TABELA"));
    }

    public VenTab(JsonObject item) {
        this(new TJSONObject(item));
    }

    public String getCOD_VEN() { return COD_VEN; }
    public void setCOD_VEN(String COD_VEN) { this.COD_VEN = COD_VEN; }
    public int getTABELA() { return TABELA; }
    public void setTABELA(int TABELA) { this.TABELA = TABELA; }
}
