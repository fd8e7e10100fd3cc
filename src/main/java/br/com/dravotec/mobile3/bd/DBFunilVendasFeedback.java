/*
 * Saves and lists feedback notes attached to funnel records. gravar writes one note and copies the
 * row id returned by the database back into the bean. list filters by funnel code and sync state
 * and returns notes in id order. Notes saved without a sync flag are stored as 'N' and so appear
 * in the unsynced listing.
 */
package br.com.dravotec.mobile3.bd;

import static android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.dravotec.mobile3.beans.FunilVendasFeedback;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.ArrayList;

public class DBFunilVendasFeedback {

    public static long gravar(FunilVendasFeedback fb) {
        ContentValues cv = new ContentValues();
        // An id of 0 or less is left out of the row, so the table supplies one; a positive id
        // makes the save replace that note.
        if (fb.getID_FUNIL_VENDAS_FEEDBACK() > 0) {
            cv.put("ID_FUNIL_VENDAS_FEEDBACK", fb.getID_FUNIL_VENDAS_FEEDBACK());
        }
        cv.put("CODIGO", fb.getCODIGO());
        cv.put("COD_FUNIL_VENDAS", fb.getCOD_FUNIL_VENDAS());
        cv.put("COD_FUNC", fb.getCOD_FUNC());
        cv.put("FEEDBACK", fb.getFEEDBACK());
        // The date is saved through the database date format helper and read back in list with the
        // matching parser.
        cv.put("DATA", fb.getDATA() == null ? null : f.converterDateEmStringFormatoBanco(fb.getDATA()));
        cv.put("SINCRONIZADO", fb.getSINCRONIZADO() == null ? "N" : fb.getSINCRONIZADO());
        long id = BancoDeDados.update("FUNIL_VENDAS_FEEDBACK", null, cv, CONFLICT_REPLACE);
        // Only a positive result is copied back, and the long is narrowed to int.
        if (id > 0) fb.setID_FUNIL_VENDAS_FEEDBACK((int) id);
        return id;
    }

    /** Retornos de um registro do funil (COD_FUNIL_VENDAS "" traz todos). */
    public static ArrayList<FunilVendasFeedback> list(String COD_FUNIL_VENDAS, boolean apenasNaoSincronizados) {
        StringBuilder sql = new StringBuilder(" SELECT * FROM FUNIL_VENDAS_FEEDBACK FB WHERE 1=1 ");
        ArrayList<String> args = new ArrayList<String>();
        if (COD_FUNIL_VENDAS != null && !COD_FUNIL_VENDAS.isEmpty()) {
            sql.append(" AND FB.COD_FUNIL_VENDAS=? ");
            args.add(COD_FUNIL_VENDAS);
        }
        if (apenasNaoSincronizados) {
            sql.append(" AND FB.SINCRONIZADO='N' ");
        }
        // Ordering by id returns the notes in the order their ids were assigned.
        sql.append(" ORDER BY FB.ID_FUNIL_VENDAS_FEEDBACK ");
        ArrayList<FunilVendasFeedback> lista = new ArrayList<FunilVendasFeedback>();
        Cursor c = BancoDeDados.query(sql.toString(), args.toArray(new String[0]));
        while (c.moveToNext()) {
            FunilVendasFeedback fb = new FunilVendasFeedback();
            fb.setID_FUNIL_VENDAS_FEEDBACK(c.getInt(c.getColumnIndex("ID_FUNIL_VENDAS_FEEDBACK")));
            fb.setCODIGO(c.getString(c.getColumnIndex("CODIGO")));
            fb.setCOD_FUNIL_VENDAS(c.getString(c.getColumnIndex("COD_FUNIL_VENDAS")));
            fb.setCOD_FUNC(c.getString(c.getColumnIndex("COD_FUNC")));
            fb.setFEEDBACK(c.getString(c.getColumnIndex("FEEDBACK")));
            String d = c.getString(c.getColumnIndex("DATA"));
            // A null date stays null instead of being parsed.
            fb.setDATA(d == null ? null : f.converterStringEmDateSemHoraFormatoBanco(d));
            fb.setSINCRONIZADO(c.getString(c.getColumnIndex("SINCRONIZADO")));
            lista.add(fb);
        }
        c.close();
        return lista;
    }
}
