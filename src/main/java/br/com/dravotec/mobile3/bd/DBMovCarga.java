/*
 * Saves payment receipts tied to a load in MOV_CARGA and queries them with optional filters.
 * gravar inserts or replaces a row and copies the returned id back into the MovCarga. getMovCarga
 * builds its WHERE clause from whichever filters are set and maps the rows back. The SINCRONIZADO
 * flag links the two: gravar defaults it to "N", and getMovCarga can limit the results to rows
 * still marked "N".
 */
package br.com.dravotec.mobile3.bd;

import static android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.dravotec.mobile3.beans.MovCarga;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.ArrayList;

public class DBMovCarga {

    public DBMovCarga() {
    }

    /** Grava o recebimento (novo quando o id é 0) e devolve o id. */
    public long gravar(MovCarga mov) {
        ContentValues cv = new ContentValues();
        // When the id is 0 or less, ID_MOV_CARGA is left out so the write creates a new row. A
        // positive id is included, so the replace overwrites that row.
        if (mov.getID_MOV_CARGA() > 0) {
            cv.put("ID_MOV_CARGA", mov.getID_MOV_CARGA());
        }
        cv.put("CODIGO", mov.getCODIGO());
        cv.put("COD_BORD", mov.getCOD_BORD());
        cv.put("CD_CONT_RC", mov.getCD_CONT_RC());
        cv.put("COD_CLI", mov.getCli_cod_cli());
        cv.put("NOME_CLI", mov.getCli_nome());
        cv.put("NR_DOC", mov.getNR_DOC());
        cv.put("VALOR", mov.getVALOR());
        cv.put("FORMA_PAG", mov.getFORMA_PAG());
        cv.put("ANTIGO", mov.getANTIGO());
        cv.put("DATA", mov.getDATA() == null ? null : f.converterDateEmStringFormatoBanco(mov.getDATA()));
        cv.put("ID_VENDA", mov.getID_VENDA());
        // A null flag is stored as "N", so a newly saved receipt appears in the
        // not-yet-synchronized query.
        cv.put("SINCRONIZADO", mov.getSINCRONIZADO() == null ? "N" : mov.getSINCRONIZADO());
        long id = BancoDeDados.update("MOV_CARGA", null, cv, CONFLICT_REPLACE);
        // The id is copied back only when the result is positive; otherwise the object's id stays
        // as it was.
        if (id > 0) mov.setID_MOV_CARGA((int) id);
        return id;
    }

    /**
     * Recebimentos filtrados pela carga e pelo título ("" não filtra), pela venda (0 não filtra) e,
     * com apenasNaoSincronizados, só os que ainda não foram enviados.
     */
    public ArrayList<MovCarga> getMovCarga(String COD_BORD, String CD_CONT_RC, int idVenda, boolean apenasNaoSincronizados) {
        // WHERE 1=1 lets each optional filter be appended with AND, whatever combination is
        // present.
        StringBuilder sql = new StringBuilder(" SELECT * FROM MOV_CARGA M WHERE 1=1 ");
        ArrayList<String> args = new ArrayList<String>();
        if (COD_BORD != null && !COD_BORD.isEmpty()) {
            sql.append(" AND M.COD_BORD=? ");
            args.add(COD_BORD);
        }
        if (CD_CONT_RC != null && !CD_CONT_RC.isEmpty()) {
            sql.append(" AND M.CD_CONT_RC=? ");
            args.add(CD_CONT_RC);
        }
        if (idVenda > 0) {
            sql.append(" AND M.ID_VENDA=? ");
            args.add(String.valueOf(idVenda));
        }
        // This filter uses a literal, so args grows only for the three value filters and stays in
        // placeholder order.
        if (apenasNaoSincronizados) {
            sql.append(" AND M.SINCRONIZADO='N' ");
        }
        sql.append(" ORDER BY M.ID_MOV_CARGA ");

        ArrayList<MovCarga> lista = new ArrayList<MovCarga>();
        Cursor c = BancoDeDados.query(sql.toString(), args.toArray(new String[0]));
        // A new cursor sits before the first row, so moveToNext on its own visits every row.
        while (c.moveToNext()) {
            MovCarga m = new MovCarga();
            m.setID_MOV_CARGA(c.getInt(c.getColumnIndex("ID_MOV_CARGA")));
            m.setCODIGO(c.getString(c.getColumnIndex("CODIGO")));
            m.setCOD_BORD(c.getString(c.getColumnIndex("COD_BORD")));
            m.setCD_CONT_RC(c.getString(c.getColumnIndex("CD_CONT_RC")));
            m.setCli_cod_cli(c.getString(c.getColumnIndex("COD_CLI")));
            m.setCli_nome(c.getString(c.getColumnIndex("NOME_CLI")));
            m.setNR_DOC(c.getString(c.getColumnIndex("NR_DOC")));
            m.setVALOR(c.getDouble(c.getColumnIndex("VALOR")));
            m.setFORMA_PAG(c.getString(c.getColumnIndex("FORMA_PAG")));
            m.setANTIGO(c.getString(c.getColumnIndex("ANTIGO")));
            // DATA can be null, and it is parsed only when present.
            String d = c.getString(c.getColumnIndex("DATA"));
            m.setDATA(d == null ? null : f.converterStringEmDateSemHoraFormatoBanco(d));
            m.setID_VENDA(c.getInt(c.getColumnIndex("ID_VENDA")));
            m.setSINCRONIZADO(c.getString(c.getColumnIndex("SINCRONIZADO")));
            lista.add(m);
        }
        c.close();
        return lista;
    }
}
