/*
 * Synchronizes the sales-funnel stages, deleting the local ones before writing each received row,
 * and then starts JsonFunilVendasMtPerdaAPI.
 */
package br.com.dravotec.mobile3.comunicacao;

import android.content.Context;

import br.com.dravotec.mobile3.bd.DBFunilVendasEtapa;
import br.com.dravotec.mobile3.beans.FunilVendasEtapa;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.validacoes.SGIRunnable;

/**
 * Etapas do funil de vendas (API /funil-vendas-etapa), so com o funil liberado; em seguida JsonFunilVendasMtPerdaAPI.
 */
public class JsonFunilVendasEtapaAPI extends JsonTabelaAPI {

	public JsonFunilVendasEtapaAPI(Context context, boolean sincronizacaoTotal, SGIRunnable<String> runnable) {
		// Without the funnel, executar is false, so the base step returns without deleting or
		// fetching anything and still runs JsonFunilVendasMtPerdaAPI afterwards.
		super(context, sincronizacaoTotal, runnable, "Etapas do Funil de Vendas", "funil-vendas-etapa",
				Global.getGlobal().getEmpresa().canFunilVendas(), DBFunilVendasEtapa::delete,
				linha -> DBFunilVendasEtapa.gravar(new FunilVendasEtapa(linha)),
				() -> new JsonFunilVendasMtPerdaAPI(context, sincronizacaoTotal, runnable));
	}
}
