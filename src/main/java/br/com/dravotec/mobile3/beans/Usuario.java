/*
 * Models the logged-in salesperson and two permission flags. It can be built empty, from the
 * login's Gson object, or from a database cursor. Both parsing paths keep the field defaults
 * (sales "S", receipts "N") when a value is missing or null. The permission checks compare with
 * "S" exactly, and getPermissoes turns the results into labelled pairs for display.
 */
package br.com.dravotec.mobile3.beans;

import android.database.Cursor;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * Vendedor (tabela USUARIO), recebido no login. As permissoes sao "S"/"N".
 */
public class Usuario {

    private String COD_FUNC;
    private String APELIDO;
    private String NOME_FUNC;
    private String SENHA;
    private int COD_EMP;
    /**
     * Defaults apply to the empty constructor and survive whenever a source leaves the flag
     * missing or null.
     */
    private String PERMISSAO_VENDA = "S";
    private String PERMISSAO_RECEBIMENTO = "N";

    public Usuario() {
    }

    /** Linha USUARIO da resposta do login. */
    public Usuario(JsonObject json) {
        // The current field value is passed as the fallback. For the plain strings that is still
        // null, so a missing key simply leaves null.
        COD_FUNC = texto(json, "COD_FUNC", COD_FUNC);
        APELIDO = texto(json, "APELIDO", APELIDO);
        NOME_FUNC = texto(json, "NOME_FUNC", NOME_FUNC);
        SENHA = texto(json, "SENHA", SENHA);
        // COD_EMP is read as text and trimmed before parsing, so " 12 " becomes 12. A missing or
        // null key leaves 0. A non-numeric value throws NumberFormatException from
        // Integer.parseInt and aborts the construction.
        String codEmp = texto(json, "COD_EMP", null);
        if (codEmp != null) COD_EMP = Integer.parseInt(codEmp.trim());
        PERMISSAO_VENDA = texto(json, "PERMISSAO_VENDA", PERMISSAO_VENDA);
        PERMISSAO_RECEBIMENTO = texto(json, "PERMISSAO_RECEBIMENTO", PERMISSAO_RECEBIMENTO);
    }

    /**
     * The cursor must already be positioned on a row. getColumnIndexOrThrow throws
     * IllegalArgumentException if any of these columns is absent from the query.
     */
    public Usuario(Cursor cursor) {
        COD_FUNC = cursor.getString(cursor.getColumnIndexOrThrow("COD_FUNC"));
        APELIDO = cursor.getString(cursor.getColumnIndexOrThrow("APELIDO"));
        NOME_FUNC = cursor.getString(cursor.getColumnIndexOrThrow("NOME_FUNC"));
        SENHA = cursor.getString(cursor.getColumnIndexOrThrow("SENHA"));
        COD_EMP = cursor.getInt(cursor.getColumnIndexOrThrow("COD_EMP"));
        String venda = cursor.getString(cursor.getColumnIndexOrThrow("PERMISSAO_VENDA"));
        String recebimento = cursor.getString(cursor.getColumnIndexOrThrow("PERMISSAO_RECEBIMENTO"));
        // A NULL column keeps the class default instead of overwriting it, matching the JSON path.
        if (venda != null) PERMISSAO_VENDA = venda;
        if (recebimento != null) PERMISSAO_RECEBIMENTO = recebimento;
    }

    /**
     * Returns padrao when the key is absent or JSON null; otherwise it returns the element's
     * string form.
     */
    private static String texto(JsonObject json, String nome, String padrao) {
        JsonElement e = json.get(nome);
        return e == null || e.isJsonNull() ? padrao : e.getAsString();
    }

    /**
     * The check is exact and case-sensitive: "s", "S " or null all count as not granted, and the
     * literal-first equals avoids a NullPointerException.
     */
    public boolean usuarioPossuiPermissaoVenda() {
        return "S".equals(PERMISSAO_VENDA);
    }

    public boolean usuarioPossuiPermissaoRecebimento() {
        return "S".equals(PERMISSAO_RECEBIMENTO);
    }

    /** Permissoes para ItemListPermissaoAdapter: valor "OK" quando liberada. */
    public ArrayList<KeyValue> getPermissoes() {
        // Always returns exactly two entries, in the order Vendas then Recebimentos, each "OK" or
        // "BLOQUEADO".
        ArrayList<KeyValue> lista = new ArrayList<>();
        lista.add(new KeyValue("Vendas", usuarioPossuiPermissaoVenda() ? "OK" : "BLOQUEADO"));
        lista.add(new KeyValue("Recebimentos", usuarioPossuiPermissaoRecebimento() ? "OK" : "BLOQUEADO"));
        return lista;
    }

    public String getCOD_FUNC() { return COD_FUNC; }
    public void setCOD_FUNC(String COD_FUNC) { this.COD_FUNC = COD_FUNC; }
    public String getAPELIDO() { return APELIDO; }
    public void setAPELIDO(String APELIDO) { this.APELIDO = APELIDO; }
    public String getNOME_FUNC() { return NOME_FUNC; }
    public void setNOME_FUNC(String NOME_FUNC) { this.NOME_FUNC = NOME_FUNC; }
    public String getSENHA() { return SENHA; }
    public void setSENHA(String SENHA) { this.SENHA = SENHA; }
    public int getCOD_EMP() { return COD_EMP; }
    public void setCOD_EMP(int COD_EMP) { this.COD_EMP = COD_EMP; }
    public String getPERMISSAO_VENDA() { return PERMISSAO_VENDA; }
    public void setPERMISSAO_VENDA(String PERMISSAO_VENDA) { this.PERMISSAO_VENDA = PERMISSAO_VENDA; }
    public String getPERMISSAO_RECEBIMENTO() { return PERMISSAO_RECEBIMENTO; }
    public void setPERMISSAO_RECEBIMENTO(String PERMISSAO_RECEBIMENTO) { this.PERMISSAO_RECEBIMENTO = PERMISSAO_RECEBIMENTO; }
}
