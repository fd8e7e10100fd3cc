/*
 * Fetches, for one seller, company and date range, the sales with their commission from the
 * server, turning each returned row into a RelatorioComissaoUnidos. The request runs behind a
 * spinner that cannot be dismissed, and the callback receives the outcome and the list on the UI
 * thread once it closes.
 */
package br.com.dravotec.mobile3.comunicacao;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.RelatorioComissaoUnidos;
import br.com.dravotec.mobile3.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Busca no servidor as vendas do vendedor no periodo com a comissao de cada uma (empresas UNIDOS). Em caso
 * de falha o retorno e sucesso=false com uma lista vazia.
 */
public class JsonRelatorioComissaoUnidos extends AsyncTask<String, Integer, Boolean> {

	/**
	 * The list passed in is never null: it is empty on failure and may also be empty on success
	 * when the server returns no rows.
	 */
	public interface OnResult {
		void onResult(Boolean sucesso, List<RelatorioComissaoUnidos> relatorioComissaoUnidosList);
	}

	private ProgressDialog mProgressDialog;
	private Context context;
	private String codFunc;
	private Date dataInicial;
	private Date dataFinal;
	private int codEmp;
	private OnResult onResult;
	/**
	 * Initialised empty so a failed request still hands the callback a list.
	 */
	private List<RelatorioComissaoUnidos> lista = new ArrayList<>();

	public JsonRelatorioComissaoUnidos(Context context, String codFunc, Date dataInicial, Date dataFinal, int codEmp, OnResult onResult) {
		this.context = context;
		this.codFunc = codFunc;
		this.dataInicial = dataInicial;
		this.dataFinal = dataFinal;
		this.codEmp = codEmp;
		this.onResult = onResult;
		execute();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.mProgressDialog = new ProgressDialog(this.context);
		this.mProgressDialog.setMessage("Buscando comissão...");
		this.mProgressDialog.setIndeterminate(true);
		this.mProgressDialog.setCancelable(false);
		this.mProgressDialog.show();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		try {
			TJSONObject parametros = new TJSONObject();
			// Both dates are sent in the database format produced by
			// converterDateEmStringFormatoBanco, next to the seller and company codes.
			parametros.addPairs("cod_func", this.codFunc)
					.addPairs("data_inicial", f.converterDateEmStringFormatoBanco(this.dataInicial))
					.addPairs("data_final", f.converterDateEmStringFormatoBanco(this.dataFinal))
					.addPairs("cod_emp", this.codEmp);
			String url = f.urlSite(Global.getGlobal().getConfiguracao().getULTIMO_IP())
					+ "/api/sincronizacao-ws/relatorio/comissao-unidos";
			// The response must be a JSON array of objects; anything else throws and the run
			// reports failure.
			JsonArray linhas = JsonParser.parseString(f.postJSONWebservice(this.context, url, parametros)).getAsJsonArray();
			List<RelatorioComissaoUnidos> recebidos = new ArrayList<>();
			for (int i = 0; i < linhas.size(); i++) {
				recebidos.add(new RelatorioComissaoUnidos(linhas.get(i).getAsJsonObject()));
			}
			// Rows are collected in a local list and published only after all of them are built,
			// so a bad row yields an empty list, never a partial one.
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
		// Runs on the UI thread after the spinner is gone.
		this.onResult.onResult(result, this.lista);
	}
}
