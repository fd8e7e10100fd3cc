package br.com.dravotec.mobile3.paginas.adapter;

import android.content.Context;

import br.com.dravotec.mobile3.beans.MetaSite;

import java.util.List;

/**
 * Metas do site com o vendido calculado pelo servidor, nas linhas de ItemListAdapterMetas.
 */
public class ItemListAdapterMetasSite extends ItemListAdapterMetas {

	public ItemListAdapterMetasSite(Context mContext, List<MetaSite> lista) {
		super(mContext, lista);
	}
}
