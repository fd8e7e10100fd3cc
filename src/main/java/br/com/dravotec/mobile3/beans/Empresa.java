/*
 * Holds the salesperson's company row and its parameters, moving them between the login JSON, the
 * EMPRESA table and memory by reflection. Each instance field name is used as both the JSON key
 * and the column name. The two constructors read a JsonObject or a Cursor, and salvar writes every
 * field back. The static isXXX checks compare CLIENTE on the company held by Global, not on the
 * instance they are called from. The parameter methods turn "S"/"N" flags into booleans.
 */
package br.com.dravotec.mobile3.beans;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.dravotec.mobile3.bd.BancoDeDados;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Empresa do vendedor (tabela EMPRESA, uma linha por COD_EMP), recebida no login. CLIENTE identifica a empresa
 * cliente (os isXXX() comparam com ele); os parametros sao "S"/"N". As colunas tem os nomes dos campos.
 */
public class Empresa {

    /**
     * getTipoVerba derives this from CALCULO_VERBA.
     */
    public enum TIPO_VERBA {PADRAO, DIFERENCA_PRECO_TABELA}

    /**
     * campos() picks up every non-static field, so renaming a field renames its JSON key and
     * column, and adding one adds it to salvar. Only int, double and String are handled by the
     * three branches in the constructors and salvar.
     */
    private int COD_EMP;
    /**
     * These initial values remain whenever a key is missing or null in the JSON, or a column is
     * missing or NULL in the cursor, so absent flags read as "N".
     */
    private String CLIENTE = "";
    private String FANTASIA = "";
    private String PASTA_SITE = "";
    private String LOCAL_ESTOQUE = "";
    private String CARGA_ATIVA = "";
    private String VENDA_VOLANTE = "N";
    private String BLOQ_ROTA = "N";
    private String VERBA_NEGATIVA = "N";
    private String CHECKIN_OBRIGATORIO = "N";
    private String FUNIL_VENDAS = "N";
    private String VENDEDOR_ESCOLHE_TIPO_NOTA = "N";
    private String VALIDA_QTD_ACAO_PROMOCIONAL = "N";
    private String USA_META2 = "N";
    /**
     * Any value other than "DIFERENCA_PRECO_TABELA" is read by getTipoVerba as PADRAO.
     */
    private String CALCULO_VERBA = "PADRAO";
    private String BONIF_DESCONSIDERA_MULTIPLO = "N";
    private String BLOQ_VEN_TAB = "N";
    private String ZERA_BONIFICACAO = "N";
    private String ZERA_PRECO_TABELA_BONIF = "N";
    private String ZERA_PRECO_VERBA_BONIF = "N";
    private String LIBERA_VERBA_ENVIO = "N";
    private String LIBERA_VERBA_FATURAMENTO = "N";
    private String LIBERA_VERBA_FINANCEIRO = "N";
    private String LIBERA_VERBA_CARGA = "N";
    private String DESCONTO_VOLUME2 = "N";
    private String CONTROLA_ESTOQUE_DEPOSITO = "N";
    private String BLOQ_VEND_REGIAO = "N";
    private double PERCENTUAL_ME;
    /**
     * Stays 3 when neither the JSON nor the row supplies a value.
     */
    private int MESES_PRODUTOS_VENDAS = 3;
    private int DISTANCIA_MINIMA_CLIENTES;

    public Empresa() {
    }

    /** Linha EMPRESA da resposta do login; so as chaves presentes e nao nulas mudam os valores. */
    public Empresa(JsonObject json) {
        // Each field is looked up by its own name. For example, a payload without
        // MESES_PRODUTOS_VENDAS keeps 3, and a JSON null for FANTASIA keeps "".
        try {
            for (Field campo : campos()) {
                JsonElement e = json.get(campo.getName());
                if (e == null || e.isJsonNull()) continue;
                if (campo.getType() == int.class) campo.setInt(this, e.getAsInt());
                else if (campo.getType() == double.class) campo.setDouble(this, e.getAsDouble());
                else campo.set(this, e.getAsString());
            }
        } catch (IllegalAccessException ex) {
            // Wraps the checked reflection exception, so callers of the constructor need no throws
            // clause.
            throw new RuntimeException(ex);
        }
    }

    public Empresa(Cursor cursor) {
        try {
            for (Field campo : campos()) {
                // getColumnIndex returns -1 for a column the query did not return, so that field
                // keeps its initial value, just as a NULL column does.
                int i = cursor.getColumnIndex(campo.getName());
                if (i < 0 || cursor.isNull(i)) continue;
                if (campo.getType() == int.class) campo.setInt(this, cursor.getInt(i));
                else if (campo.getType() == double.class) campo.setDouble(this, cursor.getDouble(i));
                else campo.set(this, cursor.getString(i));
            }
        } catch (IllegalAccessException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Builds a new list on each call from the fields declared in Empresa itself, excluding
     * inherited ones. The loops that use it handle each field on its own, so the order of the list
     * does not matter.
     */
    private static java.util.List<Field> campos() {
        java.util.List<Field> lista = new java.util.ArrayList<>();
        for (Field campo : Empresa.class.getDeclaredFields()) {
            if (Modifier.isStatic(campo.getModifiers()) || campo.isSynthetic()) continue;
            // Required because every field is private. Without it, get and set would throw
            // IllegalAccessException.
            campo.setAccessible(true);
            lista.add(campo);
        }
        return lista;
    }

    /** A empresa gravada com o codigo (0: a primeira gravada); null quando nao ha. */
    public static Empresa carregar(int codEmp) {
        Empresa empresa = null;
        // A code of 0 or less takes the row with the lowest COD_EMP. For example, with rows 5 and
        // 2 stored, carregar(0) returns company 2.
        Cursor cursor = codEmp > 0
                ? BancoDeDados.query("SELECT * FROM EMPRESA WHERE COD_EMP = ?", String.valueOf(codEmp))
                : BancoDeDados.query("SELECT * FROM EMPRESA ORDER BY COD_EMP LIMIT 1");
        if (cursor.moveToFirst()) empresa = new Empresa(cursor);
        // Closed on both paths, whether or not a row was found.
        cursor.close();
        return empresa;
    }

    /**
     * Returns whatever BancoDeDados.update returns for table EMPRESA with CONFLICT_REPLACE.
     */
    public long salvar() {
        ContentValues valores = new ContentValues();
        try {
            for (Field campo : campos()) {
                Object valor = campo.get(this);
                // Field.get boxes int into Integer and double into Double, which selects the
                // branch. A null String falls to the last branch and is stored as null, which the
                // cursor constructor then skips, leaving the field's initial value.
                if (valor instanceof Integer) valores.put(campo.getName(), (Integer) valor);
                else if (valor instanceof Double) valores.put(campo.getName(), (Double) valor);
                else valores.put(campo.getName(), (String) valor);
            }
        } catch (IllegalAccessException ex) {
            throw new RuntimeException(ex);
        }
        return BancoDeDados.update("EMPRESA", null, valores, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /* ---------------- empresa cliente ---------------- */

    private static boolean isCliente(String cliente) {
        // Trims and ignores case, so a stored " sol " matches "SOL". Returns false when Global has
        // no company or CLIENTE is null.
        Empresa empresa = Global.getGlobal().getEmpresa();
        return empresa != null && empresa.getCLIENTE() != null && empresa.getCLIENTE().trim().equalsIgnoreCase(cliente);
    }

    /**
     * Each check matches one exact client name after trimming. No prefix or partial matching is
     * done.
     */
    public static boolean isSOL() { return isCliente("SOL"); }
    public static boolean isMONGOIOS() { return isCliente("MONGOIOS"); }
    public static boolean isARMAZEMDOSCOSMETICOS() { return isCliente("ARMAZEMDOSCOSMETICOS"); }
    public static boolean isMATHEUZAO() { return isCliente("MATHEUZAO"); }
    public static boolean isUNIDOS_VELA() { return isCliente("UNIDOS_VELA"); }
    public static boolean isUNIDOS_SABAO() { return isCliente("UNIDOS_SABAO"); }
    public static boolean isCORSAN() { return isCliente("CORSAN"); }
    public static boolean isSAOLUIZ() { return isCliente("SAOLUIZ"); }
    public static boolean isEDIMOTOS() { return isCliente("EDIMOTOS"); }
    public static boolean isJOLBRINK() { return isCliente("JOLBRINK"); }
    public static boolean isMEDRADO() { return isCliente("MEDRADO"); }
    public static boolean isJF() { return isCliente("JF"); }
    public static boolean isCENTAURO_VC() { return isCliente("CENTAURO_VC"); }
    public static boolean isCENTAURO_SUL() { return isCliente("CENTAURO_SUL"); }

    /* ---------------- parametros ---------------- */

    public boolean checkinObrigatorio() { return "S".equals(CHECKIN_OBRIGATORIO); }
    /**
     * Each flag is true only for an uppercase "S". A value of "s", "N", "" or null reads false.
     */
    public boolean canFunilVendas() { return "S".equals(FUNIL_VENDAS); }
    public boolean vendedorPodeEscolherTipoNota() { return "S".equals(VENDEDOR_ESCOLHE_TIPO_NOTA); }
    public boolean validaQuantidadeAcaoPromocionalAoBonificar() { return "S".equals(VALIDA_QTD_ACAO_PROMOCIONAL); }
    public boolean usaMeta2() { return "S".equals(USA_META2); }
    public boolean bonificacaoDesconsideraMutiplo() { return "S".equals(BONIF_DESCONSIDERA_MULTIPLO); }
    public boolean bloqVenTab() { return "S".equals(BLOQ_VEN_TAB); }
    public boolean zeraBonificacao() { return "S".equals(ZERA_BONIFICACAO); }
    public boolean zeraPrecoTabelaBonificacao() { return "S".equals(ZERA_PRECO_TABELA_BONIF); }
    public boolean zeraPrecoVerbaBonificacao() { return "S".equals(ZERA_PRECO_VERBA_BONIF); }
    public boolean liberaVerbaApenasDepoisDeEnviar() { return "S".equals(LIBERA_VERBA_ENVIO); }
    public boolean liberaVerbaApenasDepoisFaturar() { return "S".equals(LIBERA_VERBA_FATURAMENTO); }
    public boolean liberaVerbaApenasDepoisAprovarFinanceiro() { return "S".equals(LIBERA_VERBA_FINANCEIRO); }
    public boolean liberaVerbaApenasDepoisCargaTransporte() { return "S".equals(LIBERA_VERBA_CARGA); }
    public boolean descontoVolume2() { return "S".equals(DESCONTO_VOLUME2); }
    public boolean controlaEstoqueDeposito() { return "S".equals(CONTROLA_ESTOQUE_DEPOSITO); }
    public boolean bloqVendRegiao() { return "S".equals(BLOQ_VEND_REGIAO); }
    public double percentualME() { return PERCENTUAL_ME; }
    public int mesesConsideradosListagemProdutosVendas() { return MESES_PRODUTOS_VENDAS; }
    public int distanciaMinimaEntreClientes() { return DISTANCIA_MINIMA_CLIENTES; }

    /**
     * Needs the exact enum name. For example, "diferenca_preco_tabela" in lowercase yields PADRAO.
     */
    public TIPO_VERBA getTipoVerba() {
        return TIPO_VERBA.DIFERENCA_PRECO_TABELA.name().equals(CALCULO_VERBA) ? TIPO_VERBA.DIFERENCA_PRECO_TABELA : TIPO_VERBA.PADRAO;
    }

    public int getCOD_EMP() { return COD_EMP; }
    public void setCOD_EMP(int COD_EMP) { this.COD_EMP = COD_EMP; }
    public String getCLIENTE() { return CLIENTE; }
    public String getFANTASIA() { return FANTASIA; }
    public String getPASTA_SITE() { return PASTA_SITE; }
    public String getLOCAL_ESTOQUE() { return LOCAL_ESTOQUE; }
    public String getCARGA_ATIVA() { return CARGA_ATIVA; }
    public void setCARGA_ATIVA(String CARGA_ATIVA) { this.CARGA_ATIVA = CARGA_ATIVA; }
    public String getVENDA_VOLANTE() { return VENDA_VOLANTE; }
    public String getBLOQ_ROTA() { return BLOQ_ROTA; }
    public String getVERBA_NEGATIVA() { return VERBA_NEGATIVA; }
}
