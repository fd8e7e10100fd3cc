/*
 * Fetches the goals of one seller for a date range from the report endpoint and converts each
 * returned row into a MetaSite, the same bean the goal synchronization stores. Nothing is written
 * locally; the list only reaches the caller through the callback, after the spinner is dismissed.
 */
package br.com.dravotec.mobile3.comunicacao;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.MetaSite;
import br.com.dravotec.mobile3.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Busca no servidor as metas do vendedor no periodo, com o vendido de cada uma calculado pelo site. Em caso
 * de falha o retorno e sucesso=false com uma lista vazia.
 */
public class JsonRelatorioMetas extends AsyncTask<String, Integer, Boolean> {

	/**
	 * Called on the UI thread; metas is empty, never null, when sucesso is false.
	 */
	public interface OnResult {
		void onResult(Boolean sucesso, List<MetaSite> metas);
	}

	private ProgressDialog mProgressDialog;
	private Context context;
	private String codFunc;
	private Date dataInicial;
	private Date dataFinal;
	private OnResult onResult;
	/**
	 * Stays the empty list unless every row of the response converted.
	 */
	private List<MetaSite> lista = new ArrayList<>();

	public JsonRelatorioMetas(Context context, String codFunc, Date dataInicial, Date dataFinal, OnResult onResult) {
		this.context = context;
		this.codFunc = codFunc;
		this.dataInicial = dataInicial;
		this.dataFinal = dataFinal;
		this.onResult = onResult;
		execute();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.mProgressDialog = new ProgressDialog(this.context);
		this.mProgressDialog.setMessage("Buscando metas...");
		this.mProgressDialog.setIndeterminate(true);
		this.mProgressDialog.setCancelable(false);
		this.mProgressDialog.show();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		try {
			TJSONObject parametros = new TJSONObject();
			// No company code is sent here: only the seller and the two dates in database format.
			parametros.addPairs("cod_func", this.codFunc)
					.addPairs("data_inicial", f.converterDateEmStringFormatoBanco(this.dataInicial))
					.addPairs("data_final", f.converterDateEmStringFormatoBanco(this.dataFinal));
			String url = f.urlSite(Global.getGlobal().getConfiguracao().getULTIMO_IP())
					+ "/api/sincronizacao-ws/relatorio/metas";
			JsonArray linhas = JsonParser.parseString(f.postJSONWebservice(this.context, url, parametros)).getAsJsonArray();
			List<MetaSite> recebidos = new ArrayList<>();
			for (int i = 0; i < linhas.size(); i++) {
				recebidos.add(new MetaSite(linhas.get(i).getAsJsonObject()));
			}
			// Assigning after the loop means a failure on any row leaves the callback with an
			// empty list instead of the rows read so far.
			this.lista = recebidos;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		this.mProgressDialog.dismiss();
		// result is false only when the request, the parsing or a row conversion threw.
		this.onResult.onResult(result, this.lista);
	}
}
