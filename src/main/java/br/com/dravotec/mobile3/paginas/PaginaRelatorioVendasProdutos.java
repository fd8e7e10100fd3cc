/*
 * Shows a sales-by-product report filtered by date range, city, region and supplier, with two
 * summary values whose meaning depends on the company. onCreate binds the views, loads the three
 * filter lists, attaches listeners and then runs the first search. A change to either date or a
 * selection in any autocomplete reruns apresentarPesquisa. That method reads every filter, queries
 * DBRelatorioVendasProdutos, refills the list and rewrites both labels and both totals. The filter
 * lists live in fields, and the search reads them to turn each typed choice into a code.
 */
package br.com.dravotec.mobile3.paginas;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.bd.DBCidade;
import br.com.dravotec.mobile3.bd.DBFornecedor;
import br.com.dravotec.mobile3.bd.DBRegiao;
import br.com.dravotec.mobile3.bd.DBRelatorioVendasProdutos;
import br.com.dravotec.mobile3.beans.Cidade;
import br.com.dravotec.mobile3.beans.Empresa;
import br.com.dravotec.mobile3.beans.Fornecedor;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.Regiao;
import br.com.dravotec.mobile3.beans.RelatorioVendasProduto;
import br.com.dravotec.mobile3.paginas.adapter.AutoCompleteListaAdapter;
import br.com.dravotec.mobile3.paginas.adapter.ItemListAdapterRelatorioListaVendasProdutos;
import br.com.dravotec.mobile3.validacoes.f;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PaginaRelatorioVendasProdutos extends Activity {

    /**
     * The two label views are rewritten on every search, because their wording depends on the
     * company branch taken there.
     */
    private TextView tvDataInicial, tvDataFinal, tvTotalVendas, tvTotalVendasLabel, tvTotalVerbasLabel, tvNr;
    private AutoCompleteTextView spCidade, spRegiao, spFornecedor;
    private ListView lvVendasPorProduto;
    /**
     * The lists start empty and are replaced in comfiguraSpinner. After that, index 0 of each list
     * holds the "all" placeholder, whose code is empty.
     */
    private ArrayList<Cidade> cidades = new ArrayList<>();
    private ArrayList<Regiao> regioes = new ArrayList<>();
    private ArrayList<Fornecedor> fornecedores = new ArrayList<>();
    private DBCidade dbCidade = new DBCidade();
    private DBRegiao dbRegiao = new DBRegiao();
    /**
     * One query object is kept for the activity's lifetime and reused by every search, both for
     * the report and for the coverage count.
     */
    private DBRelatorioVendasProdutos dbRelatorioVendasProdutos = new DBRelatorioVendasProdutos();
    private Date dataInicial, dataFinal;
    private TableLayout rlBotoes;
    /**
     * The codes are refreshed from the autocompletes at the start of each search and hold the last
     * filter that was used.
     */
    String codCid = "";
    String codReg = "";
    String codForn = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pagina_relatorio_vendas_produtos);

        if (!Global.getGlobal().isDebugging()) {
            new DefaultActivityExceptionHandler(this);
        }
        Global.verificaLogin();

        // comfiguraSpinner must run before the first search so that the autocompletes and their
        // lists match when the codes are read.
        instanciarObjetos();
        comfiguraSpinner();
        eventoTextView();
        apresentarPesquisa();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Global.verificaLogin();
    }

    private void instanciarObjetos() {
        rlBotoes = findViewById(R.id.tl_vendas_list_buttons);
        tvDataInicial = findViewById(R.id.tv_lista_vendas_produtos_data_inicial);
        tvDataFinal = findViewById(R.id.tv_lista_vendas_produtos_data_final);
        tvTotalVendas = findViewById(R.id.tv_vendas_produtos_total);
        tvTotalVerbasLabel = findViewById(R.id.tv_vendas_itens_nr_itens_label);
        tvTotalVendasLabel = findViewById(R.id.tv_vendas_produtos_total_label);
        tvNr = findViewById(R.id.tv_vendas_produtos_nr_itens);
        spCidade = findViewById(R.id.sp_lista_venda_produtos_cidades);
        spRegiao = findViewById(R.id.sp_lista_venda_produtos_regioes);
        spFornecedor = findViewById(R.id.sp_lista_venda_produtos_fornecedor);
        lvVendasPorProduto = findViewById(R.id.lv_lista_venda_produtos_lista);
        Date data = new Date();

        // The default range is the first day of the month up to today. It is set before the
        // watchers are attached, so it does not start a search.
        tvDataInicial.setText(f.converterDateEmStringSemHora(f.primeiroDiaDoMes()));
        tvDataFinal.setText(f.converterDateEmStringSemHora(data));

        // The extra section is made visible only when f.in accepts the two company flags and the
        // isTablet resource is not "S"; otherwise the layout's own visibility stands.
        if (f.in(Empresa.isCORSAN(), Empresa.isARMAZEMDOSCOSMETICOS()) && !(getString(R.string.isTablet).equals("S"))) {
            findViewById(R.id.rl_lista_vendas_3).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both date views open f.numberPicker when tapped, and both watchers rerun the search on any
     * text change, whatever set the text.
     */
    public void eventoTextView() {
        tvDataInicial.setClickable(true);
        tvDataInicial.setOnClickListener(view -> f.numberPicker(PaginaRelatorioVendasProdutos.this, tvDataInicial));

        tvDataFinal.setClickable(true);
        tvDataFinal.setOnClickListener(view -> f.numberPicker(PaginaRelatorioVendasProdutos.this, tvDataFinal));

        tvDataInicial.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                apresentarPesquisa();
            }
        });

        tvDataFinal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                apresentarPesquisa();
            }
        });
    }

    public void apresentarPesquisa() {

        dataInicial = f.converterStringEmDateSemHora(tvDataInicial.getText().toString());
        dataFinal = f.converterStringEmDateSemHora(tvDataFinal.getText().toString());

        // The range is converted once and reused for the main report and, in the one branch, for
        // the coverage query.
        String dtInicial = f.converterDateEmStringFormatoBanco(dataInicial);
        String dtFinal = f.converterDateEmStringFormatoBanco(dataFinal);

        // Each code comes from matching the autocomplete text against its list;
        // f.getValorAutoComplete decides what an unmatched entry yields.
        codCid = f.getValorAutoComplete(spCidade, cidades);
        codReg = f.getValorAutoComplete(spRegiao, regioes);
        codForn = f.getValorAutoComplete(spFornecedor, fornecedores);

        List<RelatorioVendasProduto> relatorioVendasProduto = new ArrayList<RelatorioVendasProduto>();

        relatorioVendasProduto = dbRelatorioVendasProdutos.gerarRelatorio(dtInicial, dtFinal, codCid, codReg, codForn);

        ItemListAdapterRelatorioListaVendasProdutos relatorioListaVendasProdutosAdapter =
                new ItemListAdapterRelatorioListaVendasProdutos(this, relatorioVendasProduto);

        // A new adapter per search replaces the old rows.
        lvVendasPorProduto.setAdapter(relatorioListaVendasProdutosAdapter);

        // All three sums are always computed, but each branch displays only two of them.
        double totalValor = 0, totalVerbaGerada = 0;
        int qtdeItens = 0;

        for (RelatorioVendasProduto objeto : relatorioVendasProduto) {
            totalValor += objeto.getTOTAL_VENDAS();
            totalVerbaGerada += objeto.getVERBA_GERADA();
            // Example: rows with QTD_ITENS 3 and 4 give qtdeItens 7, which is shown only in the
            // UNIDOS_SABAO branch.
            qtdeItens += objeto.getQTD_ITENS();
        }

        // For this company, the label and value pairs are changed to an item count and a coverage
        // count.
        if (Empresa.isUNIDOS_SABAO()) {
            tvTotalVerbasLabel.setText("Total Itens:");
            tvTotalVendasLabel.setText("Total Cobertura:");
            tvNr.setText(Integer.toString(qtdeItens));

            //para carregar cobertura
            int totCobertura = dbRelatorioVendasProdutos.positivacao(dtInicial, dtFinal, codCid, codReg);
            tvTotalVendas.setText(Integer.toString(totCobertura));
        } else {
            // The default labels are written explicitly so that the text always matches the
            // currency values beside it.
            tvTotalVerbasLabel.setText("Verba Gerada:");
            tvTotalVendasLabel.setText("Total:");
            tvNr.setText(NumberFormat.getCurrencyInstance().format(totalVerbaGerada));
            tvTotalVendas.setText(NumberFormat.getCurrencyInstance().format(totalValor));
        }
    }

    public void comfiguraSpinner() {
        // The city list is copied into a new ArrayList so the placeholder can be inserted at the
        // front.
        cidades = new ArrayList<>(dbCidade.getCidades());
        Cidade cidadeVazia = new Cidade();
        cidadeVazia.setCOD_CID("");
        cidadeVazia.setNOM_CID("TODAS");
        cidades.add(0, cidadeVazia);
        AutoCompleteListaAdapter<Cidade> adapterCidades = new AutoCompleteListaAdapter<>(this, cidades, false);
        spCidade.setAdapter(adapterCidades);
        // Choosing a city reruns the search through the callback. The numeric and boolean
        // arguments are passed on to f.configuraAutoComplete as they stand.
        f.configuraAutoComplete(spCidade, 2, false, () -> apresentarPesquisa());

        // When the company's bloqVendRegiao flag is set, only the regions for the logged-in user's
        // COD_FUNC are loaded. Otherwise an empty code is passed.
        if (Global.getGlobal().getEmpresa().bloqVendRegiao()) {
            regioes = new ArrayList<Regiao>(dbRegiao.getRegioes(Global.getGlobal().getUsuario().getCOD_FUNC()));
        } else {
            regioes = new ArrayList<Regiao>(dbRegiao.getRegioes(""));
        }

        Regiao regVazia = new Regiao();
        regVazia.setCOD_REG("");
        regVazia.setNOM_REG("TODAS");
        regioes.add(0, regVazia);
        AutoCompleteListaAdapter<Regiao> adapterRegioes = new AutoCompleteListaAdapter<>(this, regioes, true);
        spRegiao.setAdapter(adapterRegioes);
        f.configuraAutoComplete(spRegiao, 0, true, () -> apresentarPesquisa());

        DBFornecedor dbFornecedores = new DBFornecedor();
        fornecedores = new ArrayList<>(dbFornecedores.getFornecedores(false));
        Fornecedor fornVazio = new Fornecedor();
        fornVazio.setCOD_FORN("");
        fornVazio.setRAZAO_SOC("TODOS");
        fornVazio.setNOME_FAN("TODOS");
        fornecedores.add(0, fornVazio);
        AutoCompleteListaAdapter<Fornecedor> adapterFornecedores = new AutoCompleteListaAdapter<>(this, fornecedores, true);
        spFornecedor.setAdapter(adapterFornecedores);
        f.configuraAutoComplete(spFornecedor, 0, true, () -> apresentarPesquisa());
    }
}
