/*
 * Shows a verba balance report for a date range chosen by the user. The query runs only when the
 * search button is tapped, so the list is empty and the totals are unset when the screen first
 * opens. Each search sums sold value, bonus and verba over every returned row, but lists only the
 * rows whose verba is not zero.
 */
package br.com.dravotec.mobile3.paginas;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.bd.DBCalcularVerba;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.RelatorioVerba;
import br.com.dravotec.mobile3.paginas.adapter.ItemListAdapterRelatorioVerba;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PaginaRelatorioVerba extends Activity {

    /**
     * The three total views are written only by apresentarPesquisa.
     */
    private TextView tvDataInicial, tvDataFinal, tvTotalVendido, tvTotalVerba, tvTotalBonificacao;
    private ImageView btPesquisar;
    private ListView lvVerbas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window features are set before setContentView, which Android requires.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.pagina_relatorio_verba);

        if (!Global.getGlobal().isDebugging()) {
            new DefaultActivityExceptionHandler(this);
        }
        Global.verificaLogin();
        // No search runs in onCreate; the first results appear only after the button is pressed.
        instanciarObjetos();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Global.verificaLogin();
    }

    private void instanciarObjetos() {
        tvDataInicial = findViewById(R.id.tv_relatorio_verba_data_ini);
        tvDataFinal = findViewById(R.id.tv_relatorio_verba_data_fim);
        tvTotalVendido = findViewById(R.id.tv_lista_relatorios_verba_total_vendido);
        tvTotalVerba = findViewById(R.id.tv_lista_relatorios_verba_total_verba);
        tvTotalBonificacao = findViewById(R.id.tv_lista_relatorios_verba_total_bonificacao);
        btPesquisar = findViewById(R.id.btn_relatorio_verba_pesquisar);
        lvVerbas = findViewById(R.id.lv_lista_relatorio_verba);

        Calendar calendarI = Calendar.getInstance();
        // The start defaults to day 1 of the current month, keeping today's time of day, which is
        // dropped when the date is turned into text.
        calendarI.set(Calendar.DAY_OF_MONTH,1);
        tvDataInicial.setText(f.converterDateEmStringSemHora(calendarI.getTime()));
        Calendar calFinal = Calendar.getInstance();
        // The end defaults to the month's last day, taken from getActualMaximum; for example,
        // February in a non-leap year gives 28.
        calFinal.set(Calendar.DAY_OF_MONTH, calFinal.getActualMaximum(Calendar.DAY_OF_MONTH));
        tvDataFinal.setText(f.converterDateEmStringSemHora(calFinal.getTime()));

        tvDataInicial.setClickable(true);
        // Here the date views use f.dataPicker, and no TextWatcher is attached, so changing a date
        // does not rerun the query.
        tvDataInicial.setOnClickListener(view -> f.dataPicker(PaginaRelatorioVerba.this, tvDataInicial));

        tvDataFinal.setClickable(true);
        tvDataFinal.setOnClickListener(view -> f.dataPicker(PaginaRelatorioVerba.this, tvDataFinal));

        // The button is the only trigger for a search.
        btPesquisar.setOnClickListener(view -> apresentarPesquisa());
    }

    public void apresentarPesquisa() {
        String data = tvDataInicial.getText().toString();
        Date dataInicial = f.converterStringEmDateSemHora(data);
        data = tvDataFinal.getText().toString();
        Date dataFinal = f.converterStringEmDateSemHora(data);

        // The Date objects are passed to DBCalcularVerba directly, with no conversion to the
        // database string format.
        ArrayList<RelatorioVerba> relatorio = DBCalcularVerba.getSaldoDaVerbaPorVenda(dataInicial, dataFinal);

        ArrayList<RelatorioVerba> arraySaldo = new ArrayList<>();
        double totalVendido = 0, totalBonificacao = 0, totalVerba = 0;

        for (RelatorioVerba objeto : relatorio) { // laco de repeticao para calcular os totais vendido, de bonificacao e de verba
            totalVendido += objeto.getTOTAL_LIQ();
            totalBonificacao += objeto.getBONIFICACAO();
            totalVerba += objeto.getVERBA();
            // Totals include every row, but only rows with non-zero verba are listed. Example:
            // rows (TOTAL_LIQ 200, VERBA 0) and (100, 5) give 300 sold and 5 verba, with one row
            // shown.
            if (objeto.getVERBA() != 0) {
                arraySaldo.add(objeto);
            }
        }
        tvTotalVendido.setText(f.formatoMoeda(totalVendido));
        tvTotalBonificacao.setText(f.formatoMoeda(totalBonificacao));
        tvTotalVerba.setText(f.formatoMoeda(totalVerba));

        // A new adapter replaces the previous results on each search.
        lvVerbas.setAdapter(new ItemListAdapterRelatorioVerba(this, arraySaldo));
    }
}
