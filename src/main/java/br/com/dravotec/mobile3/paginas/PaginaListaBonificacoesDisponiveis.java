/*
 * Lists the sale's active volume bonuses and lets the user turn one into bonus items on the
 * current sale. A background task loads and sorts the bonus list, then fills the grid and wires
 * its click handler. Clicking a volume bonus opens a dialog of eligible products, and Confirmar
 * writes the chosen quantities into the sale stored in Global. That write runs on the UI thread
 * behind a spinner, and the list is then reloaded. onCreate must run instanciarObjetos before
 * apresentarBonificacoes, because the task's result handler uses the grid.
 */
package br.com.dravotec.mobile3.paginas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.bd.DBDescontoVolume;
import br.com.dravotec.mobile3.bd.DBPromocao;
import br.com.dravotec.mobile3.beans.CodQtd;
import br.com.dravotec.mobile3.beans.DescontoVolume;
import br.com.dravotec.mobile3.beans.Empresa;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.JuncaoAcaoPromocional;
import br.com.dravotec.mobile3.beans.VendaItens;
import br.com.dravotec.mobile3.paginas.adapter.ItemListAdapterBonificacoesDisponiveisPagina;
import br.com.dravotec.mobile3.paginas.adapter.ItemListAdapterProdutosBonificadosBonificacaoVolume;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.ArrayList;
import java.util.Collections;

public class PaginaListaBonificacoesDisponiveis extends Activity {

    private GridView gvBonificacoes;

    private ItemListAdapterBonificacoesDisponiveisPagina adapterAcoesPromocionais;
    /**
     * Starts as an empty list so it is never null, and each load replaces it; click positions
     * index into whichever list the current adapter was built from.
     */
    private ArrayList<JuncaoAcaoPromocional> acoesPromocionais;
    /**
     * Kept in a field so the neutral-button listener and the confirm handler read the quantities
     * from the adapter of the open dialog.
     */
    private ItemListAdapterProdutosBonificadosBonificacaoVolume adapterProdutosBonificados;

    private AlertDialog dialogProdutosBonificados;
    /**
     * Only the most recent spinner from exibeDialogProgresso is held here; a new call overwrites
     * it, and an earlier one can no longer be dismissed.
     */
    private ProgressDialog progressDialog;

    private DBDescontoVolume dbDescontoVolume;
    private DBPromocao dbPromocao;

    public PaginaListaBonificacoesDisponiveis() {
        dbDescontoVolume = new DBDescontoVolume();
        dbPromocao = new DBPromocao();
        acoesPromocionais = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires the no-title request before any content is set, so it stays ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (!Global.getGlobal().isDebugging()) {
            new DefaultActivityExceptionHandler(this);
        }

        Global.verificaLogin();
        setContentView(R.layout.pagina_bonificacoes_disponiveis_list);

        instanciarObjetos();
        apresentarBonificacoes();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Global.verificaLogin();
    }

    public void instanciarObjetos() {
        gvBonificacoes = findViewById(R.id.gv_pagina_bonificacoes_disponiveis_list);
    }

    public void apresentarBonificacoes() {
        new AsyncTask<Boolean, Boolean, ArrayList<JuncaoAcaoPromocional>>() {
            private ProgressDialog mProgressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mProgressDialog = new ProgressDialog(PaginaListaBonificacoesDisponiveis.this);
                mProgressDialog
                        .setMessage("Buscando...");
                mProgressDialog.setIndeterminate(false);
                mProgressDialog
                        .setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            }

            @Override
            protected ArrayList<JuncaoAcaoPromocional> doInBackground(final Boolean... resultado) {
                ArrayList<JuncaoAcaoPromocional> acoes = new ArrayList<>();

                // Only entries whose grouped total reaches at least one unit are kept; a total of
                // 0.5 is skipped, while 1.0 or 2.3 is listed.
                for (final DescontoVolume bonificacao : DBDescontoVolume.getTodosDescontoEBonificacoesAtivos(Global.getGlobal().venda, 0, "", "S")) {
                    if (bonificacao.getTotal_agrupador() >= 1.0) {
                        acoes.add(new JuncaoAcaoPromocional(bonificacao));
                    }
                }
                // Sorting ignores case, so "bonus A" and "Bonus B" come out in alphabetical order
                // whatever their capitals.
                Collections.sort(acoes, (o1, o2) -> o1.getDescricao().compareToIgnoreCase(o2.getDescricao()));

                return acoes;
            }

            @Override
            protected void onPostExecute(final ArrayList<JuncaoAcaoPromocional> result) {
                super.onPostExecute(result);

                // Runs on the UI thread, so swapping the list, the adapter and the click listener
                // here cannot race the click handler.
                acoesPromocionais = result;
                adapterAcoesPromocionais = new ItemListAdapterBonificacoesDisponiveisPagina(PaginaListaBonificacoesDisponiveis.this, acoesPromocionais);
                gvBonificacoes.setAdapter(adapterAcoesPromocionais);
                gvBonificacoes.setOnItemClickListener((parent, view, position, id) -> {

                    // Entries that are not volume bonuses ignore taps.
                    if (acoesPromocionais.get(position).isBonificacaoVolume()) {
                        exibeDialogBonifica(position);
                    }

                });

                mProgressDialog.dismiss();
            }
        }.execute();
    }

    private void exibeDialogBonifica(final int position) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Produtos que podem ser bonificados:");
        builder.setCancelable(false);
        builder.setNegativeButton("Cancelar", (dialog, which) -> dialog.cancel());
        // The total is cast to int, so 3.7 shows as "Total: 3"; the same truncated value is the
        // limit given to the adapter.
        builder.setNeutralButton("Total: " + (int) acoesPromocionais.get(position).getBonificacaoVolume().getTotal_agrupador(), null);
        // A null listener here lets the OnShowListener attach its own click handler, so a tap on
        // Confirmar does not close the dialog before the work finishes.
        builder.setPositiveButton("Confirmar", null);

        adapterProdutosBonificados = new ItemListAdapterProdutosBonificadosBonificacaoVolume(PaginaListaBonificacoesDisponiveis.this,
                acoesPromocionais.get(position).getBonificacaoVolume().getProdutosBonificados(), Global.getGlobal().venda.getTABELA(),
                (int) acoesPromocionais.get(position).getBonificacaoVolume().getTotal_agrupador(), Global.getGlobal().venda.getACRE_TABELA());
        adapterProdutosBonificados.setOnChangeListener(() -> {
            // The dialog field is set by builder.create before it is shown, so this callback can
            // reach the neutral button once the dialog is visible.
            dialogProdutosBonificados.getButton(AlertDialog.BUTTON_NEUTRAL)
                    .setText("Total: " + adapterProdutosBonificados
                            .getTotal());
        });
        // The empty click handler is needed because setAdapter requires a listener, and each row's
        // own controls handle the input.
        builder.setAdapter(adapterProdutosBonificados, (dialog, which) -> {
        });

        dialogProdutosBonificados = builder.create();
        dialogProdutosBonificados.setOnShowListener(dialog -> {
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(false);
            // The save work is passed to exibeDialogProgresso and runs on the UI thread about 500
            // ms after the spinner shows, so the spinner is visible first.
            dialogProdutosBonificados.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> exibeDialogProgresso(() -> {
                try {
                    final ArrayList<CodQtd> cqtds = adapterProdutosBonificados.getQuantidades();

                    // Loads the sale's items so that findItem below searches the current items.
                    Global.getGlobal().venda.carregarItens();
                    for (final CodQtd cqtd : cqtds) {
                        // Procura pelo item na venda atual
                        VendaItens item = Global.getGlobal().venda.findItem(cqtd.cod, "T", 0, null, 0);

                        // Three cases: a quantity of zero removes an existing item, a positive
                        // quantity updates an existing item or creates a new one, and a zero with
                        // no existing item does nothing. The sale is saved after each change.
                        if (cqtd.qtd.intValue() == 0 && item != null) { // Se a quantidade for zero e o item existir , apaga-o
                            Global.getGlobal().venda.apagarItem(item);
                            Global.getGlobal().venda.gravar();
                        } else if (cqtd.qtd.intValue() > 0 && item != null) { // Se a quantidade for maior que zero e o item existir, apenas atualiza a quantidade
                            // Caso o item já exista, atualiza a quantidade.
                            item.setQTD(cqtd.qtd.intValue());

                            Global.getGlobal().venda.gravar();
                        } else if (cqtd.qtd.intValue() > 0) { // Se a quantidade for maior que zero e o item não existir, cria o item e atribui a quantidade
                            final VendaItens newitem = new VendaItens();
                            newitem.setCOD_PROD(cqtd.cod);
                            newitem.setQTD(cqtd.qtd.intValue());
                            // New items are created as type "B", unlike the type "V" items that
                            // aplicaDescontoItensDescontoVolume changes.
                            newitem.setTIPO("B");
                            newitem.setID_VENDA_CAB(Global.getGlobal().venda.getID());
                            newitem.setVERBA(newitem.getProduto().getVERBA());

                            // The price is 0.0 only when the company's zeraBonificacao setting
                            // holds and the f.in check of the sale's TIPO_FAT against "BON" and
                            // "TRO" is false; otherwise the table price with the sale's surcharge
                            // is used.
                            if (Global.getGlobal().getEmpresa().zeraBonificacao() && !f.in(Global.getGlobal().venda.getTIPO_FAT(), "BON", "TRO")) {
                                newitem.setPRECO(0.0);
                            } else {
                                newitem.setPRECO(newitem.getPrecoPorTabela(Global.getGlobal().venda.getTABELA(), Global.getGlobal().venda.getACRE_TABELA()));
                            }
                            // The two branches differ only in the table passed for the reference
                            // price: table 1 in the first, the sale's own table in the second.
                            // Both then derive PRECO_VERBA from that reference price and the price
                            // already set.
                            if (Empresa.isMATHEUZAO()) {
                                newitem.setPRECO_TABELA(newitem.getPrecoPorTabela(1, Global.getGlobal().venda.getACRE_TABELA()));
                                newitem.setPRECO_VERBA(newitem.abateDaVerba(newitem.getPRECO_TABELA(), newitem.getPRECO()));
                            } else {
                                newitem.setPRECO_TABELA(newitem.getPrecoPorTabela(Global.getGlobal().venda.getTABELA(), Global.getGlobal().venda.getACRE_TABELA()));
                                newitem.setPRECO_VERBA(newitem.abateDaVerba(newitem.getPRECO_TABELA(), newitem.getPRECO()));
                            }
                            newitem.setPRECO_PRODUTO(newitem.getPrecoPorTabela(Global.getGlobal().venda.getTABELA(), 0.0, 0.0));

                            Global.getGlobal().venda.adicionarItens(newitem);
                            Global.getGlobal().venda.gravar();
                        }
                    }
                    f.exibeAlerta(PaginaListaBonificacoesDisponiveis.this, "Alterações aplicadas com sucesso.");
                    dialogProdutosBonificados.cancel();

                    // Reloads the list, so totals that changed with the new items are read again.
                    apresentarBonificacoes();
                } catch (final Exception e) {
                    // On failure the product dialog stays open, and changes saved before the
                    // exception remain saved, because each case calls gravar separately.
                    f.exibeAlerta(PaginaListaBonificacoesDisponiveis.this, "Falha ao aplicar alterações.");
                } finally {
                    // Runs on success and on failure, so the spinner never stays up.
                    fechaDialogProgresso();
                }
            }));

            // Called each time the product dialog appears, and dismisses whatever spinner the
            // field still holds.
            fechaDialogProgresso();
        });
        dialogProdutosBonificados.show();
    }

    /**
     * Aplica o Desconto_Volume por percentual.
     * Algumas condições importantes:
     * 1- Só aplica desconto em produtos de venda.
     * 2- Não aplica desconto em itens de promoção ou de combo.
     * 3- Quando o campo COD estiver nulo não aplica o desconto.
     */
    private void aplicaDescontoItensDescontoVolume(final int position) {
        try {
            // Stops when the grouped quantity is below the minimum; for example, 4 against a
            // QTD_MINIMA of 5 applies nothing. The finally block still dismisses the spinner.
            if (acoesPromocionais.get(position).getBonificacaoVolume().getQtd_agrupador() < acoesPromocionais.get(position).getBonificacaoVolume().getQTD_MINIMA()) {
                f.exibeAlerta(PaginaListaBonificacoesDisponiveis.this, "Quantidade mínima não alcançada. Desconto não aplicado.");
                return;
            }

            Global.getGlobal().venda.carregarItens(); //Pega todos os itens do pedido.

            for (final VendaItens vi : Global.getGlobal().venda.getITENS()) {
                // Only sale items of type "V" that are outside any promotion and any combo are
                // considered, and the next check also skips items without a product or a product
                // code.
                if (vi.getTIPO().equals("V") && vi.getID_PROMOCAO_ITN() == 0 && vi.getID_COMBO_ITN() == 0) {
                    if (vi.getProduto() != null && vi.getProduto().getCOD() != null) {
                        if (acoesPromocionais.get(position).getBonificacaoVolume().inProdutosRequisitados(vi.getProduto().getCOD())) {
                            vi.setDESC_PERC(acoesPromocionais.get(position).getBonificacaoVolume().getDESC_PERC());
                        }
                    }
                }
            }

            // One save after the loop stores every changed discount together.
            Global.getGlobal().venda.gravar();

            f.exibeAlerta(PaginaListaBonificacoesDisponiveis.this, "Desconto aplicado com sucesso!");
        } finally {
            fechaDialogProgresso();
        }
    }

    private void exibeDialogProgresso(final Runnable runnable) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Aguarde...");
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // The runnable is posted only after the dialog is shown, so the spinner is drawn before
        // the work starts. The Handler binds to the calling thread's looper, which here is the UI
        // thread.
        progressDialog.setOnShowListener(dialog -> new Handler().postDelayed(runnable, 500));
        progressDialog.show();
    }

    private void fechaDialogProgresso() {
        // The field stays null until exibeDialogProgresso first runs, so this check lets the
        // method be called before any spinner exists.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

}
