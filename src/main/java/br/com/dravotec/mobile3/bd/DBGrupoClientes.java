/*
 * Stores and reads customer groups in GRUPO_CLIENTES. Writes replace a conflicting row, and every
 * query goes through listar, which maps the rows and closes the cursor.
 */
package br.com.dravotec.mobile3.bd;

import static android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.dravotec.mobile3.beans.GrupoCliente;

import java.util.ArrayList;

/** Grupos de clientes (tabela GRUPO_CLIENTES). */
public class DBGrupoClientes {

    public long gravarGrupo(GrupoCliente g) {
        ContentValues cv = new ContentValues();
        cv.put("COD_GRUP", g.getCOD_GRUP());
        cv.put("DESCRICAO", g.getDESCRICAO());
        return BancoDeDados.update("GRUPO_CLIENTES", null, cv, CONFLICT_REPLACE);
    }

    /** O grupo do codigo; se nao existir, um GrupoCliente vazio (COD_GRUP nulo). */
    public GrupoCliente getGrupoCliente(String codGrup) {
        // A code that matches nothing gives an empty list, and the caller then gets a new
        // GrupoCliente, never null. Callers must test its code, not test for null.
        ArrayList<GrupoCliente> lista = listar(BancoDeDados.query("SELECT * FROM GRUPO_CLIENTES WHERE COD_GRUP = ?", codGrup));
        return lista.isEmpty() ? new GrupoCliente() : lista.get(0);
    }

    public ArrayList<GrupoCliente> getGruposClientes() {
        return listar(BancoDeDados.query("SELECT * FROM GRUPO_CLIENTES ORDER BY DESCRICAO"));
    }

    /**
     * An empty cursor gives an empty list. The cursor is always closed before returning.
     */
    private ArrayList<GrupoCliente> listar(Cursor c) {
        ArrayList<GrupoCliente> lista = new ArrayList<>();
        for (boolean tem = c.moveToFirst(); tem; tem = c.moveToNext()) {
            GrupoCliente g = new GrupoCliente();
            g.setCOD_GRUP(c.getString(c.getColumnIndex("COD_GRUP")));
            g.setDESCRICAO(c.getString(c.getColumnIndex("DESCRICAO")));
            lista.add(g);
        }
        c.close();
        return lista;
    }
}
