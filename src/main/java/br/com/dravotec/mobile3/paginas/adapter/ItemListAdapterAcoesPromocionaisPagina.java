package br.com.dravotec.mobile3.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.JuncaoAcaoPromocional;
import br.com.dravotec.mobile3.validacoes.f;

import java.io.File;
import java.util.ArrayList;

public class ItemListAdapterAcoesPromocionaisPagina extends BaseAdapter {

    ViewHolder holder;

	private Context mContext;
	private ArrayList<JuncaoAcaoPromocional> acoes;

	public ItemListAdapterAcoesPromocionaisPagina(Context c, ArrayList<JuncaoAcaoPromocional> acoes) {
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

    /**
     * The child views are found once, at inflation, and reused whenever the row is recycled.
     */
    public class ViewHolder {
		LinearLayout baseMargin;
		LinearLayout base;

		TextView cod;
		TextView descricao;

		TextView codAgr;
		TextView qtdItens;
		TextView qtdBonificado;
        ImageView imagem;

        public ViewHolder(View view){
			baseMargin=view.findViewById(R.id.ll_list_item_acoes_promocionais_pagina_base_margin);
			base=view.findViewById(R.id.ll_list_item_acoes_promocionais_pagina_base);
			cod=view.findViewById(R.id.tv_list_item_acoes_promocionais_pagina_cod);
			descricao=view.findViewById(R.id.tv_list_item_acoes_promocionais_pagina_descricao);
			codAgr=view.findViewById(R.id.tv_list_item_acoes_promocionais_pagina_cod_agr);
			qtdItens=view.findViewById(R.id.tv_list_item_acoes_promocionais_pagina_qtd_itens);
			qtdBonificado=view.findViewById(R.id.tv_list_item_acoes_promocionais_pagina_qtd_bonificada);
			imagem=view.findViewById(R.id.iv_list_item_acoes_promocionais_pagina_imagem);
		}
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


		LayoutInflater layoutInflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView==null) {
			convertView=layoutInflater.inflate(R.layout.item_list_acoes_promocionais_pagina_produto,null);
			holder= new  ViewHolder(convertView);
            convertView.setTag(holder);
		} else {
            holder=(ViewHolder)convertView.getTag();
        }

		JuncaoAcaoPromocional acao = acoes.get(position);

		if (acoes!=null){

			if (acao.isBonificacaoVolume() && acao.getBonificacaoVolume().getGERADO_AUTO().equals("S")) {

				holder.descricao.setText(acao.getBonificacaoVolume().getDESCRICAO());

				// Both totals are cast to int before comparing, so any fraction is dropped. For
				// example, total_atual 4.7 against total_agrupador 4.2 compares 4 with 4 and,
				// since 4.7 is above zero, turns green; 3.9 against 5 compares 3 with 5 and turns
				// mustard. The bordered gray drawable applies only when both truncate to the same
				// value and total_atual is not above zero.
				if (acao.getBonificacaoVolume().getTotal_atual() > 0 && (int)acao.getBonificacaoVolume().getTotal_atual() == (int)acao.getBonificacaoVolume().getTotal_agrupador()) {
					holder.base.setBackgroundColor(ContextCompat.getColor(mContext,R.color.green_dark_3));
				} else if ((int)acao.getBonificacaoVolume().getTotal_atual() != (int)acao.getBonificacaoVolume().getTotal_agrupador()){
					holder.base.setBackgroundColor(ContextCompat.getColor(mContext,R.color.mustarda));
				} else {
					holder.base.setBackground(ContextCompat.getDrawable(mContext,R.drawable.borda_edittext_gray_light));
				}

				// baseMargin appears only for an entry flagged isPrimeiroGeradoAuto at an odd
				// position; for example, a flagged entry at position 3 shows it, and one at
				// position 2 hides it.
				if (acao.isPrimeiroGeradoAuto && position % 2 != 0) {
					holder.baseMargin.setVisibility(View.VISIBLE);
				} else {
					holder.baseMargin.setVisibility(View.GONE);
				}

				holder.descricao.setVisibility(View.VISIBLE);
				holder.qtdItens.setVisibility(View.GONE);
				holder.imagem.setVisibility(View.GONE);
				holder.qtdBonificado.setVisibility(View.GONE);

			} else if (acao.isBonificacaoVolume()) {

				holder.descricao.setText(acao.getBonificacaoVolume().getDESCRICAO());

				holder.cod.setText(""+acao.getBonificacaoVolume().getID_DESCONTO_VOLUME());
				holder.codAgr.setText(acao.getBonificacaoVolume().getCOD_AGR());

				// Each TIPO value, whether "A", "D", "V" or any other, sets qtdItens to
				// getTextoRegra and hides qtdBonificado.
				if (acao.getBonificacaoVolume().getTIPO().equals("A")) {
					holder.qtdItens.setText(acao.getBonificacaoVolume().getTextoRegra());
					holder.qtdBonificado.setVisibility(View.GONE);
				} else if (acao.getBonificacaoVolume().getTIPO().equals("D")) {
					holder.qtdItens.setText(acao.getBonificacaoVolume().getTextoRegra());
					holder.qtdBonificado.setVisibility(View.GONE);
				} else if (acao.getBonificacaoVolume().getTIPO().equals("V")) {
					holder.qtdItens.setText(acao.getBonificacaoVolume().getTextoRegra());
					holder.qtdBonificado.setVisibility(View.GONE);
				} else {
					holder.qtdItens.setText(acao.getBonificacaoVolume().getTextoRegra());
					holder.qtdBonificado.setVisibility(View.GONE);
				}

				// A non-empty IMAGEM is read as a file name inside the folder from
				// Global.getPastaImagens; a null or empty one shows the imagem_indisponivel
				// drawable.
				if (acao.getBonificacaoVolume().getIMAGEM() != null && !acao.getBonificacaoVolume().getIMAGEM().isEmpty()){
					File local = new File(Global.getGlobal().getPastaImagens(), acao.getBonificacaoVolume().getIMAGEM());
					f.setBitmapAndTagInImagemView(mContext,holder.imagem,local.getPath());
				}else{
					holder.imagem.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.imagem_indisponivel));
				}

				if (acao.getBonificacaoVolume().getTotal_atual() > 0 && (int)acao.getBonificacaoVolume().getTotal_atual() == (int)acao.getBonificacaoVolume().getTotal_agrupador()) {
					holder.base.setBackgroundColor(ContextCompat.getColor(mContext,R.color.green_dark_3));
				} else if ((int)acao.getBonificacaoVolume().getTotal_atual() != (int)acao.getBonificacaoVolume().getTotal_agrupador()){
					holder.base.setBackgroundColor(ContextCompat.getColor(mContext,R.color.mustarda_escuro));
				} else {
					holder.base.setBackground(ContextCompat.getDrawable(mContext,R.drawable.borda_edittext_gray_light));
				}

				holder.baseMargin.setVisibility(View.GONE);
				holder.descricao.setVisibility(View.VISIBLE);
				holder.qtdItens.setVisibility(View.VISIBLE);
				holder.imagem.setVisibility(View.VISIBLE);

			} else {
				holder.descricao.setText(acao.getPromocao().getPromocaoCAB().getOBS());

				holder.cod.setText(""+acao.getPromocao().getPromocaoCAB().getID_PROMOCAO_CAB());
				// Both cod and codAgr show the promotion header's ID_PROMOCAO_CAB.
				holder.codAgr.setText(""+acao.getPromocao().getPromocaoCAB().getID_PROMOCAO_CAB());

				holder.qtdItens.setText(acao.getPromocao().getPromocaoCAB().getTextoRegra());

				holder.baseMargin.setVisibility(View.GONE);
				holder.descricao.setVisibility(View.VISIBLE);
				holder.qtdItens.setVisibility(View.VISIBLE);
				holder.imagem.setVisibility(View.VISIBLE);
				holder.imagem.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.imagem_indisponivel));
				holder.qtdBonificado.setVisibility(View.GONE);

				// The venda null check runs first, so with no current sale the bordered background
				// is used without calling contaisPromocaoCAB.
				if (Global.getGlobal().venda!=null  && Global.getGlobal().venda.contaisPromocaoCAB(acao.getPromocao().getID_PROMOCAO_CAB())){
					holder.base.setBackgroundColor(ContextCompat.getColor(mContext,R.color.creme_escuro_2));
				}else{
					holder.base.setBackground(ContextCompat.getDrawable(mContext,R.drawable.borda_edittext_gray_light));
				}
			}

		}

        return convertView;
	}
}
