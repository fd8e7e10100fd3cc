/*
 * Builds the report menu during creation from two parallel lists: titles for the ArrayAdapter and
 * activity classes to open. adicionar appends to both at once, so a row's position selects its
 * class. Which entries appear depends on company settings read from Global once, in onCreate.
 */
package br.com.dravotec.mobile3.paginas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.beans.Empresa;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.ArrayList;

/**
 * Lista dos relatorios; cada item abre a pagina do relatorio. Meta2 so aparece para empresas que usam
 * Meta2, e a comissao das empresas UNIDOS tem a sua pagina propria.
 */
public class PaginaRelatorios extends Activity {

    private ListView lvRelatorios;
    private ArrayList<String> titulos = new ArrayList<>();
    /**
     * Parallel to titulos: index i in both lists describes the same row.
     */
    private ArrayList<Class<?>> paginas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The fullscreen flags, like the no-title feature, are set before setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pagina_relatorios);

        if (!Global.getGlobal().isDebugging()) {
            new DefaultActivityExceptionHandler(this);
        }
        Global.verificaLogin();

        instanciarObjetos();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Global.verificaLogin();
    }

    private void instanciarObjetos() {
        lvRelatorios = findViewById(R.id.lv_relatorios);

        adicionar("Vendas", PaginaRelatorioVendas.class);
        adicionar("Vendas por Produto", PaginaRelatorioVendasProdutos.class);
        adicionar("Vendas por Fornecedor", PaginaRelatorioVendasFornecedor.class);
        adicionar("Verba", PaginaRelatorioVerba.class);
        adicionar("Títulos", PaginaRelatorioTitulos.class);
        adicionar("Planejamento Diário de Vendas", PaginaRelatorioPlanejamentoDiarioVendas.class);
        adicionar("Metas", PaginaMetas.class);
        // When the company does not use Meta2, this entry is left out and every later row moves up
        // one position; the parallel lists stay aligned anyway.
        if (Global.getGlobal().getEmpresa().usaMeta2()) {
            adicionar("Metas 2", PaginaRelatorioMeta2.class);
        }
        adicionar("Metas do Site", PaginaRelatorioMetasSite.class);
        // Either branch adds one "Comissão" row; only the page it opens differs.
        if (f.in(Empresa.isUNIDOS_VELA(), Empresa.isUNIDOS_SABAO())) {
            adicionar("Comissão", PaginaRelatorioComissaoUnidos.class);
        } else {
            adicionar("Comissão", PaginaRelatorioComissao.class);
        }
        adicionar("Contas a Pagar", PaginaRelatorioContasPagar.class);
        adicionar("Contas a Receber", PaginaRelatorioContasReceber.class);

        lvRelatorios.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titulos));
        lvRelatorios.setOnItemClickListener((parent, view, position, id) ->
                startActivity(new Intent(PaginaRelatorios.this, paginas.get(position))));
    }

    private void adicionar(String titulo, Class<?> pagina) {
        // Both lists must grow together; adding to only one would send every later click to the
        // wrong page.
        titulos.add(titulo);
        paginas.add(pagina);
    }
}
