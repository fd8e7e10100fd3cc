/*
 * Supplies GrupoProduto entries to a spinner via the shared item_list_spinner row, with the
 * description and group code. findIndexByCod turns a stored group code back into a position for
 * preselecting the spinner. The cached ViewHolder travels as each row's tag, so a row is inflated
 * only when none is recycled.
 */
package br.com.dravotec.mobile3.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.beans.GrupoProduto;

import java.util.List;

/**
 * Spinner adapter for GrupoProduto. It shows getDESCRICAO and COD_GRUP in the shared item_list_spinner layout.
 */
public class ItemListAdapterGrupos extends BaseAdapter {
    public class ViewHolder {
        TextView descricao;
        TextView codigo;
    }

    private Context mContext;
    private List<GrupoProduto> itens;
    /**
     * Overwritten on each getView call; it holds the holder of the row being bound.
     */
    ViewHolder holder;

    public ItemListAdapterGrupos(Context context, List<GrupoProduto> itens) {
        mContext = context;
        this.itens = itens;
    }

    @Override
    public int getCount() {
        return itens.size();
    }

    @Override
    public GrupoProduto getItem(int position) {
        return itens.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not group codes; findIndexByCod is the way from a code to a position.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (view == null) {
            // With a null root the inflater ignores the row's own layout_ attributes.
            view = inflater.inflate(R.layout.item_list_spinner, null);

            holder = new ViewHolder();
            holder.descricao = (TextView) view.findViewById(R.id.tv_grupo_clientes_descricao);
            holder.codigo = (TextView) view.findViewById(R.id.tv_grupo_clientes_codigo);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        GrupoProduto item = itens.get(position);

        // Null entries leave whatever a recycled row showed before.
        if (item != null) {
            holder.descricao.setText(item.getDESCRICAO());
            holder.codigo.setText(item.getCOD_GRUP());
        }

        return view;
    }

    /** Index of the first item whose COD_GRUP equals codigo; null, empty or unmatched gives 0. */
    public int findIndexByCod(String codigo) {
        // Null or empty codigo never scans; a non-null codigo compared with equals simply skips
        // items whose code is null.
        if (codigo != null && !codigo.isEmpty()) {
            for (int i = 0; i < itens.size(); i++) {
                if (codigo.equals(itens.get(i).getCOD_GRUP())) {
                    return i;
                }
            }
        }

        // A miss returns 0, indistinguishable from a match at the first position.
        return 0;
    }
}
