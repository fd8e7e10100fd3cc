package br.com.dravotec.mobile3.comunicacao;

import android.content.Context;

import com.embarcadero.javaandroid.TJSONObject;

/**
 * Busca no servidor o relatorio de contas a receber do periodo (e situacao) pedido, como o de contas a pagar.
 */
public class JsonRelatorioContasReceber extends JsonRelatorioContasPagar {

	public JsonRelatorioContasReceber(Context context, TJSONObject parametros, OnResult onResult) {
		super(context, parametros, onResult, "contas-receber", "Buscando contas a receber...");
	}
}
