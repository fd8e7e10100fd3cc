/*
 * Reads and writes visit routes (ROTA) and the ordered clients of each route (CLI_ROTA) through
 * BancoDeDados. Both save methods send one row with CONFLICT_REPLACE, so a row that clashes on a
 * unique key is overwritten instead of duplicated. Dates are stored as strings from
 * f.converterDateEmStringFormatoBanco and read back through
 * f.converterStringEmDateSemHoraFormatoBanco. The date filter in getRotas therefore only matches
 * rows written with that same conversion.
 */
package br.com.dravotec.mobile3.bd;

import static android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.dravotec.mobile3.beans.CliRota;
import br.com.dravotec.mobile3.beans.Rota;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.ArrayList;
import java.util.Date;

public class DBRota {

    public static long gravarRota(Rota rota) {
        ContentValues cv = new ContentValues();
        cv.put("ID_ROTA", rota.getID_ROTA());
        cv.put("DESCRICAO", rota.getDESCRICAO());
        // A null route date is stored as SQL NULL, and getRotas turns NULL back into a null Date.
        cv.put("DATA", rota.getDATA() == null ? null : f.converterDateEmStringFormatoBanco(rota.getDATA()));
        cv.put("COD_VEN", rota.getCOD_VEN());
        return BancoDeDados.update("ROTA", null, cv, CONFLICT_REPLACE);
    }

    public static long gravarCliRota(CliRota cliRota) {
        ContentValues cv = new ContentValues();
        cv.put("ID_ROTA", cliRota.getID_ROTA());
        cv.put("COD_CLI", cliRota.getCOD_CLI());
        cv.put("ORDEM", cliRota.getORDEM());
        return BancoDeDados.update("CLI_ROTA", null, cv, CONFLICT_REPLACE);
    }

    /** Rotas filtradas pelo id, pela data (dia) e pelo vendedor; argumentos vazios ou nulos nao filtram. */
    public static ArrayList<Rota> getRotas(String idRota, Date data, String codVen) {
        // The fixed "1=1" lets every optional filter be appended as " AND ...", and args receives
        // the values in the same order as the placeholders. Example: idRota "", data null, codVen
        // "12" gives "... WHERE 1=1 AND COD_VEN=? ORDER BY DATA, ID_ROTA" with args ["12"].
        String sql = "SELECT * FROM ROTA WHERE 1=1 ";
        ArrayList<String> args = new ArrayList<>();
        if (idRota != null && !idRota.isEmpty()) {
            sql += " AND ID_ROTA=? ";
            args.add(idRota);
        }
        if (data != null) {
            sql += " AND DATA=? ";
            args.add(f.converterDateEmStringFormatoBanco(data));
        }
        if (codVen != null && !codVen.isEmpty()) {
            sql += " AND COD_VEN=? ";
            args.add(codVen);
        }
        sql += " ORDER BY DATA, ID_ROTA ";

        ArrayList<Rota> rotas = new ArrayList<>();
        Cursor c = BancoDeDados.query(sql, args.toArray(new String[0]));
        // moveToNext starts before the first row, so an empty result skips the loop and returns an
        // empty list.
        while (c.moveToNext()) {
            Rota r = new Rota();
            r.setID_ROTA(c.getInt(c.getColumnIndex("ID_ROTA")));
            r.setDESCRICAO(c.getString(c.getColumnIndex("DESCRICAO")));
            String d = c.getString(c.getColumnIndex("DATA"));
            r.setDATA(d == null ? null : f.converterStringEmDateSemHoraFormatoBanco(d));
            r.setCOD_VEN(c.getString(c.getColumnIndex("COD_VEN")));
            rotas.add(r);
        }
        c.close();
        return rotas;
    }

    public static ArrayList<CliRota> getCliRotas(int idRota) {
        ArrayList<CliRota> lista = new ArrayList<>();
        // Clients come in route order, with ties on ORDEM broken by COD_CLI. The int id is bound
        // as a string argument.
        Cursor c = BancoDeDados.query("SELECT * FROM CLI_ROTA WHERE ID_ROTA=? ORDER BY ORDEM, COD_CLI", String.valueOf(idRota));
        while (c.moveToNext()) {
            CliRota cr = new CliRota();
            cr.setID_ROTA(c.getInt(c.getColumnIndex("ID_ROTA")));
            cr.setCOD_CLI(c.getString(c.getColumnIndex("COD_CLI")));
            cr.setORDEM(c.getInt(c.getColumnIndex("ORDEM")));
            lista.add(cr);
        }
        c.close();
        return lista;
    }
}
