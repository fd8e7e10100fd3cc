/*
 * Adapts a list of TipoNota to rows showing each description and its ID_TIPO_NOTA, and finds the
 * list index of a given id. Rows reuse recycled views through a ViewHolder stored in the view's
 * tag.
 */
package br.com.dravotec.mobile3.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.beans.TipoNota;

import java.util.List;

public class ItemListAdapterTipoNota extends BaseAdapter {
    public class ViewHolder {
        TextView descricao;
        TextView codigo;
    }

    private Context mContext;
    private List<TipoNota> tipos;
    /**
     * Reassigned on every getView call before it is read.
     */
    ViewHolder holder;

    public ItemListAdapterTipoNota(Context context, List<TipoNota> tipos) {
        mContext = context;
        this.tipos = tipos;
    }

    @Override
    public int getCount() {
        return tipos.size();
    }

    @Override
    public TipoNota getItem(int position) {
        return tipos.get(position);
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

        TipoNota item = tipos.get(position);

        if (tipos != null) {
            holder.descricao.setText(item.getDESCRICAO());
            // The numeric id is concatenated with "" so setText shows it as text instead of
            // looking it up as a resource id.
            holder.codigo.setText(item.getID_TIPO_NOTA()+"");
        }

        return view;
    }

    /**
     * Returns the index of the first type whose id equals idTipoNota, the same index getView uses
     * as the row position. No match returns 0, so an unknown id maps to the first row: with ids
     * [3, 8], 8 gives 1, while 3 and 5 both give 0.
     */
    public int getItemIdById(int idTipoNota) {
        for (int i = 0; i < tipos.size(); i++) {
            if (tipos.get(i).getID_TIPO_NOTA() == idTipoNota) {
                return i;
            }
        }

        return 0;
    }

}
