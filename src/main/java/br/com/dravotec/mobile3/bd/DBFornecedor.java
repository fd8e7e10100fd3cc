/*
 * Saves suppliers one row at a time and reads them back as Fornecedor beans; both reads go through
 * one private mapper that also closes the cursor.
 */
package br.com.dravotec.mobile3.bd;

import static android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.dravotec.mobile3.beans.Fornecedor;

import java.util.ArrayList;

/** Fornecedores (tabela FORNECEDOR). */
public class DBFornecedor {

    /**
     * CONFLICT_REPLACE makes a save with an existing key replace the row.
     */
    public long gravarFornecedor(Fornecedor f) {
        ContentValues cv = new ContentValues();
        cv.put("COD_FORN", f.getCOD_FORN());
        cv.put("NOME_FAN", f.getNOME_FAN());
        cv.put("RAZAO_SOC", f.getRAZAO_SOC());
        cv.put("BLOQ_VENDEDOR", f.getBLOQ_VENDEDOR());
        cv.put("BLOQ_CIDADE", f.getBLOQ_CIDADE());
        return BancoDeDados.update("FORNECEDOR", null, cv, CONFLICT_REPLACE);
    }

    /** somenteLiberados deixa de fora os fornecedores bloqueados para o vendedor ou para a cidade. */
    public ArrayList<Fornecedor> getFornecedores(boolean somenteLiberados) {
        // A block flag excludes a supplier only when it equals 'S'. Null is read as 'N', so
        // suppliers without flags stay in the list. WHERE 1=1 lets the optional clause start with
        // AND.
        String sql = "SELECT * FROM FORNECEDOR WHERE 1=1"
                + (somenteLiberados ? " AND COALESCE(BLOQ_VENDEDOR,'N') <> 'S' AND COALESCE(BLOQ_CIDADE,'N') <> 'S'" : "")
                + " ORDER BY NOME_FAN";
        return listar(BancoDeDados.query(sql));
    }

    /** O fornecedor do codigo, ou null. */
    public Fornecedor getFornecedor(String codForn) {
        // If more than one row shares the code, the first row read is returned.
        ArrayList<Fornecedor> lista = listar(BancoDeDados.query("SELECT * FROM FORNECEDOR WHERE COD_FORN = ?", codForn));
        return lista.isEmpty() ? null : lista.get(0);
    }

    /**
     * Consumes and closes the cursor it receives, so callers must not use that cursor afterwards.
     */
    private ArrayList<Fornecedor> listar(Cursor c) {
        ArrayList<Fornecedor> lista = new ArrayList<>();
        for (boolean tem = c.moveToFirst(); tem; tem = c.moveToNext()) {
            Fornecedor f = new Fornecedor();
            f.setCOD_FORN(c.getString(c.getColumnIndex("COD_FORN")));
            f.setNOME_FAN(c.getString(c.getColumnIndex("NOME_FAN")));
            f.setRAZAO_SOC(c.getString(c.getColumnIndex("RAZAO_SOC")));
            f.setBLOQ_VENDEDOR(c.getString(c.getColumnIndex("BLOQ_VENDEDOR")));
            f.setBLOQ_CIDADE(c.getString(c.getColumnIndex("BLOQ_CIDADE")));
            lista.add(f);
        }
        c.close();
        return lista;
    }
}
