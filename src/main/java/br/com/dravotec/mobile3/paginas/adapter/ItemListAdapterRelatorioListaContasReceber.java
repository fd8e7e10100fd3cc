package br.com.dravotec.mobile3.paginas.adapter;

import android.content.Context;

import com.embarcadero.javaandroid.TJSONArray;

/**
 * Contas a receber recebidas do servidor (DOCUMENTO, NOME_CLI, DT_VENCIMENTO, VALOR, VL_RECEBIDO).
 */
public class ItemListAdapterRelatorioListaContasReceber extends ItemListAdapterRelatorioListaContasPagar {

	public ItemListAdapterRelatorioListaContasReceber(Context mContext, TJSONArray lista) {
		super(mContext, lista, "NOME_CLI", "VL_RECEBIDO", "Recebido: ");
	}
}
