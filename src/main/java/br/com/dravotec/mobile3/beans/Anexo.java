/*
 * Holds one attachment record, built either empty or from a server JSON object, and finds its
 * local file on demand. The JSON constructor marks the record as synced with "S", while a record
 * never given a value reads as "N" the first time getSINCRONIZADO is called. getFile builds the
 * path once, from the attachments folder held by Global and NOME_ARQ_ANDROID, and then caches it.
 * Because of that cache, changing NOME_ARQ_ANDROID after the first getFile call does not change
 * the returned file.
 */
package br.com.dravotec.mobile3.beans;

import br.com.dravotec.mobile3.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;

import java.io.File;
import java.util.Date;

public class Anexo {
	private int ID_ANEXO;
	private String CODIGO;
	private String DESCRICAO;
	private String NOME_ARQ;
	private String NOME_ARQ_ANDROID;
	private String COD_CLI;
	private String COD_FORN;
	private String COD_FUNC;
	private String NOME_FUNC; 
	private String SINCRONIZADO;
	private Date DT_CADASTRO;
	
	private File file;
	
	public Anexo() {
		super();
	}
	
	/**
	 * Construtor de Anexo a partir do JSON recebido do servidor
	 * @param item JSON com os dados do anexo
	 */
	public Anexo(TJSONObject item) { 
		// Runs the no-arg constructor first. COD_FORN is never read from the JSON, so it stays
		// null for server-built records.
		this();
		setID_ANEXO(item.getInt("ID_ANEXO"));
		setCODIGO(item.getString("CODIGO"));
		setDESCRICAO(item.getString("DESCRICAO"));
		setNOME_ARQ(item.getString("NOME_ARQ"));
		setNOME_ARQ_ANDROID(item.getString("NOME_ARQ_ANDROID"));
		setCOD_CLI(item.getString("COD_CLI"));
		// The JSON keys carry a _CADASTRO suffix that the matching fields lack, so COD_FUNC and
		// NOME_FUNC are filled from COD_FUNC_CADASTRO and NOME_FUNC_CADASTRO.
		setCOD_FUNC(item.getString("COD_FUNC_CADASTRO"));
		setNOME_FUNC(item.getString("NOME_FUNC_CADASTRO"));
		setDT_CADASTRO(f.converterStringEmDateSemHora(item.getString("DT_CADASTRO")));
		setSINCRONIZADO("S");
	}

	public String getCODIGO() {
		return CODIGO;
	}

	public void setCODIGO(String cODIGO) {
		CODIGO = cODIGO;
	}

	public int getID_ANEXO() {
		return ID_ANEXO;
	}

	public void setID_ANEXO(int iD_ANEXO) {
		ID_ANEXO = iD_ANEXO;
	}
	
	public String getDESCRICAO() {
		return DESCRICAO;
	}

	public void setDESCRICAO(String dESCRICAO) {
		DESCRICAO = dESCRICAO;
	}

	public String getNOME_ARQ() {
		return NOME_ARQ;
	}

	public void setNOME_ARQ(String nOME_ARQ) {
		NOME_ARQ = nOME_ARQ;
	}

	public String getNOME_ARQ_ANDROID() {
		return NOME_ARQ_ANDROID; 
	}

	public void setNOME_ARQ_ANDROID(String nOME_ARQ_ANDROID) {
		NOME_ARQ_ANDROID = nOME_ARQ_ANDROID;
	}

	public String getCOD_CLI() {
		return COD_CLI;
	}

	public void setCOD_CLI(String cOD_CLI) {
		COD_CLI = cOD_CLI;
	}

	public String getCOD_FORN() {
		return COD_FORN;
	}

	public void setCOD_FORN(String cOD_FORN) {
		COD_FORN = cOD_FORN;
	}

	public String getCOD_FUNC() {
		return COD_FUNC;
	}

	public void setCOD_FUNC(String cOD_FUNC) {
		COD_FUNC = cOD_FUNC;
	}

	public String getNOME_FUNC() {
		return NOME_FUNC;
	}

	public void setNOME_FUNC(String nOME_FUNC) {
		NOME_FUNC = nOME_FUNC;
	}

	public String getSINCRONIZADO() {
		// The default is stored in the field as well as returned, so later reads also give "N"
		// until the setter changes it.
		if(SINCRONIZADO == null) {
			SINCRONIZADO = "N";
		}
		return SINCRONIZADO;
	}

	public void setSINCRONIZADO(String sINCRONIZADO) {
		SINCRONIZADO = sINCRONIZADO;
	}

	public Date getDT_CADASTRO() {
		return DT_CADASTRO;
	}

	public void setDT_CADASTRO(Date dT_CADASTRO) {
		DT_CADASTRO = dT_CADASTRO;
	}

	public File getFile() { 
		// The File is created only on the first call, and the same object is returned after that.
		// If NOME_ARQ_ANDROID is still null at that point, the path is built from the folder
		// alone.
		if(file == null) {
			file = new File(Global.getGlobal().getPastaAnexos(), getNOME_ARQ_ANDROID());
		}
		
		return file;
	}
}
