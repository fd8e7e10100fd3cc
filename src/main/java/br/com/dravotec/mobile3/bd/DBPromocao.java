/*
 * Stores promotions received by sync as headers in PROMOCAO_CAB and product items in PROMOCAO_ITN,
 * and lists the items of promotions valid today. apagarPromocoes empties both tables, and the
 * gravar methods write rows with replace on conflict. getPromocoes joins item, header and product,
 * and reports for each item how much of it the given sale already uses. The header fields are
 * copied into each returned Promocao.
 */
package br.com.dravotec.mobile3.bd;

import static android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.dravotec.mobile3.beans.Promocao;
import br.com.dravotec.mobile3.beans.PromocaoCAB;
import br.com.dravotec.mobile3.beans.Venda;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.ArrayList;
import java.util.Date;

public class DBPromocao {

	public long gravarPromocaoCAB(PromocaoCAB obj) {
		ContentValues valores = new ContentValues();
		valores.put("ID_PROMOCAO_CAB", obj.getID_PROMOCAO_CAB());
		valores.put("OBS", obj.getOBS());
		valores.put("TABELA", obj.getTABELA());
		valores.put("DATA_INICIAL", obj.getDATA_INICIAL() == null ? null : f.converterDateEmStringFormatoBanco(obj.getDATA_INICIAL()));
		valores.put("DATA_FINAL", obj.getDATA_FINAL() == null ? null : f.converterDateEmStringFormatoBanco(obj.getDATA_FINAL()));
		return BancoDeDados.update("PROMOCAO_CAB", null, valores, CONFLICT_REPLACE);
	}

	public long gravarPromocaoITN(Promocao obj) {
		ContentValues valores = new ContentValues();
		valores.put("ID_PROMOCAO_ITN", obj.getID_PROMOCAO_ITN());
		valores.put("ID_PROMOCAO_CAB", obj.getID_PROMOCAO_CAB());
		valores.put("COD_PROD", obj.getCOD_PROD());
		return BancoDeDados.update("PROMOCAO_ITN", null, valores, CONFLICT_REPLACE);
	}

	/**
	 * Items are deleted before their headers, so no item is left pointing at a header that is
	 * already gone.
	 */
	public void apagarPromocoes() {
		BancoDeDados.execSQL("DELETE FROM PROMOCAO_ITN");
		BancoDeDados.execSQL("DELETE FROM PROMOCAO_CAB");
	}

	/**
	 * Itens das promocoes de tabela validas hoje (uma linha por produto, com o cabecalho), com a
	 * quantidade ja vendida na venda por cada item; idPromocaoCab > 0 traz so aquela promocao.
	 */
	public ArrayList<Promocao> getPromocoes(Venda venda, int idPromocaoCab) {
		// Today's date in database format is bound twice, once for each end of the validity
		// window.
		String hoje = f.converterDateEmStringFormatoBanco(new Date());
		ArrayList<String> args = new ArrayList<>();
		// Arguments follow placeholder order: first the sale id for the subquery in the SELECT
		// list, then the two dates. With no sale, id 0 is used, so QTD_NA_VENDA counts only items
		// of a sale with id 0.
		args.add(String.valueOf(venda != null ? venda.getID() : 0));
		args.add(hoje);
		args.add(hoje);
		// A null start or end date is replaced by a bound that sorts below or above any real date,
		// so that side of the promotion stays open. For example, a null DATA_INICIAL with a
		// DATA_FINAL already past is not listed. The inner joins drop items whose header or
		// product is missing.
		String sql = "SELECT I.ID_PROMOCAO_ITN, I.ID_PROMOCAO_CAB, I.COD_PROD, P.DESCRICAO AS DESC_PROD,"
				+ " C.OBS, C.TABELA, C.DATA_INICIAL, C.DATA_FINAL,"
				+ " (SELECT COALESCE(SUM(ITN.QTD),0) FROM VENDA_ITN ITN WHERE ITN.ID_VENDA = ? AND ITN.ID_PROMOCAO_ITN = I.ID_PROMOCAO_ITN) AS QTD_NA_VENDA"
				+ " FROM PROMOCAO_ITN I JOIN PROMOCAO_CAB C ON (C.ID_PROMOCAO_CAB = I.ID_PROMOCAO_CAB)"
				+ " JOIN PRODUTOS P ON (P.COD_PROD = I.COD_PROD)"
				+ " WHERE COALESCE(C.DATA_INICIAL,'0000-00-00') <= ? AND COALESCE(C.DATA_FINAL,'9999-12-31') >= ?";
		if (idPromocaoCab > 0) {
			sql += " AND C.ID_PROMOCAO_CAB = ?";
			args.add(String.valueOf(idPromocaoCab));
		}
		sql += " ORDER BY C.ID_PROMOCAO_CAB, P.DESCRICAO";

		ArrayList<Promocao> lista = new ArrayList<>();
		Cursor cursor = BancoDeDados.query(sql, args.toArray(new String[0]));
		for (boolean temRegistro = cursor.moveToFirst(); temRegistro; temRegistro = cursor.moveToNext()) {
			Promocao promocao = new Promocao();
			promocao.setID_PROMOCAO_ITN(cursor.getInt(cursor.getColumnIndex("ID_PROMOCAO_ITN")));
			promocao.setID_PROMOCAO_CAB(cursor.getInt(cursor.getColumnIndex("ID_PROMOCAO_CAB")));
			promocao.setCOD_PROD(cursor.getString(cursor.getColumnIndex("COD_PROD")));
			promocao.setDesc_produto(cursor.getString(cursor.getColumnIndex("DESC_PROD")));
			promocao.setQtd_na_venda(cursor.getDouble(cursor.getColumnIndex("QTD_NA_VENDA")));
			// The header is filled on the object returned by getPromocaoCAB, so its fields are
			// repeated on every item of the same promotion.
			PromocaoCAB cab = promocao.getPromocaoCAB();
			cab.setID_PROMOCAO_CAB(promocao.getID_PROMOCAO_CAB());
			cab.setOBS(cursor.getString(cursor.getColumnIndex("OBS")));
			cab.setTABELA(cursor.getInt(cursor.getColumnIndex("TABELA")));
			String dataInicial = cursor.getString(cursor.getColumnIndex("DATA_INICIAL"));
			String dataFinal = cursor.getString(cursor.getColumnIndex("DATA_FINAL"));
			cab.setDATA_INICIAL(dataInicial == null ? null : f.converterStringEmDateSemHoraFormatoBanco(dataInicial));
			cab.setDATA_FINAL(dataFinal == null ? null : f.converterStringEmDateSemHoraFormatoBanco(dataFinal));
			lista.add(promocao);
		}
		cursor.close();
		return lista;
	}
}
