package br.com.dravotec.mobile3.beans;

/**
 * Vinculo de um desconto por volume (DESCONTO_VOLUME) com um TIPO_FAT.
 */
public class DescontoVolumeTipoPag {
	private int ID_DESCONTO_VOLUME;
	private String TIPO_FAT;

	public int getID_DESCONTO_VOLUME() {
		return ID_DESCONTO_VOLUME;
	}

	public void setID_DESCONTO_VOLUME(int ID_DESCONTO_VOLUME) {
		this.ID_DESCONTO_VOLUME = ID_DESCONTO_VOLUME;
	}

	public String getTIPO_FAT() {
		return TIPO_FAT;
	}

	public void setTIPO_FAT(String TIPO_FAT) {
		this.TIPO_FAT = TIPO_FAT;
	}
}
