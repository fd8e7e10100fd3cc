package br.com.dravotec.mobile3.paginas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.bd.DBDescontoVolume2;
import br.com.dravotec.mobile3.bd.DBPromocao;
import br.com.dravotec.mobile3.bd.DBVendaItens;
import br.com.dravotec.mobile3.beans.CodQtd;
import br.com.dravotec.mobile3.beans.DescontoVolume;
import br.com.dravotec.mobile3.beans.Empresa;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.JuncaoAcaoPromocional;
import br.com.dravotec.mobile3.beans.Promocao;
import br.com.dravotec.mobile3.beans.Venda;
import br.com.dravotec.mobile3.beans.VendaItens;
import br.com.dravotec.mobile3.paginas.adapter.ItemListAdapterAcoesPromocionaisPagina;
import br.com.dravotec.mobile3.paginas.adapter.ItemListAdapterProdutosBonificadosBonificacaoVolume;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class PaginaListaAcoesPromocionais2 extends Activity {

    /**
     * Request codes for the three detail pages; onActivityResult reloads the list for each of
     * them.
     */
    private final int REQUEST_CODE_DESC_VOLUME = 10;
    private final int REQUEST_CODE_BON_VOLUME = 12;
    private final int REQUEST_CODE_TAB_PROMO = 13;

    private EditText etPesquisa;
    private GridView gvBonificacoes;
    private ItemListAdapterAcoesPromocionaisPagina adapterAcoesPromocionais;
    private ProgressDialog progressDialog;
    private ItemListAdapterProdutosBonificadosBonificacaoVolume adapterProdutosBonificados;
    private DBPromocao dbPromocao = new DBPromocao();
    private AlertDialog dialogProdutosBonificados;
    /**
     * Full merged list, rebuilt only on a full reload; acoesPromocionaisFiltrado is the subset
     * shown in the grid, so grid positions index the filtered list.
     */
    private ArrayList<JuncaoAcaoPromocional> acoesPromocionais = new ArrayList<>();
    private ArrayList<JuncaoAcaoPromocional> acoesPromocionaisFiltrado = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        Window window = this.getWindow();
        window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );

        // Handler para exceções do android...
        if (!Global.getGlobal().isDebugging()) new DefaultActivityExceptionHandler(this);

        Global.verificaLogin();

        setContentView(R.layout.pagina_bonificao_volume_list);

        // Must come before apresentarBonificacoes, which reads etPesquisa and gvBonificacoes and
        // would hit null fields otherwise.
        instanciarObjetos();
        apresentarBonificacoes();
    }

    /**
     * The login check is repeated on resume, not only on create.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Global.verificaLogin();
    }

    public void instanciarObjetos() {
        etPesquisa = findViewById(R.id.et_pagina_bonificacao_volume_list_pesquisa);
        gvBonificacoes = findViewById(R.id.gv_pagina_bonificacao_volume_list);

        TextView tvTitulo = findViewById(R.id.tv_pagina_bonificacao_volume_list_titulo);
        tvTitulo.setText("Lista de Ações promocionais - 2");

        // Each keystroke calls the filter-only path, so the database is not queried again while
        // typing.
        etPesquisa.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {apresentarBonificacoes(true);}
            @Override
            public void afterTextChanged(Editable s) {}
        });

        // The watcher is already attached here, so any change goes through the filter-only path
        // while acoesPromocionais is still empty; onCreate fills the list afterwards.
        etPesquisa.setText("");
    }

    public void apresentarBonificacoes()  {
        apresentarBonificacoes(false);
    }

    /**
     * With somenteFiltrar true, only the search filter is reapplied to the cached list; with
     * false, both sources are reloaded first.
     */
    public void apresentarBonificacoes(boolean somenteFiltrar) {
        if (!somenteFiltrar) {
            //carrega todas as ações promoconais e seta flag destacando a primeira do grupo da bonificacao de volume
            {
                Venda venda = Global.getGlobal().venda;
                ArrayList<DescontoVolume> descontoEBonificacoes = DBDescontoVolume2.getTodosDescontoEBonificacoesAtivos2(venda, 0, "", "");
                if (Empresa.isSAOLUIZ()) {
                    ArrayList<DescontoVolume> _dsc = new ArrayList<>();
                    for (DescontoVolume bonificacao : descontoEBonificacoes) {
                        if (!bonificacao.getGERADO_AUTO().equals("S")) {
                            _dsc.add(bonificacao);
                            continue;
                        }
                        if (bonificacao.getTotal_agrupador() < 1) continue;
                        if (Global.getGlobal().venda.getTABELA() == 3) continue;
                        _dsc.add(bonificacao);
                    }
                    descontoEBonificacoes = _dsc;
                }
                // Promotions may come back once per row of the same header, so only the first
                // Promocao for each ID_PROMOCAO_CAB is kept. For IDs 5, 5, 7 the result is 5, 7.
                ArrayList<Promocao> tabelas = dbPromocao.getPromocoes(Global.getGlobal().venda, 0);
                ArrayList<Promocao> _tabelas = new ArrayList<>();
                for (Promocao tabela : tabelas) {
                    boolean ja_adicionado = false;
                    for (Promocao _tabela : _tabelas) {
                        if (_tabela.getID_PROMOCAO_CAB() == tabela.getID_PROMOCAO_CAB()) {
                            ja_adicionado = true;
                            break;
                        }
                    }
                    if (!ja_adicionado) _tabelas.add(tabela);
                }
                tabelas = _tabelas;
                // New JuncaoAcaoPromocional objects are created on every reload, so
                // isPrimeiroGeradoAuto flags from the previous load do not carry over.
                acoesPromocionais.clear();
                for (DescontoVolume bonificacao : descontoEBonificacoes) acoesPromocionais.add(new JuncaoAcaoPromocional(bonificacao));
                for (Promocao tabela : tabelas) acoesPromocionais.add(new JuncaoAcaoPromocional(tabela));
                // Collections.sort is stable, so the second sort by ordem keeps the description
                // order within equal ordem values. Entries (2,"b"), (1,"z"), (2,"A") end as
                // (1,"z"), (2,"A"), (2,"b").
                Collections.sort(acoesPromocionais, (o1, o2) -> o1.getDescricao().compareToIgnoreCase(o2.getDescricao()));
                Collections.sort(acoesPromocionais, (o1, o2) -> o1.getOrdem().compareTo(o2.getOrdem()));
                boolean categorizada = false;
                for (JuncaoAcaoPromocional acaoPromocional : acoesPromocionais) {
                    if (!categorizada && acaoPromocional.isBonificacaoVolume() && acaoPromocional.getBonificacaoVolume().getGERADO_AUTO().equals("S")) {
                        categorizada = true;
                        acaoPromocional.isPrimeiroGeradoAuto = true;
                    }
                }
            }
        }
        // An empty filter copies every entry. Otherwise the match is a case-insensitive substring
        // test on the description, so "cx" matches "Promo CX 12".
        acoesPromocionaisFiltrado.clear();
        String filtro = etPesquisa.getText().toString().toLowerCase();
        for (JuncaoAcaoPromocional acaoPromocional : acoesPromocionais) {
            if (!filtro.isEmpty()) {
                if (acaoPromocional.getDescricao().toLowerCase(Locale.ROOT).contains(filtro)) acoesPromocionaisFiltrado.add(acaoPromocional);
            }
            else {
                acoesPromocionaisFiltrado.add(acaoPromocional);
            }
        }
        // A new adapter and click listener are set on each call, so positions always refer to the
        // current filtered list.
        adapterAcoesPromocionais = new ItemListAdapterAcoesPromocionaisPagina(this, acoesPromocionaisFiltrado);
        gvBonificacoes.setAdapter(adapterAcoesPromocionais);
        gvBonificacoes.setOnItemClickListener((parent, view, position, id) -> {
            if (acoesPromocionaisFiltrado.get(position).isBonificacaoVolume() && acoesPromocionaisFiltrado.get(position).getBonificacaoVolume().getGERADO_AUTO().equals("S")) {
                exibeDialogProgresso(() -> exibeDialogBonifica(position));
            }
            else if (acoesPromocionaisFiltrado.get(position).isBonificacaoVolume()) {
                // TIPO is checked with f.in against "D" and "A": a match opens the discount-volume
                // page, anything else opens the bonus-volume page.
                if (f.in(acoesPromocionaisFiltrado.get(position).getBonificacaoVolume().getTIPO(), "D", "A")) {
                    Bundle params = new Bundle();
                    // The ID travels as a String through "" + concatenation, not as a numeric
                    // extra.
                    params.putString("ID_DESCONTO_VOLUME", "" + acoesPromocionaisFiltrado.get(position).getBonificacaoVolume().getID_DESCONTO_VOLUME());
                    Intent it = new Intent(PaginaListaAcoesPromocionais2.this, PaginaAcaoPromocionalDescVolume.class);
                    it.putExtras(params);
                    startActivityForResult(it, REQUEST_CODE_DESC_VOLUME);
                }
                else {
                    Bundle params = new Bundle();
                    params.putString("ID_DESCONTO_VOLUME", "" + acoesPromocionaisFiltrado.get(position).getBonificacaoVolume().getID_DESCONTO_VOLUME());
                    Intent it = new Intent(PaginaListaAcoesPromocionais2.this, PaginaAcaoPromocionalBonVolume.class);
                    it.putExtras(params);
                    startActivityForResult(it, REQUEST_CODE_BON_VOLUME);
                }
            }
            else {
                Bundle params = new Bundle();
                params.putString("ID_PROMOCAO_CAB", "" + acoesPromocionaisFiltrado.get(position).getPromocao().getID_PROMOCAO_CAB());
                Intent it = new Intent(PaginaListaAcoesPromocionais2.this, PaginaAcaoPromocionalTabelaPromocional.class);
                it.putExtras(params);
                startActivityForResult(it, REQUEST_CODE_TAB_PROMO);

            }
        });;
    }

    private void exibeDialogBonifica(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PaginaListaAcoesPromocionais2.this);
        builder.setTitle("Produtos que podem ser bonificados:");
        builder.setCancelable(false);

        builder.setNegativeButton("Cancelar", (dialog, which) -> {
            dialog.cancel();
        });

        // The neutral button serves only as a label for the total; it is disabled when shown and
        // its text is refreshed through the adapter's change listener.
        builder.setNeutralButton("Total: " + (int) acoesPromocionaisFiltrado.get(position).getBonificacaoVolume().getTotal_agrupador(), null);
        builder.setPositiveButton("Confirmar", null);

        adapterProdutosBonificados = new ItemListAdapterProdutosBonificadosBonificacaoVolume(PaginaListaAcoesPromocionais2.this, acoesPromocionaisFiltrado.get(position), Global.getGlobal().venda);
        // The lambda reads dialogProdutosBonificados when the adapter fires, so it relies on the
        // dialog being created below before any change happens.
        adapterProdutosBonificados.setOnChangeListener(() -> dialogProdutosBonificados.getButton(DialogInterface.BUTTON_NEUTRAL).setText("Total: " + adapterProdutosBonificados.getTotal()));
        builder.setAdapter(adapterProdutosBonificados, (dialog, position1) -> { });
        dialogProdutosBonificados = builder.create();
        // The positive button's listener is replaced after show, so a click no longer dismisses
        // the dialog automatically; it stays open on failure and closes only through cancel() on
        // success.
        dialogProdutosBonificados.setOnShowListener(dialog -> {
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(false);
            dialogProdutosBonificados.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> exibeDialogProgresso(() -> {
                try {
                    // The sale's items are loaded before lookups so findItem sees existing bonus
                    // items of this DescontoVolume.
                    ArrayList<CodQtd> quantidades = adapterProdutosBonificados.getQuantidades();
                    Global.getGlobal().venda.carregarItens();
                    for (CodQtd codQtd : quantidades) {
                        // Each product is matched to an existing "B" item of the same
                        // ID_DESCONTO_VOLUME. Quantity 0 deletes it, a positive quantity updates
                        // or creates it, and 0 with no item changes nothing.
                        VendaItens item = Global.getGlobal().venda.findItem(codQtd.cod, "B", 0, null, adapterProdutosBonificados.getIdDescontoVolume());
                        // The sale is saved after each individual change, not once at the end.
                        if (codQtd.qtd.intValue() == 0 && item != null) {
                            Global.getGlobal().venda.apagarItem(item);
                            Global.getGlobal().venda.gravar();
                        }
                        else if (codQtd.qtd.intValue() > 0 && item != null) {
                            item.setQTD(codQtd.qtd.intValue());
                            Global.getGlobal().venda.gravar();
                        }
                        else if (codQtd.qtd.intValue() > 0) {
                            // A new bonus item has PRECO 0; the table and budget prices below are
                            // still filled for it.
                            item = new VendaItens();
                            item.setCOD_PROD(codQtd.cod);
                            item.setQTD(codQtd.qtd.intValue());
                            item.setTIPO("B");
                            item.setID_VENDA_CAB(Global.getGlobal().venda.getID());
                            item.setID_DESCONTO_VOLUME(adapterProdutosBonificados.getIdDescontoVolume());
                            item.setVERBA(item.getProduto().getVERBA());
                            item.setPRECO(0);
                            // MATHEUZAO always prices by table 1. Other companies get 0 when the
                            // sale's TIPO_FAT is not "BON" and the company's flag is set, and
                            // otherwise the sale's own table.
                            item.setPRECO_TABELA(Empresa.isMATHEUZAO()?
                                    item.getPrecoPorTabela(1, Global.getGlobal().venda.getACRE_TABELA())
                                    :
                                    (!Global.getGlobal().venda.getTIPO_FAT().equals("BON") && Global.getGlobal().getEmpresa().zeraPrecoTabelaBonificacao())?
                                            0 : item.getPrecoPorTabela(Global.getGlobal().venda.getTABELA(), Global.getGlobal().venda.getACRE_TABELA())
                            );
                            // Same choice as PRECO_TABELA, computed from the values already set on
                            // the item, so it must follow those setters.
                            item.setPRECO_VERBA(Empresa.isMATHEUZAO()?
                                    item.abateDaVerba(item.getPRECO_TABELA(), item.getPRECO())
                                    :
                                    (!Global.getGlobal().venda.getTIPO_FAT().equals("BON") && Global.getGlobal().getEmpresa().zeraPrecoVerbaBonificacao())?
                                            0 : item.abateDaVerba(item.getPRECO_TABELA(), item.getPRECO())
                            );
                            item.setPRECO_PRODUTO(item.getPrecoPorTabela(Global.getGlobal().venda.getTABELA(), 0.0, 0.0));
                            // When adicionarItens returns false, the item is written through
                            // DBVendaItens instead.
                            if (!Global.getGlobal().venda.adicionarItens(item))
                                new DBVendaItens().gravarVendaItens(item);

                            Global.getGlobal().venda.gravar();
                        }
                    }
                    // On success the dialog closes and a full reload rebuilds the list from the
                    // database.
                    f.exibeAlerta(this, "Alterações aplicadas com sucesso.");
                    dialogProdutosBonificados.cancel();
                    apresentarBonificacoes();
                }
                catch (Exception e) {
                    // Any exception leaves the bonus dialog open; changes already saved before the
                    // failure are not undone here.
                    f.exibeAlerta(this, "Falha ao aplicar alterações.");
                }
                finally {
                    // The spinner opened for this save is closed whether the save succeeds or
                    // fails.
                    fechaDialogProgresso();
                }
            }));
            // Closes the spinner opened by the grid click once the bonus dialog is visible.
            fechaDialogProgresso();
        });
        dialogProdutosBonificados.show();
    }

    /**
     * progressDialog holds only the newest spinner, so fechaDialogProgresso closes the latest one.
     * Each caller's work must close it itself.
     */
    private void exibeDialogProgresso(Runnable onProgress) {
        progressDialog = new ProgressDialog(PaginaListaAcoesPromocionais2.this);
        progressDialog.setMessage("Aguarde...");
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // The Handler belongs to the UI thread, so onProgress runs there 500 ms after the spinner
        // appears, giving it a chance to draw before the work blocks.
        progressDialog.setOnShowListener(dialog -> {
            Handler handler = new Handler();
            handler.postDelayed(onProgress, 500);
        });
        progressDialog.show();
    }

    private void fechaDialogProgresso() {
        if (progressDialog != null) progressDialog.dismiss();
    }

    /**
     * A result other than RESULT_OK, or an unknown request code, leaves the list as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_DESC_VOLUME) {
                apresentarBonificacoes();
            }
            else if (requestCode == REQUEST_CODE_BON_VOLUME) {
                apresentarBonificacoes();
            }
            else if (requestCode == REQUEST_CODE_TAB_PROMO) {
                apresentarBonificacoes();
            }
        }
    }

}
