/*
 * Shows the check-in in progress from Global.getGlobal().getCheckin() and ends it after the seller
 * confirms; with no check-in, the page closes immediately.
 */
package br.com.dravotec.mobile3.paginas;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.bd.DBCheckin;
import br.com.dravotec.mobile3.bd.DBCliente;
import br.com.dravotec.mobile3.beans.Checkin;
import br.com.dravotec.mobile3.beans.Cliente;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.validacoes.Validacoes;

import java.text.SimpleDateFormat;

/**
 * Mostra o checkin em andamento (cliente e inicio) e permite encerra-lo.
 */
public class PaginaCheckin extends Activity {

    private Checkin checkin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pagina_checkin);
        if (!Global.getGlobal().isDebugging()) new DefaultActivityExceptionHandler(this);
        Global.verificaLogin();

        checkin = Global.getGlobal().getCheckin();
        if (checkin == null) {
            finish();
            return;
        }

        TextView tvCliente = findViewById(R.id.tv_checkin_cliente);
        TextView tvInicio = findViewById(R.id.tv_checkin_inicio);
        Button btFinalizar = findViewById(R.id.btn_checkin_finalizar);

        Cliente cliente = DBCliente.getCliente(checkin.getCOD_CLI());
        // A client without a trade name shows only the code followed by " - ".
        tvCliente.setText(checkin.getCOD_CLI() + " - " + (cliente.getFANT_CLI() != null ? cliente.getFANT_CLI() : ""));
        // Start time uses day/month/year and 24-hour hours:minutes; a missing start leaves the
        // label empty.
        tvInicio.setText(checkin.getDATA_INICIO() != null
                ? new SimpleDateFormat("dd/MM/yyyy HH:mm").format(checkin.getDATA_INICIO()) : "");

        btFinalizar.setOnClickListener(v ->
                Validacoes.exibeAlertaConfirmacao(PaginaCheckin.this, "Finalizar o checkin neste cliente?", () -> {
                    // The page closes only after the check-in is ended; declining does nothing,
                    // since no negative action is passed.
                    new DBCheckin().finalizar(checkin);
                    finish();
                }, null));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Global.verificaLogin();
    }
}
