/*
 * Holds one product with prices for three tables, two stock figures and its sale units, built
 * empty or from a server JSON item. The TJSONObject constructor uses numero to tell a missing
 * numeric key from a present one. Missing prices and stocks stay null, while a missing UN_PDV,
 * VERBA, MULTIPLO_VENDA or QTD_CAIXA keeps its field default. getPrecoPorTabela, the stock getters
 * and the image methods read these fields and fall back to table 1, to zero or to an empty path
 * when a value is missing. Image paths resolve under the folder returned by
 * Global.getPastaImagens.
 */
package br.com.dravotec.mobile3.beans;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonObject;

import java.io.File;

/**
 * Produto (tabela PRODUTOS; o codigo e a coluna COD_PROD). marca_desc e nome_fornecedor vem das tabelas
 * MARCA e FORNECEDOR na consulta; qtd_carga e a quantidade do produto na carga ativa.
 */
public class Produto {
    private String COD_PROD;
    private String DESCRICAO;
    private String UNIDADE;
    private String COD_FORN;
    private String COD_GRUP;
    private String COD_SGRUP;
    private String COD_MARCA;
    private Double PREC_V_01;
    private Double PREC_V_02;
    private Double PREC_V_03;
    private Double ESTOQUE_B;
    private Double ESTOQUE_D;
    /**
     * Defaults to 1 and is replaced by the constructor only when numero finds UN_PDV.
     */
    private double UN_PDV = 1;
    /**
     * Starts as "N"; the constructor overwrites it only when APENAS_COM_NOTA gives a non-null
     * string.
     */
    private String APENAS_COM_NOTA = "N";
    private String EAN;
    private String DUN14;
    private String IMAGEM;
    private double VERBA;
    private String TIPOS;
    private String marca_desc;
    private String nome_fornecedor;
    /**
     * No constructor fills this field; only setQtd_carga changes it from 0.0.
     */
    private double qtd_carga;

    public Produto() {
    }

    public Produto(TJSONObject item) {
        this();
        setCOD(item.getString("COD_PROD"));
        setDESCRICAO(item.getString("DESCRICAO"));
        setUNIDADE(item.getString("UNIDADE"));
        setCOD_FORN(item.getString("COD_FORN"));
        setCOD_GRUP(item.getString("COD_GRUP"));
        setCOD_SGRUP(item.getString("COD_SGRUP"));
        setCOD_MARCA(item.getString("COD_MARCA"));
        setPREC_V_01(numero(item, "PREC_V_01"));
        setPREC_V_02(numero(item, "PREC_V_02"));
        setPREC_V_03(numero(item, "PREC_V_03"));
        setESTOQUE_B(numero(item, "ESTOQUE_B"));
        setESTOQUE_D(numero(item, "ESTOQUE_D"));
        // The key is checked through numero and then read again with getDouble; when the key is
        // missing, UN_PDV stays at 1.
        if (numero(item, "UN_PDV") != null) setUN_PDV(item.getDouble("UN_PDV"));
        if (item.getString("APENAS_COM_NOTA") != null) setAPENAS_COM_NOTA(item.getString("APENAS_COM_NOTA"));
        setEAN(item.getString("EAN"));
        setDUN14(item.getString("DUN14"));
        setIMAGEM(item.getString("IMAGEM"));
        if (numero(item, "VERBA") != null) setVERBA(item.getDouble("VERBA"));
        setTIPOS(item.getString("TIPOS"));
        if (numero(item, "MULTIPLO_VENDA") != null) setMULTIPLO_VENDA(item.getDouble("MULTIPLO_VENDA"));
        // QTD_CAIXA is stored as an int and read with getInt, once numero has seen the key.
        if (numero(item, "QTD_CAIXA") != null) setQTD_CAIXA(item.getInt("QTD_CAIXA"));
    }

    public Produto(JsonObject item) {
        this(new TJSONObject(item));
    }

    /**
     * Returns null when getString gives null for the key, and otherwise the getDouble value; this
     * lets the nullable Double fields stay null instead of becoming 0.
     */
    private static Double numero(TJSONObject item, String chave) {
        return item.getString(chave) == null ? null : item.getDouble(chave);
    }

    /** Preco da tabela (1 a 3; sem preco nela vale a tabela 1) com o acrescimo percentual da tabela. */
    public double getPrecoPorTabela(int tabela, double acrescimo) {
        // Any tabela other than 2 or 3, such as 0 or 4, selects PREC_V_01.
        Double preco = tabela == 2 ? PREC_V_02 : tabela == 3 ? PREC_V_03 : PREC_V_01;
        // A table with no price falls back to table 1, and to 0.0 when table 1 has no price
        // either.
        if (preco == null) preco = PREC_V_01;
        if (preco == null) preco = 0.0;
        // acrescimo is a percentage: a price of 10.0 with acrescimo 5 gives 10.0 * 1.05 = 10.5,
        // and acrescimo -10 gives 9.0.
        return preco * (1 + acrescimo / 100);
    }

    /**
     * The venda argument is not used, and a null stock reads as 0.0.
     */
    public Double getEstoqueB(Venda venda) { return ESTOQUE_B == null ? 0.0 : ESTOQUE_B; }
    public Double getEstoqueD(Venda venda) { return ESTOQUE_D == null ? 0.0 : ESTOQUE_D; }

    public String getFullPathImagem() {
        // With no image name the path is empty, which imagemExiste treats as missing without
        // touching the file system.
        if (IMAGEM == null || IMAGEM.isEmpty()) return "";
        // getPastaImagens creates the images folder when it does not exist.
        return new File(Global.getGlobal().getPastaImagens(), IMAGEM).getAbsolutePath();
    }

    public boolean imagemExiste() {
        String caminho = getFullPathImagem();
        // True only when an image name is set and the file is present.
        return !caminho.isEmpty() && new File(caminho).exists();
    }

    public double getVERBA() { return VERBA; }
    public void setVERBA(double VERBA) { this.VERBA = VERBA; }
    public String getTIPOS() { return TIPOS; }
    public void setTIPOS(String TIPOS) { this.TIPOS = TIPOS; }
    public String getCOD() { return COD_PROD; }
    public void setCOD(String COD) { this.COD_PROD = COD; }
    public String getDESCRICAO() { return DESCRICAO; }
    public void setDESCRICAO(String DESCRICAO) { this.DESCRICAO = DESCRICAO; }
    public String getUNIDADE() { return UNIDADE; }
    public void setUNIDADE(String UNIDADE) { this.UNIDADE = UNIDADE; }
    public String getCOD_FORN() { return COD_FORN; }
    public void setCOD_FORN(String COD_FORN) { this.COD_FORN = COD_FORN; }
    public String getCOD_GRUP() { return COD_GRUP; }
    public void setCOD_GRUP(String COD_GRUP) { this.COD_GRUP = COD_GRUP; }
    public String getCOD_SGRUP() { return COD_SGRUP; }
    public void setCOD_SGRUP(String COD_SGRUP) { this.COD_SGRUP = COD_SGRUP; }
    public String getCOD_MARCA() { return COD_MARCA; }
    public void setCOD_MARCA(String COD_MARCA) { this.COD_MARCA = COD_MARCA; }
    public Double getPREC_V_01() { return PREC_V_01; }
    public void setPREC_V_01(Double PREC_V_01) { this.PREC_V_01 = PREC_V_01; }
    public Double getPREC_V_02() { return PREC_V_02; }
    public void setPREC_V_02(Double PREC_V_02) { this.PREC_V_02 = PREC_V_02; }
    public Double getPREC_V_03() { return PREC_V_03; }
    public void setPREC_V_03(Double PREC_V_03) { this.PREC_V_03 = PREC_V_03; }
    public Double getESTOQUE_B() { return ESTOQUE_B; }
    public void setESTOQUE_B(Double ESTOQUE_B) { this.ESTOQUE_B = ESTOQUE_B; }
    public Double getESTOQUE_D() { return ESTOQUE_D; }
    public void setESTOQUE_D(Double ESTOQUE_D) { this.ESTOQUE_D = ESTOQUE_D; }
    public double getUN_PDV() { return UN_PDV; }
    public void setUN_PDV(double UN_PDV) { this.UN_PDV = UN_PDV; }
    public String getAPENAS_COM_NOTA() { return APENAS_COM_NOTA; }
    public void setAPENAS_COM_NOTA(String APENAS_COM_NOTA) { this.APENAS_COM_NOTA = APENAS_COM_NOTA; }
    public String getEAN() { return EAN; }
    public void setEAN(String EAN) { this.EAN = EAN; }
    public String getDUN14() { return DUN14; }
    public void setDUN14(String DUN14) { this.DUN14 = DUN14; }
    public String getIMAGEM() { return IMAGEM; }
    public void setIMAGEM(String IMAGEM) { this.IMAGEM = IMAGEM; }
    public String getMarca_desc() { return marca_desc; }
    public void setMarca_desc(String marca_desc) { this.marca_desc = marca_desc; }
    public String getNome_fornecedor() { return nome_fornecedor; }
    public void setNome_fornecedor(String nome_fornecedor) { this.nome_fornecedor = nome_fornecedor; }
    public double getQtd_carga() { return qtd_carga; }
    public void setQtd_carga(double qtd_carga) { this.qtd_carga = qtd_carga; }

    /**
     * Both fields default to 1 when the JSON lacks them.
     */
    private double MULTIPLO_VENDA = 1;
    private int QTD_CAIXA = 1;
    public double getMULTIPLO_VENDA() { return MULTIPLO_VENDA; }
    public void setMULTIPLO_VENDA(double MULTIPLO_VENDA) { this.MULTIPLO_VENDA = MULTIPLO_VENDA; }
    public int getQTD_CAIXA() { return QTD_CAIXA; }
    public void setQTD_CAIXA(int QTD_CAIXA) { this.QTD_CAIXA = QTD_CAIXA; }
    /**
     * Gives the same value as getEstoqueB, but as a primitive double.
     */
    public double getQTD_ATU_B() { return ESTOQUE_B == null ? 0 : ESTOQUE_B; }
}
