/*
 * Records contacts made on funnel records. gravar fills in the logged user when the contact has no
 * COD_FUNC, writes the row with SQLite's REPLACE rule and copies the resulting row id back into
 * the bean. list reads contacts filtered by id, employee and sync state, in id order. Contact
 * dates are written as toString() text and parsed back with FunilVendas.data, the same pairing the
 * funnel record uses. A contact saved without a sync flag is stored as 'N' and appears in the
 * unsynced listing.
 */
package br.com.dravotec.mobile3.bd;

import static android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.dravotec.mobile3.beans.FunilVendas;
import br.com.dravotec.mobile3.beans.FunilVendasReg;
import br.com.dravotec.mobile3.beans.Global;

import java.util.ArrayList;

public class DBFunilVendasReg {

    /** Grava o contato; sem COD_FUNC ele é do usuário logado. */
    public static long gravar(FunilVendasReg r) {
        // Only null is replaced; an empty COD_FUNC is saved as it is. This changes the bean the
        // caller passed in.
        if (r.getCOD_FUNC() == null) {
            r.setCOD_FUNC(Global.getGlobal().getUsuario().getCOD_FUNC());
        }
        ContentValues cv = new ContentValues();
        // An id of 0 or less is left out so the table assigns one, while a positive id replaces
        // that contact.
        if (r.getID_FUNIL_VENDAS_REG() > 0) {
            cv.put("ID_FUNIL_VENDAS_REG", r.getID_FUNIL_VENDAS_REG());
        }
        cv.put("CODIGO", r.getCODIGO());
        cv.put("COD_FUNIL_VENDAS", r.getCOD_FUNIL_VENDAS());
        cv.put("COD_FUNC", r.getCOD_FUNC());
        cv.put("CENARIO", r.getCENARIO());
        cv.put("ID_FUNIL_VENDAS_ETAPA", r.getID_FUNIL_VENDAS_ETAPA());
        cv.put("PLANO_ACAO", r.getPLANO_ACAO());
        // Null dates stay null; other dates are stored as their toString() text.
        cv.put("DATA_CONTATO", r.getDATA_CONTATO() == null ? null : r.getDATA_CONTATO().toString());
        cv.put("SITUACAO_FUNIL", r.getSITUACAO_FUNIL());
        cv.put("FECHAMENTO_FUNIL", r.getFECHAMENTO_FUNIL());
        cv.put("ID_MOTIVO_PERDA_FUNIL", r.getID_MOTIVO_PERDA_FUNIL());
        cv.put("DESCRICAO_PERDA_FUNIL", r.getDESCRICAO_PERDA_FUNIL());
        cv.put("PROXIMO_CONTATO", r.getPROXIMO_CONTATO() == null ? null : r.getPROXIMO_CONTATO().toString());
        cv.put("FOTO", r.getFOTO());
        // A null sync flag becomes 'N', marking the contact as not yet sent.
        cv.put("SINCRONIZADO", r.getSINCRONIZADO() == null ? "N" : r.getSINCRONIZADO());
        long id = BancoDeDados.update("FUNIL_VENDAS_REG", null, cv, CONFLICT_REPLACE);
        // Writing the new id back lets a later save of the same bean target this row; the long is
        // narrowed to int.
        if (id > 0) r.setID_FUNIL_VENDAS_REG((int) id);
        return id;
    }

    /** Contatos registrados; id > 0 traz só aquele, COD_FUNC "" não filtra. */
    public static ArrayList<FunilVendasReg> list(int id, String COD_FUNC, boolean apenasNaoSincronizados) {
        // WHERE 1=1 lets each optional filter start with AND.
        StringBuilder sql = new StringBuilder(" SELECT * FROM FUNIL_VENDAS_REG R WHERE 1=1 ");
        ArrayList<String> args = new ArrayList<String>();
        if (id > 0) {
            sql.append(" AND R.ID_FUNIL_VENDAS_REG=? ");
            args.add(String.valueOf(id));
        }
        if (COD_FUNC != null && !COD_FUNC.isEmpty()) {
            sql.append(" AND R.COD_FUNC=? ");
            args.add(COD_FUNC);
        }
        if (apenasNaoSincronizados) {
            sql.append(" AND R.SINCRONIZADO='N' ");
        }
        // Id order returns contacts in the order their ids were assigned.
        sql.append(" ORDER BY R.ID_FUNIL_VENDAS_REG ");
        ArrayList<FunilVendasReg> lista = new ArrayList<FunilVendasReg>();
        Cursor c = BancoDeDados.query(sql.toString(), args.toArray(new String[0]));
        // moveToNext from the cursor's starting position visits every row.
        while (c.moveToNext()) {
            FunilVendasReg r = new FunilVendasReg();
            r.setID_FUNIL_VENDAS_REG(c.getInt(c.getColumnIndex("ID_FUNIL_VENDAS_REG")));
            r.setCODIGO(c.getString(c.getColumnIndex("CODIGO")));
            r.setCOD_FUNIL_VENDAS(c.getString(c.getColumnIndex("COD_FUNIL_VENDAS")));
            r.setCOD_FUNC(c.getString(c.getColumnIndex("COD_FUNC")));
            r.setCENARIO(c.getString(c.getColumnIndex("CENARIO")));
            r.setID_FUNIL_VENDAS_ETAPA(c.getInt(c.getColumnIndex("ID_FUNIL_VENDAS_ETAPA")));
            r.setPLANO_ACAO(c.getString(c.getColumnIndex("PLANO_ACAO")));
            r.setDATA_CONTATO(FunilVendas.data(c.getString(c.getColumnIndex("DATA_CONTATO"))));
            r.setSITUACAO_FUNIL(c.getString(c.getColumnIndex("SITUACAO_FUNIL")));
            r.setFECHAMENTO_FUNIL(c.getString(c.getColumnIndex("FECHAMENTO_FUNIL")));
            r.setID_MOTIVO_PERDA_FUNIL(c.getInt(c.getColumnIndex("ID_MOTIVO_PERDA_FUNIL")));
            r.setDESCRICAO_PERDA_FUNIL(c.getString(c.getColumnIndex("DESCRICAO_PERDA_FUNIL")));
            r.setPROXIMO_CONTATO(FunilVendas.data(c.getString(c.getColumnIndex("PROXIMO_CONTATO"))));
            r.setFOTO(c.getString(c.getColumnIndex("FOTO")));
            r.setSINCRONIZADO(c.getString(c.getColumnIndex("SINCRONIZADO")));
            lista.add(r);
        }
        c.close();
        return lista;
    }
}
