/*
 * Stores loss reasons for the sales funnel with SQLite's REPLACE rule, clears them all, and lists
 * either one reason by id or every reason sorted by description.
 */
package br.com.dravotec.mobile3.bd;

import static android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.dravotec.mobile3.beans.FunilVendasMtPerda;

import java.util.ArrayList;

public class DBFunilVendasMtPerda {

    public static long gravar(FunilVendasMtPerda motivo) {
        ContentValues cv = new ContentValues();
        cv.put("ID_FUNIL_VENDAS_MT_PERDA", motivo.getID_FUNIL_VENDAS_MT_PERDA());
        cv.put("DESCRICAO", motivo.getDESCRICAO());
        return BancoDeDados.update("FUNIL_VENDAS_MT_PERDA", null, cv, CONFLICT_REPLACE);
    }

    public static void delete() {
        // The always-true condition removes every reason.
        BancoDeDados.delete("FUNIL_VENDAS_MT_PERDA", "1=1", null);
    }

    /** Motivos de perda; id > 0 traz só aquele motivo. */
    public static ArrayList<FunilVendasMtPerda> list(int id) {
        // With an id of 0 or less, all reasons come back in alphabetical order; a positive id
        // returns only rows with that id.
        Cursor c = id > 0
                ? BancoDeDados.query(" SELECT * FROM FUNIL_VENDAS_MT_PERDA WHERE ID_FUNIL_VENDAS_MT_PERDA=? ", String.valueOf(id))
                : BancoDeDados.query(" SELECT * FROM FUNIL_VENDAS_MT_PERDA ORDER BY DESCRICAO ");
        ArrayList<FunilVendasMtPerda> lista = new ArrayList<FunilVendasMtPerda>();
        while (c.moveToNext()) {
            FunilVendasMtPerda m = new FunilVendasMtPerda();
            m.setID_FUNIL_VENDAS_MT_PERDA(c.getInt(c.getColumnIndex("ID_FUNIL_VENDAS_MT_PERDA")));
            m.setDESCRICAO(c.getString(c.getColumnIndex("DESCRICAO")));
            lista.add(m);
        }
        c.close();
        return lista;
    }
}
