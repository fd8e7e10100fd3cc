/*
 * Uploads every GrupoProduto from DBGrupo to the server in an AsyncTask, with a cancellable
 * horizontal progress dialog. Building an instance starts it. With a null runnable, success starts
 * EnviarGrupoCliente. Since each later step also gets null, the files here chain into
 * EnviarMarcas, then EnviarFornecedores, then EnviarCliente. A failed group shows a retry prompt,
 * and a cancel stops the chain without running anything further.
 */
package br.com.dravotec.mobile3.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.mobile3.bd.DBGrupo;
import br.com.dravotec.mobile3.beans.GrupoProduto;
import br.com.dravotec.mobile3.validacoes.SGIRunnable;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.List;

public class EnviarGrupoProduto extends AsyncTask<String, Integer, Boolean> {

    private Context context;
    private SGIRunnable<String> runnable;
    /**
     * The button sets this on the UI thread, and the loop reads it before each group; it never
     * interrupts a send in progress.
     */
    private boolean isCancel=false;
    private ProgressDialog mProgressDialog;

    public EnviarGrupoProduto(Context context, SGIRunnable<String> runnable) {
        this.context = context;
        this.runnable = runnable;
        this.execute();
    }

    public void mensagem() {
        Runnable ok = new Runnable() {
            @Override
            public void run() {
                // The retry reuses the same context and runnable, so a restarted run picks the
                // same next step.
                new EnviarGrupoProduto(context,runnable);
            }
        };
        f.exibeAlertaConfirmacao(context, "Falha ao enviar Grupos de Produto.", ok, null, "Tentar Novamente", "Cancelar");

    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Enviando Grupos de Produto..");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"Cancelar",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isCancel=true;
            }
        });
        mProgressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        EnvioServidor es = new EnvioServidor();
        int i = 0;
        List<GrupoProduto> l = new DBGrupo().getGrupos();
        mProgressDialog.setMax(l.size());
        if (l != null)
            for (GrupoProduto d : l) {
                if (isCancel)
                    break;

                // Sent before group i, so with 2 groups the bar reads 0 then 1 against a max of 2
                // before it is dismissed.
                publishProgress(i);
                if(!es.enviarGrupoProduto(context, d))
                    return false;

                i++;
            }

        // Also reached after a cancel, so onPostExecute must test isCancel to tell a cancel from
        // full success.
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
        if (!retorno)
            mensagem();
        if (!isCancel && retorno) {
            // When given, the caller's runnable replaces EnviarGrupoCliente as the next step.
            if (runnable != null) {
                runnable.run();
            } else {
                new EnviarGrupoCliente(context, null);
            }
        }
    }

}
