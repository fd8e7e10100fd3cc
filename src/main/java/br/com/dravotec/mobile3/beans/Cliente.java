/*
 * A client row built either from a server JSON object or through setters. The JSON constructor
 * reads each column through texto or numero, which tolerate absent or null keys, and marks the
 * client as synchronized. getEnderecoCompleto joins the non-blank address parts for the map.
 */
package br.com.dravotec.mobile3.beans;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Cliente do vendedor (tabela CLIENTES). Os nomes dos campos sao os das colunas.
 */
public class Cliente {

    private String COD_CLI;
    private String NOME_CLI;
    private String FANT_CLI;
    private String COD_VEN;
    private String CNPJ_CPF;
    private String ENDERECO;
    private String NUMERO;
    private String BAIRRO;
    private String COD_CIDADE;
    private String CIDADE;
    private String UF;
    private String CEP;
    private String FONE;
    private String EMAIL;
    private String COD_GRUP;
    private String COD_REG;
    /**
     * LATITUDE and LONGITUDE end up 0 when the value is absent, blank or not numeric.
     */
    private double LATITUDE;
    private double LONGITUDE;
    private String SITUACAO;
    /**
     * "S" after the JSON constructor; the no-argument constructor leaves it null until set.
     */
    private String SINCRONIZADO;

    public Cliente() {
    }

    /** Linha recebida do servidor; colunas ausentes ficam nulas. */
    public Cliente(JsonObject j) {
        this();
        COD_CLI = texto(j, "COD_CLI");
        NOME_CLI = texto(j, "NOME_CLI");
        FANT_CLI = texto(j, "FANT_CLI");
        COD_VEN = texto(j, "COD_VEN");
        CNPJ_CPF = texto(j, "CNPJ_CPF");
        ENDERECO = texto(j, "ENDERECO");
        NUMERO = texto(j, "NUMERO");
        BAIRRO = texto(j, "BAIRRO");
        COD_CIDADE = texto(j, "COD_CIDADE");
        CIDADE = texto(j, "CIDADE");
        UF = texto(j, "UF");
        CEP = texto(j, "CEP");
        FONE = texto(j, "FONE");
        EMAIL = texto(j, "EMAIL");
        COD_GRUP = texto(j, "COD_GRUP");
        COD_REG = texto(j, "COD_REG");
        // Coordinates go through numero, so text such as "-23,5" is accepted as well as "-23.5".
        LATITUDE = numero(j, "LATITUDE");
        LONGITUDE = numero(j, "LONGITUDE");
        SITUACAO = texto(j, "SITUACAO");
        // Clientes vindos do servidor ja estao sincronizados.
        SINCRONIZADO = "S";
    }

    private static String texto(JsonObject j, String chave) {
        // An absent key gives a null element and an explicit JSON null gives JsonNull; both become
        // null. A number value comes back as its text form.
        JsonElement e = j.get(chave);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static double numero(JsonObject j, String chave) {
        String s = texto(j, chave);
        // A null or blank value gives 0 without trying to parse.
        if (s == null || s.trim().isEmpty()) return 0;
        try {
            // Commas become dots after trimming: " -23,55 " becomes "-23.55", which is -23.55.
            // "1.234,5" becomes "1.234.5", which fails to parse and falls into the catch.
            return Double.parseDouble(s.trim().replace(",", "."));
        } catch (NumberFormatException e) {
            // A value that does not parse becomes 0 instead of failing the whole row.
            return 0;
        }
    }

    /** Endereco em uma linha, usado para localizar o cliente no mapa. */
    public String getEnderecoCompleto() {
        StringBuilder sb = new StringBuilder();
        // Parts are joined in this fixed order; CEP and COD_CIDADE are not included.
        for (String s : new String[]{ENDERECO, NUMERO, BAIRRO, CIDADE, UF}) {
            // Null or blank parts are skipped and the separator goes only between kept parts. With
            // ENDERECO "Rua A", NUMERO null, BAIRRO " Centro ", CIDADE "X" and UF "SP", the result
            // is "Rua A, Centro, X, SP". If every part is blank, the result is "".
            if (s != null && !s.trim().isEmpty()) {
                if (sb.length() > 0) sb.append(", ");
                sb.append(s.trim());
            }
        }
        return sb.toString();
    }

    public String getCOD_CLI() { return COD_CLI; }
    public void setCOD_CLI(String COD_CLI) { this.COD_CLI = COD_CLI; }
    public String getNOME_CLI() { return NOME_CLI; }
    public void setNOME_CLI(String NOME_CLI) { this.NOME_CLI = NOME_CLI; }
    public String getFANT_CLI() { return FANT_CLI; }
    public void setFANT_CLI(String FANT_CLI) { this.FANT_CLI = FANT_CLI; }
    public String getCOD_VEN() { return COD_VEN; }
    public void setCOD_VEN(String COD_VEN) { this.COD_VEN = COD_VEN; }
    public String getCNPJ_CPF() { return CNPJ_CPF; }
    public void setCNPJ_CPF(String CNPJ_CPF) { this.CNPJ_CPF = CNPJ_CPF; }
    public String getENDERECO() { return ENDERECO; }
    public void setENDERECO(String ENDERECO) { this.ENDERECO = ENDERECO; }
    public String getNUMERO() { return NUMERO; }
    public void setNUMERO(String NUMERO) { this.NUMERO = NUMERO; }
    public String getBAIRRO() { return BAIRRO; }
    public void setBAIRRO(String BAIRRO) { this.BAIRRO = BAIRRO; }
    public String getCOD_CIDADE() { return COD_CIDADE; }
    public void setCOD_CIDADE(String COD_CIDADE) { this.COD_CIDADE = COD_CIDADE; }
    public String getCIDADE() { return CIDADE; }
    public void setCIDADE(String CIDADE) { this.CIDADE = CIDADE; }
    public String getUF() { return UF; }
    public void setUF(String UF) { this.UF = UF; }
    public String getCEP() { return CEP; }
    public void setCEP(String CEP) { this.CEP = CEP; }
    public String getFONE() { return FONE; }
    public void setFONE(String FONE) { this.FONE = FONE; }
    public String getEMAIL() { return EMAIL; }
    public void setEMAIL(String EMAIL) { this.EMAIL = EMAIL; }
    public String getCOD_GRUP() { return COD_GRUP; }
    public void setCOD_GRUP(String COD_GRUP) { this.COD_GRUP = COD_GRUP; }
    public String getCOD_REG() { return COD_REG; }
    public void setCOD_REG(String COD_REG) { this.COD_REG = COD_REG; }
    public double getLATITUDE() { return LATITUDE; }
    public void setLATITUDE(double LATITUDE) { this.LATITUDE = LATITUDE; }
    public double getLONGITUDE() { return LONGITUDE; }
    public void setLONGITUDE(double LONGITUDE) { this.LONGITUDE = LONGITUDE; }
    public String getSITUACAO() { return SITUACAO; }
    public void setSITUACAO(String SITUACAO) { this.SITUACAO = SITUACAO; }
    public String getSINCRONIZADO() { return SINCRONIZADO; }
    public void setSINCRONIZADO(String SINCRONIZADO) { this.SINCRONIZADO = SINCRONIZADO; }
}
