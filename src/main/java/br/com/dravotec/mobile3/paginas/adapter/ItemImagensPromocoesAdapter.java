/*
 * Shows a list of image path strings as rows, each holding one ImageView, and uses the position as
 * the item id. getView reuses a row's ViewHolder through the view tag, passes the path and the
 * ImageView to f.setBitmapAndTagInImagemView, and turns the image by 90 degrees.
 */
package br.com.dravotec.mobile3.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.ArrayList;

public class ItemImagensPromocoesAdapter extends BaseAdapter {

    /**
     * Reassigned on every getView call, so it refers only to the row being bound at that moment.
     */
    ViewHolder holder;

    private Context contexto;
    private ArrayList<String> imagens=new ArrayList<>();

    public ItemImagensPromocoesAdapter(ArrayList<String> imagens, Context contexto) {
        this.imagens=imagens;
        this.contexto=contexto;
    }

    @Override
    public int getCount() {
        return imagens.size();
    }

    @Override
    public Object getItem(int position) {
        return imagens.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        ImageView ivImagem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater=(LayoutInflater)contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView==null) {
            convertView=layoutInflater.inflate(R.layout.item_imagens,null);
            holder= new ViewHolder();
            holder.ivImagem=convertView.findViewById(R.id.iv_imagem);
            convertView.setTag(holder);
        } else {
            holder=(ViewHolder)convertView.getTag();
        }

        String uriImagem = imagens.get(position);
        f.setBitmapAndTagInImagemView(contexto,holder.ivImagem, uriImagem);

        // setRotation is absolute and runs on every bind, so a reused view stays at 90 degrees
        // instead of turning further each time.
        holder.ivImagem.setRotation(90);
        return convertView;
    }
}
