/*
 * Sends in the background, with a cancelable progress dialog, the clients from
 * DBCliente.getClientesNovos and then the contacts not yet synchronized, both filtered by codCli.
 * Each record is marked synchronized right after the server accepts it, so a failure leaves the
 * earlier ones marked. A failure shows a retry dialog that rebuilds the task with the same
 * arguments, while a cancel ends with nothing further.
 */
package br.com.dravotec.mobile3.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.mobile3.bd.DBCliContato;
import br.com.dravotec.mobile3.bd.DBCliente;
import br.com.dravotec.mobile3.beans.Cliente;
import br.com.dravotec.mobile3.validacoes.SGIRunnable;
import br.com.dravotec.mobile3.validacoes.f;

import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * Sends the clients registered on the device (codCli null: all of them) and the contacts not yet
 * sent, marking each one sent. On success runs runnable or, when it is null, continues to
 * EnviarMovCarga with the same idVenda and flag.
 */
public class EnviarCliente extends AsyncTask<String, Integer, Boolean> {

    private Context context;
    private SGIRunnable<String> runnable;
    private ProgressDialog mProgressDialog;
    private boolean isCancel = false;
    private int idVenda;
    private boolean enviarEBaixarDados;
    private String codCli;

    public EnviarCliente(Context context, int idVenda, boolean enviarEBaixarDados, SGIRunnable<String> runnable, String codCli) {
        this.context = context;
        this.idVenda = idVenda;
        this.enviarEBaixarDados = enviarEBaixarDados;
        this.runnable = runnable;
        this.codCli = codCli;
        execute();
    }

    public void mensagem() {
        Runnable ok = () -> new EnviarCliente(context, idVenda, enviarEBaixarDados, runnable, codCli);
        f.exibeAlertaConfirmacao(context, "Falha ao enviar Clientes.", ok, null, "Tentar Novamente", "Cancelar");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Enviando Clientes..");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> isCancel = true);
        mProgressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        EnvioServidor es = new EnvioServidor();
        int i = 0;
        // Both lists are read once, before any sending starts.
        ArrayList<Cliente> l = DBCliente.getClientesNovos(codCli, 0);
        ArrayList<JsonObject> contatos = DBCliContato.getContatosNaoSincronizados(codCli);
        // The bar spans both lists, and i keeps counting across them: 3 clients and 2 contacts
        // give a maximum of 5, with the contacts at positions 3 and 4.
        mProgressDialog.setMax(l.size() + contatos.size());
        for (Cliente c : l) {
            // Returning true on a cancel keeps the retry dialog away; onPostExecute stops because
            // isCancel is set.
            if (isCancel)
                return true;
            publishProgress(i);
            // A rejected client ends the task before any contact is sent.
            if (!es.enviarCliente(context, c))
                return false;
            // The client is saved again locally with SINCRONIZADO S.
            c.setSINCRONIZADO("S");
            DBCliente.gravarCliente(c);
            i++;
        }
        for (JsonObject contato : contatos) {
            if (isCancel)
                return true;
            publishProgress(i);
            if (!es.enviarCliContato(context, contato))
                return false;
            // Contacts are plain JSON, so each must carry a CODIGO property to be marked.
            DBCliContato.marcarSincronizado(contato.get("CODIGO").getAsString());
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
        if (!isCancel && retorno) {
            if (runnable != null) {
                runnable.run();
            } else {
                // With no runnable, the send chain moves on to EnviarMovCarga, passing idVenda and
                // the flag along.
                new EnviarMovCarga(context, idVenda, enviarEBaixarDados, null);
            }
        }
    }
}
