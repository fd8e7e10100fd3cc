/*
 * Refreshes the local VendaCasada records from the server's GetJSONVENDA_CASADA method, but only
 * when Empresa.isSOL() holds; otherwise it reports success without touching the table. Deleting,
 * fetching and writing share one transaction opened in doInBackground and ended in finally. On
 * success without cancel it hands the same context, sincronizacaoTotal and runnable to
 * JsonFunilVendasEtapa as the next step; on failure it shows the retry alert and stops the chain.
 */
package br.com.dravotec.mobile3.comunicacao;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.mobile3.bd.BancoDeDados;
import br.com.dravotec.mobile3.bd.DBVendaCasada;
import br.com.dravotec.mobile3.beans.Empresa;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.VendaCasada;
import br.com.dravotec.mobile3.validacoes.SGIRunnable;
import br.com.dravotec.mobile3.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

public class JsonVendaCasada extends AsyncTask<String, Integer, Boolean> {
    private ProgressDialog mProgressDialog;
    private boolean        isCancel = false;
    private Context        context;
    private boolean        sincronizacaoTotal;
    private SGIRunnable<String> runnable;

    public JsonVendaCasada(Context context,
                           boolean sincronizacaoTotal, SGIRunnable<String> runnable) {
        this.context            = context;
        this.sincronizacaoTotal = sincronizacaoTotal;
        this.runnable           = runnable;

        this.execute();
    }

    /**
     * The lambda starts a new instance with the same arguments, as this task cannot be executed
     * again.
     */
    public void mensagem(){
        f.exibeAlertaConfirmacao(
                context,
                "Falha ao sincronizar VendaCasada.",
                () -> new JsonVendaCasada(this.context,
                        this.sincronizacaoTotal, this.runnable),
                null,
                "Tentar Novamente",
                "Cancelar");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Atualizando VendaCasada");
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
    protected Boolean doInBackground(String... params) {
        // For other companies the table is left as it is and the chain still continues.
        if (!Empresa.isSOL()) {
            return true;
        }

        DSRESTConnection connection = Global.getGlobal().getConnection(context);
        DSProxy.TServerMethods1 sm = new DSProxy.TServerMethods1(connection);

        // The session is opened before the transaction begins; finally closes it and ends the
        // transaction on every path.
        BancoDeDados.beginTransaction();

        try {
            // Unlike the VenTab step, the delete comes before the fetch, so if the fetch throws,
            // the rollback is what restores the rows.
            DBVendaCasada.deletar();

            TJSONObject obj = new TJSONObject();
            // A fixed one-pair object is the argument this remote method takes.
            obj.addPairs("A", "A");

            TJSONArray array = sm.GetJSONVENDA_CASADA(obj);

            mProgressDialog.setMax((int) array.size());
            // Cancel ends the loop early and rolls back the delete and the rows written. onPostExecute
            // then stops the chain.
            for (int i = 0; i < array.size() && !isCancel; i++) {
                // Progress is the zero-based index, so for 100 rows the bar ends at 99 of 100.
                publishProgress(i);

                TJSONObject item = array.getAsJsonObject(i);

                DBVendaCasada.gravar(new VendaCasada(item));
            }

            if (!isCancel) BancoDeDados.setTransactionSuccessful();
            return true;
        } catch (DBXException e) {
            e.printStackTrace();
            return false;
        } finally {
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
        if(!result){
            mensagem();
            // The early return makes the retry alert the only outcome of a failure.
            return;
        }

        if (!isCancel && result) {
            new JsonFunilVendasEtapa(context, sincronizacaoTotal, runnable);
        }
    }
}
