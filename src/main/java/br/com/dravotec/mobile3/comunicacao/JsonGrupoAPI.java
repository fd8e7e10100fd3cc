/*
 * HTTP variant of the product group step: it fetches groups from the sincronizacao-ws grupos
 * endpoint in pages of 1000 using Gson. It writes them through one DBGrupo inside a single
 * transaction, then chains to JsonSubgrupoAPI. The constructor starts the task and the dialog's
 * Cancelar sets isCancel. onProgressUpdate shows the message and running count carried in a
 * KeyValue, and onPostExecute either offers a retry or moves on.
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
import br.com.dravotec.mobile3.beans.KeyValue;
import br.com.dravotec.mobile3.validacoes.SGIRunnable;
import br.com.dravotec.mobile3.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class JsonGrupoAPI extends AsyncTask<String, KeyValue, Boolean> {

    private ProgressDialog mProgressDialog;
    private boolean sincronizacaoTotal;
    private boolean isCancel = false;
    private SGIRunnable<String> runnable;

    public JsonGrupoAPI(Context context, boolean sincronizacaoTotal, SGIRunnable<String> runnable) {
        this.context = context;
        this.sincronizacaoTotal = sincronizacaoTotal;
        this.runnable = runnable;
        this.execute();
    }

    public void mensagem() {
        f.exibeAlertaConfirmacao(context, ".Falha ao sincronizar Grupos.", () -> new JsonGrupoAPI(context, sincronizacaoTotal, runnable), null, "Tentar Novamente", "Cancelar");
    }

    private Context context;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(".Atualizando Grupos");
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
        BancoDeDados.beginTransaction();
        // One DBGrupo instance is reused for every row of every page.
        DBGrupo db = new DBGrupo();
        try {
            int limit = 1000;
            int offset = 0;
            int cont = 0;
            int total = 0;
            boolean buscarNovamente = true;
            // Paging: a page of exactly 1000 rows asks for another one at offset plus 1000. For
            // example, 1000 then 420 rows takes two requests and gives a total of 1420, while an
            // empty first page ends the loop at once with nothing written.
            while (buscarNovamente && !isCancel) {
                publishProgress(new KeyValue("Buscando...", "" + cont));
                TJSONObject params = new TJSONObject();
                params.addPairs("limit", limit + "");
                params.addPairs("offset", offset);
                // Each request carries limit, offset and the logged-in user's COD_FUNC, and the
                // base URL is built from the last configured IP.
                params.addPairs("cod_func", Global.getGlobal().getUsuario().getCOD_FUNC());
                String url = f.urlSite(Global.getGlobal().getConfiguracao().getULTIMO_IP());

                JsonArray json = JsonParser.parseString(f.postJSONWebservice(context, url + "/api/sincronizacao-ws/grupos", params)).getAsJsonArray();
                buscarNovamente = json.size() == limit;
                offset += limit;
                total += json.size();
                // The maximum is raised after each page: with 1420 rows it is 1000 during the
                // first page and 1420 during the second.
                mProgressDialog.setMax(total);
                for (int i = 0; i < json.size() && !isCancel; i++) {
                    cont++;
                    publishProgress(new KeyValue("Atualizando Grupos...", "" + (cont)));
                    JsonObject j = json.get(i).getAsJsonObject();
                    GrupoProduto grupoProduto = new GrupoProduto(j);
                    db.gravarGrupo(grupoProduto);
                }
            }
            // Reached even after a cancel breaks the loops, so the groups already written are
            // marked successful.
            BancoDeDados.setTransactionSuccessful();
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
        // The count arrives as text and is parsed with 0 given as parseIntDef's default.
        mProgressDialog.setProgress(f.parseIntDef(values[0].value, 0));
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        mProgressDialog.dismiss();

        // A failure shows the retry alert; the next check needs result to be true, so
        // JsonSubgrupoAPI is not started.
        if (!result) {
            mensagem();
        }
        if (!isCancel && result) {
            new JsonSubgrupoAPI(context, sincronizacaoTotal, runnable);
        }
    }

}
