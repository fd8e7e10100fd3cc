/*
 * Computes a salesperson's verba balance from the local sales tables (VENDA_CAB, VENDA_ITN,
 * FORM_PAG) and the VERBA table, and saves, lists and deletes VERBA rows. querySaldoVerba builds a
 * nested query: the inner level sums several balance formulas per sale, and the outer level
 * applies the company's release rules. getSaldoDaVerbaMesAtual and getSaldoDaVerbaPorVenda pick
 * one of those columns from the company settings and add the released amounts from
 * getVerbasLiberadas. The logged user's COD_FUNC and the company's COD_EMP are read from Global on
 * every call and filter every query, so both must be set before any method runs.
 */
package br.com.dravotec.mobile3.bd;

import static android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.dravotec.mobile3.beans.Empresa;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.RelatorioVerba;
import br.com.dravotec.mobile3.beans.Verba;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.LocalDate;

/**
 * Only static helpers and no fields, so results depend only on the arguments, the database
 * contents and Global at call time.
 */
public class DBCalcularVerba {


    /**
     * Sums VALOR over active (STATUS '1') VERBA rows that fit the logged salesperson, the current
     * company and the start..end period; COALESCE turns an empty match into 0 instead of NULL. A
     * positive ID_VERBA narrows the sum to that single row, while 0 or a negative value sums every
     * match.
     */
    private static double getVerbasLiberadas(int ID_VERBA, String COD_CLI, LocalDate start, LocalDate end){

        double soma = 0;

        String SQL = " SELECT ";
        SQL += " COALESCE(SUM(VALOR),0) AS SOMA ";
        SQL += " FROM VERBA   ";
        SQL += "   WHERE  ";
        SQL += " STATUS='1' ";
        SQL += " AND (";
        // A null COD_VEND, or one that casts to 0 (for example '0' or '000'), makes the verba
        // valid for every salesperson.
        SQL += " COD_VEND IS NULL OR CAST(COD_VEND AS INTEGER) = 0 OR COD_VEND='" + Global.getGlobal().getUsuario().getCOD_FUNC() + "') ";
        SQL += " AND (";
        SQL += " COD_EMP IS NULL OR COD_EMP = 0 OR COD_EMP='" + Global.getGlobal().getEmpresa().getCOD_EMP() + "') ";
        SQL += " AND (";
        // BETWEEN includes both ends, and a null DATA_VERBA makes the row count for any period.
        SQL += " DATA_VERBA IS NULL OR DATA_VERBA BETWEEN";
        SQL += " '" + f.converterDateEmStringFormatoBanco(start.toDate()) + "'";
        SQL += " AND '" + f.converterDateEmStringFormatoBanco(end.toDate()) + "') ";

        if (ID_VERBA > 0) {
            SQL += " AND ID_VERBA= " + ID_VERBA;
        }

        //Sem cliente informado, as verbas não são filtradas por cliente
        if ((COD_CLI != null) && !COD_CLI.isEmpty()){
            // Doubling single quotes keeps a client code with an apostrophe inside the literal;
            // rows with a null COD_CLI are shared by all clients and still count.
            SQL += " AND ( COD_CLI IS NULL OR COD_CLI='" + COD_CLI.replace("'", "''") + "') ";
        }

        Cursor cursor = BancoDeDados.query(SQL);

        if (cursor != null) {

            // An aggregate without GROUP BY always yields exactly one row, so column 0 can be read
            // right after moveToFirst.
            cursor.moveToFirst();

            soma = cursor.getDouble(0);
            cursor.close();
        }

        return soma;
    }

    /**
     * Builds and runs the balance query for sales whose DATA_PEDIDO lies between the two text
     * dates. With tipo "VENDA", the result has one row per sale, carrying client and payment
     * columns. With any other value, the outer query has no GROUP BY and returns a single row
     * summed over all sales. tipo must not be null.
     */
    private static Cursor querySaldoVerba(String tipo, String dataInicio, String dataFim) {

        String SQL;

        // Starts as " 1=1 " so that each enabled company rule can append its own " AND ..."; with
        // no rule enabled, the condition is always true.
        String sqlLiberadorVerbas = " 1=1 ";

        String sqlSelect = "";

        String sqlGroupBy = "";

        String sqlSelectExterno = "";

        String sqlGroupByExterno = "";

        boolean usarTabelaClientes = false;

        //Para receber a verba o pedido precisa estar com o status diferente de PENDENTE

        if (Global.getGlobal().getEmpresa().liberaVerbaApenasDepoisDeEnviar() ){
            // Rules combine with AND, so enabling this together with the next rule lets only
            // FATURADO sales release a positive balance.
            sqlLiberadorVerbas += " AND Q.STATUS NOT IN ('PENDENTE', 'LIBERADO', 'REJEITADO') ";
        }

        if ((Global.getGlobal().getEmpresa().liberaVerbaApenasDepoisFaturar())) {
            sqlLiberadorVerbas += " AND Q.STATUS IN ('FATURADO') ";
        }

        if ((Global.getGlobal().getEmpresa().liberaVerbaApenasDepoisAprovarFinanceiro())) {
            sqlLiberadorVerbas += " AND Q.ST_VENDA IN ( '1' ) ";
        }

        if ((Global.getGlobal().getEmpresa().liberaVerbaApenasDepoisCargaTransporte())) {
            // A null SIT_CARGA becomes '0' and fails the test; only a load situation of 4 or
            // higher passes.
            sqlLiberadorVerbas += " AND CAST(COALESCE(Q.SIT_CARGA,'0') AS INTEGER) >= 4 ";
        }

        if (tipo.equals("VENDA")) {

            usarTabelaClientes = true;

            sqlSelect = " CAB.ID_VENDA, " +
                    " CAB.CODIGO, CAB.TIPO_FAT, CAB.COD_FORM, CAB.COD_CLI, CAB.STATUS, " +
                    " CAB.DATA_PEDIDO, CAB.SIT_CARGA, CAB.ST_VENDA, " +
                    "             CLI.NOME_CLI, CLI.FANT_CLI, F.DESCRICAO AS FORMA_PAG, ";

            sqlGroupBy = " CAB.ID_VENDA, " +
                    "                               CAB.CODIGO, CAB.TIPO_FAT, CAB.COD_FORM, CAB.COD_CLI, CAB.STATUS," +
                    "                               CAB.DATA_PEDIDO, CAB.SIT_CARGA, CAB.ST_VENDA, " +
                    "   CLI.NOME_CLI, CLI.FANT_CLI, F.DESCRICAO ";

            sqlSelectExterno = " Q.ID_VENDA, " +
                    " Q.CODIGO, Q.TIPO_FAT, Q.COD_FORM, Q.COD_CLI, Q.STATUS, " +
                    " Q.DATA_PEDIDO, Q.SIT_CARGA, Q.ST_VENDA, " +
                    "              Q.NOME_CLI, Q.FANT_CLI, Q.FORMA_PAG, ";

            sqlGroupByExterno = " Q.ID_VENDA, " +
                    "                               Q.CODIGO, Q.TIPO_FAT, Q.COD_FORM, Q.COD_CLI, Q.STATUS," +
                    "                               Q.DATA_PEDIDO, Q.SIT_CARGA, Q.ST_VENDA, " +
                    "   Q.NOME_CLI, Q.FANT_CLI, Q.FORMA_PAG ";
        } else {
            // In this branch sqlSelectExterno and sqlGroupByExterno stay empty, which is what
            // collapses the outer result into one total row.
            sqlSelect = " CAB.ID_VENDA, CAB.STATUS, CAB.SIT_CARGA, CAB.ST_VENDA, ";
            sqlGroupBy = " CAB.ID_VENDA, CAB.STATUS, CAB.SIT_CARGA, CAB.ST_VENDA ";
        }

        // Inner per-sale sums, where T items add 0 to every column except SALDO_VERBA. LIQUIDO:
        // gross minus discount for normal items; qtd 3, price 10, 5% gives 30.00 - 1.50 = 28.50.
        // VERBA: gross times the item plus payment-form percentage, with the rate rounded to two
        // decimals. DESCONTO takes the whole net value of B items. BONIFICACAO takes only B items.
        // The MATHEUZAO column subtracts qtd*PRECO_VERBA, including for B items; SAOLUIZ gives B
        // items 0. SALDO_VERBA ignores TIPO altogether.
        SQL = " SELECT  ";

        //VENDA
        SQL += sqlSelect;

        //LIQUIDO
        SQL += "    SUM( CASE (ITENS.TIPO) " +
                "             WHEN 'T' THEN 0 " +
                "             WHEN 'B' THEN 0 " +
                "             ELSE ( ROUND(ITENS.qtd * ITENS.preco,2) - ROUND((ITENS.qtd * ITENS.preco * ITENS.DESC_PERC/100),2) ) " +
                "           END ) AS LIQUIDO, ";

        //VERBA
        SQL += "    SUM( CASE (ITENS.TIPO) " +
                "             WHEN 'T' THEN 0 " +
                "             WHEN 'B' THEN 0 " +
                "             ELSE ( ROUND(ITENS.qtd * ITENS.preco,2) * ROUND((ITENS.VERBA+COALESCE(F.VERBA,0))/100,2) ) " +
                "          END ) AS VERBA, ";

        //DESCONTO
        SQL += "    SUM(  CASE (ITENS.TIPO) " +
                "          WHEN 'T' THEN 0 " +
                "             WHEN 'B' THEN ( ROUND(ITENS.qtd * ITENS.preco,2) - ROUND((ITENS.qtd * ITENS.preco * ITENS.DESC_PERC/100),2) ) " +
                "          ELSE ( ROUND(ITENS.QTD * ITENS.PRECO * ITENS.DESC_PERC/100,2) ) " +
                "          END) AS DESCONTO, ";

        //BONIFICACAO
        SQL += "    SUM(  CASE (ITENS.TIPO) " +
                "          WHEN 'T' THEN 0 " +
                "             WHEN 'B' THEN ( ROUND(ITENS.qtd * ITENS.preco,2) - ROUND((ITENS.qtd * ITENS.preco * ITENS.DESC_PERC/100),2) ) " +
                "          ELSE 0  " +
                "            END) AS BONIFICACAO, ";

        //SALDO VERBA POR DIFERENÇA DO PREÇO DE VERBA (BONIFICAÇÃO DESCONTA)
        SQL += "    SUM( CASE(ITENS.TIPO) " +
                "        WHEN 'T' THEN 0 " +
                "          WHEN 'B' THEN ROUND((ITENS.qtd * ITENS.PRECO_VERBA) * -1, 2) " +
                "        ELSE ( ROUND( (ITENS.qtd * ITENS.PRECO - (ITENS.qtd * ITENS.PRECO * ITENS.DESC_PERC/100)),2) - " +
                "               ROUND((ITENS.qtd * ITENS.PRECO_VERBA),2) )" +
                "        END ) AS SALDO_VERBA_MATHEUZAO, ";

        //SALDO VERBA POR DIFERENÇA DO PREÇO DE VERBA (BONIFICAÇÃO NÃO CONTA)
        SQL += "    SUM(CASE (ITENS.TIPO) "+
               "             WHEN 'T' THEN 0 "+
               "             WHEN 'B' THEN 0 "+
               "             ELSE ( ROUND((ITENS.qtd * ITENS.PRECO - (ITENS.qtd * ITENS.PRECO * ITENS.DESC_PERC/100)),2) - "+
               "                    ROUND((ITENS.qtd * ITENS.PRECO_VERBA ),2) )"+
               "             END ) AS SALDO_VERBA_SAOLUIZ, ";

        //O Filtro depois a saída do case pela variável sqlLiberadorVerbas
        SQL += "    SUM(  ROUND(ITENS.qtd * ITENS.PRECO - (ITENS.qtd * ITENS.PRECO * ITENS.DESC_PERC/100),2) - "+
               "          ROUND((ITENS.qtd * ITENS.PRECO_VERBA),2) ) AS SALDO_VERBA ";

        SQL += "   FROM VENDA_CAB CAB ";

        if (usarTabelaClientes) {
            SQL += " LEFT OUTER JOIN CLIENTES CLI ON (CLI.COD_CLI=CAB.COD_CLI) ";
        }

        // Only items with GERAR_VERBA 'S' are joined, and because the join is LEFT, a sale without
        // such items still appears, with NULL sums.
        SQL += "    LEFT OUTER JOIN FORM_PAG F ON (F.COD_FORM = CAB.COD_FORM) "+
               "    LEFT OUTER JOIN VENDA_ITN ITENS ON (CAB.ID_VENDA = ITENS.ID_VENDA AND ITENS.GERAR_VERBA='S') "+
               "   WHERE ";

        //FILTRO DA VENDA
        SQL += " CAB.DATA_PEDIDO BETWEEN " + "  '" + dataInicio + "' AND '" + dataFim + "' ";
        SQL += "     AND CAB.COD_VEN = '" + Global.getGlobal().getUsuario().getCOD_FUNC() + "' ";
        // Sales billed as COM or TRO never generate or consume verba.
        SQL += "     AND CAB.TIPO_FAT NOT IN ('COM','TRO') ";
        // Sales linked to a parent verba (ID_VERBA_PAI above 0) are left out of the balance.
        SQL += "     AND (CAB.ID_VERBA_PAI IS NULL OR CAB.ID_VERBA_PAI = 0 ) ";
        SQL += "     AND CAB.COD_EMP = " + Global.getGlobal().getEmpresa().getCOD_EMP();
        // PENDENTE and REJEITADO sales are dropped here already, so the release rules only ever
        // see the remaining statuses, such as LIBERADO.
        SQL += "    AND CAB.STATUS NOT IN ('PENDENTE','REJEITADO') ";

        SQL += " GROUP BY ";

        //VENDA
        SQL += sqlGroupBy;

        // For each balance, a negative per-sale value always counts, while a positive one counts
        // only when the sale passes sqlLiberadorVerbas. For example, with the send-before-release
        // rule on and two LIBERADO sales at -5 and +8, the total is -5. SALDO_VERBA_PADRAO is
        // VERBA minus DESCONTO per sale.
        SQL = "SELECT " + sqlSelectExterno +
                "                SUM(Q.LIQUIDO) AS LIQUIDO, " +
                "                SUM(Q.DESCONTO) AS DESCONTO, " +
                "                SUM(Q.BONIFICACAO) AS BONIFICACAO, " +
                "                SUM(CASE WHEN Q.VERBA - Q.DESCONTO < 0 THEN Q.VERBA - Q.DESCONTO " +
                "                     WHEN (" + sqlLiberadorVerbas + ") THEN Q.VERBA - Q.DESCONTO " +
                "               ELSE 0 END) AS SALDO_VERBA_PADRAO, " +
                "                SUM(CASE WHEN Q.SALDO_VERBA_MATHEUZAO < 0 THEN Q.SALDO_VERBA_MATHEUZAO " +
                "                     WHEN (" + sqlLiberadorVerbas + ") THEN Q.SALDO_VERBA_MATHEUZAO " +
                "                     ELSE 0 END) AS SALDO_VERBA_MATHEUZAO, " +
                "                SUM(CASE WHEN Q.SALDO_VERBA_SAOLUIZ < 0 THEN Q.SALDO_VERBA_SAOLUIZ " +
                "                     WHEN (" + sqlLiberadorVerbas + ") THEN Q.SALDO_VERBA_SAOLUIZ " +
                "                     ELSE 0 END) AS SALDO_VERBA_SAOLUIZ, " +
                "                SUM(CASE WHEN Q.SALDO_VERBA < 0 THEN Q.SALDO_VERBA " +
                "                     WHEN (" + sqlLiberadorVerbas + ") THEN Q.SALDO_VERBA " +
                "                     ELSE 0 END) AS SALDO_VERBA " +
                "         FROM ( " + SQL + " ) Q " +
                "         WHERE  1=1 " +
                (!sqlGroupByExterno.isEmpty()?" GROUP BY " + sqlGroupByExterno:"");

        // The caller owns the returned cursor and must close it.
        return BancoDeDados.query(SQL);

    }

    /**
     * Balance for the current calendar month, from day 01 to the month's last day, plus this
     * month's released VERBA amounts.
     */
    public static double getSaldoDaVerbaMesAtual() {

        Calendar calendar = Calendar.getInstance();

        int MAX_DIA_MES = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        int mes_atual = calendar.get(Calendar.MONTH) + 1;
        // Zero-pads the month so the text dates compare correctly, e.g. month 3 becomes "03" and
        // the range is "...-03-01" to "...-03-31".
        String str_mes_atual = (mes_atual < 10) ? "0" + mes_atual : mes_atual + "";

        int ano_atual = calendar.get(Calendar.YEAR);
        String str_ano_atual = String.valueOf(ano_atual);

        Cursor cursor = querySaldoVerba("", str_ano_atual + "-" + str_mes_atual + "-" + "01", str_ano_atual + "-" + str_mes_atual + "-" + MAX_DIA_MES);

        double verbaPadrao = 0;
        double verbaSaoLuiz = 0;
        double verbaMatheuzao = 0;

        if (cursor != null) {
            // With tipo "" there is a single row; if more came back, the last row's values would
            // win.
            for (boolean b = cursor.moveToFirst(); b; b = cursor.moveToNext()) {
                verbaPadrao = cursor.getDouble(cursor.getColumnIndex("SALDO_VERBA_PADRAO"));
                verbaMatheuzao = cursor.getDouble(cursor.getColumnIndex("SALDO_VERBA_MATHEUZAO"));
                verbaSaoLuiz = cursor.getDouble(cursor.getColumnIndex("SALDO_VERBA_SAOLUIZ"));
            }
            cursor.close();
        }
        // A null client means released verbas tied to a specific client are counted as well.
        double verbasLiberadas = getVerbasLiberadas(0, null, new LocalDate().dayOfMonth().withMinimumValue(), new LocalDate().dayOfMonth().withMaximumValue());

        // isSAOLUIZ takes priority over the tipoVerba setting; getSaldoDaVerbaPorVenda applies the
        // same order, and both places must change together.
        if (Empresa.isSAOLUIZ()){
            return verbaSaoLuiz + verbasLiberadas;
        }
        else if (Global.getGlobal().getEmpresa().getTipoVerba().equals(Empresa.TIPO_VERBA.DIFERENCA_PRECO_TABELA)) {
            return verbaMatheuzao + verbasLiberadas;
        }
        return verbaPadrao + verbasLiberadas;
    }

    /**
     * Returns one RelatorioVerba per sale in the range, then adds one extra row coded "VG" holding
     * the released VERBA total for the same dates.
     */
    public static ArrayList<RelatorioVerba> getSaldoDaVerbaPorVenda(Date dtInicial, Date dtFinal) {

        Cursor cursor = querySaldoVerba("VENDA",
                f.converterDateEmStringFormatoBanco(dtInicial),
                f.converterDateEmStringFormatoBanco(dtFinal));
        ArrayList<RelatorioVerba> lst = new ArrayList<>();
        if (cursor != null) {
            for (boolean b = cursor.moveToFirst(); b; b = cursor.moveToNext()) {
                RelatorioVerba rel = new RelatorioVerba();
                rel.setCOD_PED(cursor.getString(cursor.getColumnIndex("CODIGO")));
                rel.setTIPO_FAT(cursor.getString(cursor.getColumnIndex("TIPO_FAT")));
                rel.setSTATUS(cursor.getString(cursor.getColumnIndex("STATUS")));
                rel.setFORMA_PAG(cursor.getString(cursor.getColumnIndex("FORMA_PAG")));
                rel.setDT_PEDIDO(f.converterStringEmDateSemHoraFormatoBanco(cursor.getString(cursor.getColumnIndex("DATA_PEDIDO"))));
                rel.setCOD_CLI(cursor.getString(cursor.getColumnIndex("COD_CLI")));
                rel.setNOME_CLI(cursor.getString(cursor.getColumnIndex("NOME_CLI")));
                rel.setTOTAL_LIQ(cursor.getDouble(cursor.getColumnIndex("LIQUIDO")));
                rel.setBONIFICACAO(cursor.getDouble(cursor.getColumnIndex("BONIFICACAO")));

                if (Empresa.isSAOLUIZ()){
                    rel.setVERBA(cursor.getDouble(cursor.getColumnIndex("SALDO_VERBA_SAOLUIZ")));
                }
                else if (Global.getGlobal().getEmpresa().getTipoVerba().equals(Empresa.TIPO_VERBA.DIFERENCA_PRECO_TABELA)) {
                    rel.setVERBA(cursor.getDouble(cursor.getColumnIndex("SALDO_VERBA_MATHEUZAO")));
                }
                else {
                    rel.setVERBA(cursor.getDouble(cursor.getColumnIndex("SALDO_VERBA_PADRAO")));
                }

                lst.add(rel);
            }
            cursor.close();
        }

        double verbasLiberadas = getVerbasLiberadas(0, null, new LocalDate(dtInicial), new LocalDate(dtFinal));

        // The "VG" row is added only for a positive total; zero or negative amounts add no row.
        if (verbasLiberadas > 0){

            RelatorioVerba rel = new RelatorioVerba();
            rel.setCOD_PED("VG");
            rel.setTIPO_FAT("");
            rel.setVERBA(verbasLiberadas);
            lst.add(rel);
        }

        return lst;
    }

    /**
     * Writes one VERBA row with CONFLICT_REPLACE as the conflict algorithm, and returns the result
     * of BancoDeDados.update cast to int.
     */
    public static int gravarVerba(Verba v) {

        ContentValues cv = new ContentValues();

        cv.put("ID_VERBA", v.getID_VERBA());
        cv.put("DESCRICAO", v.getDESCRICAO());
        cv.put("STATUS", v.getSTATUS());
        cv.put("COD_VEND", v.getCOD_VEND());
        cv.put("VALOR", v.getVALOR());
        cv.put("COD_EMP", v.getCOD_EMP());
        cv.put("COD_CLI", v.getCOD_CLI());

        // When the date is null, DATA_VERBA is left out of cv instead of being stored as text.
        if (v.getDATA_VERBA() != null)
            cv.put("DATA_VERBA", f.converterDateEmStringFormatoBanco(v.getDATA_VERBA()));

        return (int) BancoDeDados.update("VERBA", null, cv, CONFLICT_REPLACE);
    }

    /**
     * Lists VERBA rows for the current month, optionally for one client.
     */
    public static ArrayList<Verba> listaVerbas(int ID_VERBA, String COD_CLI) {

        ArrayList<Verba> lst = new ArrayList<Verba>();

        LocalDate start = new LocalDate().dayOfMonth().withMinimumValue();
        LocalDate end = new LocalDate().dayOfMonth().withMaximumValue();

        String SQL = "";

        // A positive ID_VERBA matches only that id and skips the status, salesperson, company and
        // date filters; the client filter below still applies.
        if (ID_VERBA > 0) {

            SQL = " 1=1 ";
            SQL += " AND ID_VERBA= " + ID_VERBA;

        } else {

            // These are the same conditions getVerbasLiberadas uses, here with the current month;
            // keep both in step.
            SQL = " 1=1 ";
            SQL += " AND STATUS='1' ";
            SQL += " AND (";
            SQL += " COD_VEND IS NULL OR CAST(COD_VEND AS INTEGER) = 0 OR COD_VEND='" + Global.getGlobal().getUsuario().getCOD_FUNC() + "') ";
            SQL += " AND (";
            SQL += " COD_EMP IS NULL OR COD_EMP = 0 OR COD_EMP='" + Global.getGlobal().getEmpresa().getCOD_EMP() + "') ";
            SQL += " AND (";
            SQL += " DATA_VERBA IS NULL OR DATA_VERBA BETWEEN";
            SQL += " '" + f.converterDateEmStringFormatoBanco(start.toDate()) + "'";
            SQL += " AND '" + f.converterDateEmStringFormatoBanco(end.toDate()) + "') ";

            /*
            Todas as verbas serão usadas em todos os clientes
            Quando a consulta receber o código do cliente, verifico se a verba contém um código no cliente
            Caso contenha, essa verba fica amarrada neste cliente( único )
            */
        }


        //Sem cliente informado, as verbas não são filtradas por cliente
        if ( (COD_CLI!=null) && !COD_CLI.isEmpty()){
            SQL += " AND ( COD_CLI IS NULL OR COD_CLI='" + COD_CLI.replace("'", "''") + "') ";
        }

        Cursor cursor = BancoDeDados.query(" SELECT * FROM VERBA WHERE  " + SQL);

        // An empty result returns an empty list.
        if (cursor != null && cursor.getCount() > 0) {
            for (boolean b = cursor.moveToFirst(); b; b = cursor.moveToNext()) {
                Verba verba = new Verba();
                verba.setID_VERBA(cursor.getInt(cursor.getColumnIndex("ID_VERBA")));
                verba.setCOD_EMP(cursor.getInt(cursor.getColumnIndex("COD_EMP")));
                verba.setDESCRICAO(cursor.getString(cursor.getColumnIndex("DESCRICAO")));
                verba.setCOD_VEND(cursor.getString(cursor.getColumnIndex("COD_VEND")));
                verba.setSTATUS(cursor.getString(cursor.getColumnIndex("STATUS")));
                verba.setCOD_CLI(cursor.getString(cursor.getColumnIndex("COD_CLI")));
                verba.setVALOR(cursor.getDouble(cursor.getColumnIndex("VALOR")));
                verba.setDATA_VERBA(f.converterStringEmDateSemHoraFormatoBanco(cursor.getString(cursor.getColumnIndex("DATA_VERBA"))));
                lst.add(verba);
            }
            cursor.close();
        }

        return lst;
    }

    /**
     * Conta as vendas vinculadas à verba pai, ignorando a venda informada
     *
     * @param ID_VERBA_PAI
     * @param ID_VENDA
     * @return
     */
    public static int getNrVendasFilhas(int ID_VERBA_PAI, int ID_VENDA) {

        String SQL = "SELECT COUNT(ID_VENDA) AS NR FROM VENDA_CAB ";
        // Requiring ID_VERBA_PAI > 0 makes a call with 0 or a negative parent always return 0.
        SQL += " WHERE ID_VERBA_PAI> 0 AND ID_VERBA_PAI=" + ID_VERBA_PAI;

        if (ID_VENDA > 0) {

            // Excludes the given sale: with three child sales including sale 7, passing ID_VENDA 7
            // returns 2.
            SQL += " AND ID_VENDA != " + ID_VENDA;
        }

        Cursor cursor = BancoDeDados.query(SQL);

        int resultado = 0;

        if (cursor != null) {
            for (boolean b = cursor.moveToFirst(); b; b = cursor.moveToNext()) {
                // COUNT without GROUP BY gives one row, so the loop runs once.
                resultado = cursor.getInt(cursor.getColumnIndex("NR"));
            }
        }

        cursor.close();

        return resultado;
    }

    public static void apagarVerbas() {
        // Removes every VERBA row, whatever its company, salesperson or client.
        BancoDeDados.execSQL("DELETE FROM VERBA");
    }

    /** Saldo do mes atual; a confirmada conta apenas as vendas ja enviadas (fora do status LIBERADO). */
    public static RelatorioVerba getSaldoDaVerbaMesAtual2() {
        RelatorioVerba saldo = new RelatorioVerba();
        double confirmada = 0;
        // Walks the current month's per-sale report, including the "VG" row.
        for (RelatorioVerba rel : getSaldoDaVerbaPorVenda(new LocalDate().dayOfMonth().withMinimumValue().toDate(), new LocalDate().dayOfMonth().withMaximumValue().toDate())) {
            // The "VG" row gets no STATUS in getSaldoDaVerbaPorVenda, so it counts as confirmed
            // unless its STATUS is "LIBERADO". For example, rows of 10 (LIBERADO) and 4 (FATURADO)
            // give 4.
            if (!"LIBERADO".equals(rel.getSTATUS())) confirmada += rel.getVERBA();
        }
        // VERBA holds the full monthly balance, with LIBERADO sales included, computed by a
        // separate run of the balance query.
        saldo.setVERBA(getSaldoDaVerbaMesAtual());
        saldo.setVERBA_CONFIRMADA(confirmada);
        return saldo;
    }

}
