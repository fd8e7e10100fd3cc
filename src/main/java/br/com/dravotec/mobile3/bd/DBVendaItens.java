/*
 * Persists sale items in VENDA_ITN: saves one, lists a sale's items by id, deletes one, and
 * removes repeated bonus items. gravarVendaItens writes the returned id back into the object, so
 * later saves of the same object replace its row instead of adding another.
 */
package br.com.dravotec.mobile3.bd;

import static android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.dravotec.mobile3.beans.VendaItens;

import java.util.ArrayList;

public class DBVendaItens {

    /** Grava o item (novo quando ainda sem id) e devolve o id. */
    public long gravarVendaItens(VendaItens item) {
        ContentValues cv = new ContentValues();
        // Without a positive id, the row is written with no ID_VENDA_ITN, so it is inserted as a
        // new row. The bean's getID_VENDA_CAB feeds the ID_VENDA column.
        if (item.getID_VENDA_ITN() > 0) cv.put("ID_VENDA_ITN", item.getID_VENDA_ITN());
        cv.put("ID_VENDA", item.getID_VENDA_CAB());
        cv.put("COD_PROD", item.getCOD_PROD());
        cv.put("TIPO", item.getTIPO());
        cv.put("QTD", item.getQTD());
        cv.put("PRECO", item.getPRECO());
        cv.put("DESC_PERC", item.getDESC_PERC());
        cv.put("VERBA", item.getVERBA());
        cv.put("PRECO_VERBA", item.getPRECO_VERBA());
        cv.put("GERAR_VERBA", item.getGERAR_VERBA());
        cv.put("ID_COMBO_ITN", item.getID_COMBO_ITN());
        cv.put("ID_DESCONTO_VOLUME", item.getID_DESCONTO_VOLUME());
        cv.put("PRECO_TABELA", item.getPRECO_TABELA());
        cv.put("PRECO_PRODUTO", item.getPRECO_PRODUTO());
        cv.put("ID_PROMOCAO_CAB", item.getID_PROMOCAO_CAB());
        cv.put("ID_PROMOCAO_ITN", item.getID_PROMOCAO_ITN());
        long id = BancoDeDados.update("VENDA_ITN", null, cv, CONFLICT_REPLACE);
        // Only a positive result is copied back, cast to int; zero or a negative value leaves the
        // item's id unchanged. Example: a new item saved with result 42 now holds id 42, and a
        // second save sends ID_VENDA_ITN 42 and replaces that row.
        if (id > 0) item.setID_VENDA_ITN((int) id);
        return id;
    }

    public static ArrayList<VendaItens> getItens(int idVenda) {
        ArrayList<VendaItens> lst = new ArrayList<>();
        // ORDER BY ID_VENDA_ITN returns items in the order their ids were assigned. Numeric
        // columns stored as NULL read back as 0.
        Cursor c = BancoDeDados.query("SELECT * FROM VENDA_ITN WHERE ID_VENDA = ? ORDER BY ID_VENDA_ITN", String.valueOf(idVenda));
        while (c.moveToNext()) {
            VendaItens item = new VendaItens();
            item.setID_VENDA_ITN(c.getInt(c.getColumnIndex("ID_VENDA_ITN")));
            item.setID_VENDA_CAB(c.getInt(c.getColumnIndex("ID_VENDA")));
            item.setCOD_PROD(c.getString(c.getColumnIndex("COD_PROD")));
            item.setTIPO(c.getString(c.getColumnIndex("TIPO")));
            item.setQTD(c.getDouble(c.getColumnIndex("QTD")));
            item.setPRECO(c.getDouble(c.getColumnIndex("PRECO")));
            item.setDESC_PERC(c.getDouble(c.getColumnIndex("DESC_PERC")));
            item.setVERBA(c.getDouble(c.getColumnIndex("VERBA")));
            item.setPRECO_VERBA(c.getDouble(c.getColumnIndex("PRECO_VERBA")));
            item.setGERAR_VERBA(c.getString(c.getColumnIndex("GERAR_VERBA")));
            item.setID_COMBO_ITN(c.getInt(c.getColumnIndex("ID_COMBO_ITN")));
            item.setID_DESCONTO_VOLUME(c.getInt(c.getColumnIndex("ID_DESCONTO_VOLUME")));
            item.setPRECO_TABELA(c.getDouble(c.getColumnIndex("PRECO_TABELA")));
            item.setPRECO_PRODUTO(c.getDouble(c.getColumnIndex("PRECO_PRODUTO")));
            item.setID_PROMOCAO_CAB(c.getInt(c.getColumnIndex("ID_PROMOCAO_CAB")));
            item.setID_PROMOCAO_ITN(c.getInt(c.getColumnIndex("ID_PROMOCAO_ITN")));
            lst.add(item);
        }
        c.close();
        return lst;
    }

    public static void apagar(int idVendaItn) {
        // Removes one item by id; an id with no row deletes nothing.
        BancoDeDados.delete("VENDA_ITN", "ID_VENDA_ITN = ?", new String[]{String.valueOf(idVendaItn)});
    }

    /** Apaga bonificacoes repetidas (mesmo produto e acao) na mesma venda, mantendo a primeira; idVenda 0 = todas. */
    public static void deletaBonificacoesDuplicadas(int idVenda) {
        // The subquery keeps the lowest ID_VENDA_ITN in each (ID_VENDA, COD_PROD,
        // ID_DESCONTO_VOLUME) group of 'B' items, treating a NULL discount as 0, and every other
        // 'B' item in scope is deleted. Example: items 10, 11 and 12, all 'B' with the same sale,
        // product and discount, leave only 10. idVenda is bound twice, so 0 passes the "? = 0"
        // guard.
        BancoDeDados.execSQL("DELETE FROM VENDA_ITN WHERE TIPO = 'B' AND (? = 0 OR ID_VENDA = ?) AND ID_VENDA_ITN NOT IN "
                + "(SELECT MIN(ID_VENDA_ITN) FROM VENDA_ITN WHERE TIPO = 'B' GROUP BY ID_VENDA, COD_PROD, COALESCE(ID_DESCONTO_VOLUME,0))", idVenda, idVenda);
    }
}
