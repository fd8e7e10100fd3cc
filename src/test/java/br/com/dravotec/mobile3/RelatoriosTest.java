/*
 * Tests the reports menu and each report page. Sales reports (total, by product, by supplier),
 * verba, overdue titles, daily planning and goals read sales saved by `venda` right after a sync.
 * Commission, goals from the site, payables and receivables come from the server that `TesteBase`
 * holds as `servidor`; the last test stops it to check the error each page shows. `pesquisar`
 * types a period into the page's two date fields and taps the search button only on pages that
 * have one. `confere` checks the row count and any totals shown.
 */
package br.com.dravotec.mobile3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.TextView;

import br.com.dravotec.mobile3.bd.DBAgenda;
import br.com.dravotec.mobile3.bd.DBContasReceber;
import br.com.dravotec.mobile3.beans.Agenda;
import br.com.dravotec.mobile3.beans.ContasReceber;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.Venda;
import br.com.dravotec.mobile3.paginas.*;
import br.com.dravotec.mobile3.validacoes.f;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.NumberFormat;
import java.util.Date;

public class RelatoriosTest extends TesteBase {

    /**
     * Each constant holds a start and an end date separated by one space, which `pesquisar` splits
     * apart.
     */
    private static final String DEZ = "01/12/2026 31/12/2026", JAN = "01/01/2026 31/01/2026";
    /**
     * Totals that these pages format with the default-locale currency format are compared through
     * this instance.
     */
    private final NumberFormat moeda = NumberFormat.getCurrencyInstance();

    /**
     * Unlike the product tests, this stays where the sync leaves it; tests that need a page open
     * it directly.
     */
    private void receber(String codigo, String senha) {
        entrar(codigo, senha);
        nav.tocar("btn_sincronizar");
        nav.tocar("btn_sincronizar_receber");
    }

    /** A sale as PaginaVenda builds it: client, billing type, status, date and (product, quantity) pairs. */
    private Venda venda(String cli, String tipo, String status, String data, Object... itens) {
        Venda v = new Venda();
        v.setCOD_CLI(cli);
        // The seller is the logged-in user and the company is the one set at login, so these are
        // the values the reports filter on.
        v.setCOD_VEN(Global.getGlobal().getUsuario().getCOD_FUNC());
        v.setCOD_EMP(Global.getGlobal().getEmpresa().getCOD_EMP());
        v.setTIPO_FAT(tipo);
        v.setSTATUS(status);
        v.setDATA_PEDIDO(f.converterStringEmDateSemHora(data));
        // The varargs alternate product code and Integer quantity; an odd count throws
        // `ArrayIndexOutOfBoundsException`, and a non-Integer quantity throws
        // `ClassCastException`.
        for (int i = 0; i < itens.length; i += 2) v.alterarQuantidade((String) itens[i], (Integer) itens[i + 1]);
        // Saving makes the sale visible to the reports' database queries.
        v.gravar();
        return v;
    }

    /** 001: VEN LEITE 45,00 + SUCO 25,80 (Belo Horizonte), VEN QUEIJO 32,90 (Contagem), a bonus sale. */
    private void vendasDeDezembro() {
        receber("001", "1234");
        // The December VEN sales add up to 45.00 + 25.80 + 32.90 = 103.70.
        venda("00101", "VEN", "LIBERADO", "03/12/2026", "0001", 10, "0006", 2);
        venda("00102", "VEN", "LIBERADO", "10/12/2026", "0002", 1);
        venda("00101", "BON", "LIBERADO", "05/12/2026", "0005", 4);
    }

    /** The period typed where the date picker writes it, then the search button if any. */
    private void pesquisar(String ini, String fim, String periodo, String botao) {
        // Index 0 is the start and index 1 the end; a period without a space throws
        // `ArrayIndexOutOfBoundsException`.
        nav.digitar(ini, periodo.split(" ")[0]);
        nav.digitar(fim, periodo.split(" ")[1]);
        if (botao != null) nav.tocar(botao);
    }

    /** The list shows n rows and each (id, text) pair its text. */
    private void confere(String lista, int n, String... idTexto) {
        assertEquals(n, ((AdapterView<?>) nav.achar(lista)).getCount());
        // Appending `""` turns the `CharSequence` into a String for the comparison.
        for (int i = 0; i < idTexto.length; i += 2) assertEquals(idTexto[i + 1], ((TextView) nav.achar(idTexto[i])).getText() + "");
    }

    private String mensagem() {
        return ((TextView) nav.dialogo().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void relatoriosListaASuasPaginasECadaUmaAbre() {
        entrarNoMenu();
        nav.tocar("btn_relatorios");
        // Listed in menu order, each name prefixed with `Pagina` must be the simple class name of
        // the page that opens.
        String[] paginas = {"RelatorioVendas", "RelatorioVendasProdutos", "RelatorioVendasFornecedor", "RelatorioVerba", "RelatorioTitulos",
                "RelatorioPlanejamentoDiarioVendas", "Metas", "RelatorioMetasSite", "RelatorioComissao", "RelatorioContasPagar", "RelatorioContasReceber"};
        confere("lv_relatorios", paginas.length);
        for (int i = 0; i < paginas.length; i++) {
            nav.escolher("lv_relatorios", i);
            assertEquals("Pagina" + paginas[i], nav.atual().getClass().getSimpleName());
            nav.voltar();
        }
    }

    @Test
    public void vendasDoPeriodoListamTodasESomamSemBonTroCom() {
        vendasDeDezembro();
        // TRO, COM and rejected sales, plus one from the month before, surround the December
        // sales.
        venda("00101", "TRO", "LIBERADO", "05/12/2026", "0005", 2);
        venda("00101", "COM", "LIBERADO", "05/12/2026", "0005", 2);
        venda("00101", "VEN", "REJEITADO", "05/12/2026", "0005", 10);
        venda("00101", "VEN", "LIBERADO", "30/11/2026", "0005", 10);
        nav.abrir(PaginaRelatorioVendas.class, null);
        pesquisar("tv_lista_vendas_data_inicial", "tv_lista_vendas_data_final", DEZ, null);
        // 5 rows are the 3 December sales plus TRO and COM. The rejected sale and the one from the
        // month before are left out. Only the 2 VEN sales count toward the 103.70 total.
        confere("lv_lista_venda_lista", 5, "tv_vendas_itens_nr_itens", "2", "tv_vendas_itens_total", moeda.format(103.70));
        pesquisar("tv_lista_vendas_data_inicial", "tv_lista_vendas_data_final", JAN, null);
        confere("lv_lista_venda_lista", 0, "tv_vendas_itens_nr_itens", "0", "tv_vendas_itens_total", moeda.format(0));
    }

    @Test
    public void vendasPorProdutoFiltramPorCidadeRegiaoEFornecedor() {
        vendasDeDezembro();
        nav.abrir(PaginaRelatorioVendasProdutos.class, null);
        // The columns are city, region, supplier, expected row count and expected total; empty
        // strings leave that filter open.
        String[][] casos = {{"", "", "", "3", "103.70"}, {"CONTAGEM", "", "", "1", "32.90"},
                {"", "BELO HORIZONTE CENTRO", "", "2", "70.80"}, {"", "", "Bebidas Vale Verde", "1", "25.80"}};
        for (String[] c : casos) {
            nav.digitar("sp_lista_venda_produtos_cidades", c[0]);
            nav.digitar("sp_lista_venda_produtos_regioes", c[1]);
            nav.digitar("sp_lista_venda_produtos_fornecedor", c[2]);
            pesquisar("tv_lista_vendas_produtos_data_inicial", "tv_lista_vendas_produtos_data_final", DEZ, null);
            confere("lv_lista_venda_produtos_lista", Integer.parseInt(c[3]), "tv_vendas_produtos_total", moeda.format(Double.parseDouble(c[4])));
        }
        pesquisar("tv_lista_vendas_produtos_data_inicial", "tv_lista_vendas_produtos_data_final", JAN, null);
        // With no sales, the item count is shown with the currency format as well.
        confere("lv_lista_venda_produtos_lista", 0, "tv_vendas_produtos_total", moeda.format(0), "tv_vendas_produtos_nr_itens", moeda.format(0));
    }

    @Test
    public void vendasPorFornecedorAgrupamOsItens() {
        vendasDeDezembro();
        nav.abrir(PaginaRelatorioVendasFornecedor.class, null);
        pesquisar("tv_lista_vendas_fornecedor_data_inicial", "tv_lista_vendas_fornecedor_data_final", DEZ, null);
        confere("lv_lista_venda_fornecedor_lista", 2, "tv_vendas_fornecedor_total", moeda.format(103.70));
        // 10 milk plus 1 cheese make 11 items, and 45.00 + 32.90 gives 77.90.
        assertTrue(nav.tela().contains("Laticinios Serra Azul | Itens: 11 | Total: " + f.formatoMoeda(77.90)));
        pesquisar("tv_lista_vendas_fornecedor_data_inicial", "tv_lista_vendas_fornecedor_data_final", JAN, null);
        confere("lv_lista_venda_fornecedor_lista", 0, "tv_vendas_fornecedor_total", moeda.format(0), "tv_vendas_fornecedor_nr_itens", moeda.format(0));
    }

    @Test
    public void verbaPorVendaSomaAsVendasLiberadasEAsVerbasDoMes() {
        receber("001", "1234");
        venda("00101", "VEN", "LIBERADO", "03/12/2026", "0001", 10);
        venda("00102", "VEN", "FATURADO", "10/12/2026", "0006", 2);
        venda("00101", "BON", "LIBERADO", "05/12/2026", "0001", 2);
        for (String[] fora : new String[][]{{"VEN", "PENDENTE"}, {"COM", "LIBERADO"}, {"TRO", "LIBERADO"}})
            venda("00101", fora[0], fora[1], "04/12/2026", "0001", 10);
        nav.abrir(PaginaRelatorioVerba.class, null);
        pesquisar("tv_relatorio_verba_data_ini", "tv_relatorio_verba_data_fim", DEZ, "btn_relatorio_verba_pesquisar");
        // 2% of 45,00, 3% of 25,80 and 2% of 9,00, and the month's verbas ("VG"): 150 + 50
        confere("lv_lista_relatorio_verba", 4, "tv_lista_relatorios_verba_total_vendido", f.formatoMoeda(45 + 25.80 + 9),
                "tv_lista_relatorios_verba_total_verba", f.formatoMoeda(0.90 + 0.774 + 0.18 + 200));
        // A period in another year has neither sales nor verbas.
        pesquisar("tv_relatorio_verba_data_ini", "tv_relatorio_verba_data_fim", "01/01/2025 31/01/2025", "btn_relatorio_verba_pesquisar");
        confere("lv_lista_relatorio_verba", 0, "tv_lista_relatorios_verba_total_verba", f.formatoMoeda(0));
    }

    @Test
    public void titulosVencidosFiltramPelaCidade() {
        receber("001", "1234");
        // Existing titles are deleted so that only the three below are counted.
        new DBContasReceber().deletar();
        // The third column is a due-date offset in days from now: two titles are overdue, and one
        // is still to come.
        for (String[] t : new String[][]{{"1-1", "00101", "-5"}, {"2-1", "00102", "-10"}, {"3-1", "00102", "5"}}) {
            ContasReceber c = new ContasReceber();
            c.setCD_CONT_RC(t[0]);
            c.setCOD_CLI(t[1]);
            c.setCOD_VEN("001");
            c.setDT_VENC(new Date(System.currentTimeMillis() + Long.parseLong(t[2]) * 86400000L));
            c.setVALOR(100);
            new DBContasReceber().gravar(c);
        }
        nav.abrir(PaginaRelatorioTitulos.class, null);
        // Only the two past-due titles are listed.
        confere("lv_relatorio_titulos", 2);
        // a tapped title is only picked for receiving: another order still lists them all
        nav.tocar("1-1");
        nav.escolher("sp_relatorio_titulos_ordenacao", 1);
        confere("lv_relatorio_titulos", 2);
        // The cities spinner has three entries.
        confere("sp_relatorio_titulos_cidades", 3);
        nav.escolher("sp_relatorio_titulos_cidades", 2);
        // Position 2 keeps only the title of client 00102.
        confere("lv_relatorio_titulos", 1);
        assertTrue(nav.tela().contains("2-1 | 00102"));
    }

    @Test
    public void planejamentoDoDiaSomaMetasEVendas() {
        receber("001", "1234");
        for (String[] a : new String[][]{{"00101", "100"}, {"00102", "50"}}) {
            Agenda agenda = new Agenda();
            agenda.setCod_cli(a[0]);
            agenda.setData(f.converterStringEmDateSemHora("15/12/2026"));
            // The goals of 100 and 50 add up to the 150 shown as the day's goal.
            agenda.setMeta(Double.parseDouble(a[1]));
            agenda.setCod_ven("001");
            new DBAgenda().gravar(agenda);
        }
        // Ten units of milk give the 45.00 sold that day.
        venda("00101", "VEN", "LIBERADO", "15/12/2026", "0001", 10);
        nav.abrir(PaginaRelatorioPlanejamentoDiarioVendas.class, null);
        nav.digitar("tv_lista_planejamento_diario_vendas_data_inicial", "15/12/2026");
        confere("lv_lista_planejamento_diario_venda_produtos_lista", 2, "tv_lista_planejamento_diario_vendas_meta",
                "Meta: " + f.formatoMoeda(150), "tv_lista_planejamento_diario_vendas_total", "Total: " + f.formatoMoeda(45));
        nav.digitar("tv_lista_planejamento_diario_vendas_data_inicial", "16/12/2026");
        // The next day has no goals and no sales.
        confere("lv_lista_planejamento_diario_venda_produtos_lista", 0, "tv_lista_planejamento_diario_vendas_total", "Total: R$0,00");
    }

    @Test
    public void metasMostramOVendidoNoPeriodoDaMeta() {
        vendasDeDezembro();
        // A sale from the month before, which must stay out of the goal period's sold total.
        venda("00101", "VEN", "LIBERADO", "30/11/2026", "0001", 10);
        nav.abrir(PaginaMetas.class, null);
        assertTrue(nav.tela().contains("01/12/2026 a 31/12/2026 | Meta: " + f.formatoMoeda(5000) + " | Vendido: " + f.formatoMoeda(103.70)));
    }

    @Test
    public void meta2MudaDePeriodoPeloFiltroESomaSoOProdutoDaMeta() {
        receber("003", "senha3");
        Venda v = venda("00104", "VEN", "LIBERADO", "10/11/2026", "0006", 3, "0004", 2);
        nav.abrir(PaginaRelatorios.class, null);
        nav.tocar("Metas 2");
        nav.tocar("ib_menu");
        // Position 3 of the period filter selects the month of the sale above.
        nav.escolher("sp_relatorio_meta2_filtros_periodo", 3);
        nav.tocar("btn_relatorio_meta2_filtros_salvar");
        confere("lv_meta2", 1);
        assertTrue(nav.tela().contains("01/11/2026 a 30/11/2026 | Meta: " + f.formatoMoeda(20) + " | Vendido: "
                + f.formatoMoeda(v.findItem("0006", "V", 0, 0, 0).getTotal())));
        nav.tocar("ib_menu");
        // Position 1 widens the period, and a second goal appears.
        nav.escolher("sp_relatorio_meta2_filtros_periodo", 1);
        nav.tocar("btn_relatorio_meta2_filtros_salvar");
        confere("lv_meta2", 2);
    }

    @Test
    public void metasDoSiteVemDoServidorPeloPeriodo() {
        entrarNoMenu();
        nav.abrir(PaginaRelatorioMetasSite.class, null);
        pesquisar("tv_metas_site_data_ini", "tv_metas_site_data_fim", "01/11/2026 31/12/2026", "btn_metas_site_pesquisar");
        // The server returns three goals for the two months and none for January.
        confere("lv_lista_metas_site", 3);
        pesquisar("tv_metas_site_data_ini", "tv_metas_site_data_fim", JAN, "btn_metas_site_pesquisar");
        confere("lv_lista_metas_site", 0);
    }

    @Test
    public void comissaoPorVendaComTotaisDoServidor() {
        entrarNoMenu();
        // Both commission pages share view ids, so the same search and the same expected totals
        // apply to each.
        for (Class<? extends Activity> pagina : new Class[]{PaginaRelatorioComissao.class, PaginaRelatorioComissaoUnidos.class}) {
            nav.abrir(pagina, null);
            pesquisar("tv_relatorio_comissao_unidos_data_ini", "tv_relatorio_comissao_unidos_data_fim", DEZ, "btn_relatorio_comissao_unidos_pesquisar");
            // 5002: 162,00*3% + 94,80*2% + 77,40*5%; 5003: 131,60*4% + 26,40*3%; 5004 is a bonus sale
            confere("lv_lista_relatorio_comissao_unidos", 3, "tv_lista_relatorios_comissao_unidos_total_vendido", f.formatoMoeda(334.20 + 158),
                    "tv_lista_relatorios_comissao_unidos_total_bonificacao", f.formatoMoeda(13.20),
                    "tv_lista_relatorios_comissao_unidos_total_comissao", f.formatoMoeda(10.63 + 6.05));
        }
        // This runs on the last page opened in the loop, where an empty period shows zero totals.
        pesquisar("tv_relatorio_comissao_unidos_data_ini", "tv_relatorio_comissao_unidos_data_fim", JAN, "btn_relatorio_comissao_unidos_pesquisar");
        confere("lv_lista_relatorio_comissao_unidos", 0, "tv_lista_relatorios_comissao_unidos_total_vendido", f.formatoMoeda(0));
        // The other commission page reports the same empty period with a dialog instead.
        nav.abrir(PaginaRelatorioComissao.class, null);
        pesquisar("tv_relatorio_comissao_unidos_data_ini", "tv_relatorio_comissao_unidos_data_fim", JAN, "btn_relatorio_comissao_unidos_pesquisar");
        assertEquals("Nenhum resultado encontrado!", mensagem());
    }

    @Test
    public void contasAPagarDaEmpresaPelaSituacao() {
        entrarNoMenu();
        nav.abrir(PaginaRelatorioContasPagar.class, null);
        pesquisar("tv_lista_relatorio_contas_pagar_data_ini", "tv_lista_relatorio_contas_pagar_data_fim", DEZ, null);
        int[] linhas = {4, 3, 1};
        // Per situation, the totals are the documents' full value and the amount paid: all four
        // documents, then three of them, then one.
        double[][] totais = {{3200 + 1850.5 + 640 + 2500, 4200}, {1850.5 + 640 + 2500, 1000}, {3200, 3200}};
        for (int s = 0; s < 3; s++) {
            // Each situation position is chosen and searched again before checking.
            nav.escolher("sp_lista_relatorio_contas_pagar_situacao", s);
            nav.tocar("btn_lista_relatorio_contas_pagar_pesquisar");
            confere("lv_lista_relatorio_contas_pagar", linhas[s], "tv_lista_relatorio_contas_pagar_total", "Total: " + f.formatoMoeda(totais[s][0]),
                    "tv_lista_relatorio_contas_pagar_pago", "Total Pago: " + f.formatoMoeda(totais[s][1]));
        }
        pesquisar("tv_lista_relatorio_contas_pagar_data_ini", "tv_lista_relatorio_contas_pagar_data_fim", JAN, "btn_lista_relatorio_contas_pagar_pesquisar");
        confere("lv_lista_relatorio_contas_pagar", 0, "tv_lista_relatorio_contas_pagar_total", "Total: " + f.formatoMoeda(0));
    }

    @Test
    public void contasAReceberPeloPeriodoEPelaSituacao() {
        entrarNoMenu();
        nav.abrir(PaginaRelatorioContasReceber.class, null);
        pesquisar("tv_lista_relatorio_contas_receber_data_ini", "tv_lista_relatorio_contas_receber_data_fim", "01/11/2026 31/12/2026",
                "btn_lista_relatorio_contas_receber_pesquisar");
        confere("lv_lista_relatorio_contas_receber", 4, "tv_lista_relatorio_contas_receber_total", "Total: " + f.formatoMoeda(174 + 334.2 + 158 + 276),
                "tv_lista_relatorio_contas_receber_recebido", "Recebido: " + f.formatoMoeda(274));
        nav.escolher("sp_lista_relatorio_contas_receber_situacao", 2);
        nav.tocar("btn_lista_relatorio_contas_receber_pesquisar");
        // Situation 2 leaves one receivable.
        confere("lv_lista_relatorio_contas_receber", 1);
        assertTrue(nav.tela().contains("Documento: 5001-1 | SUPERMERCADO BOM PRECO LTDA | Vencimento: 10/12/2026"));
    }

    @Test
    public void relatoriosDoServidorParadoMostramAFalha() {
        entrarNoMenu();
        // With the server stopped, each of these pages shows the same failure dialog after its
        // search.
        servidor.parar();
        Object[][] paginas = {{PaginaRelatorioComissaoUnidos.class, "btn_relatorio_comissao_unidos_pesquisar"},
                {PaginaRelatorioContasPagar.class, "btn_lista_relatorio_contas_pagar_pesquisar"},
                {PaginaRelatorioContasReceber.class, "btn_lista_relatorio_contas_receber_pesquisar"},
                {PaginaRelatorioMetasSite.class, "btn_metas_site_pesquisar"}};
        for (Object[] p : paginas) {
            nav.abrir((Class<? extends Activity>) p[0], null);
            nav.tocar((String) p[1]);
            assertTrue(mensagem().startsWith("Não foi possivel realizar buscar as informações."));
            // Going back closes the dialog before the next page opens.
            nav.voltar();
        }
        nav.abrir(PaginaRelatorioComissao.class, null);
        nav.tocar("btn_relatorio_comissao_unidos_pesquisar");
        // This page shows its failure as a toast instead of a dialog.
        assertEquals("Falha ao buscar dados!", ShadowToast.getTextOfLatestToast());
    }
}
