/*
 * Lets the user choose a report period from the list held by the FiltrosRelatorioMeta2 singleton
 * and writes the choice back there. onCreate loads the stored value, binds the views, fills the
 * spinner from getDatas with the stored period preselected, and then wires the buttons. Save,
 * close and the back key all go through salvarFechar, which stores the spinner position and
 * returns RESULT_OK, so the caller reads the new period from the singleton.
 */
package br.com.dravotec.mobile3.paginas;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.beans.FiltrosRelatorioMeta2;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.paginas.adapter.ItemListAdapterKeyValue;

public class PaginaRelatorioMeta2Filtros extends Activity {
    private Button btnSalvar;
    private Button btnFechar;
    private Spinner spPeriodos;

    private ItemListAdapterKeyValue adPeriodos;

    /**
     * Starts as the stored period's value and is then replaced by the code text of each row the
     * user selects.
     */
    private String filtroPeriodo = "";

    private TextView tvProdutosClienteDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.pagina_relatorio_meta2_filtros);

        if (!Global.getGlobal().isDebugging()) {
            new DefaultActivityExceptionHandler(this);
        }

        regastarConfiguracoes();
        instanciarObjetos();
        // Must follow instanciarObjetos, which is where the buttons are looked up; before it they
        // are null.
        eventoBotoes();
    }

    public void instanciarObjetos() {
        btnSalvar = findViewById(R.id.btn_relatorio_meta2_filtros_salvar);
        btnFechar = findViewById(R.id.btn_relatorio_meta2_filtros_fechar);
        spPeriodos = findViewById(R.id.sp_relatorio_meta2_filtros_periodo);

        configurarComboPeriodo();
    }

    public void configurarComboPeriodo() {
        adPeriodos = new ItemListAdapterKeyValue(getApplicationContext(), FiltrosRelatorioMeta2.getInstancia().getDatas());
        spPeriodos.setAdapter(adPeriodos);
        // Preselects the row whose key matches the stored period, so the page opens on the last
        // saved choice.
        spPeriodos.setSelection(
                adPeriodos.findIndexByKey(
                        FiltrosRelatorioMeta2.getInstancia().getPeriodoSelecionado().key
                )
        );
        spPeriodos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The row view built by ItemListAdapterKeyValue has to contain this id, or
                // findViewById returns null here.
                TextView tvCodigo = arg1.findViewById(R.id.tv_grupo_clientes_codigo);
                filtroPeriodo = tvCodigo.getText().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    public void eventoBotoes() {
        btnSalvar.setOnClickListener(v -> salvarFechar());
        btnFechar.setOnClickListener(v -> salvarFechar());
    }

    private void salvarFechar() {
        // Saves the position, not filtroPeriodo, so the index must match the order of the getDatas
        // list the adapter was built from.
        FiltrosRelatorioMeta2.getInstancia().setPeriodoSelecionado(spPeriodos.getSelectedItemPosition());

        setResult(RESULT_OK);
        finish();
    }

    public void regastarConfiguracoes() {
        filtroPeriodo = FiltrosRelatorioMeta2.getInstancia().getPeriodoSelecionado().value;
    }

    @Override
    public void onBackPressed() {
        salvarFechar();
    }
}
