/*
 * Works as a paged HTTP version of JsonTipoNota. When the company lets the seller choose a note
 * type, it clears the local note types and refills them from JSON pages fetched by POST and parsed
 * with Gson. All of this happens in one database transaction that commits only when there is no
 * cancel and no exception. Progress arrives as KeyValue pairs of status text and running row
 * count. A successful, uncancelled run starts JsonVendaCasadaAPI with the same sincronizacaoTotal
 * and runnable; a failed one leads to mensagem, which rebuilds this task.
 */
package br.com.dravotec.mobile3.comunicacao;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.mobile3.bd.BancoDeDados;
import br.com.dravotec.mobile3.bd.DBTipoNota;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.KeyValue;
import br.com.dravotec.mobile3.beans.TipoNota;
import br.com.dravotec.mobile3.validacoes.SGIRunnable;
import br.com.dravotec.mobile3.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class JsonTipoNotaAPI extends AsyncTask<String, KeyValue, Boolean> {

    private ProgressDialog mProgressDialog;

    private Context context;
    private SGIRunnable<String> runnable;
    private boolean isCancel = false;
    private boolean sincronizacaoTotal;

    public JsonTipoNotaAPI(Context context, boolean sincronizacaoTotal, SGIRunnable<String> runnable) {
        this.context = context;
        this.sincronizacaoTotal = sincronizacaoTotal;
        this.runnable = runnable;
        this.execute();
    }

    public void mensagem() {
        Runnable runnableSim = new Runnable() {
            @Override
            public void run() {
                // Builds a new instance because a finished AsyncTask cannot be executed again;
                // construction starts it.
                new JsonTipoNotaAPI(context, sincronizacaoTotal, runnable);
            }
        };

        f.exibeAlertaConfirmacao(context, ".Falha ao sincronizar TipoNotas.", runnableSim, null, "Tentar Novamente", "Cancelar");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(".Atualizando TipoNotas");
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

        // Returning true here skips the clear and the fetch but still lets onPostExecute move on
        // to JsonVendaCasadaAPI.
        if(!Global.getGlobal().getEmpresa().vendedorPodeEscolherTipoNota())
            return true;

        BancoDeDados.beginTransaction();
        try {
            // The clear sits inside the transaction, so it takes effect only if every page is
            // fetched and written.
            DBTipoNota.limpar();

            int i = 0;
            boolean temRegistos = true;
            // A page shorter than limit ends the loop. For example, 2300 rows come in pages of
            // 1000, 1000 and 300 at offsets 0, 1000 and 2000, and total ends at 2300. Exactly 2000
            // rows need a third, empty page to stop.
            int offset = 0, limit = 1000;
            String url;
            int total = 0;

            while (temRegistos && !isCancel) {
                publishProgress(new KeyValue("Buscando...", i + ""));

                TJSONObject jsonObject = new TJSONObject();
                jsonObject.addPairs("limit", limit+"");
                jsonObject.addPairs("offset", offset);
                jsonObject.addPairs("cod_func", Global.getGlobal().getUsuario().getCOD_FUNC());

                // The URL is rebuilt for each page from the last saved IP, so every page goes to
                // the same endpoint path with a new offset.
                url = f.urlSite(Global.getGlobal().getConfiguracao().getULTIMO_IP());
                JsonArray jsonArray = JsonParser.parseString(f.postJSONWebservice(context, url + "/api/sincronizacao-ws/tipos-nota", jsonObject)).getAsJsonArray();
                temRegistos = jsonArray.size() == limit;
                offset += limit;
                total += jsonArray.size();
                // The maximum is the number of rows received so far, so it rises as each page
                // arrives.
                mProgressDialog.setMax(total);

                // A cancel exits both loops, and the clear plus the rows written so far are rolled
                // back.
                for (int k = 0; k < jsonArray.size() && !isCancel; k++) {
                    i++;
                    publishProgress(new KeyValue("Atualizando TipoNotas...", i + ""));
                    JsonObject jo = jsonArray.get(k).getAsJsonObject();

                    TipoNota tipoNota = new TipoNota(jo);
                    DBTipoNota.gravar(tipoNota);
                }
            }
            // After a cancel the flag stays unset and endTransaction rolls back, yet true is still
            // returned. onPostExecute then treats the run as neither a failure nor a success.
            if (!isCancel) BancoDeDados.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }finally {
            BancoDeDados.endTransaction();
        }

        return true;
    }

    @Override
    protected void onProgressUpdate(KeyValue... values) {
        super.onProgressUpdate(values);
        mProgressDialog.setMessage("."+values[0].key);
        // The value is the running count i as text, so the bar position follows the rows written
        // across all pages.
        mProgressDialog.setProgress(f.parseIntDef(values[0].value, 0));
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        mProgressDialog.dismiss();

        if (!aBoolean) {
            mensagem();
            return;
        }

        if (!isCancel) {
            if (aBoolean)
                new JsonVendaCasadaAPI(context, sincronizacaoTotal, runnable);
        }
    }
}
