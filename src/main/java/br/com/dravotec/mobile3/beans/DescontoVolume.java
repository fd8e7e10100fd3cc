package br.com.dravotec.mobile3.beans;

import br.com.dravotec.mobile3.validacoes.f;

import java.util.ArrayList;
import java.util.Date;

/**
 * Acao de desconto ou bonificacao por volume (DESCONTO_VOLUME). TIPO "D" ou "A": desconto de
 * DESC_PERC ao vender QTD_MINIMA dos produtos requisitados; outro TIPO: bonificacao de
 * QTD_BONIFICADA a cada QTD_MINIMA vendida ("V": medida em valor, senao em quantidade).
 * Os totais sao calculados sobre as quantidades das listas, que as telas alteram no lugar.
 */
public class DescontoVolume {
	private int ID_DESCONTO_VOLUME;
	private String DESCRICAO;
	private String TIPO = "";
	private Date DATA_INICIAL;
	private Date DATA_FINAL;
	private double QTD_MINIMA;
	private double QTD_BONIFICADA;
	private double DESC_PERC;
	private String COD_AGR;
	private String IMAGEM;
	private String GERADO_AUTO = "N";

	private ArrayList<AgrupProd> produtosRequisitados = new ArrayList<>();
	private ArrayList<DescontoVolumeProd> produtosBonificados = new ArrayList<>();
	private int tabela;
	private double acreTabela;

	public boolean isValor() {
		return "V".equals(TIPO);
	}

	public boolean isDesconto() {
		return f.in(TIPO, "D", "A");
	}

	/** Quantidade (ou valor, quando isValor) vendida dos produtos requisitados. */
	public double getQtd_agrupador() {
		double total = 0;
		for (AgrupProd prod : produtosRequisitados) {
			total += isValor() ? prod.getQtd_na_venda() * prod.getProduto().getPrecoPorTabela(tabela, acreTabela) : prod.getQtd_na_venda();
		}
		return total;
	}

	/**
	 * Desconto: a quantidade vendida quando alcanca o minimo, senao 0. Bonificacao: quanto a venda
	 * ja pode bonificar (QTD_BONIFICADA a cada QTD_MINIMA completa).
	 */
	public double getTotal_agrupador() {
		double qtd = getQtd_agrupador();
		if (isDesconto()) return qtd >= QTD_MINIMA ? qtd : 0;
		if (QTD_MINIMA <= 0) return 0;
		return Math.floor(qtd / QTD_MINIMA) * QTD_BONIFICADA;
	}

	/** Desconto: a quantidade vendida. Bonificacao: quanto ja foi bonificado na venda. */
	public double getTotal_atual() {
		if (isDesconto()) return getQtd_agrupador();
		double total = 0;
		for (DescontoVolumeProd prod : produtosBonificados) {
			total += isValor() ? prod.getQtd_na_venda() * prod.getProduto().getPrecoPorTabela(tabela, acreTabela) : prod.getQtd_na_venda();
		}
		return total;
	}

	public String getTextoRegra() {
		if (isDesconto()) {
			return "Mínimo de " + (isValor() ? f.formatoMoeda(QTD_MINIMA) : numero(QTD_MINIMA)) + ": " + numero(DESC_PERC) + "% de desconto";
		}
		if (isValor()) {
			return "A cada " + f.formatoMoeda(QTD_MINIMA) + " em compras, bonifique " + f.formatoMoeda(QTD_BONIFICADA);
		}
		return "A cada " + numero(QTD_MINIMA) + " unidades, bonifique " + numero(QTD_BONIFICADA);
	}

	private static String numero(double valor) {
		return valor == Math.floor(valor) ? String.valueOf((long) valor) : String.valueOf(valor);
	}

	public boolean inProdutosRequisitados(String codProd) {
		for (AgrupProd prod : produtosRequisitados) {
			if (prod.getCOD_PROD() != null && prod.getCOD_PROD().equals(codProd)) return true;
		}
		return false;
	}

	/** Tabela de preco e acrescimo da venda, usados nos totais por valor. */
	public void setTabela(int tabela, double acreTabela) {
		this.tabela = tabela;
		this.acreTabela = acreTabela;
	}

	public ArrayList<AgrupProd> getProdutosRequisitados() {
		return produtosRequisitados;
	}

	public void setProdutosRequisitados(ArrayList<AgrupProd> produtosRequisitados) {
		this.produtosRequisitados = produtosRequisitados;
	}

	public ArrayList<DescontoVolumeProd> getProdutosBonificados() {
		return produtosBonificados;
	}

	public void setProdutosBonificados(ArrayList<DescontoVolumeProd> produtosBonificados) {
		this.produtosBonificados = produtosBonificados;
	}

	public int getID_DESCONTO_VOLUME() {
		return ID_DESCONTO_VOLUME;
	}

	public void setID_DESCONTO_VOLUME(int ID_DESCONTO_VOLUME) {
		this.ID_DESCONTO_VOLUME = ID_DESCONTO_VOLUME;
	}

	public String getDESCRICAO() {
		return DESCRICAO;
	}

	public void setDESCRICAO(String DESCRICAO) {
		this.DESCRICAO = DESCRICAO;
	}

	public String getTIPO() {
		return TIPO;
	}

	public void setTIPO(String TIPO) {
		this.TIPO = TIPO == null ? "" : TIPO;
	}

	public Date getDATA_INICIAL() {
		return DATA_INICIAL;
	}

	public void setDATA_INICIAL(Date DATA_INICIAL) {
		this.DATA_INICIAL = DATA_INICIAL;
	}

	public Date getDATA_FINAL() {
		return DATA_FINAL;
	}

	public void setDATA_FINAL(Date DATA_FINAL) {
		this.DATA_FINAL = DATA_FINAL;
	}

	public double getQTD_MINIMA() {
		return QTD_MINIMA;
	}

	public void setQTD_MINIMA(double QTD_MINIMA) {
		this.QTD_MINIMA = QTD_MINIMA;
	}

	public double getQTD_BONIFICADA() {
		return QTD_BONIFICADA;
	}

	public void setQTD_BONIFICADA(double QTD_BONIFICADA) {
		this.QTD_BONIFICADA = QTD_BONIFICADA;
	}

	public double getDESC_PERC() {
		return DESC_PERC;
	}

	public void setDESC_PERC(double DESC_PERC) {
		this.DESC_PERC = DESC_PERC;
	}

	public String getCOD_AGR() {
		return COD_AGR;
	}

	public void setCOD_AGR(String COD_AGR) {
		this.COD_AGR = COD_AGR;
	}

	public String getIMAGEM() {
		return IMAGEM;
	}

	public void setIMAGEM(String IMAGEM) {
		this.IMAGEM = IMAGEM;
	}

	public String getGERADO_AUTO() {
		return GERADO_AUTO;
	}

	public void setGERADO_AUTO(String GERADO_AUTO) {
		this.GERADO_AUTO = GERADO_AUTO == null ? "N" : GERADO_AUTO;
	}
}
