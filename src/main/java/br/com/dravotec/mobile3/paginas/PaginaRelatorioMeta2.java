/*
 * Shows goal reports built from the local database by DBMeta2.gerarRelatorio. The period comes
 * from the FiltrosRelatorioMeta2 singleton rather than from fields on this screen. The search runs
 * once while the views are being wired. It runs again whenever the filters activity finishes with
 * RESULT_OK, so the filters screen works by changing the singleton's selected period before
 * returning.
 */
package br.com.dravotec.mobile3.paginas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.bd.DBMeta2;
import br.com.dravotec.mobile3.beans.FiltrosRelatorioMeta2;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.KeyValue;
import br.com.dravotec.mobile3.beans.Meta2;
import br.com.dravotec.mobile3.paginas.adapter.ItemListAdapterMeta2;
import br.com.dravotec.mobile3.validacoes.Validacoes;

import java.util.ArrayList;

import org.joda.time.LocalDate;

/**
 **************************************************************************
 * SGI RELATÓRIOS DE META
 * PÁGINA DE RELATÓRIOS DE META
 **************************************************************************
 */

public class PaginaRelatorioMeta2 extends Activity {

    private ListView lvMetas;

    private ImageButton btFiltros;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.pagina_meta2);
        if (!Global.getGlobal().isDebugging()) {
            new DefaultActivityExceptionHandler(this);
        }
        //Verifica Login
        Global.verificaLogin();
        //Carregar as views da página
        instanciarObjetos();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Verificar Login
        Global.verificaLogin();
    }


    //-----------------------Objetos------------------------//

    private void instanciarObjetos() {
        this.lvMetas = this.findViewById(R.id.lv_meta2);
        this.btFiltros = this.findViewById(R.id.ib_menu);
        this.btFiltros.setOnClickListener(v -> {
            // The filters page is started with request code 10, though onActivityResult reacts to
            // resultCode alone.
            startActivityForResult(new Intent(PaginaRelatorioMeta2.this, PaginaRelatorioMeta2Filtros.class), 10);
        });
        this.apresentarPesquisa();
    }

    public void apresentarPesquisa() {
        // The selected value has three forms: "todas" gives a fixed wide range, "em_andamento"
        // leaves both dates null for gerarRelatorio, and any other value is read as a start and an
        // end separated by ';'.
        LocalDate dataInicial = null, dataFinal = null;
        KeyValue valor = FiltrosRelatorioMeta2.getInstancia().getPeriodoSelecionado();

        if(valor.value.equals("todas")) {
            dataInicial = new LocalDate("2001-01-01");
            dataFinal = new LocalDate("2099-12-31");
        }
        else if(valor.value.equals("em_andamento")) {
            // Em andamento: as datas seguem nulas
        }
        else {
            // A value with no ';' makes index 1 throw, so every other period value must hold two
            // parts, each in the format converterStringEmDateSemHoraFormatoBanco reads.
            String dataInicialSt = valor.value.split(";")[0];
            String dataFinalSt = valor.value.split(";")[1];

            dataInicial = new LocalDate(Validacoes.converterStringEmDateSemHoraFormatoBanco(dataInicialSt));
            dataFinal = new LocalDate(Validacoes.converterStringEmDateSemHoraFormatoBanco(dataFinalSt));
        }

        // The report is read synchronously from the local database on the calling thread, with no
        // network call involved.
        ArrayList<Meta2> aMeta2 = DBMeta2.gerarRelatorio(dataInicial, dataFinal);

        // Metas
        ItemListAdapterMeta2 adapterRelatorioMeta = new ItemListAdapterMeta2(this, aMeta2);
        lvMetas.setAdapter(adapterRelatorioMeta);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK reruns the search, whatever the request code was; a cancelled filters
        // screen leaves the list unchanged.
        if(resultCode == RESULT_OK) {
            apresentarPesquisa();
        }
    }
}
