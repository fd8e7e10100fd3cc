/*
 * Uploads the stored load movements of one sale to the server one record at a time, behind a
 * horizontal progress dialog whose Cancelar button sets a flag that is checked before each record.
 * Constructing an instance starts the task. A failed send offers a retry that builds a new
 * instance with the same arguments. A full run that was not cancelled passes the same arguments to
 * EnviarFunilVendasRegistro.
 */
package br.com.dravotec.mobile3.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.mobile3.bd.DBMovCarga;
import br.com.dravotec.mobile3.beans.MovCarga;
import br.com.dravotec.mobile3.validacoes.SGIRunnable;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.ArrayList;

public class EnviarMovCarga extends AsyncTask<String, Integer, Boolean> {

	private Context context;
	private SGIRunnable<String> runnable;
	private ProgressDialog mProgressDialog;
	private int idVenda;
	/**
	 * isCancel is set by the dialog button on the UI thread and read by the background loop;
	 * enviarEBaixarDados is only handed on to the retry and to the next task.
	 */
	private boolean isCancel = false, enviarEBaixarDados;

	public EnviarMovCarga(Context context, int idVenda, boolean enviarEBaixarDados, SGIRunnable<String> runnable) {
		this.context = context;
		this.enviarEBaixarDados = enviarEBaixarDados;
		this.runnable = runnable;
		this.idVenda = idVenda;
		execute();
	}

	public void mensagem() {
		f.exibeAlertaConfirmacao(context, "Falha ao enviar Títulos Recebidos.", () -> new EnviarMovCarga(context, idVenda, enviarEBaixarDados, runnable), null, "Tentar Novamente", "Cancelar");
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage("Enviando Títulos Recebidos...");
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				isCancel = true;
			}
		});
		mProgressDialog.show();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		EnvioServidor server = new EnvioServidor();
		DBMovCarga dbMovCarga = new DBMovCarga();
		ArrayList<MovCarga> movCargas;
		int i = 0;

		movCargas = dbMovCarga.getMovCarga("", "", idVenda, true);
		mProgressDialog.setMax(movCargas.size());

		if (movCargas.size() > 0) {
			for (MovCarga e : movCargas) {
				// Records whose client code is 90000 or more are skipped without being sent and
				// without advancing i, but the bar maximum still counts them; for codes 100, 90001
				// and 200 the task publishes 0 and 1 against a maximum of 3. A record with a null
				// code is sent.
				if(e.getCli_cod_cli() != null && Integer.parseInt(e.getCli_cod_cli())>=90000)
				{
                        continue;
				}

				// Cancelling returns true, so no retry prompt appears, and the isCancel check in
				// onPostExecute stops the chain.
				if (isCancel)
					return true;
				publishProgress(i);

				// The first rejected record ends the run with false; a retry reads the whole list
				// again.
				if (!server.enviarMovCarga(context, e))
					return false;

				i++;
			}
		}
		return true;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		mProgressDialog.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		mProgressDialog.dismiss();

		if (!result)
			mensagem();

		if (!isCancel && result)
			new EnviarFunilVendasRegistro(context, idVenda, enviarEBaixarDados, runnable);
	}

}
