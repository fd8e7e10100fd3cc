/*
 * Models one line of a sale: product, quantity, prices and discount, plus ids tying it to a combo,
 * promotion or volume discount. The product record is loaded lazily from DBProduto by COD_PROD and
 * cached until the code changes. The price helpers read the table price through that product.
 * getTotal and arredondar give the cent-rounded line value that Venda sums.
 */
package br.com.dravotec.mobile3.beans;

import br.com.dravotec.mobile3.bd.DBProduto;

/**
 * Item de uma venda (tabela VENDA_ITN). TIPO: "V" venda, "B" bonificacao, "T" troca.
 */
public class VendaItens {

    /**
     * 0 means the line has never been stored; Venda.apagarItem skips the database delete in that
     * case.
     */
    private int ID_VENDA_ITN;
    private int ID_VENDA_CAB;
    private String COD_PROD;
    /**
     * New lines default to a plain sale ("V") that generates allowance (GERAR_VERBA "S").
     */
    private String TIPO = "V";
    private double QTD;
    private double PRECO;
    private double DESC_PERC;
    private double VERBA;
    private double PRECO_VERBA;
    private String GERAR_VERBA = "S";
    private int ID_COMBO_ITN;
    private int ID_DESCONTO_VOLUME;
    private double PRECO_TABELA;
    private double PRECO_PRODUTO;
    private int ID_PROMOCAO_CAB;
    private int ID_PROMOCAO_ITN;
    /**
     * Cache for getProduto; setCOD_PROD resets it to null.
     */
    private Produto produto;

    /**
     * If the code is null or the product is not found, null is returned and not cached, so every
     * later call queries the database again.
     */
    public Produto getProduto() {
        if (produto == null && COD_PROD != null) {
            produto = new DBProduto().getProdutoPorCodigo(COD_PROD);
        }
        return produto;
    }

    /**
     * Returns 0 when the product cannot be loaded, so a missing product prices the line at zero
     * instead of failing.
     */
    public double getPrecoPorTabela(int tabela, double acreTabela) {
        return getProduto() == null ? 0 : getProduto().getPrecoPorTabela(tabela, acreTabela);
    }

    /** Preco da tabela com o acrescimo e o desconto percentual informados. */
    public double getPrecoPorTabela(int tabela, double acreTabela, double descPerc) {
        // Example: a table price of 20 with descPerc 10 gives 20 × 0.9 = 18.
        return getPrecoPorTabela(tabela, acreTabela) * (1 - descPerc / 100);
    }

    /** Preco de referencia que abate da verba: o de tabela; sem preco de tabela, o proprio preco do item. */
    public double abateDaVerba(double precoTabela, double preco) {
        // Example: precoTabela 12 with preco 10 gives 12; precoTabela 0 with preco 10 gives 10.
        return precoTabela > 0 ? precoTabela : preco;
    }

    /** Total liquido do item, arredondado como no calculo da verba. */
    public double getTotal() {
        // Gross and discount are each rounded to cents before subtracting. For example, QTD 3,
        // PRECO 1.99 and DESC_PERC 10 give 5.97 − 0.60 = 5.37. The difference itself is not
        // rounded again, which is why Venda.calcularTotal rounds its sum.
        return arredondar(QTD * PRECO) - arredondar(QTD * PRECO * DESC_PERC / 100);
    }

    /**
     * Rounds to two decimals with Math.round, with halves going up. For example, 1.234 becomes
     * 123.4, then 123, then 1.23. A value whose binary form lies just below a half rounds down.
     */
    public static double arredondar(double valor) {
        return Math.round(valor * 100) / 100.0;
    }

    public int getID_VENDA_ITN() { return ID_VENDA_ITN; }
    public void setID_VENDA_ITN(int ID_VENDA_ITN) { this.ID_VENDA_ITN = ID_VENDA_ITN; }
    public int getID_VENDA_CAB() { return ID_VENDA_CAB; }
    public void setID_VENDA_CAB(int ID_VENDA_CAB) { this.ID_VENDA_CAB = ID_VENDA_CAB; }
    public String getCOD_PROD() { return COD_PROD; }
    /**
     * Clearing the cached product makes the next getProduto load the record for the new code.
     */
    public void setCOD_PROD(String COD_PROD) { this.COD_PROD = COD_PROD; this.produto = null; }
    public String getTIPO() { return TIPO; }
    public void setTIPO(String TIPO) { this.TIPO = TIPO; }
    public double getQTD() { return QTD; }
    public void setQTD(double QTD) { this.QTD = QTD; }
    public double getPRECO() { return PRECO; }
    public void setPRECO(double PRECO) { this.PRECO = PRECO; }
    public double getDESC_PERC() { return DESC_PERC; }
    public void setDESC_PERC(double DESC_PERC) { this.DESC_PERC = DESC_PERC; }
    public double getVERBA() { return VERBA; }
    public void setVERBA(double VERBA) { this.VERBA = VERBA; }
    public double getPRECO_VERBA() { return PRECO_VERBA; }
    public void setPRECO_VERBA(double PRECO_VERBA) { this.PRECO_VERBA = PRECO_VERBA; }
    public String getGERAR_VERBA() { return GERAR_VERBA; }
    public void setGERAR_VERBA(String GERAR_VERBA) { this.GERAR_VERBA = GERAR_VERBA; }
    public int getID_COMBO_ITN() { return ID_COMBO_ITN; }
    public void setID_COMBO_ITN(int ID_COMBO_ITN) { this.ID_COMBO_ITN = ID_COMBO_ITN; }
    public int getID_DESCONTO_VOLUME() { return ID_DESCONTO_VOLUME; }
    public void setID_DESCONTO_VOLUME(int ID_DESCONTO_VOLUME) { this.ID_DESCONTO_VOLUME = ID_DESCONTO_VOLUME; }
    public double getPRECO_TABELA() { return PRECO_TABELA; }
    public void setPRECO_TABELA(double PRECO_TABELA) { this.PRECO_TABELA = PRECO_TABELA; }
    public double getPRECO_PRODUTO() { return PRECO_PRODUTO; }
    public void setPRECO_PRODUTO(double PRECO_PRODUTO) { this.PRECO_PRODUTO = PRECO_PRODUTO; }
    public int getID_PROMOCAO_CAB() { return ID_PROMOCAO_CAB; }
    public void setID_PROMOCAO_CAB(int ID_PROMOCAO_CAB) { this.ID_PROMOCAO_CAB = ID_PROMOCAO_CAB; }
    public int getID_PROMOCAO_ITN() { return ID_PROMOCAO_ITN; }
    public void setID_PROMOCAO_ITN(int ID_PROMOCAO_ITN) { this.ID_PROMOCAO_ITN = ID_PROMOCAO_ITN; }
}
