/*
 * Runs as an AsyncTask started by its own constructor. It shows a non-cancelable spinner, reloads
 * every sale returned by DBVenda.getVendasSemTotal with its items and saves it again in the
 * background, then closes the dialog and runs the runnable, if any, on the UI thread.
 */
package br.com.dravotec.mobile3.comunicacao;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.dravotec.mobile3.bd.DBVenda;
import br.com.dravotec.mobile3.beans.Venda;

import java.util.ArrayList;

/**
 * Recalcula CALC_TOTAL_PEDIDO das vendas que estao sem ele e, no fim, executa o runnable na thread da tela.
 */
public class TaskReprocessaVendas extends AsyncTask<String, Integer, Boolean> {

    private ProgressDialog mProgressDialog;
    private Context context;
    private Runnable runnable;

    public TaskReprocessaVendas(Context context, Runnable runnable) {
        this.context = context;
        this.runnable = runnable;
        // Creating the object starts the task, so it must be constructed on the UI thread, and
        // each instance runs once.
        this.execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Reprocessando vendas");
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        ArrayList<Integer> ids = DBVenda.getVendasSemTotal();
        for (int id : ids) {
            Venda venda = DBVenda.getVenda(id);
            // Items are loaded before gravar so the save works with the full sale.
            venda.carregarItens();
            venda.gravar();
        }
        // Always reports success; an exception inside the loop is not caught here.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        mProgressDialog.dismiss();
        if (runnable != null) runnable.run();
    }
}
