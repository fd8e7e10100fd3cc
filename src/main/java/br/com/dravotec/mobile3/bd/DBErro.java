/*
 * Keeps error records in the ERRO table. It saves one record, lists the records not yet marked as
 * synchronized, and checks whether an error with the same message and ANDROID value is already
 * stored. The listing turns rows back into Erro objects through cursorToObject. Dates go through
 * the f helper to and from the database text format. These are instance methods, so callers need a
 * DBErro object.
 */
package br.com.dravotec.mobile3.bd;

import static android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.dravotec.mobile3.beans.Erro;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.ArrayList;

public class DBErro {

	public long gravarErro(Erro erro) {
		
		//nome da tabela
		String tabela = "ERRO";
		
		ContentValues valores = new ContentValues();
		
		// ID_ERRO, CODIGO, DATA_HORA and SINCRONIZADO are put only when set. When unset, the
		// column is left out of the write instead of being written as 0 or null; an ID_ERRO of 0
		// or less counts as unset.
		if(erro.getID_ERRO()>0){
			valores.put("ID_ERRO", erro.getID_ERRO());
		}
		
		if(erro.getCODIGO()!=null){
			valores.put("CODIGO", erro.getCODIGO());
		}
		valores.put("ANDROID", erro.getANDROID());
		valores.put("ARQUIVOS", erro.getARQUIVOS());
		valores.put("MENSAGEM", erro.getMENSAGEM());
		valores.put("APP", erro.getAPP());
		valores.put("VERSAO_APP", erro.getVERSAO_APP());
		valores.put("BANCO", erro.getBANCO());
		if(erro.getDATA_HORA()!=null){
			valores.put("DATA_HORA", f.converterDateEmStringComHoraFormatoBanco(erro.getDATA_HORA()));
		}
		if(erro.getSINCRONIZADO()!=null){
			valores.put("SINCRONIZADO", erro.getSINCRONIZADO());
		}
		valores.put("DISPOSITIVO", erro.getDISPOSITIVO());
		valores.put("COD_FUNC", erro.getCOD_FUNC());
		valores.put("COD_EMP", erro.getCOD_EMP());
		
		return BancoDeDados.update(tabela, null, valores, CONFLICT_REPLACE);
	}
	
	/**
	 * Returns unsynchronized errors in ascending ID_ERRO order. A SINCRONIZADO that is null, or
	 * anything other than S, counts as not yet synchronized.
	 */
	public ArrayList<Erro> getErrosNaoSincronizados(){
		
		String sql = 
		   		" SELECT ER.* FROM ERRO ER "+
                " WHERE 1=1 "+
		   		" AND (ER.SINCRONIZADO IS NULL "+
                " OR ER.SINCRONIZADO != 'S') "+
                " ORDER BY ID_ERRO ASC";
				
		Cursor cursor = BancoDeDados.query(sql);
				
		Erro erro = null;
		ArrayList<Erro> erros = new ArrayList<Erro>();
		
		if (cursor != null){
			
			for(boolean temRegistro=cursor.moveToFirst();temRegistro;temRegistro=cursor.moveToNext()){
				
				erro = cursorToObject(cursor);
				
				erros.add(erro);
				
			}
		}
		
		cursor.close();
		
		return erros;
		
	}
	
	/**
	 * Matches on message and ANDROID value. When isErroSincronizado is false, only rows already
	 * marked S match; when it is true, rows match whatever their SINCRONIZADO value. A null
	 * isErroSincronizado throws on unboxing.
	 */
	public Boolean erroJaExiste(Erro erroPar, Boolean isErroSincronizado){
		
		String sql = "";
		
		String complement = "1=1";
		
		// Aspas duplas da mensagem são duplicadas para não quebrar o literal
		complement += " AND ER.MENSAGEM=\"" + String.valueOf(erroPar.getMENSAGEM()).replace("\"", "\"\"") + "\"";
		
		complement += " AND ER.ANDROID=" + erroPar.getANDROID();
				
		sql = " SELECT ER.* FROM ERRO ER "+
	          " WHERE "+ complement+
	          " "+(!isErroSincronizado ? " AND ER.SINCRONIZADO='S' ": "")+" ORDER BY ID_ERRO ASC";		   		       						
				
		Cursor cursor = BancoDeDados.query(sql);
		
		// Only the row count matters: a single matching row is enough to report true.
		Boolean jaExiste = (cursor!=null && cursor.getCount() > 0 ? true : false);
		
		cursor.close();
		
		return jaExiste;
		
	}
	
	/**
	 * Reads every ERRO column by name from the cursor's current row, so the caller must have
	 * positioned the cursor first. Numeric columns that are null come back as 0 from getInt.
	 */
	public Erro cursorToObject(Cursor cursor){
		
		Erro erro= new Erro();
		
		erro.setID_ERRO(cursor.getInt(cursor.getColumnIndex("ID_ERRO")));
		erro.setCODIGO(cursor.getString(cursor.getColumnIndex("CODIGO")));
		erro.setANDROID(cursor.getInt(cursor.getColumnIndex("ANDROID")));
		erro.setARQUIVOS(cursor.getString(cursor.getColumnIndex("ARQUIVOS")));
		erro.setMENSAGEM(cursor.getString(cursor.getColumnIndex("MENSAGEM")));
		erro.setAPP(cursor.getString(cursor.getColumnIndex("APP")));
		erro.setVERSAO_APP(cursor.getString(cursor.getColumnIndex("VERSAO_APP")));
		erro.setBANCO(cursor.getInt(cursor.getColumnIndex("BANCO")));
		// DATA_HORA is parsed only when not null, so a null date leaves the field unset instead of
		// passing null to the parser.
		if(!cursor.isNull(cursor.getColumnIndex("DATA_HORA"))){
			erro.setDATA_HORA(f.converterStringEmDateComHoraFormatoBanco(cursor.getString(cursor.getColumnIndex("DATA_HORA"))));
		}
		erro.setSINCRONIZADO(cursor.getString(cursor.getColumnIndex("SINCRONIZADO")));
		erro.setDISPOSITIVO(cursor.getString(cursor.getColumnIndex("DISPOSITIVO")));
		erro.setCOD_FUNC(cursor.getString(cursor.getColumnIndex("COD_FUNC")));
		erro.setCOD_EMP(cursor.getInt(cursor.getColumnIndex("COD_EMP")));
		
		return erro;
		
	}

}
