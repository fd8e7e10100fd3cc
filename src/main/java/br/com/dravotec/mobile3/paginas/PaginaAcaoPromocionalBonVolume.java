/*
 * Shows one volume bonus action for the current sale and writes the seller's choices back into
 * that sale. resgataInformacoes loads the action and builds the sold-products list. Each change in
 * that list rebuilds the bonus list through apresentarBonificados, and each change in the bonus
 * list reruns recalcular, which refreshes the header and counters. confirmarClick checks the
 * minimum and the bonus ceiling, applies every quantity of both lists through aplicarQuantidade,
 * saves the sale once and reloads everything. The sale in Global.getGlobal().venda is shared state
 * that both lists and the save step read and change.
 */
package br.com.dravotec.mobile3.paginas;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.bd.DBDescontoVolume2;
import br.com.dravotec.mobile3.beans.AgrupProd;
import br.com.dravotec.mobile3.beans.CodQtd;
import br.com.dravotec.mobile3.beans.DescontoVolume;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.Venda;
import br.com.dravotec.mobile3.beans.VendaItens;
import br.com.dravotec.mobile3.paginas.adapter.ItemListAdapterProdutosBonificadosBonificacaoVolume;
import br.com.dravotec.mobile3.paginas.adapter.ItemListAdapterProdutosInvalidosBonificacaoVolume;
import br.com.dravotec.mobile3.paginas.adapter.ItemListAdapterProdutosRequisitadosBonificacaoVolume2;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.ArrayList;

/**
 * Tela de uma bonificacao por volume: o vendedor vende os produtos requisitados (itens "V" da acao)
 * e escolhe os produtos bonificados (itens "B") ate o total que a venda alcancou.
 */
public class PaginaAcaoPromocionalBonVolume extends Activity {
    private TextView tvDescricao;
    private TextView tvData;
    private TextView tvRegra;
    private TextView tvRequisitadosAtual;
    private TextView tvBonificadosAtual;
    private ListView lvRequisitados;
    private ListView lvBonificados;
    private ListView lvInvalidos;
    private Button btnVoltar;
    private Button btnConfirmar;

    /**
     * Raw id from the intent extra, kept as a string and parsed again on every reload.
     */
    private String idDescontoVolume;
    /**
     * The single action matched for this sale; it is replaced on every reload and read by
     * recalcular and aplicarQuantidade.
     */
    private DescontoVolume bonVolume;
    private ItemListAdapterProdutosRequisitadosBonificacaoVolume2 adapterProdutosRequisitados;
    private ItemListAdapterProdutosBonificadosBonificacaoVolume adapterProdutosBonificados;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Constructing the handler registers it as the process default; while debugging, the
        // default crash behaviour is kept.
        if (!Global.getGlobal().isDebugging()) new DefaultActivityExceptionHandler(this);
        Global.verificaLogin();

        setContentView(R.layout.pagina_acao_promocional_bon_volume);

        tvDescricao = findViewById(R.id.tv_acao_promocional_bon_volume_descricao);
        tvData = findViewById(R.id.tv_acao_promocional_bon_volume_data);
        tvRegra = findViewById(R.id.tv_acao_promocional_bon_volume_regra);
        tvRequisitadosAtual = findViewById(R.id.tv_acao_promocional_bon_volume_requisitado_atual);
        tvBonificadosAtual = findViewById(R.id.tv_acao_promocional_bon_volume_bonificado_atual);
        lvRequisitados = findViewById(R.id.lv_acao_promocional_bon_volume_lista_requisitados);
        lvBonificados = findViewById(R.id.lv_acao_promocional_bon_volume_lista_bonificados);
        lvInvalidos = findViewById(R.id.lv_acao_promocional_bon_volume_lista_invalidos);
        btnVoltar = findViewById(R.id.btn_acao_promocional_bon_volume_voltar);
        btnConfirmar = findViewById(R.id.btn_acao_promocional_bon_volume_confirmar);

        btnVoltar.setOnClickListener(view -> finish());
        btnConfirmar.setOnClickListener(view -> confirmarClick());

        idDescontoVolume = getIntent().getStringExtra("ID_DESCONTO_VOLUME");
        // Views must be bound first, since the load writes into them.
        resgataInformacoes();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Global.verificaLogin();
    }

    private void resgataInformacoes() {
        Venda venda = Global.getGlobal().venda;
        // Without a sale in progress there is nothing to apply to; finish is handed over as the
        // callback, so the page closes.
        if (venda == null) {
            f.exibeAlertaObrigatorio(this, "Falha ao buscar informações![2]", this::finish);
            return;
        }
        ArrayList<DescontoVolume> bonificacoes = DBDescontoVolume2.getTodosDescontoEBonificacoesAtivos2(venda, f.parseIntDef(idDescontoVolume, 0), "", "");
        // Exactly one action must match; zero or several matches close the page.
        if (bonificacoes.size() != 1) {
            f.exibeAlertaObrigatorio(this, "Falha ao buscar informações![1]", this::finish);
            return;
        }
        bonVolume = bonificacoes.get(0);

        adapterProdutosRequisitados = new ItemListAdapterProdutosRequisitadosBonificacaoVolume2(this, bonVolume, venda);
        // Vender mais ou menos muda o total que pode ser bonificado, entao a lista de bonificados e refeita.
        adapterProdutosRequisitados.setOnChangeListener(this::apresentarBonificados);
        lvRequisitados.setAdapter(adapterProdutosRequisitados);
        // Builds the bonus list once now; after this, only changes in the sold list rebuild it.
        apresentarBonificados();

        // Itens de venda dos produtos requisitados vendidos fora da acao: nao contam para ela.
        ArrayList<AgrupProd> invalidos = new ArrayList<>();
        for (VendaItens item : venda.getITENS()) {
            // An item is invalid when it is a sale item ("V"), carries a different action id and
            // has a product this action requires. Example: product 100 sold under action 7 while
            // this page shows action 9 is listed here.
            if (item.getTIPO().equals("V") && item.getID_DESCONTO_VOLUME() != bonVolume.getID_DESCONTO_VOLUME() && bonVolume.inProdutosRequisitados(item.getCOD_PROD())) {
                AgrupProd prod = new AgrupProd();
                prod.setCOD_PROD(item.getCOD_PROD());
                prod.setDesc_produto(item.getProduto().getDESCRICAO());
                prod.setQtd_na_venda(item.getQTD());
                invalidos.add(prod);
            }
        }
        lvInvalidos.setAdapter(new ItemListAdapterProdutosInvalidosBonificacaoVolume(this, invalidos));
    }

    private void apresentarBonificados() {
        // A new adapter replaces the previous one each time, so it starts from what bonVolume and
        // the sale hold now; recalcular reads this field, so it must be assigned before recalcular
        // runs.
        adapterProdutosBonificados = new ItemListAdapterProdutosBonificadosBonificacaoVolume(this, bonVolume, Global.getGlobal().venda);
        adapterProdutosBonificados.setOnChangeListener(this::recalcular);
        lvBonificados.setAdapter(adapterProdutosBonificados);
        recalcular();
    }

    private void recalcular() {
        // Called after every list change and every reload, so all header texts are rewritten from
        // the current bonVolume.
        tvDescricao.setText(bonVolume.getDESCRICAO() + " #" + bonVolume.getID_DESCONTO_VOLUME());
        tvData.setText(bonVolume.getDATA_FINAL() != null ? "Valido até " + f.converterDateEmString(bonVolume.getDATA_FINAL()) : "");
        tvRegra.setText(bonVolume.getTextoRegra());
        // Value actions show the sold total as money; quantity actions truncate it, e.g. 12.0
        // shows "12".
        if (bonVolume.isValor()) {
            tvRequisitadosAtual.setText("Vendido: " + f.formatoMoeda(bonVolume.getQtd_agrupador()));
        } else {
            tvRequisitadosAtual.setText("Vendido: " + (int) bonVolume.getQtd_agrupador());
        }
        // The ceiling is truncated to int: a total of 4.9 shows "de 4".
        tvBonificadosAtual.setText("Bonificado: " + adapterProdutosBonificados.getTotal() + " de " + (int) bonVolume.getTotal_agrupador());
    }

    private void confirmarClick() {
        // Quantidade, ou valor nas acoes por valor, vendida dos requisitados.
        double totalRequisitados = bonVolume.getQtd_agrupador();
        // Zero sold skips the minimum, so a confirm that clears the action is allowed. Example:
        // with a minimum of 10, 6 sold is refused, while 0 sold goes through.
        if (totalRequisitados < bonVolume.getQTD_MINIMA() && totalRequisitados > 0) {
            f.exibeAlertaObrigatorio(this, "Quantidade mínima não alcançada.");
            return;
        }
        // The ceiling is enforced only when the company setting asks for it, and it is compared
        // after truncation, like the counter on screen.
        if (adapterProdutosBonificados.getTotal() > (int) bonVolume.getTotal_agrupador() && Global.getGlobal().getEmpresa().validaQuantidadeAcaoPromocionalAoBonificar()) {
            f.exibeAlertaObrigatorio(this, "Quantidade bonificada maior que a permitida.");
            return;
        }
        try {
            Venda venda = Global.getGlobal().venda;
            // The item list is loaded before findItem and apagarItem act on it.
            venda.carregarItens();
            int naoAdicionados = 0;
            // Sold items are applied before bonus items; both loops add to one counter of items
            // that could not be created.
            for (CodQtd codQtd : adapterProdutosRequisitados.getQuantidades()) {
                if (!aplicarQuantidade(venda, codQtd, "V")) naoAdicionados++;
            }
            for (CodQtd codQtd : adapterProdutosBonificados.getQuantidades()) {
                if (!aplicarQuantidade(venda, codQtd, "B")) naoAdicionados++;
            }
            // One save covers the edits from both loops; an exception in any step skips it and
            // goes to the catch.
            venda.gravar();
            if (naoAdicionados > 0) {
                f.exibeAlertaRapido(this, "Não foi possível adicionar " + naoAdicionados + " produtos!");
            } else {
                f.exibeAlertaRapido(this, "Alterações aplicadas com sucesso.");
            }
        } catch (Exception ex) {
            f.exibeAlertaRapido(this, "Falha ao aplicar alterações.");
        } finally {
            // Runs even on failure: the caller gets RESULT_OK, and the page reloads from the sale
            // so the lists match what the sale now holds.
            setResult(Activity.RESULT_OK);
            resgataInformacoes();
        }
    }

    /**
     * Apaga (quantidade zero), altera ou cria o item da acao; o item bonificado sai com preco zero.
     * False quando o limite de itens impede criar o item.
     */
    private boolean aplicarQuantidade(Venda venda, CodQtd codQtd, String tipo) {
        // Matches on product, type and this action's id.
        VendaItens item = venda.findItem(codQtd.cod, tipo, 0, 0, bonVolume.getID_DESCONTO_VOLUME());
        if (codQtd.qtd == 0) {
            if (item != null) venda.apagarItem(item);
        } else if (item != null) {
            // Only the quantity changes; the prices set when the item was created stay.
            item.setQTD(codQtd.qtd);
        } else {
            // The item limit is checked only when a new item would be created; updates and
            // deletions pass.
            if (!venda.validarLimiteItens(this, true, true)) return false;
            item = new VendaItens();
            // The product code is set first because the product and price calls below are made on
            // this same item.
            item.setCOD_PROD(codQtd.cod);
            item.setQTD(codQtd.qtd);
            item.setTIPO(tipo);
            item.setID_VENDA_CAB(venda.getID());
            item.setID_DESCONTO_VOLUME(bonVolume.getID_DESCONTO_VOLUME());
            item.setVERBA(item.getProduto().getVERBA());
            // Bonus items get price zero and sold items get the sale's table price with its
            // markup; PRECO_TABELA below uses the sale's table in both cases.
            item.setPRECO(tipo.equals("B") ? 0 : item.getPrecoPorTabela(venda.getTABELA(), venda.getACRE_TABELA()));
            item.setPRECO_TABELA(item.getPrecoPorTabela(venda.getTABELA(), venda.getACRE_TABELA()));
            item.setPRECO_VERBA(item.abateDaVerba(item.getPRECO_TABELA(), item.getPRECO()));
            item.setPRECO_PRODUTO(item.getPrecoPorTabela(venda.getTABELA(), 0.0, 0.0));
            venda.adicionarItens(item);
        }
        return true;
    }
}
