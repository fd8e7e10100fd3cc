/*
 * Binds server rows held in a TJSONArray to the shared report layout: document, a name, due date,
 * value and a paid amount. The public constructor reads the supplier and the paid value. The
 * protected one lets a subclass choose the keys for the name and the paid amount and the label for
 * that amount. The document, due date and value keys stay fixed for both. Rows are recycled
 * through a ViewHolder kept in the view tag.
 */
package br.com.dravotec.mobile3.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.validacoes.f;

import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

/**
 * Contas a pagar recebidas do servidor (DOCUMENTO, FORNECEDOR, DT_VENCIMENTO, VALOR, VL_PAGO); a subclasse
 * mostra as contas a receber com o nome e o valor recebido delas.
 */
public class ItemListAdapterRelatorioListaContasPagar extends BaseAdapter {
	ViewHolder holder;

	/**
	 * Set once by the constructor and read by getView for every row, so one adapter shows only one
	 * kind of account.
	 */
	private final String chaveNome, chavePago, rotuloPago;

	public ItemListAdapterRelatorioListaContasPagar(Context mContext, TJSONArray lista) {
		// These defaults give the payable view: FORNECEDOR as the name and VL_PAGO labelled
		// "Pago:".
		this(mContext, lista, "FORNECEDOR", "VL_PAGO", "Pago: ");
	}

	protected ItemListAdapterRelatorioListaContasPagar(Context mContext, TJSONArray lista, String chaveNome, String chavePago, String rotuloPago) {
		this.mContext = mContext;
		this.lista = lista;
		this.chaveNome = chaveNome;
		this.chavePago = chavePago;
		this.rotuloPago = rotuloPago;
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
	public TJSONObject getItem(int position) {
		return lista.getAsJsonObject(position);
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
		TJSONObject item = getItem(position);
		holder.titulo.setText("Documento: " + texto(item, "DOCUMENTO"));
		holder.descricao.setText(texto(item, chaveNome));
		// The due date goes through two steps. The database text is parsed into a date, then
		// written back without the time.
		holder.detalhe.setText("Vencimento: " + f.converterDateEmStringSemHora(f.converterStringEmDateSemHoraFormatoBanco(texto(item, "DT_VENCIMENTO"))));
		// Amounts are read with getDouble. Only the text fields go through texto.
		holder.valor.setText("Valor: " + f.formatoMoeda(item.getDouble("VALOR")));
		holder.valor2.setText(rotuloPago + f.formatoMoeda(item.getDouble(chavePago)));

		return rowView;
	}

	private static String texto(TJSONObject item, String chave) {
		// When getString gives null, the field shows empty. For example, a null DOCUMENTO leaves
		// just the label "Documento:".
		return item.getString(chave) == null ? "" : item.getString(chave);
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
	private TJSONArray lista;
}
