/*
 * Builds a sales-by-supplier report for the logged-in seller over a date range. It reuses the
 * LIQUIDO_ITEM, VERBA_ITEM and FILTRO_VENDAS expressions from DBRelatorioVendasProdutos, so both
 * reports apply the same item values and the same exclusions.
 */
package br.com.dravotec.mobile3.bd;

import android.database.Cursor;

import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.RelatorioAnaliseVendas;

import java.util.ArrayList;
import java.util.List;

/**
 * Relatorio de vendas por fornecedor do vendedor logado (mesmas regras de DBRelatorioVendasProdutos).
 */
public class DBRelatorioAnaliseVendas {

    public List<RelatorioAnaliseVendas> gerarRelatorio(String dataInicial, String dataFinal) {
        // Items whose product is not in PRODUTOS still count and fall into one group with a null
        // COD_FORN. The name falls back from NOME_FAN to RAZAO_SOC. QTD_ITENS truncates the summed
        // quantity, so 2.5 + 1 gives 3. The FORM_PAG join, aliased F, is needed because VERBA_ITEM
        // reads F.VERBA.
        String SQL = "SELECT P.COD_FORN, COALESCE(FO.NOME_FAN, FO.RAZAO_SOC) AS NOME_FORN, "
                + " CAST(SUM(I.QTD) AS INTEGER) AS QTD_ITENS, "
                + " SUM(" + DBRelatorioVendasProdutos.LIQUIDO_ITEM + ") AS TOTAL_VENDAS, "
                + " SUM(" + DBRelatorioVendasProdutos.VERBA_ITEM + ") AS VERBA_GERADA "
                + " FROM VENDA_CAB C "
                + " INNER JOIN VENDA_ITN I ON (I.ID_VENDA = C.ID_VENDA) "
                + " LEFT OUTER JOIN PRODUTOS P ON (P.COD_PROD = I.COD_PROD) "
                + " LEFT OUTER JOIN FORNECEDOR FO ON (FO.COD_FORN = P.COD_FORN) "
                + " LEFT OUTER JOIN FORM_PAG F ON (F.COD_FORM = C.COD_FORM) "
                + " WHERE C.DATA_PEDIDO BETWEEN ? AND ? AND " + DBRelatorioVendasProdutos.FILTRO_VENDAS
                + " GROUP BY P.COD_FORN, FO.NOME_FAN, FO.RAZAO_SOC ORDER BY TOTAL_VENDAS DESC ";

        List<RelatorioAnaliseVendas> lista = new ArrayList<>();
        // Arguments follow placeholder order: the two dates, then the seller code inside
        // FILTRO_VENDAS. BETWEEN compares the dates as text and includes both ends.
        Cursor cursor = BancoDeDados.query(SQL, dataInicial, dataFinal, Global.getGlobal().getUsuario().getCOD_FUNC());
        for (boolean b = cursor.moveToFirst(); b; b = cursor.moveToNext()) {
            RelatorioAnaliseVendas rel = new RelatorioAnaliseVendas();
            rel.setCOD_FORN(cursor.getString(cursor.getColumnIndex("COD_FORN")));
            rel.setNOME_FORN(cursor.getString(cursor.getColumnIndex("NOME_FORN")));
            rel.setQTD_ITENS(cursor.getInt(cursor.getColumnIndex("QTD_ITENS")));
            rel.setTOTAL_VENDAS(cursor.getDouble(cursor.getColumnIndex("TOTAL_VENDAS")));
            rel.setVERBA_GERADA(cursor.getDouble(cursor.getColumnIndex("VERBA_GERADA")));
            lista.add(rel);
        }
        cursor.close();
        return lista;
    }
}
