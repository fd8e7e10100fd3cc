/*
 * Lists products from the local database, filtered by search words, supplier and product group,
 * and shares a link to one supplier's product list. Typing in the search box sets pesquisa after a
 * short pause, and the spinner selections set codForn and codGrup. Each of these paths ends in
 * apresentarProdutos, which reads those three fields and rebuilds the list. Tapping a row opens
 * that product's image when the file is on the device. The export button calls exportarProdutos
 * twice: the first call picks a price table in a dialog, and the second uses the chosen key to
 * build and share the message.
 */
package br.com.dravotec.mobile3.paginas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.bd.DBFornecedor;
import br.com.dravotec.mobile3.bd.DBGrupo;
import br.com.dravotec.mobile3.bd.DBProduto;
import br.com.dravotec.mobile3.beans.AutoCompleteItem;
import br.com.dravotec.mobile3.beans.Empresa;
import br.com.dravotec.mobile3.beans.Fornecedor;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.GrupoProduto;
import br.com.dravotec.mobile3.beans.Produto;
import br.com.dravotec.mobile3.beans.Venda;
import br.com.dravotec.mobile3.paginas.adapter.ItemListAdapterFornecedores;
import br.com.dravotec.mobile3.paginas.adapter.ItemListAdapterGrupos;
import br.com.dravotec.mobile3.paginas.adapter.ItemListAdapterProduto;
import br.com.dravotec.mobile3.paginas.components.AlertaList;
import br.com.dravotec.mobile3.validacoes.f;

import com.embarcadero.javaandroid.Base64;
import com.embarcadero.javaandroid.TJSONObject;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class PaginaListaProdutos extends Activity {

    /**
     * Replaced with a fresh query result on every call to apresentarProdutos.
     */
    private ArrayList<Produto> produtos = new ArrayList<>();
    private DBProduto bdProduto = new DBProduto();
    private DBFornecedor dbFornecedor = new DBFornecedor();
    private DBGrupo dBGrupo = new DBGrupo();
    private RelativeLayout rlFornecedor;
    private RelativeLayout rlGrupo;
    private EditText etPesquisa;
    private ListView listaProdutos;
    private Spinner spFornecedor;
    private Spinner spGrupo;
    private ItemListAdapterFornecedores adFornecedor;
    private ItemListAdapterGrupos adGrupo;
    private ImageButton btnExportarProdutos;
    /**
     * Search words; null until the first text change schedules a search.
     */
    private String[] pesquisa;
    private String codForn;
    private String codGrup;
    /**
     * Created on the main thread, so the delayed search runs there and may touch the views.
     */
    private final Handler handlerPesquisa = new Handler();
    private Runnable runnablePesquisa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.pagina_produtos_list);

        if (!Global.getGlobal().isDebugging()) {
            new DefaultActivityExceptionHandler(this);
        }
        Global.verificaLogin();
        Global.getGlobal().venda = new Venda();

        this.rlFornecedor = this.findViewById(R.id.tl_produtos_list_pesquisa_fornecedor);
        this.rlGrupo = this.findViewById(R.id.rl_produtos_list_pesquisa_grupo_produto);
        this.etPesquisa = this.findViewById(R.id.et_produtos_list_pesquisa);
        this.listaProdutos = this.findViewById(R.id.lv_produtos_list_lista);
        this.spFornecedor = this.findViewById(R.id.sp_produtos_list_fornecedor);
        this.spGrupo = this.findViewById(R.id.sp_produtos_list_grupo_produto);
        this.btnExportarProdutos = this.findViewById(R.id.btn_exportar_produtos);

        this.etPesquisa.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence ss, int start, int before, int count) {
                final String s = ss.toString();
                // Cancels the search scheduled by the previous keystroke, so only the last change
                // within 300 ms runs; typing "abc" quickly gives one search, not three.
                handlerPesquisa.removeCallbacks(runnablePesquisa);
                runnablePesquisa = () -> {
                    // Splits on single spaces, so "leite  integral" gives {"leite", "",
                    // "integral"}, and an empty box gives {""}.
                    pesquisa = s.split(" ");
                    apresentarProdutos();
                };
                handlerPesquisa.postDelayed(runnablePesquisa, 300);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //region FORNECEDORES
        final List<Fornecedor> forns = this.dbFornecedor.getFornecedores(false);
        // Inserted at position 0 with an empty code, so the spinner opens on the unfiltered
        // choice.
        Fornecedor forn = new Fornecedor();
        forn.setCOD_FORN("");
        forn.setNOME_FAN("TODOS");
        forns.add(0, forn);

        this.adFornecedor = new ItemListAdapterFornecedores(this.getApplicationContext(), forns);
        this.spFornecedor.setAdapter(this.adFornecedor);
        this.spFornecedor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The code is read from the row view rather than from forns, so the adapter's row
                // layout must contain this TextView id.
                TextView tvCodigo = view.findViewById(R.id.tv_grupo_clientes_codigo);
                codForn = tvCodigo.getText().toString();
                apresentarProdutos();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //endregion

        //region GRUPOS
        final List<GrupoProduto> grupos = this.dBGrupo.getGrupos();
        GrupoProduto grupo = new GrupoProduto();
        grupo.setCOD_GRUP("");
        grupo.setDESCRICAO("TODOS");
        grupos.add(0, grupo);

        this.adGrupo = new ItemListAdapterGrupos(this, grupos);
        this.spGrupo.setAdapter(this.adGrupo);
        this.spGrupo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextView tvCodigo = view.findViewById(R.id.tv_grupo_clientes_codigo);
                codGrup = tvCodigo.getText().toString();
                apresentarProdutos();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //endregion

        btnExportarProdutos.setOnClickListener(view -> {
            exportarProdutos(codForn, true, "");
        });

        // The company checks decide which filter rows show: the supplier filter for the first set,
        // the group filter for the second, and neither otherwise.
        if (f.in(Empresa.isMONGOIOS(), Empresa.isCENTAURO_VC(), Empresa.isCENTAURO_SUL(), Empresa.isUNIDOS_VELA(), Empresa.isUNIDOS_SABAO())) {
            this.rlFornecedor.setVisibility(View.VISIBLE);
            this.rlGrupo.setVisibility(View.GONE);
        } else if (f.in(Empresa.isJOLBRINK())) {
            this.rlFornecedor.setVisibility(View.GONE);
            this.rlGrupo.setVisibility(View.VISIBLE);
        } else {
            this.rlFornecedor.setVisibility(View.GONE);
            this.rlGrupo.setVisibility(View.GONE);
            // setText fires the TextWatcher, so a first listing is scheduled 300 ms later with
            // pesquisa set to {""}.
            this.etPesquisa.setText("");
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        Global.verificaLogin();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending search so it does not run after the activity is destroyed.
        if (this.runnablePesquisa != null) handlerPesquisa.removeCallbacks(this.runnablePesquisa);
    }

    private void apresentarProdutos() {
        this.produtos = bdProduto.getTodosProdutos(this.pesquisa, this.codForn, this.codGrup, f.parseIntDef(Global.getGlobal().getConfiguracao().getNR_REGISTROS(), 200));
        // The whole list and its adapter are rebuilt on every search or filter change.
        this.listaProdutos.setAdapter(new ItemListAdapterProduto(this, this.produtos));

        // The click listener is set again on each rebuild; it reads the image path from the tapped
        // row's TextView, not from produtos.
        this.listaProdutos.setOnItemClickListener((arg0, v, arg2, arg3) -> {
            String path = ((TextView) v.findViewById(R.id.tv_produto_list_imagem_path)).getText().toString();
            boolean exists = (new File(path)).exists();
            // Opens the image viewer only when the path names an existing file; an empty path or a
            // missing file shows an alert instead.
            if (path != null && !path.isEmpty() && exists) {
                final Intent it = new Intent(PaginaListaProdutos.this, PaginaApresentaImagens.class);
                it.putExtra("image", path);
                PaginaListaProdutos.this.startActivity(it);
            } else {
                f.exibeAlerta(PaginaListaProdutos.this, "Imagem indisponível!");
            }
        });
    }

    /**
     * With tabela true, this only asks for a price table and returns. The dialog's confirm calls
     * back with tabela false and the chosen key as precoTitle, and that call builds and shares the
     * link. The server and supplier checks run on both calls.
     */
    private void exportarProdutos(String codForn, boolean tabela, String precoTitle) {
        try {
            if (Global.getGlobal().getConfiguracao().getIP_SGI() == null || Global.getGlobal().getConfiguracao().getIP_SGI().isEmpty()) {
                f.exibeAlerta(PaginaListaProdutos.this, "Informe o IP/HOST SGI na tela de configurações antes de usar esta função.");
                return;
            }
            if (codForn == null || codForn.isEmpty()) {
                f.exibeAlerta(this, "Fornecedor não informado.");
                return;
            }

            Fornecedor forn = this.dbFornecedor.getFornecedor(codForn);
            if (forn == null) {
                f.exibeAlerta(this, "Fornecedor não encontrado.");
                return;
            }
            if (tabela) {
                List<AutoCompleteItem> tipos = new ArrayList<>();
                // Keys differ by company: three numbered tables for one company, and otherwise key
                // "2" labelled CPF and key "1" labelled CNPJ.
                if (Empresa.isUNIDOS_VELA()) {
                    tipos.add(new AutoCompleteItem("1", "Tabela 1"));
                    tipos.add(new AutoCompleteItem("2", "Tabela 2"));
                    tipos.add(new AutoCompleteItem("3", "Tabela 3"));
                } else {

                    tipos.add(new AutoCompleteItem("2", "CPF"));
                    tipos.add(new AutoCompleteItem("1", "CNPJ"));
                }
                new AlertaList(this).setItens(tipos).setTitulo("Selecione a tabela de preço a ser exibida:").setOnConfirm(p -> {
                    exportarProdutos(codForn, false, p.key);
                }).show();
                return;
            }

            // Parameters carried by the shared link, including a fixed period of 180 and the
            // chosen price key.
            TJSONObject recurso = new TJSONObject();
            recurso.addPairs("tipo", "fornecedor");
            recurso.addPairs("periodo", 180);
            recurso.addPairs("cod_forn", codForn);
            recurso.addPairs("dominio", Global.getGlobal().getConfiguracao().getIP_SGI());
            recurso.addPairs("rota", "sugestao-compras");
            recurso.addPairs("preco", precoTitle);
            recurso.addPairs("empresa", Global.getGlobal().getEmpresa().getCLIENTE());

            // The JSON text is Base64-encoded and then URL-encoded, so characters such as '+', '/'
            // and '=' survive as a query parameter value.
            String link = "http://app.vendas.example/redirecionar?parametros=" + URLEncoder.encode(Base64.encode(recurso.toString()), "utf-8");
            String nomeVendedor = Global.getGlobal().getUsuario().getNOME_FUNC();
            if (nomeVendedor == null || nomeVendedor.isEmpty()) {
                // Falls back to the nickname when the employee name is null or empty.
                nomeVendedor = Global.getGlobal().getUsuario().getAPELIDO();
            }

            // The message holds the trade name between asterisks, then the supplier and seller
            // names, then the link on its own line.
            String msg = "*" + Global.getGlobal().getEmpresa().getFANTASIA() + "*\nSegue a lista de produtos da " + forn.getNOME_FAN() + ", eu " + nomeVendedor + " estarei à sua disposição.\n" + link;

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
            shareIntent.setType("text/plain");
            // The chooser lets the user pick any app that accepts plain text.
            startActivity(Intent.createChooser(shareIntent, null));
        } catch (Exception e) {
            // Any exception, including the checked one that URLEncoder.encode declares, ends here
            // with one generic alert.
            f.exibeAlerta(PaginaListaProdutos.this, "Falha ou gerar link");
        }
    }
}
