/*
 * File helpers built on one shared stream copy. copiarArquivo copies one file onto another.
 * getRealPath turns a Uri into a path the app can open: a file Uri gives its own path, a readable
 * MediaStore _data column gives that path, and anything else is copied into the app's cache
 * folder. Both public methods catch their own errors and return false or null instead of throwing.
 */
package br.com.dravotec.mobile3.validacoes;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Arquivos: copia e caminho real de um Uri escolhido pelo usuario.
 */
public class FileUtil {

    /** Copia origem para destino (substitui); false se falhar. */
    public static boolean copiarArquivo(File origem, File destino) {
        // Any failure, including a missing source, is printed and turned into false.
        try (InputStream in = new FileInputStream(origem)) {
            return copiar(in, destino);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Caminho no disco do Uri: o proprio caminho para "file", a coluna _data do provedor quando
     * existe, ou uma copia do conteudo na pasta de cache do app.
     */
    public static String getRealPath(Context context, Uri uri) {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        ContentResolver resolver = context.getContentResolver();
        String nome = "arquivo";
        // A failed or empty query is not fatal: the code goes on to the copy under the default
        // name "arquivo".
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                int iData = c.getColumnIndex(MediaStore.MediaColumns.DATA);
                // The _data path is used only when the file can actually be read, because some
                // providers expose a path the app cannot open.
                if (iData >= 0 && c.getString(iData) != null && new File(c.getString(iData)).canRead())
                    return c.getString(iData);
                int iNome = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (iNome >= 0 && c.getString(iNome) != null) nome = c.getString(iNome);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The copy takes the provider's display name, so two picks with the same name overwrite
        // the same cache file.
        File copia = new File(context.getCacheDir(), nome);
        try (InputStream in = resolver.openInputStream(uri)) {
            // A null stream from the resolver yields null rather than an empty copy.
            return in != null && copiar(in, copia) ? copia.getAbsolutePath() : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean copiar(InputStream in, File destino) throws java.io.IOException {
        // Missing parent folders are created first, so the copy works into a new directory.
        if (destino.getParentFile() != null) destino.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(destino)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        }
        // Returns true whenever no exception was thrown; read or write errors reach the caller as
        // IOException.
        return true;
    }
}
