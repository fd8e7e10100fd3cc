/*
 * Persists check-ins in CHECKIN. gravar writes a check-in with its dates turned into text by f,
 * and finalizar stamps DATA_FIM with the current time and saves again. getChekin reads back the
 * newest row that still has no DATA_FIM, and clientesAtendidosNoDia lists the clients whose
 * check-in started on a given day. Saving a check-in with a DATA_FIM is what keeps getChekin from
 * returning it again.
 */
package br.com.dravotec.mobile3.bd;

import static android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.dravotec.mobile3.beans.Checkin;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.Date;

public class DBCheckin {

    /** Grava o checkin (novo quando ID_CHECKIN <= 0) e devolve o id. */
    public long gravar(Checkin checkin) {
        ContentValues cv = new ContentValues();
        if (checkin.getID_CHECKIN() > 0) {
            cv.put("ID_CHECKIN", checkin.getID_CHECKIN());
        }
        cv.put("COD_CLI", checkin.getCOD_CLI());
        cv.put("COD_FUNC", checkin.getCOD_FUNC());
        // Null dates stay null in the row; a null DATA_FIM is what getChekin looks for as an open
        // check-in.
        cv.put("DATA_INICIO", checkin.getDATA_INICIO() == null ? null : f.converterDateEmStringComHoraFormatoBanco(checkin.getDATA_INICIO()));
        cv.put("DATA_FIM", checkin.getDATA_FIM() == null ? null : f.converterDateEmStringComHoraFormatoBanco(checkin.getDATA_FIM()));
        cv.put("LATITUDE", checkin.getLATITUDE());
        cv.put("LONGITUDE", checkin.getLONGITUDE());
        long id = BancoDeDados.update("CHECKIN", null, cv, CONFLICT_REPLACE);
        if (id > 0) {
            checkin.setID_CHECKIN((int) id);
        }
        return id;
    }

    /** Encerra o checkin agora. */
    public long finalizar(Checkin checkin) {
        checkin.setDATA_FIM(new Date());
        // The check-in keeps the id set by an earlier gravar, so this write carries that same
        // ID_CHECKIN. Without a positive id, the column is omitted as for a new check-in.
        return gravar(checkin);
    }

    /** O checkin em andamento (sem DATA_FIM), ou null quando nao ha. */
    public Checkin getChekin() {
        Checkin checkin = null;
        // DESC with LIMIT 1 picks the highest id when more than one row is open. DATA_FIM is not
        // read because it is null in every matching row.
        Cursor c = BancoDeDados.query("SELECT * FROM CHECKIN WHERE DATA_FIM IS NULL ORDER BY ID_CHECKIN DESC LIMIT 1");
        if (c.moveToFirst()) {
            checkin = new Checkin();
            checkin.setID_CHECKIN(c.getInt(c.getColumnIndex("ID_CHECKIN")));
            checkin.setCOD_CLI(c.getString(c.getColumnIndex("COD_CLI")));
            checkin.setCOD_FUNC(c.getString(c.getColumnIndex("COD_FUNC")));
            String inicio = c.getString(c.getColumnIndex("DATA_INICIO"));
            checkin.setDATA_INICIO(inicio == null ? null : f.converterStringEmDateComHoraFormatoBanco(inicio));
            checkin.setLATITUDE(c.getDouble(c.getColumnIndex("LATITUDE")));
            checkin.setLONGITUDE(c.getDouble(c.getColumnIndex("LONGITUDE")));
        }
        c.close();
        return checkin;
    }

    /** Codigos dos clientes com checkin iniciado no dia, entre aspas e separados por virgula: 'A','B'. */
    public String clientesAtendidosNoDia(Date data) {
        String dia = f.converterDateEmStringFormatoBanco(data);
        StringBuilder sb = new StringBuilder();
        // Both bounds extend the day string from f with a start and end time, so BETWEEN covers
        // the whole day, inclusive at both ends. This relies on DATA_INICIO being text in the same
        // format gravar writes.
        Cursor c = BancoDeDados.query("SELECT DISTINCT COD_CLI FROM CHECKIN WHERE DATA_INICIO BETWEEN ? AND ?", dia + " 00:00:00", dia + " 23:59:59");
        while (c.moveToNext()) {
            // The comma goes before every code but the first; with no matching check-in the result
            // is "".
            if (sb.length() > 0) sb.append(",");
            sb.append("'").append(c.getString(0)).append("'");
        }
        c.close();
        return sb.toString();
    }
}
