/*
 * Moves Agenda objects into and out of the AGENDA table through BancoDeDados. gravar writes one
 * row with replace-on-conflict. getAgenda builds a query whose filters each add a clause and a
 * bound value, and lista turns the rows into Agenda objects, including the VENDIDO total computed
 * in the query. Dates are stored as text in the database format and converted on both sides.
 */
package br.com.dravotec.mobile3.bd;

import static android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.dravotec.mobile3.beans.Agenda;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.ArrayList;
import java.util.Date;

public class DBAgenda {

    /** Grava o agendamento (novo quando id <= 0) e devolve o id. */
    public long gravar(Agenda agenda) {
        ContentValues cv = new ContentValues();
        // With no positive id the ID column is left out, so SQLite assigns the next AUTOINCREMENT
        // value. A positive id replaces that whole row.
        if (agenda.getId() > 0) {
            cv.put("ID", agenda.getId());
        }
        cv.put("COD_CLI", agenda.getCod_cli());
        cv.put("DATA", agenda.getData() == null ? null : f.converterDateEmStringFormatoBanco(agenda.getData()));
        cv.put("HORA", agenda.getHora());
        cv.put("TITULO", agenda.getTitulo());
        cv.put("META", agenda.getMeta());
        cv.put("STATUS", agenda.getStatus());
        cv.put("COD_VEN", agenda.getCod_ven());
        cv.put("COD_FUNC_CADASTRO", agenda.getCod_func_cadastro());
        cv.put("SINCRONIZADO", agenda.getSincronizado());
        // -1 signals a failed insert; the id is copied back to the object only when it is
        // positive, narrowed to int.
        long id = BancoDeDados.update("AGENDA", null, cv, CONFLICT_REPLACE);
        if (id > 0) {
            agenda.setId((int) id);
        }
        return id;
    }

    /**
     * Agendamentos filtrados; 0 ou "" nao filtra. dataInicial/dataFinal e data no formato do banco.
     * VENDIDO soma as vendas do cliente na data do agendamento.
     */
    public ArrayList<Agenda> getAgenda(int id, String dataInicial, String dataFinal, String data, String status,
                                       String codCli, String codVen, String sincronizado) {
        // WHERE 1=1 lets every optional filter be added with AND. VENDIDO matches sales whose
        // DATA_PEDIDO text equals the agenda DATA exactly, and COALESCE gives 0 when there are
        // none.
        StringBuilder sql = new StringBuilder(
                " SELECT A.*, (SELECT COALESCE(SUM(V.CALC_TOTAL_PEDIDO),0) FROM VENDA_CAB V " +
                "   WHERE V.COD_CLI=A.COD_CLI AND V.DATA_PEDIDO=A.DATA) AS VENDIDO " +
                " FROM AGENDA A WHERE 1=1 ");
        ArrayList<String> args = new ArrayList<>();
        if (id > 0) {
            sql.append(" AND A.ID=? ");
            args.add(String.valueOf(id));
        }
        // The range applies only when both ends are given; one end alone is ignored. It can be
        // combined with the exact date below.
        if (!vazio(dataInicial) && !vazio(dataFinal)) {
            sql.append(" AND A.DATA BETWEEN ? AND ? ");
            args.add(dataInicial);
            args.add(dataFinal);
        }
        if (!vazio(data)) {
            sql.append(" AND A.DATA=? ");
            args.add(data);
        }
        if (!vazio(status)) {
            sql.append(" AND A.STATUS=? ");
            args.add(status);
        }
        if (!vazio(codCli)) {
            sql.append(" AND A.COD_CLI=? ");
            args.add(codCli);
        }
        if (!vazio(codVen)) {
            sql.append(" AND A.COD_VEN=? ");
            args.add(codVen);
        }
        if (!vazio(sincronizado)) {
            sql.append(" AND A.SINCRONIZADO=? ");
            args.add(sincronizado);
        }
        sql.append(" ORDER BY A.DATA, A.HORA, A.ID ");
        // Each value is added together with its clause, so the args list follows the order of the
        // ? marks.
        return lista(sql.toString(), args.toArray(new String[0]));
    }

    /** Agendamentos criados ou alterados no aparelho e ainda nao enviados; id > 0 restringe a um. */
    public ArrayList<Agenda> getAgendasNaoSincronizadas(int id) {
        // Only rows whose SINCRONIZADO is exactly N match; a null flag fails the equality and is
        // not returned.
        return getAgenda(id, "", "", "", "", "", "", "N");
    }

    /** Novos agendamentos so para hoje ou datas futuras (data no formato do banco). */
    public boolean podeCriarAgenda(String data, String codFunc) {
        // The dates are compared as text, so today gives compareTo 0 and is allowed, and a null
        // date gives false.
        String hoje = f.converterDateEmStringFormatoBanco(new Date());
        return data != null && data.compareTo(hoje) >= 0;
    }

    private static boolean vazio(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * Columns are read by name: A.* supplies the table columns and the subquery supplies VENDIDO.
     * getDouble returns 0 for a null META.
     */
    private ArrayList<Agenda> lista(String sql, String[] args) {
        ArrayList<Agenda> agendas = new ArrayList<>();
        Cursor c = BancoDeDados.query(sql, args);
        while (c.moveToNext()) {
            Agenda a = new Agenda();
            a.setId(c.getInt(c.getColumnIndex("ID")));
            a.setCod_cli(c.getString(c.getColumnIndex("COD_CLI")));
            String d = c.getString(c.getColumnIndex("DATA"));
            a.setData(d == null ? null : f.converterStringEmDateSemHoraFormatoBanco(d));
            a.setHora(c.getString(c.getColumnIndex("HORA")));
            a.setTitulo(c.getString(c.getColumnIndex("TITULO")));
            a.setMeta(c.getDouble(c.getColumnIndex("META")));
            a.setVendido(c.getDouble(c.getColumnIndex("VENDIDO")));
            a.setStatus(c.getString(c.getColumnIndex("STATUS")));
            a.setCod_ven(c.getString(c.getColumnIndex("COD_VEN")));
            a.setCod_func_cadastro(c.getString(c.getColumnIndex("COD_FUNC_CADASTRO")));
            a.setSincronizado(c.getString(c.getColumnIndex("SINCRONIZADO")));
            agendas.add(a);
        }
        c.close();
        return agendas;
    }
}
