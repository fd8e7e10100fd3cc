/*
 * Stores product links of volume discounts in DESCONTO_VOLUME_PROD and reads them back. Each row
 * read back carries the product description and the quantity of that product already in a given
 * sale. The reader joins PRODUTOS and VENDA_ITN and sums item quantities per discount and product.
 * How sale items are matched depends on a company setting read from Global.
 */
package br.com.dravotec.mobile3.bd;

import static android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.dravotec.mobile3.beans.DescontoVolumeProd;
import br.com.dravotec.mobile3.beans.Global;

import java.util.ArrayList;

public class DBDescontoVolumeProd {

	public static long gravarDescontoVolumeProd(DescontoVolumeProd obj) {

		ContentValues valores = new ContentValues();

		valores.put("ID_DESCONTO_VOLUME", obj.getID_DESCONTO_VOLUME());
		valores.put("COD_PROD", obj.getCOD_PROD());

		return BancoDeDados.update("DESCONTO_VOLUME_PROD", null, valores, CONFLICT_REPLACE);
	}

	public static ArrayList<DescontoVolumeProd> getDescontoVolumeProds(
			int idDescontoVolume, int idVenda, String tipoVenda) {

		ArrayList<DescontoVolumeProd> lista = new ArrayList<DescontoVolumeProd>();

		Cursor cursor = null;

		// A condição não pode ficar final, pois podem ser criadas subcondições
		String condicao = "ITN.COD_PROD=DP.COD_PROD ";

		// String.valueOf turns a null tipoVenda into the text null. Doubling single quotes keeps
		// the value inside its SQL literal, so O'X becomes 'O''X'.
		condicao += "AND ITN.TIPO='" + String.valueOf(tipoVenda).replace("'", "''") + "' ";

		// With descontoVolume2 on, a sale item counts only when it carries the same discount id as
		// the row. Otherwise every item of the product in the sale counts, whatever discount it
		// has.
		if (Global.getGlobal().getEmpresa().descontoVolume2()) {
			// Combo items are left out in both branches; a null ID_COMBO_ITN is treated as 0, so a
			// plain item is kept.
			condicao += "AND COALESCE(ITN.ID_COMBO_ITN,0)=0 ";
			
			condicao += "AND ITN.ID_VENDA=" + idVenda;
			
			condicao += " AND ITN.ID_DESCONTO_VOLUME = DP.ID_DESCONTO_VOLUME ";
		}else{
			
			condicao += "AND COALESCE(ITN.ID_COMBO_ITN,0)=0 ";
			
			condicao += "AND ITN.ID_VENDA=" + idVenda;
			
		}
		
		// Because VENDA_ITN is a left outer join, a product with no matching sale item still
		// yields a row, with a null sum that getInt reads as 0. The WHERE clause drops discount
		// rows whose product is missing from PRODUTOS. It filters by discount only when
		// idDescontoVolume is above 0, so 0 lists every discount.
		cursor = BancoDeDados.query(

				// SELECT
				"SELECT DP.*, "
						+ "P.DESCRICAO AS DESC_PROD, "
						+ "SUM(ITN.QTD) as QTD_NA_VENDA "

				// FROM
				+ " FROM DESCONTO_VOLUME_PROD DP LEFT OUTER JOIN PRODUTOS P "
						+ " ON(P.COD_PROD=DP.COD_PROD) "
						+ "LEFT OUTER JOIN VENDA_ITN ITN ON(" + condicao + ")"

				// WHERE
				+ " WHERE"
				+ ((idDescontoVolume > 0) ? " 1=1 "
						+ " AND P.COD_PROD IS NOT NULL and DP.ID_DESCONTO_VOLUME="
						+ idDescontoVolume : " 1=1 "
						+ " AND P.COD_PROD IS NOT NULL")
				// GROUP BY
				+ " GROUP BY DP.ID_DESCONTO_VOLUME, DP.COD_PROD");

		DescontoVolumeProd descontoVolumeProd;

		if (cursor != null) {

			for (boolean temRegistro = cursor.moveToFirst(); temRegistro; temRegistro = cursor
					.moveToNext()) {

				descontoVolumeProd = new DescontoVolumeProd();

				descontoVolumeProd
						.setID_DESCONTO_VOLUME(cursor.getInt(cursor
								.getColumnIndex("ID_DESCONTO_VOLUME")));
				descontoVolumeProd.setCOD_PROD(cursor.getString(cursor
						.getColumnIndex("COD_PROD")));
				descontoVolumeProd.setDesc_produto(cursor.getString(cursor
						.getColumnIndex("DESC_PROD")));
				descontoVolumeProd.setQtd_na_venda(cursor.getInt(cursor
						.getColumnIndex("QTD_NA_VENDA")));
				lista.add(descontoVolumeProd);
			}
			cursor.close();
		}

		return lista;
	}

	public static void apagarDescontoVolumeProd() {

		BancoDeDados.execSQL("DELETE FROM DESCONTO_VOLUME_PROD");

	}

}
