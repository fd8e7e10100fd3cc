/*
 * Replaces the local VenTab records with the array returned by the server's GetJSONVEN_TAB method,
 * as one step of a sync chain. The constructor starts the task; doInBackground clears and rewrites
 * the table inside one database transaction, and onPostExecute either shows the retry alert or
 * starts JsonEmpLogo with the same sincronizacaoTotal flag and runnable. When the company's
 * bloqVenTab setting is off, the table is only cleared and the chain moves on.
 */
package br.com.dravotec.mobile3.comunicacao;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.mobile3.bd.BancoDeDados;
import br.com.dravotec.mobile3.bd.DBVenTab;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.VenTab;
import br.com.dravotec.mobile3.validacoes.SGIRunnable;
import br.com.dravotec.mobile3.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

public class JsonVenTab extends AsyncTask<String, Integer, Boolean> {
    private ProgressDialog mProgressDialog;
    private boolean        isCancel = false;
    private Context        context;
    private boolean        sincronizacaoTotal;
    private SGIRunnable<String> runnable;

    public JsonVenTab(Context context,
                      boolean sincronizacaoTotal, SGIRunnable<String> runnable) {
        this.context            = context;
        this.sincronizacaoTotal = sincronizacaoTotal;
        this.runnable           = runnable;

        this.execute();
    }

    /**
     * The lambda builds a fresh instance with the same arguments, because a finished AsyncTask
     * cannot be executed again; the other choice passes null.
     */
    public void mensagem(){
        f.exibeAlertaConfirmacao(
                context,
                "Falha ao sincronizar tabelas dos vendedores.",
                () -> new JsonVenTab(this.context,
                        this.sincronizacaoTotal, this.runnable),
                null,
                "Tentar Novamente",
                "Cancelar");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Atualizando tabelas dos vendedores.");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);

        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> isCancel = true);

        mProgressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Without bloqVenTab the rows are removed outside any transaction and success lets the
        // chain continue.
        if (!Global.getGlobal().getEmpresa().bloqVenTab()) {
            DBVenTab.apagar();
            return true;
        }

        DSRESTConnection connection = Global.getGlobal().getConnection(context);
        DSProxy.TServerMethods1 sm = new DSProxy.TServerMethods1(connection);

        // Opened before the fetch so the delete and every write below commit together or are
        // rolled back in finally.
        BancoDeDados.beginTransaction();

        try {
            // The fetch runs before the delete, so a DBXException here leaves the old rows in
            // place.
            TJSONArray tabs = sm.GetJSONVEN_TAB();

            DBVenTab.apagar();

            mProgressDialog.setMax((int) tabs.size());
            // Cancel ends the loop early and rolls back the delete and the rows written. onPostExecute
            // then stops the chain without a message.
            for (int i = 0; i < tabs.size() && !isCancel; i++) {
                publishProgress(i);

                TJSONObject item = tabs.getAsJsonObject(i);

                DBVenTab.gravar(new VenTab(item));
            }

            if (!isCancel) BancoDeDados.setTransactionSuccessful();
            return true;
        } catch (DBXException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on every path, including the returns inside try, so the session is closed and
            // the transaction always ended.
            if (connection != null) {
                connection.CloseSession();
            }
            BancoDeDados.endTransaction();
        }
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
        // A failure shows the retry alert; result false also keeps the next step below from
        // starting.
        if(!result){
            mensagem();
        }

        if (!isCancel && result) {
            new JsonEmpLogo(context, sincronizacaoTotal, runnable);
        }
    }
}
