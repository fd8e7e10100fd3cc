/*
 * Writes and lists the rows of CIDADE. gravarCidade saves one Cidade through BancoDeDados.update
 * with CONFLICT_REPLACE, and getCidades returns every city sorted by NOM_CID.
 */
package br.com.dravotec.mobile3.bd;

import static android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.dravotec.mobile3.beans.Cidade;

import java.util.ArrayList;

/** Cidades (tabela CIDADE). */
public class DBCidade {

    public long gravarCidade(Cidade c) {
        ContentValues cv = new ContentValues();
        cv.put("COD_CID", c.getCOD_CID());
        cv.put("NOM_CID", c.getNOM_CID());
        cv.put("UF", c.getUF());
        return BancoDeDados.update("CIDADE", null, cv, CONFLICT_REPLACE);
    }

    public ArrayList<Cidade> getCidades() {
        Cursor c = BancoDeDados.query("SELECT * FROM CIDADE ORDER BY NOM_CID");
        ArrayList<Cidade> lista = new ArrayList<>();
        // moveToFirst starts the loop and moveToNext advances it. An empty table gives false at
        // once, and the result is an empty list.
        for (boolean tem = c.moveToFirst(); tem; tem = c.moveToNext()) {
            Cidade cidade = new Cidade();
            cidade.setCOD_CID(c.getString(c.getColumnIndex("COD_CID")));
            cidade.setNOM_CID(c.getString(c.getColumnIndex("NOM_CID")));
            cidade.setUF(c.getString(c.getColumnIndex("UF")));
            lista.add(cidade);
        }
        c.close();
        return lista;
    }
}
