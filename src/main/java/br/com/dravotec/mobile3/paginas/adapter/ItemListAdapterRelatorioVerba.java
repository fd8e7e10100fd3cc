/*
 * Fills a list with one row per RelatorioVerba of the budget report, using the item_list_relatorio
 * layout shared by the report adapters. getView reuses a recycled row through the ViewHolder kept
 * in its tag and then fills it. The title gets the order code and billing type, the second line
 * the client name, the detail line the order date and payment method, and the two amount slots the
 * net total and the budget. Each optional field is checked for null, so a row with missing fields
 * still renders with those parts blank.
 */
package br.com.dravotec.mobile3.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.beans.RelatorioVerba;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.List;

/**
 * Vendas do relatorio de verba; a linha "VG" (verbas liberadas) nao tem cliente nem data.
 */
public class ItemListAdapterRelatorioVerba extends BaseAdapter {
	/**
	 * Holder of the row bound most recently; getView reassigns it on every call before writing to
	 * it.
	 */
	ViewHolder holder;

	public ItemListAdapterRelatorioVerba(Context mContext, List<RelatorioVerba> lista) {
		this.mContext = mContext;
		this.lista = lista;
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id names the same row only while the list order
		// stays the same.
		return position;
	}

	@Override
	public int getCount() {
		return lista.size();
	}

	@Override
	public RelatorioVerba getItem(int position) {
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
		RelatorioVerba item = getItem(position);
		// The billing type is appended after a space only when present, so an order 123 with no
		// type reads "Pedido: 123".
		holder.titulo.setText("Pedido: " + item.getCOD_PED() + (item.getTIPO_FAT() == null ? "" : " " + item.getTIPO_FAT()));
		holder.descricao.setText(item.getNOME_CLI() == null ? "" : item.getNOME_CLI());
		// The date and the payment method are each dropped when null, and the two spaces come only
		// with the payment method, so a row with neither shows an empty detail line.
		holder.detalhe.setText((item.getDT_PEDIDO() == null ? "" : f.converterDateEmStringSemHora(item.getDT_PEDIDO())) + (item.getFORMA_PAG() == null ? "" : "  " + item.getFORMA_PAG()));
		holder.valor.setText("Líquido: " + f.formatoMoeda(item.getTOTAL_LIQ()));
		holder.valor2.setText("Verba: " + f.formatoMoeda(item.getVERBA()));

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
	private List<RelatorioVerba> lista;
}
