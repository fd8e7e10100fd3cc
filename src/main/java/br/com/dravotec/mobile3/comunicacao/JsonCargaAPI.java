/*
 * Downloads one load from the sync web API over HTTP, parses the answer with Gson, stores the load
 * and its items locally, and then marks it as the company's active load. Constructing the object
 * runs the task. The dialog's Cancelar button sets isCancel, which doInBackground checks before
 * each load. doInBackground returns one of the tags OK, INEXISTENTE, ERRO_PRODUTO or FALHA, and
 * onPostExecute maps that tag to an alert, the saved active load and the optional callback. Unlike
 * JsonCarga, a product missing locally is not fetched from the server and ends the task.
 */
package br.com.dravotec.mobile3.comunicacao;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.mobile3.bd.DBCarga;
import br.com.dravotec.mobile3.bd.DBCargaItens;
import br.com.dravotec.mobile3.bd.DBProduto;
import br.com.dravotec.mobile3.beans.Carga;
import br.com.dravotec.mobile3.beans.CargaItem;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.KeyValue;
import br.com.dravotec.mobile3.beans.Produto;
import br.com.dravotec.mobile3.validacoes.SGIRunnable;
import br.com.dravotec.mobile3.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class JsonCargaAPI extends AsyncTask<String, KeyValue, String> {
    private Context context;
    private ProgressDialog mProgressDialog;
    private String codCarga;
    private String codProd;
    private boolean isCancel = false;
    private SGIRunnable<String> runnable;
    private DBProduto dbProduto = new DBProduto();

    public JsonCargaAPI(Context context, String codCarga) {
        this.context = context;
        this.codCarga = codCarga;

        execute();
    }

    public JsonCargaAPI(Context context, String codCarga, SGIRunnable<String> runnable) {
        this.context = context;
        this.codCarga = codCarga;
        this.runnable = runnable;

        execute();
    }

    public void mensagem() {
        f.exibeAlerta(context, "Falha ao buscar carga. Por favor, verifique sua configuraçoes.");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mProgressDialog = new ProgressDialog(context);
        // The leading dot is also added by onProgressUpdate, so the message keeps the same form
        // once progress updates arrive.
        mProgressDialog.setMessage(".Buscando Carga...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isCancel = true;
            }
        });
        mProgressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            DBCarga dbCarga = new DBCarga();
            DBCargaItens dbCargaItens = new DBCargaItens();
            DBProduto dbProduto = new DBProduto();

            // The body sends limit 10 and offset 0, the user's COD_FUNC, and cod_bord set to the
            // load code passed to the constructor.
            TJSONObject descriptor = new TJSONObject();
            descriptor.addPairs("limit", 10);
            descriptor.addPairs("offset", 0);
            descriptor.addPairs("cod_func", Global.getGlobal().getUsuario().getCOD_FUNC());
            descriptor.addPairs("cod_bord", this.codCarga);
            String urlConcatenada = f.urlSite(Global.getGlobal().getConfiguracao().getULTIMO_IP());

            // The endpoint path is appended to the value f.urlSite gives for the configured
            // ULTIMO_IP. Any exception from the request, or from reading the answer as a JSON
            // array, lands in the catch below and returns FALHA.
            String json = f.postJSONWebservice(context, urlConcatenada + "/api/sincronizacao-ws/carga", descriptor);
            JsonArray arrayCarga = JsonParser.parseString(json).getAsJsonArray();

            //ESSE MAX É UTILIZADO APENAS NA BARRA DE PROGRESSO
            mProgressDialog.setMax(arrayCarga.size());

            if (arrayCarga.size() == 0) return "INEXISTENTE";

            for (int i = 0; i < arrayCarga.size(); i++) {
                // Cancelling returns FALHA at once, so onPostExecute shows the generic failure
                // alert and clears the active load.
                if (this.isCancel) return "FALHA";

                // The progress value is i + 1, so the bar shows 1 while the first load is
                // processed. The number travels as text inside KeyValue and is turned back into an
                // int in onProgressUpdate.
                publishProgress(new KeyValue("Buscando Carga...", "" + (i + 1)));
                dbCarga.deletarCargas();
                JsonObject objetoCarga = arrayCarga.get(i).getAsJsonObject();
                Carga carga = new Carga(objetoCarga);
                long id = dbCarga.gravarCarga(carga);
                // The first load that gravarCarga stores with a positive id is completed and
                // returns OK, and later loads are not read. If no load gets a positive id, the
                // loop ends and the method returns FALHA.
                if (id > 0) {
                    for (int iItens = 0; iItens < objetoCarga.get("ITENS").getAsJsonArray().size(); iItens++) {
                        JsonObject objetoCargaItem = objetoCarga.get("ITENS").getAsJsonArray().get(iItens).getAsJsonObject();
                        CargaItem cargaItem = new CargaItem(objetoCargaItem);
                        Produto produto = dbProduto.getProdutoPorCodigo(cargaItem.getCOD_PROD());
                        // A product missing from the local table (null or empty COD) stops the
                        // task with ERRO_PRODUTO, and the items written before it stay stored.
                        if (produto.getCOD() == null || produto.getCOD().isEmpty()) {
                            this.codProd = cargaItem.getCOD_PROD();
                            return "ERRO_PRODUTO";
                        }
                        dbProduto.gravarProdutos(produto);

                        dbCargaItens.gravarCargaItem(cargaItem);
                    }

                    return "OK";
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception clears and saves the active load before FALHA is returned.
            Global.getGlobal().getEmpresa().setCARGA_ATIVA("");
            Global.getGlobal().getEmpresa().salvar();
            return "FALHA";
        }
        return "FALHA";
    }

    @Override
    protected void onProgressUpdate(KeyValue... progress) {
        super.onProgressUpdate(progress);
        mProgressDialog.setMessage("." + progress[0].key);
        mProgressDialog.setProgress(f.parseIntDef(progress[0].value, 0));
    }

    @Override
    protected void onPostExecute(String resultado) {
        super.onPostExecute(resultado);
        mProgressDialog.dismiss();
        // The tags are the literals returned by doInBackground, so == matches them. A result other
        // than OK, or a cancel, clears the active load, and the runnable, when one was given, runs
        // in both branches with the tag.
        if (this.isCancel != true && resultado == "OK") {
            Global.getGlobal().getEmpresa().setCARGA_ATIVA(this.codCarga);
            Global.getGlobal().getEmpresa().salvar();
            if (this.runnable != null) this.runnable.run(resultado);
        } else {
            if (resultado == "FALHA") {
                mensagem();
            } else if (resultado == "INEXISTENTE") {
                f.exibeAlerta(context,"Carga não liberada ou inexistente! Favor verificar os dados inseridos.");
            } else if (resultado == "ERRO_PRODUTO") {
                f.exibeAlerta(context, "Falha. Por favor, verifique o produto " + this.codProd + ".");
            }
            Global.getGlobal().getEmpresa().setCARGA_ATIVA("");
            Global.getGlobal().getEmpresa().salvar();
            if (this.runnable != null) this.runnable.run(resultado);
        }
    }

}
