/*
 * Lists the agenda entries stored locally for a single date and shows the summed goal and sold
 * amounts for that day. The date label starts as today; tapping it opens f.numberPicker on the
 * label, and a text watcher reruns apresentarPesquisa after every change, so each new date reloads
 * the list and totals. Because the label is filled before the watcher is attached, onCreate runs
 * the first search itself.
 */
package br.com.dravotec.mobile3.paginas;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.bd.DBAgenda;
import br.com.dravotec.mobile3.beans.Agenda;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.paginas.adapter.ItemListAdapterRelatorioPlanejamentoDiarioVendas;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.Date;
import java.util.List;

public class PaginaRelatorioPlanejamentoDiarioVendas extends Activity {
    private TextView tvDataInicial;
    private TextView tvMeta;
    private TextView tvTotal;

    private ListView lvPlanejamento;

    /**
     * Overwritten on each search with the date parsed from the label.
     */
    private Date dataInicial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pagina_relatorio_vendas_planejamento_diario_vendas);

        if (!Global.getGlobal().isDebugging()) {
            new DefaultActivityExceptionHandler(this);
        }

        Global.verificaLogin();

        //instancia objetos
        instanciarObjetos();
        eventoTextView();
        // Needed because the initial setText in instanciarObjetos ran before the watcher existed
        // and so triggered no query.
        apresentarPesquisa();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Global.verificaLogin();
    }

    private void instanciarObjetos() {
        tvDataInicial = findViewById(R.id.tv_lista_planejamento_diario_vendas_data_inicial);
        tvMeta = findViewById(R.id.tv_lista_planejamento_diario_vendas_meta);
        tvTotal = findViewById(R.id.tv_lista_planejamento_diario_vendas_total);

        lvPlanejamento = findViewById(R.id.lv_lista_planejamento_diario_venda_produtos_lista);

        tvDataInicial.setText(f.converterDateEmStringSemHora(new Date()));
    }

    public void eventoTextView() {
        tvDataInicial.setClickable(true);
        tvDataInicial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                f.numberPicker(PaginaRelatorioPlanejamentoDiarioVendas.this, tvDataInicial);
            }
        });

        tvDataInicial.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text change, including one set from code, does a full reload from the
                // database.
                apresentarPesquisa();
            }
        });
    }


    public void apresentarPesquisa() {
        dataInicial = f.converterStringEmDateSemHora(tvDataInicial.getText().toString());

        DBAgenda bdAgenda = new DBAgenda();

        // Only the date filter carries a value, in database format; the other arguments are left
        // as 0 or empty strings.
        List<Agenda> agenda = bdAgenda.getAgenda(0, "", "", f.converterDateEmStringFormatoBanco(dataInicial), "", "", "", "");

        // The list adapter gets the same entries that are summed below, so the rows shown and the
        // totals come from one query.
        lvPlanejamento.setAdapter(new ItemListAdapterRelatorioPlanejamentoDiarioVendas(this, agenda));

        double vendas = 0,
                metas = 0;

        // Both sums cover every returned entry, e.g. entries that sold 100 and 50 with goals 200
        // and 100 give Total 150 and Meta 300.
        for (Agenda itemAgenda : agenda) {
            vendas += itemAgenda.getVendido();
            metas += itemAgenda.getMeta();
        }

        // With no entries, fixed "R$0,00" text is shown. Otherwise the amounts are in reais too.
        if (agenda.size() > 0) {
            tvMeta.setText("Meta: " + f.formatoMoeda(metas));
            tvTotal.setText("Total: " + f.formatoMoeda(vendas));
        } else {
            tvMeta.setText("Meta: R$0,00");
            tvTotal.setText("Total: R$0,00");
        }
    }
}
