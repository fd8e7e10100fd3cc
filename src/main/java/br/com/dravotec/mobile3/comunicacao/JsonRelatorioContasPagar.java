package br.com.dravotec.mobile3.comunicacao;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.validacoes.f;

import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonParser;

/**
 * Busca no servidor o relatorio de contas a pagar (ou, pela subclasse, a receber) do periodo (e situacao)
 * pedido. Em caso de falha o retorno e sucesso=false com uma lista vazia.
 */
public class JsonRelatorioContasPagar extends AsyncTask<String, Integer, Boolean> {

	public interface OnResult {
		void onResult(Boolean sucesso, TJSONArray contas);
	}

	private ProgressDialog mProgressDialog;
	private Context context;
	private TJSONObject parametros;
	private OnResult onResult;
	private TJSONArray contas = new TJSONArray();
	private final String caminho;
	private final String mensagem;

	public JsonRelatorioContasPagar(Context context, TJSONObject parametros, OnResult onResult) {
		this(context, parametros, onResult, "contas-pagar", "Buscando contas a pagar...");
	}

	protected JsonRelatorioContasPagar(Context context, TJSONObject parametros, OnResult onResult, String caminho, String mensagem) {
		this.context = context;
		this.parametros = parametros;
		this.onResult = onResult;
		this.caminho = caminho;
		this.mensagem = mensagem;
		execute();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.mProgressDialog = new ProgressDialog(this.context);
		this.mProgressDialog.setMessage(this.mensagem);
		this.mProgressDialog.setIndeterminate(true);
		this.mProgressDialog.setCancelable(false);
		this.mProgressDialog.show();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		try {
			// O servidor atende mais de uma empresa: as contas sao as da empresa do vendedor.
			this.parametros.addPairs("cod_emp", Global.getGlobal().getEmpresa().getCOD_EMP());
			String url = f.urlSite(Global.getGlobal().getConfiguracao().getULTIMO_IP())
					+ "/api/sincronizacao-ws/relatorio/" + this.caminho;
			String json = f.postJSONWebservice(this.context, url, this.parametros);
			this.contas = new TJSONArray(JsonParser.parseString(json).getAsJsonArray());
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
		this.onResult.onResult(result, this.contas);
	}
}
