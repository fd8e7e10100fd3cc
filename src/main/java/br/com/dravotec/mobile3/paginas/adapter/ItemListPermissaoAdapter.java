/*
 * Lists KeyValue pairs as single-line permission entries, writing each key as the text. The colour
 * marks the value: green when it is exactly "OK", red for null or any other value. Rows are
 * recycled, and the ViewHolder is built from the row view and kept in its tag, so the lookups
 * happen once per inflated view.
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
import br.com.dravotec.mobile3.beans.KeyValue;

import java.util.ArrayList;
import java.util.List;

public class ItemListPermissaoAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Stored as the caller's list, so getCount and getItem follow later changes to it.
     */
    private List<KeyValue> values;
    ViewHolder holder;

    public ItemListPermissaoAdapter(Context mContext, ArrayList<KeyValue> values) {
        this.mContext = mContext;
        this.values = values;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public KeyValue getItem(int position) {
        return values.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            // The spinner item layout is reused here, and the holder reads its views through that
            // layout's ids.
            rowView = inflater.inflate(R.layout.item_list_spinner, null);
            holder = new ViewHolder(rowView);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        KeyValue value = values.get(position);
        if (values != null) {
            holder.perm.setText(value.key);
            // The null test comes first so a missing value falls to red instead of failing; the
            // match is case-sensitive, so "ok" is also red.
            if (value.value != null && value.value.equals("OK")) {
                holder.perm.setTextColor(ContextCompat.getColor(mContext, R.color.green_dark));
            } else {
                holder.perm.setTextColor(ContextCompat.getColor(mContext, R.color.vermelho_logo));
            }
        }

        return rowView;
    }

    public class ViewHolder {
        TextView perm, codigo;

        /**
         * Runs once per inflated row, so findViewById is never repeated for a recycled view.
         */
        public ViewHolder(View v) {
            perm = (TextView) v.findViewById(R.id.tv_grupo_clientes_descricao);
            codigo = (TextView) v.findViewById(R.id.tv_grupo_clientes_codigo);
        }
    }

}
