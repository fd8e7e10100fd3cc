/*
 * Stores and queries receivable titles in CONTAS_RECEBER. gravar writes a title with its dates as
 * database-format text, and deletar removes only titles already sent. The readers share SELECT,
 * which adds the client's names and city, and the helper lista, which turns rows into
 * ContasReceber. EM_ABERTO is appended wherever only titles with a balance left are wanted.
 * getCidadesComTitulosVencidos feeds a city choice whose first entry, with code "", makes
 * getContasReceberPorCidade skip the city filter.
 */
package br.com.dravotec.mobile3.bd;

import static android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.dravotec.mobile3.beans.Cidade;
import br.com.dravotec.mobile3.beans.ContasReceber;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.ArrayList;
import java.util.Date;

/**
 * Títulos a receber. A cidade do título é a do cliente (CLIENTES.COD_CIDADE / CIDADE).
 */
public class DBContasReceber {

    /**
     * The left outer join keeps titles whose client is not in CLIENTES, with the client columns
     * null. 1=1 lets each caller append conditions starting with AND.
     */
    private static final String SELECT = " SELECT CR.*, CLI.NOME_CLI, CLI.FANT_CLI, CLI.COD_CIDADE, CLI.CIDADE "
            + " FROM CONTAS_RECEBER CR LEFT OUTER JOIN CLIENTES CLI ON (CLI.COD_CLI=CR.COD_CLI) WHERE 1=1 ";
    /**
     * Open means the amount still due exceeds 0.005, with a missing receipt counted as 0. VALOR
     * 100 with 99.99 received leaves 0.01 and stays open; 99.996 received leaves 0.004 and counts
     * as paid.
     */
    private static final String EM_ABERTO = " AND (CR.VALOR - COALESCE(CR.VL_RECEBIDO,0)) > 0.005 ";

    public DBContasReceber() {
    }

    public long gravar(ContasReceber conta) {
        ContentValues cv = new ContentValues();
        cv.put("CD_CONT_RC", conta.getCD_CONT_RC());
        cv.put("COD_CLI", conta.getCOD_CLI());
        cv.put("NR_DOC", conta.getNR_DOC());
        cv.put("COD_VEN", conta.getCOD_VEN());
        cv.put("DT_EMISSAO", conta.getDT_EMISSAO() == null ? null : f.converterDateEmStringFormatoBanco(conta.getDT_EMISSAO()));
        // Both dates are stored as database-format text without time, and lista parses them back
        // the same way.
        cv.put("DT_VENC", conta.getDT_VENC() == null ? null : f.converterDateEmStringFormatoBanco(conta.getDT_VENC()));
        cv.put("VALOR", conta.getVALOR());
        cv.put("VL_RECEBIDO", conta.getVL_RECEBIDO());
        cv.put("ID_VENDA", conta.getID_VENDA());
        // A title with no flag is saved as "N", so it is listed by getContasReceberNovos and
        // survives deletar.
        cv.put("SINCRONIZADO", conta.getSINCRONIZADO() == null ? "N" : conta.getSINCRONIZADO());
        return BancoDeDados.update("CONTAS_RECEBER", null, cv, CONFLICT_REPLACE);
    }

    /** Apaga os títulos já sincronizados (antes de receber a lista do servidor). */
    public void deletar() {
        BancoDeDados.delete("CONTAS_RECEBER", "SINCRONIZADO='S'", null);
    }

    public ContasReceber getContasReceber(String CD_CONT_RC) {
        ArrayList<ContasReceber> l = lista(SELECT + " AND CR.CD_CONT_RC=? ", new String[]{CD_CONT_RC});
        // Returns null when no title has that code.
        return l.isEmpty() ? null : l.get(0);
    }

    /** Títulos gerados no aparelho e ainda não enviados; idVenda > 0 restringe à venda. */
    public ArrayList<ContasReceber> getContasReceberNovos(int idVenda) {
        // idVenda is bound as its text form.
        if (idVenda > 0)
            return lista(SELECT + " AND CR.SINCRONIZADO='N' AND CR.ID_VENDA=? ", new String[]{String.valueOf(idVenda)});
        return lista(SELECT + " AND CR.SINCRONIZADO='N' ", new String[0]);
    }

    /**
     * Títulos em aberto, filtrados pela cidade, pelo título e pelo vencimento entre dataInicial e
     * dataFinal (formato do banco; "" não filtra). ordenacao: 0 vencimento, 1 cliente, 2 valor.
     */
    public ArrayList<ContasReceber> getContasReceberPorCidade(String codCidade, int ordenacao, String cdContRc, String dataInicial, String dataFinal) {
        StringBuilder sql = new StringBuilder(SELECT + EM_ABERTO);
        ArrayList<String> args = new ArrayList<String>();
        if (codCidade != null && !codCidade.isEmpty()) {
            sql.append(" AND CLI.COD_CIDADE=? ");
            args.add(codCidade);
        }
        if (cdContRc != null && !cdContRc.isEmpty()) {
            sql.append(" AND CR.CD_CONT_RC=? ");
            args.add(cdContRc);
        }
        // Due dates are compared as text, so both bounds must use the same format gravar writes.
        if (dataInicial != null && !dataInicial.isEmpty()) {
            sql.append(" AND CR.DT_VENC>=? ");
            args.add(dataInicial);
        }
        if (dataFinal != null && !dataFinal.isEmpty()) {
            sql.append(" AND CR.DT_VENC<=? ");
            args.add(dataFinal);
        }
        // Any ordenacao other than 1 or 2 falls through to due-date order.
        if (ordenacao == 1)
            sql.append(" ORDER BY CLI.NOME_CLI, CR.DT_VENC ");
        else if (ordenacao == 2)
            sql.append(" ORDER BY CR.VALOR DESC, CR.DT_VENC ");
        else
            sql.append(" ORDER BY CR.DT_VENC, CLI.NOME_CLI ");
        return lista(sql.toString(), args.toArray(new String[0]));
    }

    /** Cidades dos clientes com títulos vencidos em aberto; a primeira posição é "TODAS". */
    public ArrayList<Cidade> getCidadesComTitulosVencidos() {
        ArrayList<Cidade> cidades = new ArrayList<Cidade>();
        Cidade todas = new Cidade();
        // The "" code is the no-filter value for getContasReceberPorCidade.
        todas.setCOD_CID("");
        todas.setNOM_CID("TODAS");
        cidades.add(todas);
        String hoje = f.converterDateEmStringFormatoBanco(new Date());
        // The inner join drops titles without a client, and clients without COD_CIDADE are
        // excluded. DT_VENC < today counts only titles due before today. hoje binds the single
        // placeholder, since EM_ABERTO has none.
        Cursor c = BancoDeDados.query(" SELECT DISTINCT CLI.COD_CIDADE, CLI.CIDADE FROM CONTAS_RECEBER CR "
                + " INNER JOIN CLIENTES CLI ON (CLI.COD_CLI=CR.COD_CLI) WHERE CR.DT_VENC<? " + EM_ABERTO
                + " AND CLI.COD_CIDADE IS NOT NULL ORDER BY CLI.CIDADE ", hoje);
        while (c.moveToNext()) {
            Cidade cidade = new Cidade();
            cidade.setCOD_CID(c.getString(0));
            cidade.setNOM_CID(c.getString(1));
            cidades.add(cidade);
        }
        c.close();
        return cidades;
    }

    /**
     * Rows must come from a query that starts with SELECT, because NOME_CLI, FANT_CLI, COD_CIDADE
     * and CIDADE are read from the joined client columns.
     */
    private ArrayList<ContasReceber> lista(String sql, String[] args) {
        ArrayList<ContasReceber> contas = new ArrayList<ContasReceber>();
        Cursor c = BancoDeDados.query(sql, args);
        while (c.moveToNext()) {
            ContasReceber cr = new ContasReceber();
            cr.setCD_CONT_RC(c.getString(c.getColumnIndex("CD_CONT_RC")));
            cr.setCOD_CLI(c.getString(c.getColumnIndex("COD_CLI")));
            cr.setNOME_CLI(c.getString(c.getColumnIndex("NOME_CLI")));
            cr.setFANT_CLI(c.getString(c.getColumnIndex("FANT_CLI")));
            cr.setCOD_CID(c.getString(c.getColumnIndex("COD_CIDADE")));
            cr.setNOM_CID(c.getString(c.getColumnIndex("CIDADE")));
            cr.setNR_DOC(c.getString(c.getColumnIndex("NR_DOC")));
            cr.setCOD_VEN(c.getString(c.getColumnIndex("COD_VEN")));
            String d = c.getString(c.getColumnIndex("DT_EMISSAO"));
            cr.setDT_EMISSAO(d == null ? null : f.converterStringEmDateSemHoraFormatoBanco(d));
            d = c.getString(c.getColumnIndex("DT_VENC"));
            cr.setDT_VENC(d == null ? null : f.converterStringEmDateSemHoraFormatoBanco(d));
            cr.setVALOR(c.getDouble(c.getColumnIndex("VALOR")));
            cr.setVL_RECEBIDO(c.getDouble(c.getColumnIndex("VL_RECEBIDO")));
            cr.setID_VENDA(c.getInt(c.getColumnIndex("ID_VENDA")));
            cr.setSINCRONIZADO(c.getString(c.getColumnIndex("SINCRONIZADO")));
            contas.add(cr);
        }
        c.close();
        return contas;
    }
}
