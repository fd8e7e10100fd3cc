/*
 * Shows each JSON object of a server report array as one row in the shared report layout. Rows are
 * recycled through a ViewHolder kept in the view tag. Fields are read through two helpers that
 * turn a missing or JSON null key into an empty string or 0, so an object missing some keys still
 * binds.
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

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Vendas do relatorio de comissao por venda recebido do servidor (CODIGO, DATA_PEDIDO, NOME_CLI, LIQUIDO, BONIFICACAO, COMISSAO).
 */
public class ItemListAdapterRelatorioComissaoPorVenda extends BaseAdapter {
	ViewHolder holder;

	public ItemListAdapterRelatorioComissaoPorVenda(Context mContext, JsonArray lista) {
		this.mContext = mContext;
		// The array is kept by reference. getCount and getItem read it on every call.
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
	public JsonObject getItem(int position) {
		// Gson's getAsJsonObject throws if the element is not a JSON object, so every element of
		// the array must be one.
		return lista.get(position).getAsJsonObject();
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
		JsonObject item = getItem(position);
		holder.titulo.setText("Venda: " + texto(item, "CODIGO"));
		holder.descricao.setText(texto(item, "NOME_CLI"));
		holder.detalhe.setText("Data: " + texto(item, "DATA_PEDIDO"));
		// Net and bonus share one text view. A missing LIQUIDO or BONIFICACAO is formatted as the
		// money value of 0, not left blank.
		holder.valor.setText("Líquido: " + f.formatoMoeda(numero(item, "LIQUIDO")) + "  Bonificação: " + f.formatoMoeda(numero(item, "BONIFICACAO")));
		holder.valor2.setText("Comissão: " + f.formatoMoeda(numero(item, "COMISSAO")));

		return rowView;
	}

	private static String texto(JsonObject item, String chave) {
		// For example, {"NOME_CLI": null} and an object with no NOME_CLI both give an empty
		// string. A present value goes through getAsString, so a number comes back as its text.
		return item.has(chave) && !item.get(chave).isJsonNull() ? item.get(chave).getAsString() : "";
	}

	private static double numero(JsonObject item, String chave) {
		// Missing and null both give 0, so a report without BONIFICACAO shows a zero bonus. A
		// string value must parse as a number, or getAsDouble throws.
		return item.has(chave) && !item.get(chave).isJsonNull() ? item.get(chave).getAsDouble() : 0;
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
	private JsonArray lista;
}
