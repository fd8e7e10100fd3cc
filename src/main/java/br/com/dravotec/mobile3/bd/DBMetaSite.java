/*
 * Stores site targets in META_SITE. limparMetas empties the table and gravarMeta writes each
 * target, omitting null dates. VENDIDO is taken as is from the object, not summed from local
 * sales.
 */
package br.com.dravotec.mobile3.bd;

import static android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

import android.content.ContentValues;

import br.com.dravotec.mobile3.beans.MetaSite;
import br.com.dravotec.mobile3.validacoes.f;

/**
 * Metas do site (tabela META_SITE), gravadas na sincronizacao com o vendido calculado pelo servidor.
 */
public class DBMetaSite {

    public void limparMetas() {
        BancoDeDados.execSQL("DELETE FROM META_SITE");
    }

    public long gravarMeta(MetaSite meta) {
        ContentValues cv = new ContentValues();
        cv.put("ID_META", meta.getID_META());
        cv.put("DESCRICAO", meta.getDESCRICAO());
        if (meta.getDATA_INICIAL() != null)
            cv.put("DATA_INICIAL", f.converterDateEmStringFormatoBanco(meta.getDATA_INICIAL()));
        if (meta.getDATA_FINAL() != null)
            cv.put("DATA_FINAL", f.converterDateEmStringFormatoBanco(meta.getDATA_FINAL()));
        cv.put("VALOR", meta.getVALOR());
        cv.put("VENDIDO", meta.getVENDIDO());
        return BancoDeDados.update("META_SITE", null, cv, CONFLICT_REPLACE);
    }
}
