/*
 * Binds a list of StatusEntrega records to list rows, one row per record showing its description,
 * a formatted date and who it was by. The list view asks getCount and getItem for data and calls
 * getView for each visible row. getView inflates a row only when no recycled view is passed,
 * caches the row's three TextViews in a ViewHolder stored as the view's tag, and reuses them on
 * later calls.
 */
package br.com.dravotec.mobile3.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.beans.StatusEntrega;
import br.com.dravotec.mobile3.validacoes.Verificador;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.ArrayList;

public class ItemListAdapterStatusEntrega extends BaseAdapter {
    /**
     * The caller's list itself, not a copy; getCount, getItem and getView all read it directly, so
     * changes made elsewhere appear after notifyDataSetChanged.
     */
    private ArrayList<StatusEntrega> listaStatusEntrega;
    private Context contexto;

    /**
     * Holder of the row bound last; getView reassigns it on every call before reading it, so it
     * carries nothing from one call to the next.
     */
    ViewHolder holder;

    public ItemListAdapterStatusEntrega(Context context, ArrayList<StatusEntrega> listaStatusEntrega) {
        this.listaStatusEntrega = listaStatusEntrega;
        this.contexto = context;
    }

    @Override
    public int getCount() {
        return listaStatusEntrega.size();
    }

    @Override
    public StatusEntrega getItem(int posicao) {
        return listaStatusEntrega.get(posicao);
    }

    @Override
    public long getItemId(int posicao) {
        // The position doubles as the id, so an item's id changes if items before it are added or
        // removed.
        return posicao;
    }

    @Override
    public View getView(int posicao, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater)contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_listview_status_entrega,null);

            holder = new ViewHolder();
            holder.desc = (TextView)convertView.findViewById(R.id.tv_lv_status_entrega_desc);
            holder.data = (TextView)convertView.findViewById(R.id.tv_lv_status_entrega_data);
            holder.por = (TextView)convertView.findViewById(R.id.tv_lv_status_entrega_por);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        StatusEntrega statusEntrega = listaStatusEntrega.get(posicao);

        if (statusEntrega != null) {
            holder.desc.setText(statusEntrega.getDesc()+"");
            // The date line is filled only when Verificador.isValidDate accepts the date;
            // otherwise it is cleared, so a recycled row does not keep the previous record's date.
            if (Verificador.isValidDate(statusEntrega.getData())) {
                holder.data.setText("Data: "+f.converterDateEmStringComHora(statusEntrega.getData()));
            } else {
                holder.data.setText("");
            }
            // A null or empty value, or one that is "-" once surrounding spaces are trimmed,
            // clears the field; for example " - " clears it, while "X" shows "Func.: X".
            if (statusEntrega.getPor() == null || statusEntrega.getPor().isEmpty() || statusEntrega.getPor().trim().equals("-")) {
                holder.por.setText("");
            } else {
                holder.por.setText("Func.: "+statusEntrega.getPor());
            }
        }

        return convertView;
    }

    public class ViewHolder {
        TextView desc;
        TextView data;
        TextView por;
    }
}
