/*
 * Persists sale headers (VENDA_CAB) and answers the sales queries: single and listed sales, sales
 * ready to send, totals and counts, delivery history, product codes filtered for a sale, and the
 * allowed price tables. Listing queries share the SELECT prefix and are mapped by cursorToVenda
 * through lista. Counts go through contar and sums through somaVendas. Several queries take the
 * seller from Global.getGlobal().getUsuario(), so a user must be set there before they run.
 * marcarEnviada moves a sale to 'ENVIADO', which takes it out of the 'LIBERADO' queries.
 */
package br.com.dravotec.mobile3.bd;

import static android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.dravotec.mobile3.beans.AutoCompleteItem;
import br.com.dravotec.mobile3.beans.FiltrosVendas;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.StatusEntrega;
import br.com.dravotec.mobile3.beans.TabelaItem;
import br.com.dravotec.mobile3.beans.Venda;
import br.com.dravotec.mobile3.validacoes.f;

import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.Date;

public class DBVenda {

    // Vendas que entram nos totais: bonificacao, troca e comodato ficam fora, assim como as rejeitadas.
    private static final String VENDA_VALIDA = " COALESCE(TIPO_FAT,'') NOT IN ('BON','TRO','COM') AND COALESCE(STATUS,'') <> 'REJEITADO' ";

    /**
     * LEFT OUTER JOIN keeps sales whose client is missing from CLIENTES; for those, NOME_CLI comes
     * back null.
     */
    private static final String SELECT = "SELECT V.*, CLI.NOME_CLI FROM VENDA_CAB V LEFT OUTER JOIN CLIENTES CLI ON (CLI.COD_CLI = V.COD_CLI) ";

    public static long gravarVenda(Venda v) {
        ContentValues cv = new ContentValues();
        // A sale without a positive id is written without ID_VENDA, so it is inserted as a new
        // row. With an id, CONFLICT_REPLACE replaces the stored row that has that key.
        if (v.getID() > 0) cv.put("ID_VENDA", v.getID());
        cv.put("CODIGO", v.getCODIGO());
        cv.put("TIPO_FAT", v.getTIPO_FAT());
        cv.put("COD_FORM", v.getCOD_FORM());
        cv.put("COD_CLI", v.getCOD_CLI());
        cv.put("STATUS", v.getSTATUS());
        cv.put("DATA_PEDIDO", f.converterDateEmStringFormatoBanco(v.getDATA_PEDIDO()));
        // A null billing date is stored as NULL, and cursorToVenda maps it back to null.
        cv.put("DATA_FATURADO", v.getDATA_FATURADO() == null ? null : f.converterDateEmStringFormatoBanco(v.getDATA_FATURADO()));
        cv.put("SIT_CARGA", v.getSIT_CARGA());
        cv.put("ST_VENDA", v.getST_VENDA());
        cv.put("COD_VEN", v.getCOD_VEN());
        cv.put("ID_VERBA_PAI", v.getID_VERBA_PAI());
        cv.put("COD_EMP", v.getCOD_EMP());
        cv.put("CALC_TOTAL_PEDIDO", v.getCALC_TOTAL_PEDIDO());
        cv.put("TABELA", v.getTABELA());
        cv.put("ACRE_TABELA", v.getACRE_TABELA());
        cv.put("ID_TIPO_NOTA", v.getID_TIPO_NOTA());
        cv.put("TURNO_ENTREGA", v.getTURNO_ENTREGA());
        return BancoDeDados.update("VENDA_CAB", null, cv, CONFLICT_REPLACE);
    }

    /**
     * Needs a cursor built from the SELECT prefix, because NOME_CLI only exists through the join.
     * Integer and double columns stored as NULL read back as 0 through getInt/getDouble.
     */
    private static Venda cursorToVenda(Cursor c) {
        Venda v = new Venda();
        v.setID(c.getInt(c.getColumnIndex("ID_VENDA")));
        v.setCODIGO(c.getString(c.getColumnIndex("CODIGO")));
        v.setTIPO_FAT(c.getString(c.getColumnIndex("TIPO_FAT")));
        v.setCOD_FORM(c.getString(c.getColumnIndex("COD_FORM")));
        v.setCOD_CLI(c.getString(c.getColumnIndex("COD_CLI")));
        v.setNOME_CLI(c.getString(c.getColumnIndex("NOME_CLI")));
        v.setSTATUS(c.getString(c.getColumnIndex("STATUS")));
        v.setDATA_PEDIDO(f.converterStringEmDateSemHoraFormatoBanco(c.getString(c.getColumnIndex("DATA_PEDIDO"))));
        String faturado = c.getString(c.getColumnIndex("DATA_FATURADO"));
        v.setDATA_FATURADO(faturado == null ? null : f.converterStringEmDateSemHoraFormatoBanco(faturado));
        v.setSIT_CARGA(c.getString(c.getColumnIndex("SIT_CARGA")));
        v.setST_VENDA(c.getString(c.getColumnIndex("ST_VENDA")));
        v.setCOD_VEN(c.getString(c.getColumnIndex("COD_VEN")));
        v.setID_VERBA_PAI(c.getInt(c.getColumnIndex("ID_VERBA_PAI")));
        v.setCOD_EMP(c.getInt(c.getColumnIndex("COD_EMP")));
        v.setCALC_TOTAL_PEDIDO(c.getDouble(c.getColumnIndex("CALC_TOTAL_PEDIDO")));
        v.setTABELA(c.getInt(c.getColumnIndex("TABELA")));
        v.setACRE_TABELA(c.getDouble(c.getColumnIndex("ACRE_TABELA")));
        v.setID_TIPO_NOTA(c.getInt(c.getColumnIndex("ID_TIPO_NOTA")));
        v.setTURNO_ENTREGA(c.getString(c.getColumnIndex("TURNO_ENTREGA")));
        return v;
    }

    /**
     * Shared by every listing query: runs the SQL with its bound arguments, maps each row and
     * closes the cursor.
     */
    private static ArrayList<Venda> lista(String sql, String... args) {
        ArrayList<Venda> lst = new ArrayList<>();
        Cursor c = BancoDeDados.query(sql, args);
        while (c.moveToNext()) lst.add(cursorToVenda(c));
        c.close();
        return lst;
    }

    public static Venda getVenda(int idVenda) {
        ArrayList<Venda> lst = lista(SELECT + " WHERE V.ID_VENDA = ?", String.valueOf(idVenda));
        // Returns null when no sale has that id.
        return lst.isEmpty() ? null : lst.get(0);
    }

    /** Vendas do vendedor, mais novas primeiro. */
    public static ArrayList<Venda> getVendas() {
        return lista(SELECT + " WHERE V.COD_VEN = ? ORDER BY V.DATA_PEDIDO DESC, V.ID_VENDA DESC", Global.getGlobal().getUsuario().getCOD_FUNC());
    }

    /** Vendas LIBERADO ainda nao enviadas; idVenda > 0 limita a essa venda. */
    public static ArrayList<Venda> getVendasLiberadas(int idVenda) {
        // The same id is bound twice. "0" makes the first comparison true and returns every
        // LIBERADO sale; 57 makes it false and keeps only ID_VENDA 57.
        return lista(SELECT + " WHERE V.STATUS = 'LIBERADO' AND (? = '0' OR V.ID_VENDA = ?)", String.valueOf(idVenda), String.valueOf(idVenda));
    }

    public static void marcarEnviada(int idVenda) {
        // Sets ENVIADO whatever the previous status was. After this, getVendasLiberadas and
        // getNrVendasLiberadas no longer return the sale.
        BancoDeDados.execSQL("UPDATE VENDA_CAB SET STATUS = 'ENVIADO' WHERE ID_VENDA = ?", idVenda);
    }

    /** Vendas pela data de faturamento (a do pedido enquanto nao faturada). */
    public ArrayList<Venda> getVendasPorDataFaturado(String dataInicial, String dataFinal) {
        // COALESCE uses DATA_PEDIDO for sales without DATA_FATURADO, both for the range and for
        // the sort. BETWEEN compares the stored strings, so the bounds must be in the format
        // f.converterDateEmStringFormatoBanco writes. Only rejected sales are left out; unlike
        // VENDA_VALIDA, the BON, TRO and COM types stay in.
        return lista(SELECT + " WHERE V.COD_VEN = ? AND COALESCE(V.DATA_FATURADO, V.DATA_PEDIDO) BETWEEN ? AND ? AND COALESCE(V.STATUS,'') <> 'REJEITADO' ORDER BY COALESCE(V.DATA_FATURADO, V.DATA_PEDIDO)",
                Global.getGlobal().getUsuario().getCOD_FUNC(), dataInicial, dataFinal);
    }

    /**
     * Sums CALC_TOTAL_PEDIDO over the seller's valid sales whose DATA_PEDIDO falls in the
     * inclusive range. COALESCE makes an empty set return 0 instead of NULL, and rows with a NULL
     * total add nothing.
     */
    private static double somaVendas(String dataInicial, String dataFinal) {
        Cursor c = BancoDeDados.query("SELECT COALESCE(SUM(CALC_TOTAL_PEDIDO),0) AS SOMA FROM VENDA_CAB WHERE COD_VEN = ? AND DATA_PEDIDO BETWEEN ? AND ? AND " + VENDA_VALIDA,
                Global.getGlobal().getUsuario().getCOD_FUNC(), dataInicial, dataFinal);
        double soma = c.moveToFirst() ? c.getDouble(0) : 0;
        c.close();
        return soma;
    }

    public double getVendasMes() {
        // The bounds are the first and last day of the current month from Joda LocalDate; in a
        // 30-day month, day 1 and day 30.
        return somaVendas(f.converterDateEmStringFormatoBanco(new LocalDate().dayOfMonth().withMinimumValue().toDate()),
                f.converterDateEmStringFormatoBanco(new LocalDate().dayOfMonth().withMaximumValue().toDate()));
    }

    public double getVendasDia() {
        // The same string is used for both bounds, so only sales whose DATA_PEDIDO equals today's
        // converted value are summed.
        String hoje = f.converterDateEmStringFormatoBanco(new Date());
        return somaVendas(hoje, hoje);
    }

    /**
     * Runs a single-value query and returns its first column as an int, or 0 if no row comes back.
     */
    private static int contar(String sql, String... args) {
        Cursor c = BancoDeDados.query(sql, args);
        int nr = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return nr;
    }

    /** Vendas liberadas aguardando envio; cliente e data vazios nao filtram. */
    public int getNrVendasLiberadas(String codCli, Date data) {
        // An empty string makes the "? = ''" guard true, so no client filter applies. Null is
        // mapped to "" for that reason, and a null date is sent as "" the same way. Each value is
        // bound twice: once for the guard and once for the comparison.
        if (codCli == null) codCli = "";
        return contar("SELECT COUNT(*) FROM VENDA_CAB WHERE STATUS = 'LIBERADO' AND (? = '' OR COD_CLI = ?) AND (? = '' OR DATA_PEDIDO = ?)",
                codCli, codCli, data == null ? "" : f.converterDateEmStringFormatoBanco(data), data == null ? "" : f.converterDateEmStringFormatoBanco(data));
    }

    public int getNrVendasPendentes() {
        return contar("SELECT COUNT(*) FROM VENDA_CAB WHERE STATUS = 'PENDENTE' AND COD_VEN = ?", Global.getGlobal().getUsuario().getCOD_FUNC());
    }

    /** Clientes distintos com venda no dia; codCli vazio conta todos. */
    public static int getPositivacao(String codCli, Date data) {
        // COUNT(DISTINCT COD_CLI) counts a client with several sales that day only once. An empty
        // codCli skips the client filter through the "? = ''" guard, and only VENDA_VALIDA sales
        // count.
        return contar("SELECT COUNT(DISTINCT COD_CLI) FROM VENDA_CAB WHERE DATA_PEDIDO = ? AND (? = '' OR COD_CLI = ?) AND " + VENDA_VALIDA,
                f.converterDateEmStringFormatoBanco(data), codCli, codCli);
    }

    /** Historico de entrega da venda, na ordem das datas. */
    public static ArrayList<StatusEntrega> getStatusEntrega(String codigoVenda) {
        ArrayList<StatusEntrega> lst = new ArrayList<>();
        // A null code is sent as "" so a value is always bound. Columns are read by position in
        // SELECT order: description, date with time, author.
        Cursor c = BancoDeDados.query("SELECT DESCRICAO, DATA, POR FROM STATUS_ENTREGA WHERE CODIGO_VENDA = ? ORDER BY DATA", codigoVenda == null ? "" : codigoVenda);
        while (c.moveToNext()) {
            String data = c.getString(1);
            lst.add(new StatusEntrega(c.getString(0), data == null ? null : f.converterStringEmDateComHoraFormatoBanco(data), c.getString(2)));
        }
        c.close();
        return lst;
    }

    /**
     * Codigos dos produtos que passam nos filtros da venda. Vazio nao filtra; tipos: qualquer um dos marcados
     * (PRODUTOS.TIPOS lista as chaves separadas por virgula); apenas do cliente: vendidos a ele nos ultimos meses da empresa.
     */
    public static ArrayList<String> getCodigosProdutos(FiltrosVendas filtros, String codCli, int limite) {
        StringBuilder sql = new StringBuilder("SELECT P.COD_PROD FROM PRODUTOS P WHERE 1=1");
        ArrayList<String> args = new ArrayList<>();
        // Column names are fixed literals, each paired with its filter value. Only the value is
        // bound, and a null or empty value adds no condition.
        String[][] campos = {{"P.COD_FORN", filtros.getForn()}, {"P.COD_GRUP", filtros.getGrupo()}, {"P.COD_SGRUP", filtros.getSubgrupo()}, {"P.COD_MARCA", filtros.getMarca()}};
        for (String[] campo : campos) {
            if (campo[1] != null && !campo[1].isEmpty()) {
                sql.append(" AND ").append(campo[0]).append(" = ?");
                args.add(campo[1]);
            }
        }
        StringBuilder tipos = new StringBuilder();
        ArrayList<String> argsTipos = new ArrayList<>();
        for (AutoCompleteItem tipo : filtros.getTipos()) {
            // A tipo with an empty key drops the whole tipo filter, including keys collected
            // before it, so choosing such an entry means any type.
            if (tipo.key == null || tipo.key.isEmpty()) {
                argsTipos.clear();
                break;
            }
            // Wrapping TIPOS in commas makes each key match as a whole: "A,BC" becomes ",A,BC,",
            // which matches "%,BC,%" but not "%,B,%". The keys are joined with OR.
            tipos.append(tipos.length() > 0 ? " OR " : "").append("(',' || COALESCE(P.TIPOS,'') || ',') LIKE ?");
            argsTipos.add("%," + tipo.key + ",%");
        }
        if (!argsTipos.isEmpty()) {
            sql.append(" AND (").append(tipos).append(")");
            args.addAll(argsTipos);
        }
        if (filtros.isApenasProdutosDoCliente()) {
            // Keeps only products that appear in an item of any sale to this client with
            // DATA_PEDIDO on or after today minus the company's month count. With 3, the cutoff is
            // the same day three months back.
            sql.append(" AND P.COD_PROD IN (SELECT I.COD_PROD FROM VENDA_ITN I JOIN VENDA_CAB V ON (V.ID_VENDA = I.ID_VENDA) WHERE V.COD_CLI = ? AND V.DATA_PEDIDO >= ?)");
            args.add(codCli);
            args.add(f.converterDateEmStringFormatoBanco(new LocalDate().minusMonths(Global.getGlobal().getEmpresa().mesesConsideradosListagemProdutosVendas()).toDate()));
        }
        sql.append(" ORDER BY P.DESCRICAO LIMIT ?");
        // LIMIT is bound like the other values, as the string form of limite.
        args.add(String.valueOf(limite));
        ArrayList<String> codigos = new ArrayList<>();
        Cursor c = BancoDeDados.query(sql.toString(), args.toArray(new String[0]));
        while (c.moveToNext()) codigos.add(c.getString(0));
        c.close();
        return codigos;
    }

    /** Tabelas de preco da venda (1 a 3); com bloqueio por vendedor, apenas as do VEN_TAB dele. */
    public static ArrayList<TabelaItem> getTabelas() {
        ArrayList<TabelaItem> lst = new ArrayList<>();
        Cursor c = BancoDeDados.query("SELECT TABELA FROM VEN_TAB WHERE COD_VEN = ? ORDER BY TABELA", Global.getGlobal().getUsuario().getCOD_FUNC());
        while (Global.getGlobal().getEmpresa().bloqVenTab() && c.moveToNext()) lst.add(new TabelaItem(lst.size(), c.getInt(0), "Tabela " + c.getInt(0)));
        c.close();
        // Defaults are added only when the list is empty. With 0 entries the loop adds tables 1, 2
        // and 3. With any VEN_TAB entry, size >= 1 fails the first test and nothing is added.
        for (int tabela = 1; tabela <= 3 && lst.size() < tabela; tabela++) lst.add(new TabelaItem(lst.size(), tabela, "Tabela " + tabela));
        return lst;
    }

    /** Ids das vendas sem CALC_TOTAL_PEDIDO. */
    public static ArrayList<Integer> getVendasSemTotal() {
        ArrayList<Integer> ids = new ArrayList<>();
        // Rows with a NULL total add nothing in somaVendas, so these ids are the sales left out of
        // those sums.
        Cursor c = BancoDeDados.query("SELECT ID_VENDA FROM VENDA_CAB WHERE CALC_TOTAL_PEDIDO IS NULL");
        while (c.moveToNext()) ids.add(c.getInt(0));
        c.close();
        return ids;
    }
}
