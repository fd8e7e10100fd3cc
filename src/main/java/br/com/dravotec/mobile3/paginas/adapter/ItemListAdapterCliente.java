/*
 * Adapts an ArrayList of Cliente to item_list_cliente rows, one per client. getView reuses a
 * recycled row when given one, reading its ViewHolder back from the tag; otherwise it inflates the
 * row and caches the four TextViews. It then writes code, trade name, legal name and the full
 * address from getEnderecoCompleto. getItem returns the Cliente as a plain Object, so callers must
 * cast it.
 */
package br.com.dravotec.mobile3.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.beans.Cliente;

import java.util.ArrayList;

/**
 * Uma linha por cliente: codigo (lido de volta pelas paginas), fantasia, razao social e endereco.
 */
public class ItemListAdapterCliente extends BaseAdapter {

    private Context contexto;
    private ArrayList<Cliente> clientes;

    public ItemListAdapterCliente(Context contexto, ArrayList<Cliente> clientes) {
        this.contexto = contexto;
        this.clientes = clientes;
    }

    @Override
    public int getCount() {
        return clientes.size();
    }

    @Override
    public Object getItem(int position) {
        return clientes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change when the list is reordered.
        return position;
    }

    /**
     * Static, so it holds no reference to the adapter; one is created per inflated row and kept as
     * that row's tag.
     */
    static class ViewHolder {
        TextView tvCod;
        TextView tvFantasia;
        TextView tvNome;
        TextView tvEndereco;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating against parent with attachToRoot false applies the parent's layout params
            // without attaching the row; the AdapterView adds it itself.
            convertView = LayoutInflater.from(contexto).inflate(R.layout.item_list_cliente, parent, false);
            holder = new ViewHolder();
            holder.tvCod = convertView.findViewById(R.id.tv_list_item_cliente_cod);
            holder.tvFantasia = convertView.findViewById(R.id.tv_list_item_cliente_fantasia);
            holder.tvNome = convertView.findViewById(R.id.tv_list_item_cliente_nome);
            holder.tvEndereco = convertView.findViewById(R.id.tv_list_item_cliente_endereco);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Unlike the spinner adapters there is no null check, so every position must hold a
        // Cliente.
        Cliente cliente = clientes.get(position);
        holder.tvCod.setText(cliente.getCOD_CLI());
        holder.tvFantasia.setText(cliente.getFANT_CLI());
        holder.tvNome.setText(cliente.getNOME_CLI());
        holder.tvEndereco.setText(cliente.getEnderecoCompleto());
        return convertView;
    }
}
