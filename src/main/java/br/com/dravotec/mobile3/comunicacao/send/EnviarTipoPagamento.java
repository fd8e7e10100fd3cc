/*
 * Uploads every payment type read from the local table to the server one at a time, behind a
 * horizontal progress dialog whose Cancelar button stops the loop before the next item.
 * Constructing an instance starts the task. On failure, onPostExecute offers a retry that builds a
 * fresh instance with the same callback. A finish without cancel runs that callback or, when none
 * was given, starts EnviarMarcas with no callback.
 */
package br.com.dravotec.mobile3.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.mobile3.bd.DBTipoPagamento;
import br.com.dravotec.mobile3.beans.TipoPagamento;
import br.com.dravotec.mobile3.validacoes.SGIRunnable;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.List;

public class EnviarTipoPagamento extends AsyncTask<String, Integer, Boolean> {

    private Context context;
    private SGIRunnable<String> runnable;
    private ProgressDialog mProgressDialog;
    /**
     * Written by the dialog button on the UI thread and read by the loop in doInBackground.
     */
    private boolean isCancel = false;

    public EnviarTipoPagamento(Context context, SGIRunnable<String> runnable) {
        this.context = context;
        this.runnable = runnable;
        // Each construction starts exactly one run, and AsyncTask requires this to happen on the
        // UI thread.
        execute();
    }

    public void mensagem() {
        // The retry creates a new instance, which starts itself and reads and sends the full list
        // again, including items the failed run already sent.
        Runnable tentarNovamente = new Runnable() {
            public void run() {
                new EnviarTipoPagamento(context, runnable);
            }
        };
        f.exibeAlertaConfirmacao(context, "Falha ao enviar Tipos de Pamanetos.", tentarNovamente, null, "Tentar Novamente", "Cancelar");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Enviando Tipos de Pagamento.");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isCancel = true;
            }
        });
        mProgressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        EnvioServidor server = new EnvioServidor();
        DBTipoPagamento dbTipoPagamento = new DBTipoPagamento();
        List<TipoPagamento> tipoPagamentoList = dbTipoPagamento.getTiposPagamento("", false, "", "");
        int i = 0;
        // The bar maximum is the number of payment types read; for five types the task publishes 0
        // to 4, each just before that item is sent.
        mProgressDialog.setMax(tipoPagamentoList.size());

        if (tipoPagamentoList != null) {
            for (TipoPagamento tp : tipoPagamentoList) {
                // Breaking here falls through to return true, so a cancel shows no failure prompt,
                // and onPostExecute's isCancel check also skips the next step.
                if (isCancel)
                    break;
                publishProgress(i);
                // The first payment type the server rejects stops the loop and returns false;
                // later items are not attempted.
                if (!server.enviarTipoPagamento(context, tp))
                {
                    return false;
                }
                i++;
            }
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

        if (!result)
            mensagem();

        // Runs only when every item was sent and the user did not cancel.
        if (!isCancel && result) {
            if (runnable != null)
                runnable.run();
            else
                new EnviarMarcas(context, null);
        }
    }

}
