package br.com.dravotec.mobile3.comunicacao;

import android.content.Context;

import br.com.dravotec.mobile3.bd.DBFunilVendas;
import br.com.dravotec.mobile3.beans.FunilVendas;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.validacoes.SGIRunnable;

/**
 * Registros do funil de vendas (API /funil-vendas), so com o funil liberado; em seguida JsonVenTab.
 */
public class JsonFunilVendas extends JsonTabelaAPI {

	public JsonFunilVendas(Context context, boolean sincronizacaoTotal, SGIRunnable<String> runnable) {
		super(context, sincronizacaoTotal, runnable, "Funil de Vendas", "funil-vendas",
				Global.getGlobal().getEmpresa().canFunilVendas(), null,
				linha -> DBFunilVendas.gravar(new FunilVendas(linha)),
				() -> new JsonVenTab(context, sincronizacaoTotal, runnable));
	}
}
