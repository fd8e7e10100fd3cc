/*
 * Sends a new status for the load held in Global, identified by its COD_BORD, to the server as a
 * single request behind a spinner dialog. EM_TRANSPORTE and FINALIZADO are the public status
 * values for situacao. Constructing an instance runs the task. A failure shows a plain alert with
 * no retry. A success runs the callback or, without one, shows a success alert.
 */
package br.com.dravotec.mobile3.comunicacao.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.validacoes.SGIRunnable;
import br.com.dravotec.mobile3.validacoes.f;

public class EnviarSituacaoCarga extends AsyncTask<String, Integer, Boolean> {

	private Context context;
	private SGIRunnable<String> runnable;
	private ProgressDialog mProgressDialog;
	/**
	 * The Cancelar button only sets this flag; the single request still runs to the end, and the
	 * flag only suppresses the success step.
	 */
	private boolean isCancel = false;
	public static final String EM_TRANSPORTE = "4";
	public static final String FINALIZADO = "5";
	private String situacao;

	public EnviarSituacaoCarga(Context context, String situacao, SGIRunnable<String> runnable) {
		this.context = context;
		this.runnable = runnable;
		this.situacao = situacao;
		execute();
	}

	public void mensagem() {
		f.exibeAlerta(context, "Nao foi possivel realizar a operacao. Por favor, verifique as suas configuracoes.");
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage("Atualizando Situação da Carga..");
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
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
		// Any exception, including one raised while reading the global load, is printed and turned
		// into false, so the user sees the failure alert instead of a crash.
		try {
			if (server.enviarSituacaoCarga(context, Global.getGlobal().getCarga().getCOD_BORD(), situacao)) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		mProgressDialog.dismiss();

		// This is a plain alert without the retry button that the list senders offer.
		if (!result)
			mensagem();

		// Skipped when cancelled, even if the server already accepted the status.
		if (!isCancel && result) {
			if (runnable != null)
				runnable.run();
			else
				f.exibeAlerta(context, "Atualizada com sucesso!");
		}
	}

}
