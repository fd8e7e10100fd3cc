/*
 * Downloads one load (carga) from the DataSnap server through DSProxy, stores it with its items in
 * the local database, and then records it as the company's active load. Creating the object starts
 * the task at once. onPreExecute shows a progress dialog whose Cancelar button sets isCancel, and
 * doInBackground reads that flag between loads. onPostExecute turns the string tag that
 * doInBackground returns into an alert, the saved active load and the optional callback. When an
 * item's product is not stored locally, buscaProduto fetches it from the server.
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
import br.com.dravotec.mobile3.beans.Produto;
import br.com.dravotec.mobile3.validacoes.SGIRunnable;
import br.com.dravotec.mobile3.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

public class JsonCarga extends AsyncTask<String, Integer, String> {
    private Context context;
    private ProgressDialog mProgressDialog;
    private String codCarga;
    /**
     * Product code of the item whose lookup failed; it is set only on the ERRO_PRODUTO path and is
     * used only in that alert's text.
     */
    private String codProd;
    /**
     * Written by the dialog button on the UI thread and read by doInBackground and onPostExecute;
     * nothing in this class resets it once it is set.
     */
    private boolean isCancel = false;
    private SGIRunnable<String> runnable;
    private DBProduto dbProduto = new DBProduto();

    public JsonCarga(Context context, String codCarga) {
        this.context = context;
        this.codCarga = codCarga;

        // execute() runs inside the constructor, so each new instance starts its own download, and
        // the constructor must be called where AsyncTask.execute is allowed, on the UI thread.
        execute();
    }

    public JsonCarga(Context context, String codCarga, SGIRunnable<String> runnable) {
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
        mProgressDialog.setMessage("Buscando Carga...");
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
        DSRESTConnection connection = Global.getGlobal().getConnection(context);
        DSProxy.TServerMethods1 methods = new DSProxy.TServerMethods1(connection);
        String resultado = "FALHA";
        try {
            DBCarga dbCarga = new DBCarga();
            DBCargaItens dbCargaItens = new DBCargaItens();
            DBProduto dbProduto = new DBProduto();

            // The request is keyed by the load code plus the logged-in user's COD_FUNC and the
            // company's COD_EMP, both read from Global, so these must be set before the task
            // starts.
            TJSONArray arrayCarga = methods.GetJSONCarga(this.codCarga, Global.getGlobal().getUsuario().getCOD_FUNC(), Global.getGlobal().getEmpresa().getCOD_EMP());

            //ESSE MAX É UTILIZADO APENAS NA BARRA DE PROGRESSO
            mProgressDialog.setMax((int) arrayCarga.size());

            // An empty answer becomes INEXISTENTE. Returning from inside try still runs the
            // finally block, so the session is closed on this path too.
            if ((int) arrayCarga.size() == 0) return "INEXISTENTE";

            for (int i = 0; i < arrayCarga.size(); i++) {
                // A cancel before any load is stored leaves resultado at FALHA.
                if (this.isCancel) break;

                publishProgress(i);
                dbCarga.deletarCargas();
                TJSONObject objetoCarga = arrayCarga.getAsJsonObject(i);
                Carga carga = new Carga(objetoCarga);
                long id = dbCarga.gravarCarga(carga);
                // Only the first load whose gravarCarga returns a positive id is stored with its
                // items, and the loop then breaks. Example: with three loads where the first gets
                // id 5, progress 0 is published, its items are saved, resultado becomes OK and
                // loads 1 and 2 are never read. If every id is 0 or less, resultado stays FALHA.
                if (id > 0) {
                    for (int iItens = 0; iItens < ((TJSONArray)objetoCarga.getJSONArray("ITENS")).size(); iItens++) {
                        TJSONObject objetoCargaItem = ((TJSONArray)objetoCarga.getJSONArray("ITENS")).getAsJsonObject(iItens);
                        CargaItem cargaItem = new CargaItem(objetoCargaItem);
                        // The local dbProduto declared above shadows the field. buscaProduto saves
                        // through the field instance, and the product is then written again below
                        // through the local one.
                        Produto produto = dbProduto.getProdutoPorCodigo(cargaItem.getCOD_PROD());
                        // A product with a null or empty COD counts as absent locally and is
                        // fetched from the server. Any exception from that fetch ends the whole
                        // task with ERRO_PRODUTO, and the items already written stay in place.
                        if (produto.getCOD() == null || produto.getCOD().isEmpty()) {
                            try {
                                produto = buscaProduto(methods, cargaItem.getCOD_PROD());
                            } catch (Exception ex) {
                                codProd = cargaItem.getCOD_PROD();
                                return "ERRO_PRODUTO";
                            }
                        }
                        dbProduto.gravarProdutos(produto);

                        dbCargaItens.gravarCargaItem(cargaItem);
                    }
                    resultado = "OK";
                    break;
                }
            }

        } catch (DBXException e) {
            e.printStackTrace();
            resultado = "FALHA";
        } catch (Exception e) {
            e.printStackTrace();
            Global.getGlobal().getEmpresa().setCARGA_ATIVA("");
            Global.getGlobal().getEmpresa().salvar();
            resultado = "FALHA";
        } finally {
            if (connection != null)
                connection.CloseSession();
        }
        return resultado;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // The progress value is the zero-based index of the load being handled, so the bar shows 0
        // while the first load is processed.
        mProgressDialog.setProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(String resultado) {
        super.onPostExecute(resultado);
        mProgressDialog.dismiss();
        // The active load is set only for an uncancelled "OK" and is cleared otherwise. The
        // runnable, when one was given, is called in both branches.
        if (this.isCancel != true && resultado == "OK") {
            Global.getGlobal().getEmpresa().setCARGA_ATIVA(this.codCarga);
            Global.getGlobal().getEmpresa().salvar();
            if (this.runnable != null) this.runnable.run(resultado);
        } else {
            // The tags are the same string literals that doInBackground returns, so == matches
            // them. If Cancelar was pressed after the loop ended, resultado can be OK yet this
            // branch runs: no alert matches, the active load is cleared, and the runnable receives
            // OK.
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

    private Produto buscaProduto(DSProxy.TServerMethods1 methods, String COD) throws DBXException {
        TJSONArray arrayProdutos = methods.GetJSONProduto(COD);

        // Only the first element of the answer is used. Exceptions raised here propagate to
        // doInBackground, which turns them into ERRO_PRODUTO.
        TJSONObject objetoProduto = arrayProdutos.getAsJsonObject(0);
        Produto produto = new Produto(objetoProduto);
        dbProduto.gravarProdutos(produto);
        return produto;
    }
}
