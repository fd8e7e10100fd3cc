/*
 * One CARGA_ITN row linking a product code and quantity to a load; Carga.carregarProdutos reads
 * COD_PROD and QTD from these objects.
 */
package br.com.dravotec.mobile3.beans;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonObject;

/**
 * Item (produto e quantidade) de uma carga, tabela CARGA_ITN.
 */
public class CargaItem {
	private int ID_CARGA_ITN;
	private String COD_BORD;
	private String COD_PROD;
	private double QTD;

	public CargaItem() {
	}

	/**
	 * ID_CARGA_ITN is not read from the row and stays 0 unless set later.
	 */
	public CargaItem(TJSONObject item) {
		this();
		setCOD_BORD(item.getString("COD_BORD"));
		setCOD_PROD(item.getString("COD_PROD"));
		setQTD(item.getDouble("QTD"));
	}

	/**
	 * Wraps the Gson object so it reuses the TJSONObject key mapping.
	 */
	public CargaItem(JsonObject item) {
		this(new TJSONObject(item));
	}

	public int getID_CARGA_ITN() { return ID_CARGA_ITN; }
	public void setID_CARGA_ITN(int iD_CARGA_ITN) { ID_CARGA_ITN = iD_CARGA_ITN; }
	public String getCOD_BORD() { return COD_BORD; }
	public void setCOD_BORD(String cOD_BORD) { COD_BORD = cOD_BORD; }
	public String getCOD_PROD() { return COD_PROD; }
	public void setCOD_PROD(String cOD_PROD) { COD_PROD = cOD_PROD; }
	public double getQTD() { return QTD; }
	public void setQTD(double qTD) { QTD = qTD; }
}
