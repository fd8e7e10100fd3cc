/*
 * Shows the products a volume bonus requires and lets the user set how many of each go into the
 * sale. Each row shows code, description, quantity, price for the sale's table with its surcharge,
 * and stock. Its buttons step the quantity by the sale multiple or by a whole box, and a long
 * press on the quantity opens a numeric input. Every change is written into the AgrupProd itself,
 * then the list is redrawn and the optional OnChange listener is called, after which the owner can
 * read getTotal and getQuantidades. Rows are recycled through a ViewHolder kept as each view's
 * tag.
 */
package br.com.dravotec.mobile3.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.beans.AgrupProd;
import br.com.dravotec.mobile3.beans.CodQtd;
import br.com.dravotec.mobile3.beans.DescontoVolume;
import br.com.dravotec.mobile3.beans.JuncaoAcaoPromocional;
import br.com.dravotec.mobile3.beans.Venda;
import br.com.dravotec.mobile3.validacoes.SGIRunnable;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.ArrayList;

/**
 * Rows and item ids follow the order of the list it holds, so getItemId simply returns the
 * position.
 */
public class ItemListAdapterProdutosRequisitadosBonificacaoVolume2 extends BaseAdapter{
    private ArrayList<AgrupProd> produtos;
    private Context contexto;
    private int         tabela;
    private double      acreTabela;
    /**
     * Holder of the row most recently bound; getView reassigns it on every call, and the handlers
     * read this field when they run.
     */
    ViewHolder  holder;
    private int idDescontoVolume;

    /**
     * Takes the products, table and surcharge directly; the other two constructors read them from
     * a promotion and a sale.
     */
    public ItemListAdapterProdutosRequisitadosBonificacaoVolume2(Context contexto, ArrayList<AgrupProd> produtos, int TABELA, double ACRE_TABELA){
        this.produtos   = produtos;
        this.contexto   = contexto;
        this.tabela     = TABELA;
        this.acreTabela = ACRE_TABELA;
        this.idDescontoVolume = idDescontoVolume;
    }

    /**
     * Reads the required products and the volume discount id from the promotion's volume bonus,
     * and the table and its surcharge from the sale, so row prices follow the sale's table.
     */
    public ItemListAdapterProdutosRequisitadosBonificacaoVolume2(Context contexto, JuncaoAcaoPromocional promocional, Venda venda) {
        this.contexto = contexto;
        this.produtos = promocional.getBonificacaoVolume().getProdutosRequisitados();
        this.tabela = venda.getTABELA();
        this.acreTabela = venda.getACRE_TABELA();
        this.idDescontoVolume = promocional.getBonificacaoVolume().getID_DESCONTO_VOLUME();
    }

    /**
     * Wraps a bare DescontoVolume in a JuncaoAcaoPromocional so it takes the same path as a
     * promotion.
     */
    public ItemListAdapterProdutosRequisitadosBonificacaoVolume2(Context contexto, DescontoVolume descontoVolume, Venda venda) {
        this(contexto, new JuncaoAcaoPromocional(descontoVolume), venda);
    }

    public int getCount() {
        return this.produtos.size();
    }

    public AgrupProd getItem(int position) {
        return this.produtos.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Each of the five handlers changes the product's quantity in place, calls
     * notifyDataSetChanged so the list rebinds, and then calls onChange so the owner sees the new
     * totals.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater)this.contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row has its views looked up once into a ViewHolder stored as the tag; a recycled
        // row gets that holder back, skipping findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_list_produtos_requisitados_bonificacao_volume, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        final AgrupProd prod = produtos.get(position);
        // A null entry leaves the row's texts and listeners as they were inflated or recycled.
        if(prod != null){

            holder.cod.setText(prod.getCOD_PROD());
            holder.descricao.setText(prod.getDesc_produto());
            holder.qtd.setText(prod.getQtd_na_venda()+"");
            holder.preco.setText(f.formatoMoedaSemChifrao(prod.getProduto().getPrecoPorTabela(tabela, acreTabela))+"");
            holder.estoque.setText(prod.getQtd_atu_b()+"");

            // The small step is the sale multiple truncated to int, e.g. 6.0 gives the labels "-6"
            // and "+6"; the large buttons step by the box quantity.
            holder.btnMenos1.setText("-"+(int)prod.getProduto().getMULTIPLO_VENDA());
            holder.btnMais1.setText("+"+(int)prod.getProduto().getMULTIPLO_VENDA());

            holder.btnMenos10.setText("-"+prod.getProduto().getQTD_CAIXA());
            holder.btnMais10.setText("+"+prod.getProduto().getQTD_CAIXA());

            holder.qtd.setOnLongClickListener(view -> {
                // The old value is the item's quantity at press time, which the label shows as
                // a decimal.
                int qtdAntiga = (int) prod.getQtd_na_venda();
                f.exibeAlertaInputNumero(contexto, "Digite a quantidade desejada", new SGIRunnable<String>() {
                    @Override
                    public void run(String item) {
                        // Text that doesn't parse becomes 0, which passes the multiple check and
                        // sets the quantity to 0.
                        int qtdNova = f.parseIntDef(item, 0);
                        // The dialog gives an absolute quantity, but AgrupProd is changed by a
                        // delta: typing 12 over 6 adds 6, typing 4 over 6 adds -2.
                        int qtdSomar = qtdNova-qtdAntiga;
                        // Checked before any change: with a multiple of 6, typing 14 leaves 14 % 6
                        // = 2, shows the alert and keeps the old quantity, while 12 passes.
                        if(qtdNova%prod.getProduto().getMULTIPLO_VENDA()!=0){
                            f.exibeAlerta(contexto, "A quantidade inserida deve ser multiplo de "+prod.getProduto().getMULTIPLO_VENDA() + ".");
                            return;
                        }
                        prod.addQtd_na_venda(qtdSomar);
                        holder.qtd.setText(prod.getQtd_na_venda() + "");
                        notifyDataSetChanged();
                        if(onChange!=null){
                            onChange.onChange();
                        }
                    }
                }, null, "Confirmar", "Cancelar");
                // Returning true consumes the long press, so no plain click fires after it.
                return true;
            });


            holder.btnMenos1.setOnClickListener(view -> {
                // Subtracts one sale multiple; this handler sets no floor, so any limit below zero
                // rests with remQtd_na_venda.
                prod.remQtd_na_venda((int)prod.getProduto().getMULTIPLO_VENDA());
                holder.qtd.setText(prod.getQtd_na_venda() + "");

                notifyDataSetChanged();
                if(onChange!=null){
                    onChange.onChange();
                }
            });

            holder.btnMenos10.setOnClickListener(view -> {
                prod.remQtd_na_venda(prod.getProduto().getQTD_CAIXA());
                holder.qtd.setText(prod.getQtd_na_venda() + "");

                notifyDataSetChanged();
                if(onChange!=null){
                    onChange.onChange();
                }
            });

            holder.btnMais1.setOnClickListener(view -> {
                prod.addQtd_na_venda((int)prod.getProduto().getMULTIPLO_VENDA());
                holder.qtd.setText(prod.getQtd_na_venda() + "");

                notifyDataSetChanged();
                if(onChange!=null){
                    onChange.onChange();
                }
            });

            holder.btnMais10.setOnClickListener(view -> {
                prod.addQtd_na_venda(prod.getProduto().getQTD_CAIXA());
                holder.qtd.setText(prod.getQtd_na_venda() + "");

                notifyDataSetChanged();
                if(onChange!=null){
                    onChange.onChange();
                }
            });
        }

        return convertView;
    }

    /**
     * The compound assignment narrows each running sum to int, so fractional quantities are
     * truncated at every step: 0 + 2.5 gives 2, then 2 + 2.5 gives 4.
     */
    public int getTotal() {
        int total = 0;
        for (AgrupProd prod : this.produtos){
            total += prod.getQtd_na_venda();
        }
        return total;
    }

    /**
     * Id of the volume discount these products belong to, read from the promotion by the second
     * and third constructors.
     */
    public int getIdDescontoVolume() {
        return idDescontoVolume;
    }

    /**
     * One CodQtd per product in list order, products at quantity 0 included, each quantity cast to
     * int.
     */
    public ArrayList<CodQtd> getQuantidades(){
        ArrayList<CodQtd> list = new ArrayList<>();
        for (AgrupProd prod: this.produtos){
            list.add(new CodQtd(prod.getCOD_PROD(), (int) prod.getQtd_na_venda()));
        }
        return list;
    }
    ///--------------------------Inner Classes-----------------------------

    public class ViewHolder{
        TextView    cod,
                    descricao,
                    qtd,
                    preco,
                    estoque;

        Button      btnMais1,
                    btnMais10,
                    btnMenos1,
                    btnMenos10;


        /**
         * Looks up every row view once by the bonus volume row layout's ids; getView keeps the
         * holder as the row's tag.
         */
        public ViewHolder(View convertView){
            cod         = (TextView) convertView.findViewById(R.id.tv_list_produtos_requisitados_bonificacao_volume_cod);
            descricao   = (TextView) convertView.findViewById(R.id.tv_list_produtos_requisitados_bonificacao_volume_desc_produto);
            qtd         = (TextView) convertView.findViewById(R.id.tv_list_produtos_requisitados_bonificacao_volume_qtd);
            preco       = (TextView) convertView.findViewById(R.id.tv_list_produtos_requisitados_bonificacao_volume_preco);
            estoque     = (TextView) convertView.findViewById(R.id.tv_list_produtos_requisitados_bonificacao_volume_est);

            btnMais1    = (Button) convertView.findViewById(R.id.btn_list_produtos_requisitados_bonificacao_volume_mais1);
            btnMais10   = (Button) convertView.findViewById(R.id.btn_list_produtos_requisitados_bonificacao_volume_mais10);
            btnMenos1   = (Button) convertView.findViewById(R.id.btn_list_produtos_requisitados_bonificacao_volume_menos1);
            btnMenos10  = (Button) convertView.findViewById(R.id.btn_list_produtos_requisitados_bonificacao_volume_menos10);
        }
    }

    /**
     * Null until setOnChangeListener is called; each handler checks it first, so without a
     * listener a change only redraws the list.
     */
    private OnChange onChange;

    public interface OnChange {
        void onChange();
    }

    public void setOnChangeListener(OnChange l) {
        onChange = l;
    }
}
