/*
 * Drives the login screen through the shared navigator and test server, checking what each input
 * leads to. Empty fields are refused before any request, while rejections and connection failures
 * are reported by toast. A successful login stores the seller and opens the menu, and a later
 * offline login works against what that first login kept. The last test checks that the global
 * session check either restores the user and company or starts the login screen.
 */
package br.com.dravotec.mobile3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import br.com.dravotec.mobile3.bd.DBUsuario;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.paginas.PaginaMenu;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends TesteBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads the text shown by the view with this id; the id must belong to a TextView or the cast
     * fails.
     */
    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aberturaMostraOLoginComOServidorDaConfiguracao() {
        // The launcher intent is checked first, proving the app's entry point is the login
        // activity, and that same intent then opens it.
        Intent inicio = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), inicio.getComponent().getClassName());
        Activity a = nav.abrir(MainActivity.class, inicio);
        assertEquals("127.0.0.1:" + servidor.getPorta(), texto(a, R.id.et_login_servidor));
        assertEquals("Entrar", texto(a, R.id.btn_login_entrar));
    }

    @Test
    public void codigoOuSenhaVaziosSaoRecusados() {
        entrar("", "1234");
        assertEquals("Informe o código do vendedor!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Closes the alert: the navigator searches the dialog on top before the activity, so the
        // login fields are reachable again only once it is gone.
        nav.tocar("OK");
        entrar("001", "");
        assertEquals("Informe a senha!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(nav.atual() instanceof MainActivity);
        // Neither refusal leaves a row for the seller in the local user table.
        assertNull(new DBUsuario().getUsuario("001"));
    }

    @Test
    public void vendedorDesconhecidoESenhaErradaSaoRecusadosPeloServidor() {
        assertTrue(entrar("009", "1234") instanceof MainActivity);
        assertEquals("Vendedor ou senha não encontrados no servidor!", ShadowToast.getTextOfLatestToast());
        assertTrue(entrar("001", "errada") instanceof MainActivity);
        assertEquals("Vendedor ou senha não encontrados no servidor!", ShadowToast.getTextOfLatestToast());
        assertNull(new DBUsuario().getUsuario("001"));
        // With the server stopped, the same screen reports a connection failure instead of a
        // rejection.
        servidor.parar();
        assertTrue(entrar("002", "abcd") instanceof MainActivity);
        assertEquals("Falha ao conectar com o servidor!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vendedorDoServidorEntraEDepoisEntraSemServidor() {
        Activity a = entrar("001", "1234");
        assertTrue(a instanceof PaginaMenu);
        assertEquals("001-ANA", texto(a, R.id.tv_usuario));
        assertEquals("001", app.getSharedPreferences(Global.PREFERENCIAS_LOGIN, Context.MODE_PRIVATE).getString("COD_FUNC", null));
        // From here no server answers, so both outcomes below come from what the successful login
        // stored: a wrong password is refused locally and the right one still opens the menu.
        servidor.parar();
        nav.voltar();
        assertTrue(nav.atual() instanceof MainActivity);
        assertTrue(entrar("001", "errada") instanceof MainActivity);
        assertEquals("Senha inválida!", ShadowToast.getTextOfLatestToast());
        assertTrue(entrar("001", "1234") instanceof PaginaMenu);
    }

    @Test
    public void verificaLoginTrazASessaoDeVoltaOuAbreOLogin() {
        Global.verificaLogin();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        entrar("002", "abcd");
        // Clearing user and company mimics lost in-memory state; the second check is expected to
        // rebuild both without starting any screen.
        Global.getGlobal().setUsuario(null);
        Global.getGlobal().setEmpresa(null);
        Global.verificaLogin();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNotNull(Global.getGlobal().getEmpresa());
        assertEquals("BRUNO", Global.getGlobal().getUsuario().getAPELIDO());
    }
}
