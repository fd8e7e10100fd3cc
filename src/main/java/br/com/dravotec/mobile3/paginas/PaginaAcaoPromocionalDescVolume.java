/*
 * Shows one volume-discount promotion for the current sale and lets the user set quantities for
 * its required products, then writes them into the sale. onCreate reads the promotion id from the
 * intent or the saved state, loads the record in resgataInformacoes, and fills the list adapter
 * and the header, totals and footer through recalcular. Any change in the list sets emEdicao,
 * which blocks tab switching, the back button and voltar until cancelar reloads the record or
 * confirmar writes each quantity to Global.getGlobal().venda. The writes run on the UI thread
 * behind a non-cancelable progress dialog, and the record is reloaded afterwards.
 */
package br.com.dravotec.mobile3.paginas;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.bd.DBDescontoVolume2;
import br.com.dravotec.mobile3.bd.DBVendaItens;
import br.com.dravotec.mobile3.beans.CodQtd;
import br.com.dravotec.mobile3.beans.DescontoVolume;
import br.com.dravotec.mobile3.beans.Empresa;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.VendaItens;
import br.com.dravotec.mobile3.paginas.adapter.ItemListAdapterProdutosRequisitadosBonificacaoVolume2;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.ArrayList;

/**
 * Single-tab activity; the record, the adapter and the edit flag are shared by all listeners
 * below.
 */
public class PaginaAcaoPromocionalDescVolume extends TabActivity {
    private LinearLayout llButtonsVoltar;
    private LinearLayout llButtonsCancelar;
    private LinearLayout llButtonsConfirmar;
    private RelativeLayout rlTotais;
    private TextView tvId;
    private TextView tvDescricao;
    private TextView tvData;
    private TextView tvRegra;
    private TextView tvRequisitados;
    private TextView tvRequisitadosAtual;
    private Button btnVoltar;
    private Button btnCancelar;
    private Button btnConfirmar;
    private ListView lvRequisitados;

    /**
     * Loaded promotion; replaced on every reload, so any code holding the old reference sees stale
     * totals.
     */
    private DescontoVolume bonVolume = null;

    /**
     * True from the first list change until cancelar or confirmar finishes; while true, tab
     * touches and voltar are refused.
     */
    private boolean emEdicao = false;
    /**
     * Kept in a field so fechaDialogProgresso can dismiss the dialog opened by
     * exibeDialogProgresso.
     */
    private ProgressDialog progressDialog;
    /**
     * Kept as a string and parsed on each load; it must hold a decimal integer, since
     * Integer.parseInt throws NumberFormatException otherwise.
     */
    private String idDescontoVolume;
    /**
     * Rebuilt on each load, which drops any quantities typed but not confirmed.
     */
    private ItemListAdapterProdutosRequisitadosBonificacaoVolume2 adapterProdutosRequisitados;
    private ImageView arrowLeft, arrowRight;
    private HorizontalScrollView horizontalScrollView;
    private TabHost tabhost;
    private String tabAtual = "";


    /**
     * Order matters: the window feature must be requested before content is set, and the views
     * must be bound before the listeners that use them and before the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The handler is installed only outside debug mode.
        if (!Global.getGlobal().isDebugging()) {
            new DefaultActivityExceptionHandler(this);
        }
        Global.verificaLogin();

        setContentView(R.layout.pagina_acao_promocional_desc_volume);

        configurarTabs();

        instanciarObjetos();
        eventosBotoes();

        // resgata o id do desconto para carregar as informações
        idDescontoVolume = getIntent().getStringExtra("ID_DESCONTO_VOLUME");

        // A saved id takes precedence over the intent extra, so a recreated activity reloads the
        // same promotion.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("ID_DESCONTO_VOLUME")) {
                idDescontoVolume = savedInstanceState.getString("ID_DESCONTO_VOLUME");
            }
        }

        resgataInformacoes();
    }

    /**
     * TabActivity needs the layout set first, because getTabHost looks up the host inside the
     * content view.
     */
    public void configurarTabs() {
        arrowRight = findViewById(R.id.arrow_right);
        arrowLeft = findViewById(R.id.arrow_left);
        horizontalScrollView = findViewById(R.id.h_scroll);

        tabhost = getTabHost();
        // INICIO CONFIGURAÇÃO DE TABS
        // Aqui começamos uma nova aba e colocamos o seu nome e o seu indicador
        TabHost.TabSpec spec = tabhost.newTabSpec("Requisitados");
        spec.setIndicator("Vender");
        // The content id must point to a view inside the host's tab content frame.
        spec.setContent(R.id.rl_acao_promocional_desc_volume_requisitados);
        // Adicionamos esta espeficicação à TabHost
        tabhost.addTab(spec);

        // deixar o tamanho da fonte igual para todos dentro do tab
        for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {
            // Runs once per tab indicator; with the single tab added above, that is one pass.
            tabhost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_bg_selector);

            // change child text view text size
            TextView textView = tabhost.getTabWidget().getChildAt(i).findViewById( android.R.id.title);
            textView.setTextColor(ContextCompat.getColorStateList(PaginaAcaoPromocionalDescVolume.this, R.color.tab_text_selector2));
            textView.setTextSize(10);
            // bloquear as trocas de abs enquanto estiver em edição
            tabhost.getTabWidget().getChildAt(i).setOnTouchListener(
                (view, event) -> {
                    // Returning true consumes the touch, so the tab does not switch during
                    // editing; false lets the normal tab handling run.
                    if (emEdicao) {
                        f.exibeAlertaRapido(PaginaAcaoPromocionalDescVolume.this, "Existem itens em edição. Por favor, confirme ou cancele as alterações.");
                        return true;
                    }
                    return false;
                }
            );
        }

        // Both scroll arrows stay hidden, since only one tab exists.
        arrowLeft.setVisibility(View.GONE);
        arrowRight.setVisibility(View.GONE);
        tabAtual = "";

        tabhost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ainda não reorganiza os tabs
            }
        });
    }

    /**
     * Saves the id only when it is known, so restoring falls back to the intent extra when it is
     * absent.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (idDescontoVolume != null) {
            outState.putString("ID_DESCONTO_VOLUME", idDescontoVolume);
        }
    }

    /**
     * Repeats the login check whenever the screen comes back to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Verifica se esta logado
        Global.verificaLogin();
    }

    /**
     * Binds every view used later; it must run after setContentView or each lookup returns null.
     */
    public void instanciarObjetos() {

        llButtonsVoltar = findViewById(R.id.ll_acao_promocional_desc_volume_buttons_voltar);
        llButtonsCancelar = findViewById(R.id.ll_acao_promocional_desc_volume_buttons_cancelar);
        llButtonsConfirmar = findViewById(R.id.ll_acao_promocional_desc_volume_buttons_confirmar);

        rlTotais = findViewById(R.id.rl_acao_promocional_desc_volume_totais);

        tvId = findViewById(R.id.tv_acao_promocional_desc_volume_id);
        tvDescricao = findViewById(R.id.tv_acao_promocional_desc_volume_descricao);
        tvData = findViewById(R.id.tv_acao_promocional_desc_volume_data);
        tvRegra = findViewById(R.id.tv_acao_promocional_desc_volume_regra);

        tvRequisitados = findViewById(R.id.tv_acao_promocional_desc_volume_requisitado);
        tvRequisitadosAtual = findViewById(R.id.tv_acao_promocional_desc_volume_requisitado_atual);
        btnVoltar = findViewById(R.id.btn_acao_promocional_desc_volume_voltar);
        btnCancelar = findViewById(R.id.btn_acao_promocional_desc_volume_cancelar);
        btnConfirmar = findViewById(R.id.btn_acao_promocional_desc_volume_confirmar);
        lvRequisitados = findViewById(R.id.lv_acao_promocional_desc_volume_lista_requisitados);
    }

    /**
     * Cancelar and confirmar do nothing outside edit mode, and voltar does nothing inside it, so
     * leaving requires the user to resolve their edits first.
     */
    private void eventosBotoes() {
        btnVoltar.setOnClickListener(view -> {
            if (emEdicao) {
                f.exibeAlertaRapido(this, "Existem itens em edição. Por favor, confirme ou cancele as alterações.");
                return;
            }
            finish();
        });
        btnCancelar.setOnClickListener(view -> {
            if (!emEdicao) {
                f.exibeAlertaObrigatorio(this, "Não há itens em edição no momento.");
                return;
            }
            cancelarClick();
        });
        btnConfirmar.setOnClickListener(view -> {
            if (!emEdicao) {
                f.exibeAlertaObrigatorio(this, "Não há itens em edição no momento.");
                return;
            }
            confirmarClick();
        });
    }

    /**
     * Used both for the first load and after cancel or confirm, so it always rebuilds the adapter
     * and the displays from the database.
     */
    private void resgataInformacoes() {
        ArrayList<DescontoVolume> descontosEBonificacoes = DBDescontoVolume2.getTodosDescontoEBonificacoesAtivos2(Global.getGlobal().venda, Integer.parseInt(idDescontoVolume), "", "");
        // Exactly one row is required; zero rows or several rows both end the screen, with
        // this::finish passed as the callback.
        if (descontosEBonificacoes.size() != 1) {
            f.exibeAlertaObrigatorio(this, "Falha ao buscar informações![1]", this::finish);
            return;
        }

        if (Global.getGlobal().venda == null) {
            f.exibeAlertaObrigatorio(this, "Falha ao buscar informações![2]", this::finish);
            return;
        }

        // pega o que estiver em posição 0
        bonVolume = descontosEBonificacoes.get(0);

        // The adapter is created before recalcular, which reads totals from bonVolume.
        apresentarRequisitados();
        recalcular();
    }

    private void apresentarRequisitados() {
        adapterProdutosRequisitados = new ItemListAdapterProdutosRequisitadosBonificacaoVolume2(this, bonVolume, Global.getGlobal().venda);
        // Any change reported by the adapter switches to edit mode and refreshes the totals and
        // footer at once.
        adapterProdutosRequisitados.setOnChangeListener(() -> {
            emEdicao = true;
            recalcular();
        });
        lvRequisitados.setAdapter(adapterProdutosRequisitados);
    }

    /**
     * Refreshes the header, the current amount, the footer highlight and the totals background
     * from bonVolume and emEdicao.
     */
    private void recalcular() {
        tvId.setText(bonVolume.getID_DESCONTO_VOLUME() + "");
        tvData.setText("Valido até " + f.converterDateEmString(bonVolume.getDATA_FINAL()));

        tvDescricao.setText(bonVolume.getDESCRICAO() + " #" + bonVolume.getID_DESCONTO_VOLUME());
        tvRegra.setText(bonVolume.getTextoRegra());

        // Type V uses formatoMoeda and every other type uses formatoMoedaSemChifrao; getTIPO must
        // not be null, or equals throws.
        if (bonVolume.getTIPO().equals("V"))
            tvRequisitadosAtual.setText(f.formatoMoeda(bonVolume.getQtd_agrupador()) + "");
        else
            tvRequisitadosAtual.setText(f.formatoMoedaSemChifrao(bonVolume.getQtd_agrupador()) + "");

        // In edit mode cancelar and confirmar get the active style and voltar is greyed out;
        // outside edit mode it is the reverse.
        if (emEdicao) {
            llButtonsVoltar.setBackground(ContextCompat.getDrawable(this, R.drawable.button_selector_tela_venda_rodape_gray_light));
            llButtonsCancelar.setBackground(ContextCompat.getDrawable(this, R.drawable.button_selector_tela_venda_rodape));
            llButtonsConfirmar.setBackground(ContextCompat.getDrawable(this, R.drawable.button_selector_tela_venda_rodape));
        } else {
            llButtonsVoltar.setBackground(ContextCompat.getDrawable(this, R.drawable.button_selector_tela_venda_rodape));
            llButtonsCancelar.setBackground(ContextCompat.getDrawable(this, R.drawable.button_selector_tela_venda_rodape_gray_light));
            llButtonsConfirmar.setBackground(ContextCompat.getDrawable(this, R.drawable.button_selector_tela_venda_rodape_gray_light));
        }

        // Totals are compared after truncating to int, e.g. 12.7 and 12.2 both become 12 and count
        // as equal (gray border), while 5 against 10 gives the mustard background; both at 0 fall
        // to the last branch and are gray too.
        if (bonVolume.getTotal_atual() > 0 && (int) bonVolume.getTotal_atual() == (int) bonVolume.getTotal_agrupador()) {
            rlTotais.setBackground(ContextCompat.getDrawable(this, R.drawable.borda_edittext_gray_light));
        } else if ((int) bonVolume.getTotal_atual() != (int) bonVolume.getTotal_agrupador()) {
            rlTotais.setBackground(ContextCompat.getDrawable(this, R.color.mustarda_escuro));
        } else {
            rlTotais.setBackground(ContextCompat.getDrawable(this, R.drawable.borda_edittext_gray_light));
        }
    }

    /**
     * Leaving edit mode before the reload matters, since the new adapter starts clean and the
     * footer is restyled from the flag.
     */
    private void cancelarClick() {
        emEdicao = false;
        resgataInformacoes();
    }

    private void confirmarClick() {
        confirmarRequisitados();
    }

    /**
     * Validates first, then applies each product quantity in order inside the progress dialog; the
     * finally block always reloads, dismisses the dialog and sets RESULT_OK, even after an
     * exception.
     */
    private void confirmarRequisitados() {
        if (!validaRequisitados())
            return;

        exibeDialogProgresso(() -> {
            try {
                ArrayList<CodQtd> quantidades = adapterProdutosRequisitados.getQuantidades();
                // Items are loaded before the loop so that findItem can find the lines that
                // already exist for this promotion.
                Global.getGlobal().venda.carregarItens();
                int i = 0;
                for (CodQtd codQtd : quantidades) {

                    // Looks up the existing sale line by product code, type V and this promotion's
                    // id; null means no such line yet.
                    VendaItens vendaItens = Global.getGlobal().venda.findItem(codQtd.cod, "V", 0, 0, adapterProdutosRequisitados.getIdDescontoVolume());

                    // se achou o item e a quantidade eh zero - apaga
                    if (codQtd.qtd.intValue() == 0 && vendaItens != null) {

                        // Every delete, update and insert is followed by a save of the sale, so
                        // the changes made before an exception are kept.
                        Global.getGlobal().venda.apagarItem(vendaItens);
                        Global.getGlobal().venda.gravar();
                        continue;
                    }

                    // se achou o item e tem quantidade - atualiza a quantidade
                    if (codQtd.qtd.intValue() > 0 && vendaItens != null) {
                        // A zero quantity with no existing line matches none of the three branches
                        // and is skipped.
                        vendaItens.setQTD(codQtd.qtd.intValue());

                        Global.getGlobal().venda.gravar();

                        continue;
                    }

                    // se nao achou o item cria um novo
                    if (codQtd.qtd.intValue() > 0) {

                        // The new line is tied to this sale and this promotion, and its price
                        // comes from the sale's table and surcharge.
                        VendaItens vendaItem = new VendaItens();
                        vendaItem.setCOD_PROD(codQtd.cod);
                        vendaItem.setQTD(codQtd.qtd.intValue());
                        vendaItem.setTIPO("V");
                        vendaItem.setID_VENDA_CAB(Global.getGlobal().venda.getID());
                        vendaItem.setID_DESCONTO_VOLUME(adapterProdutosRequisitados.getIdDescontoVolume());
                        vendaItem.setVERBA(vendaItem.getProduto().getVERBA());
                        vendaItem.setPRECO(vendaItem.getPrecoPorTabela(Global.getGlobal().venda.getTABELA(), Global.getGlobal().venda.getACRE_TABELA()));
                        // When the Empresa check holds, the table price uses table 1 instead of
                        // the sale's table; both branches then derive PRECO_VERBA from the table
                        // price and the sale price.
                        if (Empresa.isMATHEUZAO()) {
                            vendaItem.setPRECO_TABELA(vendaItem.getPrecoPorTabela(1, Global.getGlobal().venda.getACRE_TABELA()));
                            vendaItem.setPRECO_VERBA(vendaItem.abateDaVerba(vendaItem.getPRECO_TABELA(), vendaItem.getPRECO()));
                        } else{
                            vendaItem.setPRECO_TABELA(vendaItem.getPrecoPorTabela(Global.getGlobal().venda.getTABELA(), Global.getGlobal().venda.getACRE_TABELA()));
                            vendaItem.setPRECO_VERBA(vendaItem.abateDaVerba(vendaItem.getPRECO_TABELA(), vendaItem.getPRECO()));
                        }

                        // The promotion's percentage is set before getTotal is read on the next
                        // line.
                        vendaItem.setDESC_PERC(bonVolume.getDESC_PERC());
                        // The table price becomes getTotal() divided by QTD, e.g. 90.0 over 3
                        // units gives 30.0; QTD is at least 1 in this branch, so the division
                        // cannot be by zero.
                        vendaItem.setPRECO_TABELA(vendaItem.getTotal()/vendaItem.getQTD());
                        vendaItem.setPRECO_VERBA(vendaItem.getPRECO_TABELA());
                        vendaItem.setPRECO_PRODUTO(vendaItem.getPrecoPorTabela(Global.getGlobal().venda.getTABELA(), 0 ));

                        // Each product turned down by the item limit check adds one to i and is
                        // not added.
                        if (!Global.getGlobal().venda.validarLimiteItens(this, true, true)) {
                            i++;
                        } else if (!Global.getGlobal().venda.adicionarItens(vendaItem)) {
                            new DBVendaItens().gravarVendaItens(vendaItem);
                        }

                        Global.getGlobal().venda.gravar();
                    }
                }

                // i counts only items turned down by the limit check, e.g. two such products give
                // the message with 2.
                if (i > 0) {
                    f.exibeAlertaRapido(this, "Não foi possível adicionar " + i + " produtos!");
                } else {
                    f.exibeAlertaRapido(this, "Alterações aplicadas com sucesso.");
                }
            } catch (Exception ex) {
                f.exibeAlertaRapido(this, "Falha ao aplicar alterações.");
            } finally {
                // The reload runs before the dialog closes, so the list already shows the saved
                // state when the dialog goes away.
                emEdicao = false;
                resgataInformacoes();
                fechaDialogProgresso();
                setResult(Activity.RESULT_OK);
            }
        });
    }

    /**
     * Blocks confirmation only when the total is above zero but below QTD_MINIMA, e.g. with a
     * minimum of 10 a total of 6 is refused, while 0 passes so all quantities can be cleared.
     */
    private boolean validaRequisitados() {
        double total = adapterProdutosRequisitados.getTotal();

        // On refusal, the callback resets the totals background to gray light.
        if (total < bonVolume.getQTD_MINIMA() && total > 0) {
            f.exibeAlertaObrigatorio(this, "Quantidade mínima não alcançada.", () -> rlTotais.setBackground(ContextCompat.getDrawable(this, R.color.gray_light)));
            return false;
        }

        return true;
    }

    /**
     * The work is posted 500 ms after the dialog appears, so the spinner is on screen before the
     * work begins.
     */
    private void exibeDialogProgresso(Runnable runnable) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Aguarde...");
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false); // não pode ser cancelado
        progressDialog.setCanceledOnTouchOutside(false); // evita que seja fechado ao tocar fora do dialog
        // Handler() binds to the looper of the thread running this listener, the UI thread, so the
        // runnable and its view updates run there.
        progressDialog.setOnShowListener((di) -> {
            new Handler().postDelayed(runnable, 500);
        });
        progressDialog.show();
    }

    /**
     * Guarded because the field is null until a dialog has been shown.
     */
    private void fechaDialogProgresso() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Routes the system back key through voltar, so the same edit-mode check applies.
     */
    @Override
    public void onBackPressed() {
        btnVoltar.callOnClick();
    }
}
