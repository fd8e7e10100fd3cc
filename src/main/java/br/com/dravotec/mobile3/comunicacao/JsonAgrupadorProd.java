/*
 * Synchronizes the product-group links: the base step deletes them through apagarAgrupProd, then
 * maps each received row onto an AgrupProd by column name and stores it.
 */
package br.com.dravotec.mobile3.comunicacao;

import android.content.Context;

import br.com.dravotec.mobile3.bd.DBDescontoVolume;
import br.com.dravotec.mobile3.beans.AgrupProd;
import br.com.dravotec.mobile3.validacoes.SGIRunnable;

/**
 * Produtos dos agrupadores (AGRUP_PROD, API /agrup-prod); em seguida os tipos de nota, pelo transporte
 * configurado.
 */
public class JsonAgrupadorProd extends JsonTabelaAPI {

	public JsonAgrupadorProd(Context context, boolean sincronizacaoTotal, SGIRunnable<String> runnable) {
		super(context, sincronizacaoTotal, runnable, "Agrupadores de Produtos", "agrup-prod", true,
				DBDescontoVolume::apagarAgrupProd,
				linha -> DBDescontoVolume.gravarAgrupProd(ler(linha, AgrupProd.class)),
				() -> {
					// The transport is checked only when this step ends, so the next task follows
					// the configuration at that moment; either way the note types come next.
					if (usaAPI()) new JsonTipoNotaAPI(context, sincronizacaoTotal, runnable);
					else new JsonTipoNota(context, sincronizacaoTotal, runnable);
				});
	}
}
