/*
 * Uploads each stored Fornecedor record to the server in a background AsyncTask, with a horizontal
 * progress dialog that has a Cancelar button. Building an instance starts it, because the
 * constructor calls execute(). The loop stops at the first record EnvioServidor.enviarFornecedor
 * rejects, and a retry prompt can then build a fresh instance with the same context and runnable.
 * On full success the given runnable runs, or, when it is null, a new EnviarCliente starts; a user
 * cancel starts neither.
 */
package br.com.dravotec.mobile3.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.mobile3.bd.DBFornecedor;
import br.com.dravotec.mobile3.beans.Fornecedor;
import br.com.dravotec.mobile3.validacoes.SGIRunnable;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.List;

public class EnviarFornecedores extends AsyncTask<String, Integer, Boolean> {

    private Context context;
    private SGIRunnable<String> runnable;
    /**
     * Set by the Cancelar button on the UI thread and read before each record, so it only stops
     * the loop between records; a send already in progress still finishes.
     */
    private boolean isCancel=false;
    private ProgressDialog mProgressDialog;

    /**
     * execute() runs here, so the task must be built on the UI thread, as AsyncTask requires.
     */
    public EnviarFornecedores(Context context, SGIRunnable<String> runnable) {
        this.context = context;
        this.runnable = runnable;
        this.execute();
    }

    public void mensagem() {
        Runnable ok = new Runnable() {
            @Override
            public void run() {
                new EnviarFornecedores(context,runnable);
            }
        };
        // ok is handed to f.exibeAlertaConfirmacao with the labels Tentar Novamente and Cancelar;
        // running ok builds and starts a new task, which reads the list again from the start.
        f.exibeAlertaConfirmacao(context, "Falha ao enviar Fornecedores.", ok, null, "Tentar Novamente", "Cancelar");

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Enviando Fornecedores..");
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
        List<Fornecedor> l = new DBFornecedor().getFornecedores(false);
        mProgressDialog.setMax(l.size());
        if (l != null)
            for (Fornecedor d : l) {
                if (isCancel)
                    break;

                // Progress is published before record i is sent, so it counts finished records:
                // with 3 records the bar shows 0, 1, 2 against a max of 3.
                publishProgress(i);
                if(!es.enviarFornecedor(context, d))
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
        // A failure leads only to the retry prompt, because the check below also needs retorno to
        // be true.
        if (!retorno)
            mensagem();
        if (!isCancel && retorno) {
            if (runnable != null) {
                runnable.run();
            } else {
                new EnviarCliente(context,0, false,null,null);
            }
        }
    }
}
