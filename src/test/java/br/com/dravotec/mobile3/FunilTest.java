/*
 * Covers the sales-funnel list, the record page where a contact is registered, and the camera
 * handoff. Seller 003 first receives the server's funnel data and returns to the menu; tests then
 * filter the list, register contacts, and check FUNIL_VENDAS, FUNIL_VENDAS_REG and what sync
 * sends. Photos come from a gallery file, or are written by hand in place of the camera, to a
 * single temporary file. The record page and PaginaCamera share that file's path through the
 * "path" extra. The temporary file exists only until Confirmar or until the page is left.
 */
package br.com.dravotec.mobile3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.dravotec.mobile3.bd.BancoDeDados;
import br.com.dravotec.mobile3.beans.FunilVendasMtPerda;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.paginas.PaginaCamera;
import br.com.dravotec.mobile3.paginas.PaginaFunilVendasRegistro;
import br.com.dravotec.mobile3.paginas.PaginaMenu;
import br.com.dravotec.mobile3.validacoes.f;

import com.google.gson.JsonObject;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Base64;
import java.util.Date;

import javax.imageio.ImageIO;

/** The sales funnel's list, a contact registered on a record with its photo, and the camera. */
public class FunilTest extends TesteBase {

    /** Where PaginaFunilVendasRegistro keeps the photo until Confirmar. */
    private static File temporaria() {
        // The name is fixed, so only one unconfirmed photo exists at a time, and every test refers
        // to the same path.
        return Global.getGlobal().getPastaAnexos("fototemporariaregistrofunil.png");
    }

    /** Seller 003 (a company with the funnel) receives the server's data and is back at the menu. */
    private void receber() {
        entrar("003", "senha3");
        nav.tocar("btn_sincronizar");
        nav.tocar("btn_sincronizar_receber");
        // Sync leaves its own page on top, so the helper backs out to the menu.
        menu();
    }

    private void menu() {
        while (!(nav.atual() instanceof PaginaMenu)) nav.voltar();
    }

    private static String valor(String sql) {
        Cursor c = BancoDeDados.query(sql);
        // Gives null both for no row and for a SQL NULL in the first row.
        String v = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return v;
    }

    private String texto(int id) {
        return ((TextView) nav.atual().findViewById(id)).getText().toString();
    }

    private boolean visivel(int id) {
        return nav.atual().findViewById(id).isShown();
    }

    private int escolhida(int id) {
        // Position of the spinner's selected item on the current page.
        return ((Spinner) nav.atual().findViewById(id)).getSelectedItemPosition();
    }

    /** A picture of the gallery, as the user's phone would hold it. */
    private static File imagem() throws Exception {
        // Created in the JVM's temp folder and written with javax.imageio, which runs on the host
        // JVM; the blank 1600 by 1200 picture is the file the gallery pick will return.
        File arquivo = File.createTempFile("galeria", ".png");
        ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "png", arquivo);
        return arquivo;
    }

    private void fotoDaGaleria() throws Exception {
        // Needs the record page to be current. It taps the camera icon, picks Galeria, checks that
        // a chooser was launched, and hands the file back as that chooser's result.
        nav.tocar("iv_funil_vendas_registro_abrir_camera");
        nav.tocar("Galeria");
        assertEquals(Intent.ACTION_CHOOSER, nav.externos.get(nav.externos.size() - 1).getAction());
        nav.escolherArquivo(imagem().getPath());
    }

    @Test
    public void listaMostraOsRegistrosRecebidosEFiltra() {
        receber();
        nav.tocar("btn_funil");
        // The same ListView is kept, so its count below reflects each filter applied.
        ListView lista = nav.atual().findViewById(R.id.lv_lista_funil_vendas);
        String tela = nav.tela();
        // the next contact first
        assertTrue(tela, tela.contains("0: REFRIGERANTE COLA 2L | REAGENDADO | EMPORIO CENTRAL | Etapa: PROSPECCAO | Plano: RETORNAR COM TABELA 3"
                + " | Último contato: 11/12/2026 | Próximo contato: 18/12/2026"));
        // The second entry, numbered 1, comes after the one with the nearer next contact.
        assertTrue(tela.contains("1: SUCO UVA INTEGRAL 1L | AGENDADO | FAMILIA"));
        // Situation filter position 1 leaves only the SUCO record.
        nav.escolher("sp_lista_funil_vendas_situacao", 1);
        assertEquals(1, lista.getCount());
        assertTrue(nav.tela().contains("0: SUCO UVA INTEGRAL 1L"));
        nav.escolher("sp_lista_funil_vendas_situacao", 0);
        // Lowercase "emporio" matches "EMPORIO CENTRAL", so the search ignores case.
        nav.digitar("et_lista_funil_vendas_pesquisa", "emporio");
        assertEquals(1, lista.getCount());
        assertTrue(nav.tela().contains("0: REFRIGERANTE COLA 2L"));
    }

    @Test
    public void contatoComFotoDaGaleriaGravaAtualizaAListaEVaiNaSincronizacao() throws Exception {
        receber();
        nav.tocar("btn_funil");
        nav.tocar("REFRIGERANTE COLA 2L");
        // The page is kept so its result intent can be read after Confirmar closes it.
        Activity registro = nav.atual();
        fotoDaGaleria();
        assertEquals("Foto cadastrada com sucesso!", ShadowToast.getTextOfLatestToast());
        nav.digitar("et_funil_vendas_registro_plano_acao", "LEVAR AMOSTRAS");
        // Position 2 in each spinner: situation and stage, which the list later shows as
        // APRESENTADO and NEGOCIACAO.
        nav.escolher("sp_funil_vendas_registro_situacao_funil", 2);
        nav.escolher("sp_funil_vendas_registro_tipo_etapa", 2);
        nav.tocar("tv_funil_vendas_registro_proximo_contato");
        ((DatePicker) nav.achar("DatePicker")).updateDate(2027, 0, 15);
        nav.tocar("OK");
        nav.tocar("btn_funil_vendas_registro_confirmar");

        // The page returns the code of the new record in the "result" extra.
        String codigo = shadowOf(registro).getResultIntent().getStringExtra("result");
        // The record belongs to FV0002 and waits for sync.
        assertEquals(codigo, valor("SELECT CODIGO FROM FUNIL_VENDAS_REG WHERE COD_FUNIL_VENDAS = 'FV0002' AND SINCRONIZADO = 'N'"));
        String foto = valor("SELECT FOTO FROM FUNIL_VENDAS_REG");
        // Confirmar moves the photo to a .jpg file in the attachments folder and deletes the
        // temporary PNG.
        assertTrue(foto, foto.endsWith(".jpg") && Global.getGlobal().getPastaAnexos(foto).exists());
        assertFalse(temporaria().exists());
        String tela = nav.tela();
        assertTrue(tela, tela.contains("REFRIGERANTE COLA 2L | APRESENTADO | EMPORIO CENTRAL | Etapa: NEGOCIACAO | Plano: LEVAR AMOSTRAS"
                + " | Último contato: " + f.converterDateEmStringSemHora(new Date()) + " | Próximo contato: 15/01/2027"));
        menu();
        // One record waits to be sent, as the menu counter shows.
        assertEquals("1", texto(R.id.tv_nr_sincronizar));

        nav.tocar("btn_sincronizar");
        nav.tocar("btn_sincronizar_enviar");
        assertEquals(codigo, servidor.recebidos("funil-vendas-reg").get(0).get("CODIGO").getAsString());
        JsonObject arquivo = servidor.recebidos("arquivo").get(0);
        assertEquals(foto, arquivo.get("nome").getAsString());
        // The folder is sent as a literal with backslash separators.
        assertEquals("exemplovolante\\funilVendas\\", arquivo.get("pasta").getAsString());
        // The decoded Base64 content is exactly as long as the stored photo file.
        assertEquals(Global.getGlobal().getPastaAnexos(foto).length(), Base64.getDecoder().decode(arquivo.get("conteudo").getAsString()).length);
        assertEquals("S", valor("SELECT SINCRONIZADO FROM FUNIL_VENDAS_REG"));
    }

    @Test
    public void cameraAbreESeuResultadoChegaAoRegistro() throws Exception {
        receber();
        nav.tocar("btn_funil");
        nav.tocar("SUCO UVA INTEGRAL 1L");
        // In the first pass the camera writes nothing and the record shows a failure message; in
        // the second it writes a picture and the photo is accepted.
        for (boolean gravou : new boolean[]{false, true}) {
            if (gravou) nav.tocar("OK"); // the first time the camera wrote nothing: "Falha ao tratar foto!"
            nav.tocar("iv_funil_vendas_registro_abrir_camera");
            nav.tocar("Tirar foto");
            Activity camera = nav.atual();
            assertTrue(camera instanceof PaginaCamera);
            assertNotNull(camera.findViewById(R.id.camera_preview));
            // The camera receives the temporary file's path as "path", the same path the record
            // page reads back.
            assertEquals(temporaria().getPath(), camera.getIntent().getStringExtra("path"));
            // this machine has no camera for CameraX to bind: the shutter's onImageSaved is played by hand
            if (gravou) ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", temporaria());
            // Finishing with RESULT_OK and then calling estabilizar delivers the result to the
            // record page before the checks below.
            camera.setResult(Activity.RESULT_OK);
            camera.finish();
            nav.estabilizar();
            assertTrue(nav.atual() instanceof PaginaFunilVendasRegistro);
            // The failure message appears only in the pass where the file was not written.
            assertEquals(!gravou, nav.tela().contains("Falha ao tratar foto!"));
        }
        assertEquals("Foto cadastrada com sucesso!", ShadowToast.getTextOfLatestToast());
        // The photo view is tagged with the temporary path until Confirmar moves the file.
        assertEquals(temporaria().getPath(), nav.atual().findViewById(R.id.iv_funil_vendas_registro_foto).getTag());
    }

    @Test
    public void situacaoGuardadaDecideORegistroEOFechamento() {
        receber();
        // The stored situation and the loss fields are set directly, so the page's reaction to
        // each combination can be checked without a server.
        BancoDeDados.execSQL("UPDATE FUNIL_VENDAS SET SITUACAO = '3', PERDA = 'S', ID_FUNIL_VENDAS_MT_PERDA = 2 WHERE COD_FUNIL_VENDAS = 'FV0002'");
        BancoDeDados.execSQL("UPDATE FUNIL_VENDAS SET SITUACAO = '4' WHERE COD_FUNIL_VENDAS = 'FV0001'");
        nav.tocar("btn_funil");
        nav.tocar("REFRIGERANTE COLA 2L");
        // closed and lost: no buttons, the closing shows PERDA and its motive
        assertFalse(visivel(R.id.ll_funil_vendas_registro_buttons_principal));
        // PERDA is fechamento position 1, and the motive spinner selects the stored motive 2.
        assertEquals(1, escolhida(R.id.sp_funil_vendas_registro_fechamento_funil));
        assertTrue(visivel(R.id.sp_funil_vendas_registro_id_motivo_perda));
        assertEquals(2, ((FunilVendasMtPerda) ((Spinner) nav.atual().findViewById(R.id.sp_funil_vendas_registro_id_motivo_perda))
                .getSelectedItem()).getID_FUNIL_VENDAS_MT_PERDA());
        nav.voltar();
        BancoDeDados.execSQL("UPDATE FUNIL_VENDAS SET PERDA = 'N' WHERE COD_FUNIL_VENDAS = 'FV0002'");
        nav.tocar("REFRIGERANTE COLA 2L");
        // Without the loss mark, the same situation shows fechamento at position 2 with no motive
        // spinner.
        assertEquals(2, escolhida(R.id.sp_funil_vendas_registro_fechamento_funil));
        assertTrue(visivel(R.id.sp_funil_vendas_registro_fechamento_funil));
        assertFalse(visivel(R.id.sp_funil_vendas_registro_id_motivo_perda));
        // choosing PERDA opens its motive
        nav.escolher("sp_funil_vendas_registro_fechamento_funil", 1);
        assertTrue(visivel(R.id.sp_funil_vendas_registro_id_motivo_perda));
        nav.voltar();
        // a situation other than agendado, reagendado or apresentado: Confirmar saves nothing
        nav.tocar("SUCO UVA INTEGRAL 1L");
        // Confirmar stays on the page and writes no row.
        nav.tocar("btn_funil_vendas_registro_confirmar");
        assertTrue(nav.atual() instanceof PaginaFunilVendasRegistro);
        assertEquals("0", valor("SELECT COUNT(*) FROM FUNIL_VENDAS_REG"));
    }

    @Test
    public void datasDoContatoEDoProximo() {
        receber();
        nav.tocar("btn_funil");
        nav.tocar("REFRIGERANTE COLA 2L");
        // Today in the display format the page uses.
        String hoje = f.converterDateEmStringSemHora(new Date());
        assertEquals(hoje, texto(R.id.tv_funil_vendas_registro_data_contato));
        assertEquals("Indeterminado", texto(R.id.tv_funil_vendas_registro_proximo_contato));
        nav.tocar("tv_funil_vendas_registro_proximo_contato");
        // Accepting the picker without changes sets the next contact to today; "Indeterminado"
        // clears it again.
        nav.tocar("OK");
        assertEquals(hoje, texto(R.id.tv_funil_vendas_registro_proximo_contato));
        nav.tocar("tv_funil_vendas_registro_proximo_contato");
        nav.tocar("Indeterminado");
        assertEquals("Indeterminado", texto(R.id.tv_funil_vendas_registro_proximo_contato));
        nav.tocar("btn_funil_vendas_registro_confirmar");
        // Dates are stored in ISO form. A missing next contact is SQL NULL, which IFNULL turns
        // into "-" on both the record and its funnel row.
        String iso = new LocalDate().toString();
        assertEquals(iso + " -", valor("SELECT DATA_CONTATO || ' ' || IFNULL(PROXIMO_CONTATO, '-') FROM FUNIL_VENDAS_REG"));
        assertEquals(iso + " -", valor("SELECT ULTIMO_CONTATO || ' ' || IFNULL(PROXIMO_CONTATO, '-') FROM FUNIL_VENDAS WHERE COD_FUNIL_VENDAS = 'FV0002'"));
        // without a next contact the record goes to the end of the list
        assertTrue(nav.tela().contains("1: REFRIGERANTE COLA 2L"));
    }

    @Test
    public void fotoNaoConfirmadaSaiComAPagina() throws Exception {
        receber();
        nav.tocar("btn_funil");
        nav.tocar("REFRIGERANTE COLA 2L");
        fotoDaGaleria();
        assertTrue(temporaria().exists());
        // turning the phone keeps it
        nav.girar();
        assertEquals(temporaria().getPath(), nav.atual().findViewById(R.id.iv_funil_vendas_registro_foto).getTag());
        nav.voltar();
        // Going back without Confirmar deletes the temporary photo, so the page opened next starts
        // with no photo.
        assertFalse(temporaria().exists());
        nav.tocar("REFRIGERANTE COLA 2L");
        assertEquals(null, nav.atual().findViewById(R.id.iv_funil_vendas_registro_foto).getTag());
        nav.tocar("btn_funil_vendas_registro_confirmar");
        // Confirming without a photo stores FOTO as NULL.
        assertEquals(null, valor("SELECT FOTO FROM FUNIL_VENDAS_REG"));
    }
}
