/*
 * Adapts a list of SubgrupoProduto to rows showing each item's description and its COD_SGRUP code,
 * and lets callers look up an item or its index by that code. Rows are recycled through a
 * ViewHolder saved in the view's tag. Both lookups walk the same list the rows are drawn from, so
 * a found index matches the row position.
 */
package br.com.dravotec.mobile3.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.beans.SubgrupoProduto;

import java.util.List;

public class ItemListAdapterSubgrupos extends BaseAdapter {
    public class ViewHolder {
        TextView descricao;
        TextView codigo;
    }

    private Context mContext;
    private List<SubgrupoProduto> subgrupoProdutos;
    ViewHolder holder;

    public ItemListAdapterSubgrupos(Context context, List<SubgrupoProduto> subgrupoProdutos) {
        mContext = context;
        this.subgrupoProdutos = subgrupoProdutos;
    }

    @Override
    public int getCount() {
        return subgrupoProdutos.size();
    }

    @Override
    public SubgrupoProduto getItem(int position) {
        return subgrupoProdutos.get(position);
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
            holder.codigo = (TextView)view.findViewById(R.id.tv_grupo_clientes_codigo);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        SubgrupoProduto item = subgrupoProdutos.get(position);

        // A null element leaves the recycled row's previous texts in place instead of setting new
        // ones.
        if (item != null) {
            holder.descricao.setText(item.getDESCRICAO());
            holder.codigo.setText(item.getCOD_SGRUP());
        }

        return view;
    }

    /**
     * Linear scan that returns the first item whose COD_SGRUP equals codigo exactly, with letter
     * case significant; a null or empty codigo, or no match, yields null.
     */
    public SubgrupoProduto findByCod(String codigo) {
        if (codigo != null && !codigo.isEmpty()) {
            for (SubgrupoProduto subgrupoProduto : subgrupoProdutos) {
                if (subgrupoProduto.getCOD_SGRUP().equals(codigo)) {
                    return subgrupoProduto;
                }
            }
        }

        return null;
    }

    /**
     * Same scan as findByCod but returns the list index. A null or empty codigo, or no match,
     * returns 0, which looks the same as a match at index 0: with codes ["10", "20"], "20" gives
     * 1, while "10" and "99" both give 0.
     */
    public int findIndexByCod(String codigo) {
        if (codigo != null && !codigo.isEmpty()) {
            for (int i = 0; i < subgrupoProdutos.size(); i++) {
                if (subgrupoProdutos.get(i).getCOD_SGRUP().equals(codigo)) {
                    return i;
                }
            }
        }

        return 0;
    }
}
