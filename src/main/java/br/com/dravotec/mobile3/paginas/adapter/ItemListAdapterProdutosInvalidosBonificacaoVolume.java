/*
 * Android list adapter that shows one row per AgrupProd with its code, description,
 * quantity-in-sale value and stock. Each row view is inflated once and then reused: a ViewHolder
 * holding its four TextViews is stored in the view's tag and read back on later getView calls.
 */
package br.com.dravotec.mobile3.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.beans.AgrupProd;

import java.util.ArrayList;

public class ItemListAdapterProdutosInvalidosBonificacaoVolume extends BaseAdapter{
    private ArrayList<AgrupProd> produtos;
    private Context contexto;
    /**
     * Shared field that each getView call overwrites, so it refers only to the row being bound at
     * that moment.
     */
    ViewHolder holder;

    /**
     * Keeps the given list by reference, so the count and rows reflect that list's current
     * contents.
     */
    public ItemListAdapterProdutosInvalidosBonificacaoVolume(Context contexto, ArrayList<AgrupProd> produtos){
        this.produtos=produtos;
        this.contexto=contexto;
    }

    public int getCount() {
        return this.produtos.size();
    }

    public AgrupProd getItem(int position) {
        return this.produtos.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so an id moves with its row if the list is reordered.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater)this.contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_list_produtos_invalidos_bonificacao_volume, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        final AgrupProd prod = produtos.get(position);
        // For a null entry nothing is set, and a reused view keeps the texts from its previous
        // row.
        if(prod != null){

            holder.cod.setText("Cod: "+prod.getCOD_PROD());
            holder.descricao.setText(prod.getDesc_produto());
            holder.qtd.setText("Valor: "+prod.getQtd_na_venda());
            // The int cast drops any fraction, e.g. 12.9 shows as "Est.: 12".
            holder.estoque.setText("Est.: "+(int)prod.getQtd_atu_b());

            holder.descricao.setTextColor(ContextCompat.getColor(contexto, R.color.black));
        }

        return convertView;
    }

    ///--------------------------Inner Classes-----------------------------

    public class ViewHolder{
        TextView    cod,
                    descricao,
                    qtd,
                    estoque;


        /**
         * Looks up the four TextViews once per inflated row.
         */
        public ViewHolder(View convertView){

            cod         = (TextView) convertView.findViewById(R.id.tv_list_produtos_invalidos_bonificacao_volume_cod_produto);
            descricao   = (TextView) convertView.findViewById(R.id.tv_list_produtos_invalidos_bonificacao_volume_desc_produto);
            qtd         = (TextView) convertView.findViewById(R.id.tv_list_produtos_invalidos_bonificacao_volume_qtd_produto);
            estoque     = (TextView) convertView.findViewById(R.id.tv_list_produtos_invalidos_bonificacao_volume_est_produto);
        }
    }
}
