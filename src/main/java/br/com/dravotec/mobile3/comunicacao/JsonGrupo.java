/*
 * Loads product groups from the TServerMethods1 proxy into DBGrupo, as one step of the sync chain
 * that continues with JsonSubgrupo. The constructor starts the task, and onPreExecute shows a
 * cancellable progress dialog. doInBackground writes each returned group inside one transaction
 * and then closes the session. onPostExecute offers a retry on failure or starts the next step
 * with the same sincronizacaoTotal and runnable.
 */
package br.com.dravotec.mobile3.comunicacao;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.mobile3.bd.BancoDeDados;
import br.com.dravotec.mobile3.bd.DBGrupo;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.GrupoProduto;
import br.com.dravotec.mobile3.validacoes.SGIRunnable;
import br.com.dravotec.mobile3.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

public class JsonGrupo extends AsyncTask<String, Integer, Boolean> {

    private ProgressDialog mProgressDialog;
    private boolean sincronizacaoTotal;
    /**
     * Set by the dialog's Cancelar button; it stops the write loop and keeps onPostExecute from
     * starting JsonSubgrupo.
     */
    private boolean isCancel = false;
    private SGIRunnable<String> runnable;

    public JsonGrupo(Context context, boolean sincronizacaoTotal, SGIRunnable<String> runnable) {
        this.context = context;
        this.sincronizacaoTotal = sincronizacaoTotal;
        this.runnable = runnable;
        this.execute();
    }

    public void mensagem() {
        // The retry action builds a new JsonGrupo, which executes itself from the constructor,
        // since an AsyncTask instance runs only once.
        f.exibeAlertaConfirmacao(context, "Falha ao sincronizar Grupos.", () -> new JsonGrupo(context, sincronizacaoTotal, runnable), null, "Tentar Novamente", "Cancelar");
    }

    private Context context;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Atualizando Grupos");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                isCancel = true;
            }
        });
        mProgressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... voids) {

        DSRESTConnection conexao = Global.getGlobal().getConnection(context);

        DSProxy.TServerMethods1 t = new DSProxy.TServerMethods1(conexao);

        BancoDeDados.beginTransaction();
        try {
            // No delete comes before the writes here, unlike the funnel steps; each group goes
            // through gravarGrupo against whatever DBGrupo already holds.
            TJSONArray json = t.GetJSONListaGrupos();
            mProgressDialog.setMax((int) json.size());
            // Publishes the zero-based index of the row about to be written.
            for (int i = 0; i < json.size() && !isCancel; i++) {
                publishProgress(i);
                TJSONObject j = json.getAsJsonObject(i);
                GrupoProduto grupoProduto = new GrupoProduto(j);
                new DBGrupo().gravarGrupo(grupoProduto);
            }
            // Runs whether or not the loop was cancelled, so the rows written before a cancel are
            // marked successful.
            BancoDeDados.setTransactionSuccessful();

        } catch (DBXException e) {
            e.printStackTrace();
            return false;
        } finally {
            // finally runs on both the success path and the DBXException return, so the session is
            // closed and the transaction ended either way.
            if (conexao != null) conexao.CloseSession();
            BancoDeDados.endTransaction();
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

        // No return follows, but the next check also needs result to be true, so a failure only
        // shows the alert.
        if (!result) {
            mensagem();
        }
        if (!isCancel && result) {
            new JsonSubgrupo(context, sincronizacaoTotal, runnable);
        }
    }

}
