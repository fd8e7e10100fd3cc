package br.com.dravotec.mobile3;

import android.app.Activity;

import br.com.dravotec.mobile3.beans.Configuracao;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.paginas.PaginaMenu;
import br.com.dravotec.mobile3.standin.ServidorSubstituto;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the job tests share: the stand-in server on a free port with the app's server setting pointing at it, a fresh
 * app state (the app's singletons are static and outlive one test in Robolectric's sandbox), and the host that opens pages.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TesteBase {

    protected ServidorSubstituto servidor;
    protected Navegador nav;

    @Before
    public void preparar() throws Exception {
        Navegador.novoProcesso();
        servidor = ServidorSubstituto.iniciar(0);
        apontarServidor("127.0.0.1:" + servidor.getPorta());
        Global.getGlobal().setDebugging(true);
        nav = new Navegador(null);
    }

    @After
    public void pararServidor() {
        servidor.parar();
    }

    protected void apontarServidor(String endereco) {
        Configuracao configuracao = Global.getGlobal().getConfiguracao();
        configuracao.setULTIMO_IP(endereco);
        configuracao.salvar();
    }

    /** Logs in through the login page as a user does; returns the page that opened. */
    protected Activity entrar(String codigo, String senha) {
        nav.abrir(MainActivity.class, null);
        nav.digitar("et_login_codigo", codigo);
        nav.digitar("et_login_senha", senha);
        nav.tocar("btn_login_entrar");
        return nav.atual();
    }

    /** Logs the first seller of the stand-in's data in and returns the menu. */
    protected PaginaMenu entrarNoMenu() {
        return (PaginaMenu) entrar("001", "1234");
    }
}
