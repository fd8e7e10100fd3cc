package br.com.dravotec.mobile3.beans;

import br.com.dravotec.mobile3.bd.DBProduto;

/**
 * Produto requisitado por uma acao de desconto/bonificacao por volume (produtos do desconto e dos
 * agrupadores dele), com a quantidade dele ja vendida na venda.
 */
public class AgrupProd {
	private String COD_AGR;
	private String COD_PROD;
	private String desc_produto;
	private double qtd_na_venda;
	private Produto produto;

	public String getCOD_AGR() {
		return COD_AGR;
	}

	public void setCOD_AGR(String COD_AGR) {
		this.COD_AGR = COD_AGR;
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

	public double getQtd_na_venda() {
		return qtd_na_venda;
	}

	public void setQtd_na_venda(double qtd_na_venda) {
		this.qtd_na_venda = qtd_na_venda;
	}

	public void addQtd_na_venda(double qtd) {
		this.qtd_na_venda = Math.max(0, this.qtd_na_venda + qtd);
	}

	/** Nunca deixa a quantidade abaixo de zero. */
	public void remQtd_na_venda(double qtd) {
		this.qtd_na_venda = Math.max(0, this.qtd_na_venda - qtd);
	}

	/** Estoque do produto (QTD_ATU_B). */
	public double getQtd_atu_b() {
		return getProduto() == null ? 0 : getProduto().getQTD_ATU_B();
	}

	public Produto getProduto() {
		if (produto == null) produto = new DBProduto().getProdutoPorCodigo(COD_PROD);
		return produto;
	}
}
