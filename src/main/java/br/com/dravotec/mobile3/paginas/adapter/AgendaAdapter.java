/*
 * Binds a list of Agenda entries to list rows, one row per entry, with the row position used as
 * the item id. getView inflates a row layout only when no recycled view is offered, keeps its
 * child views in a ViewHolder stored as the view's tag, then fills the texts from the entry and
 * from the client record looked up through DBCliente. Text and background colours come from the
 * entry's status, meta, vendido and visitou values. Each colour is set on every bind, so a
 * recycled row never keeps the previous entry's look.
 */
package br.com.dravotec.mobile3.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.bd.DBCliente;
import br.com.dravotec.mobile3.beans.Agenda;
import br.com.dravotec.mobile3.beans.Cliente;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.ArrayList;
import java.util.Date;

public class AgendaAdapter extends BaseAdapter {


    private Context contexto;
    /**
     * The constructor replaces this empty list with the caller's list, and getCount and getView
     * read that list directly on every call.
     */
    private ArrayList<Agenda> agendamentos=new ArrayList<>();

    private Date data;

    public AgendaAdapter(Context contexto,ArrayList<Agenda> agendamentos,Date data) {
        this.contexto=contexto;
        this.agendamentos=agendamentos;
        this.data=data;
    }

    @Override
    public int getCount() {
        return agendamentos.size();
    }

    @Override
    public Object getItem(int position) {
        return agendamentos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * One field shared by every getView call and reassigned at the start of each, so during a call
     * it points only at the row being bound.
     */
    ViewHolder holder;
    /**
     * Holds the row's child views found once at inflation, so rebinding a recycled row skips the
     * findViewById lookups.
     */
    public class ViewHolder{
        RelativeLayout layout;
        TextView tvId;
        TextView tvIsAgenda;
        TextView tvTitulo;
        TextView tvData;
        TextView tvHora;
        TextView tvMensagem;
        TextView tvMeta;
        TextView tvVendido;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater layoutInflater=(LayoutInflater)contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A null convertView means the list has no row to reuse; otherwise the tag set at
        // inflation gives back that row's ViewHolder.
        if (convertView==null) {
            convertView=layoutInflater.inflate(R.layout.activity_item_agenda_adpater,null);
            holder= new ViewHolder();

            holder.layout=convertView.findViewById(R.id.rl_item_agenda_raiz);

            holder.tvId=convertView.findViewById(R.id.tv_item_agenda_id);
            holder.tvIsAgenda=convertView.findViewById(R.id.tv_item_agenda_is_agenda);

            holder.tvTitulo = convertView.findViewById(R.id.tv_item_agenda_titulo);
            holder.tvData = convertView.findViewById(R.id.tv_item_agenda_data);
            holder.tvHora = convertView.findViewById(R.id.tv_item_agenda_hora);
            holder.tvMensagem = convertView.findViewById(R.id.tv_item_agenda_mensagem);
            holder.tvMeta = convertView.findViewById(R.id.tv_item_agenda_meta);
            holder.tvVendido = convertView.findViewById(R.id.tv_item_agenda_vendido);
            // Without this tag the else branch could not recover the holder when the view comes
            // back for another position.
            convertView.setTag(holder);
        } else {
            holder=(ViewHolder)convertView.getTag();
        }

        Agenda agenda = agendamentos.get(position);

        if (agenda!=null){
            holder.tvIsAgenda.setText("S");
            holder.tvId.setText(String.valueOf(agenda.getId()));

            // The title is the client's FANT_CLI, looked up by cod_cli. With no cod_cli, the title
            // is empty.
            if (agenda.getCod_cli() != null) {
                Cliente cliente = DBCliente.getCliente(agenda.getCod_cli());
                holder.tvTitulo.setText(cliente.getFANT_CLI());
            } else {
                holder.tvTitulo.setText("");
            }

            // Only a status exactly equal to "CONCLUIDO" (case-sensitive) turns the title dark
            // blue; any other status sets it back to black.
            if (agenda.getStatus().equals("CONCLUIDO")) {
                holder.tvTitulo.setTextColor(ContextCompat.getColor(contexto,R.color.blue_dark));
            }else{
                holder.tvTitulo.setTextColor(ContextCompat.getColor(contexto,R.color.black));
            }

            holder.tvData.setText("Data: "+f.converterDateEmStringSemHora(agenda.getData()));
            holder.tvHora.setText("Hora: "+agenda.getHora());
            holder.tvMensagem.setText(agenda.getTitulo());
            holder.tvMeta.setText("Meta: "+f.formatoMoeda(agenda.getMeta()));
            holder.tvVendido.setText("Total: "+f.formatoMoeda(agenda.getVendido()));

            // When meta is above zero, reaching it exactly still counts as red. For example, meta
            // 500 with vendido 500 is dark red, and vendido 501 is dark green. With meta zero or
            // below, the text takes the plain colour of the meta text.
            if (agenda.getMeta()>0 && agenda.getMeta() >= agenda.getVendido()){
                holder.tvVendido.setTextColor(ContextCompat.getColor(contexto,R.color.vermelho_escuro));
            }else if (agenda.getMeta()>0) {
                holder.tvVendido.setTextColor(ContextCompat.getColor(contexto,R.color.green_dark));
            }else {
                holder.tvVendido.setTextColor(holder.tvMeta.getTextColors());
            }

            // A visited entry with vendido above zero gets light green, a visited entry with
            // nothing sold gets grey, and an unvisited one gets transparent; for example, visitou
            // true with vendido 0.0 gives grey.
            if (agenda.getVisitou() && agenda.getVendido() > 0.0){
                holder.layout.setBackgroundColor(ContextCompat.getColor(contexto,R.color.green_100));
            }else if (agenda.getVisitou()){
                holder.layout.setBackgroundColor(ContextCompat.getColor(contexto,R.color.battleship_grey));
            }else {
                holder.layout.setBackgroundColor(ContextCompat.getColor(contexto,R.color.transparent));
            }

            // Set visible on every bind, so a reused row shows all five detail texts whatever
            // state its views held before.
            holder.tvData.setVisibility(View.VISIBLE);
            holder.tvHora.setVisibility(View.VISIBLE);
            holder.tvMensagem.setVisibility(View.VISIBLE);
            holder.tvMeta.setVisibility(View.VISIBLE);
            holder.tvVendido.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
