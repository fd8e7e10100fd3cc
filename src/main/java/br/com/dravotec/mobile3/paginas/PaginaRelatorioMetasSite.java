/*
 * Shows goal data fetched remotely for a date range the user sets. The range starts as the first
 * to the last day of the current month, each date label opens a picker, and the search icon parses
 * both labels and asks JsonRelatorioMetas for the logged-in user's COD_FUNC. The callback fills
 * the list and alerts when the request failed; the login check runs on create and again on each
 * resume.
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
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.comunicacao.JsonRelatorioMetas;
import br.com.dravotec.mobile3.paginas.adapter.ItemListAdapterMetasSite;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.Calendar;
import java.util.Date;

public class PaginaRelatorioMetasSite extends Activity {
    private TextView tvDataInicial;
    private TextView tvDataFinal;
    private ListView lvMetas;
    private ImageView btPesquisar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, which is why these
        // calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pagina_metas_site);

        if (!Global.getGlobal().isDebugging()) {
            new DefaultActivityExceptionHandler(this);
        }

        Global.verificaLogin();

        //instancia objetos
        instanciarObjetos();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Global.verificaLogin();
    }

    private void instanciarObjetos() {
        tvDataInicial = findViewById(R.id.tv_metas_site_data_ini);
        tvDataFinal = findViewById(R.id.tv_metas_site_data_fim);
        btPesquisar = findViewById(R.id.btn_metas_site_pesquisar);
        lvMetas = findViewById(R.id.lv_lista_metas_site);

        Calendar calendarioInicial = Calendar.getInstance();
        // Only the day changes; month, year and time of day stay as now, and only the date part is
        // shown.
        calendarioInicial.set(Calendar.DAY_OF_MONTH, 1);
        tvDataInicial.setText(f.converterDateEmStringSemHora(calendarioInicial.getTime()));

        Calendar calendarioFinal = Calendar.getInstance();
        // getActualMaximum gives the month's length, so in February of a non-leap year this is day
        // 28, and day 29 in a leap year.
        calendarioFinal.set(Calendar.DAY_OF_MONTH, calendarioFinal.getActualMaximum(Calendar.DAY_OF_MONTH));
        tvDataFinal.setText(f.converterDateEmStringSemHora(calendarioFinal.getTime()));

        tvDataInicial.setClickable(true);
        // Picking a date does not search by itself; the list only changes when btPesquisar is
        // tapped.
        tvDataInicial.setOnClickListener(view -> f.dataPicker(this, tvDataInicial));

        tvDataFinal.setClickable(true);
        tvDataFinal.setOnClickListener(view -> f.dataPicker(this, tvDataFinal));

        btPesquisar.setOnClickListener(view -> apresentarPesquisa());
    }

    public void apresentarPesquisa() {
        Date dataIni = f.converterStringEmDateSemHora(tvDataInicial.getText().toString());
        Date dataFim = f.converterStringEmDateSemHora(tvDataFinal.getText().toString());

        new JsonRelatorioMetas(this, Global.getGlobal().getUsuario().getCOD_FUNC(), dataIni, dataFim, (sucesso, metas) -> {
            // The adapter is set from the callback's list whether or not the request succeeded,
            // and the alert follows on failure.
            lvMetas.setAdapter(new ItemListAdapterMetasSite(this, metas));

            if (!sucesso) {
                f.exibeAlertaObrigatorio(this, "Não foi possivel realizar buscar as informações. Por favor, verifique as sua conexão com a internet.");
            }
        });
    }
}
