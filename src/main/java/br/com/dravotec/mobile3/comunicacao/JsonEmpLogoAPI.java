/*
 * Fetches the company logo through the paged API step: the stored logo is deleted, each row
 * becomes an EmpLogo, and JsonTabelas follows with 0 as its last argument.
 */
package br.com.dravotec.mobile3.comunicacao;

import android.content.Context;

import br.com.dravotec.mobile3.bd.DBEmpLogo;
import br.com.dravotec.mobile3.beans.EmpLogo;
import br.com.dravotec.mobile3.validacoes.SGIRunnable;

/**
 * Logotipo da empresa (EMP_LOGO, API /emp-logo); em seguida as demais tabelas (JsonTabelas).
 */
public class JsonEmpLogoAPI extends JsonTabelaAPI {

	public JsonEmpLogoAPI(Context context, boolean sincronizacaoTotal, SGIRunnable<String> runnable) {
		super(context, sincronizacaoTotal, runnable, "Logo da Empresa", "emp-logo", true, DBEmpLogo::apagar,
				linha -> DBEmpLogo.gravar(ler(linha, EmpLogo.class)),
				() -> new JsonTabelas(context, sincronizacaoTotal, runnable, 0));
	}
}
