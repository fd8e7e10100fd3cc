/*
 * Edits the seller's settings held in Global.getGlobal().getConfiguracao(), shows the user's
 * permissions and opens the database page. Each spinner is built from one of the constant arrays,
 * so a position is also the index of the stored string. onCreate maps stored values to positions,
 * and salvar maps positions back, writes every field on the shared object, persists it and closes
 * the page.
 */
package br.com.dravotec.mobile3.paginas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.beans.Configuracao;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.paginas.adapter.ItemListPermissaoAdapter;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.Arrays;

/**
 * As configuracoes que o vendedor ajusta: servidor, IP/HOST SGI, nr. de registros, foto, tipo de desconto e o
 * transporte da sincronizacao; mostra as permissoes do vendedor e leva ao banco de dados.
 */
public class PaginaConfiguracao extends Activity {

    /**
     * These strings are both the stored values and the spinner labels; their order sets the
     * spinner positions.
     */
    private static final String[] FOTOS = {"mostrar", "padrao", "esconder"};
    private static final String[] DESCONTOS = {"percentual", "valor"};
    /**
     * The Configuracao constants are the stored values for the sync transport.
     */
    private static final String[] TRANSPORTES = {Configuracao.SINCRONIZACAO_DATASNAP, Configuracao.SINCRONIZACAO_API};

    private EditText etServidor, etIpSgi, etNrRegistros;
    private Spinner spFoto, spDesconto, spTransporte;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pagina_configuracao);
        if (!Global.getGlobal().isDebugging()) new DefaultActivityExceptionHandler(this);
        Global.verificaLogin();

        etServidor = findViewById(R.id.et_configuracao_servidor);
        etIpSgi = findViewById(R.id.et_configuracao_ip_sgi);
        etNrRegistros = findViewById(R.id.et_configuracao_nr_registros);
        spFoto = opcoes(R.id.sp_configuracao_foto, FOTOS);
        spDesconto = opcoes(R.id.sp_configuracao_tipo_desconto, DESCONTOS);
        spTransporte = opcoes(R.id.sp_configuracao_sincronizacao, TRANSPORTES);

        Configuracao c = Global.getGlobal().getConfiguracao();
        etServidor.setText(c.getULTIMO_IP());
        etIpSgi.setText(c.getIP_SGI());
        etNrRegistros.setText(c.getNR_REGISTROS());
        // An unknown or null stored value gives indexOf -1, which max turns into 0: a FOTO of "x"
        // selects "mostrar".
        spFoto.setSelection(Math.max(0, Arrays.asList(FOTOS).indexOf(c.getFOTO())));
        spDesconto.setSelection(Math.max(0, Arrays.asList(DESCONTOS).indexOf(c.getTIPO_DESCONTO())));
        spTransporte.setSelection(Math.max(0, Arrays.asList(TRANSPORTES).indexOf(c.getTIPO_SINCRONIZACAO())));

        ((ListView) findViewById(R.id.lv_configuracao_permissoes))
                .setAdapter(new ItemListPermissaoAdapter(this, Global.getGlobal().getUsuario().getPermissoes()));

        findViewById(R.id.btn_configuracao_salvar).setOnClickListener(v -> salvar());
        findViewById(R.id.btn_configuracao_banco_de_dados).setOnClickListener(v ->
                startActivity(new Intent(this, PaginaBancoDeDados.class)));
    }

    /**
     * Binds a spinner to the raw strings, so the labels shown are exactly the stored values.
     */
    private Spinner opcoes(int id, String[] valores) {
        Spinner sp = findViewById(id);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, valores);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp.setAdapter(adapter);
        return sp;
    }

    private void salvar() {
        Configuracao c = Global.getGlobal().getConfiguracao();
        // Text fields are trimmed; NR_REGISTROS stays text and is not checked as a number.
        c.setULTIMO_IP(etServidor.getText().toString().trim());
        c.setIP_SGI(etIpSgi.getText().toString().trim());
        c.setNR_REGISTROS(etNrRegistros.getText().toString().trim());
        // Spinner positions index the same arrays their adapters were built from.
        c.setFOTO(FOTOS[spFoto.getSelectedItemPosition()]);
        c.setTIPO_DESCONTO(DESCONTOS[spDesconto.getSelectedItemPosition()]);
        c.setTIPO_SINCRONIZACAO(TRANSPORTES[spTransporte.getSelectedItemPosition()]);
        c.salvar();
        f.exibeAlertaRapido(this, "Configurações salvas!");
        finish();
    }
}
