package br.com.dravotec.mobile3.beans;

/**
 * Linha do relatorio de vendas por produto: quantidade, total vendido e verba gerada de um produto no periodo.
 */
public class RelatorioVendasProduto {
	private String COD_PROD;
	private String DESCRICAO;
	private int QTD_ITENS;
	private double TOTAL_VENDAS;
	private double VERBA_GERADA;

	public String getCOD_PROD() { return COD_PROD; }
	public void setCOD_PROD(String cOD_PROD) { COD_PROD = cOD_PROD; }
	public String getDESCRICAO() { return DESCRICAO; }
	public void setDESCRICAO(String dESCRICAO) { DESCRICAO = dESCRICAO; }
	public int getQTD_ITENS() { return QTD_ITENS; }
	public void setQTD_ITENS(int qTD_ITENS) { QTD_ITENS = qTD_ITENS; }
	public double getTOTAL_VENDAS() { return TOTAL_VENDAS; }
	public void setTOTAL_VENDAS(double tOTAL_VENDAS) { TOTAL_VENDAS = tOTAL_VENDAS; }
	public double getVERBA_GERADA() { return VERBA_GERADA; }
	public void setVERBA_GERADA(double vERBA_GERADA) { VERBA_GERADA = vERBA_GERADA; }
}
