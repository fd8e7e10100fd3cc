/*
 * Fills a list with one row per Venda of the sales-by-billing-date report. Each row is inflated
 * from the item_list_relatorio layout that the other report adapters also use. getCount and
 * getItem read straight from the list passed to the constructor. getView reuses a recycled row
 * when the list passes one in and keeps that row's ViewHolder in its tag, so the five findViewById
 * lookups run only when a row is first inflated.
 */
package br.com.dravotec.mobile3.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.beans.Venda;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.ArrayList;

/**
 * Vendas do relatorio de vendas por data de faturamento.
 */
public class ItemListAdapterRelatorioListaVendas extends BaseAdapter {
	/**
	 * Holder of the row bound most recently; getView reassigns it on every call before writing to
	 * it.
	 */
	ViewHolder holder;

	public ItemListAdapterRelatorioListaVendas(Context mContext, ArrayList<Venda> lista) {
		this.mContext = mContext;
		this.lista = lista;
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id names the same sale only while the list order
		// stays the same.
		return position;
	}

	@Override
	public int getCount() {
		return lista.size();
	}

	@Override
	public Venda getItem(int position) {
		return lista.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// A null convertView means there is no row to recycle, so a new row is inflated and tagged
		// with its holder.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.item_list_relatorio, null);
			holder = new ViewHolder(rowView);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		Venda item = getItem(position);
		holder.titulo.setText("Pedido: " + item.getCODIGO() + " - " + item.getTIPO_FAT());
		holder.descricao.setText(item.getCOD_CLI() + " - " + item.getNOME_CLI());
		// When the billing date is null the date part is empty, leaving the label, two spaces and
		// the status.
		holder.detalhe.setText("Faturado: " + (item.getDATA_FATURADO() == null ? "" : f.converterDateEmStringSemHora(item.getDATA_FATURADO())) + "  " + item.getSTATUS());
		holder.valor.setText("Total: " + f.formatoMoeda(item.getTotalVenda()));
		// This report has one amount per sale, so every row hides the second value slot.
		holder.valor2.setVisibility(View.GONE);

		return rowView;
	}

	public class ViewHolder {
		TextView titulo, descricao, detalhe, valor, valor2;

		public ViewHolder(View v) {
			titulo = (TextView) v.findViewById(R.id.tv_item_relatorio_titulo);
			descricao = (TextView) v.findViewById(R.id.tv_item_relatorio_descricao);
			detalhe = (TextView) v.findViewById(R.id.tv_item_relatorio_detalhe);
			valor = (TextView) v.findViewById(R.id.tv_item_relatorio_valor);
			valor2 = (TextView) v.findViewById(R.id.tv_item_relatorio_valor2);
		}
	}

	private Context mContext;
	private ArrayList<Venda> lista;
}
