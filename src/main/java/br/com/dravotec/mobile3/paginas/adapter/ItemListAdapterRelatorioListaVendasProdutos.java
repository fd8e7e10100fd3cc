/*
 * Fills a list with one row per RelatorioVendasProduto of the sales-by-product report, using the
 * item_list_relatorio layout shared by the report adapters. getView inflates a row only when no
 * recycled row is passed in, and otherwise reads the ViewHolder back from the row tag. It then
 * writes product code and description, quantity, total sales and generated budget into the row.
 * getCount and getItem read the constructor's list directly.
 */
package br.com.dravotec.mobile3.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.beans.RelatorioVendasProduto;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.List;

/**
 * Produtos do relatorio de vendas por produto.
 */
public class ItemListAdapterRelatorioListaVendasProdutos extends BaseAdapter {
	/**
	 * Holder of the row bound most recently; getView reassigns it on every call before writing to
	 * it.
	 */
	ViewHolder holder;

	public ItemListAdapterRelatorioListaVendasProdutos(Context mContext, List<RelatorioVendasProduto> lista) {
		this.mContext = mContext;
		this.lista = lista;
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id names the same product only while the list order
		// stays the same.
		return position;
	}

	@Override
	public int getCount() {
		return lista.size();
	}

	@Override
	public RelatorioVendasProduto getItem(int position) {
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
		RelatorioVendasProduto item = getItem(position);
		// The title has the form "<COD_PROD> - <DESCRICAO>".
		holder.titulo.setText(item.getCOD_PROD() + " - " + item.getDESCRICAO());
		holder.descricao.setText("Quantidade: " + item.getQTD_ITENS());
		// There is no date line in this report, so every row hides the detail slot and a recycled
		// row cannot show a stale one.
		holder.detalhe.setVisibility(View.GONE);
		holder.valor.setText("Total: " + f.formatoMoeda(item.getTOTAL_VENDAS()));
		holder.valor2.setText("Verba gerada: " + f.formatoMoeda(item.getVERBA_GERADA()));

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
	private List<RelatorioVendasProduto> lista;
}
