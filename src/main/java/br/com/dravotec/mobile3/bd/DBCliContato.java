/*
 * Queries and updates CLI_CONTATO by client, contact code and send flag through static methods.
 * count builds its filter from whichever arguments are filled in. getContatosNaoSincronizados
 * returns the rows still flagged "N" as JSON objects, and marcarSincronizado sets a contact's flag
 * to "S" so it drops out of that list.
 */
package br.com.dravotec.mobile3.bd;

import android.database.Cursor;

import com.google.gson.JsonObject;

import java.util.ArrayList;

public class DBCliContato {

    /** Quantos contatos ha com esse cliente, codigo e situacao de envio; "" nao filtra. */
    public static int count(String codCli, String codigo, String sincronizado) {
        // WHERE 1=1 lets each optional filter start with AND; with no filter every row is counted.
        String sql = "SELECT COUNT(*) FROM CLI_CONTATO WHERE 1=1 ";
        ArrayList<String> args = new ArrayList<>();
        if (codCli != null && !codCli.isEmpty()) {
            sql += " AND COD_CLI=? ";
            args.add(codCli);
        }
        if (codigo != null && !codigo.isEmpty()) {
            sql += " AND CODIGO=? ";
            args.add(codigo);
        }
        if (sincronizado != null && !sincronizado.isEmpty()) {
            sql += " AND SINCRONIZADO=? ";
            args.add(sincronizado);
        }
        // args holds the values in the same order their placeholders were appended, and it is
        // empty when no filter was added.
        Cursor c = BancoDeDados.query(sql, args.toArray(new String[0]));
        int n = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return n;
    }

    public static int deletar(String codigo) {
        // Returns whatever BancoDeDados.delete reports for the rows with that CODIGO.
        return BancoDeDados.delete("CLI_CONTATO", "CODIGO=?", new String[]{codigo});
    }

    /** Contatos ainda nao enviados (SINCRONIZADO "N"), como linhas da tabela; codCli vazio ou nulo: todos. */
    public static ArrayList<JsonObject> getContatosNaoSincronizados(String codCli) {
        ArrayList<JsonObject> lista = new ArrayList<>();
        String cli = codCli == null ? "" : codCli;
        // cli is bound twice. When it is "", the test ?='' holds and COD_CLI is not checked;
        // otherwise only that client's rows match.
        Cursor c = BancoDeDados.query("SELECT * FROM CLI_CONTATO WHERE SINCRONIZADO=? AND (?='' OR COD_CLI=?)", "N", cli, cli);
        while (c.moveToNext()) {
            JsonObject linha = new JsonObject();
            for (int i = 0; i < c.getColumnCount(); i++) {
                // Every column is read as text and keyed by its column name, so each object
                // mirrors the row whatever columns the table has.
                linha.addProperty(c.getColumnName(i), c.getString(i));
            }
            lista.add(linha);
        }
        c.close();
        return lista;
    }

    public static void marcarSincronizado(String codigo) {
        BancoDeDados.execSQL("UPDATE CLI_CONTATO SET SINCRONIZADO=? WHERE CODIGO=?", "S", codigo);
    }
}
