/*
 * Tests the promotional actions of an open sale: volume discounts, volume and value bonuses, and
 * promotional price tables. Each test opens a sale through the menu and drives the action grid and
 * action pages with `nav`. It then reads the `VENDA_ITN` rows back through `itens`. The sale is
 * `Global.getGlobal().venda`, the same object the pages use, so setters called by a test
 * (`setTIPO_FAT`, `setCOD_FORM`) change what the next tap or query sees. Other tests call the
 * `DBDescontoVolume` and `DBDescontoVolume2` queries directly to check which actions apply to a
 * sale and the totals grouped under each one.
 */
package br.com.dravotec.mobile3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.database.Cursor;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import br.com.dravotec.mobile3.bd.BancoDeDados;
import br.com.dravotec.mobile3.bd.DBDescontoVolume;
import br.com.dravotec.mobile3.bd.DBDescontoVolume2;
import br.com.dravotec.mobile3.bd.DBPromocao;
import br.com.dravotec.mobile3.beans.DescontoVolume;
import br.com.dravotec.mobile3.beans.Empresa;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.JuncaoAcaoPromocional;
import br.com.dravotec.mobile3.beans.Promocao;
import br.com.dravotec.mobile3.beans.Venda;
import br.com.dravotec.mobile3.paginas.PaginaAcaoPromocionalBonVolume;
import br.com.dravotec.mobile3.paginas.PaginaAcaoPromocionalDescVolume;
import br.com.dravotec.mobile3.paginas.PaginaAcaoPromocionalTabelaPromocional;
import br.com.dravotec.mobile3.paginas.PaginaMenu;
import br.com.dravotec.mobile3.validacoes.Validacoes;

import com.google.gson.JsonParser;

import org.junit.Test;

import java.util.List;
import java.util.TreeSet;

/**
 * Every test starts from the same synced data, with seller 001 selling to client 00101.
 */
public class PromocoesTest extends TesteBase {

    /** Seller 001 receives the data and opens a sale (payment VENDA) for the client 00101. */
    private Venda vender() {
        entrarNoMenu();
        nav.tocar("btn_sincronizar");
        nav.tocar("btn_sincronizar_receber");
        for (int i = 0; i < 3 && !(nav.atual() instanceof PaginaMenu); i++) nav.voltar();
        // A new sale for client 00101 is opened from the menu page, and `estabilizar` lets the
        // sale page settle before its payment spinner is used.
        Validacoes.novaVenda(nav.atual(), "00101");
        nav.estabilizar();
        nav.escolher("sp_venda_tipo_pagamento", 3);
        // Returns the global sale, so the test and the pages work on one object.
        return Global.getGlobal().venda;
    }

    private Venda vender(String codProd, double qtd) {
        Venda venda = vender();
        venda.alterarQuantidade(codProd, qtd);
        // Saving writes the item to `VENDA_ITN`, so the action queries and pages see the quantity
        // already sold.
        venda.gravar();
        return venda;
    }

    private void quantidade(String alvo, int qtd) {
        // A long press on the quantity opens an input dialog, which is filled in and confirmed.
        nav.tocarLongo(alvo);
        nav.digitar("EditText", "" + qtd);
        nav.tocar("Confirmar");
    }

    private static void empresa(String flags) {
        // The flags are spliced into the JSON after `COD_EMP` and must be complete JSON members,
        // such as `"ZERA_BONIFICACAO":"S"`; each call replaces every earlier flag.
        Global.getGlobal().setEmpresa(new Empresa(JsonParser.parseString("{\"COD_EMP\":1," + flags + "}").getAsJsonObject()));
    }

    private static String itens(Venda venda) {
        // Each row comes out as code, type, quantity x price, discount %, action id and promotion
        // id, for example `0005|V|6 x 1.50|3.0|2|0`, in insertion order; a sale with no items
        // gives the empty string.
        Cursor c = BancoDeDados.query("SELECT COD_PROD || '|' || TIPO || '|' || printf('%d x %.2f', QTD, PRECO) || '|' || DESC_PERC || '|' || ID_DESCONTO_VOLUME"
                + " || '|' || ID_PROMOCAO_ITN FROM VENDA_ITN WHERE ID_VENDA = ? ORDER BY ID_VENDA_ITN", "" + venda.getID());
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) sb.append(c.getString(0)).append('\n');
        c.close();
        return sb.toString();
    }

    private static String ids(List<DescontoVolume> acoes) {
        StringBuilder sb = new StringBuilder();
        // Ids are joined by spaces in the list's own order and trimmed, so the assertions also
        // check that order.
        for (DescontoVolume dv : acoes) sb.append(dv.getID_DESCONTO_VOLUME()).append(' ');
        return sb.toString().trim();
    }

    private String grade() {
        Adapter ad = ((android.widget.GridView) nav.achar("gv_pagina_bonificacao_volume_list")).getAdapter();
        StringBuilder sb = new StringBuilder();
        // One action description per line, in the grid adapter's order.
        for (int i = 0; i < ad.getCount(); i++) sb.append(((JuncaoAcaoPromocional) ad.getItem(i)).getDescricao()).append('\n');
        return sb.toString();
    }

    @Test
    public void gradeListaAsAcoesDaVendaEmOrdemEPesquisa() {
        vender();
        nav.tocar("btn_venda_acoes_promocionais");
        assertEquals("BEBIDAS: 3% A PARTIR DE 12 UN\nIOGURTE: A CADA 12 GANHE 1\nLEITE INTEGRAL: 5% A PARTIR DE 24 UN\n"
                + "PROMOCAO DE NATAL - LATICINIOS\nSEMANA DOS SUCOS\nREFRIGERANTE E SUCO: A CADA 24 GANHE 2 AGUAS\n", grade());
        // The lowercase term matches uppercase descriptions, so the search ignores case.
        nav.digitar("et_pagina_bonificacao_volume_list_pesquisa", "suco");
        assertEquals("SEMANA DOS SUCOS\nREFRIGERANTE E SUCO: A CADA 24 GANHE 2 AGUAS\n", grade());
    }

    @Test
    public void descontoPorVolumeComDoisProdutosAcimaDoMinimo() {
        Venda venda = vender();
        nav.tocar("btn_venda_acoes_promocionais");
        nav.tocar("BEBIDAS: 3% A PARTIR DE 12 UN");
        assertTrue(nav.atual() instanceof PaginaAcaoPromocionalDescVolume);
        // The `@1` form reaches a second row, so two products get 6 units each, reaching the
        // 12-unit minimum together.
        quantidade("tv_list_produtos_requisitados_bonificacao_volume_qtd", 6);
        quantidade("tv_list_produtos_requisitados_bonificacao_volume_qtd@1", 6);
        // typed again, the quantity is replaced, not added to
        quantidade("tv_list_produtos_requisitados_bonificacao_volume_qtd", 6);
        nav.tocar("btn_acao_promocional_desc_volume_confirmar");
        // Both lines carry the 3% discount and action id 2.
        assertEquals("0005|V|6 x 1.50|3.0|2|0\n0004|V|6 x 7.90|3.0|2|0\n", itens(venda));
        nav.tocar("btn_acao_promocional_desc_volume_voltar");
        nav.voltar();
        // 9,00 - 0,27 + 47,40 - 1,42
        assertEquals("Total: " + br.com.dravotec.mobile3.validacoes.f.formatoMoeda(54.71), ((TextView) nav.achar("tv_venda_total")).getText().toString());
        // The applied discount comes first in the sale's list of actions.
        assertEquals(2, ((DescontoVolume) ((ListView) nav.achar("lv_venda_acoes_promocionais")).getAdapter().getItem(0)).getID_DESCONTO_VOLUME());
    }

    @Test
    public void bonificacaoPorVolumeVendeOsRequisitadosEBonifica() {
        // Five units of the yogurt are already on the sale before the action opens.
        Venda venda = vender("0003", 5);
        nav.tocar("btn_venda_acoes_promocionais");
        nav.tocar("IOGURTE: A CADA 12 GANHE 1");
        assertTrue(nav.atual() instanceof PaginaAcaoPromocionalBonVolume);
        // The line saved earlier is listed apart from what the action asks for, since it was not
        // recorded by the action.
        assertEquals("Cod: 0003", ((TextView) nav.achar("tv_list_produtos_invalidos_bonificacao_volume_cod_produto")).getText().toString());
        quantidade("tv_list_produtos_requisitados_bonificacao_volume_qtd", 12);
        // 12 requested units earn 1 bonus unit, and none has been given yet.
        assertEquals("Bonificado: 0 de 1", ((TextView) nav.achar("tv_acao_promocional_bon_volume_bonificado_atual")).getText().toString());
        nav.tocar("btn_list_produtos_bonificados_bonificacao_volume_mais1");
        nav.tocar("btn_acao_promocional_bon_volume_confirmar");
        // The earlier line stays as it was, and the action adds a sold line of 12 and a bonus line
        // of 1 at zero price, both tagged with action 3.
        assertEquals("0003|V|5 x 2.20|0.0|0|0\n0003|V|12 x 2.20|0.0|3|0\n0003|B|1 x 0.00|0.0|3|0\n", itens(venda));
        // 17 units at 2.20 give 37.40; the bonus line adds nothing.
        assertEquals(37.4, venda.getCALC_TOTAL_PEDIDO(), 0.001);
    }

    @Test
    public void bonificacaoAutomaticaPeloDialogoDaGrade() {
        Venda venda = vender("0004", 24);
        // With this flag, the bonus line's table price is also zeroed, as the last assertion
        // checks.
        empresa("\"ZERA_PRECO_TABELA_BONIF\":\"S\"");
        nav.tocar("btn_venda_acoes_promocionais");
        nav.digitar("et_pagina_bonificacao_volume_list_pesquisa", "refrigerante");
        nav.tocar("REFRIGERANTE E SUCO: A CADA 24 GANHE 2 AGUAS");
        // The 24 units saved earlier already earn 2 bonus units, shown on the neutral button.
        assertEquals("Total: 2", ((AlertDialog) nav.dialogo()).getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        nav.tocar("btn_list_produtos_bonificados_bonificacao_volume_mais1");
        nav.tocar("btn_list_produtos_bonificados_bonificacao_volume_mais1");
        nav.tocar("Confirmar");
        // The bonus is saved as its own `B` line tagged with action 4, with the sold line left
        // unchanged.
        assertEquals("0004|V|24 x 7.90|0.0|0|0\n0005|B|2 x 0.00|0.0|4|0\n", itens(venda));
        assertEquals(0.0, venda.getITENS().get(1).getPRECO_TABELA(), 0);
    }

    @Test
    public void bonificacoesDisponiveisComOPrecoDaRegraDaEmpresa() {
        Venda venda = vender("0004", 24);
        // Each case gives the `ZERA_BONIFICACAO` flag, the billing type and the expected bonus
        // price: the price is zeroed only with S on a VEN sale.
        String[][] casos = {{"S", "VEN", "0.00"}, {"N", "VEN", "1.50"}, {"S", "BON", "1.50"}};
        nav.tocar("btn_venda_bonificacoes");
        for (String[] caso : casos) {
            empresa("\"ZERA_BONIFICACAO\":\"" + caso[0] + "\"");
            venda.setTIPO_FAT(caso[1]);
            // Bonus lines from the previous case are removed so that each case starts without one.
            BancoDeDados.execSQL("DELETE FROM VENDA_ITN WHERE TIPO = 'B'");
            nav.tocar("REFRIGERANTE E SUCO: A CADA 24 GANHE 2 AGUAS");
            nav.tocar("btn_list_produtos_bonificados_bonificacao_volume_mais1");
            nav.tocar("Confirmar");
            assertTrue(itens(venda), itens(venda).contains("0005|B|") && itens(venda).contains(" x " + caso[2] + "|"));
        }
    }

    @Test
    public void bonificacaoJaDadaMudaAMesmaLinha() {
        Venda venda = vender("0004", 24);
        nav.tocar("btn_venda_bonificacoes");
        String acao = "REFRIGERANTE E SUCO: A CADA 24 GANHE 2 AGUAS", mais1 = "btn_list_produtos_bonificados_bonificacao_volume_mais1";
        // 2 units are given, then the action is opened again and 1 more is added.
        for (String botao : new String[]{acao, mais1, mais1, "Confirmar", acao, mais1, "Confirmar"}) nav.tocar(botao);
        // The second round updates the same bonus line to 3 instead of adding a line; opened from
        // this page, the line has no action id.
        assertEquals("0004|V|24 x 7.90|0.0|0|0\n0005|B|3 x 1.50|0.0|0|0\n", itens(venda));
        // The screen reports the 3 given against the 2 earned.
        assertTrue(nav.tela(), nav.tela().contains("Bonificado: 3 de 2"));
        nav.tocar(acao);
        // Three decrements bring the bonus to zero, and the line is deleted from the sale.
        for (int i = 0; i < 3; i++) nav.tocar("btn_list_produtos_bonificados_bonificacao_volume_menos1");
        nav.tocar("Confirmar");
        assertEquals("0004|V|24 x 7.90|0.0|0|0\n", itens(venda));
    }

    @Test
    public void promocaoDeTabelaGravaItensPeloPrecoDaPromocao() {
        Venda venda = vender();
        nav.tocar("btn_venda_acoes_promocionais");
        nav.tocar("PROMOCAO DE NATAL - LATICINIOS");
        assertTrue(nav.atual() instanceof PaginaAcaoPromocionalTabelaPromocional);
        // Only the second product of the table gets a quantity.
        quantidade("tv_list_produtos_requisitados_bonificacao_volume_qtd@1", 6);
        nav.tocar("btn_acao_promocional_tabela_promocional_confirmar");
        // Saved at the promotion's price of 4.80 and tagged with promotion 1; 6 x 4.80 gives the
        // 28.80 total checked next.
        assertEquals("0001|V|6 x 4.80|0.0|0|1\n", itens(venda));
        assertEquals(28.8, venda.getCALC_TOTAL_PEDIDO(), 0.001);
    }

    @Test
    public void acoesQueValemParaAVenda() {
        Venda venda = vender();
        // A VEN sale with no payment form sees actions 2, 3, 1 and 4, in that order.
        assertEquals("2 3 1 4", ids(DBDescontoVolume2.getTodosDescontoEBonificacoesAtivos2(venda, 0, "", "")));
        venda.setTIPO_FAT("BON");
        // A bonus sale keeps only actions 3 and 4.
        assertEquals("3 4", ids(DBDescontoVolume2.getTodosDescontoEBonificacoesAtivos2(venda, 0, "", "")));
        venda.setTIPO_FAT("VEN");
        venda.setCOD_FORM("01");
        // The payment form 01 adds action 5 to the list.
        assertEquals("2 3 5 1 4", ids(DBDescontoVolume2.getTodosDescontoEBonificacoesAtivos2(venda, 0, "", "")));
        // Called with `S` as the last argument, the older query returns only action 4.
        assertEquals("4", ids(DBDescontoVolume.getTodosDescontoEBonificacoesAtivos(venda, 0, "", "S")));
        BancoDeDados.execSQL("UPDATE DESCONTO_VOLUME_VENDEDOR SET COD_VEN = '002' WHERE ID_DESCONTO_VOLUME = 4");
        BancoDeDados.execSQL("UPDATE DESCONTO_VOLUME SET DATA_FINAL = '2000-01-01' WHERE ID_DESCONTO_VOLUME = 3");
        // Moving action 4 to another seller and ending action 3 in the past removes both from the
        // list.
        assertEquals("2 5 1", ids(DBDescontoVolume2.getTodosDescontoEBonificacoesAtivos2(venda, 0, "", "")));
        TreeSet<Integer> promocoes = new TreeSet<>();
        // The `TreeSet` removes duplicates and sorts the promotion ids, so the check does not
        // depend on query order.
        for (Promocao p : new DBPromocao().getPromocoes(venda, 0)) promocoes.add(p.getID_PROMOCAO_CAB());
        assertEquals("[1, 2]", promocoes.toString());
    }

    @Test
    public void totaisAgrupadosPorQuantidadeValorEItensDaAcao() {
        Venda venda = vender();
        venda.setCOD_FORM("01");
        String[][] itens = {{"0001", "50"}, {"0003", "40"}, {"0004", "30"}, {"0006", "20"}, {"0005", "0"}};
        // Product 0005 is set to zero, so it adds nothing to the totals.
        for (String[] item : itens) venda.alterarQuantidade(item[0], Integer.parseInt(item[1]));
        venda.gravar();
        // leite 50 >= 24; 40 iogurtes: 3 bonificados; 50 bebidas: 4 aguas; R$ 225 + R$ 88 em laticinios: R$ 10
        assertEquals("1:50.0 2:50.0 3:3.0 4:4.0 5:10.0", totais(DBDescontoVolume.getTodosDescontoEBonificacoesAtivos(venda, 0, "", "")));
        // na versao 2 as acoes escolhidas so contam os itens gravados por elas; a automatica conta todos
        assertEquals("1:0.0 2:0.0 3:0.0 4:4.0 5:0.0", totais(DBDescontoVolume2.getTodosDescontoEBonificacoesAtivos2(venda, 0, "", "")));
        // 23 units of milk and 11 yogurts fall below their minimums, which clears actions 1 and 3;
        // action 5 also drops to zero, while actions 2 and 4 keep their totals.
        venda.alterarQuantidade("0001", 23);
        venda.alterarQuantidade("0003", 11);
        venda.gravar();
        assertEquals("1:0.0 2:50.0 3:0.0 4:4.0 5:0.0", totais(DBDescontoVolume.getTodosDescontoEBonificacoesAtivos(venda, 0, "", "")));
    }

    private static String totais(List<DescontoVolume> acoes) {
        // The strings sort as text, which matches numeric order only while ids stay single-digit:
        // `10:` would sort before `2:`.
        TreeSet<String> totais = new TreeSet<>();
        for (DescontoVolume dv : acoes) totais.add(dv.getID_DESCONTO_VOLUME() + ":" + dv.getTotal_agrupador());
        return String.join(" ", totais);
    }

    @Test
    public void abaixoDoMinimoAAcaoERecusada() {
        Venda venda = vender();
        venda.setCOD_FORM("01");
        nav.tocar("btn_venda_acoes_promocionais");
        nav.tocar("LEITE INTEGRAL: 5% A PARTIR DE 24 UN");
        // A single +1 leaves the milk at 1 unit, far below the 24 required.
        nav.tocar("btn_list_produtos_requisitados_bonificacao_volume_mais1");
        nav.tocar("btn_acao_promocional_desc_volume_confirmar");
        // Confirming shows the refusal dialog instead of saving anything.
        assertTrue(((TextView) nav.achar("message")).getText().toString().contains("Quantidade mínima não alcançada."));
        nav.tocar("OK");
        // The dialog is dismissed, the action is cancelled and the grid comes back, so the next
        // action opens from the grid.
        nav.tocar("btn_acao_promocional_desc_volume_cancelar");
        nav.tocar("btn_acao_promocional_desc_volume_voltar");
        nav.tocar("IOGURTE: A CADA 12 GANHE 1");
        // 11 yogurts are one short of the 12 required.
        quantidade("tv_list_produtos_requisitados_bonificacao_volume_qtd", 11);
        nav.tocar("btn_acao_promocional_bon_volume_confirmar");
        assertTrue(((TextView) nav.achar("message")).getText().toString().contains("Quantidade mínima não alcançada."));
        // Neither refused action wrote a line.
        assertEquals("", itens(venda));
        // na acao por valor o minimo e o valor vendido: 137 x R$ 2,20 alcanca R$ 300
        nav.tocar("OK");
        nav.tocar("btn_acao_promocional_bon_volume_voltar");
        nav.digitar("et_pagina_bonificacao_volume_list_pesquisa", "vista");
        nav.tocar("LATICINIOS A VISTA: A CADA R$ 300 GANHE R$ 10");
        quantidade("tv_list_produtos_requisitados_bonificacao_volume_qtd", 137);
        nav.tocar("btn_acao_promocional_bon_volume_confirmar");
        // The sold line is tagged with action 5.
        assertEquals("0003|V|137 x 2.20|0.0|5|0\n", itens(venda));
    }

    @Test
    public void caixaBonificadaPorValorContaPeloValor() {
        Venda venda = vender();
        venda.setCOD_FORM("01");
        // The flag turns on the quantity check, and a box of 6 is set for the yogurt so that the
        // bonus goes by box.
        empresa("\"VALIDA_QTD_ACAO_PROMOCIONAL\":\"S\"");
        BancoDeDados.execSQL("UPDATE PRODUTOS SET QTD_CAIXA = 6 WHERE COD_PROD = '0003'");
        nav.tocar("btn_venda_acoes_promocionais");
        nav.digitar("et_pagina_bonificacao_volume_list_pesquisa", "vista");
        nav.tocar("LATICINIOS A VISTA: A CADA R$ 300 GANHE R$ 10");
        quantidade("tv_list_produtos_requisitados_bonificacao_volume_qtd", 137);
        // a box of 6 x R$ 2,20 is worth more than the R$ 10 to give
        nav.tocar("btn_list_produtos_bonificados_bonificacao_volume_mais10");
        // The +10 step is not taken, because one box at 13.20 is worth more than the 10 the action
        // gives.
        assertEquals("Bonificado: 0 de 10", ((TextView) nav.achar("tv_acao_promocional_bon_volume_bonificado_atual")).getText().toString());
        nav.tocar("btn_list_produtos_bonificados_bonificacao_volume_mais1");
        // The single step is accepted, and the counter moves to 2.
        assertEquals("Bonificado: 2 de 10", ((TextView) nav.achar("tv_acao_promocional_bon_volume_bonificado_atual")).getText().toString());
    }
}
