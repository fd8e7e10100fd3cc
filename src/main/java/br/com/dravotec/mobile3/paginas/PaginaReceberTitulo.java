/*
 * Loads the title named by the intent extra once in onCreate, fills the labels and prefills the
 * amount with the remaining balance. Confirming runs receber, which needs both the loaded title
 * and the active load from Global. It validates the amount, writes a movement and only then adds
 * the amount to the title's received value. The conta field carries the title from loading to
 * receiving. A missing title shows an alert with finish as its callback.
 */
package br.com.dravotec.mobile3.paginas;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.bd.DBContasReceber;
import br.com.dravotec.mobile3.bd.DBMovCarga;
import br.com.dravotec.mobile3.beans.AutoCompleteItem;
import br.com.dravotec.mobile3.beans.Carga;
import br.com.dravotec.mobile3.beans.ContasReceber;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.MovCarga;
import br.com.dravotec.mobile3.paginas.adapter.ItemListAdapterModel;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Recebe um título (extra "CD_CONT_RC") com a carga ativa: o valor e a forma de pagamento viram um
 * recebimento da carga (MOV_CARGA) e baixam o saldo do título. Devolve RESULT_OK ao gravar.
 */
public class PaginaReceberTitulo extends Activity {

    private TextView tvCliente, tvDocumento, tvVencimento, tvValor, tvSaldo;
    private EditText etValor;
    private Spinner spForma;
    private Button btConfirmar, btCancelar;

    private ContasReceber conta;
    /**
     * The spinner shows this same list, so a spinner position indexes straight into it to get the
     * payment key.
     */
    private ArrayList<AutoCompleteItem> formas = MovCarga.formasPagamento();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pagina_receber_titulo);

        if (!Global.getGlobal().isDebugging()) {
            new DefaultActivityExceptionHandler(this);
        }
        Global.verificaLogin();

        tvCliente = findViewById(R.id.tv_receber_titulo_cliente);
        tvDocumento = findViewById(R.id.tv_receber_titulo_documento);
        tvVencimento = findViewById(R.id.tv_receber_titulo_vencimento);
        tvValor = findViewById(R.id.tv_receber_titulo_valor);
        tvSaldo = findViewById(R.id.tv_receber_titulo_saldo);
        etValor = findViewById(R.id.et_receber_titulo_valor);
        spForma = findViewById(R.id.sp_receber_titulo_forma);
        btConfirmar = findViewById(R.id.btn_receber_titulo_confirmar);
        btCancelar = findViewById(R.id.btn_receber_titulo_cancelar);

        spForma.setAdapter(new ItemListAdapterModel(this, formas));
        // Runs before the button listeners are set; receber relies on conta having been filled
        // here.
        carregarDados();

        btConfirmar.setOnClickListener(v -> receber());
        btCancelar.setOnClickListener(v -> finish());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Global.verificaLogin();
    }

    private void carregarDados() {
        // Null when no title has that code.
        conta = new DBContasReceber().getContasReceber(getIntent().getStringExtra("CD_CONT_RC"));
        if (conta == null) {
            f.exibeAlertaObrigatorio(this, "Título não encontrado!", this::finish);
            return;
        }
        tvCliente.setText(conta.getCOD_CLI() + " - " + (conta.getNOME_CLI() == null ? "" : conta.getNOME_CLI()));
        tvDocumento.setText("Título: " + conta.getCD_CONT_RC() + (conta.getNR_DOC() == null ? "" : "  Doc: " + conta.getNR_DOC()));
        tvVencimento.setText("Vencimento: " + (conta.getDT_VENC() == null ? "" : f.converterDateEmString(conta.getDT_VENC())));
        tvValor.setText("Valor: " + f.formatoMoeda(conta.getVALOR()));
        tvSaldo.setText("Saldo: " + f.formatoMoeda(conta.getSaldo()));
        // Locale.US forces a dot as decimal separator, so a balance of 1234.5 becomes "1234.50",
        // which Double.parseDouble in receber can read back.
        etValor.setText(String.format(Locale.US, "%.2f", conta.getSaldo()));
    }

    private void receber() {
        Carga carga = Global.getGlobal().getCarga();
        if (conta == null || carga == null) {
            f.exibeAlerta(this, "Para receber pagamentos deve existir uma carga ativa!");
            return;
        }
        double valor;
        try {
            // Commas become dots, so "12,50" parses as 12.5. Any text that does not parse becomes
            // 0 and is rejected below.
            valor = Double.parseDouble(etValor.getText().toString().replace(",", "."));
        } catch (Exception e) {
            valor = 0;
        }
        // Rejects zero, negative and empty input.
        if (valor <= 0) {
            f.exibeAlertaObrigatorio(this, "Informe o valor recebido.");
            return;
        }
        // Half a cent of tolerance absorbs rounding in the double balance. With a balance of
        // 100.00, an entry of 100.004 passes and 100.01 is refused.
        if (valor > conta.getSaldo() + 0.005) {
            f.exibeAlertaObrigatorio(this, "O valor recebido é maior que o saldo do título!");
            return;
        }

        MovCarga mov = new MovCarga();
        // Each movement gets a new code from f.gerarCodigoUnico.
        mov.setCODIGO(f.gerarCodigoUnico());
        mov.setCOD_BORD(carga.getCOD_BORD());
        mov.setCD_CONT_RC(conta.getCD_CONT_RC());
        mov.setCli_cod_cli(conta.getCOD_CLI());
        mov.setCli_nome(conta.getNOME_CLI());
        mov.setNR_DOC(conta.getNR_DOC());
        mov.setVALOR(valor);
        // With no selection the position is -1, so Math.max falls back to the first payment form.
        mov.setFORMA_PAG(formas.get(Math.max(spForma.getSelectedItemPosition(), 0)).getKey());
        // Título emitido antes da data da carga é um recebimento antigo.
        boolean antigo = conta.getDT_EMISSAO() != null && carga.getDATA() != null && conta.getDT_EMISSAO().before(carga.getDATA());
        // Stored as "S" or "N". When either the emission date or the load date is missing, the
        // receipt counts as not old.
        mov.setANTIGO(antigo ? "S" : "N");
        mov.setDATA(new Date());
        // Saved with "N", marking the movement as not yet synchronized.
        mov.setSINCRONIZADO("N");
        // A result of zero or less counts as failure. The title is left untouched, so no received
        // value is added without a matching movement.
        if (new DBMovCarga().gravar(mov) <= 0) {
            f.exibeAlertaObrigatorio(this, "Falha ao gravar o recebimento.");
            return;
        }

        // Adds to what was already received. For example, 30 already received plus 20 now stores
        // 50.
        conta.setVL_RECEBIDO(conta.getVL_RECEBIDO() + valor);
        new DBContasReceber().gravar(conta);

        f.exibeAlertaRapido(this, "Título recebido com sucesso!");
        // RESULT_OK tells the calling page that a receipt was recorded.
        setResult(RESULT_OK);
        finish();
    }
}
