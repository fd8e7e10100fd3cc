/*
 * Uploads pending attachments in the background with a horizontal progress dialog whose Cancelar
 * button sets isCancel. For each attachment, the file goes up first when it exists on the device,
 * then its record, and only when both succeed is it marked S and saved. A failed send stops the
 * loop and offers a retry that builds a new task with the same arguments. Success without a cancel
 * hands on to EnviarProduto.
 */
package br.com.dravotec.mobile3.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.mobile3.bd.DBAnexo;
import br.com.dravotec.mobile3.beans.Anexo;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.validacoes.SGIRunnable;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.ArrayList;

/**
 * Sends the attachments not yet sent (the file first, when it exists, then its record) and marks
 * them sent, then starts EnviarProduto, whose runnable goes on to EnviarFunilVendas with the same
 * idVenda, flag and runnable.
 */
public class EnviarAnexos extends AsyncTask<String, Integer, Boolean> {
    private Context context;
    private SGIRunnable<String> runnable;
    private ProgressDialog mProgressDialog;
    /**
     * Set by the dialog button on the UI thread and read between attachments in doInBackground.
     */
    private boolean isCancel = false;
    private int idVenda;
    private boolean enviarEBaixarDados;

    public EnviarAnexos(Context context, int idVenda, boolean enviarEBaixarDados, SGIRunnable<String> runnable) {
        this.context = context;
        this.enviarEBaixarDados = enviarEBaixarDados;
        this.runnable = runnable;
        this.idVenda = idVenda;
        this.execute();
    }

    public void mensagem() {
        // An AsyncTask instance runs only once, so retrying constructs and starts a new one.
        Runnable ok = () -> new EnviarAnexos(context, idVenda, enviarEBaixarDados, runnable);
        f.exibeAlertaConfirmacao(context, "Falha ao enviar Anexos.", ok, null, "Tentar Novamente", "Cancelar");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Enviando Anexos");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> isCancel = true);
        mProgressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        int i = 0;
        EnvioServidor es = new EnvioServidor();
        ArrayList<Anexo> l = DBAnexo.getAnexosNaoSincronizados();
        // Progress runs from 0 up to the number of pending attachments.
        mProgressDialog.setMax(l.size());
        for (Anexo d : l) {
            if (isCancel)
                break;
            publishProgress(i);
            // A record without an Android file name, or whose file is gone, is sent without the
            // upload. The upload folder is the company's PASTA_SITE followed by \anexos\.
            if (!f.isNullOrEmpty(d.getNOME_ARQ_ANDROID()) && d.getFile().exists())
                if (!es.enviarArquivoImagem(context, d.getFile(), Global.getGlobal().getEmpresa().getPASTA_SITE() + "\\anexos\\"))
                    return false;
            // Either failure ends the whole task; attachments already marked stay marked.
            if (!es.enviarAnexo(context, d))
                return false;
            d.setSINCRONIZADO("S");
            DBAnexo.gravar(d);
            i++;
        }
        return true;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        mProgressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean retorno) {
        super.onPostExecute(retorno);
        mProgressDialog.dismiss();

        // After a failure no next step starts; only the retry dialog remains.
        if (!retorno) {
            mensagem();
            return;
        }

        // A cancelled run ends here without starting the next step or calling runnable.
        if (!isCancel && retorno) {
            new EnviarProduto(context, new SGIRunnable<String>() {
                @Override
                public void run(String item) {
                    // The item passed by EnviarProduto is ignored.
                    new EnviarFunilVendas(context, idVenda, enviarEBaixarDados, runnable);
                }
            });
        }
    }
}
