/*
 * Holds a promotion header: its id, a note, a price table number and the validity dates.
 * getTextoRegra turns the table and the end date into a short rule text; the other members are
 * plain accessors.
 */
package br.com.dravotec.mobile3.beans;

import br.com.dravotec.mobile3.validacoes.f;

import java.util.Date;

/**
 * Cabecalho de uma promocao de tabela (PROMOCAO_CAB): os produtos dela sao vendidos pela tabela de
 * preco TABELA durante a validade.
 */
public class PromocaoCAB {
	private int ID_PROMOCAO_CAB;
	private String OBS;
	private int TABELA;
	private Date DATA_INICIAL;
	private Date DATA_FINAL;

	public String getTextoRegra() {
		// With TABELA 2 and no DATA_FINAL the text is "Tabela 2". When an end date is set, " -
		// válida até " and the date formatted by f.converterDateEmString are added after it.
		return "Tabela " + TABELA + (DATA_FINAL != null ? " - válida até " + f.converterDateEmString(DATA_FINAL) : "");
	}

	public int getID_PROMOCAO_CAB() {
		return ID_PROMOCAO_CAB;
	}

	public void setID_PROMOCAO_CAB(int ID_PROMOCAO_CAB) {
		this.ID_PROMOCAO_CAB = ID_PROMOCAO_CAB;
	}

	public String getOBS() {
		return OBS;
	}

	public void setOBS(String OBS) {
		this.OBS = OBS;
	}

	public int getTABELA() {
		return TABELA;
	}

	public void setTABELA(int TABELA) {
		this.TABELA = TABELA;
	}

	public Date getDATA_INICIAL() {
		return DATA_INICIAL;
	}

	public void setDATA_INICIAL(Date DATA_INICIAL) {
		this.DATA_INICIAL = DATA_INICIAL;
	}

	public Date getDATA_FINAL() {
		return DATA_FINAL;
	}

	public void setDATA_FINAL(Date DATA_FINAL) {
		this.DATA_FINAL = DATA_FINAL;
	}
}
