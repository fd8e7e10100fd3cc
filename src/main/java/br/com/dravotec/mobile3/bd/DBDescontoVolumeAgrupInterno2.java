/*
 * Writes rows that link a volume discount id to a COD_AGR value into
 * DESCONTO_VOLUME_AGRUP_INTERNO2, and empties that whole table when asked.
 */
package br.com.dravotec.mobile3.bd;

import static android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

import android.content.ContentValues;

import br.com.dravotec.mobile3.beans.DescontoVolumeAgrupInterno2;

public class DBDescontoVolumeAgrupInterno2 {
	
	public static long gravarDescontoVolumeAgrupInterno2(DescontoVolumeAgrupInterno2 obj){

		ContentValues valores = new ContentValues();
		
		valores.put("ID_DESCONTO_VOLUME", obj.getID_DESCONTO_VOLUME());
		valores.put("COD_AGR", obj.getCOD_AGR());
		
		// CONFLICT_REPLACE is the SQLite conflict rule that replaces a row clashing on a key or
		// unique constraint. The returned long is whatever BancoDeDados.update gives back.
		return BancoDeDados.update("DESCONTO_VOLUME_AGRUP_INTERNO2", null, valores, CONFLICT_REPLACE);
	}
	
	public static void apagarDescontoVolumeAgrupInterno2() {
		
		BancoDeDados.execSQL("DELETE FROM "
			     +"DESCONTO_VOLUME_AGRUP_INTERNO2");
		
	}
	
	
}
