/*
 * Stores and reads volume discount and bonus actions, plus the product-to-grouper table they use.
 * The write methods save one row at a time with SQLite's REPLACE rule, and the delete methods
 * empty whole tables. listar builds a parameterized query for the actions valid today, then for
 * each action loads the required products with their sold quantity in the sale, and the bonus
 * products from DBDescontoVolumeProd. getTodosDescontoEBonificacoesAtivos calls listar so that
 * every sold item counts, while DBDescontoVolume2 calls it in linked mode. Each SQL condition must
 * be appended together with its argument so that placeholders and values stay in the same order.
 */
package br.com.dravotec.mobile3.bd;

import static android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.dravotec.mobile3.beans.AgrupProd;
import br.com.dravotec.mobile3.beans.DescontoVolume;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.Venda;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.ArrayList;
import java.util.Date;

public class DBDescontoVolume {

	/**
	 * Writes one action. A null start or end date stays null in the row, so the listing treats
	 * that end as open; other dates go through the same date-to-text helper that the listing
	 * compares against.
	 */
	public static long gravarDescontoVolume(DescontoVolume obj) {
		ContentValues valores = new ContentValues();
		valores.put("ID_DESCONTO_VOLUME", obj.getID_DESCONTO_VOLUME());
		valores.put("DESCRICAO", obj.getDESCRICAO());
		valores.put("TIPO", obj.getTIPO());
		valores.put("DATA_INICIAL", obj.getDATA_INICIAL() == null ? null : f.converterDateEmStringFormatoBanco(obj.getDATA_INICIAL()));
		valores.put("DATA_FINAL", obj.getDATA_FINAL() == null ? null : f.converterDateEmStringFormatoBanco(obj.getDATA_FINAL()));
		valores.put("QTD_MINIMA", obj.getQTD_MINIMA());
		valores.put("QTD_BONIFICADA", obj.getQTD_BONIFICADA());
		valores.put("DESC_PERC", obj.getDESC_PERC());
		valores.put("COD_AGR", obj.getCOD_AGR());
		valores.put("IMAGEM", obj.getIMAGEM());
		valores.put("GERADO_AUTO", obj.getGERADO_AUTO());
		// With CONFLICT_REPLACE, saving an action whose key already exists replaces that row
		// instead of failing.
		return BancoDeDados.update("DESCONTO_VOLUME", null, valores, CONFLICT_REPLACE);
	}

	/**
	 * Removes every action; the vendor, payment and product link tables are left as they are.
	 */
	public static void apagarDescontoVolume() {
		BancoDeDados.execSQL("DELETE FROM DESCONTO_VOLUME");
	}

	/**
	 * Descontos e bonificacoes por volume validos hoje para a venda (vendedor, forma de pagamento e
	 * tipo de faturamento, quando o desconto os restringe), com os produtos e quantidades da venda.
	 * idDescontoVolume > 0, tipo e geradoAuto nao vazios filtram. Aqui conta todo item vendido dos
	 * produtos requisitados.
	 */
	public static ArrayList<DescontoVolume> getTodosDescontoEBonificacoesAtivos(Venda venda, int idDescontoVolume, String tipo, String geradoAuto) {
		// false means items count toward the required quantity whether or not they were saved with
		// this action's id.
		return listar(venda, idDescontoVolume, tipo, geradoAuto, false);
	}

	/**
	 * somenteVinculados: nas acoes escolhidas pelo vendedor (GERADO_AUTO diferente de "S") so contam os
	 * itens gravados com o ID_DESCONTO_VOLUME da acao.
	 */
	static ArrayList<DescontoVolume> listar(Venda venda, int idDescontoVolume, String tipo, String geradoAuto, boolean somenteVinculados) {
		ArrayList<String> args = new ArrayList<>();
		// Today's date as text is bound twice, once for each end of the validity range.
		String hoje = f.converterDateEmStringFormatoBanco(new Date());
		args.add(hoje);
		args.add(hoje);
		// Dates are compared as text. A missing start becomes '0000-00-00' and a missing end
		// '9999-12-31', so an action without dates is not cut by the range.
		String sql = "SELECT DV.* FROM DESCONTO_VOLUME DV"
				+ " WHERE COALESCE(DV.DATA_INICIAL,'0000-00-00') <= ? AND COALESCE(DV.DATA_FINAL,'9999-12-31') >= ?"
				+ restricao("DESCONTO_VOLUME_VENDEDOR", "COD_VEN");
		// The logged user's COD_FUNC fills the vendor restriction's placeholder, which is the last
		// one in the SQL built so far.
		args.add(String.valueOf(Global.getGlobal().getUsuario().getCOD_FUNC()));
		if (venda != null) {
			// The payment form and billing type restrictions apply only when there is a sale; with
			// venda null, actions limited to a payment form are still listed.
			sql += restricao("DESCONTO_VOLUME_FORM_PAG", "COD_FORM") + restricao("DESCONTO_VOLUME_TIPO_PAG", "TIPO_FAT");
			args.add(String.valueOf(venda.getCOD_FORM()));
			args.add(String.valueOf(venda.getTIPO_FAT()));
		}
		// Optional filters: an id of 0 or less, or a null or empty tipo or geradoAuto, adds
		// nothing to the query.
		if (idDescontoVolume > 0) {
			sql += " AND DV.ID_DESCONTO_VOLUME = ?";
			args.add(String.valueOf(idDescontoVolume));
		}
		if (tipo != null && !tipo.isEmpty()) {
			sql += " AND DV.TIPO = ?";
			args.add(tipo);
		}
		// A null GERADO_AUTO counts as 'N', so asking for 'N' also returns actions with no flag.
		if (geradoAuto != null && !geradoAuto.isEmpty()) {
			sql += " AND COALESCE(DV.GERADO_AUTO,'N') = ?";
			args.add(geradoAuto);
		}
		sql += " ORDER BY DV.DESCRICAO";

		ArrayList<DescontoVolume> lista = new ArrayList<>();
		Cursor cursor = BancoDeDados.query(sql, args.toArray(new String[0]));
		// All rows are read and the cursor is closed before the per-action product queries run.
		for (boolean temRegistro = cursor.moveToFirst(); temRegistro; temRegistro = cursor.moveToNext()) {
			DescontoVolume dv = new DescontoVolume();
			dv.setID_DESCONTO_VOLUME(cursor.getInt(cursor.getColumnIndex("ID_DESCONTO_VOLUME")));
			dv.setDESCRICAO(cursor.getString(cursor.getColumnIndex("DESCRICAO")));
			dv.setTIPO(cursor.getString(cursor.getColumnIndex("TIPO")));
			dv.setDATA_INICIAL(data(cursor.getString(cursor.getColumnIndex("DATA_INICIAL"))));
			dv.setDATA_FINAL(data(cursor.getString(cursor.getColumnIndex("DATA_FINAL"))));
			dv.setQTD_MINIMA(cursor.getDouble(cursor.getColumnIndex("QTD_MINIMA")));
			dv.setQTD_BONIFICADA(cursor.getDouble(cursor.getColumnIndex("QTD_BONIFICADA")));
			dv.setDESC_PERC(cursor.getDouble(cursor.getColumnIndex("DESC_PERC")));
			dv.setCOD_AGR(cursor.getString(cursor.getColumnIndex("COD_AGR")));
			dv.setIMAGEM(cursor.getString(cursor.getColumnIndex("IMAGEM")));
			dv.setGERADO_AUTO(cursor.getString(cursor.getColumnIndex("GERADO_AUTO")));
			lista.add(dv);
		}
		cursor.close();

		// Without a sale, the item quantity subqueries look for ID_VENDA 0.
		int idVenda = venda != null ? venda.getID() : 0;
		for (DescontoVolume dv : lista) {
			if (venda != null) dv.setTabela(venda.getTABELA(), venda.getACRE_TABELA());
			// Example: in linked mode, an action with GERADO_AUTO 'S' still counts all sold items,
			// while one with 'N' or null counts only items saved with its ID_DESCONTO_VOLUME.
			boolean vinculados = somenteVinculados && !"S".equals(dv.getGERADO_AUTO());
			ArrayList<AgrupProd> requisitados = getProdutosRequisitados(dv, idVenda, vinculados, true);
			// Products are first taken from the action's groupers. The action's own product list
			// is used only when that returns nothing, so an action that has both keeps just the
			// grouper products.
			dv.setProdutosRequisitados(requisitados.isEmpty() ? getProdutosRequisitados(dv, idVenda, vinculados, false) : requisitados);
			// Bonus products are the product link rows of type 'B' for this action and sale.
			dv.setProdutosBonificados(DBDescontoVolumeProd.getDescontoVolumeProds(dv.getID_DESCONTO_VOLUME(), idVenda, "B"));
		}
		return lista;
	}

	/** Sem linhas na tabela de vinculo o desconto vale para todos; com linhas, so para o valor dado. */
	private static String restricao(String tabela, String coluna) {
		// Example for the vendor table: an action linked to vendors 10 and 20 is shown to vendor
		// 10 but not to vendor 30, and an action with no linked rows is shown to everyone. The
		// value placeholder appears only in the second subquery, so each call needs exactly one
		// argument.
		return " AND (NOT EXISTS (SELECT 1 FROM " + tabela + " X WHERE X.ID_DESCONTO_VOLUME = DV.ID_DESCONTO_VOLUME)"
				+ " OR EXISTS (SELECT 1 FROM " + tabela + " X WHERE X.ID_DESCONTO_VOLUME = DV.ID_DESCONTO_VOLUME AND X." + coluna + " = ?))";
	}

	private static Date data(String valor) {
		// Null or empty text becomes a null date instead of being parsed.
		return valor == null || valor.isEmpty() ? null : f.converterStringEmDateSemHoraFormatoBanco(valor);
	}

	/**
	 * Produtos requisitados: os dos agrupadores do desconto (COD_AGR e DESCONTO_VOLUME_AGRUP_INTERNO2)
	 * ou, sem agrupador, os do proprio desconto (DESCONTO_VOLUME_PROD), com a quantidade vendida (itens
	 * "V" fora de combo) na venda.
	 */
	private static ArrayList<AgrupProd> getProdutosRequisitados(DescontoVolume dv, int idVenda, boolean somenteVinculados, boolean porAgrupador) {
		String id = String.valueOf(dv.getID_DESCONTO_VOLUME());
		ArrayList<String> args = new ArrayList<>();
		// Argument order follows the final SQL: the sale id, and the optional action id, for the
		// quantity subquery come first, then the ids for the product subquery.
		args.add(String.valueOf(idVenda));
		String filtroItens = "";
		if (somenteVinculados) {
			filtroItens = " AND ITN.ID_DESCONTO_VOLUME = ?";
			args.add(id);
		}
		args.add(id);
		String produtos = "SELECT DP.COD_PROD, NULL AS COD_AGR FROM DESCONTO_VOLUME_PROD DP WHERE DP.ID_DESCONTO_VOLUME = ?";
		if (porAgrupador) {
			// Grouper mode takes every product of the action's COD_AGR plus those of its groupers
			// in DESCONTO_VOLUME_AGRUP_INTERNO2. This branch has two placeholders, hence the extra
			// id.
			produtos = "SELECT AP.COD_PROD, AP.COD_AGR FROM AGRUP_PROD AP WHERE AP.COD_AGR IN"
					+ " (SELECT AI.COD_AGR FROM DESCONTO_VOLUME_AGRUP_INTERNO2 AI WHERE AI.ID_DESCONTO_VOLUME = ?"
					+ " UNION SELECT DV.COD_AGR FROM DESCONTO_VOLUME DV WHERE DV.ID_DESCONTO_VOLUME = ?)";
			args.add(id);
		}
		// Grouping by product with MIN(COD_AGR) lists a product found in two groupers once, with
		// the smaller grouper code. The quantity sums only sold items ('V') that are not part of a
		// combo, and COALESCE turns no matching items into 0. The JOIN drops products that are
		// missing from PRODUTOS.
		Cursor cursor = BancoDeDados.query(
				"SELECT X.COD_PROD, MIN(X.COD_AGR) AS COD_AGR, P.DESCRICAO AS DESC_PROD,"
						+ " (SELECT COALESCE(SUM(ITN.QTD),0) FROM VENDA_ITN ITN WHERE ITN.COD_PROD = X.COD_PROD AND ITN.ID_VENDA = ?"
						+ " AND ITN.TIPO = 'V' AND COALESCE(ITN.ID_COMBO_ITN,0) = 0" + filtroItens + ") AS QTD_NA_VENDA"
						+ " FROM (" + produtos + ") X JOIN PRODUTOS P ON (P.COD_PROD = X.COD_PROD)"
						+ " GROUP BY X.COD_PROD, P.DESCRICAO ORDER BY P.DESCRICAO",
				args.toArray(new String[0]));
		ArrayList<AgrupProd> lista = new ArrayList<>();
		for (boolean temRegistro = cursor.moveToFirst(); temRegistro; temRegistro = cursor.moveToNext()) {
			AgrupProd prod = new AgrupProd();
			prod.setCOD_PROD(cursor.getString(cursor.getColumnIndex("COD_PROD")));
			prod.setCOD_AGR(cursor.getString(cursor.getColumnIndex("COD_AGR")));
			prod.setDesc_produto(cursor.getString(cursor.getColumnIndex("DESC_PROD")));
			prod.setQtd_na_venda(cursor.getDouble(cursor.getColumnIndex("QTD_NA_VENDA")));
			lista.add(prod);
		}
		cursor.close();
		return lista;
	}

	/**
	 * Writes one product-to-grouper link, replacing an existing one on key conflict.
	 */
	public static long gravarAgrupProd(AgrupProd obj) {
		ContentValues valores = new ContentValues();
		valores.put("COD_AGR", obj.getCOD_AGR());
		valores.put("COD_PROD", obj.getCOD_PROD());
		return BancoDeDados.update("AGRUP_PROD", null, valores, CONFLICT_REPLACE);
	}

	/**
	 * Clears every product-to-grouper link; after this, grouper lookups in listar find nothing and
	 * fall back to each action's own product list.
	 */
	public static void apagarAgrupProd() {
		BancoDeDados.execSQL("DELETE FROM AGRUP_PROD");
	}
}
