/*
 * Does the same job as the DataSnap-based FunilVendasMtPerda step, but pulls rows over HTTP from
 * the sincronizacao-ws endpoint in pages of 1000 and parses them with Gson. The constructor starts
 * the task, and the dialog's Cancelar sets isCancel. doInBackground clears the table and refills
 * it page by page in one transaction, while onProgressUpdate shows a KeyValue holding a message
 * and a running count. onPostExecute either offers a retry or starts JsonFunilVendasAPI with the
 * same sincronizacaoTotal and runnable.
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
import br.com.dravotec.mobile3.beans.KeyValue;
import br.com.dravotec.mobile3.validacoes.SGIRunnable;
import br.com.dravotec.mobile3.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class JsonFunilVendasMtPerdaAPI extends AsyncTask<String, KeyValue, Boolean> {

    private boolean isCancel = false;
    private ProgressDialog mProgressDialog;
    private boolean sincronizacaoTotal;
    private SGIRunnable<String> runnable;

    /**
     * The retry action rebuilds this API variant, whose constructor executes it again.
     */
    public void mensagem() {
        f.exibeAlertaConfirmacao(context, ".Falha ao sincronizar FunilVendasMtPerda.", () -> new JsonFunilVendasMtPerdaAPI(context, sincronizacaoTotal, runnable), null, "Tentar Novamente", "Cancelar");
    }

    private Context context;

    public JsonFunilVendasMtPerdaAPI(Context context, boolean sincronizacaoTotal, SGIRunnable<String> runnable) {
        this.context = context;
        this.sincronizacaoTotal = sincronizacaoTotal;
        this.runnable = runnable;
        this.execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(".Atualizando FunilVendasMtPerda");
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
        if (!Global.getGlobal().getEmpresa().canFunilVendas()) {
            return true;
        }
        // The delete and every page share this transaction, so the clear is marked successful only
        // together with the full reload.
        BancoDeDados.beginTransaction();
        try {
            DBFunilVendasMtPerda.delete();
            // Page size: each request asks for at most this many rows, and a shorter page means
            // there are no more.
            int limit = 1000;
            int offset = 0;
            int cont = 0;
            int total = 0;
            boolean buscarNovamente = true;
            // Worked example: 2350 rows arrive as pages of 1000, 1000 and 350; the third page is
            // shorter than limit, so the loop ends with offset 3000 and total 2350. With exactly
            // 2000 rows, a third request returns 0 rows, and that ends the loop.
            while (buscarNovamente && !isCancel) {
                // Before each request the message becomes Buscando... and the bar shows the rows
                // written so far.
                publishProgress(new KeyValue("Buscando...", "" + cont));
                TJSONObject params = new TJSONObject();
                params.addPairs("limit", limit + "");
                params.addPairs("offset", offset);
                params.addPairs("cod_func", Global.getGlobal().getUsuario().getCOD_FUNC());
                String url = f.urlSite(Global.getGlobal().getConfiguracao().getULTIMO_IP());

                JsonArray json = JsonParser.parseString(f.postJSONWebservice(context, url + "/api/sincronizacao-ws/funil-vendas-mt-perda", params)).getAsJsonArray();
                buscarNovamente = json.size() == limit;
                offset += limit;
                total += json.size();
                // The full count is unknown in advance, so the maximum grows with each page and
                // the bar is measured against the rows seen so far.
                mProgressDialog.setMax(total);
                for (int i = 0; i < json.size() && !isCancel; i++) {
                    cont++;
                    publishProgress(new KeyValue("Atualizando Funil de Vendas Mt. Perda...", "" + (cont)));
                    JsonObject j = json.get(i).getAsJsonObject();
                    FunilVendasMtPerda funilVendasMtPerda = new FunilVendasMtPerda(j);
                    DBFunilVendasMtPerda.gravar(funilVendasMtPerda);
                }
            }
            if (!isCancel) BancoDeDados.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            BancoDeDados.endTransaction();
        }
        return true;
    }

    @Override
    protected void onProgressUpdate(KeyValue... values) {
        super.onProgressUpdate(values);
        mProgressDialog.setMessage("." + values[0].key);
        // The count travels as a string and is parsed with 0 given as parseIntDef's default.
        mProgressDialog.setProgress(f.parseIntDef(values[0].value, 0));
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        mProgressDialog.dismiss();
        if (!result) {
            mensagem();
            return;
        }

        // Only a successful, uncancelled run chains on to JsonFunilVendasAPI.
        if (!isCancel && result) {
            new JsonFunilVendasAPI(context, sincronizacaoTotal, runnable);
        }
    }
}
