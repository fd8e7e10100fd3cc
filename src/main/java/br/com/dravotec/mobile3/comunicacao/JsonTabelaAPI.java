/*
 * Runs one step of the table synchronization chain: subclasses pass a title, an endpoint path, an
 * enable flag, an optional clearing action, a per-row writer and the next step. With the flag set,
 * the background step clears the table, then requests pages of 1000 rows for the logged-in user
 * and hands each row to the writer, all inside one transaction. The progress dialog shows fetch
 * and write counts and offers a cancel. Afterwards a failure asks the user to retry, a cancel ends
 * the chain, and success runs the next step; static helpers let subclasses pick the transport and
 * map rows onto beans.
 */
package br.com.dravotec.mobile3.comunicacao;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.dravotec.mobile3.bd.BancoDeDados;
import br.com.dravotec.mobile3.beans.Configuracao;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.KeyValue;
import br.com.dravotec.mobile3.validacoes.SGIRunnable;
import br.com.dravotec.mobile3.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Date;
import java.util.Locale;

/**
 * Passo da sincronizacao para uma tabela buscada pela API (/api/sincronizacao-ws/caminho), em paginas
 * de 1000: limpa a tabela (quando ha limpar), grava cada linha numa transacao e inicia o proximo passo.
 */
public class JsonTabelaAPI extends AsyncTask<String, KeyValue, Boolean> {

	/** Grava uma linha recebida do servidor. */
	public interface Gravar {
		/**
		 * Any exception thrown here aborts the whole step: the transaction ends without the
		 * success mark and the retry dialog is shown.
		 */
		void gravar(JsonObject linha) throws Exception;
	}

	/**
	 * Shared mapper for ler: each bean field is read from the JSON key equal to its name in upper
	 * case, so a field descricao reads DESCRICAO.
	 */
	private static final Gson gson = new GsonBuilder()
			.setFieldNamingStrategy(campo -> campo.getName().toUpperCase(Locale.ROOT))
			.setExclusionStrategies(new ExclusionStrategy() {
				// So colunas: valores simples; listas e objetos do bean ficam como estao.
				public boolean shouldSkipField(FieldAttributes campo) {
					// Only fields declared as primitives, String or Date are filled; boxed types
					// such as Integer, lists and nested objects are skipped and keep their initial
					// values.
					Class<?> c = campo.getDeclaredClass();
					return !(c.isPrimitive() || c == String.class || c == Date.class);
				}

				public boolean shouldSkipClass(Class<?> classe) {
					return false;
				}
			})
			.registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, tipo, ctx) ->
					json.isJsonNull() ? null : f.converterStringEmDate(json.getAsString()))
			.create();

	private ProgressDialog mProgressDialog;
	private boolean isCancel = false;
	protected Context context;
	protected boolean sincronizacaoTotal;
	protected SGIRunnable<String> runnable;
	private String titulo;
	private String caminho;
	private boolean executar;
	private Runnable limpar;
	private Gravar gravar;
	private Runnable proximo;

	public JsonTabelaAPI(Context context, boolean sincronizacaoTotal, SGIRunnable<String> runnable, String titulo,
						 String caminho, boolean executar, Runnable limpar, Gravar gravar, Runnable proximo) {
		this.context = context;
		this.sincronizacaoTotal = sincronizacaoTotal;
		this.runnable = runnable;
		this.titulo = titulo;
		this.caminho = caminho;
		this.executar = executar;
		this.limpar = limpar;
		this.gravar = gravar;
		this.proximo = proximo;
		execute();
	}

	/** true quando a configuracao manda sincronizar pela API (JsonXAPI) em vez do DataSnap (JsonX). */
	public static boolean usaAPI() {
		// Comparing from the constant side keeps a null TIPO_SINCRONIZACAO from throwing; it then
		// counts as DataSnap.
		return Configuracao.SINCRONIZACAO_API.equals(Global.getGlobal().getConfiguracao().getTIPO_SINCRONIZACAO());
	}

	/** Bean montado pelos nomes das colunas da linha (campos em maiusculas). */
	public static <T> T ler(JsonObject linha, Class<T> classe) {
		// Columns missing from the row leave the matching fields unset, and keys without a
		// matching field are ignored.
		return gson.fromJson(linha, classe);
	}

	/**
	 * Wraps the row in a TJSONObject for writers or bean constructors that work with that type.
	 */
	public static TJSONObject paraTJSON(JsonObject linha) {
		return new TJSONObject(linha);
	}

	public void mensagem() {
		// The retry repeats the whole step with the same arguments, so the clearing action runs
		// again and fetching restarts at offset 0.
		Runnable reexecutar = () -> new JsonTabelaAPI(context, sincronizacaoTotal, runnable, titulo, caminho,
				executar, limpar, gravar, proximo);
		f.exibeAlertaConfirmacao(this.context, "Falha ao sincronizar " + titulo + ".", reexecutar, null,
				"Tentar Novamente", "Cancelar");
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.mProgressDialog = new ProgressDialog(this.context);
		this.mProgressDialog.setMessage("Atualizando " + titulo);
		this.mProgressDialog.setIndeterminate(false);
		this.mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		this.mProgressDialog.setCancelable(false);
		this.mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancelar",
				(dialog, which) -> isCancel = true);
		this.mProgressDialog.show();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// A disabled step returns true without touching the database, so onPostExecute goes
		// straight to the next step once the dialog is dismissed.
		if (!executar) {
			return true;
		}
		BancoDeDados.beginTransaction();
		try {
			int limit = 1000;
			int offset = 0;
			int total = 0;
			int i = 0;
			boolean buscarMais = true;
			// Clearing runs inside the transaction, before the first page is requested.
			if (limpar != null) {
				limpar.run();
			}
			// Busca por páginas até vir uma página incompleta
			while (buscarMais && !this.isCancel) {
				// Shows the number of rows written so far while each page is being requested.
				this.publishProgress(new KeyValue("Buscando...", i + ""));
				TJSONObject parametros = new TJSONObject();
				parametros.addPairs("limit", limit + "").addPairs("offset", offset)
						.addPairs("cod_func", Global.getGlobal().getUsuario().getCOD_FUNC());
				String url = f.urlSite(Global.getGlobal().getConfiguracao().getULTIMO_IP())
						+ "/api/sincronizacao-ws/" + caminho;
				JsonArray lista = JsonParser.parseString(f.postJSONWebservice(this.context, url, parametros))
						.getAsJsonArray();
				// A full page asks for another: 2500 rows take three requests (1000, 1000, 500),
				// and 2000 rows need a third, empty one.
				buscarMais = (lista.size() == limit);
				offset += limit;
				total += lista.size();
				// The maximum tracks the rows received so far, so the bar fills against a total
				// that grows page by page.
				this.mProgressDialog.setMax(total);
				for (int j = 0; j < lista.size(); j++) {
					if (this.isCancel) {
						break;
					}
					// Counted before publishing, so the bar shows 1 after the first row and equals
					// total at the end.
					i++;
					this.publishProgress(new KeyValue("Atualizando " + titulo + "...", i + ""));
					gravar.gravar(lista.get(j).getAsJsonObject());
				}
			}
			// After a cancel the success mark is skipped but the method still returns true, so no
			// retry dialog appears and the next step does not run.
			if (!this.isCancel) BancoDeDados.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			// Errors from the request, the parsing or a writer all land here; the finally block
			// closes the transaction either way.
			return false;
		} finally {
			BancoDeDados.endTransaction();
		}
		return true;
	}

	@Override
	protected void onProgressUpdate(KeyValue... values) {
		super.onProgressUpdate(values);
		this.mProgressDialog.setMessage(values[0].key);
		// The key replaces the dialog text and the value, a count sent as text, sets the bar; text
		// that does not parse falls back to 0.
		this.mProgressDialog.setProgress(f.parseIntDef(values[0].value, 0));
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		this.mProgressDialog.dismiss();
		// Only a false result, meaning an exception, opens the retry dialog.
		if (!result) {
			this.mensagem();
		} else if (!this.isCancel && result) {
			proximo.run();
		}
	}

}
