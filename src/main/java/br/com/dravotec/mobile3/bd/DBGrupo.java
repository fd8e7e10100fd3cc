package br.com.dravotec.mobile3.bd;

import static android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.dravotec.mobile3.beans.GrupoProduto;

import java.util.ArrayList;

/** Grupos de produto (tabela GRUPO_PRODUTO). */
public class DBGrupo {

    public long gravarGrupo(GrupoProduto g) {
        ContentValues cv = new ContentValues();
        cv.put("COD_GRUP", g.getCOD_GRUP());
        cv.put("DESCRICAO", g.getDESCRICAO());
        return BancoDeDados.update("GRUPO_PRODUTO", null, cv, CONFLICT_REPLACE);
    }

    public ArrayList<GrupoProduto> getGrupos() {
        return listar(BancoDeDados.query("SELECT * FROM GRUPO_PRODUTO ORDER BY DESCRICAO"));
    }

    /**
     * "TODOS" (codigo vazio) seguido dos grupos que tem produtos do fornecedor; fornecedor vazio traz todos os grupos.
     */
    public ArrayList<GrupoProduto> getGruposFornecedor(String codForn) {
        ArrayList<GrupoProduto> lista;
        if (codForn == null || codForn.isEmpty()) {
            lista = getGrupos();
        } else {
            lista = listar(BancoDeDados.query("SELECT * FROM GRUPO_PRODUTO WHERE COD_GRUP IN"
                    + " (SELECT COD_GRUP FROM PRODUTOS WHERE COD_FORN = ?) ORDER BY DESCRICAO", codForn));
        }
        GrupoProduto todos = new GrupoProduto();
        todos.setCOD_GRUP("");
        todos.setDESCRICAO("TODOS");
        lista.add(0, todos);
        return lista;
    }

    /**
     * moveToFirst returns false on an empty result, so the loop never runs and an empty list is
     * returned. The cursor passed in is closed here, so callers must not use it afterwards.
     */
    private ArrayList<GrupoProduto> listar(Cursor c) {
        ArrayList<GrupoProduto> lista = new ArrayList<>();
        for (boolean tem = c.moveToFirst(); tem; tem = c.moveToNext()) {
            GrupoProduto g = new GrupoProduto();
            g.setCOD_GRUP(c.getString(c.getColumnIndex("COD_GRUP")));
            g.setDESCRICAO(c.getString(c.getColumnIndex("DESCRICAO")));
            lista.add(g);
        }
        c.close();
        return lista;
    }
}
