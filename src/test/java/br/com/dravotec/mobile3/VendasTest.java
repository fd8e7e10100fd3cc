package br.com.dravotec.mobile3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import br.com.dravotec.mobile3.bd.BancoDeDados;
import br.com.dravotec.mobile3.bd.DBVenda;
import br.com.dravotec.mobile3.beans.AutoCompleteItem;
import br.com.dravotec.mobile3.beans.Empresa;
import br.com.dravotec.mobile3.beans.FiltrosVendas;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.Venda;
import br.com.dravotec.mobile3.beans.VendaItens;
import br.com.dravotec.mobile3.paginas.PaginaListaVendas;
import br.com.dravotec.mobile3.paginas.PaginaMenu;
import br.com.dravotec.mobile3.paginas.PaginaVenda;
import br.com.dravotec.mobile3.validacoes.Validacoes;
import br.com.dravotec.mobile3.validacoes.f;

import com.google.gson.JsonParser;

import org.junit.Test;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Collections;

public class VendasTest extends TesteBase {

    /** Logs 001 in and receives the stand-in's data; ends on the menu. */
    private void receber() {
        entrarNoMenu();
        nav.tocar("btn_sincronizar");
        nav.tocar("btn_sincronizar_receber");
        // Backs out at most three times, stopping as soon as the menu is current, so each test's
        // later taps start from the menu.
        for (int i = 0; i < 3 && !(nav.atual() instanceof PaginaMenu); i++) nav.voltar();
    }

    private Venda vender(String codCli) {
        // The Venda returned is the object Global holds after the sale starts, so a test that
        // alters it alters Global's current sale.
        Validacoes.novaVenda(nav.atual(), codCli);
        nav.estabilizar();
        return Global.getGlobal().venda;
    }

    private void item(String produto, int qtd) {
        // The product is tapped by its list label, e.g. "0001 - LEITE INTEGRAL 1L"; the quantity
        // typed into the dialog is kept once Confirmar is tapped.
        nav.tocar(produto);
        nav.digitar("EditText", "" + qtd);
        nav.tocar("Confirmar");
    }

    private String texto(String id) {
        return ((TextView) nav.achar(id)).getText().toString();
    }

    /**
     * Each row becomes its columns joined by "|" and closed by a newline, so 00101, 001, 1,
     * PENDENTE reads "00101|001|1|PENDENTE\n" and no rows read as an empty string; the queries use
     * printf so decimals compare exactly.
     */
    private static String consulta(String sql, String... args) {
        Cursor c = BancoDeDados.query(sql, args);
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) sb.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? "|" : "\n");
        }
        c.close();
        return sb.toString();
    }

    @Test
    public void novaVendaDoClienteAbreAPaginaDaVenda() {
        receber();
        nav.tocar("btn_cliente");
        nav.tocar("BOM PRECO");
        nav.tocar("Nova venda");
        assertTrue(nav.atual() instanceof PaginaVenda);
        assertEquals("00101 - SUPERMERCADO BOM PRECO LTDA", texto("tv_venda_cliente"));
        // The header is written as soon as the sale opens, already PENDENTE, with the client,
        // seller 001 and company 1.
        assertEquals("00101|001|1|PENDENTE\n", consulta("SELECT COD_CLI, COD_VEN, COD_EMP, STATUS FROM VENDA_CAB WHERE ID_VENDA = ?",
                "" + Global.getGlobal().venda.getID()));
    }

    @Test
    public void comCheckinObrigatorioAVendaDoClienteComecaPeloCheckin() {
        // Seller 003 logs in and syncs without receber; for this seller a new sale first asks for
        // a check-in, and confirming records client 00104 before the sale page opens.
        entrar("003", "senha3");
        nav.tocar("btn_sincronizar");
        nav.tocar("btn_sincronizar_receber");
        for (int i = 0; i < 3 && !(nav.atual() instanceof PaginaMenu); i++) nav.voltar();
        nav.tocar("btn_cliente");
        nav.tocar("FAMILIA");
        nav.tocar("Nova venda");
        assertEquals("Fazer checkin no cliente selecionado?", ((TextView) nav.achar("message")).getText().toString());
        nav.tocar("Sim");
        assertTrue(nav.atual() instanceof PaginaVenda);
        assertEquals("00104", new br.com.dravotec.mobile3.bd.DBCheckin().getChekin().getCOD_CLI());
    }

    @Test
    public void escolhasEProdutosDaVendaSaoGravadosComOTotal() {
        receber();
        Venda venda = vender("00101");
        // Spinner positions map to stored codes as the asserts show: table index 1 is TABELA 2,
        // payment index 3 is VEN, delivery shift index 1 is M.
        nav.escolher("sp_venda_tabela", 1);
        nav.escolher("sp_venda_tipo_pagamento", 3);
        nav.escolher("sp_venda_turno_entrega", 1);
        item("0001 - LEITE INTEGRAL 1L", 10);
        item("0003 - IOGURTE MORANGO 170G", 5);
        // On table 2: 10 x 4,80 + 5 x 2,40 = 48,00 + 12,00 = 60,00, shown on screen and saved as
        // CALC_TOTAL_PEDIDO.
        assertEquals("Total: " + f.formatoMoeda(60), texto("tv_venda_total"));
        assertEquals("2|VEN|M|60.00\n", consulta("SELECT TABELA, TIPO_FAT, TURNO_ENTREGA, printf('%.2f', CALC_TOTAL_PEDIDO) FROM VENDA_CAB WHERE ID_VENDA = ?", "" + venda.getID()));
        assertEquals("0001|V|10 x 4.80\n0003|V|5 x 2.40\n", consulta("SELECT COD_PROD, TIPO, printf('%d x %.2f', QTD, PRECO) FROM VENDA_ITN WHERE ID_VENDA = ? ORDER BY COD_PROD", "" + venda.getID()));
    }

    @Test
    public void filtrosDaVendaRecarregamOsProdutos() {
        receber();
        vender("00101");
        nav.tocar("btn_venda_filtros");
        // Supplier index 2 is supplier "001", and the INTEGRAL type narrows its products to the
        // milk alone, so the reloaded list has one row.
        nav.escolher("sp_vendas_filtros_fornecedor", 2);
        nav.tocar("ck_vendas_filtros_tipo");
        nav.tocar("INTEGRAL");
        nav.tocar("Confirmar");
        nav.tocar("btn_vendas_filtros_salvar");
        assertTrue(nav.atual() instanceof PaginaVenda);
        ListView produtos = (ListView) nav.achar("lv_venda_produtos");
        assertEquals(1, produtos.getAdapter().getCount());
        assertEquals("001", FiltrosVendas.getInstance().getForn());
        assertEquals("0001 - LEITE INTEGRAL 1L", texto("tv_vendas_produtos_list_item_descricao"));
    }

    @Test
    public void vendaSalvaEntraNaListaNoMenuENoEnvio() {
        receber();
        Venda venda = vender("00101");
        nav.escolher("sp_venda_tipo_pagamento", 3);
        item("0001 - LEITE INTEGRAL 1L", 10);
        item("0003 - IOGURTE MORANGO 170G", 5);
        // Saving returns to the menu, whose day total and sale count now include this sale; its
        // list row ends with the total and PENDENTE.
        nav.tocar("btn_venda_salvar");
        assertTrue(nav.atual() instanceof PaginaMenu);
        assertEquals(NumberFormat.getCurrencyInstance().format(56.0), texto("tv_menu_venda_dia"));
        assertEquals("1", texto("tv_nr_vendas"));

        nav.tocar("btn_vendas");
        assertTrue(nav.atual() instanceof PaginaListaVendas);
        assertTrue(texto("tv_grupo_clientes_descricao").startsWith(venda.getCODIGO() + " - SUPERMERCADO BOM PRECO LTDA"));
        assertTrue(texto("tv_grupo_clientes_descricao").endsWith(f.formatoMoeda(56) + "   PENDENTE"));
        nav.tocar("tv_grupo_clientes_descricao");
        assertEquals(2, ((ListView) nav.achar("lv_venda_itens")).getAdapter().getCount());
        // Releasing the sale makes it one to synchronize, and sending marks its header ENVIADO.
        nav.tocar("btn_venda_liberar");
        nav.tocar("Sim");
        nav.voltar();
        assertEquals("1", texto("tv_nr_sincronizar"));
        nav.tocar("btn_sincronizar");
        nav.tocar("btn_sincronizar_enviar");
        assertEquals("ENVIADO\n", consulta("SELECT STATUS FROM VENDA_CAB WHERE ID_VENDA = ?", "" + venda.getID()));
    }

    @Test
    public void menuReprocessaAsVendasSemTotalAntesDaLista() {
        receber();
        BancoDeDados.execSQL("INSERT INTO VENDA_CAB (ID_VENDA, CODIGO, COD_CLI, COD_VEN, DATA_PEDIDO, STATUS, TABELA) VALUES (90, '90', '00101', '001', '2026-01-05', 'ENVIADO', 1)");
        BancoDeDados.execSQL("INSERT INTO VENDA_CAB (ID_VENDA, CODIGO, COD_CLI, COD_VEN, DATA_PEDIDO, STATUS, CALC_TOTAL_PEDIDO) VALUES (91, '91', '00102', '001', '2026-01-04', 'ENVIADO', 1.5)");
        for (int venda : new int[]{90, 91}) {
            BancoDeDados.execSQL("INSERT INTO VENDA_ITN (ID_VENDA, COD_PROD, TIPO, QTD, PRECO, DESC_PERC) VALUES (?, '0004', 'V', 2, 7.9, 10)", venda);
            BancoDeDados.execSQL("INSERT INTO VENDA_ITN (ID_VENDA, COD_PROD, TIPO, QTD, PRECO, DESC_PERC) VALUES (?, '0005', 'B', 1, 1.5, 0)", venda);
        }
        // Opening the list recomputes only sale 90: 2 x 7,90 = 15,80 less 10% = 14,22, the B item
        // adding nothing, while 91 keeps its stored 1,50 over the same items.
        nav.tocar("btn_vendas");
        assertTrue(nav.atual() instanceof PaginaListaVendas);
        assertEquals("14.22\n1.50\n", consulta("SELECT printf('%.2f', CALC_TOTAL_PEDIDO) FROM VENDA_CAB WHERE ID_VENDA IN (90, 91) ORDER BY ID_VENDA"));
        assertTrue(texto("tv_grupo_clientes_descricao").endsWith(f.formatoMoeda(14.22) + "   ENVIADO"));
    }

    @Test
    public void precoPelaTabelaDaVendaComAcrescimo() {
        receber();
        Venda venda = vender("00101");
        venda.alterarQuantidade("0002", 1);
        venda.alterarQuantidade("0004", 2);
        VendaItens promocao = new VendaItens();
        promocao.setCOD_PROD("0001");
        promocao.setQTD(1);
        promocao.setPRECO(4.8);
        promocao.setID_PROMOCAO_ITN(1);
        venda.adicionarItens(promocao);
        venda.setACRE_TABELA(10);
        venda.aplicarTabela(3);
        // tabela 3 sem preco do queijo: vale a tabela 1; o item da promocao guarda o seu preco
        assertEquals(Arrays.asList(36.19, 9.79, 4.8), Arrays.asList(Math.round(venda.getITENS().get(0).getPRECO() * 100) / 100.0,
                Math.round(venda.getITENS().get(1).getPRECO() * 100) / 100.0, venda.getITENS().get(2).getPRECO()));
        venda.setACRE_TABELA(0);
        // Back on table 2 without surcharge: 34,50 + 2 x 8,30 + 4,80 = 55,90, the promotion item
        // still at 4,80.
        venda.aplicarTabela(2);
        assertEquals(34.5 + 2 * 8.3 + 4.8, venda.calcularTotal(), 0.001);
    }

    @Test
    public void totalSemTrocasEBonificacoesEFigurasSoComVendasValidas() {
        receber();
        Venda venda = vender("00101");
        venda.alterarQuantidade("0004", 3);
        venda.getITENS().get(0).setDESC_PERC(5);
        for (String tipo : new String[]{"B", "T"}) {
            VendaItens item = new VendaItens();
            item.setCOD_PROD("0001");
            item.setTIPO(tipo);
            item.setQTD(2);
            item.setPRECO(4.5);
            venda.adicionarItens(item);
        }
        venda.setTIPO_FAT("VEN");
        venda.gravar();
        // 3 x 7,90 = 23,70 - 5% (1,185 -> 1,19)
        assertEquals(22.51, venda.getCALC_TOTAL_PEDIDO(), 0.001);
        // Quantity 0 and a second save drop the 0004 row, leaving only the bonus and exchange
        // items.
        venda.alterarQuantidade("0004", 0);
        venda.gravar();
        assertEquals("0001|B\n0001|T\n", consulta("SELECT COD_PROD, TIPO FROM VENDA_ITN WHERE ID_VENDA = ? ORDER BY TIPO", "" + venda.getID()));

        // A second sale, billed as bonus (BON) for client 00102, saved beside the VEN sale.
        Venda bonificacao = new Venda();
        bonificacao.setCOD_CLI("00102");
        bonificacao.setCOD_VEN("001");
        bonificacao.setTIPO_FAT("BON");
        bonificacao.alterarQuantidade("0002", 1);
        bonificacao.gravar();
        venda.alterarQuantidade("0002", 2);
        venda.gravar();
        // The day's 65,80 comes from the VEN sale's two units of 0002 alone, with its B and T
        // items and the whole BON sale adding nothing; both sales are pending, and positivation
        // counts one client.
        assertEquals(65.8, new DBVenda().getVendasDia(), 0.001);
        assertEquals(2, new DBVenda().getNrVendasPendentes());
        assertEquals(1, DBVenda.getPositivacao("", new java.util.Date()));
    }

    @Test
    public void filtrosPorFornecedorTiposEProdutosDoCliente() {
        receber();
        FiltrosVendas filtros = new FiltrosVendas();
        // With no filter all six codes come back in this order; the last argument caps the count,
        // so 2 keeps the first two.
        assertEquals(Arrays.asList("0005", "0003", "0001", "0002", "0004", "0006"), DBVenda.getCodigosProdutos(filtros, "00101", 200));
        assertEquals(Arrays.asList("0005", "0003"), DBVenda.getCodigosProdutos(filtros, "00101", 2));
        filtros.setForn("002");
        // Supplier 002 keeps three products; adding INTEGRAL narrows them to 0006, while two types
        // with no supplier return products of either type.
        assertEquals(Arrays.asList("0005", "0004", "0006"), DBVenda.getCodigosProdutos(filtros, "00101", 200));
        filtros.setTipos(Collections.singletonList(new AutoCompleteItem("integral", "INTEGRAL")));
        assertEquals(Collections.singletonList("0006"), DBVenda.getCodigosProdutos(filtros, "00101", 200));
        filtros.setForn("").setTipos(Arrays.asList(new AutoCompleteItem("integral", "INTEGRAL"), new AutoCompleteItem("light", "LIGHT")));
        assertEquals(Arrays.asList("0003", "0001", "0006"), DBVenda.getCodigosProdutos(filtros, "00101", 200));
        filtros.setTipos(Arrays.asList(new AutoCompleteItem("light", "LIGHT"), new AutoCompleteItem("", "TODOS")));
        assertEquals(6, DBVenda.getCodigosProdutos(filtros, "00101", 200).size());

        // Limited to the client's own products, nothing returns before any sale; afterwards only
        // 0006 counts, as 0002 was sold to 00101 four months back and 0004 to another client.
        filtros.setTipos(Collections.emptyList()).setApenasProdutosDoCliente(true);
        assertEquals(Collections.emptyList(), DBVenda.getCodigosProdutos(filtros, "00101", 200));
        Venda antiga = vender("00101");
        antiga.alterarQuantidade("0002", 1);
        antiga.setDATA_PEDIDO(new org.joda.time.LocalDate().minusMonths(4).toDate());
        antiga.gravar();
        Venda recente = vender("00101");
        recente.alterarQuantidade("0006", 1);
        recente.gravar();
        vender("00102").alterarQuantidade("0004", 1);
        Global.getGlobal().venda.gravar();
        assertEquals(Collections.singletonList("0006"), DBVenda.getCodigosProdutos(filtros, "00101", 200));
    }

    @Test
    public void naEdimotosAGradeMostraOPrecoDaTabela1() {
        receber();
        // The company is replaced after receiving and before the sale opens, so the sale page is
        // built for EDIMOTOS.
        Global.getGlobal().setEmpresa(new Empresa(JsonParser.parseString("{\"COD_EMP\":1,\"CLIENTE\":\"EDIMOTOS\"}").getAsJsonObject()));
        vender("00101");
        nav.escolher("sp_venda_tabela", 1);
        // the sale is on table 2; the grid shows table 1's lower price, table 2's beside it
        assertEquals(f.formatoMoeda(1.50), texto("tv_vendas_produtos_list_item_valor"));
        assertTrue(texto("tv_vendas_produtos_list_item_un_pdv_1").startsWith(f.formatoMoeda(1.60)));
    }
}
