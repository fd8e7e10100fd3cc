/*
 * Runs the app by hand from one test. It starts servidor on -Dporta (0 picks a free port), points
 * the configuration at it, opens the manifest's launcher activity and prints the screen. With
 * -Dentrada, it runs each action line through nav.executar and prints the screen after it. A
 * SecurityManager turns the app's System.exit into a flag, and the app is then reopened through
 * reabrirPeloAlarme with apontar, which points it at servidor again.
 */
package br.com.dravotec.mobile3;

import android.app.Activity;
import android.content.Intent;

import br.com.dravotec.mobile3.beans.Configuracao;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.standin.ServidorSubstituto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.Permission;

/**
 * The README's start command (scripts/start.sh): the stand-in server on 127.0.0.1, the manifest's launcher activity
 * pointing at it, each screen printed, and a user's actions read one a line from the file in -Dentrada.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void iniciar() throws Exception {
        ServidorSubstituto servidor = ServidorSubstituto.iniciar(Integer.getInteger("porta", 0));
        try {
            // Kept as a Runnable because it is run again after the app reopens.
            Runnable apontar = () -> {
                Configuracao configuracao = Global.getGlobal().getConfiguracao();
                configuracao.setULTIMO_IP("127.0.0.1:" + servidor.getPorta());
                configuracao.salvar();
            };
            apontar.run();
            System.out.println("servidor substituto em 127.0.0.1:" + servidor.getPorta());

            Intent inicio = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Navegador nav = new Navegador(System.out);
            // The cast is unchecked because the class comes from the launch intent's component
            // name.
            nav.abrir((Class<? extends Activity>) Class.forName(inicio.getComponent().getClassName()), inicio);
            System.out.print(nav.tela());

            String entrada = System.getProperty("entrada");
            // Without -Dentrada only the first screen is printed.
            if (entrada == null) return;
            // the host's part when the app ends its process (App.restartApp): the run goes on, and the app's alarm opens it
            boolean[] saiu = {false};
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(Permission permissao) {
                }

                @Override
                public void checkExit(int status) {
                    saiu[0] = true;
                    throw new SecurityException("System.exit(" + status + ")");
                }
            });
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(entrada), StandardCharsets.UTF_8));
            for (String linha; (linha = in.readLine()) != null; ) {
                // Blank lines and lines starting with # are skipped.
                if (linha.trim().isEmpty() || linha.startsWith("#")) continue;
                System.out.println("> " + linha);
                try {
                    nav.executar(linha);
                } catch (Exception e) {
                    System.out.println("! " + e);
                }
                if (saiu[0]) {
                    // Cleared before reopening so a later exit is seen again.
                    saiu[0] = false;
                    System.out.println("[o app encerrou o processo: System.exit]");
                    nav.reabrirPeloAlarme(apontar);
                }
                System.out.print(nav.tela());
                System.out.flush();
            }
        } finally {
            // The manager is removed first so the rest of the run can exit normally.
            System.setSecurityManager(null);
            servidor.parar();
        }
    }
}
