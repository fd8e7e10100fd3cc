/*
 * Replaces the local goal table, through DBMeta, with goals posted back from
 * /api/sincronizacao-ws/metas-sgi. The goals are fetched 1000 at a time for the user's cod_func
 * and parsed with Gson. This is the first step of the HTTP chain: success without a cancel starts
 * JsonMeta2API, which in turn starts JsonMetaSiteAPI. Unlike JsonMeta2API, it has no
 * company-setting check, so this step always fetches. Progress uses KeyValue messages, cancelling
 * sets a flag from the dialog button, and each retry builds a fresh instance.
 */
package br.com.dravotec.mobile3.comunicacao;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.mobile3.bd.BancoDeDados;
import br.com.dravotec.mobile3.bd.DBMeta;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.KeyValue;
import br.com.dravotec.mobile3.beans.Meta;
import br.com.dravotec.mobile3.validacoes.SGIRunnable;
import br.com.dravotec.mobile3.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class JsonMetaAPI extends AsyncTask<String, KeyValue, Boolean> {

	private ProgressDialog mProgressDialog;
	private boolean isCancel = false;
	private Context context;
	private boolean sincronizacaoTotal;
	private SGIRunnable<String> runnable;

	public JsonMetaAPI(Context context, boolean sincronizacaoTotal,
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
				// A new instance is needed for each retry, because an AsyncTask can be executed
				// only once.
				new JsonMetaAPI(context, sincronizacaoTotal, runnable);
			}
		};
		f.exibeAlertaConfirmacao(this.context, ".Falha ao sincronizar Metas.",
				reexecutar, null, "Tentar Novamente", "Cancelar");
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.mProgressDialog = new ProgressDialog(this.context);
		this.mProgressDialog.setMessage(".Atualizando Metas");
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
		DBMeta dbMeta = new DBMeta();
		try {
			// Clearing is the first step inside the try, so a failure there also ends as false and
			// leads to the retry prompt.
			dbMeta.limparMetas();

			int limit = 1000;
			int offset = 0;
			int total = 0;
			int i = 0;
			boolean buscarMais = true;

			// Busca por páginas até vir uma página incompleta
			while (buscarMais && !this.isCancel) {
				this.publishProgress(new KeyValue("Buscando...", i + ""));
				TJSONObject parametros = new TJSONObject();
				parametros.addPairs("limit", limit + "")
						.addPairs("offset", offset)
						.addPairs("cod_func",
								Global.getGlobal().getUsuario().getCOD_FUNC());

				String url = f.urlSite(
						Global.getGlobal().getConfiguracao().getULTIMO_IP())
						+ "/api/sincronizacao-ws/metas-sgi";
				String json = f.postJSONWebservice(this.context, url,
						parametros);
				JsonArray listaMetas = JsonParser.parseString(json)
						.getAsJsonArray();
				// A full page of 1000 asks for another; 1000 rows in total therefore cost a second
				// call that returns an empty array.
				buscarMais = (listaMetas.size() == limit);

				offset += limit;
				total += listaMetas.size();
				this.mProgressDialog.setMax(total);
				// Putting the cancel check in the loop condition stops writing between rows; the
				// outer while then sees the flag too, so no further page is requested.
				for (int j = 0; j < listaMetas.size() && !this.isCancel; j++) {
					i++;
					this.publishProgress(new KeyValue("Atualizando Metas...",
							i + ""));
					JsonObject meta = listaMetas.get(j).getAsJsonObject();
					dbMeta.gravarMeta(new Meta(meta));
				}
			}

			// Success is marked only when every page was fetched and written without a cancel.
			if (!this.isCancel) BancoDeDados.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			BancoDeDados.endTransaction();
		}
		// A cancelled run also returns true, so onPostExecute neither offers a retry nor chains
		// on.
		return true;
	}

	@Override
	protected void onProgressUpdate(KeyValue... values) {
		super.onProgressUpdate(values);
		this.mProgressDialog.setMessage("." + values[0].key);
		this.mProgressDialog.setProgress(f.parseIntDef(values[0].value, 0));

	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		this.mProgressDialog.dismiss();
		if (!result) {
			this.mensagem();
		} else if (!this.isCancel && result) {
			// The next HTTP step receives the same context, flag and callback.
			new JsonMeta2API(this.context, this.sincronizacaoTotal,
					this.runnable);
		}
	}

}
