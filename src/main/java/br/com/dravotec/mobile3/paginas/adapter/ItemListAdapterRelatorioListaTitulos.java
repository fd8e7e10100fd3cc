/*
 * Binds a list of ContasReceber to rows of the titles report layout, recycling rows through a
 * ViewHolder kept in the view tag. Each row shows the account id, the client code and trade name,
 * the document with its city, the due date, and the value with its balance.
 */
package br.com.dravotec.mobile3.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.beans.ContasReceber;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.List;

/**
 * Titulos a receber do relatorio de titulos. tv_relatorio_titulos_item_cd_cont_rc guarda o CD_CONT_RC que
 * a pagina le ao tocar na linha.
 */
public class ItemListAdapterRelatorioListaTitulos extends BaseAdapter {
	ViewHolder holder;

	public ItemListAdapterRelatorioListaTitulos(Context mContext, List<ContasReceber> contas) {
		this.mContext = mContext;
		// The list is kept by reference. getCount and getItem read it on every call.
		this.contas = contas;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return contas.size();
	}

	@Override
	public ContasReceber getItem(int position) {
		return contas.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.item_list_relatorio_titulos, null);
			holder = new ViewHolder(rowView);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		ContasReceber conta = contas.get(position);
		// The id is written on every bind, so a recycled row always holds the id of the title now
		// at its position.
		holder.cdContRc.setText(conta.getCD_CONT_RC());
		holder.cliente.setText(conta.getCOD_CLI() + " - " + conta.getFANT_CLI());
		// A null city shows as empty rather than as the text "null", which string concatenation
		// would otherwise produce.
		holder.documento.setText("Documento: " + conta.getNR_DOC() + "  " + (conta.getNOM_CID() == null ? "" : conta.getNOM_CID()));
		// The date helper is only called with a non-null date. A null due date leaves just the
		// label.
		holder.vencimento.setText("Vencimento: " + (conta.getDT_VENC() == null ? "" : f.converterDateEmStringSemHora(conta.getDT_VENC())));
		// Value and balance share one line, and both go through the same money formatter.
		holder.valor.setText("Valor: " + f.formatoMoeda(conta.getVALOR()) + "  Saldo: " + f.formatoMoeda(conta.getSaldo()));
		return rowView;
	}

	public class ViewHolder {
		TextView cdContRc, cliente, documento, vencimento, valor;

		public ViewHolder(View v) {
			cdContRc = (TextView) v.findViewById(R.id.tv_relatorio_titulos_item_cd_cont_rc);
			cliente = (TextView) v.findViewById(R.id.tv_relatorio_titulos_item_cliente);
			documento = (TextView) v.findViewById(R.id.tv_relatorio_titulos_item_documento);
			vencimento = (TextView) v.findViewById(R.id.tv_relatorio_titulos_item_vencimento);
			valor = (TextView) v.findViewById(R.id.tv_relatorio_titulos_item_valor);
		}
	}

	private Context mContext;
	private List<ContasReceber> contas;
}
