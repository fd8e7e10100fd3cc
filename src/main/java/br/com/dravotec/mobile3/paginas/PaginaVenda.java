/*
 * Edits the order held in Global.venda. onCreate wires the views, spinners and buttons, then loads
 * the header, allowances, delivery history and product list. Every change goes through gravar,
 * which saves the order and rebuilds the item rows, the total and the action list from
 * venda.getITENS. onResume reloads the items from storage before drawing them. The product list is
 * rebuilt only at start and when the filters page returns RESULT_OK.
 */
package br.com.dravotec.mobile3.paginas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.bd.DBCalcularVerba;
import br.com.dravotec.mobile3.bd.DBCliente;
import br.com.dravotec.mobile3.bd.DBDescontoVolume2;
import br.com.dravotec.mobile3.bd.DBProduto;
import br.com.dravotec.mobile3.bd.DBTipoNota;
import br.com.dravotec.mobile3.bd.DBTipoPagamento;
import br.com.dravotec.mobile3.bd.DBVenda;
import br.com.dravotec.mobile3.beans.DescontoVolume;
import br.com.dravotec.mobile3.beans.FiltrosVendas;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.Produto;
import br.com.dravotec.mobile3.beans.TipoNota;
import br.com.dravotec.mobile3.beans.TipoPagamento;
import br.com.dravotec.mobile3.beans.Venda;
import br.com.dravotec.mobile3.beans.VendaItens;
import br.com.dravotec.mobile3.paginas.adapter.ItemListAdapterAcoesPromocionais;
import br.com.dravotec.mobile3.paginas.adapter.ItemListAdapterStatusEntrega;
import br.com.dravotec.mobile3.paginas.adapter.ItemListAdapterString;
import br.com.dravotec.mobile3.paginas.adapter.ItemListAdapterTabelas;
import br.com.dravotec.mobile3.paginas.adapter.ItemListAdapterTipoNota;
import br.com.dravotec.mobile3.paginas.adapter.ItemListAdapterTipoPagamento;
import br.com.dravotec.mobile3.paginas.adapter.ItemListAdapterTurnoEntrega;
import br.com.dravotec.mobile3.paginas.adapter.ItemListAdapterVendaProdutosTroca;
import br.com.dravotec.mobile3.paginas.adapter.ItemListAdapterVerbas;
import br.com.dravotec.mobile3.validacoes.SGIRunnable;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pagina da venda em Global.venda: cliente, tabela, tipo de nota, tipo de pagamento, turno de entrega, produtos
 * (filtrados por FiltrosVendas) com a quantidade de cada um, itens e total, verbas do cliente e historico de entrega.
 * Cada alteracao e gravada na hora, para que as paginas de acoes promocionais e bonificacoes vejam os itens.
 */
public class PaginaVenda extends Activity {

    /**
     * Request code for the filters page; only a result with this code reloads the products.
     */
    private static final int FILTROS = 1;

    /**
     * The same object as Global.venda at creation, so changes made here are seen by anything
     * holding that reference.
     */
    private Venda venda;
    private TextView tvCliente, tvTotal;
    private Spinner spTabela, spTipoNota, spTipoPagamento, spTurnoEntrega;
    private ListView lvProdutos, lvItens, lvVerbas, lvStatusEntrega, lvAcoes;
    /**
     * Parallel to the product rows: a click uses the row position as an index here, so list and
     * adapter are replaced together in carregarProdutos.
     */
    private ArrayList<Produto> produtos = new ArrayList<>();
    /**
     * Replaced by venda.getITENS in every apresentarItens call, so item clicks index the rows
     * currently shown.
     */
    private ArrayList<VendaItens> itens = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pagina_venda);

        if (!Global.getGlobal().isDebugging())
            new DefaultActivityExceptionHandler(this);

        Global.verificaLogin();

        // Read before any view work; every method below assumes it is not null.
        venda = Global.getGlobal().venda;
        instanciarObjetos();
        configurarSpinners();
        eventoBotoes();

        // The result of getCliente is used directly, so the order's client must exist in the local
        // database.
        tvCliente.setText(venda.getCOD_CLI() + " - " + DBCliente.getCliente(venda.getCOD_CLI()).getNOME_CLI());
        // Allowances and delivery history are loaded only here and are not refreshed on resume.
        lvVerbas.setAdapter(new ItemListAdapterVerbas(this, DBCalcularVerba.listaVerbas(0, venda.getCOD_CLI())));
        lvStatusEntrega.setAdapter(new ItemListAdapterStatusEntrega(this, DBVenda.getStatusEntrega(venda.getCODIGO())));
        // Items are not drawn here; onResume, which always follows onCreate, calls
        // apresentarItens.
        carregarProdutos();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Global.verificaLogin();
        // As paginas de promocoes e bonificacoes gravam itens na venda; recarrega ao voltar.
        venda.carregarItens();
        apresentarItens();
    }

    private void instanciarObjetos() {
        tvCliente = findViewById(R.id.tv_venda_cliente);
        tvTotal = findViewById(R.id.tv_venda_total);
        spTabela = findViewById(R.id.sp_venda_tabela);
        spTipoNota = findViewById(R.id.sp_venda_tipo_nota);
        spTipoPagamento = findViewById(R.id.sp_venda_tipo_pagamento);
        spTurnoEntrega = findViewById(R.id.sp_venda_turno_entrega);
        lvProdutos = findViewById(R.id.lv_venda_produtos);
        lvItens = findViewById(R.id.lv_venda_itens);
        lvVerbas = findViewById(R.id.lv_venda_verbas);
        lvStatusEntrega = findViewById(R.id.lv_venda_status_entrega);
        lvAcoes = findViewById(R.id.lv_venda_acoes_promocionais);

        // Tapping a product opens the quantity prompt for it.
        lvProdutos.setOnItemClickListener((parent, view, position, id) -> pedirQuantidade(produtos.get(position)));
        lvItens.setOnItemClickListener((parent, view, position, id) -> {
            // Only items of type "V" reopen the quantity prompt; a tap on any other type does
            // nothing.
            if (itens.get(position).getTIPO().equals("V")) pedirQuantidade(itens.get(position).getProduto());
        });
    }

    /** Cada spinner grava a escolha na venda. */
    private void configurarSpinners() {
        ItemListAdapterTabelas adTabelas = new ItemListAdapterTabelas(this, DBVenda.getTabelas());
        spTabela.setAdapter(adTabelas);
        spTabela.setSelection(adTabelas.getPositionByTabela(venda.getTABELA()));
        spTabela.setOnItemSelectedListener(new Selecao(position -> {
            // The table is applied and saved only when it differs from the order's current one, so
            // selecting the same table again changes nothing.
            if (adTabelas.getItem(position).getTabela() != venda.getTABELA()) {
                venda.aplicarTabela(adTabelas.getItem(position).getTabela());
                gravar();
            }
        }));

        // When the company setting does not allow it, the spinner is hidden and the order keeps
        // its current note type.
        if (Global.getGlobal().getEmpresa().vendedorPodeEscolherTipoNota()) {
            List<TipoNota> tipos = DBTipoNota.lista();
            ItemListAdapterTipoNota adTipoNota = new ItemListAdapterTipoNota(this, tipos);
            spTipoNota.setAdapter(adTipoNota);
            spTipoNota.setSelection(adTipoNota.getItemIdById(venda.getID_TIPO_NOTA()));
            spTipoNota.setOnItemSelectedListener(new Selecao(position -> {
                // tipos is the same list given to the adapter, so the spinner position indexes it
                // directly.
                venda.setID_TIPO_NOTA(tipos.get(position).getID_TIPO_NOTA());
                gravar();
            }));
        } else {
            spTipoNota.setVisibility(View.GONE);
        }

        List<TipoPagamento> pagamentos = new DBTipoPagamento().getTiposPagamento("", false, "", "");
        ItemListAdapterTipoPagamento adPagamento = new ItemListAdapterTipoPagamento(this, pagamentos);
        spTipoPagamento.setAdapter(adPagamento);
        // A null TIPO_FAT is looked up as an empty string.
        spTipoPagamento.setSelection(adPagamento.getItemIdByTipoFat(venda.getTIPO_FAT() == null ? "" : venda.getTIPO_FAT()));
        spTipoPagamento.setOnItemSelectedListener(new Selecao(position -> {
            venda.setTIPO_FAT(pagamentos.get(position).getTIPO_FAT());
            gravar();
        }));

        // Fixed labels. The stored value is the first letter, so "Indiferente", "Manhã" and
        // "Tarde" save "I", "M" and "T".
        List<String> turnos = Arrays.asList("Indiferente", "Manhã", "Tarde");
        ItemListAdapterTurnoEntrega adTurno = new ItemListAdapterTurnoEntrega(this, turnos);
        spTurnoEntrega.setAdapter(adTurno);
        spTurnoEntrega.setSelection(adTurno.getItemIdById(venda.getTURNO_ENTREGA()));
        spTurnoEntrega.setOnItemSelectedListener(new Selecao(position -> {
            venda.setTURNO_ENTREGA(turnos.get(position).substring(0, 1));
            gravar();
        }));
    }

    private void eventoBotoes() {
        ((Button) findViewById(R.id.btn_venda_filtros)).setOnClickListener(view ->
                startActivityForResult(new Intent(this, PaginaVendasFiltros.class), FILTROS));
        ((Button) findViewById(R.id.btn_venda_acoes_promocionais)).setOnClickListener(view ->
                startActivity(new Intent(this, PaginaListaAcoesPromocionais2.class)));
        ((Button) findViewById(R.id.btn_venda_bonificacoes)).setOnClickListener(view ->
                startActivity(new Intent(this, PaginaListaBonificacoesDisponiveis.class)));
        ((Button) findViewById(R.id.btn_venda_salvar)).setOnClickListener(view -> {
            // Saves once more before closing, even when nothing changed since the last save.
            gravar();
            f.exibeAlertaRapido(this, "Venda salva.");
            finish();
        });
        ((Button) findViewById(R.id.btn_venda_liberar)).setOnClickListener(view ->
                f.exibeAlertaConfirmacao(this, "Liberar a venda para envio?", () -> {
                    // The status changes only after the user confirms.
                    venda.setSTATUS("LIBERADO");
                    gravar();
                    finish();
                }, null));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The filters live in the FiltrosVendas singleton, so the page only reloads and reads
        // nothing from the returned intent.
        if (requestCode == FILTROS && resultCode == RESULT_OK) carregarProdutos();
    }

    private void carregarProdutos() {
        // A new list rather than clearing the old one, so the previous adapter keeps its own data
        // until it is replaced.
        produtos = new ArrayList<>();
        DBProduto dbProduto = new DBProduto();
        // The row limit is NR_REGISTROS from the configuration, passed through f.parseIntDef with
        // 200 as its second argument.
        for (String cod : DBVenda.getCodigosProdutos(FiltrosVendas.getInstance(), venda.getCOD_CLI(),
                f.parseIntDef(Global.getGlobal().getConfiguracao().getNR_REGISTROS(), 200))) {
            // One lookup per code, in the order that getCodigosProdutos returns them.
            produtos.add(dbProduto.getProdutoPorCodigo(cod));
        }
        lvProdutos.setAdapter(new ItemListAdapterVendaProdutosTroca(this, produtos));
    }

    private void pedirQuantidade(Produto produto) {
        f.exibeAlertaInputNumero(this, "Quantidade de " + produto.getDESCRICAO() + ":", new SGIRunnable<String>() {
            @Override
            public void run(String valor) {
                // The prompt text goes through f.parseIntDef with 0, and the result is passed to
                // venda.alterarQuantidade for this product's code.
                venda.alterarQuantidade(produto.getCOD(), f.parseIntDef(valor, 0));
                gravar();
            }
        }, null, "Confirmar", "Cancelar");
    }

    private void gravar() {
        // Saves first, then redraws, so the rows and total show what was stored.
        venda.gravar();
        apresentarItens();
    }

    private void apresentarItens() {
        // The items field is replaced here and the lvItens rows are built from it, keeping click
        // positions aligned with the rows.
        itens = venda.getITENS();
        ArrayList<String> linhas = new ArrayList<>();
        for (VendaItens item : itens) {
            linhas.add(item.getTIPO() + " " + item.getCOD_PROD() + " - " + item.getProduto().getDESCRICAO() + "\n"
                    + f.formataDouble(item.getQTD()) + " x " + f.formatoMoeda(item.getPRECO()) + " = " + f.formatoMoeda(item.getTotal()));
        }
        lvItens.setAdapter(new ItemListAdapterString(this, linhas));
        tvTotal.setText("Total: " + f.formatoMoeda(venda.calcularTotal()));
        // Acoes por volume de que a venda participa (itens que contam para elas).
        ArrayList<DescontoVolume> acoes = new ArrayList<>();
        for (DescontoVolume acao : DBDescontoVolume2.getTodosDescontoEBonificacoesAtivos2(venda, 0, "", "")) {
            // Actions whose Qtd_agrupador is zero or less are left out.
            if (acao.getQtd_agrupador() > 0) acoes.add(acao);
        }
        lvAcoes.setAdapter(new ItemListAdapterAcoesPromocionais(this, acoes));
        // Redraws the product rows with notifyDataSetChanged after each save instead of building a
        // new adapter; the null check skips this when no adapter has been set.
        if (lvProdutos.getAdapter() != null) ((ItemListAdapterVendaProdutosTroca) lvProdutos.getAdapter()).notifyDataSetChanged();
    }

    /** Listener de spinner; a selecao inicial tambem passa por ele, gravando na venda nova a primeira opcao. */
    private static class Selecao implements AdapterView.OnItemSelectedListener {
        /**
         * Receives the selected position; each spinner's lambda maps it to its own list.
         */
        private final java.util.function.IntConsumer acao;

        Selecao(java.util.function.IntConsumer acao) {
            this.acao = acao;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Forwards only the position; parent, view and id are not used.
            acao.accept(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
