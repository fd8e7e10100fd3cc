/*
 * Downloads the city list from the DataSnap server and writes each city into the local database
 * inside one transaction, while a cancelable progress dialog is shown. Companies for which
 * Empresa.isARMAZEMDOSCOSMETICOS is true read the list in pages; all others fetch it in one call.
 * On success without a cancel, onPostExecute starts JsonBloqVend with the same flag and callback,
 * so the runnable is only handed on down that chain. On failure, a dialog offers to retry by
 * constructing a new JsonCidade.
 */
package br.com.dravotec.mobile3.comunicacao;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.dravotec.mobile3.bd.BancoDeDados;
import br.com.dravotec.mobile3.bd.DBCidade;
import br.com.dravotec.mobile3.beans.Cidade;
import br.com.dravotec.mobile3.beans.Empresa;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.KeyValue;
import br.com.dravotec.mobile3.validacoes.SGIRunnable;
import br.com.dravotec.mobile3.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

public class JsonCidade extends AsyncTask<String, KeyValue, Boolean> {
    private Context context;
    private boolean sincronizacaoTotal;
    private ProgressDialog mProgressDialog;
    private boolean isCancel = false;
    private SGIRunnable<String> runnable;

    public JsonCidade(Context context, boolean sincronizacaoTotal, SGIRunnable<String> runnable) {
        this.context = context;
        this.sincronizacaoTotal = sincronizacaoTotal;
        this.runnable = runnable;
        execute();
    }

    public void mensagem() {
        // The retry builds a new instance with the same sincronizacaoTotal flag and runnable, and
        // its constructor executes it.
        f.exibeAlertaConfirmacao(context, "Falha ao sincronizar Cidades..", () -> {
            new JsonCidade(context, sincronizacaoTotal, runnable);
        }, null, "Tentar Novamente", "Cancelar");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Atualizando Cidades");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> {
            isCancel = true;
        });
        mProgressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        DSRESTConnection connection = Global.getGlobal().getConnection(context, 10000, 10000);
        DSProxy.TServerMethods1 methods = new DSProxy.TServerMethods1(connection);
        // The transaction opens before try so that the finally block always ends it.
        // setTransactionSuccessful is reached only when no exception was thrown.
        BancoDeDados.beginTransaction();

        DBCidade dbCidade = new DBCidade();
        try {
            if (Empresa.isARMAZEMDOSCOSMETICOS()) {
                // busca paginada, 2000 cidades por requisição
                boolean hasNext = true;
                int offset = 0;
                int quantidadeRegistros = 0;
                int registrosProcessados = 0;
                while (hasNext && !isCancel) {
                    publishProgress(new KeyValue("Buscando...", "" + registrosProcessados));
                    TJSONArray array = methods.GetJSONListaCidadesPaginacao(2000, offset);
                    // A full page of 2000 means another request follows. Example: 4500 cities
                    // arrive as pages of 2000, 2000 and 500; the third page sets hasNext to false,
                    // and the max ends at 4500. With exactly 4000 cities, a third request returns
                    // 0 rows and ends the loop.
                    hasNext = array.size() == 2000;
                    offset += 2000;
                    quantidadeRegistros = quantidadeRegistros + (int) array.size();
                    // The max grows as each page arrives: 2000 after the first page, then 4000
                    // after the second.
                    mProgressDialog.setMax(quantidadeRegistros);

                    for (int i = 0; i < array.size(); i++) {
                        // Cancelling breaks both loops but still reaches setTransactionSuccessful.
                        // The method then returns true with the cities written so far, and
                        // onPostExecute starts nothing.
                        if (isCancel) break;

                        registrosProcessados++;
                        publishProgress(new KeyValue("Atualizando Cidades...", "" + registrosProcessados));
                        TJSONObject objetoCidade = array.getAsJsonObject(i);
                        Cidade cidade = new Cidade(objetoCidade);
                        dbCidade.gravarCidade(cidade);
                    }
                }
            } else {
                TJSONArray arrayCidades = methods.GetJSONListaCidades();
                mProgressDialog.setMax((int) arrayCidades.size());

                for (int i = 0; i < arrayCidades.size(); i++) {
                    if (isCancel) break;

                    // Here the progress value is the zero-based index, whereas the paged branch
                    // publishes a running count that starts at 1.
                    publishProgress(new KeyValue("Atualizando Cidades...", "" + i));
                    TJSONObject objetoCidade = arrayCidades.getAsJsonObject(i);
                    Cidade cidade = new Cidade(objetoCidade);
                    dbCidade.gravarCidade(cidade);
                }
            }
            BancoDeDados.setTransactionSuccessful();
        } catch (DBXException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (connection != null)
                connection.CloseSession();

            BancoDeDados.endTransaction();
        }

        return true;
    }

    @Override
    protected void onProgressUpdate(KeyValue... progress) {
        super.onProgressUpdate(progress);
        mProgressDialog.setMessage(progress[0].key);
        mProgressDialog.setProgress(f.parseIntDef(progress[0].value, 0));
    }

    @Override
    protected void onPostExecute(Boolean sucesso) {
        super.onPostExecute(sucesso);
        mProgressDialog.dismiss();
        // A false result shows the retry dialog whether or not Cancelar was pressed.
        if (sucesso == false) mensagem();
        if (this.isCancel != true) {
            if (sucesso == true) {
                new JsonBloqVend(context, sincronizacaoTotal, runnable);
            }
        }
    }
}
