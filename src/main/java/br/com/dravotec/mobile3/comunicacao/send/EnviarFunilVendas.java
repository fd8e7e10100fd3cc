/*
 * Sends each sales-funnel entry returned by DBFunilVendas.list to the server in an AsyncTask, with
 * a progress dialog the user can cancel. If the company settings in Global do not allow the
 * funnel, nothing is sent and the run counts as success. On success, idVenda, enviarEBaixarDados
 * and runnable pass to a new EnviarVendas, so this task is one step in a chain of send tasks. On
 * failure, a retry prompt can restart only this step with the same arguments.
 */
package br.com.dravotec.mobile3.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.mobile3.bd.DBFunilVendas;
import br.com.dravotec.mobile3.beans.Cliente;
import br.com.dravotec.mobile3.beans.FunilVendas;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.validacoes.SGIRunnable;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.ArrayList;

public class EnviarFunilVendas extends AsyncTask<String, Integer, Boolean> {
    private Context context;
    private SGIRunnable<String> runnable;
    private ProgressDialog mProgressDialog;
    private Cliente clienteDeuErroSincronizar;
    private ArrayList<String> clientesIgnorados;

    private boolean isCancel=false;
    private int idVenda;
    /**
     * Carried unchanged, along with idVenda and runnable, to the retry instance and to
     * EnviarVendas.
     */
    private boolean enviarEBaixarDados;

    public EnviarFunilVendas(Context context, int idVenda, boolean enviarEBaixarDados, SGIRunnable<String> runnable) {
        this.context = context;
        this.enviarEBaixarDados = enviarEBaixarDados;
        this.runnable = runnable;
        this.idVenda = idVenda;
        this.execute();
    }


    public void mensagem() {
        // The retry keeps every argument, so a restarted step continues the same chain.
        Runnable ok = () -> new EnviarFunilVendas(context,idVenda, enviarEBaixarDados,runnable);
        f.exibeAlertaConfirmacao(context, "Falha ao enviar Funil de Vendas.", ok, null, "Tentar Novamente", "Cancelar");
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Enviando Funil de Vendas");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"Cancelar", (dialog, which) -> isCancel=true);

        mProgressDialog.show();
    }


    @Override
    protected Boolean doInBackground(String... strings) {
        // Returning true rather than false makes onPostExecute move on to EnviarVendas instead of
        // showing the retry prompt.
        if (!Global.getGlobal().getEmpresa().canFunilVendas()) return true;

        int i = 0;
        EnvioServidor es = new EnvioServidor();

        ArrayList<FunilVendas> l =  DBFunilVendas.list(0, "", "", "", "", "", "", 0, false,true);

        mProgressDialog.setMax(l.size());

        // A cancel breaks out and still returns true; onPostExecute then sees isCancel and starts
        // no further step.
        for (FunilVendas d : l) {
            if (isCancel)
                break;

            // Published before entry i is sent, so the bar shows finished entries: with 4 entries
            // it shows 0 to 3 against a max of 4.
            publishProgress(i);
            if(!es.enviarFunilVendas(context, d))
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

        // The return keeps a failed run away from the chaining below, leaving the retry prompt as
        // the only way forward.
        if (!retorno) {
            mensagem();
            return;
        }

        if (!isCancel && retorno) {
                    new EnviarVendas(context, idVenda, enviarEBaixarDados ,runnable);
        }
    }
}
