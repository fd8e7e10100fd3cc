/*
 * Keeps the local list of note types. limpar deletes every row, gravar writes one row with
 * CONFLICT_REPLACE, and lista returns the rows by ID_TIPO_NOTA. For a full reload, limpar must run
 * before the gravar calls, or rows missing from the new data remain.
 */
package br.com.dravotec.mobile3.bd;

import static android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.dravotec.mobile3.beans.TipoNota;

import java.util.ArrayList;

/** Tipos de nota (tabela TIPO_NOTA), trocados inteiros a cada sincronizacao. */
public class DBTipoNota {

    public static void limpar() {
        // A null where clause and null arguments remove all rows of the table.
        BancoDeDados.delete("TIPO_NOTA", null, null);
    }

    public static long gravar(TipoNota t) {
        ContentValues cv = new ContentValues();
        cv.put("ID_TIPO_NOTA", t.getID_TIPO_NOTA());
        cv.put("DESCRICAO", t.getDESCRICAO());
        return BancoDeDados.update("TIPO_NOTA", null, cv, CONFLICT_REPLACE);
    }

    public static ArrayList<TipoNota> lista() {
        Cursor c = BancoDeDados.query("SELECT * FROM TIPO_NOTA ORDER BY ID_TIPO_NOTA");
        ArrayList<TipoNota> lista = new ArrayList<>();
        for (boolean tem = c.moveToFirst(); tem; tem = c.moveToNext()) {
            TipoNota t = new TipoNota();
            t.setID_TIPO_NOTA(c.getInt(c.getColumnIndex("ID_TIPO_NOTA")));
            t.setDESCRICAO(c.getString(c.getColumnIndex("DESCRICAO")));
            lista.add(t);
        }
        c.close();
        return lista;
    }
}
