/*
 * Replaces the locally stored note types with the list from the server proxy inside one database
 * transaction, then continues the sync chain with JsonVendaCasada. The fetch runs only when the
 * company lets the seller pick a note type; otherwise the task reports success at once. The
 * constructor starts the task. The Cancelar button sets isCancel, which both rolls back the work
 * and stops the chain. On failure, mensagem rebuilds the task with the same arguments.
 */
package br.com.dravotec.mobile3.comunicacao;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.mobile3.bd.BancoDeDados;
import br.com.dravotec.mobile3.bd.DBTipoNota;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.TipoNota;
import br.com.dravotec.mobile3.validacoes.SGIRunnable;
import br.com.dravotec.mobile3.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

public class JsonTipoNota extends AsyncTask<String, Integer, Boolean> {

    private ProgressDialog mProgressDialog;

    private Context context;
    private SGIRunnable<String> runnable;
    /**
     * Written on the UI thread by the dialog button and read by the background loop and by
     * onPostExecute.
     */
    private boolean isCancel = false;
    private boolean sincronizacaoTotal;

    public JsonTipoNota(Context context, boolean sincronizacaoTotal, SGIRunnable<String> runnable) {
        this.context = context;
        this.sincronizacaoTotal = sincronizacaoTotal;
        this.runnable = runnable;
        this.execute();
    }

    public void mensagem() {
        Runnable runnableSim = new Runnable() {
            @Override
            public void run() {
                // A rebuild is needed because an AsyncTask instance can execute only once; the
                // constructor calls execute.
                new JsonTipoNota(context, sincronizacaoTotal, runnable);
            }
        };

        f.exibeAlertaConfirmacao(context, "Falha ao sincronizar TipoNotas.", runnableSim, null, "Tentar Novamente", "Cancelar");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Atualizando TipoNotas");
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

        // Skipping returns true, so onPostExecute still starts JsonVendaCasada and the local table
        // is left untouched.
        if(!Global.getGlobal().getEmpresa().vendedorPodeEscolherTipoNota())
            return true;

        DSRESTConnection connection = Global.getGlobal().getConnection(context);
        DSProxy.TServerMethods1 proxy = new DSProxy.TServerMethods1(connection);
        BancoDeDados.beginTransaction();
        try {
            // The clear is in the same transaction as the inserts. setTransactionSuccessful is
            // reached only after the fetch and every write have run without a DBXException or a cancel.
            DBTipoNota.limpar();
            TJSONArray jsonArray = proxy.GetJSONListaTipoNotas();
            // The bar's maximum is the row count, and each publishProgress passes the index of the
            // row about to be written, from 0 up to the size minus 1.
            mProgressDialog.setMax((int) jsonArray.size());
            // A cancel leaves the loop and leaves the transaction unmarked, so the clear and the
            // rows written before the cancel are rolled back and the old rows stay.
            for (int i = 0; i < jsonArray.size() && !isCancel; i++) {
                publishProgress(i);
                TJSONObject jo = jsonArray.getAsJsonObject(i);
                TipoNota tipoNota = new TipoNota(jo);
                DBTipoNota.gravar(tipoNota);
            }
            if (!isCancel) BancoDeDados.setTransactionSuccessful();
        } catch (DBXException e) {
            e.printStackTrace();
            return false;
        }finally {
            if (connection != null) {
                connection.CloseSession();
            }
            // Without setTransactionSuccessful, as after a DBXException or a cancel,
            // endTransaction also rolls back the clear, so the old note types remain.
            BancoDeDados.endTransaction();
        }

        // A cancel also reaches this line and returns true; onPostExecute then skips both the
        // message and the next task.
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

        // The early return keeps a failed run from reaching the chain logic below.
        if (!aBoolean) {
            mensagem();
            return;
        }

        if (!isCancel) {
            if (aBoolean)
                new JsonVendaCasada(context, sincronizacaoTotal, runnable);
        }
    }
}
