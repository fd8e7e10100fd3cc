/*
 * Supplies Cidade entries to a spinner, each drawn in the shared item_list_spinner row with the
 * name in the description view and the code in the code view. A row is inflated only when no
 * recycled view is passed, and its looked-up TextViews ride along as the view's tag.
 */
package br.com.dravotec.mobile3.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.beans.Cidade;

import java.util.List;

/**
 * Spinner adapter for Cidade. It shows getNOM_CID and COD_CID in the shared item_list_spinner layout.
 */
public class ItemListAdapterCidades extends BaseAdapter {
    public class ViewHolder {
        TextView descricao;
        TextView codigo;
    }

    private Context mContext;
    private List<Cidade> itens;
    /**
     * Set on every getView call, either from a fresh ViewHolder or from the recycled view's tag.
     */
    ViewHolder holder;

    public ItemListAdapterCidades(Context context, List<Cidade> itens) {
        mContext = context;
        this.itens = itens;
    }

    @Override
    public int getCount() {
        return itens.size();
    }

    @Override
    public Cidade getItem(int position) {
        return itens.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (view == null) {
            // A null root means the inflater does not apply the row's own layout_ attributes.
            view = inflater.inflate(R.layout.item_list_spinner, null);

            holder = new ViewHolder();
            holder.descricao = (TextView) view.findViewById(R.id.tv_grupo_clientes_descricao);
            holder.codigo = (TextView) view.findViewById(R.id.tv_grupo_clientes_codigo);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Cidade item = itens.get(position);

        // A null entry leaves the row's texts as they were from its last use.
        if (item != null) {
            holder.descricao.setText(item.getNOM_CID());
            holder.codigo.setText(item.getCOD_CID());
        }

        return view;
    }
}
