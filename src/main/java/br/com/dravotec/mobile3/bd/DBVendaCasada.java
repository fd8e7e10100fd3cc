/*
 * Stores tied-sale rules. deletar empties VENDA_CASADA, and gravar writes one rule (product, tied
 * product, quantity) with CONFLICT_REPLACE. A full reload needs deletar before the gravar calls,
 * or old rules remain.
 */
package br.com.dravotec.mobile3.bd;

import static android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

import android.content.ContentValues;

import br.com.dravotec.mobile3.beans.VendaCasada;

/** Regras de venda casada (tabela VENDA_CASADA). */
public class DBVendaCasada {

    public static void deletar() {
        BancoDeDados.delete("VENDA_CASADA", null, null);
    }

    public static long gravar(VendaCasada v) {
        ContentValues cv = new ContentValues();
        cv.put("ID_VENDA_CASADA", v.getID_VENDA_CASADA());
        cv.put("COD_PROD", v.getCOD_PROD());
        cv.put("COD_PROD_CASADO", v.getCOD_PROD_CASADO());
        cv.put("QTD", v.getQTD());
        return BancoDeDados.update("VENDA_CASADA", null, cv, CONFLICT_REPLACE);
    }
}
