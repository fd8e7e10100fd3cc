/*
 * Saves exhibitor rows into EXPOSITOR, each holding an id, a description, a status and an image.
 * It reads them back sorted by description, deletes them all, and lists their non-empty image
 * values. get delegates to lista and returns a result only when exactly one row matched.
 */
package br.com.dravotec.mobile3.bd;

import static android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.dravotec.mobile3.beans.Expositor;

import java.util.ArrayList;

public class DBExpositor {

	public static long gravar(Expositor expositor) {
		
		ContentValues valores = new ContentValues();
		
		valores.put("ID_EXPOSITOR", expositor.getID_EXPOSITOR());
		valores.put("DESCRICAO", expositor.getDESCRICAO());
		valores.put("SITUACAO", expositor.getSITUACAO());
		valores.put("IMAGEM", expositor.getIMAGEM());
		
		return BancoDeDados.update("EXPOSITOR",null,valores, CONFLICT_REPLACE);
		
	}
	
	/**
	 * Returns null both when nothing matched and when more than one row came back. The second case
	 * happens when idExpositor is 0 or less and the table holds several rows.
	 */
	public static Expositor get(int idExpositor){
		
		ArrayList<Expositor> lista = lista(idExpositor);
		
		if(lista.size() == 1){
			return lista.get(0); 
		}else{
			return null;
		}
		
	}
		
	public static ArrayList<Expositor> lista(int idExpositor) {
		
		ArrayList<Expositor> lista = new ArrayList<Expositor>();

		Cursor cursor = null;
		
		// An id above 0 filters to that exhibitor; 0 or less lists the whole table, still ordered
		// by DESCRICAO.
		String sql = " SELECT *" +
				     "  FROM EXPOSITOR" +
				     " WHERE "+ ((idExpositor > 0) ? " 1=1"
				    		 +" AND ID_EXPOSITOR = "+ idExpositor : " 1=1 ")+ 
				     " ORDER BY DESCRICAO ";
				
				
		cursor = BancoDeDados.query(sql);

		Expositor objeto;

		for (boolean temRegistro = cursor.moveToFirst(); temRegistro; temRegistro = cursor
				.moveToNext()) {

			objeto = new Expositor();
			
			objeto.setID_EXPOSITOR(cursor.getInt(cursor.getColumnIndex("ID_EXPOSITOR")));
			objeto.setDESCRICAO(cursor.getString(cursor.getColumnIndex("DESCRICAO")));
			objeto.setSITUACAO(cursor.getString(cursor.getColumnIndex("SITUACAO")));
			objeto.setIMAGEM(cursor.getString(cursor.getColumnIndex("IMAGEM")));
			
			
			lista.add(objeto);

		}
		cursor.close();
		
		return lista;
	}
	
	public static boolean apagar(){
		
		// The 1=1 clause removes every row. The result is true only when at least one row was
		// deleted, so an already empty table yields false.
		return (BancoDeDados.delete("EXPOSITOR", "1=1", null) > 0) ? true : false;
	}
	
	public static ArrayList<String> getImagens(){
		ArrayList<String> imagens = new ArrayList<>();
		
		// Both null and empty-string images are excluded, so only stored image values reach the
		// list.
		String sql = " SELECT IMAGEM FROM EXPOSITOR WHERE IMAGEM IS NOT NULL AND IMAGEM != '' ";
		Cursor cursor = BancoDeDados.query(sql);
		
		if(cursor != null && cursor.getCount() > 0){
			for(boolean temRegistro=cursor.moveToFirst();temRegistro;temRegistro=cursor.moveToNext()){
				// Index 0 is IMAGEM, the only column selected.
				imagens.add(cursor.getString(0));
			}
		}
		
		cursor.close();
		
		return imagens;
	}

}
