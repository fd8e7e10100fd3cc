/*
 * Describes a tied sale rule: a main product, the product tied to it and the required quantity.
 * The Gson constructor wraps its argument and delegates to the TJSONObject one, which reads the id
 * as an int, both codes as strings and the quantity as a double.
 */
package br.com.dravotec.mobile3.beans;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonObject;

/** Venda casada (tabela VENDA_CASADA): vender COD_PROD exige QTD de COD_PROD_CASADO. */
public class VendaCasada {
    private int ID_VENDA_CASADA;
    private String COD_PROD;
    private String COD_PROD_CASADO;
    /**
     * QTD is a double, so fractional quantities are possible for products sold by weight or
     * volume.
     */
    private double QTD;

    public VendaCasada() {
    }

    public VendaCasada(TJSONObject item) {
        this();
        setID_VENDA_CASADA(item.getInt("ID_VENDA_CASADA"));
        setCOD_PROD(item.getString("COD_PROD"));
        setCOD_PROD_CASADO(item.getString("COD_PROD_CASADO"));
        // The quantity is read as a double, unlike the integer id read above.
        setQTD(item.getDouble("QTD"));
    }

    public VendaCasada(JsonObject item) {
        this(new TJSONObject(item));
    }

    public int getID_VENDA_CASADA() { return ID_VENDA_CASADA; }
    public void setID_VENDA_CASADA(int ID_VENDA_CASADA) { this.ID_VENDA_CASADA = ID_VENDA_CASADA; }
    public String getCOD_PROD() { return COD_PROD; }
    public void setCOD_PROD(String COD_PROD) { this.COD_PROD = COD_PROD; }
    public String getCOD_PROD_CASADO() { return COD_PROD_CASADO; }
    public void setCOD_PROD_CASADO(String COD_PROD_CASADO) { this.COD_PROD_CASADO = COD_PROD_CASADO; }
    public double getQTD() { return QTD; }
    public void setQTD(double QTD) { this.QTD = QTD; }
}
