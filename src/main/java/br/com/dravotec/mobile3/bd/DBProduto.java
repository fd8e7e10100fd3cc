/*
 * Stores the products received from the server in PRODUTOS and reads them back with the brand
 * description and supplier name joined in. Every read starts from the shared SELECT prefix, adds
 * its own conditions and passes the cursor to listar. listar maps each row and closes the cursor.
 * The numero helper keeps a NULL numeric column as null instead of a number.
 */
package br.com.dravotec.mobile3.bd;

import static android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.dravotec.mobile3.beans.Produto;

import java.util.ArrayList;

/** Produtos recebidos do servidor (tabela PRODUTOS), com a marca e o fornecedor de cada um. */
public class DBProduto {

    /**
     * The LEFT joins keep products that have no matching brand or supplier, with MARCA_DESC or
     * NOME_FORNECEDOR null. WHERE 1=1 lets each caller append its conditions starting with AND.
     */
    private static final String SELECT = "SELECT P.*, M.DESCRICAO AS MARCA_DESC, F.NOME_FAN AS NOME_FORNECEDOR FROM PRODUTOS P"
            + " LEFT OUTER JOIN MARCA M ON (M.COD_MARCA = P.COD_MARCA)"
            + " LEFT OUTER JOIN FORNECEDOR F ON (F.COD_FORN = P.COD_FORN) WHERE 1=1";

    /**
     * The code comes from getCOD but is stored as COD_PROD, and listar maps it back the same way.
     * Replace on conflict overwrites a product that is sent again.
     */
    public long gravarProdutos(Produto p) {
        ContentValues cv = new ContentValues();
        cv.put("COD_PROD", p.getCOD());
        cv.put("DESCRICAO", p.getDESCRICAO());
        cv.put("UNIDADE", p.getUNIDADE());
        cv.put("COD_FORN", p.getCOD_FORN());
        cv.put("COD_GRUP", p.getCOD_GRUP());
        cv.put("COD_SGRUP", p.getCOD_SGRUP());
        cv.put("COD_MARCA", p.getCOD_MARCA());
        cv.put("PREC_V_01", p.getPREC_V_01());
        cv.put("PREC_V_02", p.getPREC_V_02());
        cv.put("PREC_V_03", p.getPREC_V_03());
        cv.put("ESTOQUE_B", p.getESTOQUE_B());
        cv.put("ESTOQUE_D", p.getESTOQUE_D());
        cv.put("UN_PDV", p.getUN_PDV());
        cv.put("APENAS_COM_NOTA", p.getAPENAS_COM_NOTA());
        cv.put("EAN", p.getEAN());
        cv.put("DUN14", p.getDUN14());
        cv.put("IMAGEM", p.getIMAGEM());
        cv.put("VERBA", p.getVERBA());
        cv.put("TIPOS", p.getTIPOS());
        cv.put("MULTIPLO_VENDA", p.getMULTIPLO_VENDA());
        cv.put("QTD_CAIXA", p.getQTD_CAIXA());
        return BancoDeDados.update("PRODUTOS", null, cv, CONFLICT_REPLACE);
    }

    /** O produto do codigo; se nao existir, um Produto vazio (getCOD() nulo). */
    public Produto getProdutoPorCodigo(String cod) {
        // A null code is sent as an empty string, so a string is always bound to the placeholder.
        ArrayList<Produto> lista = listar(BancoDeDados.query(SELECT + " AND P.COD_PROD = ?", cod == null ? "" : cod));
        return lista.isEmpty() ? new Produto() : lista.get(0);
    }

    public ArrayList<Produto> getTodosProdutos() {
        return listar(BancoDeDados.query(SELECT + " ORDER BY P.DESCRICAO"));
    }

    /**
     * Cada termo da pesquisa deve aparecer no codigo ou na descricao; fornecedor e grupo vazios nao filtram.
     */
    public ArrayList<Produto> getTodosProdutos(String[] pesquisa, String codForn, String codGrup, int limite) {
        // Each non-blank term adds its own AND group, so every term must match, each in the code
        // or the description. For example, with pesquisa {"arroz", "5kg"} a product needs both
        // "arroz" and "5kg" somewhere in COD_PROD or DESCRICAO. Terms are trimmed and wrapped in %
        // to make a substring LIKE.
        StringBuilder sql = new StringBuilder(SELECT);
        ArrayList<String> args = new ArrayList<>();
        if (pesquisa != null) {
            for (String termo : pesquisa) {
                // Blank terms are skipped, so they add neither a condition nor arguments.
                if (termo.trim().isEmpty()) continue;
                sql.append(" AND (P.COD_PROD LIKE ? OR P.DESCRICAO LIKE ?)");
                args.add("%" + termo.trim() + "%");
                args.add("%" + termo.trim() + "%");
            }
        }
        if (codForn != null && !codForn.isEmpty()) {
            sql.append(" AND P.COD_FORN = ?");
            args.add(codForn);
        }
        if (codGrup != null && !codGrup.isEmpty()) {
            sql.append(" AND P.COD_GRUP = ?");
            args.add(codGrup);
        }
        // LIMIT is appended after all the filters, and its argument goes last, so the arguments
        // stay in placeholder order.
        sql.append(" ORDER BY P.DESCRICAO LIMIT ?");
        args.add(String.valueOf(limite));
        return listar(BancoDeDados.query(sql.toString(), args.toArray(new String[0])));
    }

    /**
     * A NULL value comes back as null, so callers can tell a missing value from 0 instead of
     * relying on getDouble.
     */
    private static Double numero(Cursor c, String coluna) {
        int i = c.getColumnIndex(coluna);
        return c.isNull(i) ? null : c.getDouble(i);
    }

    private ArrayList<Produto> listar(Cursor c) {
        ArrayList<Produto> lista = new ArrayList<>();
        for (boolean tem = c.moveToFirst(); tem; tem = c.moveToNext()) {
            Produto p = new Produto();
            p.setCOD(c.getString(c.getColumnIndex("COD_PROD")));
            p.setDESCRICAO(c.getString(c.getColumnIndex("DESCRICAO")));
            p.setUNIDADE(c.getString(c.getColumnIndex("UNIDADE")));
            p.setCOD_FORN(c.getString(c.getColumnIndex("COD_FORN")));
            p.setCOD_GRUP(c.getString(c.getColumnIndex("COD_GRUP")));
            p.setCOD_SGRUP(c.getString(c.getColumnIndex("COD_SGRUP")));
            p.setCOD_MARCA(c.getString(c.getColumnIndex("COD_MARCA")));
            p.setPREC_V_01(numero(c, "PREC_V_01"));
            p.setPREC_V_02(numero(c, "PREC_V_02"));
            p.setPREC_V_03(numero(c, "PREC_V_03"));
            p.setESTOQUE_B(numero(c, "ESTOQUE_B"));
            p.setESTOQUE_D(numero(c, "ESTOQUE_D"));
            // UN_PDV, APENAS_COM_NOTA, MULTIPLO_VENDA and QTD_CAIXA are set only when the column
            // is not null. A NULL leaves whatever value the new Produto already has, while VERBA
            // is always read with getDouble.
            if (numero(c, "UN_PDV") != null) p.setUN_PDV(numero(c, "UN_PDV"));
            if (c.getString(c.getColumnIndex("APENAS_COM_NOTA")) != null) p.setAPENAS_COM_NOTA(c.getString(c.getColumnIndex("APENAS_COM_NOTA")));
            p.setEAN(c.getString(c.getColumnIndex("EAN")));
            p.setDUN14(c.getString(c.getColumnIndex("DUN14")));
            p.setIMAGEM(c.getString(c.getColumnIndex("IMAGEM")));
            p.setVERBA(c.getDouble(c.getColumnIndex("VERBA")));
            p.setTIPOS(c.getString(c.getColumnIndex("TIPOS")));
            if (!c.isNull(c.getColumnIndex("MULTIPLO_VENDA"))) p.setMULTIPLO_VENDA(c.getDouble(c.getColumnIndex("MULTIPLO_VENDA")));
            if (!c.isNull(c.getColumnIndex("QTD_CAIXA"))) p.setQTD_CAIXA(c.getInt(c.getColumnIndex("QTD_CAIXA")));
            // Both values come from the joined aliases and are null when no matching brand or
            // supplier exists.
            p.setMarca_desc(c.getString(c.getColumnIndex("MARCA_DESC")));
            p.setNome_fornecedor(c.getString(c.getColumnIndex("NOME_FORNECEDOR")));
            lista.add(p);
        }
        c.close();
        return lista;
    }
}
