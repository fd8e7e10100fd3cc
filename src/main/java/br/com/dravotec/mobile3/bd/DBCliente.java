/*
 * Maps rows of CLIENTES to Cliente objects and back through static methods. gravarCliente writes
 * every field with CONFLICT_REPLACE. The readers build their SQL with bound arguments and hand it
 * to lista, which turns each row into a Cliente through cursorToObject. getClientes combines
 * search terms with seller, unsent-only and today's-route filters, while getClientesNovos lists
 * rows with SINCRONIZADO 'N'. cursorToObject reads columns by name, so every query it serves
 * selects all CLIENTES columns.
 */
package br.com.dravotec.mobile3.bd;

import static android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.dravotec.mobile3.beans.Cliente;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.ArrayList;
import java.util.Date;

public class DBCliente {

    public static long gravarCliente(Cliente c) {
        ContentValues cv = new ContentValues();
        cv.put("COD_CLI", c.getCOD_CLI());
        cv.put("NOME_CLI", c.getNOME_CLI());
        cv.put("FANT_CLI", c.getFANT_CLI());
        cv.put("COD_VEN", c.getCOD_VEN());
        cv.put("CNPJ_CPF", c.getCNPJ_CPF());
        cv.put("ENDERECO", c.getENDERECO());
        cv.put("NUMERO", c.getNUMERO());
        cv.put("BAIRRO", c.getBAIRRO());
        cv.put("COD_CIDADE", c.getCOD_CIDADE());
        cv.put("CIDADE", c.getCIDADE());
        cv.put("UF", c.getUF());
        cv.put("CEP", c.getCEP());
        cv.put("FONE", c.getFONE());
        cv.put("EMAIL", c.getEMAIL());
        cv.put("COD_GRUP", c.getCOD_GRUP());
        cv.put("COD_REG", c.getCOD_REG());
        cv.put("LATITUDE", c.getLATITUDE());
        cv.put("LONGITUDE", c.getLONGITUDE());
        cv.put("SITUACAO", c.getSITUACAO());
        // SINCRONIZADO is written as given; the readers treat 'N' as a client not yet sent.
        cv.put("SINCRONIZADO", c.getSINCRONIZADO());
        return BancoDeDados.update("CLIENTES", null, cv, CONFLICT_REPLACE);
    }

    /** O cliente com esse codigo; sem cadastro, um Cliente vazio (COD_CLI nulo). */
    public static Cliente getCliente(String codCli) {
        Cliente cliente = new Cliente();
        // A null code is looked up as "", which finds a row only if one has that code.
        Cursor c = BancoDeDados.query("SELECT * FROM CLIENTES WHERE COD_CLI=?", codCli == null ? "" : codCli);
        // Without a row, the empty Cliente created above is returned, never null.
        if (c.moveToFirst()) {
            cliente = cursorToObject(c);
        }
        c.close();
        return cliente;
    }

    /**
     * Clientes cujo codigo, nome, fantasia, CNPJ/CPF ou cidade contem todos os termos.
     * codVen vazio: de qualquer vendedor. apenasNovos: so os cadastrados no aparelho e nao enviados.
     * apenasRotaDoDia: so os clientes das rotas de hoje.
     */
    public static ArrayList<Cliente> getClientes(String[] termos, String codVen, boolean apenasNovos, boolean apenasRotaDoDia) {
        // 1=1 lets each filter below be appended with AND.
        StringBuilder sql = new StringBuilder("SELECT CLI.* FROM CLIENTES CLI WHERE 1=1 ");
        ArrayList<String> args = new ArrayList<>();
        if (termos != null) {
            for (String termo : termos) {
                // Null and blank terms add nothing. Each other term is trimmed and must match at
                // least one of five columns, and separate terms must all match.
                if (termo == null || termo.trim().isEmpty()) continue;
                sql.append(" AND (CLI.COD_CLI LIKE ? OR CLI.NOME_CLI LIKE ? OR CLI.FANT_CLI LIKE ? OR CLI.CNPJ_CPF LIKE ? OR CLI.CIDADE LIKE ?) ");
                String t = "%" + termo.trim() + "%";
                // Five copies are added, one for each LIKE in the group just appended. For termos
                // {"ana", "centro"}, the SQL gets two groups and args holds "%ana%" five times,
                // then "%centro%" five times.
                for (int i = 0; i < 5; i++) args.add(t);
            }
        }
        // Arguments are added in the order their placeholders appear: term groups, then seller,
        // then date. apenasNovos adds no argument.
        if (codVen != null && !codVen.isEmpty()) {
            sql.append(" AND CLI.COD_VEN=? ");
            args.add(codVen);
        }
        if (apenasNovos) {
            sql.append(" AND CLI.SINCRONIZADO='N' ");
        }
        if (apenasRotaDoDia) {
            // Today's date, in the database format from f, is matched against ROTA.DATA to keep
            // only clients linked through CLI_ROTA to today's routes.
            sql.append(" AND CLI.COD_CLI IN (SELECT CR.COD_CLI FROM CLI_ROTA CR JOIN ROTA R ON (R.ID_ROTA=CR.ID_ROTA) WHERE R.DATA=?) ");
            args.add(f.converterDateEmStringFormatoBanco(new Date()));
        }
        sql.append(" ORDER BY CLI.FANT_CLI, CLI.NOME_CLI ");
        return lista(sql.toString(), args.toArray(new String[0]));
    }

    /** Clientes cadastrados no aparelho ainda nao enviados; codCli nulo ou vazio: todos; limite 0: sem limite. */
    public static ArrayList<Cliente> getClientesNovos(String codCli, int limite) {
        String sql = "SELECT * FROM CLIENTES WHERE SINCRONIZADO='N' ";
        ArrayList<String> args = new ArrayList<>();
        if (codCli != null && !codCli.isEmpty()) {
            sql += " AND COD_CLI=? ";
            args.add(codCli);
        }
        sql += " ORDER BY COD_CLI ";
        // limite is an int, so it is written straight into the SQL. Zero or a negative value
        // leaves the LIMIT off.
        if (limite > 0) {
            sql += " LIMIT " + limite;
        }
        return lista(sql, args.toArray(new String[0]));
    }

    private static ArrayList<Cliente> lista(String sql, String[] args) {
        ArrayList<Cliente> clientes = new ArrayList<>();
        Cursor c = BancoDeDados.query(sql, args);
        while (c.moveToNext()) {
            clientes.add(cursorToObject(c));
        }
        c.close();
        return clientes;
    }

    /**
     * Every field is read by column name, so the cursor must hold each CLIENTES column used here.
     * Both coordinates are read as doubles.
     */
    private static Cliente cursorToObject(Cursor c) {
        Cliente cli = new Cliente();
        cli.setCOD_CLI(c.getString(c.getColumnIndex("COD_CLI")));
        cli.setNOME_CLI(c.getString(c.getColumnIndex("NOME_CLI")));
        cli.setFANT_CLI(c.getString(c.getColumnIndex("FANT_CLI")));
        cli.setCOD_VEN(c.getString(c.getColumnIndex("COD_VEN")));
        cli.setCNPJ_CPF(c.getString(c.getColumnIndex("CNPJ_CPF")));
        cli.setENDERECO(c.getString(c.getColumnIndex("ENDERECO")));
        cli.setNUMERO(c.getString(c.getColumnIndex("NUMERO")));
        cli.setBAIRRO(c.getString(c.getColumnIndex("BAIRRO")));
        cli.setCOD_CIDADE(c.getString(c.getColumnIndex("COD_CIDADE")));
        cli.setCIDADE(c.getString(c.getColumnIndex("CIDADE")));
        cli.setUF(c.getString(c.getColumnIndex("UF")));
        cli.setCEP(c.getString(c.getColumnIndex("CEP")));
        cli.setFONE(c.getString(c.getColumnIndex("FONE")));
        cli.setEMAIL(c.getString(c.getColumnIndex("EMAIL")));
        cli.setCOD_GRUP(c.getString(c.getColumnIndex("COD_GRUP")));
        cli.setCOD_REG(c.getString(c.getColumnIndex("COD_REG")));
        cli.setLATITUDE(c.getDouble(c.getColumnIndex("LATITUDE")));
        cli.setLONGITUDE(c.getDouble(c.getColumnIndex("LONGITUDE")));
        cli.setSITUACAO(c.getString(c.getColumnIndex("SITUACAO")));
        cli.setSINCRONIZADO(c.getString(c.getColumnIndex("SINCRONIZADO")));
        return cli;
    }
}
