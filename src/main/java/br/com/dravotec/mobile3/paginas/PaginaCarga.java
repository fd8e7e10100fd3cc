/*
 * Screen for opening, confirming, refreshing and closing the current carga held in the Global
 * singleton. onCreate builds the tabs, binds the views, wires the buttons, then picks which panels
 * show and fills them from the carga. Opening and refreshing both fetch the carga through
 * buscarCarga and act only when the callback receives "OK"; opening then also sends situation "4".
 * Closing sends client data first, then situation "5", and only then clears Global, the company's
 * CARGA_ATIVA and the stored cargas. Every panel reads its state from
 * Global.getGlobal().getCarga(), and atualizaBotoes is rerun after each change.
 */
package br.com.dravotec.mobile3.paginas;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.bd.DBCarga;
import br.com.dravotec.mobile3.beans.App;
import br.com.dravotec.mobile3.beans.Carga;
import br.com.dravotec.mobile3.beans.ContasReceber;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.Produto;
import br.com.dravotec.mobile3.beans.Configuracao;
import br.com.dravotec.mobile3.comunicacao.JsonCarga;
import br.com.dravotec.mobile3.comunicacao.JsonCargaAPI;
import br.com.dravotec.mobile3.comunicacao.send.EnviarCliente;
import br.com.dravotec.mobile3.comunicacao.send.EnviarSituacaoCarga;
import br.com.dravotec.mobile3.paginas.adapter.ItemListAdapterMovCarga;
import br.com.dravotec.mobile3.paginas.adapter.ItemListAdapterProduto;
import br.com.dravotec.mobile3.validacoes.Mascara;
import br.com.dravotec.mobile3.validacoes.SGIRunnable;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.ArrayList;

/**
 * Extends TabActivity so getTabHost supplies the tab container; the tab contents are views in the
 * pagina_carga layout.
 */
public class PaginaCarga extends TabActivity {

    /**
     * Assigned in configurarTabs and read by atualizaBotoes, so configurarTabs has to run first.
     */
    private TabHost tabhost;
    private Button btAbrirCarga, btFecharCarga, btAtualizarCarga, btConfirmarCarga, btCancelarCarga, btCliente;
    private EditText etCodigoCarga;
    private TextView tvCargaProdutos, tvCargaRecebidoDinheiro, tvCargaRecebidoOutros, tvCargaRecebidoAntigo;
    private TextView tvCargaNomeResp, tvCargaData, tvCargaObs1, tvCargaObs2, tvCargaObs3;
    private ListView lvProdutos, lvContas;
    private LinearLayout llCargaPrincipal, llCargaConfirmar;
    private RelativeLayout rlCargaInfo, rlCargaListagem, rlCargaTotais;
    private TableLayout rlAbrirCarga;

    private ImageView arrowRight;
    private ImageView arrowLeft;
    private HorizontalScrollView horizontalScrollView;

    /**
     * Holds the watcher added to etCodigoCarga in inserirMascara.
     */
    private TextWatcher zeroEsquerdaMask;

    private ArrayList<Produto> produtos = new ArrayList<Produto>();
    private ArrayList<ContasReceber> contas = new ArrayList<ContasReceber>();
    /**
     * Used to persist the carga when it is confirmed and to delete stored cargas when it is
     * closed.
     */
    private DBCarga dbCarga = new DBCarga();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView; Android throws if a window feature is requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pagina_carga);

        // The exception handler is only installed when Global reports that debugging is off.
        if (!Global.getGlobal().isDebugging()) {
            new DefaultActivityExceptionHandler(this);
        }

        // A permit-all thread policy stops StrictMode from flagging disk or network access on this
        // thread.
        StrictMode.ThreadPolicy policy =
                new StrictMode.ThreadPolicy.Builder()
                        .permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Order matters: tabhost must exist before atualizaBotoes, and the view fields must be
        // bound before listeners are attached or visibility is set.
        configurarTabs();
        instanciarObjetos();
        eventoBotoes();
        atualizaBotoes();
        carregarDados();
    }

    @Override
    protected void onResume() {
        // Visibility is recomputed each time the screen returns to the foreground, for example
        // after the client list opened by btCliente is closed.
        super.onResume();
        atualizaBotoes();
    }

    /**
     * Define os itens da tela e ações
     */
    public void instanciarObjetos() {

        etCodigoCarga = (EditText) findViewById(R.id.et_carga_codigo);
        tvCargaNomeResp = (TextView) findViewById(R.id.tv_carga_nome_resp);
        tvCargaData = (TextView) findViewById(R.id.tv_carga_data);
        tvCargaObs1 = (TextView) findViewById(R.id.tv_carga_obs_1);
        tvCargaObs2 = (TextView) findViewById(R.id.tv_carga_obs_2);
        tvCargaObs3 = (TextView) findViewById(R.id.tv_carga_obs_3);

        tvCargaProdutos = (TextView) findViewById(R.id.tv_carga_produtos);
        tvCargaRecebidoDinheiro = (TextView) findViewById(R.id.tv_carga_recebido_dinheiro);
        tvCargaRecebidoOutros = (TextView) findViewById(R.id.tv_carga_recebido_outros);
        tvCargaRecebidoAntigo = (TextView) findViewById(R.id.tv_carga_recebido_antigo_valor);

        btAbrirCarga = (Button) findViewById(R.id.btn_carga_abrir);
        btFecharCarga = (Button) findViewById(R.id.btn_carga_fechar);
        btAtualizarCarga = (Button) findViewById(R.id.btn_carga_atualizar);
        btConfirmarCarga = (Button) findViewById(R.id.btn_carga_confirmar);
        btCancelarCarga = (Button) findViewById(R.id.btn_carga_cancelar);
        btCliente = (Button) findViewById(R.id.btn_carga_cliente);

        lvProdutos = (ListView) findViewById(R.id.lv_carga_lista_produtos);
        lvContas = (ListView) findViewById(R.id.lv_carga_lista_contas);

        rlAbrirCarga = (TableLayout) findViewById(R.id.rl_carga_abrir_carga);
        rlCargaInfo = (RelativeLayout) findViewById(R.id.rl_carga_informacoes);
        rlCargaListagem = (RelativeLayout) findViewById(R.id.rl_carga_listagem);
        rlCargaTotais = (RelativeLayout) findViewById(R.id.rl_carga_totais);

        llCargaPrincipal = (LinearLayout) findViewById(R.id.ll_carga_buttons_principal);
        llCargaConfirmar = (LinearLayout) findViewById(R.id.ll_carga_buttons);

        // Needs etCodigoCarga already bound, so it runs last here.
        inserirMascara();
    }

    /**
     * Atualiza os botões conforme a carga for confirmada ou não
     */
    public void atualizaBotoes() {

        // The result is a three-way state. Active and confirmed shows info, lists, totals, main
        // buttons and tabs. Active but with a null status shows only the confirm/cancel buttons.
        // Otherwise only the open form shows.
        boolean existeCargaAtiva = Global.getGlobal().existeCargaAtiva();
        boolean cargaConfirmada = cargaConfirmada();

        if(existeCargaAtiva && cargaConfirmada) {
            rlAbrirCarga.setVisibility(View.GONE);
            rlCargaInfo.setVisibility(View.VISIBLE);
            rlCargaListagem.setVisibility(View.VISIBLE);
            llCargaPrincipal.setVisibility(View.VISIBLE);
            rlCargaTotais.setVisibility(View.VISIBLE);
            llCargaConfirmar.setVisibility(View.GONE);

            tabhost.setVisibility(View.VISIBLE);
        }
        else if (existeCargaAtiva && !cargaConfirmada) {
            rlAbrirCarga.setVisibility(View.GONE);
            rlCargaInfo.setVisibility(View.GONE);
            rlCargaTotais.setVisibility(View.GONE);
            llCargaPrincipal.setVisibility(View.GONE);
            rlCargaListagem.setVisibility(View.GONE);
            llCargaConfirmar.setVisibility(View.VISIBLE);

            tabhost.setVisibility(View.GONE);
        }
        else {
            rlAbrirCarga.setVisibility(View.VISIBLE);
            rlCargaInfo.setVisibility(View.GONE);
            rlCargaTotais.setVisibility(View.GONE);
            llCargaPrincipal.setVisibility(View.GONE);
            llCargaConfirmar.setVisibility(View.GONE);
            rlCargaListagem.setVisibility(View.GONE);

            tabhost.setVisibility(View.GONE);
        }
    }

    /**
     * Carrega as informações da Carga
     */
    public void carregarDados() {
        // With no active carga nothing is refreshed, so the texts from earlier calls stay as they
        // were.
        if (Global.getGlobal().existeCargaAtiva()) {
            Carga carga = Global.getGlobal().getCarga();
            tvCargaNomeResp.setText(carga.getCOD_BORD() + " - " + carga.getNOME_RESP());
            tvCargaData.setText("Data: " + f.converterDateEmString(carga.getDATA()));

            // Each observation line is hidden when null or empty, so blank rows take no space.
            if (carga.getOBS1() != null && !carga.getOBS1().isEmpty()) {
                tvCargaObs1.setText("Obs1: " + carga.getOBS1());
                tvCargaObs1.setVisibility(View.VISIBLE);
            } else
                tvCargaObs1.setVisibility(View.GONE);

            if (carga.getOBS2() != null && !carga.getOBS2().isEmpty()) {
                tvCargaObs2.setText("Obs2: " + carga.getOBS2());
                tvCargaObs2.setVisibility(View.VISIBLE);
            } else
                tvCargaObs2.setVisibility(View.GONE);

            if (carga.getOBS3() != null && !carga.getOBS3().isEmpty()) {
                tvCargaObs3.setText("Obs3: " + carga.getOBS3());
                tvCargaObs3.setVisibility(View.VISIBLE);
            } else
                tvCargaObs3.setVisibility(View.GONE);

            // The three loads run before the adapters are built and before the totals are read
            // from the same carga.
            carga.carregarProdutos(false);
            carga.carregarContas();
            carga.carregarRecebimentos();
            apresentarProdutos();
            apresentarRecebimentos();
            tvCargaProdutos.setText("Produtos: " + carga.getTotal_produtos());
            tvCargaRecebidoDinheiro.setText("Din: "
                    + f.formatoMoeda(carga.getRecebido_dinheiro()));
            tvCargaRecebidoOutros.setText("Out: "
                    + f.formatoMoeda(carga.getRecebido_outros()));
            tvCargaRecebidoAntigo.setText(" "
                    + f.formatoMoeda(carga.getRecebido_antigo()));
        }

    }

    /**
     * Preenche o código da carga automaticamente colocando zeros a frente
     */
    public void inserirMascara() {
        zeroEsquerdaMask = Mascara.adicionaZerosEsquerda(etCodigoCarga);
        etCodigoCarga.addTextChangedListener(zeroEsquerdaMask);
    }

    /**
     * Eventos dos botões
     */
    public void eventoBotoes() {

        btAbrirCarga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects an empty code first. Then a code that does not parse as an int, such as
                // "12a" or a value too large for an int, is rejected because parseInt throws.
                if (etCodigoCarga.getText().toString().isEmpty()) {
                    f.exibeAlertaObrigatorio(PaginaCarga.this, "Por favor, preencha o código da carga.");
                    return;
                }

                try {
                    Integer.parseInt(etCodigoCarga.getText().toString());
                } catch (Exception e) {
                    f.exibeAlertaObrigatorio(PaginaCarga.this, "Código da carga inválido!");
                    return;
                }

                // Runs last in the chain: buscarCarga calls exec, and on "OK" exec sends situation
                // "4" with this as its callback to redraw the screen and report success.
                SGIRunnable<String> refresh = new SGIRunnable<String>() {
                    @Override
                    public void run(String result) {
                        atualizaBotoes();
                        carregarDados();
                        f.exibeAlerta(PaginaCarga.this, "Carga aberta com sucesso!");
                    }
                };

                SGIRunnable<String> exec = new SGIRunnable<String>() {
                    @Override
                    public void run(String result) {
                        // Any result other than "OK" ends the chain with no message.
                        if ("OK".equals(result)) {
                            new EnviarSituacaoCarga(PaginaCarga.this, "4", refresh);
                        }
                    }
                };

                // The padded code is what is sent to buscarCarga; the raw field text is only
                // validated.
                String codigoEntrada = f.lPad(etCodigoCarga.getText().toString(),5,"0");
                buscarCarga(codigoEntrada, exec);
            }
        });

        btFecharCarga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Runnable limpar = new Runnable() {
                    @Override
                    public void run() {
                        limparCarga();
                    }
                };

                // The carga is closed only if the user confirms; no action is passed for the other
                // answer.
                f.exibeAlertaConfirmacao(PaginaCarga.this, "Tem certeza que deseja fechar a carga?", limpar, null);
            };
        });

        btAtualizarCarga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Runnable refresh = new Runnable() {
                    @Override
                    public void run() {
                        atualizarCarga();
                    }
                };

                f.exibeAlertaConfirmacao(PaginaCarga.this, "Tem certeza que deseja atualizar a carga?", refresh, null);
            };
        });

        btConfirmarCarga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any non-null status makes cargaConfirmada true. Setting EM_TRANSPORTE and saving
                // it therefore moves the screen to the full view on the following atualizaBotoes.
                Global.getGlobal().getCarga().setSTATUS(EnviarSituacaoCarga.EM_TRANSPORTE);
                dbCarga.gravarCarga(Global.getGlobal().getCarga());
                atualizaBotoes();
                carregarDados();
            }
        });

        btCancelarCarga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Cancel clears the carga straight away, with no confirmation dialog, unlike
               // btFecharCarga.
               limparCarga();
            }
        });

        btCliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(PaginaCarga.this,
                        PaginaListaClientes.class);
                startActivity(it);
            }
        });
    }

    /**
     * Apresenta os produtos na tela
     */
    public void apresentarProdutos() {
        // This local list hides the produtos field. It uses the same false flag that carregarDados
        // passes to carregarProdutos.
        ArrayList<Produto> produtos = Global.getGlobal().getCarga().getProdutos(false);
        lvProdutos.setAdapter(new ItemListAdapterProduto(getApplicationContext(), produtos));
        f.corrigeHeightListView(lvProdutos);
    }

    /**
     * Apresenta os recebimentos na tela
     */
    private void apresentarRecebimentos() {
        // This activity is passed as the context here, while the product adapter gets the
        // application context.
        lvContas.setAdapter(new ItemListAdapterMovCarga(PaginaCarga.this, Global.getGlobal().getCarga().getRecebimentos()));
        f.corrigeHeightListView(lvContas);
    }

    /**
     * Verifica se a carga foi confirmada
     */
    public boolean cargaConfirmada() {
        // Only the presence of a status counts here, whatever its value; a missing carga is also
        // treated as not confirmed.
        if (Global.getGlobal().getCarga() == null || Global.getGlobal().getCarga().getSTATUS() == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Voltar para página anterior
     */
    @Override
    public void onBackPressed() {
        // Leaving while a fetched carga is still unconfirmed starts limparCarga before the screen
        // closes.
        if (Global.getGlobal().existeCargaAtiva() && !cargaConfirmada()) {
            limparCarga();
        }

        super.onBackPressed();
    }

    /**
     * Limpar a carga
     */
    public void limparCarga() {
        // Both callbacks ignore their result string. Once EnviarCliente calls back and then
        // EnviarSituacaoCarga "5" calls back, local and stored state are cleared whatever the
        // outcome.
        SGIRunnable<String> exec = new SGIRunnable<String>() {
            @Override
            public void run(String result) {
                // This inner exec hides the outer one of the same name; it is the callback for the
                // situation "5" send.
                SGIRunnable<String> exec = new SGIRunnable<String>() {
                    @Override
                    public void run(String result) {
                        Global.getGlobal().limparCarga();
                        // CARGA_ATIVA is set to an empty string and saved, so the cleared state
                        // lasts beyond this screen.
                        Global.getGlobal().getEmpresa().setCARGA_ATIVA("");
                        Global.getGlobal().getEmpresa().salvar();
                        dbCarga.deletarCargas();
                        // No carga is active after this point, so the screen falls back to the
                        // open form.
                        atualizaBotoes();
                    }
                };
                new EnviarSituacaoCarga(PaginaCarga.this, "5", exec);
            }
        };
        new EnviarCliente(PaginaCarga.this, 0, false, exec, null);
    }

    /**
     * Configura uma layout de abas na página
     */
    public void configurarTabs() {
        arrowRight = (ImageView) findViewById(R.id.arrow_right);
        arrowLeft = (ImageView) findViewById(R.id.arrow_left);
        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.h_scroll);
        // inicializar a classe TabHost
        tabhost = getTabHost();
        // Two tabs are added, and each one shows an existing view from the layout instead of a
        // separate activity.
        TabHost.TabSpec tab1 = tabhost.newTabSpec("Produtos");
        tab1.setIndicator("Produtos");
        tab1.setContent(R.id.rl_carga_produtos_lista);
        tabhost.addTab(tab1);

        TabHost.TabSpec tab2 = tabhost.newTabSpec("Recebimentos");
        tab2.setIndicator("Recebimentos");
        tab2.setContent(R.id.rl_carga_contas_lista2);
        tabhost.addTab(tab2);

        // Every indicator created above gets the selector background and colour. Its
        // android.R.id.title text is set to size 10.
        for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {
            tabhost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_bg_selector);

            TextView tv = (TextView) tabhost.getTabWidget().getChildAt(i).findViewById(android.R.id.title); //for Title

            tv.setTextColor(ContextCompat.getColorStateList(this, R.color.tab_text_selector2));

            tv.setTextSize(10);
        }

        // Both scroll arrows start hidden; nothing shown here makes them visible.
        arrowLeft.setVisibility(View.GONE);
        arrowRight.setVisibility(View.GONE);

        // Switching tabs hides the soft keyboard that may still be open from the carga code field.
        tabhost.setOnTabChangedListener(tabId -> App.esconderTeclado(this, etCodigoCarga));
    }

    /**
     * Inflates tabs_bg and puts the given text in its tabsText view.
     */
    private static View createTabView(final Context context, final String text) {

        View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
        TextView tv = (TextView) view.findViewById(R.id.tabsText);

        tv.setText(text);

        return view;


    }

    /**
     * Fetches the carga again using its current COD_BORD. getCarga() must be non-null here; the
     * refresh button is only visible in the active, confirmed state.
     */
    public void atualizarCarga() {
        SGIRunnable<String> exec = new SGIRunnable<String>() {
            @Override
            public void run(String result) {
            // On "OK" the Global carga is cleared before the screen is rebuilt, so the redraw
            // reads whatever Global holds after the fetch and the clear.
            if ("OK".equals(result)) {
                Global.getGlobal().limparCarga();
                atualizaBotoes();
                carregarDados();
                f.exibeAlerta(PaginaCarga.this, "Carga atualizada com sucesso!");
            }
            }
        };
        buscarCarga(Global.getGlobal().getCarga().getCOD_BORD(), exec);
    }

    /** Busca a carga pelo transporte da sincronizacao escolhido na configuracao (DataSnap ou a API). */
    private void buscarCarga(String codigo, SGIRunnable<String> exec) {
        // equals is called on the constant, so a null TIPO_SINCRONIZACAO safely falls through to
        // JsonCarga. Both transports receive the same code and the same callback.
        if (Configuracao.SINCRONIZACAO_API.equals(Global.getGlobal().getConfiguracao().getTIPO_SINCRONIZACAO())) {
            new JsonCargaAPI(PaginaCarga.this, codigo, exec);
        } else {
            new JsonCarga(PaginaCarga.this, codigo, exec);
        }
    }
}
