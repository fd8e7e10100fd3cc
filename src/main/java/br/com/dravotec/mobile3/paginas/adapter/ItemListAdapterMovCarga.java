/*
 * Binds MovCarga receipt movements to item_list_mov_carga rows showing client, title, payment
 * form, value and date. Each bind looks its views up again. The payment form text comes from the
 * static MovCarga.getFormaPagDesc applied to the stored code.
 */
package br.com.dravotec.mobile3.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.beans.MovCarga;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.List;

/**
 * Recebimentos da carga (aba Recebimentos da PaginaCarga).
 */
public class ItemListAdapterMovCarga extends BaseAdapter {

    private Context mContext;
    private List<MovCarga> list;

    public ItemListAdapterMovCarga(Context context, List<MovCarga> list) {
        mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MovCarga getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from ID_MOV_CARGA, so an AdapterView click hands back the movement's own id
        // rather than its position.
        return list.get(position).getID_MOV_CARGA();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // Inflated with a null root; any non-null view passed in is assumed to be a mov_carga
            // row.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_list_mov_carga, null);
        }
        // The client shows as code, " - " and name, or just code and separator when the name is
        // null. The title gains " (antigo)" only when ANTIGO is exactly "S", and a null date
        // leaves the date view empty.
        MovCarga m = list.get(position);
        ((TextView) view.findViewById(R.id.tv_item_mov_carga_cliente)).setText(m.getCli_cod_cli() + " - " + (m.getCli_nome() == null ? "" : m.getCli_nome()));
        ((TextView) view.findViewById(R.id.tv_item_mov_carga_titulo)).setText("Título: " + m.getCD_CONT_RC() + ("S".equals(m.getANTIGO()) ? " (antigo)" : ""));
        ((TextView) view.findViewById(R.id.tv_item_mov_carga_forma)).setText(MovCarga.getFormaPagDesc(m.getFORMA_PAG()));
        ((TextView) view.findViewById(R.id.tv_item_mov_carga_valor)).setText(f.formatoMoeda(m.getVALOR()));
        ((TextView) view.findViewById(R.id.tv_item_mov_carga_data)).setText(m.getDATA() == null ? "" : f.converterDateEmString(m.getDATA()));
        return view;
    }
}
