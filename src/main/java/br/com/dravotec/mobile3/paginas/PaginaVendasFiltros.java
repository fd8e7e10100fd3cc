/*
 * Lets the user edit the shared sales filters held by the FiltrosVendas singleton: supplier,
 * brand, group, subgroup, product types and a customer-products flag. onCreate copies the saved
 * filters into fields, builds the screen and the combos from local DB lists, then wires the
 * buttons. Choosing a supplier rebuilds the group combo, and choosing a group rebuilds the
 * subgroup combo, so the three form a cascade. Save, close and back all write the selected codes
 * back to FiltrosVendas and finish with RESULT_OK.
 */
package br.com.dravotec.mobile3.paginas;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.bd.DBFornecedor;
import br.com.dravotec.mobile3.bd.DBGrupo;
import br.com.dravotec.mobile3.bd.DBMarca;
import br.com.dravotec.mobile3.bd.DBSubgrupo;
import br.com.dravotec.mobile3.beans.AutoCompleteItem;
import br.com.dravotec.mobile3.beans.FiltrosVendas;
import br.com.dravotec.mobile3.beans.Fornecedor;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.GrupoProduto;
import br.com.dravotec.mobile3.beans.Marca;
import br.com.dravotec.mobile3.beans.SubgrupoProduto;
import br.com.dravotec.mobile3.paginas.adapter.ItemListAdapterFornecedores;
import br.com.dravotec.mobile3.paginas.adapter.ItemListAdapterGrupos;
import br.com.dravotec.mobile3.paginas.adapter.ItemListAdapterMarcas;
import br.com.dravotec.mobile3.paginas.adapter.ItemListAdapterSubgrupos;
import br.com.dravotec.mobile3.paginas.components.AlertaMultiplaEscolha;

import java.util.ArrayList;
import java.util.List;

/**
 * Every exit path saves the filters, so there is no way to leave this screen and discard edits.
 */
public class PaginaVendasFiltros extends Activity {

    private TextView tvFornecedor;
    private TextView tvSubgrupo;
    private TextView tvTipo;
    private TextView tvGrupo;
    private TextView tvMarca;
    private TextView tvProdutosClienteDesc;
    private Button btnSalvar;
    private Button btnFechar;
    private CheckBox ckProdutosCliente;
    private CheckBox ckProdutosPromocao;

    private Spinner spFornecedor;
    private Spinner spGrupo;
    private Spinner spSubgrupo;
    private TextView spTipos;
    private Spinner spMarca;

    private String filtroFornecedor = "";
    private String filtroMarca = "";
    private String filtroGrupo = "";
    private String filtroSubgrupo = "";
    /**
     * The type selection list. It is replaced whenever the dialog is confirmed and is read by
     * getStringTipos to build the summary text.
     */
    private ArrayList<AutoCompleteItem> filtroTipos = new ArrayList<>();
    private boolean filtroApenasProdutosDoCliente;
    private boolean filtroApenasProdutosComPromocao;

    /**
     * Adapters are kept in fields because salvarFechar reads the chosen item from them by spinner
     * position.
     */
    private ItemListAdapterFornecedores adFornecedor;
    private ItemListAdapterGrupos adGrupo;
    private ItemListAdapterSubgrupos adSubgrupo;
    private ItemListAdapterMarcas adMarca;


    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android requires requestWindowFeature to be called before setContentView, so this order
        // must be kept.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.pagina_vendas_filtros);

        // The DefaultActivityExceptionHandler is created for this activity only when Global is not
        // in debugging mode.
        if (!Global.getGlobal().isDebugging())
            new DefaultActivityExceptionHandler(this);

        // regastarConfiguracoes must run before instanciarObjetos, because the combo setup uses
        // the filtro fields to preselect the saved codes.
        regastarConfiguracoes();
        instanciarObjetos();
        eventoBotoes();
    }

    public void instanciarObjetos(){
        tvFornecedor = (TextView) findViewById(R.id.tv_vendas_filtros_fornecedor);
        tvMarca = (TextView) findViewById(R.id.tv_vendas_filtros_marca);
        tvGrupo = (TextView) findViewById(R.id.tv_vendas_filtros_grupo);
        tvSubgrupo = (TextView) findViewById(R.id.tv_vendas_filtros_subgrupo);

        tvTipo = (TextView) findViewById(R.id.tv_vendas_filtros_tipo);
        tvProdutosClienteDesc = (TextView) findViewById(R.id.tv_vendas_filtros_produtos_cliente_desc);
        // The month count is taken from the company settings in Global each time the screen is
        // built.
        tvProdutosClienteDesc.setText("Considera vendas dos ultimos " +
                Global.getGlobal().getEmpresa().mesesConsideradosListagemProdutosVendas() + " meses que estão no aparelho.");
        ckProdutosCliente = (CheckBox) findViewById(R.id.ck_vendas_filtros_produtos_cliente);
        ckProdutosPromocao = (CheckBox) findViewById(R.id.ck_vendas_filtros_produtos_promocao);

        btnSalvar = (Button) findViewById(R.id.btn_vendas_filtros_salvar);
        btnFechar = (Button) findViewById(R.id.btn_vendas_filtros_fechar);

        spFornecedor = (Spinner) findViewById(R.id.sp_vendas_filtros_fornecedor);
        spMarca = (Spinner) findViewById(R.id.sp_vendas_filtros_marca);
        spGrupo = (Spinner) findViewById(R.id.sp_vendas_filtros_grupo);
        spSubgrupo = (Spinner) findViewById(R.id.sp_vendas_filtros_subgrupo);
        // spTipos is a plain TextView. It opens a multiple-choice dialog when clicked instead of
        // acting as a spinner.
        spTipos = (TextView) findViewById(R.id.ck_vendas_filtros_tipo);

        // The promotion checkbox is hidden, but its loaded state is still restored and saved by
        // salvarFechar.
        ckProdutosPromocao.setVisibility(View.GONE);

        configurarComboFornecedor();
        configurarComboMarca();
        configurarTextView();
    }

    public void configurarComboFornecedor(){
        List<Fornecedor> lista = new DBFornecedor().getFornecedores(true);
        Fornecedor todos = new Fornecedor();
        todos.setCOD_FORN("");
        todos.setNOME_FAN("TODOS");
        todos.setRAZAO_SOC("TODOS");
        todos.setBLOQ_VENDEDOR("N");
        todos.setBLOQ_CIDADE("N");
        lista.add(0,todos);

        adFornecedor = new ItemListAdapterFornecedores(this.getApplicationContext(),lista);

        spFornecedor.setAdapter(adFornecedor);
        spFornecedor.setSelection(adFornecedor.findIndexByCod(filtroFornecedor));
        // Android reports the initial selection to this listener once the spinner is laid out.
        // That first call is what builds the group combo.
        spFornecedor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The filter value is read from the code TextView of the selected row view, not
                // from the adapter item.
                TextView tv = (TextView) arg1.findViewById(R.id.tv_grupo_clientes_codigo);
                String value = tv.getText().toString();

                filtroFornecedor = value;
                // The group combo is rebuilt for the new supplier. filtroGrupo is kept, so the
                // previous group is reselected if it appears in the new list.
                configurarComboGrupo();
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    public void configurarComboGrupo(){
        // No blank entry is prepended here; the list is exactly what DBGrupo returns for the
        // current supplier code.
        List<GrupoProduto> grupos = new DBGrupo().getGruposFornecedor(filtroFornecedor);
        adGrupo = new ItemListAdapterGrupos(this.getApplicationContext(),grupos);

        spGrupo.setAdapter(adGrupo);
        spGrupo.setSelection(adGrupo.findIndexByCod(filtroGrupo));
        spGrupo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                TextView tv = (TextView) arg1.findViewById(R.id.tv_grupo_clientes_codigo);
                String value = tv.getText().toString();

                filtroGrupo = value;
                // This rebuilds the subgroups for the chosen group and finishes the supplier,
                // group and subgroup cascade.
                configurarComboSubgrupo();
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    public void configurarComboSubgrupo(){
        List<SubgrupoProduto> lista = new DBSubgrupo().getSubgruposPorGrupo(filtroGrupo);
        SubgrupoProduto todos = new SubgrupoProduto();
        todos.setCOD_SGRUP("");
        todos.setDESCRICAO("TODOS");
        lista.add(0,todos);

        adSubgrupo = new ItemListAdapterSubgrupos(this.getApplicationContext(),lista);

        spSubgrupo.setAdapter(adSubgrupo);
        spSubgrupo.setSelection(adSubgrupo.findIndexByCod(filtroSubgrupo));
        spSubgrupo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                TextView tv = (TextView) arg1.findViewById(R.id.tv_grupo_clientes_codigo);
                String value = tv.getText().toString();

                filtroSubgrupo = value;
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    public void configurarComboMarca(){
        List<Marca> lista = new DBMarca().getMarcas();
        Marca todos = new Marca();
        todos.setCOD_MARCA("");
        todos.setDESCRICAO("TODAS");
        // Brands do not depend on the other combos, so this list is built only once, in
        // instanciarObjetos.
        lista.add(0,todos);

        adMarca = new ItemListAdapterMarcas(this.getApplicationContext(),lista);

        spMarca.setAdapter(adMarca);
        spMarca.setSelection(adMarca.findIndexByCod(filtroMarca));
        spMarca.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                TextView tv = (TextView) arg1.findViewById(R.id.tv_grupo_clientes_codigo);
                String value = tv.getText().toString();

                filtroMarca = value;
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    public void configurarTextView(){
        spTipos.setText(getStringTipos());
        spTipos.setOnClickListener(view -> {
            ArrayList<AutoCompleteItem> lista = new ArrayList<>();
            lista.add(new AutoCompleteItem("", "TODOS"));
            lista.add(new AutoCompleteItem("light", "LIGHT"));
            lista.add(new AutoCompleteItem("diet", "DIET"));
            lista.add(new AutoCompleteItem("integral", "INTEGRAL"));
            lista.add(new AutoCompleteItem("organico", "ORGÂNICO"));
            lista.add(new AutoCompleteItem("zero_acucar", "ZERO AÇÚCAR"));
            lista.add(new AutoCompleteItem("vegano", "VEGANO"));
            lista.add(new AutoCompleteItem("proteico", "PROTEICO"));
            lista.add(new AutoCompleteItem("sem_gluten", "SEM GLÚTEN"));
            lista.add(new AutoCompleteItem("sem_lactose", "SEM LACTOSE"));

            new AlertaMultiplaEscolha(this)
                .setTitulo("Selecione os tipos.")
                .setItens(lista, FiltrosVendas.getInstance().getTipos())
                .setOnConfirm(listaEscolha -> {
                    // Types are written to FiltrosVendas here, when the dialog is confirmed;
                    // salvarFechar does not set them.
                    FiltrosVendas.getInstance().setTipos(listaEscolha);
                    filtroTipos = FiltrosVendas.getInstance().getTipos();

                    spTipos.setText(getStringTipos());
                })
                .show();
        });

        ckProdutosCliente.setChecked(filtroApenasProdutosDoCliente);
        // These listeners keep the boolean fields current. salvarFechar, however, reads the
        // checkboxes directly.
        ckProdutosCliente.setOnCheckedChangeListener((compoundButton, isChecked) -> filtroApenasProdutosDoCliente = isChecked);

        ckProdutosPromocao.setChecked(filtroApenasProdutosComPromocao);
        ckProdutosPromocao.setOnCheckedChangeListener((compoundButton, isChecked) -> filtroApenasProdutosComPromocao = isChecked);
    }

    public void eventoBotoes(){
        btnSalvar.setOnClickListener(view -> {
            salvarFechar();
        });

        // Close saves exactly like Save does.
        btnFechar.setOnClickListener(view -> {
            salvarFechar();
        });
    }

    private void salvarFechar(){
        FiltrosVendas.getInstance()
                .setForn(adFornecedor.getItem(spFornecedor.getSelectedItemPosition()).getCOD_FORN())
                .setGrupo(adGrupo.getItem(spGrupo.getSelectedItemPosition()).getCOD_GRUP())
                .setSubgrupo(adSubgrupo.getItem(spSubgrupo.getSelectedItemPosition()).getCOD_SGRUP())
                .setMarca(adMarca.getItem(spMarca.getSelectedItemPosition()).getCOD_MARCA())
                .setApenasProdutosDoCliente(ckProdutosCliente.isChecked())
                .setApenasProdutosComPromocao(ckProdutosPromocao.isChecked());

        // RESULT_OK tells the caller that the filters in FiltrosVendas may have changed.
        setResult(RESULT_OK);
        finish();
    }

    public void regastarConfiguracoes(){
        filtroFornecedor = FiltrosVendas.getInstance().getForn();
        filtroGrupo = FiltrosVendas.getInstance().getGrupo();
        filtroSubgrupo = FiltrosVendas.getInstance().getSubgrupo();
        filtroMarca = FiltrosVendas.getInstance().getMarca();
        filtroTipos = FiltrosVendas.getInstance().getTipos();
        filtroApenasProdutosDoCliente = FiltrosVendas.getInstance().isApenasProdutosDoCliente();
        filtroApenasProdutosComPromocao = FiltrosVendas.getInstance().isApenasProdutosComPromocao();
    }

    /**
     * Back goes through salvarFechar instead of the default finish, so the current selections are
     * stored.
     */
    @Override
    public void onBackPressed() {
        salvarFechar();
    }

    public String getStringTipos() {
        String retorno = "";

        for (AutoCompleteItem item: filtroTipos) {
            if (item.key.isEmpty()) {
                return "TODOS";
            } else {
                retorno += item.valor + ", ";
            }
        }

        return retorno;
    }
}
