/*
 * Replaces the locally stored site goals with those the server returns for the logged-in user,
 * paging 1000 rows at a time inside one transaction behind a cancellable progress dialog. The
 * table is cleared before the first page, and the transaction gets the success mark only when the
 * run ends without error or cancel. A failure asks the user whether to retry; success continues
 * with JsonAgrupadorProd, while a cancel stops the chain silently.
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

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

/**
 * HTTP counterpart of JsonMetaSite (/api/sincronizacao-ws/meta-site): replaces the local site goals of
 * the logged-in user, then starts JsonAgrupadorProd.
 */
public class JsonMetaSiteAPI extends AsyncTask<String, Integer, Boolean> {

	private ProgressDialog mProgressDialog;
	private boolean isCancel = false;
	private Context context;
	private boolean sincronizacaoTotal;
	private SGIRunnable<String> runnable;

	/**
	 * Creating the task starts it, so it must be built on the UI thread.
	 */
	public JsonMetaSiteAPI(Context context, boolean sincronizacaoTotal,
			final SGIRunnable<String> runnable) {
		this.context = context;
		this.sincronizacaoTotal = sincronizacaoTotal;
		this.runnable = runnable;
		execute();
	}

	/**
	 * The retry builds a new task with the same arguments, which clears and reloads the goals from
	 * the first page.
	 */
	public void mensagem() {
		Runnable reexecutar = new Runnable() {
			@Override
			public void run() {
				new JsonMetaSiteAPI(context, sincronizacaoTotal, runnable);
			}
		};
		f.exibeAlertaConfirmacao(this.context,
				".Falha ao sincronizar Metas (Site).", reexecutar,
				null, "Tentar Novamente", "Cancelar");
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.mProgressDialog = new ProgressDialog(this.context);
		this.mProgressDialog.setMessage(".Atualizando Metas (Site)");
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
		BancoDeDados.beginTransaction();
		try {
			int limit = 1000;
			int offset = 0;
			int total = 0;
			int i = 0;
			boolean buscarMais = true;
			DBMetaSite dbMeta = new DBMetaSite();
			// Clearing runs after beginTransaction, so it belongs to the same transaction as the
			// rows written below.
			dbMeta.limparMetas();
			// Busca por páginas até vir uma página incompleta
			while (buscarMais && !this.isCancel) {
				TJSONObject parametros = new TJSONObject();
				parametros.addPairs("limit", limit + "")
						.addPairs("offset", offset)
						.addPairs("cod_func", Global.getGlobal().getUsuario().getCOD_FUNC());
				String url = f.urlSite(Global.getGlobal().getConfiguracao().getULTIMO_IP())
						+ "/api/sincronizacao-ws/meta-site";
				JsonArray listaMetas = JsonParser.parseString(
						f.postJSONWebservice(this.context, url, parametros)).getAsJsonArray();
				// A page shorter than 1000 rows, including an empty one, ends the loop after it is
				// written.
				buscarMais = (listaMetas.size() == limit);
				offset += limit;
				total += listaMetas.size();
				this.mProgressDialog.setMax(total);
				for (int j = 0; j < listaMetas.size(); j++) {
					// Cancel is checked before each row, so the current row finishes and the page
					// loop then stops.
					if (this.isCancel) {
						break;
					}
					this.publishProgress(i++);
					dbMeta.gravarMeta(new MetaSite(listaMetas.get(j).getAsJsonObject()));
				}
			}
			// On cancel the success mark is skipped, leaving both the clearing and the written
			// rows unmarked for commit, while the method still returns true.
			if (!this.isCancel) BancoDeDados.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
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
		// False means an exception in the background step; only a successful run that was not
		// cancelled moves on.
		if (!result) {
			this.mensagem();
		} else if (!this.isCancel && result) {
			new JsonAgrupadorProd(context, sincronizacaoTotal, runnable);
		}
	}

}
