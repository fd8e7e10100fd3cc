/*
 * Backs an autocomplete field, or a spinner-style list, with items of any BaseModel type, showing
 * each item's key and valor in a row layout the caller can choose. Every constructor hands the
 * list to ArrayAdapter and then calls inicializaValores, which copies it into tempItems as the
 * search source. Typing runs nameFilter: performFiltering picks matches from tempItems through
 * checkSearch, up to limite of them. publishResults then clears the adapter and adds those matches
 * back, and getView renders them. setShowKey can hide the key together with tvTraco.
 */
package br.com.dravotec.mobile3.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.beans.BaseModel;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.ArrayList;


public class AutoCompleteListaAdapter<T extends BaseModel> extends ArrayAdapter<T> {

    ViewHolder holder;

    private Context contexto;
    private ArrayList<T> itens;
    private boolean showKey=true;


    private int layout;
    private boolean asSpinner;
    /**
     * The maximum number of matches kept in one filter pass; the shorter constructors pass
     * 99999999.
     */
    private int limite;

    /**
     * A copy of the items taken at construction. Filtering always searches this copy, so clearing
     * the shown rows in publishResults does not shrink what later queries can find.
     */
    private ArrayList<T> tempItems;
    /**
     * The list built by the most recent filter pass.
     */
    private ArrayList<T> suggestions;

    public AutoCompleteListaAdapter(Context contexto, ArrayList<T> itens) {
        super(contexto, R.layout.item_auto_complete, itens);

        inicializaValores(contexto,itens,false,99999999, R.layout.item_auto_complete,true);
    }

    public AutoCompleteListaAdapter(Context contexto, ArrayList<T> itens,boolean asSpinner) {
        super(contexto, R.layout.item_auto_complete, itens);

        inicializaValores(contexto,itens,asSpinner,99999999, R.layout.item_auto_complete,true);
    }

    public AutoCompleteListaAdapter(Context contexto, ArrayList<T> itens,boolean asSpinner,int limite) {
        super(contexto, R.layout.item_auto_complete, itens);

        inicializaValores(contexto,itens,asSpinner,limite, R.layout.item_auto_complete,true);
    }
    public AutoCompleteListaAdapter(Context contexto, ArrayList<T> itens,boolean asSpinner,int limite,int layout) {
        // The layout argument goes only to inicializaValores, and getView inflates that layout;
        // the ArrayAdapter base is always given item_auto_complete.
        super(contexto, R.layout.item_auto_complete, itens);

        inicializaValores(contexto,itens,asSpinner,limite,layout,true);
    }
    public AutoCompleteListaAdapter(Context contexto, ArrayList<T> itens,boolean asSpinner,int limite,int layout,boolean showKey) {
        super(contexto, R.layout.item_auto_complete, itens);

        inicializaValores(contexto,itens,asSpinner,limite,layout,showKey);
    }

    private void inicializaValores(Context contexto, ArrayList<T> itens,boolean asSpinner,int limite,int layout,boolean showKey){
        this.contexto=contexto;
        this.itens=itens;
        this.limite=limite;

        tempItems = new ArrayList<>(this.itens);
        suggestions = new ArrayList<>();

        this.layout=layout;
        this.asSpinner=asSpinner;

        this.showKey=showKey;
    }
    public boolean isShowKey() {
        return showKey;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater=(LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView==null) {
            convertView=layoutInflater.inflate(layout,null);
            holder= new  ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder=(ViewHolder)convertView.getTag();
        }

        T item = itens.get(position);
        if (item!=null){
            holder.tvKey.setText(item.getKey());
            holder.tvValor.setText(item.getValor());

            // getCor is passed to ContextCompat.getColor as a colour resource id, and a null value
            // makes both texts gray. Every branch below sets colour or visibility, so a recycled
            // row does not keep the previous item's state.
            if (item.getCor() != null) {
                holder.tvKey.setTextColor(ContextCompat.getColor(contexto, item.getCor()));
                holder.tvValor.setTextColor(ContextCompat.getColor(contexto, item.getCor()));
            }else{
                holder.tvKey.setTextColor(ContextCompat.getColor(contexto, R.color.gray));
                holder.tvValor.setTextColor(ContextCompat.getColor(contexto, R.color.gray));
            }

            if (item.isShowBlockIcon()){
                holder.ivBlocked.setVisibility(View.VISIBLE);
            }else{
                holder.ivBlocked.setVisibility(View.GONE);
            }

            if (isShowKey()){
                holder.tvKey.setVisibility(View.VISIBLE);
                holder.tvTraco.setVisibility(View.VISIBLE);
            }else{
                holder.tvKey.setVisibility(View.GONE);
                holder.tvTraco.setVisibility(View.GONE);
            }

            holder.ivChecked.setVisibility(View.GONE);
        }

        return convertView;
    }

    public class ViewHolder {
        TextView tvKey;
        TextView tvValor;
        TextView tvTraco;
        ImageView ivChecked;
        ImageView ivBlocked;

        public ViewHolder(View view){
            tvKey=view.findViewById(R.id.tv_item_auto_complete_id);
            tvValor=view.findViewById(R.id.tv_item_auto_complete_valor);
            tvTraco=view.findViewById(R.id.tv_item_auto_complete_traco);
            ivChecked=view.findViewById(R.id.iv_item_auto_complete_checked);
            ivBlocked=view.findViewById(R.id.iv_item_auto_complete_block);
        }
    }


    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    Filter nameFilter = new Filter() {

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // Choosing a suggestion puts the item's valor, upper-cased, into the field, not
                // its key.
                T baseModel = (T) resultValue;
                return baseModel.getValor().toUpperCase();
            }

            @Override
            protected FilterResults performFiltering(CharSequence valorString) {
                FilterResults filterResults = new FilterResults();
                // A null query returns empty results with count 0, which publishResults ignores.
                if (valorString != null) {
                    // A new list each pass: the one published before may still be read, and in
                    // spinner mode it is tempItems itself.
                    suggestions = new ArrayList<>();
                    // The query gets the same upper-casing and f.retiraAcentos call that
                    // checkSearch applies to each key and valor, so both sides are compared in one
                    // form.
                    String valorFiltrar=f.retiraAcentos(valorString.toString().toUpperCase());

                    // In spinner mode every item is offered whatever was typed, and limite does
                    // not apply.
                    if (asSpinner){
                        suggestions=tempItems;
                    }else{
                        for (int i=0;i<tempItems.size();i++){
                            // The size check comes before the match test, so at most limite
                            // matches are kept, in tempItems order; for example, limite 3 with
                            // five matching items keeps the first three, and limite 0 keeps none.
                            if (suggestions.size()>=limite)break;
                            if (checkSearch(valorFiltrar,tempItems.get(i))){
                                suggestions.add(tempItems.get(i));
                            }
                        }
                    }

                    filterResults.values = suggestions;
                    filterResults.count = suggestions.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                ArrayList<T> filterList = (ArrayList<T>) filterResults.values;

                // With no matches, the rows already shown stay as they were; only a non-empty
                // result replaces them through clear and add.
                if (filterResults != null && filterResults.count > 0) {
                    clear();
                    for (T t : filterList) {
                        add(t);
                        notifyDataSetChanged();
                    }
                }
            }
    };

    /**
     * The item matches when the prepared query occurs anywhere inside its key or inside its valor.
     */
    public boolean checkSearch(String valorFiltrar,T item) {
        String key=f.retiraAcentos(item.getKey().toUpperCase());
        String nome=f.retiraAcentos(item.getValor().toUpperCase());

        return key.contains(valorFiltrar) || nome.contains(valorFiltrar);
    }

    /**
     * In spinner mode this is the same list object as tempItems.
     */
    public ArrayList<T> getSuggestions() {
        return suggestions;
    }

    public void setShowKey(boolean showKey) {
        this.showKey = showKey;
    }
}
