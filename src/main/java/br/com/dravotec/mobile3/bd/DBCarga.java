/*
 * Stores and reads cargo headers in the CARGA table. gravarCarga maps a Carga to column values and
 * writes them with conflict replacement. getCarga looks a header up by COD_BORD and attaches its
 * items through DBCargaItens. deletarCargas clears the item table and then the header table.
 */
package br.com.dravotec.mobile3.bd;

import static android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.dravotec.mobile3.beans.Carga;
import br.com.dravotec.mobile3.validacoes.f;

public class DBCarga {

    public DBCarga() {
    }

    public long gravarCarga(Carga carga) {

        ContentValues cv = new ContentValues();


        // ID_CARGA is only written when positive, so an ID of 0 leaves the column out, while a
        // positive ID that already exists is replaced under CONFLICT_REPLACE.
        if (carga.getID() > 0) {
            cv.put("ID_CARGA", carga.getID());
        }

        cv.put("COD_BORD", carga.getCOD_BORD());
        cv.put("COD_EMP", carga.getCOD_EMP());
        cv.put("COD_VEND", carga.getCOD_VEND());
        cv.put("NOME_RESP", carga.getNOME_RESP());
        cv.put("OBS1", carga.getOBS1());
        cv.put("OBS2", carga.getOBS2());
        cv.put("OBS3", carga.getOBS3());
        cv.put("DATA", f.converterDateEmStringFormatoBanco(carga.getDATA()));

        // TIPO and STATUS are left out of the values when null rather than being written as null.
        if (carga.getTIPO() != null) {
            cv.put("TIPO", carga.getTIPO());
        }

        if (carga.getSTATUS() != null) {
            cv.put("STATUS", carga.getSTATUS());
        }

        return BancoDeDados.update("CARGA", null, cv, CONFLICT_REPLACE);
    }

    public Carga getCarga(String COD_BORD) {

        Carga carga = null;

        String SQL = "";

        //CARGA
        SQL += " SELECT * FROM CARGA C ";

        // COD_BORD is quoted by f.adicionarAspasSimples and joined straight into the SQL text.
        SQL += "   WHERE C.COD_BORD=" + f.adicionarAspasSimples(COD_BORD) + " ";

        Cursor cursor = BancoDeDados.query(SQL);

        if (cursor != null) {

            // Each matching row builds a fresh Carga, so with several matches the last row is
            // returned, and with none the method returns null.
            for (boolean b = cursor.moveToFirst(); b; b = cursor.moveToNext()) {

                carga = new Carga();
                carga.setID(cursor.getInt(cursor.getColumnIndex("ID_CARGA")));
                carga.setCOD_BORD(cursor.getString(cursor.getColumnIndex("COD_BORD")));
                carga.setCOD_EMP(cursor.getInt(cursor.getColumnIndex("COD_EMP")));
                carga.setCOD_VEND(cursor.getString(cursor.getColumnIndex("COD_VEND")));
                carga.setNOME_RESP(cursor.getString(cursor.getColumnIndex("NOME_RESP")));
                carga.setOBS1(cursor.getString(cursor.getColumnIndex("OBS1")));
                carga.setOBS2(cursor.getString(cursor.getColumnIndex("OBS2")));
                carga.setOBS3(cursor.getString(cursor.getColumnIndex("OBS3")));
                carga.setDATA(f.converterStringEmDateSemHoraFormatoBanco(cursor.getString(cursor.getColumnIndex("DATA"))));
                carga.setTIPO(cursor.getString(cursor.getColumnIndex("TIPO")));
                carga.setSTATUS(cursor.getString(cursor.getColumnIndex("STATUS")));

                DBCargaItens dbm = new DBCargaItens();

                // Items are loaded per header by its COD_BORD, one item query for each matched
                // row.
                carga.setItens(dbm.getCargaItens(carga.getCOD_BORD(), ""));

            }
            cursor.close();
        }

        return carga;
    }

    public void deletarCargas() {

        // The " 1=1" clause matches every row, so both tables are emptied, items first.
        BancoDeDados.delete("CARGA_ITN", " 1=1", null);
        BancoDeDados.delete("CARGA", " 1=1", null);
    }

}
