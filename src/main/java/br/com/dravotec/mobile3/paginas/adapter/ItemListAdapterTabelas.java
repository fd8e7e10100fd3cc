/*
 * Adapts a list of TabelaItem to rows showing each description and its numeric table number, and
 * maps a table number back to a stored position. getView recycles rows through a ViewHolder kept
 * in the view's tag.
 */
package br.com.dravotec.mobile3.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.beans.TabelaItem;

import java.util.List;

public class ItemListAdapterTabelas extends BaseAdapter {
    public class ViewHolder {
        TextView descricao;
        TextView tabela;
    }

    private Context mContext;
    private List<TabelaItem> tabelas;
    /**
     * Reassigned on every getView call from a new holder or the recycled view's tag.
     */
    ViewHolder holder;

    public ItemListAdapterTabelas(Context context, List<TabelaItem> tabelas) {
        mContext = context;
        this.tabelas = tabelas;
    }

    @Override
    public int getCount() {
        return tabelas.size();
    }

    @Override
    public TabelaItem getItem(int position) {
        return tabelas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (view == null) {
            view = inflater.inflate(R.layout.item_list_spinner,null);

            holder = new ViewHolder();
            holder.descricao = (TextView)view.findViewById(R.id.tv_grupo_clientes_descricao);
            holder.tabela = (TextView)view.findViewById(R.id.tv_grupo_clientes_codigo);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        TabelaItem item = tabelas.get(position);

        if (item != null) {
            holder.descricao.setText(item.getDescricao());
            // Appending "" turns the int table number into text, so setText does not read it as a
            // resource id.
            holder.tabela.setText(item.getTabela()+"");
        }

        return view;
    }

    /**
     * Returns the getPosicao value of the first item whose table number matches, not the loop
     * index i, so the result depends on each item's stored position; no match returns 0. With
     * items (tabela 5, posicao 2) and (tabela 7, posicao 0), 5 gives 2, while 7 gives 0, the same
     * as an unknown number.
     */
    public int getPositionByTabela(int tabela) {
        for (int i = 0; i < tabelas.size(); i++) {
            if (tabelas.get(i).getTabela() == tabela) {
                return tabelas.get(i).getPosicao();
            }
        }

        return 0;
    }

}
