/*
 * Shows a sales-by-supplier report for a date range, with grand totals for sales and generated
 * verba. onCreate sets up the window, fills both date fields with defaults, attaches listeners and
 * then runs the first search. Each search parses the two date fields, queries
 * DBRelatorioAnaliseVendas, swaps in a new list adapter and writes both totals as currency. Any
 * change to either date's text starts a new search, so the date fields hold the only query state.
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
import br.com.dravotec.mobile3.bd.DBRelatorioAnaliseVendas;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.RelatorioAnaliseVendas;
import br.com.dravotec.mobile3.paginas.adapter.ItemListAdapterRelatorioListaVendasFornecedor;
import br.com.dravotec.mobile3.validacoes.f;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Full-screen activity with no title bar; its only inputs are the two date text views.
 */
public class PaginaRelatorioVendasFornecedor extends Activity {

    /**
     * tvNr is filled with the summed verba as currency, not with a count of rows.
     */
    private TextView tvDataInicial, tvDataFinal, tvTotalVendas, tvNr;
    private ListView lvVendasPorFornecedor;
    /**
     * Both dates are overwritten on every search from the current text of the date views.
     */
    private Date dataInicial, dataFinal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so the title, full-screen and
        // keyboard flags come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pagina_relatorio_vendas_fornecedor);

        if (!Global.getGlobal().isDebugging()){
            new DefaultActivityExceptionHandler(this);
        }
        // Order matters: views must be bound before listeners are attached, and the listeners are
        // attached before the first explicit search.
        Global.verificaLogin();
        instanciarObjetos();
        eventoTextView();
        apresentarPesquisa();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The login check runs again each time the screen comes back to the foreground, not only
        // on creation.
        Global.verificaLogin();
    }

    private void instanciarObjetos() {
        tvDataInicial = findViewById(R.id.tv_lista_vendas_fornecedor_data_inicial);
        tvDataFinal = findViewById(R.id.tv_lista_vendas_fornecedor_data_final);
        tvTotalVendas = findViewById(R.id.tv_vendas_fornecedor_total);
        tvNr = findViewById(R.id.tv_vendas_fornecedor_nr_itens);
        lvVendasPorFornecedor = findViewById(R.id.lv_lista_venda_fornecedor_lista);
        Date data = new Date();

        // The default range runs from the first day of the month to today. Because it is set
        // before the TextWatchers exist, it does not start a search by itself.
        tvDataInicial.setText(f.converterDateEmStringSemHora(f.primeiroDiaDoMes()));
        tvDataFinal.setText(f.converterDateEmStringSemHora(data));
    }

    public void eventoTextView() {
        tvDataInicial.setClickable(true);
        tvDataInicial.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Tapping a date hands the view to f.numberPicker; any text that ends up in the
                // view reaches the watchers below.
                f.numberPicker(PaginaRelatorioVendasFornecedor.this, tvDataInicial);
            }
        });

        tvDataFinal.setClickable(true);
        tvDataFinal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                f.numberPicker(PaginaRelatorioVendasFornecedor.this, tvDataFinal);
            }
        });

        // Any change to either date's text reruns the whole query. Nothing checks that the start
        // date is on or before the end date.
        tvDataInicial.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                apresentarPesquisa();
            }
        });

        tvDataFinal.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                apresentarPesquisa();
            }
        });
    }

    public void apresentarPesquisa() {
        // Dates are read back from the displayed text, so the text format and f's parser must
        // agree.
        dataInicial = f.converterStringEmDateSemHora(tvDataInicial.getText().toString());
        dataFinal = f.converterStringEmDateSemHora(tvDataFinal.getText().toString());

        DBRelatorioAnaliseVendas dbRelatorioAnaliseVendas = new DBRelatorioAnaliseVendas();
        List<RelatorioAnaliseVendas> relatorioAnaliseVendas = new ArrayList<RelatorioAnaliseVendas>();

        // The parsed dates are formatted again into the database's string format before the query.
        relatorioAnaliseVendas = dbRelatorioAnaliseVendas.gerarRelatorio(f.converterDateEmStringFormatoBanco(dataInicial),
                                                                         f.converterDateEmStringFormatoBanco(dataFinal));

        ItemListAdapterRelatorioListaVendasFornecedor relatorioListaVendasFornecedorAdapter =
                new ItemListAdapterRelatorioListaVendasFornecedor(this, relatorioAnaliseVendas);

        // A new adapter replaces the old one on every search, so the list never shows rows from an
        // earlier range.
        lvVendasPorFornecedor.setAdapter(relatorioListaVendasFornecedorAdapter);

        // totalGeral sums TOTAL_VENDAS and totalVerbaGerada sums VERBA_GERADA. Both are shown as currency.
        double totalGeral = 0, totalVerbaGerada = 0;
        for (RelatorioAnaliseVendas objeto : relatorioAnaliseVendas) {// laco de repeticao para calcular o total de vendas e a verba gerada
            totalGeral += objeto.getTOTAL_VENDAS();
            totalVerbaGerada += objeto.getVERBA_GERADA();
        }

        // Written on every search, so an empty result shows zero totals instead of the previous range's.
        tvNr.setText(NumberFormat.getCurrencyInstance().format(totalVerbaGerada));
        // Example: rows with TOTAL_VENDAS 100.0 and 50.5 give 150.5, shown in the device locale's
        // currency format.
        tvTotalVendas.setText(NumberFormat.getCurrencyInstance().format(totalGeral));
    }
}
