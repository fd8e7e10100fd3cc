/*
 * Lists invoiced sales from the local database between two dates and shows how many count toward
 * the total and what they add up to. The range defaults to the first of the month through today,
 * and instanciarObjetos runs the first query itself because the watchers are not yet attached.
 * After that, tapping a date calls f.numberPicker and then pesquisarData, and a text watcher on
 * each label runs pesquisarData again when its text changes. pesquisarData parses both labels,
 * queries DBVenda and hands the result to apresentarVendas, which fills the list and computes the
 * totals.
 */
package br.com.dravotec.mobile3.paginas;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.bd.DBVenda;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.Venda;
import br.com.dravotec.mobile3.paginas.adapter.ItemListAdapterRelatorioListaVendas;
import br.com.dravotec.mobile3.validacoes.f;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;

public class PaginaRelatorioVendas extends Activity {

    /**
     * One DBVenda is created with the page and reused for every query.
     */
    private DBVenda bdVenda = new DBVenda();
    private Integer idVenda = null;

    private ListView lvVendas;

    private TextView tvDataInicial;
    private TextView tvDataFinal;
    private TextView tvTotalVendas;
    private TextView tvNrVendas;

    private Date dataInicial;
    private Date dataFinal;

    /**
     * Holds the result of the latest query; each search replaces it.
     */
    private ArrayList<Venda> vendas = new ArrayList<Venda>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pagina_relatorio_vendas);

        if (!Global.getGlobal().isDebugging()) {
            new DefaultActivityExceptionHandler(this);
        }

        Global.verificaLogin();

        //instancia objetos
        instanciarObjetos();

        eventoTextView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Global.verificaLogin();
    }

    private void apresentarVendas(ArrayList<Venda> venda) {

        ItemListAdapterRelatorioListaVendas adapter = new ItemListAdapterRelatorioListaVendas(getApplicationContext(), venda);
        lvVendas.setAdapter(adapter);

        lvVendas.setOnItemClickListener((arg0, arg1, arg2, arg3) -> {
        });

        // This is the full row count, but it is overwritten below by the count of sales that enter
        // the total.
        tvNrVendas.setText("" + lvVendas.getCount());

        // bonificações, trocas e comodatos não entram no total
        int i = 0;
        double totalVendas = 0;
        // For example, five sales where one is BON and one is TRO show five rows, a count of 3 and
        // a total of the other three sales.
        for (Venda v : venda) {
            // The codes are matched exactly with equals, so only the uppercase BON, TRO and COM
            // are left out.
            if (!v.getTIPO_FAT().equals("BON") && !v.getTIPO_FAT().equals("TRO")
                    && !v.getTIPO_FAT().equals("COM")) {
                totalVendas += v.getTotalVenda();
                i++;
            }
        }

        // getCurrencyInstance follows the device's default locale, so the symbol and separators
        // depend on the device settings.
        tvTotalVendas.setText("" + NumberFormat.getCurrencyInstance().format(totalVendas));
        tvNrVendas.setText("" + i);
    }

    public void pesquisarData() {
        //data inicial
        dataInicial = f.converterStringEmDateSemHora(tvDataInicial.getText().toString());
        // The labels are parsed back to dates and sent in database format, so the range is
        // whatever the two labels show.
        dataFinal = f.converterStringEmDateSemHora(tvDataFinal.getText().toString());

        vendas = bdVenda.getVendasPorDataFaturado(f.converterDateEmStringFormatoBanco(dataInicial),
                f.converterDateEmStringFormatoBanco(dataFinal));

        apresentarVendas(vendas);
    }

    private void instanciarObjetos() {
        tvDataInicial = findViewById(R.id.tv_lista_vendas_data_inicial);
        tvDataFinal = findViewById(R.id.tv_lista_vendas_data_final);

        tvTotalVendas = findViewById(R.id.tv_vendas_itens_total);
        tvNrVendas = findViewById(R.id.tv_vendas_itens_nr_itens);

        lvVendas = findViewById(R.id.lv_lista_venda_lista);

        Date hoje = new Date();
        // Setting both labels here, before eventoTextView attaches the watchers, triggers no
        // query, so the explicit pesquisarData call below loads the first list.
        tvDataInicial.setText(f.converterDateEmStringSemHora(f.primeiroDiaDoMes()));

        tvDataFinal.setText(f.converterDateEmStringSemHora(hoje));

        //atualiza a lista
        pesquisarData();
    }

    public void eventoTextView() {
        tvDataInicial.setClickable(true);
        tvDataInicial.setOnClickListener(view -> {
            f.numberPicker(PaginaRelatorioVendas.this, tvDataInicial);
            // Runs right after numberPicker returns, and the watcher below runs it again when the
            // label changes, so one date change can query more than once.
            pesquisarData();
        });

        tvDataFinal.setClickable(true);
        tvDataFinal.setOnClickListener(view -> {
            f.numberPicker(PaginaRelatorioVendas.this, tvDataFinal);
            pesquisarData();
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
                pesquisarData();
            }
        });

        tvDataFinal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                pesquisarData();
            }
        });
    }
}
