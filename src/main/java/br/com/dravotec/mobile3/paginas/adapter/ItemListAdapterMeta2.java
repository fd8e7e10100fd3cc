package br.com.dravotec.mobile3.paginas.adapter;

import android.content.Context;

import br.com.dravotec.mobile3.beans.Meta2;

import java.util.ArrayList;

/**
 * Metas (versao 2) com o vendido no periodo, nas linhas de ItemListAdapterMetas.
 */
public class ItemListAdapterMeta2 extends ItemListAdapterMetas {

	public ItemListAdapterMeta2(Context mContext, ArrayList<Meta2> lista) {
		super(mContext, lista);
	}
}
