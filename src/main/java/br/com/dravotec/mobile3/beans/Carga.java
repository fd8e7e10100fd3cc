/*
 * Holds one load's header, read from a server JSON row, together with its item list. Three loader
 * methods each replace one derived list from local database lookups and reset the totals that go
 * with it: carregarProdutos builds products from the items, carregarContas fetches receivables,
 * and carregarRecebimentos sums payments. The getters return whatever the last call left, so the
 * lists are empty until the matching loader runs. Set the items with setItens before calling
 * carregarProdutos, because products are built only from them.
 */
package br.com.dravotec.mobile3.beans;

import br.com.dravotec.mobile3.bd.DBContasReceber;
import br.com.dravotec.mobile3.bd.DBMovCarga;
import br.com.dravotec.mobile3.bd.DBProduto;
import br.com.dravotec.mobile3.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;

/**
 * Carga (venda volante): cabeçalho da tabela CARGA, seus itens, as contas a receber e os
 * recebimentos feitos com ela, com os totais apresentados na PaginaCarga.
 */
public class Carga {
	private int ID;
	private String COD_BORD;
	private int COD_EMP;
	private String COD_VEND;
	private String NOME_RESP;
	private String OBS1;
	private String OBS2;
	private String OBS3;
	private Date DATA;
	private String TIPO;
	private String STATUS;

	private ArrayList<CargaItem> itens = new ArrayList<CargaItem>();
	private ArrayList<Produto> produtos = new ArrayList<Produto>();
	private ArrayList<ContasReceber> contas = new ArrayList<ContasReceber>();
	private ArrayList<MovCarga> recebimentos = new ArrayList<MovCarga>();

	/**
	 * Counts every item whose product was found, including those later left out of the list by
	 * apenasComSaldo, so it can be larger than produtos.size().
	 */
	private int total_produtos;
	/**
	 * The three amounts are filled only by carregarRecebimentos and stay 0 until it runs.
	 */
	private double recebido_dinheiro;
	private double recebido_outros;
	private double recebido_antigo;

	public Carga() {
	}

	public Carga(TJSONObject item) {
		this();
		setID(item.getInt("ID_CARGA"));
		setCOD_BORD(item.getString("COD_BORD"));
		setCOD_EMP(item.getInt("COD_EMP"));
		setCOD_VEND(item.getString("COD_VEND"));
		setNOME_RESP(item.getString("NOME_RESP"));
		setOBS1(item.getString("OBS1"));
		setOBS2(item.getString("OBS2"));
		setOBS3(item.getString("OBS3"));
		setDATA(f.converterStringEmDateSemHoraFormatoBanco(item.getString("DATA")));
		setTIPO(item.getString("TIPO"));
		setSTATUS(item.getString("STATUS"));
	}

	/**
	 * Wraps the Gson object in a TJSONObject, so both sources go through the same key mapping
	 * above.
	 */
	public Carga(JsonObject item) {
		this(new TJSONObject(item));
	}

	/**
	 * Produtos da carga com a quantidade carregada (Qtd_carga) de cada item.
	 */
	public void carregarProdutos(boolean apenasComSaldo) {
		// The list and the counter are reset first, so repeated calls rebuild them instead of
		// adding to them.
		produtos = new ArrayList<Produto>();
		total_produtos = 0;
		DBProduto dbProduto = new DBProduto();
		for (CargaItem item : itens) {
			Produto produto = dbProduto.getProdutoPorCodigo(item.getCOD_PROD());
			// Items with no local product, or whose product has a null or empty code, are skipped
			// and not counted.
			if (produto == null || produto.getCOD() == null || produto.getCOD().isEmpty()) continue;
			produto.setQtd_carga(item.getQTD());
			total_produtos++;
			// Counting happens before this filter. With three found items, one of them with QTD 0,
			// and apenasComSaldo true: total_produtos is 3 and the list holds 2.
			if (apenasComSaldo && item.getQTD() <= 0) continue;
			produtos.add(produto);
		}
	}

	/**
	 * Títulos em aberto que podem ser recebidos com a carga.
	 */
	public void carregarContas() {
		// Replaces the whole list on each call; no value from this carga is passed as a filter.
		contas = new DBContasReceber().getContasReceberPorCidade("", 0, "", "", "");
	}

	/**
	 * Recebimentos da carga e seus totais: em dinheiro, nas outras formas e, dentre eles, o recebido
	 * de títulos antigos (emitidos antes da data da carga).
	 */
	public void carregarRecebimentos() {
		recebimentos = new DBMovCarga().getMovCarga(COD_BORD, "", 0, false);
		// Totals are zeroed before the loop, so calling again does not double them.
		recebido_dinheiro = 0;
		recebido_outros = 0;
		recebido_antigo = 0;
		for (MovCarga m : recebimentos) {
			// This is a separate check from the form-of-payment branch, so an old payment also
			// counts in cash or other. Example: 100 in cash on an old title plus 50 by card gives
			// dinheiro 100, outros 50, antigo 100; the total is dinheiro + outros.
			if ("S".equals(m.getANTIGO()))
				recebido_antigo += m.getVALOR();
			if (MovCarga.FORMA_DINHEIRO.equals(m.getFORMA_PAG()))
				recebido_dinheiro += m.getVALOR();
			else
				recebido_outros += m.getVALOR();
		}
	}

	/**
	 * With false, this returns the stored list itself, shared with the caller. With true, it
	 * builds a new list keeping only products with Qtd_carga above 0.
	 */
	public ArrayList<Produto> getProdutos(boolean apenasComSaldo) {
		if (!apenasComSaldo) return produtos;
		ArrayList<Produto> lista = new ArrayList<Produto>();
		for (Produto p : produtos) if (p.getQtd_carga() > 0) lista.add(p);
		return lista;
	}

	public ArrayList<ContasReceber> getContas() { return contas; }
	public ArrayList<MovCarga> getRecebimentos() { return recebimentos; }
	public int getTotal_produtos() { return total_produtos; }
	public double getRecebido_dinheiro() { return recebido_dinheiro; }
	public double getRecebido_outros() { return recebido_outros; }
	public double getRecebido_antigo() { return recebido_antigo; }

	public ArrayList<CargaItem> getItens() { return itens; }
	/**
	 * A null list becomes an empty list, so carregarProdutos can always iterate.
	 */
	public void setItens(ArrayList<CargaItem> itens) { this.itens = itens == null ? new ArrayList<CargaItem>() : itens; }

	public int getID() { return ID; }
	public void setID(int iD) { ID = iD; }
	public String getCOD_BORD() { return COD_BORD; }
	public void setCOD_BORD(String cOD_BORD) { COD_BORD = cOD_BORD; }
	public int getCOD_EMP() { return COD_EMP; }
	public void setCOD_EMP(int cOD_EMP) { COD_EMP = cOD_EMP; }
	public String getCOD_VEND() { return COD_VEND; }
	public void setCOD_VEND(String cOD_VEND) { COD_VEND = cOD_VEND; }
	public String getNOME_RESP() { return NOME_RESP; }
	public void setNOME_RESP(String nOME_RESP) { NOME_RESP = nOME_RESP; }
	public String getOBS1() { return OBS1; }
	public void setOBS1(String oBS1) { OBS1 = oBS1; }
	public String getOBS2() { return OBS2; }
	public void setOBS2(String oBS2) { OBS2 = oBS2; }
	public String getOBS3() { return OBS3; }
	public void setOBS3(String oBS3) { OBS3 = oBS3; }
	public Date getDATA() { return DATA; }
	public void setDATA(Date dATA) { DATA = dATA; }
	public String getTIPO() { return TIPO; }
	public void setTIPO(String tIPO) { TIPO = tIPO; }
	public String getSTATUS() { return STATUS; }
	public void setSTATUS(String sTATUS) { STATUS = sTATUS; }
}
