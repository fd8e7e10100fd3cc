/*
 * Sends the sales-funnel records for the current usuario to the server in an AsyncTask, with a
 * cancellable progress dialog. For each record, a photo file stored locally under the attachments
 * folder is uploaded before the record itself. Either upload failing stops the run with a retry
 * prompt for this step. When the company settings in Global do not allow the funnel, the step
 * sends nothing and counts as success. On success, a new EnviarFunilVendasFeedback continues the
 * chain with idVenda, enviarEBaixarDados and runnable.
 */
package br.com.dravotec.mobile3.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.mobile3.bd.DBFunilVendasReg;
import br.com.dravotec.mobile3.beans.FunilVendasReg;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.validacoes.SGIRunnable;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.ArrayList;

public class EnviarFunilVendasRegistro extends AsyncTask<String, Integer, Boolean> {
    private Context context;
    private SGIRunnable<String> runnable;
    private ProgressDialog mProgressDialog;

    private boolean isCancel=false;
    private int idVenda;
    private boolean enviarEBaixarDados;

    public EnviarFunilVendasRegistro(Context context, int idVenda, boolean enviarEBaixarDados, SGIRunnable<String> runnable) {
        this.context = context;
        this.enviarEBaixarDados = enviarEBaixarDados;
        this.runnable = runnable;
        this.idVenda = idVenda;
        this.execute();
    }

    public void mensagem() {
        // Retrying restarts this step only, with the same idVenda, enviarEBaixarDados and
        // runnable.
        Runnable ok = () -> new EnviarFunilVendasRegistro(context,idVenda, enviarEBaixarDados, runnable);
        f.exibeAlertaConfirmacao(context, "Falha ao enviar Registro Funil de vendas.", ok, null, "Tentar Novamente", "Cancelar");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Enviando Registro do Funil de Vendas");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"Cancelar", (dialog, which) -> isCancel=true);

        mProgressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        // The early true makes onPostExecute chain on to EnviarFunilVendasFeedback, skipping this
        // step quietly.
        if (!Global.getGlobal().getEmpresa().canFunilVendas()) return true;
        int i = 0;
        EnvioServidor es = new EnvioServidor();

        // The records are selected with the COD_FUNC of the usuario held in Global.
        ArrayList<FunilVendasReg> l =  DBFunilVendasReg.list(0, Global.getGlobal().getUsuario().getCOD_FUNC(),true);

        mProgressDialog.setMax(l.size());

        for (FunilVendasReg d : l) {
            if (isCancel)
                break;

            // Published before record i and its photo are sent, so the bar counts finished
            // records.
            publishProgress(i);

            // The photo is uploaded only when FOTO is non-empty and the file exists at the
            // attachments path built from "/" plus FOTO. A missing file is skipped and the record
            // is still sent. A failed upload returns before the record is sent; the target is the
            // company PASTA_SITE followed by a backslash-separated funilVendas folder.
            if (!f.isNullOrEmpty(d.getFOTO()))
                if (Global.getGlobal().getPastaAnexos("/"+d.getFOTO()).exists())
                    if(!es.enviarArquivoImagem(context, Global.getGlobal().getPastaAnexos("/"+d.getFOTO()), Global.getGlobal().getEmpresa().getPASTA_SITE()+"\\funilVendas\\"))
                        return false;


            // The record goes after its photo, so a photo upload failure leaves the record unsent.
            if(!es.enviarFunilVendasReg(context, d))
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

        if (!retorno) {
            mensagem();
            return;
        }

        // A cancel returned true, so isCancel is what stops the chain here.
        if (!isCancel && retorno) {
                new EnviarFunilVendasFeedback(context, idVenda, enviarEBaixarDados,runnable);
        }
    }
}
