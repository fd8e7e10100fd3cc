/*
 * Stores and reads client attachment rows in the ANEXO table through BancoDeDados. gravar replaces
 * a row by its CODIGO key, apagarSincronizados deletes the rows flagged S, and
 * getAnexosNaoSincronizados returns every other row in CODIGO order. Rows still waiting to be sent
 * therefore survive the deletion that comes before the server list arrives.
 */
package br.com.dravotec.mobile3.bd;

import static android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.dravotec.mobile3.beans.Anexo;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.ArrayList;

/** Anexos dos clientes (tabela ANEXO); o arquivo fica na pasta de anexos com NOME_ARQ_ANDROID. */
public class DBAnexo {

	/**
	 * CODIGO is the primary key, so saving the same code again replaces the whole row. A null
	 * DT_CADASTRO is stored as null. Returns the rowid, or -1 on error.
	 */
	public static long gravar(Anexo anexo) {
		ContentValues valores = new ContentValues();
		valores.put("CODIGO", anexo.getCODIGO());
		valores.put("ID_ANEXO", anexo.getID_ANEXO());
		valores.put("DESCRICAO", anexo.getDESCRICAO());
		valores.put("NOME_ARQ", anexo.getNOME_ARQ());
		valores.put("NOME_ARQ_ANDROID", anexo.getNOME_ARQ_ANDROID());
		valores.put("COD_CLI", anexo.getCOD_CLI());
		valores.put("COD_FORN", anexo.getCOD_FORN());
		valores.put("COD_FUNC", anexo.getCOD_FUNC());
		valores.put("NOME_FUNC", anexo.getNOME_FUNC());
		valores.put("SINCRONIZADO", anexo.getSINCRONIZADO());
		valores.put("DT_CADASTRO", anexo.getDT_CADASTRO() == null ? null : f.converterDateEmStringFormatoBanco(anexo.getDT_CADASTRO()));
		return BancoDeDados.update("ANEXO", null, valores, CONFLICT_REPLACE);
	}

	/** Anexos ja sincronizados saem antes de receber a lista do servidor. */
	public static void apagarSincronizados() {
		// Only the exact flag S is deleted; null or any other value stays.
		BancoDeDados.delete("ANEXO", "SINCRONIZADO=?", new String[]{"S"});
	}

	public static ArrayList<Anexo> getAnexosNaoSincronizados() {
		ArrayList<Anexo> lista = new ArrayList<>();
		// COALESCE turns a null flag into N, so rows never flagged are returned as pending;
		// DBAgenda, by contrast, leaves null flags out.
		Cursor c = BancoDeDados.query("SELECT * FROM ANEXO WHERE COALESCE(SINCRONIZADO,'N') <> ? ORDER BY CODIGO", "S");
		while (c.moveToNext()) {
			Anexo a = new Anexo();
			a.setCODIGO(c.getString(c.getColumnIndex("CODIGO")));
			// getInt gives 0 when ID_ANEXO is null.
			a.setID_ANEXO(c.getInt(c.getColumnIndex("ID_ANEXO")));
			a.setDESCRICAO(c.getString(c.getColumnIndex("DESCRICAO")));
			a.setNOME_ARQ(c.getString(c.getColumnIndex("NOME_ARQ")));
			a.setNOME_ARQ_ANDROID(c.getString(c.getColumnIndex("NOME_ARQ_ANDROID")));
			a.setCOD_CLI(c.getString(c.getColumnIndex("COD_CLI")));
			a.setCOD_FORN(c.getString(c.getColumnIndex("COD_FORN")));
			a.setCOD_FUNC(c.getString(c.getColumnIndex("COD_FUNC")));
			a.setNOME_FUNC(c.getString(c.getColumnIndex("NOME_FUNC")));
			a.setSINCRONIZADO(c.getString(c.getColumnIndex("SINCRONIZADO")));
			String d = c.getString(c.getColumnIndex("DT_CADASTRO"));
			// A null date stays null; otherwise only the date part is kept.
			a.setDT_CADASTRO(d == null ? null : f.converterStringEmDateSemHoraFormatoBanco(d));
			lista.add(a);
		}
		c.close();
		return lista;
	}
}
