package br.com.dravotec.mobile3.beans;

/**
 * Vinculo de um desconto por volume (DESCONTO_VOLUME) com um COD_FORM.
 */
public class DescontoVolumeFormPag {
	private int ID_DESCONTO_VOLUME;
	private String COD_FORM;

	public int getID_DESCONTO_VOLUME() {
		return ID_DESCONTO_VOLUME;
	}

	public void setID_DESCONTO_VOLUME(int ID_DESCONTO_VOLUME) {
		this.ID_DESCONTO_VOLUME = ID_DESCONTO_VOLUME;
	}

	public String getCOD_FORM() {
		return COD_FORM;
	}

	public void setCOD_FORM(String COD_FORM) {
		this.COD_FORM = COD_FORM;
	}
}
