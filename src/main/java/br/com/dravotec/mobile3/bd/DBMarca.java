/*
 * Saves product brands in MARCA, replacing a conflicting row, and lists them sorted by
 * description.
 */
package br.com.dravotec.mobile3.bd;

import static android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.dravotec.mobile3.beans.Marca;

import java.util.ArrayList;

/** Marcas de produto (tabela MARCA). */
public class DBMarca {

    public long gravarMarca(Marca m) {
        ContentValues cv = new ContentValues();
        cv.put("COD_MARCA", m.getCOD_MARCA());
        cv.put("DESCRICAO", m.getDESCRICAO());
        return BancoDeDados.update("MARCA", null, cv, CONFLICT_REPLACE);
    }

    public ArrayList<Marca> getMarcas() {
        Cursor c = BancoDeDados.query("SELECT * FROM MARCA ORDER BY DESCRICAO");
        ArrayList<Marca> lista = new ArrayList<>();
        // Each row is mapped by column name until the last row; an empty table gives an empty
        // list. The cursor is closed before returning.
        for (boolean tem = c.moveToFirst(); tem; tem = c.moveToNext()) {
            Marca m = new Marca();
            m.setCOD_MARCA(c.getString(c.getColumnIndex("COD_MARCA")));
            m.setDESCRICAO(c.getString(c.getColumnIndex("DESCRICAO")));
            lista.add(m);
        }
        c.close();
        return lista;
    }
}
