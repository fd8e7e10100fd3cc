/*
 * Saves billing types and lists them through optional filters joined by AND, sorted by
 * description. gravar writes one TIPO_PAGAMENTO row with CONFLICT_REPLACE. getTiposPagamento
 * builds its WHERE clause from whichever filters are set and binds their values in placeholder
 * order.
 */
package br.com.dravotec.mobile3.bd;

import static android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.dravotec.mobile3.beans.TipoPagamento;

import java.util.ArrayList;

/** Tipos de faturamento (tabela TIPO_PAGAMENTO). */
public class DBTipoPagamento {

    public long gravar(TipoPagamento t) {
        ContentValues cv = new ContentValues();
        cv.put("TIPO_FAT", t.getTIPO_FAT());
        cv.put("DESCRICAO", t.getDESCRICAO());
        return BancoDeDados.update("TIPO_PAGAMENTO", null, cv, CONFLICT_REPLACE);
    }

    /**
     * Filtros vazios/false nao filtram: tipoFat exato, apenasVenda tira troca e bonificacao ('TRO','BON'),
     * descricao por trecho, tipoFatExcluido deixa um tipo de fora.
     */
    public ArrayList<TipoPagamento> getTiposPagamento(String tipoFat, boolean apenasVenda, String descricao, String tipoFatExcluido) {
        StringBuilder sql = new StringBuilder("SELECT * FROM TIPO_PAGAMENTO WHERE 1=1");
        ArrayList<String> args = new ArrayList<>();
        if (tipoFat != null && !tipoFat.isEmpty()) {
            sql.append(" AND TIPO_FAT = ?");
            args.add(tipoFat);
        }
        // This exclusion is a literal in the SQL, so it adds no bound argument and args stays
        // aligned with the placeholders.
        if (apenasVenda) sql.append(" AND TIPO_FAT NOT IN ('TRO','BON')");
        if (descricao != null && !descricao.isEmpty()) {
            sql.append(" AND DESCRICAO LIKE ?");
            // The text may appear anywhere in DESCRICAO: "pra" is bound as "%pra%".
            args.add("%" + descricao + "%");
        }
        if (tipoFatExcluido != null && !tipoFatExcluido.isEmpty()) {
            // When tipoFat and tipoFatExcluido are the same code, both conditions apply. Example:
            // tipoFat "AV", apenasVenda true, tipoFatExcluido "AV" gives "TIPO_FAT = ? AND
            // TIPO_FAT NOT IN ('TRO','BON') AND TIPO_FAT <> ?" with args ["AV","AV"], which no row
            // satisfies.
            sql.append(" AND TIPO_FAT <> ?");
            args.add(tipoFatExcluido);
        }
        sql.append(" ORDER BY DESCRICAO");
        Cursor c = BancoDeDados.query(sql.toString(), args.toArray(new String[0]));
        ArrayList<TipoPagamento> lista = new ArrayList<>();
        for (boolean tem = c.moveToFirst(); tem; tem = c.moveToNext()) {
            TipoPagamento t = new TipoPagamento();
            t.setTIPO_FAT(c.getString(c.getColumnIndex("TIPO_FAT")));
            t.setDESCRICAO(c.getString(c.getColumnIndex("DESCRICAO")));
            lista.add(t);
        }
        c.close();
        return lista;
    }
}
