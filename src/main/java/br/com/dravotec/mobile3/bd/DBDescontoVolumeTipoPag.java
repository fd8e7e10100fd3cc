/*
 * Writes rows that link a volume discount id to a TIPO_FAT value into DESCONTO_VOLUME_TIPO_PAG,
 * and empties that whole table when asked.
 */
package br.com.dravotec.mobile3.bd;

import static android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

import android.content.ContentValues;

import br.com.dravotec.mobile3.beans.DescontoVolumeTipoPag;

public class DBDescontoVolumeTipoPag {
	
	public static long gravarDescontoVolumeTipoPag(DescontoVolumeTipoPag obj){

		ContentValues valores = new ContentValues();
		
		valores.put("ID_DESCONTO_VOLUME", obj.getID_DESCONTO_VOLUME());
		valores.put("TIPO_FAT", obj.getTIPO_FAT());
		
		// With CONFLICT_REPLACE, a row clashing on a key or unique constraint is replaced rather
		// than failing the write.
		return BancoDeDados.update("DESCONTO_VOLUME_TIPO_PAG", null, valores, CONFLICT_REPLACE);
	}
	
	public static void apagarDescontoVolumeTipoPag() {
		
		BancoDeDados.execSQL("DELETE FROM "
			     +"DESCONTO_VOLUME_TIPO_PAG");
		
	}
	
	
}
