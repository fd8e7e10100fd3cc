/*
 * Shows one table promotion's products and writes the chosen quantities into the current sale as
 * sold items tied to that promotion. resgataInformacoes loads the promotion's items for the sale,
 * fills the header from the first item and builds the quantity list; each change in the list
 * reruns recalcular. confirmarClick walks the list's quantities alongside the loaded items, then
 * deletes, updates or creates the matching sale items, saves the sale once and reloads the page.
 * The items list is shared between the load and the save, so their positions must stay aligned.
 */
package br.com.dravotec.mobile3.paginas;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.bd.DBPromocao;
import br.com.dravotec.mobile3.beans.AgrupProd;
import br.com.dravotec.mobile3.beans.CodQtd;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.Promocao;
import br.com.dravotec.mobile3.beans.PromocaoCAB;
import br.com.dravotec.mobile3.beans.Venda;
import br.com.dravotec.mobile3.beans.VendaItens;
import br.com.dravotec.mobile3.paginas.adapter.ItemListAdapterProdutosRequisitadosBonificacaoVolume2;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.ArrayList;

/**
 * Tela de uma promocao de tabela: o vendedor escolhe as quantidades dos produtos dela, que entram
 * na venda como itens "V" da promocao, pelo preco da tabela da promocao.
 */
public class PaginaAcaoPromocionalTabelaPromocional extends Activity {
    private TextView tvDescricao;
    private TextView tvRegra;
    private TextView tvTotal;
    private ListView lvProdutos;
    private Button btnVoltar;
    private Button btnConfirmar;

    private String idPromocaoCab;
    private PromocaoCAB promocaoCAB;
    /**
     * Promotion items as loaded; position i matches row i of the list and quantity i in
     * confirmarClick.
     */
    private ArrayList<Promocao> itens;
    private ItemListAdapterProdutosRequisitadosBonificacaoVolume2 adapterProdutos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        if (!Global.getGlobal().isDebugging()) new DefaultActivityExceptionHandler(this);
        Global.verificaLogin();

        setContentView(R.layout.pagina_acao_promocional_tabela_promocional);

        tvDescricao = findViewById(R.id.tv_acao_promocional_tabela_promocional_descricao);
        tvRegra = findViewById(R.id.tv_acao_promocional_tabela_promocional_regra);
        tvTotal = findViewById(R.id.tv_acao_promocional_tabela_promocional_total);
        lvProdutos = findViewById(R.id.lv_acao_promocional_tabela_promocional_lista_produtos);
        btnVoltar = findViewById(R.id.btn_acao_promocional_tabela_promocional_voltar);
        btnConfirmar = findViewById(R.id.btn_acao_promocional_tabela_promocional_confirmar);

        btnVoltar.setOnClickListener(view -> finish());
        btnConfirmar.setOnClickListener(view -> confirmarClick());

        idPromocaoCab = getIntent().getStringExtra("ID_PROMOCAO_CAB");
        resgataInformacoes();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Global.verificaLogin();
    }

    private void resgataInformacoes() {
        Venda venda = Global.getGlobal().venda;
        if (venda == null) {
            f.exibeAlertaObrigatorio(this, "Falha ao buscar informações![2]", this::finish);
            return;
        }
        // Returns the rows of one promotion; an empty result closes the page.
        itens = new DBPromocao().getPromocoes(venda, f.parseIntDef(idPromocaoCab, 0));
        if (itens.isEmpty()) {
            f.exibeAlertaObrigatorio(this, "Falha ao buscar informações![1]", this::finish);
            return;
        }
        // The header comes from the first item only.
        promocaoCAB = itens.get(0).getPromocaoCAB();
        tvDescricao.setText(promocaoCAB.getOBS() + " #" + promocaoCAB.getID_PROMOCAO_CAB());
        tvRegra.setText(promocaoCAB.getTextoRegra());

        // Uma linha por item da promocao, na mesma ordem de itens.
        ArrayList<AgrupProd> produtos = new ArrayList<>();
        for (Promocao promocao : itens) {
            AgrupProd prod = new AgrupProd();
            prod.setCOD_PROD(promocao.getCOD_PROD());
            prod.setDesc_produto(promocao.getDesc_produto());
            prod.setQtd_na_venda(promocao.getQtd_na_venda());
            produtos.add(prod);
        }
        // Prices in the list use the promotion's table with the sale's markup, the same pair used
        // for PRECO when an item is created.
        adapterProdutos = new ItemListAdapterProdutosRequisitadosBonificacaoVolume2(this, produtos, promocaoCAB.getTABELA(), venda.getACRE_TABELA());
        adapterProdutos.setOnChangeListener(this::recalcular);
        lvProdutos.setAdapter(adapterProdutos);
        recalcular();
    }

    private void recalcular() {
        // Refreshed on every quantity change.
        tvTotal.setText("Total: " + adapterProdutos.getTotal());
    }

    private void confirmarClick() {
        try {
            Venda venda = Global.getGlobal().venda;
            venda.carregarItens();
            ArrayList<CodQtd> quantidades = adapterProdutos.getQuantidades();
            int naoAdicionados = 0;
            // Quantities are paired with itens by index, so the adapter must return them in the
            // order and count of the rows built in resgataInformacoes; an index past the end of
            // itens throws and ends in the catch.
            for (int i = 0; i < quantidades.size(); i++) {
                CodQtd codQtd = quantidades.get(i);
                Promocao promocao = itens.get(i);
                // Matches on product, type "V" and the promotion item id.
                VendaItens item = venda.findItem(codQtd.cod, "V", 0, promocao.getID_PROMOCAO_ITN(), 0);
                if (codQtd.qtd == 0) {
                    if (item != null) venda.apagarItem(item);
                } else if (item != null) {
                    item.setQTD(codQtd.qtd);
                } else if (!venda.validarLimiteItens(this, true, true)) {
                    naoAdicionados++;
                } else {
                    item = new VendaItens();
                    item.setCOD_PROD(codQtd.cod);
                    item.setQTD(codQtd.qtd);
                    item.setTIPO("V");
                    item.setID_VENDA_CAB(venda.getID());
                    item.setID_PROMOCAO_CAB(promocao.getID_PROMOCAO_CAB());
                    item.setID_PROMOCAO_ITN(promocao.getID_PROMOCAO_ITN());
                    item.setVERBA(item.getProduto().getVERBA());
                    // PRECO comes from the promotion's table and PRECO_TABELA from the sale's
                    // table, both with the sale's markup; abateDaVerba receives that pair.
                    item.setPRECO(item.getPrecoPorTabela(promocaoCAB.getTABELA(), venda.getACRE_TABELA()));
                    item.setPRECO_TABELA(item.getPrecoPorTabela(venda.getTABELA(), venda.getACRE_TABELA()));
                    item.setPRECO_VERBA(item.abateDaVerba(item.getPRECO_TABELA(), item.getPRECO()));
                    item.setPRECO_PRODUTO(item.getPrecoPorTabela(venda.getTABELA(), 0.0, 0.0));
                    venda.adicionarItens(item);
                }
            }
            // A single save after the loop; an exception before it skips the save.
            venda.gravar();
            if (naoAdicionados > 0) {
                f.exibeAlertaRapido(this, "Não foi possível adicionar " + naoAdicionados + " produtos!");
            } else {
                f.exibeAlertaRapido(this, "Alterações aplicadas com sucesso.");
            }
        } catch (Exception ex) {
            f.exibeAlertaRapido(this, "Falha ao aplicar alterações.");
        } finally {
            // Runs on success or failure, so the caller always gets RESULT_OK and the page reloads
            // from the sale.
            setResult(Activity.RESULT_OK);
            resgataInformacoes();
        }
    }
}
