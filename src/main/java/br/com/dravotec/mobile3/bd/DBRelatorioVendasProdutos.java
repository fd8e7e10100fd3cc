package br.com.dravotec.mobile3.bd;

import android.database.Cursor;

import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.RelatorioVendasProduto;

import java.util.ArrayList;
import java.util.List;

/**
 * Relatorio de vendas por produto do vendedor logado, com filtros de cidade, regiao e fornecedor.
 * Bonificacoes, trocas e comodatos (tipos BON, TRO e COM, e itens B e T) nao entram.
 */
public class DBRelatorioVendasProdutos {

    /** Valor liquido de um item (alias I de VENDA_ITN). */
    static final String LIQUIDO_ITEM = " (ROUND(I.QTD * I.PRECO, 2) - ROUND(I.QTD * I.PRECO * COALESCE(I.DESC_PERC, 0) / 100, 2)) ";

    /** Verba gerada por um item (alias I de VENDA_ITN, F de FORM_PAG), como em DBCalcularVerba. */
    static final String VERBA_ITEM = " (CASE WHEN I.GERAR_VERBA = 'S' THEN ROUND(I.QTD * I.PRECO, 2) * ROUND((COALESCE(I.VERBA, 0) + COALESCE(F.VERBA, 0)) / 100, 2) ELSE 0 END) ";

    /** Vendas (alias C) e itens (alias I) que contam como venda; o vendedor vai como parametro. */
    static final String FILTRO_VENDAS = " C.COD_VEN = ? AND COALESCE(C.TIPO_FAT, '') NOT IN ('BON', 'TRO', 'COM') AND COALESCE(I.TIPO, '') NOT IN ('B', 'T') ";

    private static final String FROM = " FROM VENDA_CAB C "
            + " INNER JOIN VENDA_ITN I ON (I.ID_VENDA = C.ID_VENDA) "
            + " LEFT OUTER JOIN PRODUTOS P ON (P.COD_PROD = I.COD_PROD) "
            + " LEFT OUTER JOIN CLIENTES CLI ON (CLI.COD_CLI = C.COD_CLI) "
            + " LEFT OUTER JOIN FORM_PAG F ON (F.COD_FORM = C.COD_FORM) ";

    public List<RelatorioVendasProduto> gerarRelatorio(String dataInicial, String dataFinal, String codCid, String codReg, String codForn) {
        ArrayList<String> args = new ArrayList<>();
        String SQL = "SELECT I.COD_PROD, P.DESCRICAO, CAST(SUM(I.QTD) AS INTEGER) AS QTD_ITENS, "
                + " SUM(" + LIQUIDO_ITEM + ") AS TOTAL_VENDAS, SUM(" + VERBA_ITEM + ") AS VERBA_GERADA "
                + FROM + " WHERE " + filtros(args, dataInicial, dataFinal, codCid, codReg);
        if (codForn != null && !codForn.isEmpty()) {
            SQL += " AND P.COD_FORN = ? ";
            args.add(codForn);
        }
        SQL += " GROUP BY I.COD_PROD, P.DESCRICAO ORDER BY TOTAL_VENDAS DESC ";

        List<RelatorioVendasProduto> lista = new ArrayList<>();
        Cursor cursor = BancoDeDados.query(SQL, args.toArray(new String[0]));
        for (boolean b = cursor.moveToFirst(); b; b = cursor.moveToNext()) {
            RelatorioVendasProduto rel = new RelatorioVendasProduto();
            rel.setCOD_PROD(cursor.getString(cursor.getColumnIndex("COD_PROD")));
            rel.setDESCRICAO(cursor.getString(cursor.getColumnIndex("DESCRICAO")));
            rel.setQTD_ITENS(cursor.getInt(cursor.getColumnIndex("QTD_ITENS")));
            rel.setTOTAL_VENDAS(cursor.getDouble(cursor.getColumnIndex("TOTAL_VENDAS")));
            rel.setVERBA_GERADA(cursor.getDouble(cursor.getColumnIndex("VERBA_GERADA")));
            lista.add(rel);
        }
        cursor.close();
        return lista;
    }

    /** Cobertura: numero de clientes diferentes com venda no periodo. */
    public int positivacao(String dataInicial, String dataFinal, String codCid, String codReg) {
        ArrayList<String> args = new ArrayList<>();
        String SQL = "SELECT COUNT(DISTINCT C.COD_CLI) AS NR " + FROM + " WHERE " + filtros(args, dataInicial, dataFinal, codCid, codReg);
        Cursor cursor = BancoDeDados.query(SQL, args.toArray(new String[0]));
        int nr = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return nr;
    }

    private static String filtros(ArrayList<String> args, String dataInicial, String dataFinal, String codCid, String codReg) {
        String SQL = " C.DATA_PEDIDO BETWEEN ? AND ? AND " + FILTRO_VENDAS;
        args.add(dataInicial);
        args.add(dataFinal);
        args.add(Global.getGlobal().getUsuario().getCOD_FUNC());
        if (codCid != null && !codCid.isEmpty()) {
            SQL += " AND CLI.COD_CIDADE = ? ";
            args.add(codCid);
        }
        if (codReg != null && !codReg.isEmpty()) {
            SQL += " AND CLI.COD_REG = ? ";
            args.add(codReg);
        }
        return SQL;
    }
}
