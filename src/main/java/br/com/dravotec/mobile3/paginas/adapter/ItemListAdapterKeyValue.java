/*
 * Backs a spinner with KeyValue pairs through the item_list_key_value row, which uses the same
 * view ids as the spinner rows. findIndexByKey returns the position for a stored key so a
 * selection can be restored. Rows are inflated only when none is recycled, with their views cached
 * in a ViewHolder tag.
 */
package br.com.dravotec.mobile3.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.beans.KeyValue;

import java.util.List;

/**
 * Spinner de KeyValue: a key e o texto mostrado e o value vai em tv_grupo_clientes_codigo.
 */
public class ItemListAdapterKeyValue extends BaseAdapter {
    public class ViewHolder {
        TextView descricao;
        TextView codigo;
    }

    private Context mContext;
    private List<KeyValue> list;
    /**
     * Reassigned at every getView from a new holder or the recycled row's tag.
     */
    ViewHolder holder;

    public ItemListAdapterKeyValue(Context context, List<KeyValue> list) {
        mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public KeyValue getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Posicao do item com a key dada, ou 0 quando nao existe. */
    public int findIndexByKey(String key) {
        for (int i = 0; i < list.size(); i++) {
            // Items with a null key are skipped, and a null argument matches nothing because
            // equals(null) is false.
            if (list.get(i).key != null && list.get(i).key.equals(key)) {
                return i;
            }
        }
        // No match returns 0, the same answer as a match at the first position.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (view == null) {
            // Inflated with a null root, so the row's own layout_ attributes are not applied.
            view = inflater.inflate(R.layout.item_list_key_value, null);
            holder = new ViewHolder();
            holder.descricao = (TextView) view.findViewById(R.id.tv_grupo_clientes_descricao);
            holder.codigo = (TextView) view.findViewById(R.id.tv_grupo_clientes_codigo);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // There is no null check, so every position must hold a KeyValue.
        KeyValue item = list.get(position);
        holder.descricao.setText(item.key);
        holder.codigo.setText(item.value);
        return view;
    }
}
