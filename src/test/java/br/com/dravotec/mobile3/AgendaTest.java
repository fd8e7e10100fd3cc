/*
 * Robolectric tests of the agenda screen, driven through nav, with rows inserted straight into the
 * local tables by small helpers. They cover calendar colours by appointment status and by route
 * completion, creating and editing appointments and sending them through the recorded servidor,
 * listing route clients and starting a sale when routes are locked, checkin prompts and blocking,
 * and adapter row reuse. Each test logs in, seeds data, opens the agenda, then checks views, the
 * Caldroid colour maps, dialog text and SQL results. Every date is counted from today, so the
 * fixtures fit any run day.
 */
package br.com.dravotec.mobile3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.dravotec.mobile3.bd.BancoDeDados;
import br.com.dravotec.mobile3.beans.Agenda;
import br.com.dravotec.mobile3.beans.Empresa;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.paginas.PaginaAgenda;
import br.com.dravotec.mobile3.paginas.PaginaAgendaCadastro;
import br.com.dravotec.mobile3.paginas.PaginaCheckin;
import br.com.dravotec.mobile3.paginas.PaginaMenu;
import br.com.dravotec.mobile3.paginas.PaginaVenda;
import br.com.dravotec.mobile3.paginas.adapter.AgendaAdapter;
import br.com.dravotec.mobile3.validacoes.Validacoes;

import com.google.gson.JsonParser;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CalendarHelper;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class AgendaTest extends TesteBase {

    /**
     * Offset in days from now, keeping the current time; Calendar.DATE arithmetic rolls over
     * months and years.
     */
    private static Date dia(int desdeHoje) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, desdeHoje);
        return c.getTime();
    }

    /**
     * yyyy-MM-dd is the form the DATA columns are seeded with and compared against.
     */
    private static String banco(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd").format(d);
    }

    private static void cliente(String cod, String fantasia) {
        // The legal name gets " LTDA" so assertions can tell that the UI shows the trade name.
        BancoDeDados.execSQL("INSERT INTO CLIENTES (COD_CLI, NOME_CLI, FANT_CLI, COD_VEN) VALUES (?,?,?,?)", cod, fantasia + " LTDA", fantasia, "001");
    }

    private static void agenda(Date d, String status) {
        // Each row is for client 00101 at 10:00 with meta 0 and already synced ("S"), so it does
        // not raise the pending-sync count; the title "Visita <status>" lets a test tap the row by
        // its text.
        BancoDeDados.execSQL("INSERT INTO AGENDA (COD_CLI, DATA, HORA, TITULO, META, STATUS, COD_VEN, SINCRONIZADO) VALUES (?,?,?,?,?,?,?,?)",
                "00101", banco(d), "10:00", "Visita " + status, 0, status, "001", "S");
    }

    /**
     * Clients get ORDEM 1..n in argument order; with no clients the route is created empty.
     */
    private static void rota(int id, Date d, String... clientes) {
        BancoDeDados.execSQL("INSERT INTO ROTA (ID_ROTA, DESCRICAO, DATA, COD_VEN) VALUES (?,?,?,?)", id, "ROTA " + id, banco(d), "001");
        for (int i = 0; i < clientes.length; i++) {
            BancoDeDados.execSQL("INSERT INTO CLI_ROTA (ID_ROTA, COD_CLI, ORDEM) VALUES (?,?,?)", id, clientes[i], i + 1);
        }
    }

    private static void empresa(String json) {
        // Replaces the global company setup with the given JSON flags, such as BLOQ_ROTA.
        Global.getGlobal().setEmpresa(new Empresa(JsonParser.parseString(json).getAsJsonObject()));
    }

    private static String consulta(String sql) {
        // Columns are joined with "|" and each row ends with "\n", so one row reads like
        // "00101|<date>|N\n".
        Cursor c = BancoDeDados.query(sql);
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) sb.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? "|" : "\n");
        }
        c.close();
        return sb.toString();
    }

    private CaldroidFragment calendario() {
        // The cast assumes PaginaAgenda is the current screen; it fails if another page is on top.
        return (CaldroidFragment) ((PaginaAgenda) nav.atual()).getSupportFragmentManager().findFragmentById(R.id.ll_agenda_calendar);
    }

    private Integer fundo(Date d) {
        // Null when the day has no background entry; keys are converted with CalendarHelper to
        // match how the map is keyed.
        ColorDrawable c = (ColorDrawable) calendario().getBackgroundForDateTimeMap().get(CalendarHelper.convertDateToDateTime(d));
        return c == null ? null : c.getColor();
    }

    private Integer texto(Date d) {
        // This map holds colour resource ids, not resolved colours, so the tests compare text
        // colours to R.color values directly and backgrounds to cor(...).
        return calendario().getTextColorForDateTimeMap().get(CalendarHelper.convertDateToDateTime(d));
    }

    private static int cor(int recurso) {
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), recurso);
    }

    /**
     * Both ends go through Joda LocalDate, which drops the time of day before the screen repaints
     * that span.
     */
    private void pintar(int de, int ate) {
        ((PaginaAgenda) nav.atual()).setarDatasAgendadas(new LocalDate(dia(de)), new LocalDate(dia(ate)));
    }

    private void selecionar(Date d) {
        // Calls the listener directly instead of tapping a cell, then lets the posted UI work
        // finish.
        calendario().getCaldroidListener().onSelectDate(d, null);
        nav.estabilizar();
    }

    private String dialogo() {
        // Returns "" when no dialog is open, so a test can assert that none appeared.
        String t = nav.tela();
        return t.contains("-- dialogo") ? t.substring(t.indexOf("-- dialogo")) : "";
    }

    @Test
    public void mesColoridoPeloStatusEAgendaDoDiaComVisitado() {
        // Seeds days -2 to +1 with statuses, plus a finished checkin today for the same client.
        entrarNoMenu();
        cliente("00101", "BOM PRECO");
        agenda(dia(-2), "CONCLUIDO");
        agenda(dia(-1), "PENDENTE");
        agenda(dia(0), "PENDENTE");
        agenda(dia(1), "PENDENTE");
        BancoDeDados.execSQL("INSERT INTO CHECKIN (COD_CLI, COD_FUNC, DATA_INICIO, DATA_FIM) VALUES (?,?,?,?)",
                "00101", "001", banco(dia(0)) + " 08:00:00", banco(dia(0)) + " 08:30:00");
        nav.tocar("btn_agenda");
        pintar(-2, 1);
        assertEquals(cor(R.color.green_dark), (int) fundo(dia(-2)));
        assertEquals(cor(R.color.vermelho_escuro), (int) fundo(dia(-1)));
        // Today's pending visit leaves no background entry, unlike the other pending days.
        assertNull(fundo(dia(0)));
        assertEquals(cor(R.color.blue_dark), (int) fundo(dia(1)));

        ListView lv = (ListView) nav.achar("lv_agenda_lista");
        // Opening the screen lists only today's appointment; its row is expected in grey.
        assertEquals(1, lv.getCount());
        View linha = lv.getAdapter().getView(0, null, lv);
        assertEquals("BOM PRECO", ((TextView) linha.findViewById(R.id.tv_item_agenda_titulo)).getText().toString());
        assertEquals(cor(R.color.battleship_grey), ((ColorDrawable) linha.findViewById(R.id.rl_item_agenda_raiz).getBackground()).getColor());
    }

    @Test
    public void toqueLongoNumaDataLivreCriaOAgendamentoQueOMenuContaEOEnvioManda() {
        entrarNoMenu();
        cliente("00101", "BOM PRECO");
        nav.tocar("btn_agenda");
        calendario().getCaldroidListener().onLongClickDate(dia(1), null);
        nav.estabilizar();
        assertTrue(nav.atual() instanceof PaginaAgendaCadastro);
        // With one client the spinner has two rows (see the edit test), so index 1 is that client.
        nav.escolher("sp_agenda_cadastro_cliente", 1);
        nav.digitar("et_agenda_cadastro_hora", "09:30");
        nav.digitar("et_agenda_cadastro_titulo", "Visita nova");
        nav.digitar("et_agenda_cadastro_meta", "500");
        nav.tocar("btn_agenda_cadastro_salvar");

        assertTrue(nav.atual() instanceof PaginaAgenda);
        assertEquals(cor(R.color.blue_dark), (int) fundo(dia(1)));
        selecionar(dia(1));
        String data = new SimpleDateFormat("dd/MM/yyyy").format(dia(1));
        // Meta is shown as currency, with a non-breaking space after R$.
        assertTrue(nav.tela().contains("0: BOM PRECO | Visita nova | Data: " + data + " | Hora: 09:30 | Meta: R$\u00a0500,00"));
        // A newly saved appointment is PENDENTE and unsynced ("N").
        assertEquals("00101|" + banco(dia(1)) + "|PENDENTE|001|N\n", consulta("SELECT COD_CLI, DATA, STATUS, COD_VEN, SINCRONIZADO FROM AGENDA"));

        nav.voltar();
        assertTrue(nav.atual() instanceof PaginaMenu);
        // The menu counter then counts this one pending record.
        assertEquals("1", ((TextView) nav.achar("tv_nr_sincronizar")).getText().toString());
        nav.tocar("btn_sincronizar");
        nav.tocar("btn_sincronizar_enviar");
        assertEquals("Visita nova", servidor.recebidos("agenda").get(0).get("titulo").getAsString());
        assertEquals("S\n", consulta("SELECT SINCRONIZADO FROM AGENDA"));
    }

    @Test
    public void toqueNoAgendamentoEditaOMesmoRegistro() {
        entrarNoMenu();
        cliente("00101", "BOM PRECO");
        agenda(dia(1), "PENDENTE");
        nav.tocar("btn_agenda");
        selecionar(dia(1));
        // The row is found by its seeded title; editing asks for confirmation first.
        nav.tocar("Visita PENDENTE");
        assertTrue(dialogo().contains("Você tem certeza que deseja editar?"));
        nav.tocar("Sim");
        assertTrue(nav.atual() instanceof PaginaAgendaCadastro);
        assertEquals("10:00", ((TextView) nav.achar("et_agenda_cadastro_hora")).getText().toString());
        assertTrue(nav.tela().contains("[sp_agenda_cadastro_cliente] 2 linha(s), escolhida 1"));
        // Status index 1 saves as CONCLUIDO, and ID stays 1, so the existing row is updated and no
        // new row is inserted.
        nav.escolher("sp_agenda_cadastro_status", 1);
        nav.digitar("et_agenda_cadastro_titulo", "Visita feita");
        nav.tocar("btn_agenda_cadastro_salvar");
        assertEquals("1|Visita feita|CONCLUIDO|N\n", consulta("SELECT ID, TITULO, STATUS, SINCRONIZADO FROM AGENDA"));
    }

    @Test
    public void podeCriarAgendaSoDeHojeEmDiante() {
        entrarNoMenu();
        nav.tocar("btn_agenda");
        // A long press on yesterday is refused with a dialog; today opens the form with the date
        // filled in.
        calendario().getCaldroidListener().onLongClickDate(dia(-1), null);
        nav.estabilizar();
        assertTrue(dialogo().contains("Você não pode criar mais agendamentos para esta data!"));
        nav.voltar();
        calendario().getCaldroidListener().onLongClickDate(dia(0), null);
        nav.estabilizar();
        assertTrue(nav.atual() instanceof PaginaAgendaCadastro);
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(dia(0)), ((TextView) nav.achar("tv_agenda_cadastro_data")).getText().toString());
    }

    @Test
    public void comBloqueioPorRotaListaOsClientesDaRotaEVendeSoHoje() {
        entrarNoMenu();
        // With BLOQ_ROTA on, the list shows today's route clients instead of appointments, and the
        // legend is hidden.
        empresa("{\"COD_EMP\":1,\"BLOQ_ROTA\":\"S\"}");
        cliente("00101", "BOM PRECO");
        cliente("00102", "MERCEARIA");
        rota(1, dia(0), "00101", "00102");
        rota(2, dia(0), "00102");
        rota(3, dia(1), "00101");
        nav.tocar("btn_agenda");
        assertEquals(View.GONE, nav.atual().findViewById(R.id.rl_lista_venda_legenda).getVisibility());
        ListView lv = (ListView) nav.achar("lv_agenda_lista");
        // Today's routes hold 00101, 00102 and 00102 again, yet only two rows appear, so a client
        // on two routes is listed once; route 3 is for tomorrow and is not listed.
        assertEquals(2, lv.getCount());
        assertTrue(nav.tela().contains("0: 00101 | BOM PRECO") && nav.tela().contains("1: 00102 | MERCEARIA"));

        // Under the route lock, a long press on a future date stays on the agenda and opens no
        // form.
        calendario().getCaldroidListener().onLongClickDate(dia(1), null);
        nav.estabilizar();
        assertTrue(nav.atual() instanceof PaginaAgenda);
        selecionar(dia(1));
        // On tomorrow's list a long press neither shows a dialog nor leaves the page; only today's
        // list offers to start a sale.
        nav.tocarLongo("BOM PRECO");
        assertTrue(nav.atual() instanceof PaginaAgenda);
        assertEquals("", dialogo());

        selecionar(dia(0));
        nav.tocarLongo("BOM PRECO");
        assertTrue(dialogo().contains("Iniciar venda no cliente selecionado?"));
        nav.tocar("Sim");
        assertTrue(nav.atual() instanceof PaginaVenda);
        assertEquals("00101", Global.getGlobal().venda.getCOD_CLI());
    }

    @Test
    public void coresDosDiasPelaConclusaoDaRota() {
        entrarNoMenu();
        empresa("{\"COD_EMP\":1,\"BLOQ_ROTA\":\"S\"}");
        cliente("00101", "BOM PRECO");
        // Day -3 has an empty route (grey text), day -2 has a sent sale for its client (green),
        // day -1 has none (red), and days 0 and 1 are still ahead (blue).
        rota(1, dia(-3));
        rota(2, dia(-2), "00101");
        rota(3, dia(-1), "00101");
        rota(4, dia(0), "00101");
        rota(5, dia(1), "00101");
        BancoDeDados.execSQL("INSERT INTO VENDA_CAB (COD_CLI, DATA_PEDIDO, STATUS) VALUES (?,?,?)", "00101", banco(dia(-2)), "ENVIADO");
        nav.tocar("btn_agenda");
        pintar(-3, 1);
        assertEquals(R.color.gray_light, (int) texto(dia(-3)));
        assertEquals(R.color.green_light, (int) texto(dia(-2)));
        assertEquals(R.color.vermelho_logo, (int) texto(dia(-1)));
        assertEquals(cor(R.color.blue_dark), (int) fundo(dia(0)));
        assertEquals(R.color.blue_dark, (int) texto(dia(1)));
        assertEquals(cor(R.color.white), (int) fundo(dia(1)));

        // Selecting tomorrow moves the blue background to it and turns today grey.
        selecionar(dia(1));
        assertEquals(cor(R.color.battleship_grey), (int) fundo(dia(0)));
        assertEquals(cor(R.color.blue_dark), (int) fundo(dia(1)));
        // A sale sent today turns today green once it is repainted.
        BancoDeDados.execSQL("INSERT INTO VENDA_CAB (COD_CLI, DATA_PEDIDO, STATUS) VALUES (?,?,?)", "00101", banco(dia(0)), "ENVIADO");
        pintar(0, 0);
        assertEquals(cor(R.color.green_dark), (int) fundo(dia(0)));
    }

    @Test
    public void checkinAbertoPeloPromptDaAgendaAparecenoCheckinEEncerra() {
        entrar("003", "senha3");
        nav.tocar("btn_sincronizar");
        nav.tocar("btn_sincronizar_receber");
        // Steps back up to three times until the menu is on top.
        for (int i = 0; i < 3 && !(nav.atual() instanceof PaginaMenu); i++) nav.voltar();
        empresa("{\"COD_EMP\":2,\"BLOQ_ROTA\":\"S\",\"CHECKIN_OBRIGATORIO\":\"S\",\"VENDA_VOLANTE\":\"S\"}");
        // Moves route 4 to today so that its client FAMILIA is listed.
        BancoDeDados.execSQL("UPDATE ROTA SET DATA = ? WHERE ID_ROTA = ?", banco(dia(0)), 4);
        nav.tocar("btn_agenda");
        // With CHECKIN_OBRIGATORIO on, the long-press prompt offers a checkin instead of a sale.
        nav.tocarLongo("FAMILIA");
        assertTrue(dialogo().contains("Fazer checkin no cliente selecionado?"));
        nav.tocar("Sim");
        assertTrue(nav.atual() instanceof PaginaVenda);
        nav.voltar();
        nav.voltar();

        nav.tocar("btn_checkin");
        assertTrue(nav.atual() instanceof PaginaCheckin);
        assertEquals("00104 - FAMILIA", ((TextView) nav.achar("tv_checkin_cliente")).getText().toString());
        // Finishing clears the global checkin and fills DATA_FIM with today's time.
        nav.tocar("btn_checkin_finalizar");
        nav.tocar("Sim");
        assertTrue(nav.atual() instanceof PaginaMenu);
        assertNull(Global.getGlobal().getCheckin());
        assertTrue(consulta("SELECT COD_CLI, DATA_FIM FROM CHECKIN").matches("00104\\|" + banco(dia(0)) + " \\d\\d:\\d\\d:\\d\\d\n"));
    }

    @Test
    public void checkinFechadoAvisaEAbertoBloqueiaOutroCliente() {
        entrar("003", "senha3");
        nav.tocar("btn_checkin");
        // With no open checkin, a toast is shown and the menu stays on top.
        assertEquals("Não há nenhum checkin em andamento neste momento!", ShadowToast.getTextOfLatestToast());
        assertTrue(nav.atual() instanceof PaginaMenu);

        // A checkin with no DATA_FIM counts as open, so a sale for another client is blocked and
        // no second checkin row is added.
        BancoDeDados.execSQL("INSERT INTO CHECKIN (COD_CLI, COD_FUNC, DATA_INICIO) VALUES (?,?,?)", "00104", "003", banco(dia(0)) + " 08:00:00");
        Validacoes.novaVenda(nav.atual(), "00105");
        nav.estabilizar();
        assertTrue(dialogo().contains("Finalize o checkin em andamento antes de iniciar outro."));
        assertFalse(nav.atual() instanceof PaginaVenda);
        assertEquals("1\n", consulta("SELECT COUNT(*) FROM CHECKIN"));
        nav.voltar();
        nav.tocar("btn_checkin");
        assertTrue(nav.atual() instanceof PaginaCheckin);
        assertNotNull(Global.getGlobal().getCheckin());
    }

    @Test
    public void linhaReaproveitadaPorCompromissoSemClienteFicaSemTitulo() {
        entrarNoMenu();
        cliente("00101", "BOM PRECO");
        // Two appointments on the same day, only one with a client, rendered through a single
        // recycled row.
        Agenda comCliente = new Agenda(), semCliente = new Agenda();
        comCliente.setCod_cli("00101");
        for (Agenda a : new Agenda[]{comCliente, semCliente}) a.setData(dia(-1));
        AgendaAdapter adapter = new AgendaAdapter(nav.atual(), new ArrayList<>(Arrays.asList(comCliente, semCliente)), dia(-1));
        ListView lista = new ListView(nav.atual());
        View linha = adapter.getView(0, null, lista);
        assertEquals("BOM PRECO", ((TextView) linha.findViewById(R.id.tv_item_agenda_titulo)).getText().toString());
        // scrolling, the list hands the same row to the next entry
        adapter.getView(1, linha, lista);
        assertEquals("", ((TextView) linha.findViewById(R.id.tv_item_agenda_titulo)).getText().toString());
    }
}
