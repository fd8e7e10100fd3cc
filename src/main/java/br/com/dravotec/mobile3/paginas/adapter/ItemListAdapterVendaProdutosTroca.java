/*
 * Renders each product of a list as one row of an exchange screen within the current sale, taking
 * the sale and configuration from Global.getGlobal(). A row shows the product's code and
 * description, its stock, its price, the discount and the exchange quantity already entered for
 * that code, plus a product image that can open PaginaApresentaImagens. Views are recycled: a row
 * is inflated only when ListView passes no convertView, and its ViewHolder travels in the row's
 * tag. The layout variant and the supplier line's visibility are fixed once at inflation. Every
 * other view is set again on each bind, because a reused row still carries the previous product's
 * values.
 */
package br.com.dravotec.mobile3.paginas.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.beans.Empresa;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.Produto;
import br.com.dravotec.mobile3.beans.Venda;
import br.com.dravotec.mobile3.paginas.PaginaApresentaImagens;
import br.com.dravotec.mobile3.validacoes.f;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ItemListAdapterVendaProdutosTroca extends BaseAdapter {
	/**
	 * Held by reference as given to the constructor, so getCount and getItem read the caller's
	 * list directly.
	 */
	private ArrayList<Produto> produtos;
	private Context contexto;
	/**
	 * Reassigned on every getView call; the holder that belongs to a given row lives in that row
	 * view's tag.
	 */
	ViewHolder holder;

	public ItemListAdapterVendaProdutosTroca(Context mContext, ArrayList<Produto> produtos) {
		this.contexto = mContext;
		this.produtos = produtos;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a slot in the list rather than a product.
		return position;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// The sale is read once per bind and feeds the stock figures and the two-table prices
		// below.
		Venda venda = Global.getGlobal().venda;
		View rowView = convertView;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (Empresa.isEDIMOTOS()) {
				rowView = inflater.inflate(R.layout.item_list_vendas_itens_produtos_edimotos, null);
			} else {
				rowView = inflater.inflate(R.layout.item_list_vendas_itens_produtos, null);
			}

			// Caching the lookups here means findViewById runs once per inflated row instead of on
			// every scroll.
			holder = new ViewHolder();
			holder.llPrecos = (LinearLayout) rowView.findViewById(R.id.ll_vendas_produtos_list_item_precos);
			holder.llCodigosBarras = (LinearLayout) rowView.findViewById(R.id.ll_vendas_produtos_list_item_codigos_barras);
			holder.codigo = (TextView) rowView.findViewById(R.id.tv_vendas_produtos_list_item_codigo);
			holder.descricao = (TextView) rowView.findViewById(R.id.tv_vendas_produtos_list_item_descricao);
			holder.fornecedor = (TextView) rowView.findViewById(R.id.tv_vendas_produtos_list_item_fornecedor);
			holder.quantidade = (TextView) rowView.findViewById(R.id.tv_vendas_produtos_list_item_quantidade);
			holder.estoque = (TextView) rowView.findViewById(R.id.tv_vendas_produtos_list_item_qtd);
			holder.estoque1 = (TextView) rowView.findViewById(R.id.tv_vendas_produtos_list_item_qtd_1);
			holder.valor = (TextView) rowView.findViewById(R.id.tv_vendas_produtos_list_item_valor);
			holder.desconto = (TextView) rowView.findViewById(R.id.tv_vendas_produtos_list_item_desconto);
			holder.imagem = (ImageView) rowView.findViewById(R.id.tv_vendas_produtos_list_foto);
			holder.unPDV = (TextView) rowView.findViewById(R.id.tv_vendas_produtos_list_item_un_pdv);
			holder.unPDV1 = (TextView) rowView.findViewById(R.id.tv_vendas_produtos_list_item_un_pdv_1);
			holder.unidade = (TextView) rowView.findViewById(R.id.tv_vendas_produtos_list_item_unidade);
			holder.ean = (TextView) rowView.findViewById(R.id.tv_vendas_produtos_list_item_ean);
			holder.dun = (TextView) rowView.findViewById(R.id.tv_vendas_produtos_list_item_dun);
			holder.imgPromocao = (ImageView) rowView.findViewById(R.id.im_vendas_produtos_promocao);
			holder.imgApenasComNota = (ImageView) rowView.findViewById(R.id.im_vendas_produtos_apenas_com_nota);
			holder.preco1 = (TextView) rowView.findViewById(R.id.tv_vendas_produtos_list_item_preco_1);
			holder.pdv1 = (TextView) rowView.findViewById(R.id.tv_vendas_produtos_list_item_pdv_1);
			holder.preco2 = (TextView) rowView.findViewById(R.id.tv_vendas_produtos_list_item_preco_2);
			holder.pdv2 = (TextView) rowView.findViewById(R.id.tv_vendas_produtos_list_item_pdv_2);


			// The supplier line is shown only under two Empresa flags; since these don't vary by
			// row, setting it once at inflation holds for the view's life.
			if (Empresa.isJOLBRINK()) {
				holder.fornecedor.setVisibility(View.VISIBLE);
			} else if (Empresa.isMEDRADO()) {
				holder.fornecedor.setVisibility(View.VISIBLE);
			} else {
				holder.fornecedor.setVisibility(View.GONE);
			}

			// The holder is stored in the tag so the else branch can recover it when ListView
			// hands this view back.
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		if (Global.getGlobal().getConfiguracao().getFOTO().equals("esconder")) {
			holder.imagem.setVisibility(View.GONE);
		} else {
			holder.imagem.setVisibility(View.VISIBLE);
		}
		// These four views are set INVISIBLE, which keeps their space in the layout, and this
		// block never makes them visible again.
		if (Empresa.isJF()) {
			holder.estoque.setVisibility(View.INVISIBLE);
			holder.estoque1.setVisibility(View.INVISIBLE);
			holder.unPDV.setVisibility(View.INVISIBLE);
			holder.unPDV1.setVisibility(View.INVISIBLE);
		}
		Produto produto = produtos.get(position);

		if (produtos != null) {
			holder.codigo.setText(produto.getCOD());
			holder.descricao.setText(produto.getCOD() + " - " + produto.getDESCRICAO());
			if (Empresa.isMEDRADO()) {
				holder.fornecedor.setText("MARCA:" + produto.getMarca_desc());
			} else {
				holder.fornecedor.setText("FORN: " + produto.getNome_fornecedor());
			}
			holder.unidade.setText(produto.getUNIDADE());
			holder.quantidade.setText("");
			// The stock source has a priority. An active load's quantity wins; otherwise, when the
			// company controls deposit stock, B and D are joined as "B | D" (stock 10 and 3 give
			// the two formatted values around " | "); otherwise only B is shown.
			if (Global.getGlobal().existeCargaAtiva()) {
				holder.estoque.setText(f.formataDouble(produto.getQtd_carga()));
			} else if (Global.getGlobal().getEmpresa().controlaEstoqueDeposito()) {
				holder.estoque.setText(f.formataDouble(produto.getEstoqueB(venda)) + " | " + f.formataDouble(produto.getEstoqueD(venda)));
			} else {
				holder.estoque.setText(f.formataDouble(produto.getEstoqueB(venda)));
			}
			//Verifica se o cliente possui a imagem de produto.
			holder.imagem.setVisibility(Global.getGlobal().getConfiguracao().getFOTO().equals("esconder") ? View.GONE : View.VISIBLE);
			// The image path goes into the view's tag so each click listener reads the path of
			// whichever product the recycled view currently shows.
			holder.imagem.setTag(produto.getFullPathImagem());
			if (!Global.getGlobal().getConfiguracao().getFOTO().equals("esconder")) {
				// With FOTO "padrao" a fixed placeholder is drawn but a click still opens the
				// viewer with the path. A missing image gets the unavailable drawable and its
				// listener is cleared so a reused row can't open a stale image. Otherwise the file
				// is loaded at 200 by 200 with a listener.
				if (Global.getGlobal().getConfiguracao().getFOTO().equals("padrao")) {
					holder.imagem.setImageDrawable(ContextCompat.getDrawable(contexto, R.drawable.imagem_foto));
					holder.imagem.setOnClickListener(view -> {
						String image = (String) (view.getTag());
						Intent intent = new Intent(contexto, PaginaApresentaImagens.class);
						intent.putExtra("image", image);
						// Starting an activity from a context that is not an Activity requires
						// this flag, and the adapter's context may be of either kind.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						view.getContext().startActivity(intent);
					});
				} else if (!produto.imagemExiste()) {
					holder.imagem.setImageDrawable(ContextCompat.getDrawable(contexto, R.drawable.imagem_indisponivel));
					holder.imagem.setOnClickListener(null);
				} else {
					f.setBitmapAndTagInImagemView(contexto, holder.imagem, produto.getFullPathImagem(), 200, 200);
					holder.imagem.setOnClickListener(view -> {
						String image = (String) (view.getTag());
						Intent intent = new Intent(contexto, PaginaApresentaImagens.class);
						intent.putExtra("image", image);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						view.getContext().startActivity(intent);
					});
				}
			}

			// This is the quantity of this code already entered for exchange in the current sale;
			// a value above zero turns on the highlight below.
			double quantidadeDigitada = Global.getGlobal().venda.quantidadeDeTrocaNaVenda(produto.getCOD(), false);

			// With TIPO_DESCONTO "percentual" the discount gets a "%" suffix and with "valor" it
			// is shown as money; any other setting leaves the text the recycled row already had.
			if (Global.getGlobal().getConfiguracao().getTIPO_DESCONTO().equals("percentual")) {
				holder.desconto.setText(f.formatoMoeda(Global.getGlobal().venda.descontoNoItem(produto.getCOD(), false)) + "%");
			} else if (Global.getGlobal().getConfiguracao().getTIPO_DESCONTO().equals("valor")) {
				holder.desconto.setText(f.formatoMoeda(Global.getGlobal().venda.descontoNoItem(produto.getCOD(), false)));
			}
			// The promotion icon and the price colour are reset on every bind, since the branch
			// below may have turned the price green for an earlier product.
			holder.imgPromocao.setVisibility(View.GONE);
			holder.valor.setTextColor(ContextCompat.getColor(contexto, R.color.black));
			if (produto.getAPENAS_COM_NOTA().equals("S")) {
				holder.imgApenasComNota.setVisibility(View.VISIBLE);
			} else {
				holder.imgApenasComNota.setVisibility(View.GONE);
			}
			if (quantidadeDigitada > 0) {
				holder.codigo.setText(holder.codigo.getText());

				holder.descricao.setText(holder.descricao.getText());

				// "#.##" keeps at most two decimals and drops trailing zeros: 3.0 shows "3", 2.5
				// shows "2.5" and 1.256 shows "1.26".
				DecimalFormat df = new DecimalFormat("#.##");
				String qtd = df.format(quantidadeDigitada);

				holder.quantidade.setText(qtd);

				holder.descricao.setTextColor(ContextCompat.getColor(contexto, R.color.blue_light2));
				holder.quantidade.setTextColor(ContextCompat.getColor(contexto, R.color.green_dark));

			} else {
				holder.descricao.setTextColor(ContextCompat.getColor(contexto, R.color.black));
				holder.quantidade.setTextColor(ContextCompat.getColor(contexto, R.color.black));

			}
			// Under this flag the price comes from tables 1 and 2. When table 1 is cheaper, for
			// example 90 against 100, unPDV1 shows the table-2 price followed by the percentage
			// taken from getEstoqueD and the price turns green. Otherwise unPDV1 is emptied and
			// the price is black.
			if (Empresa.isEDIMOTOS()) {
				double v1 = produto.getPrecoPorTabela(1, venda.getACRE_TABELA());
				double v2 = produto.getPrecoPorTabela(2, venda.getACRE_TABELA());
				holder.valor.setText(f.formatoMoeda(v1));
				holder.unPDV.setText(produto.getMarca_desc());
				if (v1 < v2) {
					Double percentual = produto.getEstoqueD(venda);
					if (percentual == null) {
						percentual = 0.0;
					}
					DecimalFormat df = new DecimalFormat("#.##");
					String pdesconto = df.format(percentual);
					holder.unPDV1.setText(f.formatoMoeda(v2) + "    " + pdesconto + "%");
					holder.valor.setTextColor(ContextCompat.getColor(contexto, R.color.green_dark));
				} else {
					holder.unPDV1.setText("");
					holder.valor.setTextColor(ContextCompat.getColor(contexto, R.color.black));
				}
			}
			// For company code 1 the second figure is price times (1 - percentualME()), so 100
			// with 0.1 shows 90 after the "ME:" label. Other company codes show the price per PDV
			// unit instead: 100 with UN_PDV 12 shows about 8.33.
			if (Empresa.isUNIDOS_VELA()) {
				if (Global.getGlobal().getEmpresa().getCOD_EMP() == 1) {
					holder.unPDV1.setText("ME:");
					double percentual = 1 - Global.getGlobal().getEmpresa().percentualME();
					double valor = produto.getPrecoPorTabela(Global.getGlobal().venda.getTABELA(), Global.getGlobal().venda.getACRE_TABELA());
					holder.valor.setText(f.formatoMoeda(valor));
					holder.unPDV.setText(f.formatoMoeda(valor * percentual));
				} else {
					holder.unPDV1.setText("PDV:");
					double valor = produto.getPrecoPorTabela(Global.getGlobal().venda.getTABELA(), Global.getGlobal().venda.getACRE_TABELA());
					holder.valor.setText(f.formatoMoeda(valor));
					holder.unPDV.setText(f.formatoMoeda(valor / produto.getUN_PDV()));
				}
			} else if (!Empresa.isEDIMOTOS()) {
				if (Global.getGlobal().venda != null) {
					double valor = produto.getPrecoPorTabela(Global.getGlobal().venda.getTABELA(), Global.getGlobal().venda.getACRE_TABELA());
					holder.valor.setText(f.formatoMoeda(valor));
					holder.unPDV.setText(f.formatoMoeda(valor / produto.getUN_PDV()));
				} else {
					double valor = produto.getPrecoPorTabela(1, Global.getGlobal().venda.getACRE_TABELA());
					holder.valor.setText(f.formatoMoeda(valor));
					holder.unPDV.setText(f.formatoMoeda(valor / produto.getUN_PDV()));
				}
			}

			// Under this flag tables 1 and 2 are each shown with their per-PDV value, but only
			// when that table's PREC_V field is non-null; otherwise just the labels are shown.
			// Every other company has the price row hidden.
			if (Empresa.isMATHEUZAO()) {
				if (produto.getPREC_V_01() != null) {
					double valor = produto.getPrecoPorTabela(1, Global.getGlobal().venda.getACRE_TABELA());
					holder.preco1.setText("P1: " + f.formatoMoedaSemChifrao(valor));
					holder.pdv1.setText("PDV1: " + f.formatoMoedaSemChifrao(valor / produto.getUN_PDV()));
				} else {
					holder.preco1.setText("P1: ");
					holder.pdv1.setText("PDV1: ");
				}
				if (produto.getPREC_V_02() != null) {
					double valor = produto.getPrecoPorTabela(2, Global.getGlobal().venda.getACRE_TABELA());
					holder.preco2.setText("P2: " + f.formatoMoedaSemChifrao(valor));
					holder.pdv2.setText("PDV2: " + f.formatoMoedaSemChifrao(valor / produto.getUN_PDV()));
				} else {
					holder.preco2.setText("P2: ");
					holder.pdv2.setText("PDV2: ");
				}
				holder.llPrecos.setVisibility(View.VISIBLE);
			} else {
				holder.llPrecos.setVisibility(View.GONE);
			}

			// The barcode row is shown only under this flag and hidden otherwise, and this is set
			// on each bind because rows are reused across products.
			if (Empresa.isARMAZEMDOSCOSMETICOS()) {
				holder.ean.setText("EAN: " + produto.getEAN());
				holder.dun.setText("DUN: " + produto.getDUN14());
				holder.llCodigosBarras.setVisibility(View.VISIBLE);
			} else {
				holder.llCodigosBarras.setVisibility(View.GONE);
			}
		}
		return rowView;
	}

	/**
	 * Both row layouts are read through the same ids, so a single holder shape serves either
	 * variant.
	 */
	public class ViewHolder {
		LinearLayout llPrecos, llCodigosBarras;
		TextView codigo;
		TextView descricao;
		TextView fornecedor;
		TextView quantidade;
		TextView estoque;
		TextView estoque1;
		TextView valor;
		TextView desconto;
		ImageView imagem;
		TextView unPDV;
		TextView unPDV1;
		TextView unidade;
		TextView ean, dun;
		ImageView imgPromocao, imgApenasComNota;
		TextView preco1;
		TextView pdv1;
		TextView preco2;
		TextView pdv2;
	}

}
