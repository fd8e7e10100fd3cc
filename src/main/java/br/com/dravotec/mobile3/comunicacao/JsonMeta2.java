/*
 * Replaces the local Meta2 records with those returned by the server method GetJSONMeta2 for the
 * logged-in user's COD_FUNC. It asks for 500 rows per call and writes them all inside one
 * transaction. When the company's setting says Meta2 is not used, the task skips the work but
 * still continues the chain. Progress travels as KeyValue pairs: the key becomes the dialog
 * message and the value is a row count held as a string. Cancelling stops the writes and ends the
 * chain, and a failure offers to run a fresh instance.
 */
package br.com.dravotec.mobile3.comunicacao;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.mobile3.bd.BancoDeDados;
import br.com.dravotec.mobile3.bd.DBMeta2;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.KeyValue;
import br.com.dravotec.mobile3.beans.Meta2;
import br.com.dravotec.mobile3.validacoes.SGIRunnable;
import br.com.dravotec.mobile3.validacoes.f;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

/**
 * Meta2 step of the chain. It fetches records page by page and, on success, starts
 * JsonMetaSite.
 */
public class JsonMeta2 extends AsyncTask<String, KeyValue, Boolean> {

	private ProgressDialog mProgressDialog;
	private boolean isCancel = false;
	private Context context;
	private boolean sincronizacaoTotal;
	private SGIRunnable<String> runnable;

	public JsonMeta2(Context context, boolean sincronizacaoTotal,
                    final SGIRunnable<String> runnable) {
		this.context = context;
		this.sincronizacaoTotal = sincronizacaoTotal;
		this.runnable = runnable;
		execute();
	}

	public void mensagem() {
		Runnable reexecutar = new Runnable() {
			@Override
			public void run() {
				new JsonMeta2(context, sincronizacaoTotal, runnable);
			}
		};
		f.exibeAlertaConfirmacao(this.context, "Falha ao sincronizar Metas2.",
				reexecutar, null, "Tentar Novamente", "Cancelar");
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
			this.mProgressDialog = new ProgressDialog(this.context);
			this.mProgressDialog.setMessage("Atualizando Metas2");
			this.mProgressDialog.setIndeterminate(false);
			this.mProgressDialog
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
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
		// Returning true here, before any connection or transaction is opened, leaves the local
		// Meta2 rows untouched and lets onPostExecute go straight on to JsonMetaSite.
		if (!Global.getGlobal().getEmpresa().usaMeta2()) {
			return true;
		}
		DSRESTConnection connection = Global.getGlobal().getConnection(
				this.context, 10000, 10000);
		DSProxy.TServerMethods1 methods = new DSProxy.TServerMethods1(
				connection);

		BancoDeDados.beginTransaction();
		try {
			int limit = 500;
			int offset = 0;
			int total = 0;
			int i = 0;
			boolean buscarMais = true;
			// The existing rows are cleared once, before the first page, so each pass of the loop
			// only appends.
			DBMeta2.limpar();
			// Busca por páginas até vir uma página incompleta
			while (buscarMais && !this.isCancel) {
				// i counts the rows written across all pages, so the "Buscando..." message carries
				// the running total, not a page number.
				this.publishProgress(new KeyValue("Buscando...", i + ""));
				TJSONObject parametros = new TJSONObject();
				parametros.addPairs("LIMIT", limit).addPairs("OFFSET", offset)
						.addPairs("COD_VEN",
								Global.getGlobal().getUsuario().getCOD_FUNC());
				TJSONArray listaMetas = methods.GetJSONMeta2(parametros);
				// A full page means more rows may follow. For example, 1200 rows arrive as 500,
				// 500 and 200 and the loop stops after the third call. Exactly 1000 rows cost one
				// extra call that returns an empty page.
				buscarMais = (listaMetas.size() == limit);
				offset += limit;
				total += listaMetas.size();
				// The maximum grows as pages arrive, so the end of the bar is not known up front:
				// it is 500 after the first full page and 1000 after the second.
				this.mProgressDialog.setMax(total);
				for (int j = 0; j < listaMetas.size(); j++) {
					if (this.isCancel) {
						break;
					}
					i++;
					this.publishProgress(new KeyValue("Atualizando Meta2...",
							i + ""));
					TJSONObject meta = listaMetas.getAsJsonObject(j);
					DBMeta2.gravar(new Meta2(meta));
				}
			}
			// Success is marked only when no exception was thrown and no cancel happened; after a
			// cancel mid-page, the rows written so far are left unmarked.
			if (!this.isCancel) BancoDeDados.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (connection != null) {
				connection.CloseSession();
			}
			BancoDeDados.endTransaction();
		}
		return true;
	}

	@Override
	protected void onProgressUpdate(KeyValue... values) {
		super.onProgressUpdate(values);
		this.mProgressDialog.setMessage(values[0].key);
		// parseIntDef falls back to 0 when the value string is not a number.
		this.mProgressDialog.setProgress(f.parseIntDef(values[0].value, 0));

	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		this.mProgressDialog.dismiss();
		// On failure a retry prompt rebuilds this step; on success without a cancel the chain
		// moves on to JsonMetaSite with the same callback.
		if (!result) {
			this.mensagem();
		} else if (!this.isCancel && result) {
			new JsonMetaSite(this.context, this.sincronizacaoTotal,
					this.runnable);
		}
	}

}
