/*
 * Shows a list of turno strings in rows, with the full text as the description and its first
 * character as the code, and finds a turno's index by that first character. Rows are recycled
 * through a ViewHolder stored in the view's tag.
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

public class ItemListAdapterTurnoEntrega extends BaseAdapter {
    public class ViewHolder {
        TextView descricao;
        TextView codigo;
    }

    private Context mContext;
    private List<String> turnos;
    /**
     * Reassigned on every getView call before use.
     */
    ViewHolder holder;

    public ItemListAdapterTurnoEntrega(Context context, List<String> turnos) {
        mContext = context;
        this.turnos = turnos;
    }

    @Override
    public int getCount() {
        return turnos.size();
    }

    @Override
    public String getItem(int position) {
        return turnos.get(position);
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

        String item = turnos.get(position);

        if (turnos != null) {
            holder.descricao.setText(item);
            // Only the first character is shown as the code; each turno must be non-empty, since
            // substring(0,1) throws on an empty string.
            holder.codigo.setText(item.substring(0,1));
        }

        return view;
    }

    /**
     * Compares each entry's first character with the whole turno argument, so only a one-character
     * argument can match: for ["Xa", "Yb"], "Y" gives 1, while "Yb" finds nothing. No match
     * returns 0, the same as a match at index 0.
     */
    public int getItemIdById(String turno) {
        for (int i = 0; i < turnos.size(); i++) {
            if (turnos.get(i).substring(0,1).equals(turno)) {
                return i;
            }
        }

        return 0;
    }
}
