/*
 * Drives the van-load page end to end through nav, the local test server and the SQLite database.
 * Each test logs in as seller 003 and opens a load by code, then confirms, cancels, updates or
 * closes it. It then checks toasts, which views are shown, stored rows and the JSON the server
 * recorded. Received titles are inserted straight into CONTAS_RECEBER and paid through the reports
 * pages, so their totals show up again on the load page. Order matters: abrir needs the menu to be
 * the current page, and every step after confirming needs an open load.
 */
package br.com.dravotec.mobile3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.TextView;

import br.com.dravotec.mobile3.bd.BancoDeDados;
import br.com.dravotec.mobile3.bd.DBMovCarga;
import br.com.dravotec.mobile3.beans.Configuracao;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.MovCarga;
import br.com.dravotec.mobile3.paginas.PaginaListaClientes;
import br.com.dravotec.mobile3.paginas.PaginaMenu;
import br.com.dravotec.mobile3.paginas.PaginaReceberTitulo;
import br.com.dravotec.mobile3.paginas.PaginaRelatorioTitulos;
import br.com.dravotec.mobile3.standin.ServidorSubstituto;
import br.com.dravotec.mobile3.validacoes.f;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The van load (open, confirm, update, close) and the titles received with it. */
public class CargaTest extends TesteBase {

    /** From the menu (seller 003: company 2, VENDA_VOLANTE "S") opens Carga and asks for the load code typed. */
    private void abrir(String codigo) {
        // Expects the menu to be the current page, because btn_montar_carga is looked up there.
        // The code is typed without padding; the field's mask pads it, so "3" is stored and sent
        // as "00003".
        nav.tocar("btn_montar_carga");
        nav.digitar("et_carga_codigo", codigo);
        nav.tocar("btn_carga_abrir");
    }

    /**
     * Backs out one page at a time until the menu is current, so taps on menu buttons that follow
     * can find them; when the menu is already current it does nothing.
     */
    private void menu() {
        while (!(nav.atual() instanceof PaginaMenu)) nav.voltar();
    }

    /**
     * Returns the first column of the first row as text, or null when there is no row. COUNT(*)
     * always yields one row, which is why callers compare it against "0" rather than null.
     */
    private static String valor(String sql, String... args) {
        Cursor c = BancoDeDados.query(sql, args);
        String v = c.moveToFirst() ? c.getString(0) : null;
        // The cursor is closed before returning, so helpers called many times in one test do not
        // pile up open cursors.
        c.close();
        return v;
    }

    /**
     * Reads from whichever page is current at call time; the cast fails if the id does not belong
     * to a TextView.
     */
    private String texto(int id) {
        return ((TextView) nav.atual().findViewById(id)).getText().toString();
    }

    /**
     * isShown is true only when the view and each of its ancestors are visible and attached. A
     * hidden container therefore hides its children here too.
     */
    private boolean visivel(int id) {
        return nav.atual().findViewById(id).isShown();
    }

    /**
     * Joins cod_bord and situacao from the newest "situacao-carga" message: "00003:4" after
     * opening, "00003:5" after cancelling or closing. With no message, get(-1) throws, so tests
     * that expect none use isEmpty instead.
     */
    private String situacaoEnviada() {
        List<JsonObject> l = servidor.recebidos("situacao-carga");
        JsonObject s = l.get(l.size() - 1);
        return s.get("cod_bord").getAsString() + ":" + s.get("situacao").getAsString();
    }

    /**
     * Inserts an open receivable for client 00104 and seller 003, with the document number equal
     * to its code and due on the emission date. Nothing is received yet, so its balance starts at
     * the full valor, and it is marked SINCRONIZADO 'S'.
     */
    private static void titulo(String cd, String emissao, double valor) {
        BancoDeDados.execSQL("INSERT INTO CONTAS_RECEBER (CD_CONT_RC, COD_CLI, NR_DOC, COD_VEN, DT_EMISSAO, DT_VENC, VALOR, VL_RECEBIDO, SINCRONIZADO)"
                + " VALUES (?, '00104', ?, '003', ?, ?, ?, 0, 'S')", cd, cd, emissao, emissao, valor);
    }

    @Test
    public void abrirGuardaACargaBuscaOsProdutosQueFaltamEAvisaOServidor() {
        entrar("003", "senha3");
        // No products exist before opening, so the count checked afterwards can only come from the
        // fetch that happens on opening.
        assertEquals("0", valor("SELECT COUNT(*) FROM PRODUTOS"));
        abrir("3");
        assertEquals("Carga aberta com sucesso!", ShadowToast.getTextOfLatestToast());
        assertEquals("00003", Global.getGlobal().getEmpresa().getCARGA_ATIVA());
        assertEquals("00003", valor("SELECT COD_BORD FROM CARGA"));
        // The item quantities add up to 48; after confirming, the page lists them as 36 and 12.
        assertEquals("48", valor("SELECT SUM(QTD) FROM CARGA_ITN WHERE COD_BORD='00003'"));
        // the device had none of the load's products: each came from GetJSONProduto
        assertEquals("2", valor("SELECT COUNT(*) FROM PRODUTOS WHERE COD_PROD IN ('0004', '0006')"));
        // Opening reports situation 4 for the padded code.
        assertEquals("00003:4", situacaoEnviada());
        // Before confirmation only Confirmar and Cancelar are shown; the search block and the
        // totals stay hidden until the load is confirmed or dropped.
        assertTrue(visivel(R.id.btn_carga_confirmar) && visivel(R.id.btn_carga_cancelar));
        assertFalse(visivel(R.id.rl_carga_abrir_carga) || visivel(R.id.rl_carga_totais));
    }

    @Test
    public void confirmarMostraOsProdutosEOsTotaisEFicaGuardada() {
        entrar("003", "senha3");
        abrir("3");
        nav.tocar("btn_carga_confirmar");
        // Confirming keeps the row with STATUS 4 and the logged seller's code.
        assertEquals("4|003", valor("SELECT STATUS || '|' || COD_VEND FROM CARGA WHERE COD_BORD='00003'"));
        // The header shows the padded load code followed by the responsible person's name.
        assertEquals("00003 - CARLOS MOTORISTA", texto(R.id.tv_carga_nome_resp));
        String tela = nav.tela();
        assertTrue(tela, tela.contains("REFRIGERANTE COLA 2L") && tela.contains("Qtd: 36") && tela.contains("Qtd: 12"));
        assertEquals("Produtos: 2", texto(R.id.tv_carga_produtos));
        // Nothing has been received yet, so the cash total is zero formatted as currency.
        assertEquals("Din: " + f.formatoMoeda(0), texto(R.id.tv_carga_recebido_dinheiro));
        // a confirmed load stays when the page is left and shows again
        nav.voltar();
        // Opening the page again with a confirmed load goes straight to its information, with
        // Fechar and Atualizar instead of the search.
        nav.tocar("btn_montar_carga");
        assertTrue(visivel(R.id.rl_carga_informacoes) && visivel(R.id.btn_carga_fechar) && visivel(R.id.btn_carga_atualizar));
        assertFalse(visivel(R.id.rl_carga_abrir_carga) || visivel(R.id.btn_carga_confirmar));
        nav.tocar("btn_carga_cliente");
        assertTrue(nav.atual() instanceof PaginaListaClientes);
    }

    @Test
    public void cancelarOuVoltarSemConfirmarDescartaACarga() throws Exception {
        entrar("003", "senha3");
        abrir("3");
        // Cancelling reports situation 5 and deletes the local row, and the search block shows
        // again.
        nav.tocar("btn_carga_cancelar");
        assertEquals("00003:5", situacaoEnviada());
        assertTrue(visivel(R.id.rl_carga_abrir_carga));
        assertEquals("0", valor("SELECT COUNT(*) FROM CARGA"));
        // a fresh server, which serves the load again (a closed one it no longer serves)
        servidor.parar();
        servidor = ServidorSubstituto.iniciar(0);
        apontarServidor("127.0.0.1:" + servidor.getPorta());
        // No code is typed here, so this depends on the field still holding the code typed
        // earlier.
        nav.tocar("btn_carga_abrir");
        nav.voltar();
        assertTrue(nav.atual() instanceof PaginaMenu);
        // Two messages reach the fresh server: 4 from reopening and 5 from backing out without
        // confirming, which drops the load just as Cancelar does.
        assertEquals(2, servidor.recebidos("situacao-carga").size());
        assertEquals("00003:5", situacaoEnviada());
        assertEquals("0", valor("SELECT COUNT(*) FROM CARGA"));
        // With no load, CARGA_ATIVA is the empty string, not null.
        assertEquals("", Global.getGlobal().getEmpresa().getCARGA_ATIVA());
    }

    @Test
    public void respostasDaBuscaMostramSuasMensagens() {
        entrar("003", "senha3");
        // An unknown code and a load of another seller both give the same message.
        abrir("9");
        assertEquals("Carga não liberada ou inexistente! Favor verificar os dados inseridos.", ShadowToast.getTextOfLatestToast());
        nav.digitar("et_carga_codigo", "1"); // a load of another seller
        nav.tocar("btn_carga_abrir");
        assertEquals("Carga não liberada ou inexistente! Favor verificar os dados inseridos.", ShadowToast.getTextOfLatestToast());
        // Failed searches report no situation to the server.
        assertTrue(servidor.recebidos("situacao-carga").isEmpty());
        // through the API the load's products must already be on the device
        Global.getGlobal().getConfiguracao().setTIPO_SINCRONIZACAO(Configuracao.SINCRONIZACAO_API);
        nav.digitar("et_carga_codigo", "3");
        nav.tocar("btn_carga_abrir");
        // In API mode the products are not fetched. The device has none of them, so opening fails
        // and names the first missing product.
        assertEquals("Falha. Por favor, verifique o produto 0004.", ShadowToast.getTextOfLatestToast());
        // Port 1 on the loopback address is expected to refuse the connection, which leads to the
        // configuration message.
        apontarServidor("127.0.0.1:1");
        nav.tocar("btn_carga_abrir");
        assertEquals("Falha ao buscar carga. Por favor, verifique sua configuraçoes.", ShadowToast.getTextOfLatestToast());
        // After each failure no load is active and the search block stays on screen.
        assertEquals("", Global.getGlobal().getEmpresa().getCARGA_ATIVA());
        assertTrue(visivel(R.id.rl_carga_abrir_carga));
        assertTrue(servidor.recebidos("situacao-carga").isEmpty());
    }

    @Test
    public void mascaraCompletaOCodigoComZeros() {
        entrar("003", "senha3");
        nav.tocar("btn_montar_carga");
        // Each pair is typed text and expected field text. Short codes are padded to five digits,
        // leading zeros beyond five are dropped ("000012" becomes "00012"), six digits stay as
        // typed, and "0" empties the field.
        String[][] casos = {{"1", "00001"}, {"000012", "00012"}, {"123456", "123456"}, {"0", ""}};
        for (String[] c : casos) {
            nav.digitar("et_carga_codigo", c[0]);
            // c[0] is the assertion message, so a failure names the case that broke.
            assertEquals(c[0], c[1], texto(R.id.et_carga_codigo));
        }
    }

    @Test
    public void atualizarBuscaACargaDeNovo() {
        entrar("003", "senha3");
        abrir("3");
        nav.tocar("btn_carga_confirmar");
        // Setting every quantity to 1 means the total of 48 afterwards can only come from items
        // fetched again from the server.
        BancoDeDados.execSQL("UPDATE CARGA_ITN SET QTD = 1");
        // now through the API: the products are on the device since the load was opened
        Global.getGlobal().getConfiguracao().setTIPO_SINCRONIZACAO(Configuracao.SINCRONIZACAO_API);
        nav.tocar("btn_carga_atualizar");
        // Atualizar first asks for confirmation; "Sim" accepts it.
        nav.tocar("Sim");
        assertEquals("Carga atualizada com sucesso!", ShadowToast.getTextOfLatestToast());
        assertEquals("48", valor("SELECT SUM(QTD) FROM CARGA_ITN"));
        assertTrue(visivel(R.id.btn_carga_fechar));
    }

    @Test
    public void fecharEnviaOsClientesASituacao5ELimpaACarga() {
        entrar("003", "senha3");
        abrir("3");
        nav.tocar("btn_carga_confirmar");
        // An unsynced client is added so that closing has one to send before reporting situation
        // 5.
        BancoDeDados.execSQL("INSERT INTO CLIENTES (COD_CLI, NOME_CLI, SINCRONIZADO) VALUES ('00900', 'CLIENTE NOVO', 'N')");
        nav.tocar("btn_carga_fechar");
        nav.tocar("Sim");
        // The client sent first is the one inserted above.
        assertEquals("00900", servidor.recebidos("cliente").get(0).get("COD_CLI").getAsString());
        assertEquals("00003:5", situacaoEnviada());
        assertEquals("0", valor("SELECT COUNT(*) FROM CARGA"));
        // Closing clears both the local row and the active-load flag.
        assertFalse(Global.getGlobal().existeCargaAtiva());
        assertTrue(visivel(R.id.rl_carga_abrir_carga));
    }

    @Test
    public void receberTitulosEntraNosRecebimentosEMudaOsTotais() {
        entrar("003", "senha3");
        abrir("3");
        nav.tocar("btn_carga_confirmar");
        titulo("A1", "2026-11-20", 180); // emitted before the load's date (2026-12-16): an old title
        // B1 is emitted on the load's own date, so it is not shown as old.
        titulo("B1", "2026-12-16", 40);
        nav.voltar();
        nav.tocar("btn_relatorios");
        nav.tocar("Títulos");
        nav.tocar("A1");
        nav.tocar("btn_relatorio_titulos_receber");
        // A partial payment of 50 against 180 leaves a balance of 130, and confirming returns to
        // the titles report.
        nav.digitar("et_receber_titulo_valor", "50");
        nav.tocar("btn_receber_titulo_confirmar");
        assertTrue(nav.atual() instanceof PaginaRelatorioTitulos);
        assertTrue(nav.tela().contains("Saldo: " + f.formatoMoeda(130)));
        nav.tocar("B1");
        nav.tocar("btn_relatorio_titulos_receber");
        // Chooses position 3 of the payment-form spinner without typing a value. The load page
        // later lists PIX, and the full 40 lands in the other-forms total.
        nav.escolher("sp_receber_titulo_forma", 3);
        nav.tocar("btn_receber_titulo_confirmar");
        // Once fully paid, B1 leaves the titles list.
        assertFalse(nav.tela().contains("B1"));
        menu();
        nav.tocar("btn_montar_carga");
        String tela = nav.tela();
        assertTrue(tela, tela.contains("Título: A1 (antigo)") && tela.contains("PIX"));
        // Cash holds only A1's 50, other forms hold B1's 40, and the old-titles total holds A1's
        // 50 because A1 predates the load.
        assertEquals("Din: " + f.formatoMoeda(50), texto(R.id.tv_carga_recebido_dinheiro));
        assertEquals("Out: " + f.formatoMoeda(40), texto(R.id.tv_carga_recebido_outros));
        assertEquals(" " + f.formatoMoeda(50), texto(R.id.tv_carga_recebido_antigo_valor));
    }

    @Test
    public void semVendaVolanteTitulosNaoRecebe() {
        entrarNoMenu(); // 001: a company without VENDA_VOLANTE
        nav.tocar("btn_relatorios");
        nav.tocar("Títulos");
        // The row of buttons, including Receber, is hidden for a company without VENDA_VOLANTE.
        assertFalse(visivel(R.id.ll_relatorio_titulos_buttons_principal));
    }

    @Test
    public void receberPedeTituloCargaEValorDentroDoSaldo() {
        entrar("003", "senha3");
        titulo("A1", "2026-11-20", 180);
        nav.tocar("btn_relatorios");
        nav.tocar("Títulos");
        nav.tocar("btn_relatorio_titulos_receber");
        // The checks run in order: a title must be selected first, then a load must be active.
        assertEquals("Primeiro selecione um título!", ShadowToast.getTextOfLatestToast());
        nav.tocar("A1");
        nav.tocar("btn_relatorio_titulos_receber");
        assertEquals("Para receber pagamentos deve existir uma carga ativa!", ShadowToast.getTextOfLatestToast());
        menu();
        abrir("3");
        nav.tocar("btn_carga_confirmar");
        nav.voltar();
        nav.tocar("btn_relatorios");
        nav.tocar("Títulos");
        nav.tocar("A1");
        nav.tocar("btn_relatorio_titulos_receber");
        // One cent above the balance of 180 is refused. The page stays open with the message, and
        // no MOV_CARGA row is written.
        nav.digitar("et_receber_titulo_valor", "180.01");
        nav.tocar("btn_receber_titulo_confirmar");
        assertTrue(nav.atual() instanceof PaginaReceberTitulo);
        assertTrue(nav.tela().contains("O valor recebido é maior que o saldo do título!"));
        assertEquals("0", valor("SELECT COUNT(*) FROM MOV_CARGA"));
    }

    @Test
    public void sincronizacaoEnviaCadaRecebimentoUmaVez() {
        entrar("003", "senha3");
        // Records a cash receipt through DBMovCarga directly, without the pages, to test only the
        // sending side.
        MovCarga m = new MovCarga();
        m.setCODIGO("M1");
        m.setCOD_BORD("00003");
        m.setCD_CONT_RC("A1");
        m.setCli_cod_cli("00104");
        m.setVALOR(50);
        m.setFORMA_PAG(MovCarga.FORMA_DINHEIRO);
        new DBMovCarga().gravar(m);
        // Sends twice from the sync page. The first send marks the row as synced, so the second
        // finds nothing new to send.
        for (int i = 0; i < 2; i++) {
            nav.tocar("btn_sincronizar");
            nav.tocar("btn_sincronizar_enviar");
            menu();
        }
        // Exactly one receipt reached the server, carrying the title code it was recorded with.
        assertEquals(1, servidor.recebidos("mov-carga").size());
        assertEquals("A1", servidor.recebidos("mov-carga").get(0).get("CD_CONT_RC").getAsString());
        assertEquals("S", valor("SELECT SINCRONIZADO FROM MOV_CARGA"));
    }
}
