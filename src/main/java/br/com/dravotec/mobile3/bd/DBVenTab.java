/*
 * Stores which price tables each seller may use. apagar empties VEN_TAB, and gravar adds one
 * (COD_VEN, TABELA) pair with CONFLICT_REPLACE. DBVenda.getTabelas reads these pairs.
 */
package br.com.dravotec.mobile3.bd;

import static android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

import android.content.ContentValues;

import br.com.dravotec.mobile3.beans.VenTab;

/** Tabelas de preco liberadas por vendedor (tabela VEN_TAB). */
public class DBVenTab {

    public static void apagar() {
        BancoDeDados.delete("VEN_TAB", null, null);
    }

    public static long gravar(VenTab v) {
        ContentValues cv = new ContentValues();
        cv.put("COD_VEN", v.getCOD_VEN());
        cv.put("TABELA", v.getTABELA());
        return BancoDeDados.update("VEN_TAB", null, cv, CONFLICT_REPLACE);
    }
}
