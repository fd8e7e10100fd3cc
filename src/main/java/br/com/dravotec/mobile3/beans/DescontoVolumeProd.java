/*
 * Holds one product of a volume discount together with how many units of it are already in the
 * sale, adjusted in whole units by addQtd_na_venda and remQtd_na_venda; the full Produto is looked
 * up by COD_PROD on first use.
 */
package br.com.dravotec.mobile3.beans;

import br.com.dravotec.mobile3.bd.DBProduto;

/**
 * Produto de um desconto por volume (DESCONTO_VOLUME_PROD) com a quantidade dele ja na venda.
 */
public class DescontoVolumeProd {
	private int ID_DESCONTO_VOLUME;
	private String COD_PROD;
	private String desc_produto;
	private int qtd_na_venda;
	private Produto produto;

	public int getID_DESCONTO_VOLUME() {
		return ID_DESCONTO_VOLUME;
	}

	public void setID_DESCONTO_VOLUME(int ID_DESCONTO_VOLUME) {
		this.ID_DESCONTO_VOLUME = ID_DESCONTO_VOLUME;
	}

	public String getCOD_PROD() {
		return COD_PROD;
	}

	public void setCOD_PROD(String COD_PROD) {
		this.COD_PROD = COD_PROD;
	}

	public String getDesc_produto() {
		return desc_produto;
	}

	public void setDesc_produto(String desc_produto) {
		this.desc_produto = desc_produto;
	}

	public int getQtd_na_venda() {
		return qtd_na_venda;
	}

	public void setQtd_na_venda(int qtd_na_venda) {
		this.qtd_na_venda = qtd_na_venda;
	}

	/**
	 * The fraction is cut before adding, so adding 2.7 to 3 gives 5.
	 */
	public void addQtd_na_venda(double qtd) {
		this.qtd_na_venda += (int) qtd;
	}

	/** Nunca deixa a quantidade abaixo de zero. */
	public void remQtd_na_venda(double qtd) {
		// Example: with 3 in the sale, removing 5.9 truncates to 5, giving -2, which is clamped to
		// 0.
		this.qtd_na_venda = Math.max(0, this.qtd_na_venda - (int) qtd);
	}

	public Produto getProduto() {
		// A null lookup result is not kept, so the lookup runs again on the next call.
		if (produto == null) produto = new DBProduto().getProdutoPorCodigo(COD_PROD);
		return produto;
	}
}
