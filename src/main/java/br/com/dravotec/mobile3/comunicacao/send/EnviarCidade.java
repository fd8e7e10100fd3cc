/*
 * Sends every city in the local database in the background, with a cancelable progress dialog.
 * Cities are neither marked nor filtered, so each run sends them all again. On failure a retry
 * dialog appears. On success without a cancel, either the caller's runnable runs or the chain
 * continues with EnviarTipoPagamento and then EnviarGrupoProduto.
 */
package br.com.dravotec.mobile3.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.dravotec.mobile3.bd.DBCidade;
import br.com.dravotec.mobile3.beans.Cidade;
import br.com.dravotec.mobile3.validacoes.SGIRunnable;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.List;

/**
 * Sends every stored city; on success runs runnable or, when it is null, continues to
 * EnviarTipoPagamento, whose runnable starts EnviarGrupoProduto.
 */
public class EnviarCidade extends AsyncTask<String, Integer, Boolean> {

    private Context context;
    private SGIRunnable<String> runnable;
    private ProgressDialog mProgressDialog;
    private boolean isCancel = false;

    public EnviarCidade(Context context, SGIRunnable<String> runnable) {
        this.context = context;
        this.runnable = runnable;
        execute();
    }

    public void mensagem() {
        // A new task is needed because an AsyncTask instance runs only once.
        Runnable tentarNovamente = () -> new EnviarCidade(context, runnable);
        f.exibeAlertaConfirmacao(context, "Falha ao enviar Cidades.", tentarNovamente, null, "Tentar Novamente", "Cancelar");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Enviando Cidades.");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> isCancel = true);
        mProgressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        EnvioServidor es = new EnvioServidor();
        int i = 0;
        List<Cidade> l = new DBCidade().getCidades();
        mProgressDialog.setMax(l.size());
        for (Cidade c : l) {
            // A cancel leaves the loop with true, and onPostExecute then does nothing because
            // isCancel is set.
            if (isCancel)
                break;
            publishProgress(i);
            // The first rejected city ends the task with false; the cities after it are not sent.
            if (!es.enviarCidade(context, c))
                return false;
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
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        mProgressDialog.dismiss();

        // No return follows, but the next check also requires result, so after a failure only the
        // dialog shows.
        if (!result)
            mensagem();

        if (!isCancel && result) {
            // The continuation built here ignores the item from EnviarTipoPagamento and passes
            // null to EnviarGrupoProduto.
            if (runnable != null)
                runnable.run();
            else
                new EnviarTipoPagamento(context, new SGIRunnable<String>() {
                    @Override
                    public void run(String item) {
                        new EnviarGrupoProduto(context, null);
                    }
                });
        }
    }

}
