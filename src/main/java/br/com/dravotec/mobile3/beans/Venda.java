/*
 * Holds a sale header and its item list, and coordinates pricing, totals and persistence. The
 * items load lazily from DBVendaItens by the sale ID the first time getITENS runs, and every other
 * method goes through that list. Methods differ in persistence: adicionarItens and apagarItem
 * write to the database at once, while alterarQuantidade and aplicarTabela change memory only,
 * which gravar persists. gravar recomputes the total, saves the header to obtain the ID, then
 * saves each item with that ID.
 */
package br.com.dravotec.mobile3.beans;

import android.app.Activity;

import br.com.dravotec.mobile3.bd.DBVenda;
import br.com.dravotec.mobile3.bd.DBVendaItens;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.ArrayList;
import java.util.Date;

/**
 * Venda (cabecalho VENDA_CAB) com seus itens (VENDA_ITN). STATUS: PENDENTE enquanto o vendedor edita,
 * LIBERADO quando pronta para envio, ENVIADO depois da sincronizacao.
 */
public class Venda {

    /** Limite de itens de uma NF-e. */
    public static final int LIMITE_ITENS = 990;

    /**
     * ID is 0 until gravar stores the header. While it is 0, carregarItens starts an empty list
     * and new items are linked to ID 0.
     */
    private int ID;
    private String CODIGO;
    /**
     * Starts as an empty string rather than null, so comparisons on it do not need a null check.
     */
    private String TIPO_FAT = "";
    private String COD_FORM;
    private String COD_CLI;
    private String NOME_CLI;
    private String STATUS = "PENDENTE";
    /**
     * Initialised to the moment the object is created, so a new sale is dated now unless
     * setDATA_PEDIDO overrides it.
     */
    private Date DATA_PEDIDO = new Date();
    private Date DATA_FATURADO;
    private String SIT_CARGA;
    private String ST_VENDA;
    private String COD_VEN;
    private int ID_VERBA_PAI;
    private int COD_EMP;
    private double CALC_TOTAL_PEDIDO;
    /**
     * Price table 1 and ACRE_TABELA (0 by default) are what precificar uses when creating or
     * repricing items.
     */
    private int TABELA = 1;
    private double ACRE_TABELA;
    private int ID_TIPO_NOTA;
    private String TURNO_ENTREGA;
    /**
     * Null means "not loaded yet"; getITENS replaces it with the database list or an empty one.
     */
    private ArrayList<VendaItens> ITENS;

    /**
     * Calling this again replaces the list, discarding any in-memory changes not yet saved.
     */
    public void carregarItens() {
        ITENS = ID > 0 ? DBVendaItens.getItens(ID) : new ArrayList<>();
    }

    public ArrayList<VendaItens> getITENS() {
        if (ITENS == null) carregarItens();
        return ITENS;
    }

    /** Item do produto e tipo ("T" aceita qualquer tipo); idPromocaoItn null aceita qualquer promocao. */
    public VendaItens findItem(String codProd, String tipo, int idComboItn, Integer idPromocaoItn, int idDescontoVolume) {
        // Returns the first match only. Each item's COD_PROD is dereferenced, so every item in the
        // list must have a product code.
        for (VendaItens item : getITENS()) {
            // The int item id is compared with the Integer argument by unboxing, so the comparison
            // is numeric and not by reference.
            if (item.getCOD_PROD().equals(codProd) && ("T".equals(tipo) || item.getTIPO().equals(tipo)) && item.getID_COMBO_ITN() == idComboItn
                    && (idPromocaoItn == null || item.getID_PROMOCAO_ITN() == idPromocaoItn)
                    && item.getID_DESCONTO_VOLUME() == idDescontoVolume) {
                return item;
            }
        }
        return null;
    }

    /**
     * An item with ID_VENDA_ITN 0 was never stored, so it is removed from the list only.
     */
    public void apagarItem(VendaItens item) {
        getITENS().remove(item);
        if (item.getID_VENDA_ITN() > 0) DBVendaItens.apagar(item.getID_VENDA_ITN());
    }

    /** Inclui o item na venda e o grava; false quando a gravacao falha. */
    public boolean adicionarItens(VendaItens item) {
        // The header id is set before saving, so the stored item points at this sale. The item is
        // written even when it was already in the list.
        item.setID_VENDA_CAB(ID);
        // The contains check keeps the same item from appearing twice. ITENS is non-null here
        // because getITENS ran first.
        if (!getITENS().contains(item)) ITENS.add(item);
        return new DBVendaItens().gravarVendaItens(item) > 0;
    }

    public boolean validarLimiteItens(Activity activity, boolean exibirMensagem, boolean novoItem) {
        // Counts the item about to be added. For example, 989 items plus one new gives 990, which
        // is allowed, while 990 plus one gives 991, which is refused.
        if (getITENS().size() + (novoItem ? 1 : 0) <= LIMITE_ITENS) return true;
        if (exibirMensagem) f.exibeAlerta(activity, "Limite de " + LIMITE_ITENS + " itens por pedido atingido.");
        return false;
    }

    /** Soma liquida dos itens de venda (trocas e bonificacoes nao entram). */
    public double calcularTotal() {
        // Item totals are already rounded, but the sum is rounded again to remove floating-point
        // drift, such as 0.1 + 0.2 giving 0.30000000000000004 rounding to 0.3.
        double total = 0;
        for (VendaItens item : getITENS()) {
            if (!f.in(item.getTIPO(), "T", "B")) total += item.getTotal();
        }
        return VendaItens.arredondar(total);
    }

    /** Grava o cabecalho com o total recalculado e todos os itens. */
    public boolean gravar() {
        // The total is recomputed first so the stored header always matches the current items.
        CALC_TOTAL_PEDIDO = calcularTotal();
        long id = DBVenda.gravarVenda(this);
        // On failure nothing else changes, apart from CALC_TOTAL_PEDIDO having been updated.
        if (id <= 0) return false;
        ID = (int) id;
        // A sale with no code takes its new ID as the code. The header is then saved a second time
        // so the stored row carries it; the result of that second save is not checked.
        if (CODIGO == null || CODIGO.isEmpty()) {
            CODIGO = String.valueOf(ID);
            DBVenda.gravarVenda(this);
        }
        // Items are written after the header so each gets the final ID. Their save results are
        // ignored, and the method returns true once the header succeeds.
        for (VendaItens item : getITENS()) {
            item.setID_VENDA_CAB(ID);
            new DBVendaItens().gravarVendaItens(item);
        }
        return true;
    }

    /** Quantidade de venda do produto: cria o item com o preco da tabela da venda, altera, ou apaga com zero. */
    public void alterarQuantidade(String codProd, double qtd) {
        // Matches only a plain sale item: not part of a combo, promotion or volume discount (all
        // ids 0). Promotion or combo items for the same product are left alone.
        VendaItens item = findItem(codProd, "V", 0, 0, 0);
        // A new item is added to the list in memory only; it reaches the database when gravar
        // runs. A quantity of zero or less with no existing item does nothing.
        if (item == null && qtd > 0) {
            item = new VendaItens();
            item.setCOD_PROD(codProd);
            item.setTIPO("V");
            // The allowance comes from the product record; if the product is not found it is 0.
            item.setVERBA(item.getProduto() == null ? 0 : item.getProduto().getVERBA());
            item.setQTD(qtd);
            precificar(item);
            item.setID_VENDA_CAB(ID);
            getITENS().add(item);
        } else if (item != null && qtd > 0) {
            // An existing item only has its quantity changed in memory; its prices stay as they
            // were.
            item.setQTD(qtd);
        } else if (item != null) {
            // A quantity of zero or less removes the item, and deletes it from the database if it
            // had been stored.
            apagarItem(item);
        }
    }

    /** Troca a tabela de preco e atualiza o preco dos itens de venda comuns. */
    public void aplicarTabela(int tabela) {
        // Only plain sale items are repriced. Promotion and volume-discount items keep their
        // special prices, and bonus and exchange items keep theirs.
        TABELA = tabela;
        for (VendaItens item : getITENS()) {
            if (item.getTIPO().equals("V") && item.getID_PROMOCAO_ITN() == 0 && item.getID_DESCONTO_VOLUME() == 0) precificar(item);
        }
    }

    /**
     * Order matters: PRECO is set first and PRECO_TABELA copies it, so PRECO_VERBA receives that
     * same value (or PRECO when it is 0). PRECO_PRODUTO is the table price with no surcharge and
     * 0% discount.
     */
    private void precificar(VendaItens item) {
        item.setPRECO(item.getPrecoPorTabela(TABELA, ACRE_TABELA));
        item.setPRECO_TABELA(item.getPRECO());
        item.setPRECO_VERBA(item.abateDaVerba(item.getPRECO_TABELA(), item.getPRECO()));
        item.setPRECO_PRODUTO(item.getPrecoPorTabela(TABELA, 0.0, 0.0));
    }

    /**
     * Adds every matching item regardless of combo, promotion or volume-discount ids, so split
     * lines of one product count together.
     */
    private double somaQtd(String codProd, String tipo) {
        double qtd = 0;
        for (VendaItens item : getITENS()) {
            if (item.getCOD_PROD().equals(codProd) && item.getTIPO().equals(tipo)) qtd += item.getQTD();
        }
        return qtd;
    }

    /** Quantidade do produto na venda: de troca (true) ou de venda (false). */
    public double quantidadeDeTrocaNaVenda(String codProd, boolean troca) {
        // true sums exchange items ("T"); false sums sale items ("V").
        return somaQtd(codProd, troca ? "T" : "V");
    }

    /** Desconto do item: percentual, ou por unidade quando a configuracao e "valor". */
    public double descontoNoItem(String codProd, boolean troca) {
        // Uses the first matching item only. For example, with PRECO 20 and DESC_PERC 5, the
        // "valor" setting returns 1.0 per unit, and any other setting returns 5.
        for (VendaItens item : getITENS()) {
            if (item.getCOD_PROD().equals(codProd) && item.getTIPO().equals(troca ? "T" : "V")) {
                if ("valor".equals(Global.getGlobal().getConfiguracao().getTIPO_DESCONTO()))
                    return item.getPRECO() * item.getDESC_PERC() / 100;
                return item.getDESC_PERC();
            }
        }
        return 0;
    }

    /**
     * Passing 0 returns true for any item not tied to a promotion header, since that id defaults
     * to 0.
     */
    public boolean contaisPromocaoCAB(int idPromocaoCab) {
        for (VendaItens item : getITENS()) {
            if (item.getID_PROMOCAO_CAB() == idPromocaoCab) return true;
        }
        return false;
    }

    /**
     * Returns the value stored by the last gravar or setter; it is not recomputed here.
     */
    public double getTotalVenda() { return CALC_TOTAL_PEDIDO; }

    public int getID() { return ID; }
    public void setID(int ID) { this.ID = ID; }
    public String getCODIGO() { return CODIGO; }
    public void setCODIGO(String CODIGO) { this.CODIGO = CODIGO; }
    public String getTIPO_FAT() { return TIPO_FAT; }
    public void setTIPO_FAT(String TIPO_FAT) { this.TIPO_FAT = TIPO_FAT; }
    public String getCOD_FORM() { return COD_FORM; }
    public void setCOD_FORM(String COD_FORM) { this.COD_FORM = COD_FORM; }
    public String getCOD_CLI() { return COD_CLI; }
    public void setCOD_CLI(String COD_CLI) { this.COD_CLI = COD_CLI; }
    public String getNOME_CLI() { return NOME_CLI; }
    public void setNOME_CLI(String NOME_CLI) { this.NOME_CLI = NOME_CLI; }
    public String getSTATUS() { return STATUS; }
    public void setSTATUS(String STATUS) { this.STATUS = STATUS; }
    public Date getDATA_PEDIDO() { return DATA_PEDIDO; }
    public void setDATA_PEDIDO(Date DATA_PEDIDO) { this.DATA_PEDIDO = DATA_PEDIDO; }
    public Date getDATA_FATURADO() { return DATA_FATURADO; }
    public void setDATA_FATURADO(Date DATA_FATURADO) { this.DATA_FATURADO = DATA_FATURADO; }
    public String getSIT_CARGA() { return SIT_CARGA; }
    public void setSIT_CARGA(String SIT_CARGA) { this.SIT_CARGA = SIT_CARGA; }
    public String getST_VENDA() { return ST_VENDA; }
    public void setST_VENDA(String ST_VENDA) { this.ST_VENDA = ST_VENDA; }
    public String getCOD_VEN() { return COD_VEN; }
    public void setCOD_VEN(String COD_VEN) { this.COD_VEN = COD_VEN; }
    public int getID_VERBA_PAI() { return ID_VERBA_PAI; }
    public void setID_VERBA_PAI(int ID_VERBA_PAI) { this.ID_VERBA_PAI = ID_VERBA_PAI; }
    public int getCOD_EMP() { return COD_EMP; }
    public void setCOD_EMP(int COD_EMP) { this.COD_EMP = COD_EMP; }
    public double getCALC_TOTAL_PEDIDO() { return CALC_TOTAL_PEDIDO; }
    public void setCALC_TOTAL_PEDIDO(double CALC_TOTAL_PEDIDO) { this.CALC_TOTAL_PEDIDO = CALC_TOTAL_PEDIDO; }
    public int getTABELA() { return TABELA; }
    public void setTABELA(int TABELA) { this.TABELA = TABELA; }
    public double getACRE_TABELA() { return ACRE_TABELA; }
    public void setACRE_TABELA(double ACRE_TABELA) { this.ACRE_TABELA = ACRE_TABELA; }
    public int getID_TIPO_NOTA() { return ID_TIPO_NOTA; }
    public void setID_TIPO_NOTA(int ID_TIPO_NOTA) { this.ID_TIPO_NOTA = ID_TIPO_NOTA; }
    public String getTURNO_ENTREGA() { return TURNO_ENTREGA; }
    public void setTURNO_ENTREGA(String TURNO_ENTREGA) { this.TURNO_ENTREGA = TURNO_ENTREGA; }
}
