/*
 * These tests drive the sync page as a user would, through Navegador taps after logging in with
 * entrar. They check the results in three places: row counts in BancoDeDados through contar, the
 * page's status label through status, and what servidor recorded. Each test starts from
 * TesteBase's state, with servidor on a free port and the configuration pointing at it. Some tests
 * stop servidor, or restart it with other data, and then start it again, because later steps and
 * the @After stop expect a running server.
 */
package br.com.dravotec.mobile3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import br.com.dravotec.mobile3.bd.BancoDeDados;
import br.com.dravotec.mobile3.beans.Configuracao;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.comunicacao.*;
import br.com.dravotec.mobile3.paginas.PaginaMenu;
import br.com.dravotec.mobile3.standin.ServidorSubstituto;
import br.com.dravotec.mobile3.validacoes.SGIRunnable;
import br.com.dravotec.mobile3.validacoes.f;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

/** PaginaSincronizar: the receive chain (Json*), the send chain (Enviar*) and the rules their steps rest on. */
public class SincronizacaoTest extends TesteBase {

    /**
     * The SQL is built by concatenation, so tabela and where go in verbatim and only args are
     * bound; a null where counts the whole table. For example, contar("ERRO", "SINCRONIZADO =
     * 'N'") counts the unsent error rows.
     */
    private static int contar(String tabela, String where, String... args) {
        Cursor c = BancoDeDados.query("SELECT COUNT(*) FROM " + tabela + (where == null ? "" : " WHERE " + where), args);
        // A cursor starts before its first row. COUNT(*) always returns exactly one row, holding 0
        // for an empty table, so this move always lands on a row.
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /**
     * Reads the label from whichever page nav has on top, so it must be called while the sync page
     * is shown; on any other page findViewById gives null and this throws.
     */
    private String status() {
        return ((TextView) nav.atual().findViewById(R.id.tv_sincronizar_status)).getText().toString();
    }

    /**
     * Callers assert right after this returns, so nav must have run the whole receive chain by the
     * time the tap on Receber comes back.
     */
    private void receber(String codigo, String senha) {
        entrar(codigo, senha);
        nav.tocar("btn_sincronizar");
        nav.tocar("Receber");
    }

    @Test
    public void receberEncheAsTabelasDeCadaPasso() {
        receber("003", "senha3");
        assertEquals("Dados recebidos com sucesso!", status());
        Configuracao c = Global.getGlobal().getConfiguracao();
        assertEquals("N", c.getERRO_SINCRONIZACAO());
        assertEquals(f.converterDateEmStringFormatoBanco(new Date()), f.converterDateEmStringFormatoBanco(c.getDATA_SINCRO2()));
        for (String t : new String[]{"GRUPO_PRODUTO", "GRUPO_CLIENTES", "REGIAO", "CIDADE", "FORNECEDOR", "META", "META2",
                "META_SITE", "AGRUP_PROD", "TIPO_NOTA", "FUNIL_VENDAS_ETAPA", "FUNIL_VENDAS_MT_PERDA", "FUNIL_VENDAS", "VEN_TAB",
                "EMP_LOGO", "PRODUTOS", "MARCA", "TIPO_PAGAMENTO", "CLIENTES", "ROTA", "CLI_ROTA", "CONTAS_RECEBER",
                "PROMOCAO_CAB", "PROMOCAO_ITN", "DESCONTO_VOLUME", "DESCONTO_VOLUME_PROD", "DESCONTO_VOLUME_AGRUP_INTERNO2",
                "DESCONTO_VOLUME_FORM_PAG", "DESCONTO_VOLUME_TIPO_PAG", "EXPOSITOR", "VERBA", "ANEXO"}) {
            // The table name is in the message, so a failure names the step whose table stayed
            // empty.
            assertTrue(t + " vazia", contar(t, null) > 0);
        }
        assertTrue(Global.getGlobal().getPastaAnexos("contrato_00101.txt").exists());
    }

    @Test
    public void enviarMandaOQueOAparelhoTemEZeraOContador() {
        PaginaMenu menu = (PaginaMenu) entrar("003", "senha3");
        String hoje = f.converterDateEmStringFormatoBanco(new Date());
        // Seven kinds of row are inserted, each unsent or dated today, one for each endpoint
        // checked below; for these rows the badge is expected to read 6.
        BancoDeDados.execSQL("INSERT INTO VENDA_CAB (CODIGO, COD_CLI, STATUS, DATA_PEDIDO, COD_VEN) VALUES ('V1', '00004', 'LIBERADO', ?, '003')", hoje);
        BancoDeDados.execSQL("INSERT INTO AGENDA (COD_CLI, DATA, TITULO, STATUS, COD_VEN, SINCRONIZADO) VALUES ('00004', ?, 'Visita', 'PENDENTE', '003', 'N')", hoje);
        BancoDeDados.execSQL("INSERT INTO CONTAS_RECEBER (CD_CONT_RC, COD_CLI, COD_VEN, VALOR, SINCRONIZADO) VALUES ('X1', '00004', '003', 5, 'N')");
        BancoDeDados.execSQL("INSERT INTO CLI_CONTATO (CODIGO, COD_CLI, NOME, SINCRONIZADO) VALUES ('C1', '00004', 'JOAO', 'N')");
        BancoDeDados.execSQL("INSERT INTO FUNIL_VENDAS_REG (CODIGO, COD_FUNIL_VENDAS, COD_FUNC, SINCRONIZADO) VALUES ('R1', 'F1', '003', 'N')");
        BancoDeDados.execSQL("INSERT INTO FUNIL_VENDAS (COD_FUNIL_VENDAS, COD_FUNC, COD_CLI, SINCRONIZADO) VALUES ('F1', '003', '00004', 'N')");
        BancoDeDados.execSQL("INSERT INTO ERRO (CODIGO, MENSAGEM, SINCRONIZADO) VALUES ('E1', 'falha', 'N')");
        TextView badge = menu.findViewById(R.id.tv_nr_sincronizar);
        // The rows were inserted after the menu opened, so the count is refreshed by hand before
        // the badge is read.
        menu.nrVendasLiberadas();
        assertEquals("6", badge.getText().toString());

        nav.tocar("btn_sincronizar");
        nav.tocar("Enviar");
        assertEquals("Dados enviados com sucesso!", status());
        assertEquals("N", Global.getGlobal().getConfiguracao().getERRO_SINCRONIZACAO());
        // Each entry is {endpoint, field, value}: the first record servidor got on that endpoint
        // must carry that field with that value. Nothing is inserted for "usuario"; it carries the
        // logged-in seller, 003.
        String[][] enviados = {{"venda", "CODIGO", "V1"}, {"agenda", "titulo", "Visita"}, {"contas-receber", "CD_CONT_RC", "X1"},
                {"cli-contato", "CODIGO", "C1"}, {"funil-vendas-reg", "CODIGO", "R1"}, {"funil-vendas", "COD_FUNIL_VENDAS", "F1"},
                {"erro", "CODIGO", "E1"}, {"usuario", "COD_FUNC", "003"}};
        for (String[] e : enviados) {
            assertEquals(e[0], e[2], servidor.recebidos(e[0]).get(0).get(e[1]).getAsString());
        }
        // Back on the menu the count is taken again; GONE means it fell to zero after the send.
        nav.voltar();
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(0, contar("ERRO", "SINCRONIZADO = 'N'"));
    }

    @Test
    public void transporteAPIRodaACadeiaDaAPI() throws Exception {
        entrar("003", "senha3");
        nav.tocar("btn_configurar");
        // Item 1 of the sync-mode spinner, once saved, makes Receber run the API chain (the *API
        // steps).
        nav.escolher("sp_configuracao_sincronizacao", 1);
        nav.tocar("Salvar");
        nav.tocar("btn_sincronizar");
        nav.tocar("Receber");
        assertEquals("Dados recebidos com sucesso!", status());
        // metas-sgi sends cod_func, GetJSONListaMetas does not: only the seller's goals come through the API
        JsonArray metas = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/data/META.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonArray();
        int doVendedor = 0;
        for (JsonElement m : metas) if ("003".equals(m.getAsJsonObject().get("COD_FUNC").getAsString())) doVendedor++;
        // The file must also hold other sellers' goals; otherwise the equality below could not
        // tell filtered goals from unfiltered ones.
        assertTrue(doVendedor < metas.size());
        assertEquals(doVendedor, contar("META", null));
        assertTrue(contar("META2", null) > 0 && contar("TIPO_NOTA", null) > 0 && contar("FUNIL_VENDAS", null) > 0
                && contar("META_SITE", null) > 0 && contar("EXPOSITOR", null) > 0);
    }

    @Test
    public void paginasSeguemAteAPaginaIncompleta() throws Exception {
        // Copies the server's data into a temp folder and replaces META2.json with 1001 rows, so
        // the last page comes back partial whatever the page size.
        File pasta = Files.createTempDirectory("dados").toFile();
        for (File a : new File("stubs/data").listFiles()) Files.copy(a.toPath(), new File(pasta, a.getName()).toPath());
        JsonArray metas = new JsonArray();
        for (int i = 1; i <= 1001; i++) {
            JsonObject m = new JsonObject();
            m.addProperty("ID_META2", i);
            m.addProperty("DESCRICAO", "META " + i);
            m.addProperty("COD_VEN", "003");
            metas.add(m);
        }
        Files.write(new File(pasta, "META2.json").toPath(), metas.toString().getBytes(StandardCharsets.UTF_8));
        servidor.parar();
        System.setProperty("standin.dados", pasta.getPath());
        try {
            servidor = ServidorSubstituto.iniciar(0);
        } finally {
            // The property is cleared at once, so later server starts read the default data again.
            System.clearProperty("standin.dados");
        }
        // Port 0 gave a new free port, so the configuration is pointed at it again before logging
        // in.
        apontarServidor("127.0.0.1:" + servidor.getPorta());
        Context menu = entrar("003", "senha3");
        // A one-element array lets the anonymous callback store its result, since it can only
        // capture effectively final locals.
        String[] fim = new String[1];
        SGIRunnable<String> aoTerminar = new SGIRunnable<String>() {
            public void run(String r) { fim[0] = r; }
        };
        new JsonMeta2(menu, true, aoTerminar); // pages of 500: 500, 500, 1
        nav.estabilizar();
        assertEquals("OK", fim[0]);
        assertEquals(1001, contar("META2", null));

        fim[0] = null;
        // Emptying the table means the count that follows shows what the API chain alone stored.
        BancoDeDados.execSQL("DELETE FROM META2");
        new JsonMeta2API(menu, true, aoTerminar); // pages of 1000: 1000, 1
        nav.estabilizar();
        assertEquals("OK", fim[0]);
        assertEquals(1001, contar("META2", null));
    }

    @Test
    public void tabelasLimpasAntesDeEncherGuardandoONaoEnviado() {
        entrar("003", "senha3");
        // Row 999 is not in the server's data, so its absence after receiving shows the table was
        // cleared first.
        BancoDeDados.execSQL("INSERT INTO META2 (ID_META2, DESCRICAO) VALUES (999, 'ANTIGA')");
        // After receiving, the synced row VELHO must be gone and the unsent row NOVO kept, while
        // received rows arrive marked 'S'.
        BancoDeDados.execSQL("INSERT INTO CONTAS_RECEBER (CD_CONT_RC, COD_VEN, VALOR, SINCRONIZADO) VALUES ('VELHO', '003', 1, 'S')");
        BancoDeDados.execSQL("INSERT INTO CONTAS_RECEBER (CD_CONT_RC, COD_VEN, VALOR, SINCRONIZADO) VALUES ('NOVO', '003', 2, 'N')");
        nav.tocar("btn_sincronizar");
        nav.tocar("Receber");
        assertEquals(0, contar("META2", "ID_META2 = 999"));
        assertTrue(contar("META2", null) > 0);
        assertEquals(0, contar("CONTAS_RECEBER", "CD_CONT_RC = 'VELHO'"));
        assertEquals(1, contar("CONTAS_RECEBER", "CD_CONT_RC = 'NOVO'"));
        assertTrue(contar("CONTAS_RECEBER", "SINCRONIZADO = 'S'") > 0);
    }

    @Test
    public void cancelarUmPassoGuardaAsLinhasQueHavia() {
        // A full receive first, so every table checked below has rows before the steps are
        // cancelled.
        receber("003", "senha3");
        Context tela = nav.atual();
        // the user taps Cancelar on the step's progress dialog as its work starts
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            r.run();
        });
        String[] tabelas = {"FUNIL_VENDAS_MT_PERDA", "META", "META2", "META_SITE", "TIPO_NOTA", "VEN_TAB"};
        Runnable[] passos = {() -> new JsonFunilVendasMtPerda(tela, true, null), () -> new JsonFunilVendasMtPerdaAPI(tela, true, null),
                () -> new JsonMeta(tela, true, null), () -> new JsonMetaAPI(tela, true, null),
                () -> new JsonMeta2(tela, true, null), () -> new JsonMeta2API(tela, true, null),
                () -> new JsonMetaSite(tela, true, null), () -> new JsonMetaSiteAPI(tela, true, null),
                () -> new JsonTipoNota(tela, true, null), () -> new JsonTipoNotaAPI(tela, true, null),
                () -> new JsonVenTab(tela, true, null), () -> new JsonVenTabAPI(tela, true, null)};
        for (int i = 0; i < passos.length; i++) {
            // The steps come in pairs, plain then API, for the same table: i 0 and 1 map to
            // FUNIL_VENDAS_MT_PERDA, and i 10 and 11 map to VEN_TAB.
            String tabela = tabelas[i / 2];
            int antes = contar(tabela, null);
            // Guards against a trivial pass where an empty table would stay at 0 anyway.
            assertTrue(tabela, antes > 0);
            passos[i].run();
            nav.estabilizar();
            assertEquals(tabela + " " + i, antes, contar(tabela, null));
        }
    }

    @Test
    public void passosPuladosPelaEmpresa() {
        entrar("001", "1234");
        // The row is put in before receiving; an empty VEN_TAB afterwards shows that the step
        // still clears the table even though it fills nothing.
        BancoDeDados.execSQL("INSERT INTO VEN_TAB (COD_VEN, TABELA) VALUES ('001', 9)");
        nav.tocar("btn_sincronizar");
        nav.tocar("Receber");
        assertEquals("Dados recebidos com sucesso!", status());
        // no VENDEDOR_ESCOLHE_TIPO_NOTA, USA_META2, FUNIL_VENDAS, SOL, ARMAZEMDOSCOSMETICOS; BLOQ_VEN_TAB "N" only clears
        for (String t : new String[]{"TIPO_NOTA", "META2", "FUNIL_VENDAS_ETAPA", "FUNIL_VENDAS_MT_PERDA", "FUNIL_VENDAS",
                "VENDA_CASADA", "SUBGRUPO", "VEN_TAB"}) {
            assertEquals(t, 0, contar(t, null));
        }
        // These show that the other steps still ran for this company.
        assertTrue(contar("META", null) > 0 && contar("GRUPO_PRODUTO", null) > 0);
    }

    @Test
    public void servidorParadoMostraTentarNovamenteEDeixaErro() throws Exception {
        entrar("001", "1234");
        int porta = servidor.getPorta();
        nav.tocar("btn_sincronizar");
        // Stopped after the sync page opens but before Receber, so the very first step fails and
        // stores nothing.
        servidor.parar();
        nav.tocar("Receber");
        assertTrue(nav.tela().contains("Falha ao sincronizar Grupos."));
        assertEquals("S", Global.getGlobal().getConfiguracao().getERRO_SINCRONIZACAO());
        assertEquals(0, contar("GRUPO_PRODUTO", null));

        // Restarted on the same port because the configuration still points there.
        servidor = ServidorSubstituto.iniciar(porta);
        nav.tocar("Tentar Novamente");
        assertEquals("Dados recebidos com sucesso!", status());
        assertEquals("N", Global.getGlobal().getConfiguracao().getERRO_SINCRONIZACAO());
        assertTrue(contar("GRUPO_PRODUTO", null) > 0);

        servidor.parar();
        nav.tocar("Enviar");
        assertTrue(nav.tela().contains("Falha ao enviar Usuários."));
        assertEquals("S", Global.getGlobal().getConfiguracao().getERRO_SINCRONIZACAO());
        // A single step started on its own reports its own failure message.
        new JsonMetaSite(nav.atual(), true, null);
        nav.estabilizar();
        assertTrue(nav.tela().contains("Falha ao sincronizar Metas (Site)."));
        // Started again so the @After stop finds a running server.
        servidor = ServidorSubstituto.iniciar(porta);
    }

    @Test
    public void liberadoDaEmpresaGuardadoUmaVezPorMinuto() {
        entrar("003", "senha3");
        SharedPreferences p = RuntimeEnvironment.getApplication().getSharedPreferences("INFORMACOES_LOGIN_AUTOMATICO", Context.MODE_PRIVATE);
        // No value before the sync page is first opened; opening it writes "N".
        assertNull(p.getString("verifica_sinc_lib", null));
        nav.tocar("btn_sincronizar");
        assertEquals("N", p.getString("verifica_sinc_lib", null));
        p.edit().putString("verifica_sinc_lib", "S").apply();
        nav.voltar();
        nav.tocar("btn_sincronizar");
        // Reopening right away leaves the "S" set by hand in place, so the value is not fetched
        // again that soon, and no failure shows.
        assertEquals("S", p.getString("verifica_sinc_lib", null));
        assertFalse(nav.tela().contains("Falha"));
    }
}
