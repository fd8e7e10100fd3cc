/*
 * Downloads the whole goal list from the remote server method GetJSONListaMetas and replaces the
 * local goal table with it, inside one database transaction, while a horizontal progress dialog
 * counts the rows written. Building an instance starts it at once. onPreExecute shows the dialog,
 * doInBackground clears the table and writes the rows, and onPostExecute either offers a retry or
 * starts JsonMeta2 with the same context, flag and callback, so these tasks run as a chain. The
 * dialog's Cancelar button only sets isCancel, which both the write loop and the chaining check.
 */
package br.com.dravotec.mobile3.comunicacao;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.mobile3.bd.BancoDeDados;
import br.com.dravotec.mobile3.bd.DBMeta;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.Meta;
import br.com.dravotec.mobile3.validacoes.SGIRunnable;
import br.com.dravotec.mobile3.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

public class JsonMeta extends AsyncTask<String, Integer, Boolean> {

	private ProgressDialog mProgressDialog;
	/**
	 * Set by the dialog button on the UI thread and read by the background loop and by
	 * onPostExecute; once it is true, no further rows are written and the chain stops.
	 */
	private boolean isCancel = false;
	private Context context;
	private boolean sincronizacaoTotal;
	private SGIRunnable<String> runnable;

	public JsonMeta(Context context, boolean sincronizacaoTotal,
                   final SGIRunnable<String> runnable) {
		this.context = context;
		this.sincronizacaoTotal = sincronizacaoTotal;
		this.runnable = runnable;
		// The constructor starts the task, so callers only construct it, and each instance runs
		// exactly once.
		execute();
	}

	/**
	 * Retry builds a new JsonMeta rather than re-executing this one, because an AsyncTask instance
	 * can be executed only once.
	 */
	public void mensagem() {
		Runnable reexecutar = new Runnable() {
			@Override
			public void run() {
				new JsonMeta(context, sincronizacaoTotal, runnable);
			}
		};
		f.exibeAlertaConfirmacao(this.context,
				"Falha ao sincronizar Metas.", reexecutar,
				null, "Tentar Novamente", "Cancelar");
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		this.mProgressDialog = new ProgressDialog(this.context);
		this.mProgressDialog.setMessage("Atualizando Metas");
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
			TJSONArray listaMetas = methods.GetJSONListaMetas();
			DBMeta dbMeta = new DBMeta();
			// The maximum is the row count, and progress is published zero-based before each
			// write, so with 3 rows the bar shows 0, 1 and 2.
			this.mProgressDialog.setMax((int) listaMetas.size());
			// Clearing happens after the list has arrived and inside the same transaction as the
			// inserts and the success mark below, so the goals are replaced, not appended to.
			dbMeta.limparMetas();
			for (int i = 0; i < listaMetas.size(); i++) {
				if (this.isCancel) {
					break;
				}
				this.publishProgress(i);
				TJSONObject meta = listaMetas.getAsJsonObject(i);
				dbMeta.gravarMeta(new Meta(meta));
			}
			// Marked only if no DBXException was thrown and the user did not cancel.
			if (!this.isCancel) BancoDeDados.setTransactionSuccessful();
		} catch (DBXException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Closing the session and ending the transaction run on every exit, including the
			// early false return.
			if (connection != null) {
				connection.CloseSession();
			}
			BancoDeDados.endTransaction();
		}
		// A cancelled run also returns true, so onPostExecute neither shows the retry prompt nor
		// starts the next step.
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
		// False, which comes from a DBXException, shows the retry prompt; true without a cancel
		// starts JsonMeta2 and passes the callback along unchanged.
		if (!result) {
			this.mensagem();
		} else if (!this.isCancel && result) {
			new JsonMeta2(context, sincronizacaoTotal, runnable);
		}
	}

}
