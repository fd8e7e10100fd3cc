/*
 * Does the same subgroup sync as JsonSubgrupo, but fetches pages of JSON by HTTP POST instead of
 * through the server proxy and parses them with Gson. doInBackground requests pages of at most
 * 1000 rows with a growing offset and writes every row in one database transaction. For progress
 * it publishes a KeyValue whose key is the status text and whose value is the running row count.
 * On failure, onPostExecute offers to rebuild the task through mensagem; when the run succeeded
 * without a cancel, it starts JsonGrupoClientesAPI with a last argument of 0.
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
import br.com.dravotec.mobile3.beans.KeyValue;
import br.com.dravotec.mobile3.beans.SubgrupoProduto;
import br.com.dravotec.mobile3.validacoes.SGIRunnable;
import br.com.dravotec.mobile3.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class JsonSubgrupoAPI extends AsyncTask<String, KeyValue, Boolean> {

    private ProgressDialog mProgressDialog;

    private Context context;
    private SGIRunnable<String> runnable;
    private boolean isCancel = false;
    private boolean sincronizacaoTotal;

    public JsonSubgrupoAPI(Context context, boolean sincronizacaoTotal, SGIRunnable<String> runnable) {
        this.context = context;
        this.sincronizacaoTotal = sincronizacaoTotal;
        this.runnable = runnable;
        this.execute();
    }

    public void mensagem() {
        f.exibeAlertaConfirmacao(context, ".Falha ao sincronizar Subgrupos.", () -> {
            new JsonSubgrupoAPI(context, sincronizacaoTotal, runnable);
        }, null, "Tentar Novamente", "Cancelar");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(".Atualizando Subgrupos");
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

        if(!Empresa.isARMAZEMDOSCOSMETICOS())
            return true;

        BancoDeDados.beginTransaction();

        DBSubgrupo db = new DBSubgrupo();
        int i = 0;
        boolean temRegistos = true;
        // Paging example: a first page of 1000 rows keeps temRegistos true and moves offset to
        // 1000. A second page of 250 rows sets it false, total becomes 1250 and the loop ends.
        // With exactly 1000 rows, a third request returning an empty array ends it.
        int offset = 0, limit = 1000;
        String url;

        try {
            int total = 0;
            while (temRegistos && !isCancel) {
                // i counts the rows written across all pages, so the bar holds that count while
                // the next page is fetched.
                publishProgress(new KeyValue("Buscando...", i + ""));

                TJSONObject jsonObject = new TJSONObject();
                jsonObject.addPairs("limit", limit+"");
                jsonObject.addPairs("offset", offset);
                // The request body sends limit as a string and offset as a number, plus the
                // current user's COD_FUNC.
                jsonObject.addPairs("cod_func", Global.getGlobal().getUsuario().getCOD_FUNC());

                // The base URL is rebuilt for every page from the last saved IP.
                url = f.urlSite(Global.getGlobal().getConfiguracao().getULTIMO_IP());
                JsonArray jsonArray = JsonParser.parseString(f.postJSONWebservice(context, url + "/api/sincronizacao-ws/subgrupos", jsonObject)).getAsJsonArray();
                temRegistos = jsonArray.size() == limit;
                offset += limit;
                total += jsonArray.size();
                // The maximum grows page by page, so it covers only the rows received so far, not
                // a total known in advance.
                mProgressDialog.setMax(total);

                for (int k = 0; k < jsonArray.size() && !isCancel; k++) {
                    i++;
                    publishProgress(new KeyValue("Atualizando Subgrupos...", i + ""));
                    JsonObject jo = jsonArray.get(k).getAsJsonObject();

                    SubgrupoProduto subgrupo = new SubgrupoProduto(jo);
                    db.gravarGrupo(subgrupo);
                }
            }

            // Also reached after a cancel, so the rows written up to that point are committed. No
            // clear runs before the inserts.
            BancoDeDados.setTransactionSuccessful();
        }catch (Exception e) {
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
        // The dot prefix is added here to each status message, matching the dotted texts set in
        // onPreExecute and mensagem.
        mProgressDialog.setMessage("."+values[0].key);
        mProgressDialog.setProgress(f.parseIntDef(values[0].value, 0));
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        mProgressDialog.dismiss();

        if (!aBoolean) {
            mensagem();
        }

        if (!isCancel) {
            if (aBoolean) {
                new JsonGrupoClientesAPI(context, sincronizacaoTotal, runnable, 0);
            }
        }
    }
}
