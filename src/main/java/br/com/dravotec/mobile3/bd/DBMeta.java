/*
 * Keeps the seller's targets in META. limparMetas empties the table, gravarMeta inserts each
 * target, and getMetas reads them back with a computed VENDIDO. The sold amount is never stored.
 * It is summed at read time from VENDA_CAB and VENDA_ITN using the net-item expression and sales
 * filter from DBRelatorioVendasProdutos, so a change to those constants changes these totals too.
 */
package br.com.dravotec.mobile3.bd;

import static android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.Meta;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.ArrayList;
import java.util.List;

/**
 * Metas do vendedor (tabela META), recebidas na sincronizacao. O vendido de cada meta e somado das vendas
 * do aparelho no periodo da meta.
 */
public class DBMeta {

    public void limparMetas() {
        BancoDeDados.execSQL("DELETE FROM META");
    }

    public long gravarMeta(Meta meta) {
        ContentValues cv = new ContentValues();
        cv.put("ID_META", meta.getID_META());
        cv.put("DESCRICAO", meta.getDESCRICAO());
        // Null dates are left out of the ContentValues, so this insert does not set those columns.
        if (meta.getDATA_INICIAL() != null)
            cv.put("DATA_INICIAL", f.converterDateEmStringFormatoBanco(meta.getDATA_INICIAL()));
        if (meta.getDATA_FINAL() != null)
            cv.put("DATA_FINAL", f.converterDateEmStringFormatoBanco(meta.getDATA_FINAL()));
        cv.put("VALOR", meta.getVALOR());
        return BancoDeDados.update("META", null, cv, CONFLICT_REPLACE);
    }

    public List<Meta> getMetas() {
        // For each target, the correlated subquery sums only the orders whose DATA_PEDIDO lies
        // between that target's own dates, and COALESCE turns "no sales" into 0. BETWEEN compares
        // the stored text, so it depends on dates being in the same database format gravarMeta
        // writes. FILTRO_VENDAS holds the only placeholder, which is why one argument is passed:
        // the logged-in user's COD_FUNC.
        String SQL = "SELECT M.*, (SELECT COALESCE(SUM(" + DBRelatorioVendasProdutos.LIQUIDO_ITEM + "), 0) "
                + "   FROM VENDA_CAB C INNER JOIN VENDA_ITN I ON (I.ID_VENDA = C.ID_VENDA) "
                + "   WHERE C.DATA_PEDIDO BETWEEN M.DATA_INICIAL AND M.DATA_FINAL AND " + DBRelatorioVendasProdutos.FILTRO_VENDAS
                + " ) AS VENDIDO FROM META M ORDER BY M.DATA_INICIAL DESC, M.DESCRICAO ";
        List<Meta> lista = new ArrayList<>();
        Cursor cursor = BancoDeDados.query(SQL, Global.getGlobal().getUsuario().getCOD_FUNC());
        for (boolean b = cursor.moveToFirst(); b; b = cursor.moveToNext()) {
            Meta meta = new Meta();
            meta.setID_META(cursor.getInt(cursor.getColumnIndex("ID_META")));
            meta.setDESCRICAO(cursor.getString(cursor.getColumnIndex("DESCRICAO")));
            meta.setDATA_INICIAL(f.converterStringEmDateSemHoraFormatoBanco(cursor.getString(cursor.getColumnIndex("DATA_INICIAL"))));
            meta.setDATA_FINAL(f.converterStringEmDateSemHoraFormatoBanco(cursor.getString(cursor.getColumnIndex("DATA_FINAL"))));
            meta.setVALOR(cursor.getDouble(cursor.getColumnIndex("VALOR")));
            meta.setVENDIDO(cursor.getDouble(cursor.getColumnIndex("VENDIDO")));
            lista.add(meta);
        }
        cursor.close();
        return lista;
    }
}
