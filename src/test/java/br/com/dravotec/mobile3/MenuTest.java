/*
 * Exercises the main menu after login. It covers the header and the figures computed from rows
 * inserted straight into the local database, and the page each button opens. It also covers the
 * features that depend on the logged company, the total recalculation before the sales list, and
 * the checkin alarm and notification. The last test covers the data corrections and redirect done
 * when the menu starts with a particular CLIENTE value in the company row. Money is compared
 * through the default locale's currency format, so the checks hold in whatever locale the tests
 * run.
 */
package br.com.dravotec.mobile3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import br.com.dravotec.mobile3.bd.BancoDeDados;
import br.com.dravotec.mobile3.paginas.PaginaAgenda;
import br.com.dravotec.mobile3.paginas.PaginaCarga;
import br.com.dravotec.mobile3.paginas.PaginaCheckin;
import br.com.dravotec.mobile3.paginas.PaginaConfiguracao;
import br.com.dravotec.mobile3.paginas.PaginaListaClientes;
import br.com.dravotec.mobile3.paginas.PaginaListaFunilVendas;
import br.com.dravotec.mobile3.paginas.PaginaListaProdutos;
import br.com.dravotec.mobile3.paginas.PaginaListaVendas;
import br.com.dravotec.mobile3.paginas.PaginaMenu;
import br.com.dravotec.mobile3.paginas.PaginaRelatorioMeta2;
import br.com.dravotec.mobile3.paginas.PaginaRelatorios;
import br.com.dravotec.mobile3.paginas.PaginaSincronizar;
import br.com.dravotec.mobile3.tarefas.NotificarCheckinAndamento;
import br.com.dravotec.mobile3.validacoes.f;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.NumberFormat;

public class MenuTest extends TesteBase {

    private final Application app = RuntimeEnvironment.getApplication();

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String moeda(double valor) {
        return NumberFormat.getCurrencyInstance().format(valor);
    }

    /**
     * Each sale gets a random code so repeated inserts do not collide, and always belongs to
     * client 00101; a null total leaves CALC_TOTAL_PEDIDO empty, which the recalculation test
     * relies on.
     */
    private static void venda(String codVen, LocalDate data, Double total, String status, String tipoFat) {
        BancoDeDados.execSQL("INSERT INTO VENDA_CAB (CODIGO, COD_VEN, COD_CLI, DATA_PEDIDO, CALC_TOTAL_PEDIDO, STATUS, TIPO_FAT) VALUES (?,?,?,?,?,?,?)",
                "V" + Math.random(), codVen, "00101", f.converterDateEmStringFormatoBanco(data.toDate()), total, status, tipoFat);
    }

    /**
     * Agenda rows are always for client 00101 and seller 001, already marked as synchronized.
     */
    private static void agenda(LocalDate data, String status) {
        BancoDeDados.execSQL("INSERT INTO AGENDA (COD_CLI, DATA, STATUS, COD_VEN, SINCRONIZADO) VALUES (?,?,?,?,?)",
                "00101", f.converterDateEmStringFormatoBanco(data.toDate()), status, "001", "S");
    }

    @Test
    public void menuMostraCabecalhoEFigurasDoBanco() {
        PaginaMenu m = entrarNoMenu();
        assertEquals("DISTRIBUIDORA EXEMPLO", texto(m, R.id.tv_titulo));
        assertTrue(texto(m, R.id.tv_versao).matches("v.*#" + BancoDeDados.VERSAO));
        // Right after login there are no pending sales or visits for today, so these counters are
        // expected to be hidden.
        assertEquals(View.GONE, m.findViewById(R.id.tv_nr_vendas).getVisibility());
        assertEquals(View.GONE, m.findViewById(R.id.tv_agenda).getVisibility());

        LocalDate hoje = new LocalDate();
        // A second date in the current month that is not today: the 1st, or the 2nd when today is
        // the 1st, so it counts for the month but not for the day.
        LocalDate outroDia = hoje.getDayOfMonth() == 1 ? hoje.plusDays(1) : hoje.withDayOfMonth(1);
        // Expected figures traced from these rows: the day shows 100, as only seller 001's pending
        // sale today counts, not the BON sale, the rejected one or seller 002's; the month shows
        // 130, adding the 30 from the other day but not last month's 40.
        venda("001", hoje, 100.0, "PENDENTE", null);
        venda("001", outroDia, 30.0, "LIBERADO", null);
        venda("001", hoje, 50.0, "ENVIADO", "BON");
        venda("001", hoje, 60.0, "REJEITADO", null);
        venda("002", hoje, 70.0, "PENDENTE", null);
        venda("001", hoje.minusMonths(1), 40.0, "ENVIADO", null);
        // Only the pending visit for today is expected to count; the concluded one and tomorrow's
        // are left out.
        agenda(hoje, "PENDENTE");
        agenda(hoje, "CONCLUIDO");
        agenda(hoje.plusDays(1), "PENDENTE");
        BancoDeDados.execSQL("INSERT INTO CLIENTES (COD_CLI, NOME_CLI, COD_VEN, SINCRONIZADO) VALUES (?,?,?,?)", "90001", "NOVO", "001", "N");
        BancoDeDados.execSQL("INSERT INTO CLIENTES (COD_CLI, NOME_CLI, COD_VEN, SINCRONIZADO) VALUES (?,?,?,?)", "00101", "ANTIGO", "001", "S");
        BancoDeDados.execSQL("INSERT INTO VERBA (ID_VERBA, STATUS, COD_VEND, VALOR, COD_EMP, DATA_VERBA) VALUES (?,?,?,?,?,?)",
                1, "1", "001", 150.0, 1, f.converterDateEmStringFormatoBanco(hoje.toDate()));

        // Going to settings and back stops, restarts and resumes the menu, so it reads the rows
        // inserted after it was first shown.
        nav.tocar("btn_configurar");
        nav.voltar();
        assertEquals(moeda(100), texto(m, R.id.tv_menu_venda_dia));
        assertEquals(moeda(130), texto(m, R.id.tv_menu_venda_mes));
        assertEquals(moeda(150), texto(m, R.id.tv_menu_venda_verba));
        assertEquals("1", texto(m, R.id.tv_nr_vendas));
        assertEquals("1", texto(m, R.id.tv_agenda));
        // Only the client marked unsynchronized is expected to count here.
        assertEquals("1", texto(m, R.id.tv_clientes));
        assertEquals("1", texto(m, R.id.tv_nr_sincronizar));
    }

    @Test
    public void cadaBotaoAbreSuaPagina() {
        PaginaMenu m = entrarNoMenu();
        // Pairs of button id and the page it must open; each is tapped, checked and left with
        // back, so the next one starts from the menu again.
        Object[][] botoes = {{"btn_cliente", PaginaListaClientes.class}, {"btn_produtos", PaginaListaProdutos.class},
                {"btn_sincronizar", PaginaSincronizar.class}, {"btn_vendas", PaginaListaVendas.class},
                {"btn_configurar", PaginaConfiguracao.class}, {"btn_relatorios", PaginaRelatorios.class}, {"btn_agenda", PaginaAgenda.class}};
        for (Object[] b : botoes) {
            nav.tocar((String) b[0]);
            assertEquals(b[0].toString(), b[1], nav.atual().getClass());
            nav.voltar();
            assertTrue(nav.atual() instanceof PaginaMenu);
        }
        // For seller 001's company these three are not enabled: carga answers with a toast, and
        // funil and checkin leave the menu on top.
        nav.tocar("btn_montar_carga");
        assertEquals("Função não habilitada!", ShadowToast.getTextOfLatestToast());
        m.findViewById(R.id.btn_funil).performClick();
        m.findViewById(R.id.btn_checkin).performClick();
        nav.estabilizar();
        assertTrue(nav.atual() instanceof PaginaMenu);
        // Back from the menu returns to the login screen, which stayed underneath it.
        nav.voltar();
        assertTrue(nav.atual() instanceof MainActivity);
    }

    @Test
    public void cargaFunilECheckinDependemDaEmpresa() {
        // Seller 003 is expected to belong to a company where carga and funil are enabled.
        entrar("003", "senha3");
        nav.tocar("btn_montar_carga");
        assertTrue(nav.atual() instanceof PaginaCarga);
        nav.voltar();
        nav.tocar("btn_funil");
        assertTrue(nav.atual() instanceof PaginaListaFunilVendas);
        nav.voltar();
        // Without an open checkin for the seller the button only shows a toast; once a CHECKIN row
        // for 003 exists it opens the checkin page.
        nav.tocar("btn_checkin");
        assertTrue(nav.atual() instanceof PaginaMenu);
        assertEquals("Não há nenhum checkin em andamento neste momento!", ShadowToast.getTextOfLatestToast());
        BancoDeDados.execSQL("INSERT INTO CHECKIN (COD_CLI, COD_FUNC, DATA_INICIO) VALUES (?,?,?)", "00101", "003", "2026-01-01 08:00:00");
        nav.tocar("btn_checkin");
        assertTrue(nav.atual() instanceof PaginaCheckin);
    }

    @Test
    public void vendasSemTotalSaoRecalculadasAntesDaLista() {
        entrarNoMenu();
        // Worked total: the V item gives 2 × 10.5 = 21 and the B item of 99 is left out, so the
        // recalculated header total must be 21.
        venda("001", new LocalDate(), null, "PENDENTE", null);
        BancoDeDados.execSQL("INSERT INTO VENDA_ITN (ID_VENDA, COD_PROD, TIPO, QTD, PRECO, DESC_PERC) VALUES (1,'0001','V',2,10.5,0), (1,'0002','B',1,99,0)");
        nav.tocar("btn_vendas");
        assertTrue(nav.atual() instanceof PaginaListaVendas);
        Cursor c = BancoDeDados.query("SELECT CALC_TOTAL_PEDIDO FROM VENDA_CAB WHERE ID_VENDA = 1");
        assertTrue(c.moveToFirst());
        assertEquals(21.0, c.getDouble(0), 0.001);
        c.close();
    }

    @Test
    public void alarmeDoCheckinEAgendadoUmaVezEAvisaDeCheckinAberto() {
        entrarNoMenu();
        // Opening a second menu must not add another alarm: the count stays at one, and its
        // PendingIntent already exists when queried with FLAG_NO_CREATE.
        nav.abrir(PaginaMenu.class, null);
        assertEquals(1, shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
        assertNotNull(NotificarCheckinAndamento.getPedingIntent(app, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE));

        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The receiver posts nothing while seller 001 has no open checkin, and one notification
        // after a CHECKIN row for 001 is inserted.
        new NotificarCheckinAndamento().onReceive(app, new Intent());
        assertEquals(0, shadowOf(nm).size());
        BancoDeDados.execSQL("INSERT INTO CHECKIN (COD_CLI, COD_FUNC, DATA_INICIO) VALUES (?,?,?)", "00101", "001", "2026-01-01 08:00:00");
        new NotificarCheckinAndamento().onReceive(app, new Intent());
        assertEquals(1, shadowOf(nm).size());
    }

    @Test
    public void inicioDoMenuCorrigeDadosEAbreAsMetasDaMongoios() {
        entrarNoMenu();
        // Two clients of seller 000 and a sale with no CODIGO are inserted, and the company's
        // CLIENTE value is changed, before logging in again from the login screen.
        BancoDeDados.execSQL("INSERT INTO CLIENTES (COD_CLI, NOME_CLI, COD_VEN) VALUES (?,?,?), (?,?,?)", "00102", "ANTIGO", "000", "90002", "NOVO", "000");
        BancoDeDados.execSQL("INSERT INTO VENDA_CAB (ID_VENDA, COD_VEN) VALUES (?,?)", 7, "001");
        BancoDeDados.execSQL("INSERT INTO META2 (ID_META2, DESCRICAO, DATA_INICIAL, DATA_FINAL) VALUES (?,?,?,?)", 1, "META", "2026-12-01", "2026-12-31");
        BancoDeDados.execSQL("UPDATE EMPRESA SET CLIENTE = ? WHERE COD_EMP = ?", "MONGOIOS", 1);
        nav.voltar();
        // Login now lands on the meta report page instead of the menu, with a META2 row present.
        assertTrue(entrar("001", "1234") instanceof PaginaRelatorioMeta2);
        // The clients' COD_VEN values in code order are expected to read 000,001: the older client
        // 00102 keeps 000 while the new client 90002 is given the logged seller, and sale 7 gets
        // its id as CODIGO.
        Cursor c = BancoDeDados.query("SELECT (SELECT GROUP_CONCAT(COD_VEN) FROM (SELECT COD_VEN FROM CLIENTES ORDER BY COD_CLI)), CODIGO FROM VENDA_CAB WHERE ID_VENDA = 7");
        assertTrue(c.moveToFirst());
        assertEquals("000,001", c.getString(0));
        assertEquals("7", c.getString(1));
        c.close();
    }
}
