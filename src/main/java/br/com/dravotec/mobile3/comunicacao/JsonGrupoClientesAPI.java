/*
 * Downloads the customer groups of the logged-in user page by page inside one database
 * transaction, behind a horizontal progress dialog with a cancel button. After the pages, group
 * "000" is rewritten with an empty description when it is missing or still described as "SEM
 * GRUPO". A failed run restarts itself as a new task until the attempt counter reaches 3, after
 * which the user is asked whether to try again. Success without cancellation continues the
 * synchronization with JsonRegiao, while a cancelled run ends the chain with no message.
 */
package br.com.dravotec.mobile3.comunicacao;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.mobile3.bd.BancoDeDados;
import br.com.dravotec.mobile3.bd.DBGrupoClientes;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.GrupoCliente;
import br.com.dravotec.mobile3.validacoes.SGIRunnable;
import br.com.dravotec.mobile3.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

/**
 * HTTP counterpart of JsonGrupoClientes (/api/sincronizacao-ws/grupo-clientes): makes sure group "000"
 * exists, retries failures on its own before asking the user, then starts JsonRegiao.
 */
public class JsonGrupoClientesAPI extends AsyncTask<String, Integer, Boolean> {

    /**
     * Set from the dialog's cancel button; it stops both the page loop and the row loop, and makes
     * onPostExecute skip JsonRegiao.
     */
    private boolean isCancel = false;
    private ProgressDialog mProgressDialog;
    private boolean sincronizacaoTotal;
    private SGIRunnable<String> runnable;
    /**
     * Count of automatic retries so far; onPostExecute relaunches while it is below 3, so a run
     * started with 0 makes at most four attempts before the dialog appears.
     */
    private int tentativa;
    private Context context;

    /**
     * Offers a manual retry; the new task keeps the current counter, which is at least 3 here, so
     * a further failure shows this dialog again at once.
     */
    public void mensagem() {
        Runnable reexecutar = new Runnable() {
            @Override
            public void run() {
                new JsonGrupoClientesAPI(context, sincronizacaoTotal, runnable, tentativa);
            }
        };
        f.exibeAlertaConfirmacao(context,
                ".Falha ao sincronizar Grupos de Clientes.",
                reexecutar,
                null,
                "Tentar Novamente",
                "Cancelar");
    }

    /**
     * Creating the task starts it, so it must be built on the UI thread; each retry needs a new
     * instance because an AsyncTask runs only once.
     */
    public JsonGrupoClientesAPI(Context context, boolean sincronizacaoTotal, SGIRunnable<String> runnable, int qtdExecutado) {
        this.context = context;
        this.tentativa = qtdExecutado;
        this.sincronizacaoTotal = sincronizacaoTotal;
        this.runnable = runnable;
        this.execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(".Atualizando Grupo De Clientes");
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
        // All pages and the "000" fix-up share one transaction, which gets the success mark only
        // after every step completed without an exception.
        BancoDeDados.beginTransaction();
        try {
            int limit = 1000;
            int offset = 0;
            int total = 0;
            int i = 0;
            boolean buscarMais = true;
            // Busca por páginas até vir uma página incompleta
            while (buscarMais && !isCancel) {
                // Each page request sends limit as text, the offset and the user's COD_FUNC; the
                // URL is rebuilt from the last saved IP on every page.
                TJSONObject parametros = new TJSONObject();
                parametros.addPairs("limit", limit + "")
                        .addPairs("offset", offset)
                        .addPairs("cod_func", Global.getGlobal().getUsuario().getCOD_FUNC());
                String url = f.urlSite(Global.getGlobal().getConfiguracao().getULTIMO_IP())
                        + "/api/sincronizacao-ws/grupo-clientes";
                JsonArray json = JsonParser.parseString(f.postJSONWebservice(context, url, parametros)).getAsJsonArray();
                // A full page means more may follow: 1000 then 437 rows stop after two requests,
                // while exactly 2000 rows need a third, empty request.
                buscarMais = (json.size() == limit);
                offset += limit;
                total += json.size();
                // The bar's maximum grows with each page, so it only reaches the final total once
                // the last page has arrived.
                mProgressDialog.setMax(total);
                for (int j = 0; j < json.size() && !isCancel; j++) {
                    // The value is published before the increment, so the bar shows 0 for the
                    // first row of the run.
                    publishProgress(i++);
                    new DBGrupoClientes().gravarGrupo(new GrupoCliente(json.get(j).getAsJsonObject()));
                }
            }
            // The result is judged by its COD_GRUP: a null code is taken to mean the group is
            // absent.
            GrupoCliente g = new DBGrupoClientes().getGrupoCliente("000");
            // Any description other than "SEM GRUPO" on an existing group "000" is kept as it is.
            if (g.getCOD_GRUP() == null || (g.getCOD_GRUP().equals("000") && g.getDESCRICAO().equals("SEM GRUPO"))) {
                g = new GrupoCliente();
                g.setCOD_GRUP("000");
                g.setDESCRICAO("");
                new DBGrupoClientes().gravarGrupo(g);
            }
            BancoDeDados.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a malformed response, returns false; the finally block
            // still closes the transaction without the success mark.
            return false;
        } finally {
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
        // Automatic retry: the counter is raised before the new task starts, so the next instance
        // sees one more attempt.
        if (!result && tentativa < 3) {
            tentativa++;
            new JsonGrupoClientesAPI(context, sincronizacaoTotal, runnable, tentativa);
            return;
        }

        // Out of automatic retries, the user decides; Cancelar leaves the chain stopped.
        if (!result) {
            mensagem();
            return;
        }

        // A cancelled run that raised no error ends here with no message and no next step.
        if (!isCancel && result) {
            new JsonRegiao(context, sincronizacaoTotal, runnable);
        }
    }
}
