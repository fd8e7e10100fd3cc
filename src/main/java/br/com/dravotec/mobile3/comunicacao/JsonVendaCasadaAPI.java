/*
 * Does the same VendaCasada refresh as the remote-method step, only when Empresa.isSOL() holds,
 * but reads the rows from the site's HTTP sync endpoint in pages of 1000, sending the logged-in
 * user's COD_FUNC each time. The delete and all page writes run in one transaction, committed only
 * when no cancel occurred and ended in finally. Progress goes out as KeyValue pairs holding a
 * label and a running count as text. On success it starts JsonFunilVendasEtapaAPI with the same
 * arguments; on failure it shows the retry alert and returns.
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
import br.com.dravotec.mobile3.beans.KeyValue;
import br.com.dravotec.mobile3.beans.VendaCasada;
import br.com.dravotec.mobile3.validacoes.SGIRunnable;
import br.com.dravotec.mobile3.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class JsonVendaCasadaAPI extends AsyncTask<String, KeyValue, Boolean> {
    private ProgressDialog mProgressDialog;
    private boolean        isCancel = false;
    private Context        context;
    private boolean        sincronizacaoTotal;
    private SGIRunnable<String> runnable;

    public JsonVendaCasadaAPI(Context context,
                              boolean sincronizacaoTotal, SGIRunnable<String> runnable) {
        this.context            = context;
        this.sincronizacaoTotal = sincronizacaoTotal;
        this.runnable           = runnable;

        this.execute();
    }

    /**
     * The lambda starts a fresh instance with the same arguments, since an AsyncTask runs only
     * once.
     */
    public void mensagem(){
        f.exibeAlertaConfirmacao(
                context,
                ".Falha ao sincronizar VendaCasada.",
                () -> new JsonVendaCasadaAPI(this.context,
                        this.sincronizacaoTotal, this.runnable),
                null,
                "Tentar Novamente",
                "Cancelar");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(".Atualizando VendaCasada");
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
        // Other companies skip the sync entirely, keep their current rows and continue the chain.
        if (!Empresa.isSOL()) {
            return true;
        }

        BancoDeDados.beginTransaction();

        try {
            // The delete is part of the transaction, so any exception in a later page restores the
            // old rows.
            DBVendaCasada.deletar();

            int offset = 0;
            int result = 0,
                maxResult = 0,
                cont = 0;
            boolean posso_rodar = true;
            // Busca paginada: continua enquanto a página vier cheia
            while (posso_rodar && !isCancel){
                publishProgress(new KeyValue("Buscando...", ""+(cont)));

                TJSONObject json = new TJSONObject();
                // Limit goes as text and offset as a number; the page size 1000 must match the
                // full-page test and the offset step below.
                json.addPairs("limit", 1000+"");
                json.addPairs("offset", offset);
                json.addPairs("cod_func", Global.getGlobal().getUsuario().getCOD_FUNC());

                String urlSite = f.urlSite(Global.getGlobal().getConfiguracao().getULTIMO_IP());
                String json_result = f.postJSONWebservice(
                        this.context,
                        urlSite+"/api/sincronizacao-ws/vendas-casadas",
                        json);
                // A network error or a body that is not a JSON array is caught below as a general
                // Exception, which fails and rolls back the run.
                JsonArray jsonResult = JsonParser.parseString(json_result).getAsJsonArray();

                result = jsonResult.size();
                // Example: 1500 rows arrive as pages of 1000 and 500, and the 500 page stops the
                // loop; exactly 1000 rows need a second request that returns 0.
                posso_rodar = result == 1000;
                offset += 1000;
                maxResult += result;

                // The total is known only after the last page, so the maximum is raised as each
                // page arrives.
                mProgressDialog.setMax(maxResult);
                // Cancel stops both loops, and the delete and the rows written so far are rolled back.
                for (int i = 0; i < jsonResult.size() && !isCancel; i++) {
                    // The count runs across pages, so the bar does not restart at 0 on each new
                    // page.
                    cont++;
                    publishProgress(new KeyValue("Atualizando VendaC...", ""+(cont)));
                    JsonObject item = jsonResult.get(i).getAsJsonObject();
                    DBVendaCasada.gravar(new VendaCasada(item));
                }
            }
            if (!isCancel) BancoDeDados.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            BancoDeDados.endTransaction();
        }
    }

    @Override
    protected void onProgressUpdate(KeyValue... values) {
        super.onProgressUpdate(values);
        // The label and the count arrive together; the text count is turned back into an int for
        // the bar.
        mProgressDialog.setMessage("."+values[0].key);
        mProgressDialog.setProgress(f.parseIntDef(values[0].value, 0));
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        mProgressDialog.dismiss();
        if(!result){
            // Returning here means a failure only shows the retry alert and never starts the next
            // step.
            mensagem();
            return;
        }

        if (!isCancel && result) {
            new JsonFunilVendasEtapaAPI(context, sincronizacaoTotal, runnable);
        }
    }
}
