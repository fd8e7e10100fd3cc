package br.com.dravotec.mobile3.beans;

/**
 * Linha do relatorio de vendas por fornecedor: itens, total vendido e verba gerada de um fornecedor no periodo.
 */
public class RelatorioAnaliseVendas {
	private String COD_FORN;
	private String NOME_FORN;
	private int QTD_ITENS;
	private double TOTAL_VENDAS;
	private double VERBA_GERADA;

	public String getCOD_FORN() { return COD_FORN; }
	public void setCOD_FORN(String cOD_FORN) { COD_FORN = cOD_FORN; }
	public String getNOME_FORN() { return NOME_FORN; }
	public void setNOME_FORN(String nOME_FORN) { NOME_FORN = nOME_FORN; }
	public int getQTD_ITENS() { return QTD_ITENS; }
	public void setQTD_ITENS(int qTD_ITENS) { QTD_ITENS = qTD_ITENS; }
	public double getTOTAL_VENDAS() { return TOTAL_VENDAS; }
	public void setTOTAL_VENDAS(double tOTAL_VENDAS) { TOTAL_VENDAS = tOTAL_VENDAS; }
	public double getVERBA_GERADA() { return VERBA_GERADA; }
	public void setVERBA_GERADA(double vERBA_GERADA) { VERBA_GERADA = vERBA_GERADA; }
}
