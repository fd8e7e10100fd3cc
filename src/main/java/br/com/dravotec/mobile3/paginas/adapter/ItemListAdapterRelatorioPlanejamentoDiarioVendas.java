/*
 * Fills a list with one row per Agenda entry of the daily sales plan, using the
 * item_list_relatorio layout shared by the report adapters. getView reuses a recycled row through
 * the ViewHolder kept in its tag. It then fills the title with the client code and the client's
 * trade name, looked up through DBCliente. The rest of the row shows the entry title, hour and
 * status, the target and the amount sold. getCount and getItem read the constructor's list
 * directly.
 */
package br.com.dravotec.mobile3.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.bd.DBCliente;
import br.com.dravotec.mobile3.beans.Agenda;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.List;

/**
 * Agendamentos do dia no planejamento diario de vendas: cliente, hora, meta e vendido.
 */
public class ItemListAdapterRelatorioPlanejamentoDiarioVendas extends BaseAdapter {
	/**
	 * Holder of the row bound most recently; getView reassigns it on every call before writing to
	 * it.
	 */
	ViewHolder holder;

	public ItemListAdapterRelatorioPlanejamentoDiarioVendas(Context mContext, List<Agenda> lista) {
		this.mContext = mContext;
		this.lista = lista;
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id names the same appointment only while the list
		// order stays the same.
		return position;
	}

	@Override
	public int getCount() {
		return lista.size();
	}

	@Override
	public Agenda getItem(int position) {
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
		Agenda item = getItem(position);
		// The Agenda holds only the client code, so the trade name is fetched through DBCliente
		// each time a row is bound, including when a row is recycled while scrolling.
		holder.titulo.setText(item.getCod_cli() + " - " + DBCliente.getCliente(item.getCod_cli()).getFANT_CLI());
		holder.descricao.setText(item.getTitulo());
		// The hour and the status are separated by two spaces on the detail line.
		holder.detalhe.setText("Hora: " + item.getHora() + "  " + item.getStatus());
		holder.valor.setText("Meta: " + f.formatoMoeda(item.getMeta()));
		holder.valor2.setText("Vendido: " + f.formatoMoeda(item.getVendido()));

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
	private List<Agenda> lista;
}
