package br.com.dravotec.mobile3.paginas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.bd.DBContasReceber;
import br.com.dravotec.mobile3.beans.Cidade;
import br.com.dravotec.mobile3.beans.ContasReceber;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.paginas.adapter.ItemListAdapterCidades;
import br.com.dravotec.mobile3.paginas.adapter.ItemListAdapterRelatorioListaTitulos;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lists receivable titles by city and sort order. When receiving is enabled, the selected title
 * can be opened in PaginaReceberTitulo.
 */
public class PaginaRelatorioTitulos extends Activity {

    private RelativeLayout rlLista;
    private RelativeLayout llButtons;

    private Spinner spOrdenacao;
    private Spinner spPesquisaCidades;

    private ListView lvTitulos;

    private Button btReceber;

    private String codCidade = "";
    private String cdContRc = "";
    private String dataInicial = "";
    private String dataFinal = "";

    private ItemListAdapterCidades adCidades;

    private int ordenacao;

    /**
     * Request code that onActivityResult checks before reloading the list.
     */
    private static final int COD_RECEBER_TITULO = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pagina_relatorio_titulos);

        if (!Global.getGlobal().isDebugging()) {
            new DefaultActivityExceptionHandler(this);
        }

        // Views must be bound before the listeners and adapters below use them. Setting the
        // spinner adapters normally fires onItemSelected for the first row after layout, and that
        // also reloads the list.
        Global.verificaLogin();
        //instancia objetos
        instanciarObjetos();
        //evento botoes
        eventoBotoes();
        //configura o combo com as chaves de pesquisa
        configurarComboChaveDePesquisa();
        //configura combo de ordenação
        configurarComboOrdenacao();
        //caso possa ver recebimentos
        if (Global.getGlobal().recebimentoLiberado())
            llButtons.setVisibility(View.VISIBLE);
        else
            llButtons.setVisibility(View.GONE);

        //apresenta contas receber
        apresentarContasReceber();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Global.verificaLogin();
    }

    public void instanciarObjetos() {
        //cria refencia combo ordenacao
        spOrdenacao = findViewById(R.id.sp_relatorio_titulos_ordenacao);
        //instancia o combo pesquisa
        spPesquisaCidades = findViewById(R.id.sp_relatorio_titulos_cidades);

        lvTitulos = findViewById(R.id.lv_relatorio_titulos);

        btReceber = findViewById(R.id.btn_relatorio_titulos_receber);

        rlLista = findViewById(R.id.rl_relatorio_titulos_lista);

        llButtons = findViewById(R.id.ll_relatorio_titulos_buttons_principal);
    }

    public void eventoBotoes() {
        // The click listener is only attached when receiving is enabled; otherwise the button area
        // is hidden below.
        if (Global.getGlobal().recebimentoLiberado()) {
            //evento do botão receber
            btReceber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cdContRc is only filled by tapping a row in the list, so empty means no
                    // title has been picked.
                    if (cdContRc == null || cdContRc.isEmpty()) {
                        f.exibeAlerta(PaginaRelatorioTitulos.this, "Primeiro selecione um título!");
                    } else {
                        //a carga deve estar ativa
                        //caso não tenha que informar que deve ser realizado
                        if (!Global.getGlobal().existeCargaAtiva()) {
                            f.exibeAlerta(PaginaRelatorioTitulos.this, "Para receber pagamentos deve existir uma carga ativa!");
                            return;
                        }
                        Intent intReceberTitulo = new Intent(PaginaRelatorioTitulos.this, PaginaReceberTitulo.class);
                        intReceberTitulo.putExtra("CD_CONT_RC", cdContRc);
                        startActivityForResult(intReceberTitulo, COD_RECEBER_TITULO);
                        // Cleared so the next receipt needs a new row tap. apresentarContasReceber
                        // clears it on every reload too.
                        cdContRc = null;
                    }
                }
            });
        }

    }

    /**
     * Configura o combo de ordenação
     */
    public void configurarComboOrdenacao() {
        // The selected position of R.array.chave_ordenacao is passed to the query as ordenacao, so
        // the order of the array entries matters.
        ArrayAdapter<CharSequence> spinnerArrayAdapter = ArrayAdapter.createFromResource(this, R.array.chave_ordenacao, android.R.layout.simple_spinner_item);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spOrdenacao.setAdapter(spinnerArrayAdapter);
        spOrdenacao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Changing the sort order reloads the list straight away.
                ordenacao = arg2;
                apresentarContasReceber();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }


    public void configurarComboChaveDePesquisa() {
        //busca os cidades
        DBContasReceber contasReceber = new DBContasReceber();
        //busca as cidades possíveis
        List<Cidade> listComIds = contasReceber.getCidadesComTitulosVencidos();
        //instancia e seta o seletor de chaves
        adCidades = new ItemListAdapterCidades(getApplicationContext(), listComIds);
        spPesquisaCidades.setAdapter(adCidades);
        spPesquisaCidades.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                TextView tvCodigo = arg1.findViewById(R.id.tv_grupo_clientes_codigo);

                // Position 0 stands for all cities and gives an empty code. Other rows give the
                // code shown in the row's tv_grupo_clientes_codigo.
                if (arg2 == 0)
                    codCidade = "";
                else
                    codCidade = tvCodigo.getText().toString();
                apresentarContasReceber();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    /**
     * Este método será responsável por buscar as contas receber de acordo com os filtro
     */
    private void apresentarContasReceber() {

        //instancia o DB
        DBContasReceber contasReceberBD = new DBContasReceber();

        //configura os parametros para nenhum filtro = vazio
        if (codCidade == null) codCidade = "";
        // A reload clears the tapped title, so the list is never narrowed to it.
        cdContRc = "";
        if (dataInicial == null) dataInicial = "";
        if (dataFinal == null || dataFinal.isEmpty()) {
            //caso a data final seja obrigatória, porem não seja selecionada, o sistema deverá selecionar automaticamente a data de hoje
            dataFinal = f.converterDateEmStringFormatoBanco(new Date());
        }
        //busca os contas receber
        ArrayList<ContasReceber> contas = contasReceberBD.getContasReceberPorCidade(codCidade, ordenacao, cdContRc, dataInicial, dataFinal);
        //instancia o adapter
        ItemListAdapterRelatorioListaTitulos adapterTitulos = new ItemListAdapterRelatorioListaTitulos(getApplicationContext(), contas);

        //seta o adapter
        lvTitulos.setAdapter(adapterTitulos);

        // The listener is attached again on every reload. A tap only records the title code, which
        // the receive button then uses.
        lvTitulos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                TextView tvCdContRc = arg1.findViewById(R.id.tv_relatorio_titulos_item_cd_cont_rc);
                cdContRc = tvCdContRc.getText().toString();
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //caso seja o recebimento de um título
        if (resultCode == RESULT_OK && requestCode == COD_RECEBER_TITULO) {
            //recarrega os dados para apresentar para o usuário que o título foi baixado (por exemplo)
            apresentarContasReceber();
        }
    }

}
