/*
 * Downloads the sales regions from the /regiao endpoint through JsonTabelaAPI and saves each row
 * with DBRegiao. It then starts JsonCidade with the same context, sync mode and callback.
 */
package br.com.dravotec.mobile3.comunicacao;

import android.content.Context;

import br.com.dravotec.mobile3.bd.DBRegiao;
import br.com.dravotec.mobile3.beans.Regiao;
import br.com.dravotec.mobile3.validacoes.SGIRunnable;

/**
 * Regioes de venda (API /regiao); em seguida JsonCidade, nos dois transportes.
 */
public class JsonRegiao extends JsonTabelaAPI {

	public JsonRegiao(Context context, boolean sincronizacaoTotal, SGIRunnable<String> runnable) {
		super(context, sincronizacaoTotal, runnable, "Regiões", "regiao", true, null,
				linha -> new DBRegiao().gravarRegiao(new Regiao(linha)),
				() -> new JsonCidade(context, sincronizacaoTotal, runnable));
	}
}
