/*
 * Covers the settings page, the database tools page, the static menu, the exposed images after
 * receiving, and logging of uncaught exceptions. Tests move through pages with nav against the
 * local test server. They check the configuration saved to storage, table row counts, Erro rows
 * that are not yet synced, and the intents nav collected in externos. Most begin at the menu after
 * a login from the base class; menuEstaticoAbreAFuncaoComTitulo starts from MainActivity instead.
 */
package br.com.dravotec.mobile3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.dravotec.mobile3.bd.BancoDeDados;
import br.com.dravotec.mobile3.bd.DBErro;
import br.com.dravotec.mobile3.beans.Configuracao;
import br.com.dravotec.mobile3.beans.Erro;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.paginas.PaginaBancoDeDados;
import br.com.dravotec.mobile3.paginas.PaginaConfiguracao;
import br.com.dravotec.mobile3.paginas.PaginaFuncaoEstatica;
import br.com.dravotec.mobile3.paginas.PaginaImagens;
import br.com.dravotec.mobile3.paginas.PaginaMenu;
import br.com.dravotec.mobile3.paginas.PaginaMenuEstatico;
import br.com.dravotec.mobile3.standin.ServidorSubstituto;
import br.com.dravotec.mobile3.validacoes.FileUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ConfiguracaoTest extends TesteBase {

    /**
     * Robolectric's application, used to reach the external-files and cache directories.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The table name is joined into the SQL text rather than bound, and COUNT(*) always yields one
     * row, so moveToFirst needs no check.
     */
    private static int contar(String tabela) {
        Cursor c = BancoDeDados.query("SELECT COUNT(*) FROM " + tabela);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /**
     * Must be called from the menu. It leaves the page that follows receiving as the current one,
     * so callers back out themselves.
     */
    private void receber() {
        nav.tocar("btn_sincronizar");
        nav.tocar("btn_sincronizar_receber");
    }

    @Test
    public void configuracoesSalvasLimitamAListaDeProdutos() {
        entrarNoMenu();
        receber();
        nav.voltar();
        nav.voltar();
        // More than two products exist, so the limit of 2 set below makes a visible difference.
        assertTrue(contar("PRODUTOS") > 2);
        nav.tocar("btn_configurar");
        // The settings page shows the address the base class pointed the app at.
        assertEquals("127.0.0.1:" + servidor.getPorta(), texto(nav.atual(), R.id.et_configuracao_servidor));
        assertEquals(Global.getGlobal().getConfiguracao().getNR_REGISTROS(), texto(nav.atual(), R.id.et_configuracao_nr_registros));
        nav.digitar("et_configuracao_nr_registros", "2");
        // Position 2 of the photo spinner is saved as "esconder".
        nav.escolher("sp_configuracao_foto", 2);
        nav.tocar("btn_configuracao_salvar");
        assertTrue(nav.atual() instanceof PaginaMenu);
        // The configuration is read back from storage, proving the save persisted and did not only
        // change memory.
        Configuracao gravada = Configuracao.carregar();
        assertEquals("2", gravada.getNR_REGISTROS());
        assertEquals("esconder", gravada.getFOTO());
        nav.tocar("btn_produtos");
        // The product list is now capped at NR_REGISTROS, so it holds 2 entries.
        assertEquals(2, ((ListView) nav.atual().findViewById(R.id.lv_produtos_list_lista)).getAdapter().getCount());
    }

    @Test
    public void servidorAlteradoEUsadoNaSincronizacao() throws Exception {
        entrarNoMenu();
        // The second server is started before the first is stopped, so only the address typed
        // below can answer; finally stops it even when an assert fails.
        ServidorSubstituto outro = ServidorSubstituto.iniciar(0);
        try {
            servidor.parar();
            nav.tocar("btn_configurar");
            nav.digitar("et_configuracao_servidor", "127.0.0.1:" + outro.getPorta());
            nav.tocar("btn_configuracao_salvar");
            receber();
            assertEquals("Dados recebidos com sucesso!", texto(nav.atual(), R.id.tv_sincronizar_status));
            assertTrue(contar("CLIENTES") > 0);
        } finally {
            outro.parar();
        }
    }

    @Test
    public void limparApagaOsDadosERegistraUmErro() {
        entrarNoMenu();
        BancoDeDados.execSQL("INSERT INTO CLIENTES (COD_CLI, NOME_CLI) VALUES (?,?)", "00101", "CLIENTE");
        nav.tocar("btn_configurar");
        nav.tocar("btn_configuracao_banco_de_dados");
        nav.tocar("btn_banco_de_dados_limpar");
        // "Voltar" in the confirmation dialog cancels, so the client row survives.
        nav.tocar("Voltar");
        assertEquals(1, contar("CLIENTES"));
        nav.tocar("btn_banco_de_dados_limpar");
        nav.tocar("Sim, tenho certeza");
        assertTrue(nav.atual() instanceof PaginaConfiguracao);
        assertEquals(0, contar("CLIENTES"));
        // Clearing also empties USUARIO, not only the business tables.
        assertEquals(0, contar("USUARIO"));
        ArrayList<Erro> erros = new DBErro().getErrosNaoSincronizados();
        // Clearing leaves exactly one unsynced error row, tagged "LIMPANDO DADOS" and carrying the
        // logged user's code.
        assertEquals(1, erros.size());
        assertEquals("LIMPANDO DADOS", erros.get(0).getARQUIVOS());
        assertEquals("001", erros.get(0).getCOD_FUNC());
    }

    @Test
    public void exportarGravaUmArquivoQueAImportacaoRestaura() throws Exception {
        entrarNoMenu();
        BancoDeDados.execSQL("INSERT INTO CLIENTES (COD_CLI, NOME_CLI) VALUES (?,?)", "00101", "CLIENTE");
        nav.abrir(PaginaBancoDeDados.class, null);
        nav.tocar("btn_banco_de_dados_exportar");
        // The newest external intent is a chooser whose EXTRA_INTENT is the ACTION_SEND sharing
        // the exported file.
        Intent envio = nav.externos.get(nav.externos.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        // Export writes exactly one file named "sgimobile-" plus five digits plus ".db" into the
        // app's external files directory.
        File[] arquivos = app.getExternalFilesDir(null).listFiles((d, n) -> n.matches("sgimobile-\\d{5}\\.db"));
        assertEquals(1, arquivos.length);

        // The data is wiped directly, so the count of 1 after import can only come from the
        // exported file.
        BancoDeDados.getInstancia().limparBancoDeDados(null);
        assertEquals(0, contar("CLIENTES"));
        // The file Uri is turned into a path with FileUtil.getRealPath before importDatabase reads
        // it.
        assertTrue(BancoDeDados.getInstancia().importDatabase(FileUtil.getRealPath(app, Uri.fromFile(arquivos[0]))));
        assertEquals(1, contar("CLIENTES"));
    }

    @Test
    public void importacaoOferecidaNaNonaBatidaNoCabecalho() {
        entrarNoMenu();
        Activity pagina = nav.abrir(PaginaBancoDeDados.class, null);
        // Eight taps on the header bring up no dialog; the ninth offers Importar.
        for (int i = 0; i < 8; i++) nav.tocar("tv_header_banco_dados");
        assertNull(nav.dialogo());
        nav.tocar("tv_header_banco_dados");
        nav.tocar("Importar");
        Intent escolha = nav.externos.get(nav.externos.size() - 1);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, ((Intent) escolha.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // A result pointing to a file that does not exist makes the copy fail with a toast instead
        // of a crash.
        shadowOf(pagina).receiveResult(escolha, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(app.getCacheDir(), "nao-existe.db"))));
        assertEquals("Erro ao copiar banco", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuEstaticoAbreAFuncaoComTitulo() {
        // Starts from the launcher activity, where the static menu is reachable without logging
        // in.
        nav.abrir(MainActivity.class, null);
        nav.tocar("Menu estático");
        assertTrue(nav.atual() instanceof PaginaMenuEstatico);
        nav.tocar("btn_vendas");
        assertTrue(nav.atual() instanceof PaginaFuncaoEstatica);
        // The function page shows the "titulo" it received in its intent, which is not empty.
        assertEquals(nav.atual().getIntent().getStringExtra("titulo"), texto(nav.atual(), R.id.tv_funcao_estatica_titulo));
        assertFalse(texto(nav.atual(), R.id.tv_funcao_estatica_titulo).isEmpty());
    }

    @Test
    public void imagensDosExpositoresAbremDepoisDeReceber() throws Exception {
        entrarNoMenu();
        nav.tocar("btn_sincronizar");
        // Going back from the sync page before receiving returns to the menu.
        nav.voltar();
        assertTrue(nav.atual() instanceof PaginaMenu);
        // Writes a 20 by 20 bitmap under the name expositor_1.jpg in the images folder before
        // receiving, so the list has a picture to load.
        try (FileOutputStream out = new FileOutputStream(Global.getGlobal().getPastaImagens("expositor_1.jpg"))) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        receber();
        nav.voltar();
        // After receiving, going back lands on PaginaImagens, unlike the visit to the sync page
        // above.
        assertTrue(nav.atual() instanceof PaginaImagens);
        ListView lista = nav.atual().findViewById(R.id.lv_imagens);
        // Three images are listed; the first row's ImageView is tagged with its file name and has
        // a drawable loaded.
        assertEquals(3, lista.getAdapter().getCount());
        ImageView imagem = lista.getAdapter().getView(0, null, lista).findViewById(R.id.iv_imagem);
        assertEquals("expositor_1.jpg", imagem.getTag());
        assertNotNull(imagem.getDrawable());
    }

    @Test
    public void paginaQueFalhaDeixaUmErroNoLog() throws Exception {
        // The default handler is saved and restored in finally, so the handler installed by the
        // app does not carry over into later tests.
        Thread.UncaughtExceptionHandler anterior = Thread.getDefaultUncaughtExceptionHandler();
        try {
            entrarNoMenu();
            Global.getGlobal().setDebugging(false);
            nav.tocar("btn_configurar");
            // The thread's uncaught exception goes to the default handler. The error row it leaves
            // names the page that was open and contains the exception message.
            Thread falha = new Thread(() -> { throw new IllegalStateException("falha de teste"); });
            falha.start();
            falha.join();
            ArrayList<Erro> erros = new DBErro().getErrosNaoSincronizados();
            assertEquals(1, erros.size());
            assertEquals(PaginaConfiguracao.class.getName(), erros.get(0).getARQUIVOS());
            assertTrue(erros.get(0).getMENSAGEM().contains("falha de teste"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(anterior);
        }
    }
}
