/*
 * Shows goals as item_list_relatorio rows: description as the title, the period from start to end,
 * the goal value, and the amount sold with its share of the goal. The constructor takes a list of
 * any Meta subtype, which lets the Meta2 and MetaSite adapters reuse it by only passing their list
 * up. getView reads each goal through getItem and hides the detail line on every bind.
 */
package br.com.dravotec.mobile3.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.beans.Meta;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.Date;
import java.util.List;

/**
 * Metas do vendedor com o vendido no periodo.
 */
public class ItemListAdapterMetas extends BaseAdapter {
	/**
	 * Reassigned on every getView call and used only within it.
	 */
	ViewHolder holder;

	public ItemListAdapterMetas(Context mContext, List<? extends Meta> lista) {
		this.mContext = mContext;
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
	public Meta getItem(int position) {
		return lista.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with a null root, so the row's own layout_ attributes are not applied.
			rowView = inflater.inflate(R.layout.item_list_relatorio, null);
			holder = new ViewHolder(rowView);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		Meta item = getItem(position);
		holder.titulo.setText(item.getDESCRICAO());
		holder.descricao.setText(periodo(item.getDATA_INICIAL(), item.getDATA_FINAL()));
		// Set on every bind, not only at inflation, because recycled rows also pass through here.
		holder.detalhe.setVisibility(View.GONE);
		holder.valor.setText("Meta: " + f.formatoMoeda(item.getVALOR()));
		holder.valor2.setText(vendido(item.getVENDIDO(), item.getVALOR()));

		return rowView;
	}

	private static String periodo(Date inicio, Date fim) {
		// A missing date becomes empty text on its side, e.g. no end date yields the start
		// followed by " a ".
		return (inicio == null ? "" : f.converterDateEmStringSemHora(inicio)) + " a " + (fim == null ? "" : f.converterDateEmStringSemHora(fim));
	}

	private static String vendido(double vendido, double meta) {
		// The percentage appears only for a positive goal, which also avoids dividing by zero; 750
		// sold of 1000 gives 75.0 with one decimal, in the default locale's decimal mark. A zero
		// or negative goal shows the amount alone.
		return "Vendido: " + f.formatoMoeda(vendido) + (meta > 0 ? String.format(" (%.1f%%)", vendido * 100 / meta) : "");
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

	/**
	 * Set only by the constructor; the list is held by reference, not copied.
	 */
	private Context mContext;
	private List<? extends Meta> lista;
}
