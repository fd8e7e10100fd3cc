/*
 * Does the same Meta2 replacement as JsonMeta2, but over HTTP. Each page is a JSON POST to
 * /api/sincronizacao-ws/metas2 on the address that f.urlSite builds from getULTIMO_IP(), and Gson
 * parses the reply as an array of objects. Pages hold 1000 rows, and the loop stops at the first
 * short page. All rows are written in one transaction, which is marked successful only when
 * nothing failed and the user did not cancel. Success without a cancel starts JsonMetaSiteAPI; a
 * failure offers to run the step again from the start.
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

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class JsonMeta2API extends AsyncTask<String, KeyValue, Boolean> {

	private ProgressDialog mProgressDialog;
	private boolean isCancel = false;
	private Context context;
	private boolean sincronizacaoTotal;
	private SGIRunnable<String> runnable;

	public JsonMeta2API(Context context, boolean sincronizacaoTotal,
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
				new JsonMeta2API(context, sincronizacaoTotal, runnable);
			}
		};
		f.exibeAlertaConfirmacao(this.context, ".Falha ao sincronizar Metas2.",
				reexecutar, null, "Tentar Novamente", "Cancelar");
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.mProgressDialog = new ProgressDialog(this.context);
		this.mProgressDialog.setMessage(".Atualizando Metas2");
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
		if (!Global.getGlobal().getEmpresa().usaMeta2()) {
			return true;
		}
		// No remote session is opened here, so the finally block only has to end the transaction.
		BancoDeDados.beginTransaction();
		try {
			int limit = 1000;
			int offset = 0;
			int total = 0;
			int i = 0;
			boolean buscarMais = true;
			DBMeta2.limpar();
			// Busca por páginas até vir uma página incompleta
			while (buscarMais && !this.isCancel) {
				this.publishProgress(new KeyValue("Buscando...", i + ""));
				TJSONObject parametros = new TJSONObject();
				// limit is sent as a string while offset and cod_func are passed as they are; the
				// page-size test below compares the parsed count with the int limit.
				parametros.addPairs("limit", limit + "")
						.addPairs("offset", offset)
						.addPairs("cod_func",
								Global.getGlobal().getUsuario().getCOD_FUNC());
				String url = f.urlSite(Global.getGlobal().getConfiguracao().getULTIMO_IP())
						+ "/api/sincronizacao-ws/metas2";
				String json = f.postJSONWebservice(this.context, url, parametros);
				// A reply that is not a JSON array throws here, and the catch turns it into false
				// and the retry prompt.
				JsonArray listaMetas =
						JsonParser.parseString(json).getAsJsonArray();
				// With a page size of 1000, for example, 2500 rows take three calls (1000, 1000
				// and 500), and the last short page ends the loop.
				buscarMais = (listaMetas.size() == limit);
				offset +=limit;
				total += listaMetas.size();
				this.mProgressDialog.setMax(total);
				for (int j = 0; j < listaMetas.size(); j++) {
					if (this.isCancel) {
						break;
					}
					i++;
					this.publishProgress(new KeyValue("Atualizando Metas2...",i + ""));
					JsonObject meta = listaMetas.get(j).getAsJsonObject();
					DBMeta2.gravar(new Meta2(meta));
				}
			}
			// A cancel leaves the transaction unmarked, while the method still returns true so
			// that no retry prompt appears.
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
	protected void onProgressUpdate(KeyValue... values) {
		super.onProgressUpdate(values);
		// The leading dot matches the dot-prefixed titles that this task sets in onPreExecute and
		// in mensagem.
		this.mProgressDialog.setMessage("." + values[0].key);
		this.mProgressDialog.setProgress(f.parseIntDef(values[0].value, 0));

	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		this.mProgressDialog.dismiss();
		// False shows the retry prompt. True without a cancel starts JsonMetaSiteAPI, the HTTP
		// counterpart of the next step.
		if (!result) {
			this.mensagem();
		} else if (!this.isCancel && result) {
			new JsonMetaSiteAPI(this.context, this.sincronizacaoTotal,
					this.runnable);
		}
	}

}
