/*
 * Replaces the stored FunilVendasMtPerda rows with the list returned by the TServerMethods1 proxy,
 * as one step in a chain of sync tasks. The constructor starts the task at once. onPreExecute
 * shows a progress dialog whose Cancelar button sets isCancel. doInBackground clears and refills
 * the table inside one transaction. onPostExecute either offers a retry on failure or starts
 * JsonFunilVendas with the same sincronizacaoTotal and runnable, and a cancel stops both the loop
 * and the chain.
 */
package br.com.dravotec.mobile3.comunicacao;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.mobile3.bd.BancoDeDados;
import br.com.dravotec.mobile3.bd.DBFunilVendasMtPerda;
import br.com.dravotec.mobile3.beans.FunilVendasMtPerda;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.validacoes.SGIRunnable;
import br.com.dravotec.mobile3.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

public class JsonFunilVendasMtPerda extends AsyncTask<String, Integer, Boolean> {

    /**
     * Written by the dialog button on the UI thread and read by the background loop and by
     * onPostExecute; once true, the transaction is not marked successful and the chain stops.
     */
    private boolean isCancel = false;
    private ProgressDialog mProgressDialog;
    private boolean sincronizacaoTotal;
    private SGIRunnable<String> runnable;

    /**
     * Shows a failure alert whose action builds a fresh task with the same arguments; because the
     * constructor calls execute, building it is enough to run it again, as an AsyncTask instance
     * runs only once.
     */
    public void mensagem() {
        f.exibeAlertaConfirmacao(context, "Falha ao sincronizar FunilVendasMtPerda.", () -> new JsonFunilVendasMtPerda(context, sincronizacaoTotal, runnable), null, "Tentar Novamente", "Cancelar");
    }

    private Context context;

    /**
     * Calling the constructor is what starts the sync, so callers need no separate execute call.
     */
    public JsonFunilVendasMtPerda(Context context, boolean sincronizacaoTotal, SGIRunnable<String> runnable) {
        this.context = context;
        this.sincronizacaoTotal = sincronizacaoTotal;
        this.runnable = runnable;
        this.execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Atualizando FunilVendasMtPerda");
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
        // When the company lacks the funnel feature, the step reports success without touching the
        // table, so onPostExecute still moves on to JsonFunilVendas.
        if (!Global.getGlobal().getEmpresa().canFunilVendas()) {
            return true;
        }
        DSRESTConnection conexao = Global.getGlobal().getConnection(context);
        DSProxy.TServerMethods1 t = new DSProxy.TServerMethods1(conexao);

        BancoDeDados.beginTransaction();
        try {

            // The delete runs after beginTransaction, so it is marked successful only together
            // with the reload below.
            DBFunilVendasMtPerda.delete();

            TJSONObject params = new TJSONObject();
            params.addPairs("A", "A");
            TJSONArray json = t.GetJSONFUNIL_VENDAS_MT_PERDA(params);
            mProgressDialog.setMax((int) json.size());
            // Stops early when the user cancels; publishProgress sends the zero-based index of the
            // row about to be written, which onProgressUpdate puts on the bar.
            for (int i = 0; i < json.size() && !isCancel; i++) {
                publishProgress(i);
                TJSONObject j = json.getAsJsonObject(i);
                FunilVendasMtPerda funilVendasMtPerda = new FunilVendasMtPerda(j);
                DBFunilVendasMtPerda.gravar(funilVendasMtPerda);
            }
            // Skipped on cancel, so a cancelled run never marks the delete and the partial inserts
            // successful.
            if (!isCancel) BancoDeDados.setTransactionSuccessful();

        } catch (DBXException e) {
            e.printStackTrace();
            return false;
        } finally {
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
        // A failure shows the retry alert and ends here without starting the next step.
        if (!result) {
            mensagem();
            return;
        }

        // result is already known true here, so only isCancel decides whether JsonFunilVendas runs
        // next.
        if (!isCancel && result) {
            new JsonFunilVendas(context, sincronizacaoTotal, runnable);
        }
    }
}
