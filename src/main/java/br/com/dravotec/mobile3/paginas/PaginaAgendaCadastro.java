/*
 * Edits the appointment held in Global.getGlobal().agenda, which the caller must set before
 * opening the page; if it is missing, the page closes at once. The client spinner lists every
 * client after a placeholder, and the status spinner's positions map to STATUS. salvar copies the
 * fields back into that shared object, marks it unsynced, stores it and reopens the agenda screen.
 */
package br.com.dravotec.mobile3.paginas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.bd.DBAgenda;
import br.com.dravotec.mobile3.bd.DBCliente;
import br.com.dravotec.mobile3.beans.Agenda;
import br.com.dravotec.mobile3.beans.Cliente;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.ArrayList;

/**
 * Cria (extra "DATA") ou edita (extra "EDITAR" = "TRUE") o agendamento em Global.agenda.
 */
public class PaginaAgendaCadastro extends Activity {

    /**
     * Spinner positions index this array: 0 is PENDENTE and 1 is CONCLUIDO.
     */
    private static final String[] STATUS = {"PENDENTE", "CONCLUIDO"};

    private Spinner spCliente;
    private Spinner spStatus;
    private TextView tvData;
    private EditText etHora;
    private EditText etTitulo;
    private EditText etMeta;

    private Agenda agenda;
    /**
     * Same order as the spinner without its placeholder: client i sits at position i + 1.
     */
    private ArrayList<Cliente> clientes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Keeps the keyboard closed when the page opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.pagina_agenda_cadastro);
        if (!Global.getGlobal().isDebugging()) new DefaultActivityExceptionHandler(this);
        Global.verificaLogin();

        agenda = Global.getGlobal().agenda;
        if (agenda == null) {
            finish();
            return;
        }

        spCliente = findViewById(R.id.sp_agenda_cadastro_cliente);
        spStatus = findViewById(R.id.sp_agenda_cadastro_status);
        tvData = findViewById(R.id.tv_agenda_cadastro_data);
        etHora = findViewById(R.id.et_agenda_cadastro_hora);
        etTitulo = findViewById(R.id.et_agenda_cadastro_titulo);
        etMeta = findViewById(R.id.et_agenda_cadastro_meta);
        Button btSalvar = findViewById(R.id.btn_agenda_cadastro_salvar);
        Button btCancelar = findViewById(R.id.btn_agenda_cadastro_cancelar);

        clientes = DBCliente.getClientes(new String[0], "", false, false);
        ArrayList<String> nomes = new ArrayList<>();
        nomes.add("Selecione o cliente");
        int posCliente = 0;
        for (int i = 0; i < clientes.size(); i++) {
            Cliente c = clientes.get(i);
            nomes.add(c.getCOD_CLI() + " - " + c.getFANT_CLI());
            // Stays 0, the placeholder, when the appointment's client is not in the list or is
            // null.
            if (c.getCOD_CLI().equals(agenda.getCod_cli())) posCliente = i + 1;
        }
        ArrayAdapter<String> adCliente = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, nomes);
        adCliente.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCliente.setAdapter(adCliente);
        spCliente.setSelection(posCliente);

        ArrayAdapter<String> adStatus = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, STATUS);
        adStatus.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spStatus.setAdapter(adStatus);
        // Any status other than CONCLUIDO, null included, shows PENDENTE.
        spStatus.setSelection("CONCLUIDO".equals(agenda.getStatus()) ? 1 : 0);

        String data = getIntent().getStringExtra("DATA");
        // The DATA extra only fills the label; salvar does not write it into the appointment.
        tvData.setText(data != null ? data : f.converterDateEmStringSemHora(agenda.getData()));

        // Without EDITAR, the time, title and goal fields start empty even if the object holds
        // values.
        if ("TRUE".equals(getIntent().getStringExtra("EDITAR"))) {
            etHora.setText(agenda.getHora());
            etTitulo.setText(agenda.getTitulo());
            // A goal of zero or less shows an empty field.
            etMeta.setText(agenda.getMeta() > 0 ? String.valueOf(agenda.getMeta()) : "");
        }

        btSalvar.setOnClickListener(v -> salvar());
        btCancelar.setOnClickListener(v -> finish());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Global.verificaLogin();
    }

    private void salvar() {
        int pos = spCliente.getSelectedItemPosition();
        // Position 0 is the placeholder, and -1 means nothing is selected.
        if (pos <= 0) {
            f.exibeAlertaObrigatorio(this, "Selecione o cliente!");
            return;
        }
        // Client, time and title are written before the goal is checked, so an invalid goal leaves
        // the shared object already changed but not stored.
        agenda.setCod_cli(clientes.get(pos - 1).getCOD_CLI());
        agenda.setHora(etHora.getText().toString().trim());
        agenda.setTitulo(etTitulo.getText().toString().trim());
        double meta = 0;
        try {
            // A comma is accepted as the decimal mark, so "12,5" becomes 12.5; an empty field
            // keeps 0.
            String s = etMeta.getText().toString().trim().replace(",", ".");
            if (!s.isEmpty()) meta = Double.parseDouble(s);
        } catch (NumberFormatException e) {
            f.exibeAlertaObrigatorio(this, "Meta inválida!");
            return;
        }
        agenda.setMeta(meta);
        agenda.setStatus(STATUS[spStatus.getSelectedItemPosition()]);
        // Criado ou alterado no aparelho: vai na proxima sincronizacao.
        agenda.setSincronizado("N");
        new DBAgenda().gravar(agenda);

        // A agenda e reaberta para mostrar o agendamento gravado.
        Intent intent = new Intent(this, PaginaAgenda.class);
        // If PaginaAgenda is already in the back stack, the pages above it are closed and it comes
        // to the front.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
