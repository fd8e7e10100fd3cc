/*
 * Uploads every GrupoCliente from DBGrupoClientes to the server in a background AsyncTask, with a
 * horizontal progress dialog and a Cancelar button. The constructor calls execute(), so building
 * an instance starts the upload. The first rejected group ends the run with a retry prompt that
 * builds a new instance. On success the given runnable runs; when it is null, EnviarMarcas starts
 * with a null runnable, so the later steps follow their own default chain.
 */
package br.com.dravotec.mobile3.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.mobile3.bd.DBGrupoClientes;
import br.com.dravotec.mobile3.beans.GrupoCliente;
import br.com.dravotec.mobile3.validacoes.SGIRunnable;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.List;

public class EnviarGrupoCliente extends AsyncTask<String, Integer, Boolean> {

    private Context context;
    private SGIRunnable<String> runnable;
    /**
     * Written on the UI thread by the dialog button and checked before each group, so a group
     * already being sent is still completed.
     */
    private boolean isCancel=false;
    private ProgressDialog mProgressDialog;

    /**
     * Must be called on the UI thread, as AsyncTask requires, since execute() runs here.
     */
    public EnviarGrupoCliente(Context context, SGIRunnable<String> runnable) {
        this.context = context;
        this.runnable = runnable;
        this.execute();
    }

    public void mensagem() {
        Runnable ok = new Runnable() {
            @Override
            public void run() {
                new EnviarGrupoCliente(context,runnable);
            }
        };
        // Running ok, passed with the Tentar Novamente and Cancelar labels, builds a fresh task
        // that re-reads every group and sends them from the first.
        f.exibeAlertaConfirmacao(context, "Falha ao enviar Grupos de Cliente.", ok, null, "Tentar Novamente", "Cancelar");

    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Enviando Grupos de Cliente..");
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
        List<GrupoCliente> l = new DBGrupoClientes().getGruposClientes();
        mProgressDialog.setMax(l.size());
        if (l != null)
            for (GrupoCliente d : l) {
                if (isCancel)
                    break;

                // The value is the number of groups already sent, published before group i goes
                // out.
                publishProgress(i);
                if(!es.enviarGrupoCliente(context, d))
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
        // On failure only the prompt appears; the next check needs retorno true, so nothing is
        // chained.
        if (!retorno)
            mensagem();
        if (!isCancel && retorno) {
            // A non-null runnable replaces the default next step entirely.
            if (runnable != null) {
                runnable.run();
            } else {
                new EnviarMarcas(context, null);
            }
        }
    }
}
