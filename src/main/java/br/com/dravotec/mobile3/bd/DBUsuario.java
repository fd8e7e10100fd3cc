/*
 * Keeps the salespeople known to the device in USUARIO. gravar writes one with CONFLICT_REPLACE,
 * getUsuario finds one by COD_FUNC, and getUsuarios lists all by code. Each row is mapped by the
 * Usuario(Cursor) constructor, which receives the cursor positioned on that row.
 */
package br.com.dravotec.mobile3.bd;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.dravotec.mobile3.beans.Usuario;

import java.util.ArrayList;

public class DBUsuario {

    public long gravar(Usuario usuario) {
        ContentValues valores = new ContentValues();
        valores.put("COD_FUNC", usuario.getCOD_FUNC());
        valores.put("APELIDO", usuario.getAPELIDO());
        valores.put("NOME_FUNC", usuario.getNOME_FUNC());
        valores.put("SENHA", usuario.getSENHA());
        valores.put("COD_EMP", usuario.getCOD_EMP());
        valores.put("PERMISSAO_VENDA", usuario.getPERMISSAO_VENDA());
        valores.put("PERMISSAO_RECEBIMENTO", usuario.getPERMISSAO_RECEBIMENTO());
        return BancoDeDados.update("USUARIO", null, valores, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** null quando o vendedor nao esta no aparelho. */
    public Usuario getUsuario(String codFunc) {
        Usuario usuario = null;
        Cursor cursor = BancoDeDados.query("SELECT * FROM USUARIO WHERE COD_FUNC = ?", codFunc);
        // Only the first matching row is used. The cursor is closed right after, so
        // Usuario(Cursor) must take its values while that row is current.
        if (cursor.moveToFirst()) usuario = new Usuario(cursor);
        cursor.close();
        return usuario;
    }

    public ArrayList<Usuario> getUsuarios() {
        ArrayList<Usuario> usuarios = new ArrayList<>();
        Cursor cursor = BancoDeDados.query("SELECT * FROM USUARIO ORDER BY COD_FUNC");
        // Each pass hands the same cursor, now moved to the next row, to a new Usuario.
        for (boolean b = cursor.moveToFirst(); b; b = cursor.moveToNext()) {
            usuarios.add(new Usuario(cursor));
        }
        cursor.close();
        return usuarios;
    }
}
