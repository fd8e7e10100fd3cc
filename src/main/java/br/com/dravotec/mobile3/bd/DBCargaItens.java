/*
 * Saves and reads the rows of CARGA_ITN, grouped by COD_BORD. gravarCargaItem writes one item
 * through BancoDeDados.update and copies a positive result back into the item as its id.
 * getCargaItens reads the rows of one COD_BORD in id order, optionally for one product.
 */
package br.com.dravotec.mobile3.bd;

import static android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.dravotec.mobile3.beans.CargaItem;

import java.util.ArrayList;

public class DBCargaItens {

    public DBCargaItens() {
    }

    public long gravarCargaItem(CargaItem item) {
        ContentValues cv = new ContentValues();
        // Only a positive id is sent. For a new item with id 0, the ID_CARGA_ITN column is left
        // out of the values.
        if (item.getID_CARGA_ITN() > 0) {
            cv.put("ID_CARGA_ITN", item.getID_CARGA_ITN());
        }
        cv.put("COD_BORD", item.getCOD_BORD());
        cv.put("COD_PROD", item.getCOD_PROD());
        cv.put("QTD", item.getQTD());
        long id = BancoDeDados.update("CARGA_ITN", null, cv, CONFLICT_REPLACE);
        // A positive return is taken as the row id and stored in the item, so the next save of the
        // same item sends that id.
        if (id > 0) item.setID_CARGA_ITN((int) id);
        return id;
    }

    /** Itens da carga COD_BORD; COD_PROD vazio traz todos os produtos. */
    public ArrayList<CargaItem> getCargaItens(String COD_BORD, String COD_PROD) {
        ArrayList<CargaItem> itens = new ArrayList<CargaItem>();
        String sql = " SELECT * FROM CARGA_ITN I WHERE I.COD_BORD=? ";
        Cursor cursor;
        // Null and "" both take the one-argument query, which returns every product of that
        // COD_BORD.
        if (COD_PROD == null || COD_PROD.isEmpty()) {
            cursor = BancoDeDados.query(sql + " ORDER BY I.ID_CARGA_ITN ", COD_BORD);
        } else {
            cursor = BancoDeDados.query(sql + " AND I.COD_PROD=? ORDER BY I.ID_CARGA_ITN ", COD_BORD, COD_PROD);
        }
        while (cursor.moveToNext()) {
            CargaItem item = new CargaItem();
            item.setID_CARGA_ITN(cursor.getInt(cursor.getColumnIndex("ID_CARGA_ITN")));
            item.setCOD_BORD(cursor.getString(cursor.getColumnIndex("COD_BORD")));
            item.setCOD_PROD(cursor.getString(cursor.getColumnIndex("COD_PROD")));
            item.setQTD(cursor.getDouble(cursor.getColumnIndex("QTD")));
            itens.add(item);
        }
        cursor.close();
        return itens;
    }
}
