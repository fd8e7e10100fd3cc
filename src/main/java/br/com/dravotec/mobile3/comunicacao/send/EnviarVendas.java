/*
 * Sends in the background four groups in a fixed order: released sales with their items, new
 * receivables, schedule entries, and error records not yet synchronized. Each record is marked
 * synchronized as soon as the server accepts it, through DBVenda.marcarEnviada for sales and by
 * saving with S for the rest. The first rejection stops the task, skips every later record and
 * group, and shows a retry dialog that rebuilds the task with the same arguments. A cancel ends
 * quietly.
 */
package br.com.dravotec.mobile3.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.mobile3.bd.DBAgenda;
import br.com.dravotec.mobile3.bd.DBContasReceber;
import br.com.dravotec.mobile3.bd.DBErro;
import br.com.dravotec.mobile3.bd.DBVenda;
import br.com.dravotec.mobile3.beans.Agenda;
import br.com.dravotec.mobile3.beans.ContasReceber;
import br.com.dravotec.mobile3.beans.Erro;
import br.com.dravotec.mobile3.beans.Venda;
import br.com.dravotec.mobile3.paginas.PaginaSincronizar;
import br.com.dravotec.mobile3.validacoes.SGIRunnable;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.ArrayList;

/**
 * Last send step: the released sales (idVenda > 0: only that one) with their items, the new
 * receivables, the schedule entries and the error log not yet sent, each marked sent. Then runs
 * runnable or, when it is null, ends PaginaSincronizar's run.
 */
public class EnviarVendas extends AsyncTask<String, Integer, Boolean> {
    private Context context;
    private SGIRunnable<String> runnable;
    private ProgressDialog mProgressDialog;
    private boolean isCancel = false;
    private int idVenda;
    private boolean enviarEBaixarDados;

    public EnviarVendas(Context context, int idVenda, boolean enviarEBaixarDados, SGIRunnable<String> runnable) {
        this.context = context;
        this.enviarEBaixarDados = enviarEBaixarDados;
        this.runnable = runnable;
        this.idVenda = idVenda;
        this.execute();
    }

    public void mensagem() {
        // The retry keeps idVenda, so retrying a single-sale send still covers only that sale.
        Runnable ok = () -> new EnviarVendas(context, idVenda, enviarEBaixarDados, runnable);
        f.exibeAlertaConfirmacao(context, "Falha ao enviar Vendas.", ok, null, "Tentar Novamente", "Cancelar");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Enviando Vendas");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> isCancel = true);
        mProgressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        int i = 0;
        EnvioServidor es = new EnvioServidor();
        // idVenda filters both sales and receivables; schedule entries are read with 0, and errors
        // with no filter.
        ArrayList<Venda> vendas = DBVenda.getVendasLiberadas(idVenda);
        ArrayList<ContasReceber> contas = new DBContasReceber().getContasReceberNovos(idVenda);
        ArrayList<Agenda> agendas = new DBAgenda().getAgendasNaoSincronizadas(0);
        ArrayList<Erro> erros = new DBErro().getErrosNaoSincronizados();
        // One bar covers all four lists: 2 sales, 1 receivable, no schedule entries and 3 errors
        // give a maximum of 6, with positions 0 to 5 published.
        mProgressDialog.setMax(vendas.size() + contas.size() + agendas.size() + erros.size());

        for (Venda v : vendas) {
            if (isCancel)
                return true;
            // i++ publishes the count before this record, then advances.
            publishProgress(i++);
            // Items are loaded into the sale just before it is serialized for sending.
            v.carregarItens();
            if (!es.enviarVenda(context, v))
                return false;
            // The sale is marked by ID once the server accepts it; a later failure does not undo
            // this.
            DBVenda.marcarEnviada(v.getID());
        }
        for (ContasReceber c : contas) {
            // A cancel returns true so no retry dialog appears; isCancel then blocks the next
            // step.
            if (isCancel)
                return true;
            publishProgress(i++);
            if (!es.enviarContasReceber(context, c))
                return false;
            c.setSINCRONIZADO("S");
            new DBContasReceber().gravar(c);
        }
        for (Agenda a : agendas) {
            if (isCancel)
                return true;
            publishProgress(i++);
            if (!es.enviarAgenda(context, a))
                return false;
            a.setSincronizado("S");
            new DBAgenda().gravar(a);
        }
        for (Erro e : erros) {
            if (isCancel)
                return true;
            publishProgress(i++);
            if (!es.enviarErro(context, e))
                return false;
            e.setSINCRONIZADO("S");
            new DBErro().gravarErro(e);
        }
        return true;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        mProgressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean retorno) {
        super.onPostExecute(retorno);
        mProgressDialog.dismiss();

        // After a failure, neither runnable nor fimSincronizacao runs.
        if (!retorno) {
            mensagem();
            return;
        }

        if (!isCancel && retorno) {
            // Unlike the earlier steps, runnable receives "OK" here. When runnable is null, only a
            // PaginaSincronizar context is told the run ended; any other context gets nothing.
            if (runnable != null)
                runnable.run("OK");
            else if (context instanceof PaginaSincronizar)
                ((PaginaSincronizar) context).fimSincronizacao("OK");
        }
    }
}
