/*
 * Keeps version-2 targets in META2. limpar empties the table and gravar writes each target,
 * including an optional supplier or product filter. gerarRelatorio reads the targets for a period,
 * or those running today, and computes each one's VENDIDO from local sales with the shared
 * net-item expression and sales filter. getPeriodos lists the distinct target periods as display
 * text paired with the raw stored dates.
 */
package br.com.dravotec.mobile3.bd;

import static android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.KeyValue;
import br.com.dravotec.mobile3.beans.Meta2;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.ArrayList;

import org.joda.time.LocalDate;

/**
 * Metas versao 2 (tabela META2). Uma meta com COD_FORN ou COD_PROD conta apenas as vendas daquele
 * fornecedor ou produto; o vendido vem das vendas do aparelho no periodo da meta.
 */
public class DBMeta2 {

    public static void limpar() {
        BancoDeDados.execSQL("DELETE FROM META2");
    }

    /**
     * A null or empty COD_FORN or COD_PROD stored here turns off that filter in gerarRelatorio's
     * sum.
     */
    public static long gravar(Meta2 meta) {
        ContentValues cv = new ContentValues();
        cv.put("ID_META2", meta.getID_META2());
        cv.put("DESCRICAO", meta.getDESCRICAO());
        if (meta.getDATA_INICIAL() != null)
            cv.put("DATA_INICIAL", f.converterDateEmStringFormatoBanco(meta.getDATA_INICIAL()));
        if (meta.getDATA_FINAL() != null)
            cv.put("DATA_FINAL", f.converterDateEmStringFormatoBanco(meta.getDATA_FINAL()));
        cv.put("COD_FORN", meta.getCOD_FORN());
        cv.put("COD_PROD", meta.getCOD_PROD());
        cv.put("VALOR", meta.getVALOR());
        return BancoDeDados.update("META2", null, cv, CONFLICT_REPLACE);
    }

    /**
     * Metas cujo periodo esta dentro de [dataInicial, dataFinal]; com as datas nulas, as metas em andamento
     * (periodo que contem hoje).
     */
    public static ArrayList<Meta2> gerarRelatorio(LocalDate dataInicial, LocalDate dataFinal) {
        // The seller code goes in first because the FILTRO_VENDAS placeholder sits in the subquery
        // in the SELECT list, before the WHERE placeholders added below. Arguments must follow
        // placeholder order.
        ArrayList<String> args = new ArrayList<>();
        args.add(Global.getGlobal().getUsuario().getCOD_FUNC());
        // Items whose product is missing from PRODUTOS are kept by the LEFT JOIN. They can only
        // count toward targets with no supplier filter, because P.COD_FORN is null for them.
        // Otherwise only items of that supplier, or of that exact product code, are summed.
        String SQL = "SELECT M.*, (SELECT COALESCE(SUM(" + DBRelatorioVendasProdutos.LIQUIDO_ITEM + "), 0) "
                + "   FROM VENDA_CAB C INNER JOIN VENDA_ITN I ON (I.ID_VENDA = C.ID_VENDA) "
                + "   LEFT OUTER JOIN PRODUTOS P ON (P.COD_PROD = I.COD_PROD) "
                + "   WHERE C.DATA_PEDIDO BETWEEN M.DATA_INICIAL AND M.DATA_FINAL AND " + DBRelatorioVendasProdutos.FILTRO_VENDAS
                + "   AND (COALESCE(M.COD_FORN, '') = '' OR P.COD_FORN = M.COD_FORN) "
                + "   AND (COALESCE(M.COD_PROD, '') = '' OR I.COD_PROD = M.COD_PROD) "
                + " ) AS VENDIDO FROM META2 M WHERE ";
        // If either date is null, both are ignored and the report shows the targets whose period
        // contains today. For example, a target running from the 1st to the 31st of a month is
        // listed on every day of that month.
        if (dataInicial == null || dataFinal == null) {
            SQL += " ? BETWEEN M.DATA_INICIAL AND M.DATA_FINAL ";
            args.add(f.converterDateEmStringFormatoBanco(new LocalDate().toDate()));
        } else {
            // The target's period must fit inside the range: it starts on or after dataInicial and
            // ends on or before dataFinal. A target that only overlaps the range is left out.
            SQL += " M.DATA_INICIAL >= ? AND M.DATA_FINAL <= ? ";
            args.add(f.converterDateEmStringFormatoBanco(dataInicial.toDate()));
            args.add(f.converterDateEmStringFormatoBanco(dataFinal.toDate()));
        }
        SQL += " ORDER BY M.DATA_INICIAL DESC, M.DESCRICAO ";

        ArrayList<Meta2> lista = new ArrayList<>();
        Cursor cursor = BancoDeDados.query(SQL, args.toArray(new String[0]));
        for (boolean b = cursor.moveToFirst(); b; b = cursor.moveToNext()) {
            Meta2 meta = new Meta2();
            meta.setID_META2(cursor.getInt(cursor.getColumnIndex("ID_META2")));
            meta.setDESCRICAO(cursor.getString(cursor.getColumnIndex("DESCRICAO")));
            meta.setDATA_INICIAL(f.converterStringEmDateSemHoraFormatoBanco(cursor.getString(cursor.getColumnIndex("DATA_INICIAL"))));
            meta.setDATA_FINAL(f.converterStringEmDateSemHoraFormatoBanco(cursor.getString(cursor.getColumnIndex("DATA_FINAL"))));
            meta.setCOD_FORN(cursor.getString(cursor.getColumnIndex("COD_FORN")));
            meta.setCOD_PROD(cursor.getString(cursor.getColumnIndex("COD_PROD")));
            meta.setVALOR(cursor.getDouble(cursor.getColumnIndex("VALOR")));
            meta.setVENDIDO(cursor.getDouble(cursor.getColumnIndex("VENDIDO")));
            lista.add(meta);
        }
        cursor.close();
        return lista;
    }

    /** Periodos distintos das metas, do mais recente ao mais antigo: key "dd/MM/yyyy a dd/MM/yyyy", value "inicio;fim". */
    public static ArrayList<KeyValue> getPeriodos() {
        ArrayList<KeyValue> periodos = new ArrayList<>();
        Cursor cursor = BancoDeDados.query("SELECT DISTINCT DATA_INICIAL, DATA_FINAL FROM META2 "
                + " WHERE DATA_INICIAL IS NOT NULL AND DATA_FINAL IS NOT NULL ORDER BY DATA_INICIAL DESC, DATA_FINAL DESC");
        for (boolean b = cursor.moveToFirst(); b; b = cursor.moveToNext()) {
            String ini = cursor.getString(0);
            String fim = cursor.getString(1);
            periodos.add(new KeyValue(
                    f.converterDateEmStringSemHora(f.converterStringEmDateSemHoraFormatoBanco(ini)) + " a "
                            + f.converterDateEmStringSemHora(f.converterStringEmDateSemHoraFormatoBanco(fim)),
                    ini + ";" + fim));
        }
        cursor.close();
        return periodos;
    }
}
