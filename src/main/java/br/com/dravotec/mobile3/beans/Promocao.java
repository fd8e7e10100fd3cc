/*
 * Holds one promoted product line: its item and header ids, the product description, the quantity
 * already in the sale, and a PromocaoCAB with the rule. JuncaoAcaoPromocional reads
 * getPromocaoCAB().getOBS() for its description, so the header must be present there.
 */
package br.com.dravotec.mobile3.beans;

/**
 * Item de uma promocao de tabela (PROMOCAO_ITN) com o cabecalho dela e a quantidade do produto ja
 * vendida na venda por esta promocao.
 */
public class Promocao {
	private int ID_PROMOCAO_ITN;
	private int ID_PROMOCAO_CAB;
	private String COD_PROD;
	private String desc_produto;
	private double qtd_na_venda;
	/**
	 * Starts as an empty header, so getPromocaoCAB is not null unless setPromocaoCAB is given
	 * null. ID_PROMOCAO_CAB above is a separate field, and nothing here keeps it equal to the
	 * header's own id.
	 */
	private PromocaoCAB promocaoCAB = new PromocaoCAB();

	public int getID_PROMOCAO_ITN() {
		return ID_PROMOCAO_ITN;
	}

	public void setID_PROMOCAO_ITN(int ID_PROMOCAO_ITN) {
		this.ID_PROMOCAO_ITN = ID_PROMOCAO_ITN;
	}

	public int getID_PROMOCAO_CAB() {
		return ID_PROMOCAO_CAB;
	}

	public void setID_PROMOCAO_CAB(int ID_PROMOCAO_CAB) {
		this.ID_PROMOCAO_CAB = ID_PROMOCAO_CAB;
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

	public PromocaoCAB getPromocaoCAB() {
		return promocaoCAB;
	}

	public void setPromocaoCAB(PromocaoCAB promocaoCAB) {
		this.promocaoCAB = promocaoCAB;
	}
}
