/*
 * Stores product subgroups and lists them, optionally limited to one group. gravarGrupo writes one
 * SUBGRUPO row with CONFLICT_REPLACE, so saving a subgroup again overwrites the row it clashes
 * with on a unique key. getSubgruposPorGrupo reads the rows back sorted by description.
 */
package br.com.dravotec.mobile3.bd;

import static android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.dravotec.mobile3.beans.SubgrupoProduto;

import java.util.ArrayList;

/** Subgrupos de produto (tabela SUBGRUPO). */
public class DBSubgrupo {

    public long gravarGrupo(SubgrupoProduto s) {
        ContentValues cv = new ContentValues();
        cv.put("COD_SGRUP", s.getCOD_SGRUP());
        cv.put("COD_GRUP", s.getCOD_GRUP());
        cv.put("DESCRICAO", s.getDESCRICAO());
        return BancoDeDados.update("SUBGRUPO", null, cv, CONFLICT_REPLACE);
    }

    /** Subgrupos do grupo; grupo vazio traz todos. */
    public ArrayList<SubgrupoProduto> getSubgruposPorGrupo(String codGrup) {
        // Null and "" both take the unfiltered query, so that branch binds no argument.
        Cursor c = (codGrup == null || codGrup.isEmpty())
                ? BancoDeDados.query("SELECT * FROM SUBGRUPO ORDER BY DESCRICAO")
                : BancoDeDados.query("SELECT * FROM SUBGRUPO WHERE COD_GRUP = ? ORDER BY DESCRICAO", codGrup);
        ArrayList<SubgrupoProduto> lista = new ArrayList<>();
        // moveToFirst returns false on an empty cursor, so the list stays empty and the cursor is
        // still closed.
        for (boolean tem = c.moveToFirst(); tem; tem = c.moveToNext()) {
            SubgrupoProduto s = new SubgrupoProduto();
            s.setCOD_SGRUP(c.getString(c.getColumnIndex("COD_SGRUP")));
            s.setCOD_GRUP(c.getString(c.getColumnIndex("COD_GRUP")));
            s.setDESCRICAO(c.getString(c.getColumnIndex("DESCRICAO")));
            lista.add(s);
        }
        c.close();
        return lista;
    }
}
