/*
 * Fetches one client's purchase suggestions from the server proxy in the background and hands the
 * result array to the caller's runnable. The constructor starts the task, and onPreExecute shows a
 * spinner dialog with the client code. onPostExecute chooses among a retry prompt for a null
 * result, a notice for an empty array, or the callback. Unlike the sync tasks, it starts no
 * follow-up task.
 */
package br.com.dravotec.mobile3.comunicacao;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.validacoes.SGIRunnable;
import br.com.dravotec.mobile3.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;

public class JsonSugestaoCliente extends AsyncTask<String, Integer, TJSONArray> {

    private ProgressDialog mProgressDialog;

    private Context context;
    private SGIRunnable<TJSONArray> runnable;
    /**
     * Only gates onPostExecute: the server call runs to completion, and a cancel just discards its
     * result.
     */
    private boolean isCancel = false;
    private String codCli;

    public JsonSugestaoCliente(Context context, String codCli, SGIRunnable<TJSONArray> runnable) {
        this.context = context;
        this.codCli = codCli;
        this.runnable = runnable;
        this.execute();
    }

    public void mensagem() {
        Runnable runnableSim = new Runnable() {
            @Override
            public void run() {
                // Builds a new instance with the same client code and runnable, since a finished
                // AsyncTask cannot run again.
                new JsonSugestaoCliente(context, codCli, runnable);
            }
        };

        f.exibeAlertaConfirmacao(context, "Falha ao sincronizar Agendamentos.", runnableSim, null, "Tentar Novamente", "Cancelar");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Buscando sugestão do cliente: " + codCli);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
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
    protected TJSONArray doInBackground(String... params) {

        DSRESTConnection connection = Global.getGlobal().getConnection(context);
        DSProxy.TServerMethods1 proxy = new DSProxy.TServerMethods1(connection);
        try {
            // Null is the failure marker: a DBXException returns null, which onPostExecute turns
            // into the retry prompt.
            return proxy.GetJSONSUGESTAOCLIENTE(codCli);
        } catch (DBXException e) {
            e.printStackTrace();
            return null;
        }finally {
            // The session is closed after both the normal return and the exception path.
            if (connection != null) {
                connection.CloseSession();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        mProgressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(TJSONArray jsonArray) {
        super.onPostExecute(jsonArray);
        mProgressDialog.dismiss();

        // After a cancel nothing is shown and the runnable is never called, even if data arrived.
        if (!isCancel) {
            if(jsonArray == null) {
                mensagem();
                return;
            }

            if(jsonArray.size() == 0) {
                f.exibeAlertaObrigatorio(context, "Nenhuma sugestão de compra não encontrada para este cliente.");
                return;
            }

            // The runnable is optional; when it is null, the fetched array is dropped.
            if (runnable != null)
                runnable.run(jsonArray);
        }
    }
}
