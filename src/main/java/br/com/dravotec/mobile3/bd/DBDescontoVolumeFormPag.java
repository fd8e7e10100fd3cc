/*
 * Writes rows that link a volume discount id to a COD_FORM value into DESCONTO_VOLUME_FORM_PAG,
 * and empties that whole table when asked.
 */
package br.com.dravotec.mobile3.bd;

import static android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

import android.content.ContentValues;

import br.com.dravotec.mobile3.beans.DescontoVolumeFormPag;

public class DBDescontoVolumeFormPag {
	
	public static long gravarDescontoVolumeFormPag(DescontoVolumeFormPag obj){

		ContentValues valores = new ContentValues();
		
		valores.put("ID_DESCONTO_VOLUME", obj.getID_DESCONTO_VOLUME());
		valores.put("COD_FORM", obj.getCOD_FORM());
		
		// With CONFLICT_REPLACE, a row clashing on a key or unique constraint is replaced rather
		// than failing the write.
		return BancoDeDados.update("DESCONTO_VOLUME_FORM_PAG", null, valores, CONFLICT_REPLACE);
	}
	
	public static void apagarDescontoVolumeFormPag() {
		
		BancoDeDados.execSQL("DELETE FROM "
			     +"DESCONTO_VOLUME_FORM_PAG");
		
	}
	
	
}
