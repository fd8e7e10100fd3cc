/*
 * Starts a send or a receive when a button is pressed and follows the run through the recebendo
 * field and the Configuracao error flag. iniciar is always called before the chain is constructed,
 * so the flag is already stored before any work begins. fimSincronizacao clears the flag, stamps
 * the date and saves the configuration again. The receive chain is built with fimSincronizacao as
 * its final callback.
 */
package br.com.dravotec.mobile3.paginas;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.bd.DBExpositor;
import br.com.dravotec.mobile3.beans.Configuracao;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.comunicacao.JsonChecaSincronizacao;
import br.com.dravotec.mobile3.comunicacao.JsonGrupo;
import br.com.dravotec.mobile3.comunicacao.JsonGrupoAPI;
import br.com.dravotec.mobile3.comunicacao.JsonTabelaAPI;
import br.com.dravotec.mobile3.comunicacao.send.EnviarUsuarios;
import br.com.dravotec.mobile3.validacoes.SGIRunnable;

import java.util.Date;

/**
 * Sincronizacao: "Enviar" manda os dados do aparelho (EnviarUsuarios ... EnviarVendas), "Receber" traz os
 * da empresa (JsonGrupo ... JsonTabelas, ou os JsonXAPI conforme a configuracao). Uma execucao deixa
 * ERRO_SINCRONIZACAO "S" ate terminar; no fim volta a "N" com DATA_SINCRO2 = agora.
 */
public class PaginaSincronizar extends Activity {

	private TextView tvStatus;
	private Button btnEnviar, btnReceber;
	/**
	 * Set by iniciar and read by fimSincronizacao to choose the message, so it reflects the last
	 * button pressed.
	 */
	private boolean recebendo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pagina_sincronizar);

		if (!Global.getGlobal().isDebugging())
			new DefaultActivityExceptionHandler(this);

		Global.verificaLogin();

		tvStatus = (TextView) findViewById(R.id.tv_sincronizar_status);
		btnEnviar = (Button) findViewById(R.id.btn_sincronizar_enviar);
		btnReceber = (Button) findViewById(R.id.btn_sincronizar_receber);

		btnEnviar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iniciar(false, "Enviando...");
				// Unlike the receive chain, this one is given no callback.
				new EnviarUsuarios(PaginaSincronizar.this, null);
			}
		});
		btnReceber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iniciar(true, "Recebendo...");
				// Passed to the first receive step as the callback that ends the run.
				SGIRunnable<String> fim = new SGIRunnable<String>() {
					@Override
					public void run(String resultado) {
						fimSincronizacao(resultado);
					}
				};
				// JsonTabelaAPI.usaAPI chooses between the API-based chain and the JsonGrupo
				// chain; both get the same callback.
				if (JsonTabelaAPI.usaAPI())
					new JsonGrupoAPI(PaginaSincronizar.this, true, fim);
				else
					new JsonGrupo(PaginaSincronizar.this, true, fim);
			}
		});

		// Constructed on every creation of the page, before any button can be pressed.
		new JsonChecaSincronizacao(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Global.verificaLogin();
	}

	private void iniciar(boolean recebendo, String mensagem) {
		this.recebendo = recebendo;
		Configuracao configuracao = Global.getGlobal().getConfiguracao();
		// Saved at once, so the stored flag is already "S" while the chain runs.
		configuracao.setERRO_SINCRONIZACAO("S");
		configuracao.salvar();
		tvStatus.setText(mensagem);
	}

	/** Fim de uma execucao completa (o ultimo passo de Enviar ou de Receber). */
	public void fimSincronizacao(String resultado) {
		Configuracao configuracao = Global.getGlobal().getConfiguracao();
		configuracao.setERRO_SINCRONIZACAO("N");
		configuracao.setDATA_SINCRO2(new Date());
		configuracao.salvar();
		// Uses the mode stored by iniciar, so the message matches the button that started this
		// run.
		tvStatus.setText(recebendo ? "Dados recebidos com sucesso!" : "Dados enviados com sucesso!");
		// RESULT_OK is set only after a receive that leaves at least one expositor image in the
		// database. A send, or a receive with no images, leaves the result unchanged.
		if (recebendo && !DBExpositor.getImagens().isEmpty())
			setResult(RESULT_OK);
	}
}
