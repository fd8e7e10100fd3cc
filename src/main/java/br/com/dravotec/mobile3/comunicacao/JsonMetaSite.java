/*
 * Fetches the logged-in user's site goals, chosen by COD_FUNC, from the remote method
 * GetJSONListaMetasSite in a single call. It replaces the local table handled by DBMetaSite inside
 * one transaction. The task follows JsonMeta2 in the chain and, on success without a cancel,
 * starts JsonAgrupadorProd with the same context, flag and callback. Progress is a plain
 * zero-based row index measured against the list size. Cancel and retry work as in the other
 * tasks: a flag set from the dialog, and a new instance for each retry.
 */
package br.com.dravotec.mobile3.comunicacao;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.mobile3.bd.BancoDeDados;
import br.com.dravotec.mobile3.bd.DBMetaSite;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.MetaSite;
import br.com.dravotec.mobile3.validacoes.SGIRunnable;
import br.com.dravotec.mobile3.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

public class JsonMetaSite extends AsyncTask<String, Integer, Boolean> {

	private ProgressDialog mProgressDialog;
	private boolean isCancel = false;
	private Context context;
	private boolean sincronizacaoTotal;
	private SGIRunnable<String> runnable;

	public JsonMetaSite(Context context, boolean sincronizacaoTotal,
                       final SGIRunnable<String> runnable) {
		this.context = context;
		this.sincronizacaoTotal = sincronizacaoTotal;
		this.runnable = runnable;
		execute();
	}

	/**
	 * Retry constructs a new JsonMetaSite, which starts itself, because the finished instance
	 * cannot be executed again.
	 */
	public void mensagem() {
		Runnable reexecutar = new Runnable() {
			@Override
			public void run() {
				new JsonMetaSite(context, sincronizacaoTotal, runnable);
			}
		};
		f.exibeAlertaConfirmacao(this.context,
				"Falha ao sincronizar Metas (Site).", reexecutar,
				null, "Tentar Novamente", "Cancelar");
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		this.mProgressDialog = new ProgressDialog(this.context);
		this.mProgressDialog.setMessage("Atualizando Metas (Site)");
		this.mProgressDialog.setIndeterminate(false);
		this.mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		this.mProgressDialog.setCancelable(false);
		this.mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,
				"Cancelar", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						isCancel = true;
					}
				});
		this.mProgressDialog.show();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		DSRESTConnection connection = Global.getGlobal()
				.getConnection(this.context);
		DSProxy.TServerMethods1 methods = new DSProxy.TServerMethods1(
				connection);
		BancoDeDados.beginTransaction();
		try {
			TJSONArray listaMetas = methods.GetJSONListaMetasSite(Global
					.getGlobal().getUsuario().getCOD_FUNC());
			// The maximum is set before the table is cleared. An empty list therefore gives a
			// maximum of 0 and no progress updates, yet the table is still cleared and success is
			// still marked.
			this.mProgressDialog.setMax((int) listaMetas.size());
			DBMetaSite dbMeta = new DBMetaSite();
			dbMeta.limparMetas();
			// The cancel check comes before each publish and write, so a row that has started is
			// always written in full.
			for (int i = 0; i < listaMetas.size(); i++) {
				if (this.isCancel) {
					break;
				}
				this.publishProgress(i);
				TJSONObject meta = listaMetas.getAsJsonObject(i);
				dbMeta.gravarMeta(new MetaSite(meta));
			}
			if (!this.isCancel) BancoDeDados.setTransactionSuccessful();
		} catch (DBXException e) {
			e.printStackTrace();
			return false;
		} finally {
			// The session is closed and the transaction ended whether the method returns true or
			// false.
			if (connection != null) {
				connection.CloseSession();
			}
			BancoDeDados.endTransaction();
		}
		return true;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		this.mProgressDialog.setProgress(values[0]);

	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		this.mProgressDialog.dismiss();
		// False shows the retry prompt; true without a cancel hands the callback on to
		// JsonAgrupadorProd.
		if (!result) {
			this.mensagem();
		} else if (!this.isCancel && result) {
			new JsonAgrupadorProd(context, sincronizacaoTotal, runnable);
		}
	}

}
