/*
 * Sends the sales-funnel feedback entries from DBFunilVendasFeedback.list to the server one at a
 * time in an AsyncTask, with a progress dialog that can be cancelled. When the company settings in
 * Global do not allow the funnel, nothing is sent and the step still counts as success. On
 * success, the chain continues with a new EnviarAnexos that gets idVenda, enviarEBaixarDados and
 * runnable. A failed entry ends the run with a retry prompt for this step only.
 */
package br.com.dravotec.mobile3.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.mobile3.bd.DBFunilVendasFeedback;
import br.com.dravotec.mobile3.beans.FunilVendasFeedback;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.validacoes.SGIRunnable;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.ArrayList;

public class EnviarFunilVendasFeedback extends AsyncTask<String, Integer, Boolean> {
    private Context context;
    private SGIRunnable<String> runnable;
    private ProgressDialog mProgressDialog;

    private boolean isCancel=false;
    private int idVenda;
    /**
     * Not read here; it is only passed on to the retry instance and to EnviarAnexos.
     */
    private boolean enviarEBaixarDados;

    public EnviarFunilVendasFeedback(Context context, int idVenda, boolean enviarEBaixarDados, SGIRunnable<String> runnable) {
        this.context = context;
        this.enviarEBaixarDados = enviarEBaixarDados;
        this.runnable = runnable;
        this.idVenda = idVenda;
        this.execute();
    }

    public void mensagem() {
        // The retry builds a fresh task with the same arguments, and its constructor starts it at
        // once.
        Runnable ok = () -> new EnviarFunilVendasFeedback(context,idVenda, enviarEBaixarDados, runnable);
        f.exibeAlertaConfirmacao(context, "Falha ao enviar Feedback Funil de vendas.", ok, null, "Tentar Novamente", "Cancelar");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Enviando Feedback do Funil de Vendas");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"Cancelar", (dialog, which) -> isCancel=true);

        mProgressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        // Returning true here lets onPostExecute go on to EnviarAnexos even though nothing was
        // sent.
        if (!Global.getGlobal().getEmpresa().canFunilVendas()) return true;
        int i = 0;
        EnvioServidor es = new EnvioServidor();

        ArrayList<FunilVendasFeedback> l =  DBFunilVendasFeedback.list("",true);

        mProgressDialog.setMax(l.size());

        // Entries sent before a failure are not undone; a retry queries the list again and begins
        // at its first entry.
        for (FunilVendasFeedback d : l) {
            if (isCancel)
                break;

            // Shows how many entries are finished before entry i goes out.
            publishProgress(i);
            if(!es.enviarFunilVendasFeedback(context, d))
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
    protected void onPostExecute(Boolean retorno) {
        super.onPostExecute(retorno);
        mProgressDialog.dismiss();

        // Without this return, a failure would still reach the check below; the return keeps the
        // prompt the only outcome.
        if (!retorno) {
            mensagem();
            return;
        }

        if (!isCancel && retorno) {
            new EnviarAnexos(context,idVenda,enviarEBaixarDados,runnable);
        }
    }
}
