/*
 * Writes rows that link a volume discount id to a COD_VEN value into DESCONTO_VOLUME_VENDEDOR, and
 * empties that whole table when asked.
 */
package br.com.dravotec.mobile3.bd;

import static android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

import android.content.ContentValues;

import br.com.dravotec.mobile3.beans.DescontoVolumeVendedor;

public class DBDescontoVolumeVendedor {
	
	public static long gravarDescontoVolumeVendedor(DescontoVolumeVendedor obj){

		ContentValues valores = new ContentValues();
		
		valores.put("ID_DESCONTO_VOLUME", obj.getID_DESCONTO_VOLUME());
		valores.put("COD_VEN", obj.getCOD_VEN());
		
		// With CONFLICT_REPLACE, a row clashing on a key or unique constraint is replaced rather
		// than failing the write.
		return BancoDeDados.update("DESCONTO_VOLUME_VENDEDOR", null, valores, CONFLICT_REPLACE);
	}
	
	public static void apagarDescontoVolumeVendedor() {
		
		BancoDeDados.execSQL("DELETE FROM "
			     +"DESCONTO_VOLUME_VENDEDOR");
		
	}
	
	
}
