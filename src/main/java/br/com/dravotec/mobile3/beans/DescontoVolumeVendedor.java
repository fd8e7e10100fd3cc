package br.com.dravotec.mobile3.beans;

/**
 * Vinculo de um desconto por volume (DESCONTO_VOLUME) com um COD_VEN.
 */
public class DescontoVolumeVendedor {
	private int ID_DESCONTO_VOLUME;
	private String COD_VEN;

	public int getID_DESCONTO_VOLUME() {
		return ID_DESCONTO_VOLUME;
	}

	public void setID_DESCONTO_VOLUME(int ID_DESCONTO_VOLUME) {
		this.ID_DESCONTO_VOLUME = ID_DESCONTO_VOLUME;
	}

	public String getCOD_VEN() {
		return COD_VEN;
	}

	public void setCOD_VEN(String COD_VEN) {
		this.COD_VEN = COD_VEN;
	}
}
