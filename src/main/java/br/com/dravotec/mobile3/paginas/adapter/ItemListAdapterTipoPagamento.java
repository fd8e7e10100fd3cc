/*
 * Adapts a list of TipoPagamento to rows showing each description and its TIPO_FAT code, and finds
 * a code's index without regard to letter case. Rows are recycled through a ViewHolder kept in the
 * view's tag.
 */
package br.com.dravotec.mobile3.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.beans.TipoPagamento;

import java.util.List;

public class ItemListAdapterTipoPagamento extends BaseAdapter {
    public class ViewHolder {
        TextView descricao;
        TextView codigo;
    }

    private Context mContext;
    private List<TipoPagamento> tipoPagamentos;
    /**
     * Reassigned on every getView call, from a new holder or the recycled view's tag.
     */
    ViewHolder holder;

    public ItemListAdapterTipoPagamento(Context context, List<TipoPagamento> tipoPagamentos) {
        mContext = context;
        this.tipoPagamentos = tipoPagamentos;
    }

    @Override
    public int getCount() {
        return tipoPagamentos.size();
    }

    @Override
    public TipoPagamento getItem(int position) {
        return tipoPagamentos.get(position);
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

        TipoPagamento item = tipoPagamentos.get(position);

        if (tipoPagamentos != null) {
            holder.descricao.setText(item.getDESCRICAO());
            // TIPO_FAT is set as it is, without the upper-casing the lookup below applies.
            holder.codigo.setText(item.getTIPO_FAT());
        }

        return view;
    }

    /**
     * Both sides are upper-cased, so "a" and "A" match; tipoFat must not be null, because
     * toUpperCase is called on it first. Entries with a null TIPO_FAT are skipped. The first
     * match's index is returned, and no match returns 0, the same as a match in the first row: for
     * codes ["A", "B"], "b" gives 1, while "a" and "z" give 0.
     */
    public int getItemIdByTipoFat(String tipoFat) {
        tipoFat = tipoFat.toUpperCase();

        for (int i = 0; i < tipoPagamentos.size(); i++) {
            if ((tipoPagamentos.get(i).getTIPO_FAT() != null) && (tipoPagamentos.get(i).getTIPO_FAT().toUpperCase().equals(tipoFat))) {
                return i;
            }
        }

        return 0;
    }
}
