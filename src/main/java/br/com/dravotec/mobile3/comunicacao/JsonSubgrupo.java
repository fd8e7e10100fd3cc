/*
 * Downloads the subgroup list from the server proxy in the background and writes each entry to the
 * local database inside one transaction, while a horizontal progress dialog tracks the count. The
 * constructor starts the task itself, so building an instance is the whole call. On success
 * without a cancel, onPostExecute starts JsonGrupoClientes with the same sincronizacaoTotal and
 * runnable, so these tasks form a chain that hands the callback along. On failure, mensagem offers
 * to rebuild this task with the same arguments.
 */
package br.com.dravotec.mobile3.comunicacao;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.mobile3.bd.BancoDeDados;
import br.com.dravotec.mobile3.bd.DBSubgrupo;
import br.com.dravotec.mobile3.beans.Empresa;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.SubgrupoProduto;
import br.com.dravotec.mobile3.validacoes.SGIRunnable;
import br.com.dravotec.mobile3.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

public class JsonSubgrupo extends AsyncTask<String, Integer, Boolean> {

    private ProgressDialog mProgressDialog;

    private Context context;
    private SGIRunnable<String> runnable;
    /**
     * Set only by the dialog's Cancelar button. The download loop and onPostExecute both read it,
     * so a cancel stops the writes and also stops the chain.
     */
    private boolean isCancel = false;
    private boolean sincronizacaoTotal;

    public JsonSubgrupo(Context context, boolean sincronizacaoTotal, SGIRunnable<String> runnable) {
        this.context = context;
        this.sincronizacaoTotal = sincronizacaoTotal;
        this.runnable = runnable;
        // execute() runs onPreExecute before the constructor returns, so the dialog is already
        // shown at that point; construct instances on the UI thread.
        this.execute();
    }

    public void mensagem() {
        f.exibeAlertaConfirmacao(context, "Falha ao sincronizar Subgrupos.", () -> {
            // The lambda builds a fresh instance, which runs again because the constructor calls
            // execute; an AsyncTask object can run only once.
            new JsonSubgrupo(context, sincronizacaoTotal, runnable);
        }, null, "Tentar Novamente", "Cancelar");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Atualizando Subgrupos");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isCancel = true;
            }
        });
        mProgressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... params) {

        // When this check is false, nothing is fetched and true is returned, so the chain still
        // moves on to JsonGrupoClientes.
        if(!Empresa.isARMAZEMDOSCOSMETICOS())
            return true;

        DSRESTConnection connection = Global.getGlobal().getConnection(context);
        DSProxy.TServerMethods1 proxy = new DSProxy.TServerMethods1(connection);
        BancoDeDados.beginTransaction();

        DBSubgrupo db = new DBSubgrupo();

        try {
            TJSONArray jsonArray = proxy.GetJSONListaSubgrupos();
            mProgressDialog.setMax((int) jsonArray.size());
            for (int i = 0; i < jsonArray.size() && !isCancel; i++) {
                publishProgress(i);
                TJSONObject jo = jsonArray.getAsJsonObject(i);
                SubgrupoProduto subgrupo = new SubgrupoProduto(jo);
                db.gravarGrupo(subgrupo);
            }
            // Reached both when the loop ends normally and when it ends by a cancel, so rows
            // written before a cancel are kept. The table is not cleared first; every row goes
            // through gravarGrupo.
            BancoDeDados.setTransactionSuccessful();
        } catch (DBXException e) {
            e.printStackTrace();
            return false;
        }finally {
            if (connection != null) {
                connection.CloseSession();
            }
            // endTransaction runs on every path and commits only when setTransactionSuccessful was
            // reached. A DBXException returns false and rolls everything back.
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
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        mProgressDialog.dismiss();

        if (!aBoolean) {
            mensagem();
        }

        // A failed run has already shown the message above. The next task starts only when the run
        // succeeded and was not cancelled.
        if (!isCancel) {
            if (aBoolean) {
                new JsonGrupoClientes(context, sincronizacaoTotal, runnable);
            }
        }
    }
}
