/*
 * Loads client groups from the TServerMethods1 proxy into DBGrupoClientes, makes sure group code
 * 000 is written in certain cases, and then starts JsonRegiao. Unlike the other steps, a failure
 * is retried automatically: onPostExecute builds a new task with the attempt count raised until it
 * reaches 3, and only then shows the retry alert. The dialog's Cancelar sets isCancel, which stops
 * both the write loop and the chain.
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

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

public class JsonGrupoClientes extends AsyncTask<String, Integer, Boolean> {

    private boolean isCancel = false;
    private ProgressDialog mProgressDialog;
    private boolean sincronizacaoTotal;
    private SGIRunnable<String> runnable;
    /**
     * Number of automatic retries already made; the three-argument constructor leaves it at 0, and
     * the four-argument one carries it into each new task.
     */
    private int tentativa;

    public void mensagem() {
        // The manual retry passes the current tentativa, which is 3 by the time this alert shows,
        // so a manual retry that fails again comes straight back to this alert.
        Runnable reexecutar = new Runnable() {
            @Override
            public void run() {
                new JsonGrupoClientes(context, sincronizacaoTotal, runnable, tentativa);
            }
        };
        f.exibeAlertaConfirmacao(context,
                "Falha ao sincronizar Grupos de Clientes.",
                reexecutar,
                null,
                "Tentar Novamente",
                "Cancelar");
    }

    private Context context;

    public JsonGrupoClientes(Context context, boolean sincronizacaoTotal, SGIRunnable<String> runnable) {
        this.context = context;
        this.sincronizacaoTotal = sincronizacaoTotal;
        this.runnable = runnable;
        this.execute();
    }


    /**
     * Used for retries so the attempt count carries over between task instances; like the other
     * constructor, it executes the task at once.
     */
    public JsonGrupoClientes(Context context, boolean sincronizacaoTotal, SGIRunnable<String> runnable, int qtdExecutado) {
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
        mProgressDialog.setMessage("Atualizando Grupo De Clientes");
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

        DSRESTConnection conexao = Global.getGlobal().getConnection(context);
        DSProxy.TServerMethods1 t = new DSProxy.TServerMethods1(conexao);

        BancoDeDados.beginTransaction();
        try {
            // Only DBXException from this call or from the writes is caught; finally closes the
            // session and ends the transaction either way.
            TJSONArray json = t.GetJSONListaGrupoClientes();
            mProgressDialog.setMax((int) json.size());
            for (int i = 0; i < json.size() && !isCancel; i++) {
                publishProgress(i);
                TJSONObject j = json.getAsJsonObject(i);
                GrupoCliente grupoCliente = new GrupoCliente(j);
                new DBGrupoClientes().gravarGrupo(grupoCliente);
            }
            // Code 000 is read back after the server groups are written. It is rewritten as 000
            // with an empty description when the read returns no code, or returns 000 described as
            // SEM GRUPO; any other description is left as the server sent it.
            GrupoCliente g = new DBGrupoClientes().getGrupoCliente("000");
            if (g.getCOD_GRUP() == null || (g.getCOD_GRUP().equals("000") && g.getDESCRICAO().equals("SEM GRUPO"))) {
                g = new GrupoCliente();
                g.setCOD_GRUP("000");
                g.setDESCRICAO("");
                new DBGrupoClientes().gravarGrupo(g);
            }
            // Marked successful even when the loop was cancelled, so the written rows and the 000
            // group go through together.
            BancoDeDados.setTransactionSuccessful();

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
        // Worked example: the first run starts at 0, and successive failures raise tentativa to 1,
        // 2 and 3, each starting a new task, so up to four runs happen before the alert appears.
        if (!result && tentativa < 3) {
            tentativa++;
            new JsonGrupoClientes(context, sincronizacaoTotal, runnable, tentativa);
            return;
        }

        if (!result) {
            mensagem();
            return;
        }

        // Reached only when result is true; a cancel skips JsonRegiao.
        if (!isCancel && result) {
            new JsonRegiao(context, sincronizacaoTotal, runnable);
        }
    }
}
