/*
 * Fills item_list_funil_vendas rows for FunilVendas records with product, client, stage, action
 * plan, situation, last and next contact, and a coloured circle by product class. Rows are
 * recycled when possible, but there is no holder, so every bind looks each view up with
 * findViewById again. Both contact dates go through the data helper, so a missing date still
 * yields text.
 */
package br.com.dravotec.mobile3.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.beans.FunilVendas;

import org.joda.time.LocalDate;

import java.util.List;

/**
 * Registros do funil de vendas (PaginaListaFunilVendas).
 */
public class ItemListAdapterFunilVendas extends BaseAdapter {

    private Context mContext;
    private List<FunilVendas> list;

    public ItemListAdapterFunilVendas(Context context, List<FunilVendas> list) {
        mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public FunilVendas getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static String data(LocalDate d) {
        // Null shows "Indeterminado"; otherwise Joda's LocalDate.toString with this pattern gives
        // day, month and four-digit year separated by slashes.
        return d == null ? "Indeterminado" : d.toString("dd/MM/yyyy");
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // Inflated with a null root; any non-null view passed in is assumed to be one of these
            // rows.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_list_funil_vendas, null);
        }
        // Stage and plan fall back to empty text after their prefixes, e.g. a null plan shows
        // "Plano: "; product, client and situation are set as returned.
        FunilVendas v = list.get(position);
        ((TextView) view.findViewById(R.id.tv_item_funil_vendas_produto)).setText(v.getPRODUTO_DESC());
        ((TextView) view.findViewById(R.id.tv_item_funil_vendas_cliente)).setText(v.getFANT_CLI());
        ((TextView) view.findViewById(R.id.tv_item_funil_vendas_etapa)).setText("Etapa: " + (v.getEtapaDesc() == null ? "" : v.getEtapaDesc()));
        ((TextView) view.findViewById(R.id.tv_item_funil_vendas_plano_acao)).setText("Plano: " + (v.getPLANO_ACAO() == null ? "" : v.getPLANO_ACAO()));
        ((TextView) view.findViewById(R.id.tv_item_funil_vendas_situacao)).setText(v.getSituacaoDesc());
        ((TextView) view.findViewById(R.id.tv_item_funil_vendas_ultimo_contato)).setText("Último contato: " + data(v.getULTIMO_CONTATO()));
        ((TextView) view.findViewById(R.id.tv_item_funil_vendas_proximo_contato)).setText("Próximo contato: " + data(v.getPROXIMO_CONTATO()));
        // "A" picks the green circle, "B" the yellow one, and anything else, null included, the
        // red one; with the literal first, a null class never throws.
        int cor = "A".equals(v.getPRODUTO_CLASSE()) ? R.drawable.ic_circulo_verde22dp_4p
                : "B".equals(v.getPRODUTO_CLASSE()) ? R.drawable.ic_circulo_amarelo22dp_4p
                : R.drawable.ic_circulo_vermelho22dp_4p;
        ((ImageView) view.findViewById(R.id.iv_item_funil_vendas_classe)).setImageDrawable(ContextCompat.getDrawable(mContext, cor));
        return view;
    }
}
