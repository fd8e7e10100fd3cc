/*
 * Sends every product in the local database to the server one at a time, behind a horizontal
 * progress dialog whose Cancelar button stops the loop before the next product. Constructing an
 * instance runs the task. On failure, onPostExecute offers a retry. On a finish without cancel it
 * runs the caller's callback or, when there is none, starts EnviarFunilVendas with sale id 0,
 * false and no callback.
 */
package br.com.dravotec.mobile3.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.mobile3.bd.DBProduto;
import br.com.dravotec.mobile3.beans.Produto;
import br.com.dravotec.mobile3.validacoes.SGIRunnable;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.ArrayList;

public class EnviarProduto extends AsyncTask<String, Integer, Boolean> {

	private Context context;
	private SGIRunnable<String> runnable;
	private ProgressDialog mProgressDialog;
	/**
	 * Set by the dialog button on the UI thread and polled by doInBackground between products.
	 */
	private boolean isCancel = false;

	public EnviarProduto(Context context, SGIRunnable<String> runnable) {
		this.context = context;
		this.runnable = runnable;
		execute();
	}

	public void mensagem() {
		Runnable tentarNovamente = new Runnable() {
			public void run() {
				new EnviarProduto(context, runnable);
			}
		};
		f.exibeAlertaConfirmacao(context, "Falha ao enviar Produtos.", tentarNovamente, null, "Tentar Novamente", "Cancelar");
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage("Enviando Produtos...");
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
	protected Boolean doInBackground(String... params) {
		EnvioServidor server = new EnvioServidor();
		DBProduto dbProduto = new DBProduto();
		ArrayList<Produto> produtos = dbProduto.getTodosProdutos();
		int i = 0;
		// Progress is the index of the product about to be sent, so three products publish 0, 1
		// and 2.
		mProgressDialog.setMax(produtos.size());

		if (produtos != null) {
			for (Produto p : produtos) {
				// Cancelling returns true so no failure prompt shows; onPostExecute checks
				// isCancel separately to skip both the callback and the chain.
				if (isCancel)
					return true;
				publishProgress(i);
				// The first product the server rejects ends the run with false, and a retry sends
				// the full list again.
				if (!server.enviarProduto(context, p)) {
					return false;
				}
				i++;
			}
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

		if (!result)
			mensagem();

		if (!isCancel && result) {
			// When a callback is given it runs instead of EnviarFunilVendas, so the chain goes no
			// further unless the callback continues it.
			if (runnable != null)
				runnable.run();
			else
				new EnviarFunilVendas(context, 0, false, null);
		}
	}

}
