/*
 * Uploads every user from the local database to the server one at a time, behind a horizontal
 * progress dialog whose Cancelar button stops the loop before the next user. Constructing an
 * instance starts the task. A failure offers a retry that builds a new instance with the same
 * callback. A complete run without cancel runs the callback or, when it is null, starts
 * EnviarCidade with no callback.
 */
package br.com.dravotec.mobile3.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.mobile3.bd.DBUsuario;
import br.com.dravotec.mobile3.beans.Usuario;
import br.com.dravotec.mobile3.validacoes.SGIRunnable;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.List;

public class EnviarUsuarios extends AsyncTask<String, Integer, Boolean> {

    private Context context;
    private SGIRunnable<String> runnable;
    private ProgressDialog mProgressDialog;
    /**
     * Set on the UI thread by the dialog button and checked at the top of each loop pass.
     */
    private boolean isCancel = false;

    public EnviarUsuarios(Context context, SGIRunnable<String> runnable) {
        this.context = context;
        this.runnable = runnable;
        execute();
    }

    public void mensagem() {
        // Retrying builds a fresh instance rather than rerunning this one, since an AsyncTask
        // executes only once.
        Runnable tentarNovamente = new Runnable() {
            public void run() {
                new EnviarUsuarios(context, runnable);
            }
        };
        f.exibeAlertaConfirmacao(context, "Falha ao enviar Usuários.", tentarNovamente, null, "Tentar Novamente", "Cancelar");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Enviando Usuários.");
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
        DBUsuario dbUsuario = new DBUsuario();
        List<Usuario> usuarios = dbUsuario.getUsuarios();
        int i = 0;
        // The maximum is the number of users, and each user's index is published before its send,
        // so three users show 0, 1 and 2.
        mProgressDialog.setMax(usuarios.size());

        if (usuarios != null) {
            for (Usuario u : usuarios) {
                // A cancel breaks out and reaches return true, so neither the failure prompt nor
                // the next step runs.
                if (isCancel)
                    break;
                publishProgress(i);
                // A single rejected user ends the run with false; the users after it are not sent.
                if (!server.enviarUsuario(context, u))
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

        // When a callback is supplied it replaces EnviarCidade, so the default chain continues
        // only when none was passed.
        if (!isCancel && result) {
            if (runnable != null)
                runnable.run();
            else
                new EnviarCidade(context, null);
        }
    }

}
