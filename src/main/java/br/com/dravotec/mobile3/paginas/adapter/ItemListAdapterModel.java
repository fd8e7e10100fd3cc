/*
 * Lets any list of BaseModel subtypes drive a spinner through the item_list_spinner row, relying
 * only on getValor and getKey. No holder is kept: each bind reuses the view if one is given and
 * looks its two TextViews up again.
 */
package br.com.dravotec.mobile3.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.beans.BaseModel;

import java.util.List;

/**
 * Spinner adapter for any BaseModel: shows getValor and keeps getKey in the code view of the
 * item_list_spinner row.
 */
public class ItemListAdapterModel extends BaseAdapter {

    private Context mContext;
    private List<? extends BaseModel> list;

    public ItemListAdapterModel(Context context, List<? extends BaseModel> list) {
        mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public BaseModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow the model's key.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // With a null root the inflater does not apply the row's own layout_ attributes.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_list_spinner, null);
        }
        // There is no null check, so every position must hold a model.
        BaseModel item = list.get(position);
        ((TextView) view.findViewById(R.id.tv_grupo_clientes_descricao)).setText(item.getValor());
        ((TextView) view.findViewById(R.id.tv_grupo_clientes_codigo)).setText(item.getKey());
        return view;
    }
}
