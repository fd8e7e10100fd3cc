/*
 * Writes sales regions into REGIAO with replace on conflict and lists them by name, either all of
 * them or only those of one seller.
 */
package br.com.dravotec.mobile3.bd;

import static android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.dravotec.mobile3.beans.Regiao;

import java.util.ArrayList;

/** Regioes de venda (tabela REGIAO). */
public class DBRegiao {

    public long gravarRegiao(Regiao r) {
        ContentValues cv = new ContentValues();
        cv.put("COD_REG", r.getCOD_REG());
        cv.put("NOM_REG", r.getNOM_REG());
        cv.put("COD_VEN", r.getCOD_VEN());
        return BancoDeDados.update("REGIAO", null, cv, CONFLICT_REPLACE);
    }

    /** Regioes do vendedor; codigo vazio traz todas. */
    public ArrayList<Regiao> getRegioes(String codVen) {
        // A null or empty seller code runs the unfiltered query and returns every region.
        // Otherwise only rows whose COD_VEN equals the code are returned. Both queries sort by
        // NOM_REG.
        Cursor c = (codVen == null || codVen.isEmpty())
                ? BancoDeDados.query("SELECT * FROM REGIAO ORDER BY NOM_REG")
                : BancoDeDados.query("SELECT * FROM REGIAO WHERE COD_VEN = ? ORDER BY NOM_REG", codVen);
        ArrayList<Regiao> lista = new ArrayList<>();
        for (boolean tem = c.moveToFirst(); tem; tem = c.moveToNext()) {
            Regiao r = new Regiao();
            r.setCOD_REG(c.getString(c.getColumnIndex("COD_REG")));
            r.setNOM_REG(c.getString(c.getColumnIndex("NOM_REG")));
            r.setCOD_VEN(c.getString(c.getColumnIndex("COD_VEN")));
            lista.add(r);
        }
        c.close();
        return lista;
    }
}
