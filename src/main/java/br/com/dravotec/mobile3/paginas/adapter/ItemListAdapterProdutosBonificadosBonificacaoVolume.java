/*
 * Lists the products a volume bonus lets the seller give free, with four buttons per row to step
 * each product's quantity. The buttons change the DescontoVolumeProd objects held in the list
 * directly, refresh the list and notify the OnChange listener. Increases are capped by
 * totalAgrupador, counted in units or, when isValor is set, in table-priced value through
 * getTotal, unless the company turns that check off. Callers read the result back through
 * getQuantidades and getIdDescontoVolume.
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
import br.com.dravotec.mobile3.beans.CodQtd;
import br.com.dravotec.mobile3.beans.DescontoVolume;
import br.com.dravotec.mobile3.beans.DescontoVolumeProd;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.JuncaoAcaoPromocional;
import br.com.dravotec.mobile3.beans.Venda;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.ArrayList;

public class ItemListAdapterProdutosBonificadosBonificacaoVolume extends BaseAdapter {
    private ArrayList<DescontoVolumeProd> produtos;
    private Context contexto;
    ViewHolder  holder;
    /**
     * Cap on the bonus total, truncated from the volume discount's total, so 10.9 becomes 10.
     */
    private int totalAgrupador;
    /**
     * When true, totals and the box check count value (quantity times table price) instead of
     * units.
     */
    private boolean isValor;
    private int tabela;
    private double acreTabela;
    private int idDescontoVolume;

    /**
     * The table number comes from the global sale, while the price surcharge comes from the sale
     * passed in.
     */
    public ItemListAdapterProdutosBonificadosBonificacaoVolume(Context contexto, DescontoVolume descontoVolume, Venda venda){
        this.contexto=contexto;
        this.produtos=descontoVolume.getProdutosBonificados();
        this.tabela = Global.getGlobal().venda.getTABELA();
        this.totalAgrupador = (int)descontoVolume.getTotal_agrupador();
        this.acreTabela = venda.getACRE_TABELA();
        this.isValor = descontoVolume.isValor();
        this.idDescontoVolume = descontoVolume.getID_DESCONTO_VOLUME();
    }

    /**
     * Precondition: the promotion must hold a volume bonus, because the delegated constructor
     * reads the products from that DescontoVolume.
     */
    public ItemListAdapterProdutosBonificadosBonificacaoVolume(Context contexto, JuncaoAcaoPromocional promocional, Venda venda){
        this(contexto, promocional.getBonificacaoVolume(), venda);
    }

    /**
     * Builds from a bare product list; isValor stays false and idDescontoVolume stays 0, so totals
     * count units.
     */
    public ItemListAdapterProdutosBonificadosBonificacaoVolume(Context contexto, ArrayList<DescontoVolumeProd> produtos, int tabela, int totalAgrupador, double acreTabela){
        this.contexto=contexto;
        this.produtos=produtos;
        this.tabela=tabela;
        this.totalAgrupador=totalAgrupador;
        this.acreTabela=acreTabela;
    }

    public int getCount() {
        return this.produtos.size();
    }

    public DescontoVolumeProd getItem(int position) {
        return this.produtos.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are reused through the ViewHolder tag, and the click listeners are set again on every
     * bind so that they act on this position's product.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater)this.contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_list_produtos_bonificados_bonificacao_volume, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        final DescontoVolumeProd prod = produtos.get(position);
        // A null entry leaves the reused row's old texts and listeners in place.
        if(prod != null){
            holder.cod.setText(prod.getCOD_PROD());
            holder.descricao.setText(prod.getDesc_produto());
            holder.qtd.setText(prod.getQtd_na_venda()+"");
            // Stock and the single-step labels show truncated ints, so 12.7 units display as 12.
            holder.estoque.setText((int)prod.getProduto().getQTD_ATU_B()+"");
            holder.preco.setText(f.formatoMoedaSemChifrao(prod.getProduto().getPrecoPorTabela(tabela, acreTabela))+"");

			holder.btnMenos1.setText("-"+(int)prod.getProduto().getMULTIPLO_VENDA());
			holder.btnMais1.setText("+"+(int)prod.getProduto().getMULTIPLO_VENDA());

            // Box steps use QTD_CAIXA as is, both for the label and for the change.
            holder.btnMenos10.setText("-"+prod.getProduto().getQTD_CAIXA());
            holder.btnMais10.setText("+"+prod.getProduto().getQTD_CAIXA());

			holder.btnMenos1.setOnClickListener(view -> {
				// The company setting chooses steps of one unit or of the product's sales
				// multiple, and it applies to removing and adding alike.
				if (Global.getGlobal().getEmpresa().bonificacaoDesconsideraMutiplo()){
					prod.remQtd_na_venda(1);
				} else {
					prod.remQtd_na_venda((int) prod.getProduto().getMULTIPLO_VENDA());
				}
				holder.qtd.setText(prod.getQtd_na_venda() + "");

				notifyDataSetChanged();
				if (onChange != null) {
					onChange.onChange();
				}
			});

            holder.btnMenos10.setOnClickListener(view -> {
				prod.remQtd_na_venda(prod.getProduto().getQTD_CAIXA());
				holder.qtd.setText(prod.getQtd_na_venda() + "");

				notifyDataSetChanged();
				if (onChange != null) {
					onChange.onChange();
				}
			});

			holder.btnMais1.setOnClickListener(view -> {
				// The cap is checked before adding, so one step can pass it: with a cap of 10, a
				// total of 9 and a multiple of 6, the add is allowed and the total becomes 15.
				// When the company does not validate promotional quantities, adding has no limit.
				if (getTotal() < totalAgrupador || !Global.getGlobal().getEmpresa().validaQuantidadeAcaoPromocionalAoBonificar()) {
					if (Global.getGlobal().getEmpresa().bonificacaoDesconsideraMutiplo()){
						prod.addQtd_na_venda(1);
					} else {
						prod.addQtd_na_venda((int) prod.getProduto().getMULTIPLO_VENDA());
					}
					holder.qtd.setText(prod.getQtd_na_venda() + "");

					// notifyDataSetChanged rebinds the visible rows, then the owner is told of the
					// accepted change; a null listener is skipped.
					notifyDataSetChanged();
					if (onChange != null) {
						onChange.onChange();
					}
				}
			});
            holder.btnMais10.setOnClickListener(view -> {
                // Unlike the single step, the box step is checked against the total after adding.
                // With a cap of 10, a total of 4 and a box of 6, the add is allowed and the total
                // becomes exactly 10. With isValor the box counts by its value.
                if (getTotal() + prod.getProduto().getQTD_CAIXA() * (this.isValor ? prod.getProduto().getPrecoPorTabela(this.tabela, this.acreTabela) : 1) <= totalAgrupador || !Global.getGlobal().getEmpresa().validaQuantidadeAcaoPromocionalAoBonificar()) {
					prod.addQtd_na_venda(prod.getProduto().getQTD_CAIXA());
					holder.qtd.setText(prod.getQtd_na_venda() + "");

					notifyDataSetChanged();
					if (onChange != null) {
						onChange.onChange();
					}
				}
			});
        }

        return convertView;
    }

    /**
     * Sums quantities, or quantity times table price when isValor is set. The sum keeps its cents and
     * is narrowed to int once at the end. For example, adding 3 × 2.50 twice gives 15.
     */
    public int getTotal() {
        double total = 0;
        for (DescontoVolumeProd prod: this.produtos){
            if (this.isValor){
                // Value mode uses the same table and surcharge as the price column, so the total
                // matches the prices the rows show.
                total += prod.getQtd_na_venda()*prod.getProduto().getPrecoPorTabela(this.tabela, this.acreTabela);
            }else{
                total+=prod.getQtd_na_venda();
            }
        }
        return (int) total;
    }

    /**
     * Builds one CodQtd per product in list order, including products left at zero.
     */
    public ArrayList<CodQtd> getQuantidades(){
        ArrayList<CodQtd> list = new ArrayList<>();
        for (DescontoVolumeProd prod: this.produtos){
            list.add(new CodQtd(prod.getCOD_PROD(), prod.getQtd_na_venda()));
        }
        return list;
    }

    /**
     * Stays 0 when the adapter was built from a bare product list.
     */
    public int getIdDescontoVolume() {
        return idDescontoVolume;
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


        public ViewHolder(View convertView){
            cod         = (TextView) convertView.findViewById(R.id.tv_list_produtos_bonificados_bonificacao_volume_cod);
            descricao   = (TextView) convertView.findViewById(R.id.tv_list_produtos_bonificados_bonificacao_volume_desc_produto);
            qtd         = (TextView) convertView.findViewById(R.id.tv_list_produtos_bonificados_bonificacao_volume_qtd);
            preco       = (TextView) convertView.findViewById(R.id.tv_list_produtos_bonificados_bonificacao_volume_preco);
            estoque     = (TextView) convertView.findViewById(R.id.tv_list_produtos_bonificados_bonificacao_volume_est);

            btnMais1    = (Button) convertView.findViewById(R.id.btn_list_produtos_bonificados_bonificacao_volume_mais1);
            btnMais10   = (Button) convertView.findViewById(R.id.btn_list_produtos_bonificados_bonificacao_volume_mais10);
            btnMenos1   = (Button) convertView.findViewById(R.id.btn_list_produtos_bonificados_bonificacao_volume_menos1);
            btnMenos10  = (Button) convertView.findViewById(R.id.btn_list_produtos_bonificados_bonificacao_volume_menos10);
        }
    }

    /**
     * Set through setOnChangeListener and called after each quantity change made by the buttons.
     */
    private OnChange onChange;

    public interface OnChange {
        void onChange();
    }

    public void setOnChangeListener(OnChange l) {
        onChange = l;
    }
}
