/*
 * Keeps the local copy of sales funnel records. gravar writes one record with SQLite's REPLACE
 * rule, delete empties the table, and list builds a filtered query joined to the stage table to
 * get the stage description. getByCod is list with only the code filter set. Optional filters are
 * added through filtro, which appends the SQL piece and its value together so placeholders and
 * arguments stay aligned. SINCRONIZADO marks records still to be sent: a save without a value
 * stores 'N', which list can select.
 */
package br.com.dravotec.mobile3.bd;

import static android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.dravotec.mobile3.beans.FunilVendas;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.ArrayList;
import java.util.Date;

public class DBFunilVendas {

    public static long gravar(FunilVendas v) {
        ContentValues cv = new ContentValues();
        cv.put("COD_FUNIL_VENDAS", v.getCOD_FUNIL_VENDAS());
        cv.put("COD_FUNC", v.getCOD_FUNC());
        cv.put("COD_CLI", v.getCOD_CLI());
        cv.put("FANT_CLI", v.getFANT_CLI());
        cv.put("COD_PROD", v.getCOD_PROD());
        cv.put("PRODUTO_DESC", v.getPRODUTO_DESC());
        cv.put("PRODUTO_CLASSE", v.getPRODUTO_CLASSE());
        cv.put("ID_FUNIL_VENDAS_ETAPA", v.getID_FUNIL_VENDAS_ETAPA());
        cv.put("SITUACAO", v.getSITUACAO());
        cv.put("PERDA", v.getPERDA());
        cv.put("ID_FUNIL_VENDAS_MT_PERDA", v.getID_FUNIL_VENDAS_MT_PERDA());
        cv.put("MOTIVO_PERDA", v.getMOTIVO_PERDA());
        cv.put("PLANO_ACAO", v.getPLANO_ACAO());
        cv.put("CENARIO", v.getCENARIO());
        // Contact dates are stored as their toString() text and read back through
        // FunilVendas.data.
        cv.put("ULTIMO_CONTATO", v.getULTIMO_CONTATO() == null ? null : v.getULTIMO_CONTATO().toString());
        cv.put("PROXIMO_CONTATO", v.getPROXIMO_CONTATO() == null ? null : v.getPROXIMO_CONTATO().toString());
        // A null sync flag is saved as 'N', so a record saved this way is returned by list when
        // apenasNaoSincronizados is set.
        cv.put("SINCRONIZADO", v.getSINCRONIZADO() == null ? "N" : v.getSINCRONIZADO());
        return BancoDeDados.update("FUNIL_VENDAS", null, cv, CONFLICT_REPLACE);
    }

    public static void delete() {
        // The always-true condition deletes every row.
        BancoDeDados.delete("FUNIL_VENDAS", "1=1", null);
    }

    /** Registro pelo código, ou null. */
    public static FunilVendas getByCod(String COD_FUNIL_VENDAS) {
        // A limit of 0 adds no LIMIT clause; every other filter is empty or 0, so only the code
        // restricts the result.
        ArrayList<FunilVendas> l = list(0, COD_FUNIL_VENDAS == null ? "" : COD_FUNIL_VENDAS, "", "", "", "", "", 0, false, false);
        return l.isEmpty() ? null : l.get(0);
    }

    /**
     * Registros do funil. Texto vazio e 0 não filtram: limite de linhas, código, vendedor, cliente,
     * pesquisa (cliente ou produto), situação, classe do produto e etapa. apenasContatoVencido traz
     * os que têm próximo contato até hoje; apenasNaoSincronizados os alterados e ainda não enviados.
     */
    public static ArrayList<FunilVendas> list(int limite, String COD_FUNIL_VENDAS, String COD_FUNC, String COD_CLI,
                                              String pesquisa, String SITUACAO, String PRODUTO_CLASSE,
                                              int ID_FUNIL_VENDAS_ETAPA, boolean apenasContatoVencido,
                                              boolean apenasNaoSincronizados) {
        // The LEFT OUTER JOIN keeps records whose stage is missing from the stage table;
        // ETAPA_DESC is then null.
        StringBuilder sql = new StringBuilder(" SELECT F.*, E.DESCRICAO AS ETAPA_DESC FROM FUNIL_VENDAS F "
                + " LEFT OUTER JOIN FUNIL_VENDAS_ETAPA E ON (E.ID_FUNIL_VENDAS_ETAPA=F.ID_FUNIL_VENDAS_ETAPA) WHERE 1=1 ");
        ArrayList<String> args = new ArrayList<String>();
        filtro(sql, args, " AND F.COD_FUNIL_VENDAS=? ", COD_FUNIL_VENDAS);
        filtro(sql, args, " AND F.COD_FUNC=? ", COD_FUNC);
        filtro(sql, args, " AND F.COD_CLI=? ", COD_CLI);
        filtro(sql, args, " AND F.SITUACAO=? ", SITUACAO);
        filtro(sql, args, " AND F.PRODUTO_CLASSE=? ", PRODUTO_CLASSE);
        if (pesquisa != null && !pesquisa.isEmpty()) {
            // The client name and product description match anywhere in the text, while codes must
            // match exactly. The four values are added in placeholder order: for pesquisa 'abc',
            // it binds '%abc%' twice and then 'abc' twice.
            sql.append(" AND (F.FANT_CLI LIKE ? OR F.PRODUTO_DESC LIKE ? OR F.COD_CLI=? OR F.COD_PROD=?) ");
            args.add("%" + pesquisa + "%");
            args.add("%" + pesquisa + "%");
            args.add(pesquisa);
            args.add(pesquisa);
        }
        if (ID_FUNIL_VENDAS_ETAPA > 0) {
            sql.append(" AND F.ID_FUNIL_VENDAS_ETAPA=? ");
            args.add(String.valueOf(ID_FUNIL_VENDAS_ETAPA));
        }
        // Compared as text with today's date in the database format. Rows with no next contact
        // never pass, because a comparison with NULL is not true.
        if (apenasContatoVencido) {
            sql.append(" AND F.PROXIMO_CONTATO<=? ");
            args.add(f.converterDateEmStringFormatoBanco(new Date()));
        }
        if (apenasNaoSincronizados) {
            sql.append(" AND F.SINCRONIZADO='N' ");
        }
        // IS NULL gives 0 or 1, so records with a next contact come first, earliest first, and
        // those without one go last; ties are sorted by client name.
        sql.append(" ORDER BY F.PROXIMO_CONTATO IS NULL, F.PROXIMO_CONTATO, F.FANT_CLI ");
        // The limit is an int, so it is appended directly instead of being bound.
        if (limite > 0) sql.append(" LIMIT " + limite);

        ArrayList<FunilVendas> lista = new ArrayList<FunilVendas>();
        Cursor c = BancoDeDados.query(sql.toString(), args.toArray(new String[0]));
        // A new cursor sits before the first row, so moveToNext alone walks every row.
        while (c.moveToNext()) {
            FunilVendas v = new FunilVendas();
            v.setCOD_FUNIL_VENDAS(c.getString(c.getColumnIndex("COD_FUNIL_VENDAS")));
            v.setCOD_FUNC(c.getString(c.getColumnIndex("COD_FUNC")));
            v.setCOD_CLI(c.getString(c.getColumnIndex("COD_CLI")));
            v.setFANT_CLI(c.getString(c.getColumnIndex("FANT_CLI")));
            v.setCOD_PROD(c.getString(c.getColumnIndex("COD_PROD")));
            v.setPRODUTO_DESC(c.getString(c.getColumnIndex("PRODUTO_DESC")));
            v.setPRODUTO_CLASSE(c.getString(c.getColumnIndex("PRODUTO_CLASSE")));
            v.setID_FUNIL_VENDAS_ETAPA(c.getInt(c.getColumnIndex("ID_FUNIL_VENDAS_ETAPA")));
            v.setEtapaDesc(c.getString(c.getColumnIndex("ETAPA_DESC")));
            v.setSITUACAO(c.getString(c.getColumnIndex("SITUACAO")));
            v.setPERDA(c.getString(c.getColumnIndex("PERDA")));
            v.setID_FUNIL_VENDAS_MT_PERDA(c.getInt(c.getColumnIndex("ID_FUNIL_VENDAS_MT_PERDA")));
            v.setMOTIVO_PERDA(c.getString(c.getColumnIndex("MOTIVO_PERDA")));
            v.setPLANO_ACAO(c.getString(c.getColumnIndex("PLANO_ACAO")));
            v.setCENARIO(c.getString(c.getColumnIndex("CENARIO")));
            v.setULTIMO_CONTATO(FunilVendas.data(c.getString(c.getColumnIndex("ULTIMO_CONTATO"))));
            v.setPROXIMO_CONTATO(FunilVendas.data(c.getString(c.getColumnIndex("PROXIMO_CONTATO"))));
            v.setSINCRONIZADO(c.getString(c.getColumnIndex("SINCRONIZADO")));
            lista.add(v);
        }
        c.close();
        return lista;
    }

    /**
     * Null and empty values add neither SQL nor an argument.
     */
    private static void filtro(StringBuilder sql, ArrayList<String> args, String condicao, String valor) {
        if (valor != null && !valor.isEmpty()) {
            sql.append(condicao);
            args.add(valor);
        }
    }
}
