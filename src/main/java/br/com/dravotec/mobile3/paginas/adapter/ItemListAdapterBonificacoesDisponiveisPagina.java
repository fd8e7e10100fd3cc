/*
 * Binds a list of JuncaoAcaoPromocional entries to rows of
 * item_list_bonificacoes_disponiveis_pagina. getView inflates a row only when none is recycled and
 * keeps the row's views in a ViewHolder stored as its tag. For entries that carry a volume bonus,
 * it fills code, description, rule and a current-of-total count, then tints the row. The list is
 * held by reference, so changes to it show once the owner calls notifyDataSetChanged.
 */
package br.com.dravotec.mobile3.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.beans.DescontoVolume;
import br.com.dravotec.mobile3.beans.JuncaoAcaoPromocional;

import java.util.ArrayList;

/**
 * Grade das bonificacoes por volume que a venda alcancou: descricao, regra e quanto ja foi
 * bonificado do total disponivel.
 */
public class ItemListAdapterBonificacoesDisponiveisPagina extends BaseAdapter {

	/**
	 * Holder of the row bound last; getView reassigns it on each call, so it means something only
	 * inside that call.
	 */
	ViewHolder holder;

	private Context mContext;
	private ArrayList<JuncaoAcaoPromocional> acoes;

	public ItemListAdapterBonificacoesDisponiveisPagina(Context c, ArrayList<JuncaoAcaoPromocional> acoes) {
		mContext = c;
		this.acoes = acoes;
	}

	public int getCount() {
		return acoes.size();
	}

	public JuncaoAcaoPromocional getItem(int position) {
		return acoes.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		LinearLayout base;
		TextView cod;
		TextView descricao;
		TextView regra;
		TextView total;

		public ViewHolder(View view) {
			base = view.findViewById(R.id.ll_list_item_bonificacoes_disponiveis_pagina_base);
			cod = view.findViewById(R.id.tv_list_item_bonificacoes_disponiveis_pagina_cod);
			descricao = view.findViewById(R.id.tv_list_item_bonificacoes_disponiveis_pagina_descricao);
			regra = view.findViewById(R.id.tv_list_item_bonificacoes_disponiveis_pagina_regra);
			total = view.findViewById(R.id.tv_list_item_bonificacoes_disponiveis_pagina_total);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The inflater is fetched on every call, even when a recycled row makes it unnecessary.
		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			// With a null root the inflater does not apply the row's own layout_ attributes.
			convertView = layoutInflater.inflate(R.layout.item_list_bonificacoes_disponiveis_pagina, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		JuncaoAcaoPromocional acao = acoes.get(position);
		// A null entry, or one without a volume bonus, gets no text or colour here, so a recycled
		// row keeps what it showed in its previous binding.
		if (acao != null && acao.isBonificacaoVolume()) {
			DescontoVolume bonificacao = acao.getBonificacaoVolume();
			// Concatenating with an empty string turns the id into text before it reaches setText.
			holder.cod.setText("" + bonificacao.getID_DESCONTO_VOLUME());
			holder.descricao.setText(bonificacao.getDESCRICAO());
			holder.regra.setText(bonificacao.getTextoRegra());
			// Both totals are truncated to int for display, e.g. 3.0 of 5.0 reads "Bonificado: 3
			// de 5".
			holder.total.setText("Bonificado: " + (int) bonificacao.getTotal_atual() + " de " + (int) bonificacao.getTotal_agrupador());

			// Todo o disponivel ja bonificado fica verde; o resto, mostarda.
			if ((int) bonificacao.getTotal_atual() == (int) bonificacao.getTotal_agrupador()) {
				// The test compares the truncated values, so 4.2 current against 4.9 available
				// both become 4 and take this branch.
				holder.base.setBackgroundColor(ContextCompat.getColor(mContext, R.color.green_dark_3));
			} else {
				holder.base.setBackgroundColor(ContextCompat.getColor(mContext, R.color.mustarda));
			}
		}
		return convertView;
	}
}
