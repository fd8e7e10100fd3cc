/*
 * Lists Verba records, one row each, showing the record's id, its description, its month and year,
 * and its value formatted as money. The row is inflated and its views are looked up only when no
 * recycled view is passed; the ViewHolder then rides in the view's tag. The context and the list,
 * declared at the bottom, are used by reference.
 */
package br.com.dravotec.mobile3.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.beans.Verba;
import br.com.dravotec.mobile3.validacoes.f;

import java.text.SimpleDateFormat;
import java.util.List;

public class ItemListAdapterVerbas extends BaseAdapter {
	ViewHolder holder;

	public ItemListAdapterVerbas(Context mContext, List<Verba> verbas) {
		this.mContext = mContext;
		this.verbas = verbas;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		// Reads the constructor's list directly, so a null list fails here.
		return verbas.size();
	}

	@Override
	public Verba getItem(int position) {
		return verbas.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			rowView = inflater.inflate(R.layout.item_list_verba, null);
			holder = new ViewHolder();

			holder.id = (TextView) rowView.findViewById(R.id.tv_item_lista_verba_id);
			holder.descricao = (TextView) rowView.findViewById(R.id.tv_item_lista_verba_descricao);
			holder.mes = (TextView) rowView.findViewById(R.id.tv_item_lista_verba_mes);
			holder.valor = (TextView) rowView.findViewById(R.id.tv_item_lista_verba_valor);

			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		Verba verba = verbas.get(position);
		// For a null entry every text is skipped, so the row keeps whatever a previous record
		// wrote into it.
		if (verba != null) {
			// Appending "" turns the id into a String, so setText takes text rather than the int
			// overload, which treats its argument as a resource id.
			holder.id.setText(verba.getID_VERBA() + "");
			holder.descricao.setText(verba.getDESCRICAO());

			// The pattern prints a two-digit month, a slash and a four-digit year; the day is left
			// out.
			SimpleDateFormat sdf = new SimpleDateFormat("MM/yyyy");

			holder.mes.setText("Mês: " + sdf.format(verba.getDATA_VERBA()));
			holder.valor.setText("Valor: " + f.formatoMoeda(verba.getVALOR()));//valor
		}

		return rowView;
	}

	public class ViewHolder {
		TextView id, descricao, mes, valor;
	}

	// region VARIAVEIS
	private Context mContext;
	private List<Verba> verbas;
	// endregion
}
