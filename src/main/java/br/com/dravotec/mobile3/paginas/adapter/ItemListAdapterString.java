/*
 * Shows a list of strings in two-text rows, with each string as the description and its own list
 * position as the code. Recycled row views are reused through a ViewHolder kept in the view's tag.
 */
package br.com.dravotec.mobile3.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.dravotec.mobile3.R;

import java.util.List;

public class ItemListAdapterString extends BaseAdapter {
    public class ViewHolder {
        TextView descricao;
        TextView codigo;
    }

    private Context mContext;
    private List<String> list;
    /**
     * Reassigned on each getView call, either to a fresh holder or to the recycled view's tag.
     */
    ViewHolder holder;

    public ItemListAdapterString(Context context, List<String> list) {
        mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public String getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (view == null) {
            // Inflated only when the list gives no view to recycle; the holder built here is
            // attached as the tag so later calls skip the findViewById lookups.
            view = inflater.inflate(R.layout.item_list_spinner,null);

            holder = new ViewHolder();
            holder.descricao = (TextView)view.findViewById(R.id.tv_grupo_clientes_descricao);
            holder.codigo = (TextView)view.findViewById(R.id.tv_grupo_clientes_codigo);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        String item = list.get(position);

        if (list != null) {
            holder.descricao.setText(item);
            // The position is appended to "" to make it text, since an int passed to setText is
            // taken as a string resource id; the third row thus shows code "2".
            holder.codigo.setText(position+"");
        }

        return view;
    }
}
