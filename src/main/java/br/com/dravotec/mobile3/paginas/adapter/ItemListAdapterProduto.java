/*
 * Turns a list of Produto objects into list rows, one row per entry at the same position. getView
 * reuses a recycled row when it gets one and reads that row's ViewHolder from the view tag.
 * Otherwise it inflates a new row and stores a new holder in the tag. It then fills the row from
 * the product and from global state.
 */
package br.com.dravotec.mobile3.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.Produto;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.ArrayList;

/**
 * Rows for a product list: code and description, unit, table 1 price, stock (the loaded quantity when a
 * load is active) and, hidden, the image path that the pages read back from the row.
 */
public class ItemListAdapterProduto extends BaseAdapter {
    public class ViewHolder {
        TextView descricao;
        TextView unidade;
        TextView preco;
        TextView estoque;
        TextView imagemPath;
    }

    private Context mContext;
    private ArrayList<Produto> produtos;
    /**
     * Points at the holder of the row bound most recently. Every getView call sets it before using
     * it, so it carries nothing from one call to the next.
     */
    ViewHolder holder;

    public ItemListAdapterProduto(Context context, ArrayList<Produto> produtos) {
        mContext = context;
        // The list is kept by reference, not copied. Changes the caller makes to it appear once
        // the list is redrawn.
        this.produtos = produtos;
    }

    @Override
    public int getCount() {
        return produtos.size();
    }

    @Override
    public Produto getItem(int position) {
        return produtos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id moves when the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A null view means there is no row to recycle. The tag set below lets the else branch get
        // the same TextViews back without searching the layout again.
        if (view == null) {
            view = inflater.inflate(R.layout.item_list_produto, null);

            holder = new ViewHolder();
            holder.descricao = (TextView) view.findViewById(R.id.tv_produto_list_descricao);
            holder.unidade = (TextView) view.findViewById(R.id.tv_produto_list_unidade);
            holder.preco = (TextView) view.findViewById(R.id.tv_produto_list_preco);
            holder.estoque = (TextView) view.findViewById(R.id.tv_produto_list_estoque);
            holder.imagemPath = (TextView) view.findViewById(R.id.tv_produto_list_imagem_path);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Produto produto = produtos.get(position);

        // A null entry skips all binding, so a recycled row keeps the texts of the product it
        // showed before.
        if (produto != null) {
            holder.descricao.setText(produto.getCOD() + " - " + produto.getDESCRICAO());
            holder.unidade.setText(produto.getUNIDADE());
            holder.preco.setText(f.formatoMoeda(produto.getPrecoPorTabela(1, 0)));
            // The stock column is chosen each time a row is bound. With an active load it shows
            // the loaded quantity after "Qtd:". Without one it shows stock B for the current
            // global sale after "Est:".
            if (Global.getGlobal().existeCargaAtiva()) {
                holder.estoque.setText("Qtd: " + f.formataDouble(produto.getQtd_carga()));
            } else {
                holder.estoque.setText("Est: " + f.formataDouble(produto.getEstoqueB(Global.getGlobal().venda)));
            }
            // The hidden path is set on every bind, so a recycled row never gives back the image
            // of its previous product.
            holder.imagemPath.setText(produto.getFullPathImagem());
        }

        return view;
    }
}
