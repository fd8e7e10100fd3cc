/*
 * Models a salesperson's visit route. It can be built empty or from a Gson object, and any key
 * that is absent or JSON null keeps a default: 0 for the id, null for the rest. The route's
 * clients are not in the JSON. cliRotas() queries DBRota by ID_ROTA on first use and caches the
 * list in a field, so later calls return that same list even after setID_ROTA changes the id.
 */
package br.com.dravotec.mobile3.beans;

import br.com.dravotec.mobile3.bd.DBRota;
import br.com.dravotec.mobile3.validacoes.f;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;

/**
 * Rota de visitas de um vendedor em uma data (tabela ROTA); seus clientes estao em CLI_ROTA.
 */
public class Rota {

    private int ID_ROTA;
    private String DESCRICAO;
    private Date DATA;
    private String COD_VEN;

    /**
     * Stays null until cliRotas() runs; it is the lazy-load marker.
     */
    private ArrayList<CliRota> cliRotas;

    public Rota() {
    }

    public Rota(JsonObject j) {
        this();
        // Each field checks both presence and JSON null before reading, because calling get on a
        // missing key yields null and getAsInt on a JsonNull fails.
        ID_ROTA = j.has("ID_ROTA") && !j.get("ID_ROTA").isJsonNull() ? j.get("ID_ROTA").getAsInt() : 0;
        DESCRICAO = j.has("DESCRICAO") && !j.get("DESCRICAO").isJsonNull() ? j.get("DESCRICAO").getAsString() : null;
        COD_VEN = j.has("COD_VEN") && !j.get("COD_VEN").isJsonNull() ? j.get("COD_VEN").getAsString() : null;
        // The date arrives as a string and is turned into a Date only when present, so a route
        // without DATA keeps null.
        DATA = j.has("DATA") && !j.get("DATA").isJsonNull() ? f.converterStringEmDateSemHoraFormatoBanco(j.get("DATA").getAsString()) : null;
    }

    /** Clientes da rota, lidos do banco na primeira chamada. */
    public ArrayList<CliRota> cliRotas() {
        // Only null triggers a query. A list returned by the database, even an empty one, is
        // cached and reused.
        if (cliRotas == null) {
            cliRotas = DBRota.getCliRotas(ID_ROTA);
        }
        return cliRotas;
    }

    public int getID_ROTA() { return ID_ROTA; }
    public void setID_ROTA(int ID_ROTA) { this.ID_ROTA = ID_ROTA; }
    public String getDESCRICAO() { return DESCRICAO; }
    public void setDESCRICAO(String DESCRICAO) { this.DESCRICAO = DESCRICAO; }
    public Date getDATA() { return DATA; }
    public void setDATA(Date DATA) { this.DATA = DATA; }
    public String getCOD_VEN() { return COD_VEN; }
    public void setCOD_VEN(String COD_VEN) { this.COD_VEN = COD_VEN; }
}
