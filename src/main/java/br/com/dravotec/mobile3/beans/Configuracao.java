/*
 * Device settings kept as a single CONFIGURACAO row with ID_CONFIGURACAO 1. Every field starts
 * with a default. The JSON and Cursor constructors override only the values present and not null,
 * through texto and coluna. carregar reads that row, or returns the defaults when it is missing,
 * and salvar writes every field back under the same ID. DATA_SINCRO2 is kept as a Date in memory
 * and converted to and from text with f's date-and-time database format on each side.
 */
package br.com.dravotec.mobile3.beans;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.dravotec.mobile3.bd.BancoDeDados;
import br.com.dravotec.mobile3.validacoes.f;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Date;

/**
 * Configuracao do aparelho (uma linha na tabela CONFIGURACAO, ID_CONFIGURACAO 1).
 * ULTIMO_IP e o servidor "host[:porta]" (vazio: o padrao do App); TIPO_SINCRONIZACAO "DATASNAP" ou "API".
 */
public class Configuracao {

    /**
     * Values accepted in TIPO_SINCRONIZACAO; DATASNAP is also the default.
     */
    public static final String SINCRONIZACAO_DATASNAP = "DATASNAP";
    public static final String SINCRONIZACAO_API = "API";

    private String ULTIMO_IP = "";
    private String IP_SGI = "";
    /**
     * Kept as text in the object and in the row, even though it holds a count.
     */
    private String NR_REGISTROS = "200";
    private String FOTO = "mostrar";
    private String TIPO_DESCONTO = "percentual";
    private String ERRO_SINCRONIZACAO = "N";
    private String DATA_SINCRO;
    /**
     * Unlike DATA_SINCRO, which is stored and returned as plain text, this one goes through date
     * conversion on load and save.
     */
    private Date DATA_SINCRO2;
    private String TIPO_SINCRONIZACAO = SINCRONIZACAO_DATASNAP;
    private String TIPO_MAPA = "normal";

    public Configuracao() {
    }

    /** Linha CONFIGURACAO da resposta do login; so as chaves presentes mudam os valores. */
    public Configuracao(JsonObject json) {
        // Each call passes the field's current default, so an absent or null key keeps that
        // default.
        ULTIMO_IP = texto(json, "ULTIMO_IP", ULTIMO_IP);
        IP_SGI = texto(json, "IP_SGI", IP_SGI);
        NR_REGISTROS = texto(json, "NR_REGISTROS", NR_REGISTROS);
        FOTO = texto(json, "FOTO", FOTO);
        TIPO_DESCONTO = texto(json, "TIPO_DESCONTO", TIPO_DESCONTO);
        ERRO_SINCRONIZACAO = texto(json, "ERRO_SINCRONIZACAO", ERRO_SINCRONIZACAO);
        DATA_SINCRO = texto(json, "DATA_SINCRO", DATA_SINCRO);
        // An absent key hands null to the converter instead of keeping a previous value.
        DATA_SINCRO2 = f.converterStringEmDateComHoraFormatoBanco(texto(json, "DATA_SINCRO2", null));
        TIPO_SINCRONIZACAO = texto(json, "TIPO_SINCRONIZACAO", TIPO_SINCRONIZACAO);
        TIPO_MAPA = texto(json, "TIPO_MAPA", TIPO_MAPA);
    }

    public Configuracao(Cursor cursor) {
        ULTIMO_IP = coluna(cursor, "ULTIMO_IP", ULTIMO_IP);
        IP_SGI = coluna(cursor, "IP_SGI", IP_SGI);
        NR_REGISTROS = coluna(cursor, "NR_REGISTROS", NR_REGISTROS);
        FOTO = coluna(cursor, "FOTO", FOTO);
        TIPO_DESCONTO = coluna(cursor, "TIPO_DESCONTO", TIPO_DESCONTO);
        ERRO_SINCRONIZACAO = coluna(cursor, "ERRO_SINCRONIZACAO", ERRO_SINCRONIZACAO);
        // DATA_SINCRO falls back to null here, the same as its initial value.
        DATA_SINCRO = coluna(cursor, "DATA_SINCRO", null);
        DATA_SINCRO2 = f.converterStringEmDateComHoraFormatoBanco(coluna(cursor, "DATA_SINCRO2", null));
        TIPO_SINCRONIZACAO = coluna(cursor, "TIPO_SINCRONIZACAO", TIPO_SINCRONIZACAO);
        TIPO_MAPA = coluna(cursor, "TIPO_MAPA", TIPO_MAPA);
    }

    private static String texto(JsonObject json, String nome, String padrao) {
        JsonElement e = json.get(nome);
        return e == null || e.isJsonNull() ? padrao : e.getAsString();
    }

    private static String coluna(Cursor cursor, String nome, String padrao) {
        // getColumnIndex returns -1 when the result has no such column, so that field falls back
        // to its default instead of failing.
        int i = cursor.getColumnIndex(nome);
        return i < 0 || cursor.isNull(i) ? padrao : cursor.getString(i);
    }

    /** A configuracao gravada, ou a padrao quando ainda nao ha nenhuma. */
    public static Configuracao carregar() {
        Configuracao configuracao = new Configuracao();
        // The ID is passed as a bound argument, so the same single row is always the one read.
        Cursor cursor = BancoDeDados.query("SELECT * FROM CONFIGURACAO WHERE ID_CONFIGURACAO = ?", "1");
        // An empty result leaves the defaults; only the first row is used.
        if (cursor.moveToFirst()) configuracao = new Configuracao(cursor);
        cursor.close();
        return configuracao;
    }

    public long salvar() {
        ContentValues valores = new ContentValues();
        // The fixed ID 1 makes the written row the one carregar reads back.
        valores.put("ID_CONFIGURACAO", 1);
        valores.put("ULTIMO_IP", ULTIMO_IP);
        valores.put("IP_SGI", IP_SGI);
        valores.put("NR_REGISTROS", NR_REGISTROS);
        valores.put("FOTO", FOTO);
        valores.put("TIPO_DESCONTO", TIPO_DESCONTO);
        valores.put("ERRO_SINCRONIZACAO", ERRO_SINCRONIZACAO);
        valores.put("DATA_SINCRO", DATA_SINCRO);
        valores.put("DATA_SINCRO2", f.converterDateEmStringComHoraFormatoBanco(DATA_SINCRO2));
        valores.put("TIPO_SINCRONIZACAO", TIPO_SINCRONIZACAO);
        valores.put("TIPO_MAPA", TIPO_MAPA);
        // Passes SQLiteDatabase's replace conflict algorithm; the values always carry
        // ID_CONFIGURACAO 1.
        return BancoDeDados.update("CONFIGURACAO", null, valores, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public String getULTIMO_IP() { return ULTIMO_IP; }
    public void setULTIMO_IP(String ULTIMO_IP) { this.ULTIMO_IP = ULTIMO_IP; }
    public String getIP_SGI() { return IP_SGI; }
    public void setIP_SGI(String IP_SGI) { this.IP_SGI = IP_SGI; }
    public String getNR_REGISTROS() { return NR_REGISTROS; }
    public void setNR_REGISTROS(String NR_REGISTROS) { this.NR_REGISTROS = NR_REGISTROS; }
    public String getFOTO() { return FOTO; }
    public void setFOTO(String FOTO) { this.FOTO = FOTO; }
    public String getTIPO_DESCONTO() { return TIPO_DESCONTO; }
    public void setTIPO_DESCONTO(String TIPO_DESCONTO) { this.TIPO_DESCONTO = TIPO_DESCONTO; }
    public String getERRO_SINCRONIZACAO() { return ERRO_SINCRONIZACAO; }
    public void setERRO_SINCRONIZACAO(String ERRO_SINCRONIZACAO) { this.ERRO_SINCRONIZACAO = ERRO_SINCRONIZACAO; }
    public String getDATA_SINCRO() { return DATA_SINCRO; }
    public void setDATA_SINCRO(String DATA_SINCRO) { this.DATA_SINCRO = DATA_SINCRO; }
    public Date getDATA_SINCRO2() { return DATA_SINCRO2; }
    public void setDATA_SINCRO2(Date DATA_SINCRO2) { this.DATA_SINCRO2 = DATA_SINCRO2; }
    public String getTIPO_SINCRONIZACAO() { return TIPO_SINCRONIZACAO; }
    public void setTIPO_SINCRONIZACAO(String TIPO_SINCRONIZACAO) { this.TIPO_SINCRONIZACAO = TIPO_SINCRONIZACAO; }
    /** Tipo do mapa do cliente (PaginaMaps): "normal", "satelite" ou "hibrido". */
    public String getTIPO_MAPA() { return TIPO_MAPA; }
    public void setTIPO_MAPA(String TIPO_MAPA) { this.TIPO_MAPA = TIPO_MAPA; }
}
