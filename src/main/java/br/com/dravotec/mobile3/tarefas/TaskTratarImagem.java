package br.com.dravotec.mobile3.tarefas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;

import br.com.dravotec.mobile3.validacoes.f;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Prepara a foto em segundo plano: gira conforme a orientacao gravada pela camera, reduz ao lado
 * maximo de LADO_MAXIMO pixels e grava em destino (pode ser o proprio original). Ao terminar chama
 * o retorno na thread da tela com o sucesso. Comeca ao ser criada.
 */
public class TaskTratarImagem extends AsyncTask<String, Integer, Boolean> {

    public interface Retorno {
        void run(boolean sucesso);
    }

    public static final int LADO_MAXIMO = 1280;

    private Context context;
    private File original;
    private File destino;
    private Retorno retorno;

    public TaskTratarImagem(Context context, File original, File destino, Retorno retorno) {
        this.context = context;
        this.original = original;
        this.destino = destino;
        this.retorno = retorno;
        execute();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            if (!original.exists()) return false;
            Bitmap bitmap = BitmapFactory.decodeFile(original.getAbsolutePath());
            if (bitmap == null) return false;

            int graus = 0;
            int orientacao = ExifInterface.ORIENTATION_NORMAL;
            try {
                orientacao = new ExifInterface(original.getAbsolutePath())
                        .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            } catch (Exception e) {
                // sem EXIF (ex.: PNG da galeria): fica como esta
            }
            if (orientacao == ExifInterface.ORIENTATION_ROTATE_90) graus = 90;
            else if (orientacao == ExifInterface.ORIENTATION_ROTATE_180) graus = 180;
            else if (orientacao == ExifInterface.ORIENTATION_ROTATE_270) graus = 270;

            float escala = Math.min(1f, (float) LADO_MAXIMO / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            if (graus != 0 || escala < 1f) {
                Matrix matrix = new Matrix();
                matrix.postScale(escala, escala);
                matrix.postRotate(graus);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

            try (FileOutputStream out = new FileOutputStream(destino)) {
                return bitmap.compress(f.tipoCompressaoFromPath(destino.getPath()), 85, out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean sucesso) {
        super.onPostExecute(sucesso);
        if (retorno != null) retorno.run(sucesso != null && sucesso);
    }
}
