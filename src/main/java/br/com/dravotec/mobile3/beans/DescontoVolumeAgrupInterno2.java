package br.com.dravotec.mobile3.beans;

/**
 * Vinculo de um desconto por volume (DESCONTO_VOLUME) com um COD_AGR.
 */
public class DescontoVolumeAgrupInterno2 {
	private int ID_DESCONTO_VOLUME;
	private String COD_AGR;

	public int getID_DESCONTO_VOLUME() {
		return ID_DESCONTO_VOLUME;
	}

	public void setID_DESCONTO_VOLUME(int ID_DESCONTO_VOLUME) {
		this.ID_DESCONTO_VOLUME = ID_DESCONTO_VOLUME;
	}

	public String getCOD_AGR() {
		return COD_AGR;
	}

	public void setCOD_AGR(String COD_AGR) {
		this.COD_AGR = COD_AGR;
	}
}
