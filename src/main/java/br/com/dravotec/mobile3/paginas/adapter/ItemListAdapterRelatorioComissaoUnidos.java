/*
 * Binds a list of RelatorioComissaoUnidos beans to rows of the shared report layout, recycling
 * rows through a ViewHolder kept in the view tag. Each row shows the code with its billing type,
 * the client name, the order date and the final commission. The billing type also decides which
 * amount goes in the first value line.
 */
package br.com.dravotec.mobile3.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.beans.RelatorioComissaoUnidos;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.List;

/**
 * Vendas do relatorio de comissao (UNIDOS); nas bonificacoes (BON) mostra o valor bonificado.
 */
public class ItemListAdapterRelatorioComissaoUnidos extends BaseAdapter {
	ViewHolder holder;

	public ItemListAdapterRelatorioComissaoUnidos(Context mContext, List<RelatorioComissaoUnidos> lista) {
		this.mContext = mContext;
		// The list is kept by reference. getCount and getItem read it on every call.
		this.lista = lista;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return lista.size();
	}

	@Override
	public RelatorioComissaoUnidos getItem(int position) {
		return lista.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.item_list_relatorio, null);
			holder = new ViewHolder(rowView);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		RelatorioComissaoUnidos item = getItem(position);
		// The billing type is joined as it is, so a null type shows as the text "null".
		holder.titulo.setText("Venda: " + item.getCODIGO() + " - " + item.getTIPO_FAT());
		holder.descricao.setText(item.getNOME_CLI());
		holder.detalhe.setText("Data: " + item.getDATA_PEDIDO());
		// Calling equals on the constant keeps a null billing type from throwing. A null type,
		// like any type other than BON, falls to the net total. For example, a BON sale shows only
		// its bonus value, while a sale of any other type shows TOTAL_LIQ.
		if ("BON".equals(item.getTIPO_FAT())) {
			holder.valor.setText("Bonificação: " + f.formatoMoeda(item.getBONIFICACAO()));
		} else {
			holder.valor.setText("Líquido: " + f.formatoMoeda(item.getTOTAL_LIQ()));
		}
		// Commission always comes from COMISSAO_FINAL, on bonus rows as well.
		holder.valor2.setText("Comissão: " + f.formatoMoeda(item.getCOMISSAO_FINAL()));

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
	private List<RelatorioComissaoUnidos> lista;
}
