/*
 * Stores sales funnel stages (id, description, display order) with SQLite's REPLACE rule, clears
 * them all, and lists either one stage by id or every stage in order.
 */
package br.com.dravotec.mobile3.bd;

import static android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.dravotec.mobile3.beans.FunilVendasEtapa;

import java.util.ArrayList;

public class DBFunilVendasEtapa {

    public static long gravar(FunilVendasEtapa etapa) {
        ContentValues cv = new ContentValues();
        cv.put("ID_FUNIL_VENDAS_ETAPA", etapa.getID_FUNIL_VENDAS_ETAPA());
        cv.put("DESCRICAO", etapa.getDESCRICAO());
        cv.put("ORDEM", etapa.getORDEM());
        return BancoDeDados.update("FUNIL_VENDAS_ETAPA", null, cv, CONFLICT_REPLACE);
    }

    public static void delete() {
        // The always-true condition removes every stage.
        BancoDeDados.delete("FUNIL_VENDAS_ETAPA", "1=1", null);
    }

    /** Etapas na ordem; id > 0 traz só aquela etapa. */
    public static ArrayList<FunilVendasEtapa> list(int id) {
        // A single stage needs no ORDER BY. The full list is sorted by ORDEM, with the id breaking
        // ties, so stages that share an order value still come back in a fixed sequence.
        Cursor c = id > 0
                ? BancoDeDados.query(" SELECT * FROM FUNIL_VENDAS_ETAPA WHERE ID_FUNIL_VENDAS_ETAPA=? ", String.valueOf(id))
                : BancoDeDados.query(" SELECT * FROM FUNIL_VENDAS_ETAPA ORDER BY ORDEM, ID_FUNIL_VENDAS_ETAPA ");
        ArrayList<FunilVendasEtapa> lista = new ArrayList<FunilVendasEtapa>();
        while (c.moveToNext()) {
            FunilVendasEtapa e = new FunilVendasEtapa();
            e.setID_FUNIL_VENDAS_ETAPA(c.getInt(c.getColumnIndex("ID_FUNIL_VENDAS_ETAPA")));
            e.setDESCRICAO(c.getString(c.getColumnIndex("DESCRICAO")));
            e.setORDEM(c.getInt(c.getColumnIndex("ORDEM")));
            lista.add(e);
        }
        c.close();
        return lista;
    }
}
