/*
 * Lists FunilVendasEtapa stages in a spinner using the item_list_spinner row, showing each stage's
 * description and numeric id. Views are recycled but looked up again with findViewById on each
 * bind.
 */
package br.com.dravotec.mobile3.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.beans.FunilVendasEtapa;

import java.util.List;

/**
 * Spinner adapter for the sales-funnel stages, on the item_list_spinner row.
 */
public class ItemListAdapterFunilVendasEtapa extends BaseAdapter {

    private Context mContext;
    private List<FunilVendasEtapa> list;

    public ItemListAdapterFunilVendasEtapa(Context context, List<FunilVendasEtapa> list) {
        mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public FunilVendasEtapa getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the stage id rather than the position, so an AdapterView's selected item id is
        // the stage's id; e.g. position 0 holding stage 7 reports 7.
        return list.get(position).getID_FUNIL_VENDAS_ETAPA();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_list_spinner, null);
        }
        // The id is concatenated onto an empty string so the code view receives text, not a
        // number.
        FunilVendasEtapa etapa = list.get(position);
        ((TextView) view.findViewById(R.id.tv_grupo_clientes_descricao)).setText(etapa.getDESCRICAO());
        ((TextView) view.findViewById(R.id.tv_grupo_clientes_codigo)).setText("" + etapa.getID_FUNIL_VENDAS_ETAPA());
        return view;
    }
}
