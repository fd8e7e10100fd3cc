package br.com.dravotec.mobile3.comunicacao;

import android.content.Context;

import br.com.dravotec.mobile3.bd.DBFornecedor;
import br.com.dravotec.mobile3.beans.Fornecedor;
import br.com.dravotec.mobile3.validacoes.SGIRunnable;

/**
 * Fornecedores com os bloqueios do vendedor e da cidade (BLOQ_VENDEDOR, BLOQ_CIDADE; API /fornecedor);
 * em seguida as metas, pelo transporte configurado.
 */
public class JsonBloqVend extends JsonTabelaAPI {

	public JsonBloqVend(Context context, boolean sincronizacaoTotal, SGIRunnable<String> runnable) {
		super(context, sincronizacaoTotal, runnable, "Bloqueios de Fornecedores", "fornecedor", true, null,
				linha -> new DBFornecedor().gravarFornecedor(new Fornecedor(linha)),
				() -> {
					if (usaAPI()) new JsonMetaAPI(context, sincronizacaoTotal, runnable);
					else new JsonMeta(context, sincronizacaoTotal, runnable);
				});
	}
}
