/*
 * Fills a spinner-style list with DescontoVolume entries, each row showing the entry's DESCRICAO
 * and its ID_DESCONTO_VOLUME, and uses the position as the item id. A row layout is inflated only
 * when no view is offered for reuse. Its two TextViews are kept in a ViewHolder set as the view's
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
import br.com.dravotec.mobile3.beans.DescontoVolume;

import java.util.List;

public class ItemListAdapterAcoesPromocionais extends BaseAdapter {

    /**
     * Reassigned on every getView call, so it refers only to the row being bound at that moment.
     */
    ViewHolder holder;

	private Context mContext;
	private List<DescontoVolume> acoesPromocionais;

	public ItemListAdapterAcoesPromocionais(Context c, List<DescontoVolume> acoes) {
		mContext = c;
		acoesPromocionais = acoes;
	}

	public int getCount() {
		return acoesPromocionais.size();
	}

	public DescontoVolume getItem(int position) {
		return acoesPromocionais.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

    public class ViewHolder {
        TextView descricao;
        TextView codigo;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater layoutInflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView==null) {
			convertView=layoutInflater.inflate(R.layout.item_list_spinner,null);
            holder= new ViewHolder();

            holder.descricao=convertView.findViewById(R.id.tv_grupo_clientes_descricao);
            holder.codigo=convertView.findViewById(R.id.tv_grupo_clientes_codigo);
            convertView.setTag(holder);
		} else {
            holder=(ViewHolder)convertView.getTag();
        }

        DescontoVolume descontoVolume = acoesPromocionais.get(position);

		if (descontoVolume!=null){
            holder.descricao.setText(descontoVolume.getDESCRICAO());
            // Joining with an empty string turns the id into text, so setText receives a String
            // rather than a number.
            holder.codigo.setText(""+descontoVolume.getID_DESCONTO_VOLUME());
		}

		return convertView;
	}
}
