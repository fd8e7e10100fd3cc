/*
 * Links a client code to a route with a visiting order, and loads the matching Cliente lazily on
 * the first getCliente call.
 */
package br.com.dravotec.mobile3.beans;

import br.com.dravotec.mobile3.bd.DBCliente;

import com.google.gson.JsonObject;

/**
 * Um cliente de uma rota (tabela CLI_ROTA).
 */
public class CliRota {

    private int ID_ROTA;
    private String COD_CLI;
    private int ORDEM;

    private Cliente cliente;

    public CliRota() {
    }

    public CliRota(JsonObject j) {
        this();
        // Each key is read only when it is present and not JSON null; otherwise the int fields get
        // 0 and COD_CLI gets null.
        ID_ROTA = j.has("ID_ROTA") && !j.get("ID_ROTA").isJsonNull() ? j.get("ID_ROTA").getAsInt() : 0;
        COD_CLI = j.has("COD_CLI") && !j.get("COD_CLI").isJsonNull() ? j.get("COD_CLI").getAsString() : null;
        ORDEM = j.has("ORDEM") && !j.get("ORDEM").isJsonNull() ? j.get("ORDEM").getAsInt() : 0;
    }

    /** O cliente gravado com COD_CLI; sem cadastro local, um Cliente com COD_CLI nulo. */
    public Cliente getCliente() {
        // The lookup runs only while nothing is cached and a code is set. A null result leaves the
        // cache empty, so the next call tries again.
        if (cliente == null && COD_CLI != null) {
            cliente = DBCliente.getCliente(COD_CLI);
        }
        return cliente;
    }

    public int getID_ROTA() { return ID_ROTA; }
    public void setID_ROTA(int ID_ROTA) { this.ID_ROTA = ID_ROTA; }
    public String getCOD_CLI() { return COD_CLI; }
    /**
     * Changing the code clears the cached client, so the next getCliente loads the one for the new
     * code.
     */
    public void setCOD_CLI(String COD_CLI) { this.COD_CLI = COD_CLI; this.cliente = null; }
    public int getORDEM() { return ORDEM; }
    public void setORDEM(int ORDEM) { this.ORDEM = ORDEM; }
}
