/*
 * File record for lists, filled from a server JSON object in which every key is optional. Only
 * keys that are present are copied, so missing ones keep the Java defaults of 0 or null. As a
 * BaseModel it exposes ID_ANEXO as the key and NOME_ARQ as the displayed value. SITUACAO and
 * EXIBE_ANDROID fall back to "1" and "S" on first read when the JSON left them out.
 */
package br.com.dravotec.mobile3.beans;

import br.com.dravotec.mobile3.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;

import java.util.Date;

public class Arquivo extends BaseModel {

	private int ID_ANEXO;
	private String NOME_ARQ;
	private Date DT_CADASTRO;

	private String COD_CLI;
	private String COD_FUNC_CADASTRO;
	private String SITUACAO;
	private String EXIBE_ANDROID;
	private String ARQUIVO;

	public Arquivo(TJSONObject json) {
		if (json.has("ID_ANEXO")) {
			setID_ANEXO(json.getInt("ID_ANEXO"));
		}
		if (json.has("NOME_ARQ")) {
			setNOME_ARQ(json.getString("NOME_ARQ"));
		}
		if (json.has("ARQUIVO")) {
			setARQUIVO(json.getString("ARQUIVO"));
		}
		if (json.has("COD_CLI")) {
			setCOD_CLI(json.getString("COD_CLI"));
		}
		if (json.has("COD_FUNC_CADASTRO")) {
			setCOD_FUNC_CADASTRO(json.getString("COD_FUNC_CADASTRO"));
		}
		if (json.has("SITUACAO")) {
			setSITUACAO(json.getString("SITUACAO"));
		}
		if (json.has("EXIBE_ANDROID")) {
			setEXIBE_ANDROID(json.getString("EXIBE_ANDROID"));
		}
		if (json.has("DT_CADASTRO")) {
			setDT_CADASTRO(f.converterStringEmDate(json.getString("DT_CADASTRO")));
		}
	}

	@Override
	public String getKey() {
		// Concatenating with an empty string turns the int into text, so an ID_ANEXO missing from
		// the JSON gives the key "0".
		return getID_ANEXO() + "";
	}

	@Override
	public String getValor() {
		// This can be null when NOME_ARQ was absent, unlike AutoCompleteItem, which returns an
		// empty string in that case.
		return getNOME_ARQ();
	}

	public int getID_ANEXO() {
		return ID_ANEXO;
	}

	public void setID_ANEXO(int iD_ANEXO) {
		ID_ANEXO = iD_ANEXO;
	}

	public String getNOME_ARQ() {
		return NOME_ARQ;
	}

	public void setNOME_ARQ(String nOME_ARQ) {
		NOME_ARQ = nOME_ARQ;
	}

	public Date getDT_CADASTRO() {
		return DT_CADASTRO;
	}

	public void setDT_CADASTRO(Date dT_CADASTRO) {
		DT_CADASTRO = dT_CADASTRO;
	}

	public String getARQUIVO() {
		return ARQUIVO;
	}

	public void setARQUIVO(String aRQUIVO) {
		ARQUIVO = aRQUIVO;
	}

	public String getCOD_CLI() {
		return COD_CLI;
	}

	public void setCOD_CLI(String cOD_CLI) {
		COD_CLI = cOD_CLI;
	}

	public String getCOD_FUNC_CADASTRO() {
		return COD_FUNC_CADASTRO;
	}

	public void setCOD_FUNC_CADASTRO(String cOD_FUNC_CADASTRO) {
		COD_FUNC_CADASTRO = cOD_FUNC_CADASTRO;
	}

	public String getSITUACAO() {
		// The default is written back to the field, so later reads return "1" until setSITUACAO
		// changes it.
		if(SITUACAO == null) {
			SITUACAO = "1";
		}
		return SITUACAO;
	}

	public void setSITUACAO(String sITUACAO) {
		SITUACAO = sITUACAO;
	}

	public String getEXIBE_ANDROID() {
		if(EXIBE_ANDROID == null) {
			EXIBE_ANDROID = "S";
		}
		return EXIBE_ANDROID;
	}

	public void setEXIBE_ANDROID(String eXIBE_ANDROID) {
		EXIBE_ANDROID = eXIBE_ANDROID;
	}
}
