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
            Configuracao configuracao = Global.getGlobal().getConfiguracao();
            configuracao.setULTIMO_IP("127.0.0.1:" + servidor.getPorta());
            configuracao.salvar();
            System.out.println("servidor substituto em 127.0.0.1:" + servidor.getPorta());

            Intent inicio = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Navegador nav = new Navegador(System.out);
            nav.abrir((Class<? extends Activity>) Class.forName(inicio.getComponent().getClassName()), inicio);
            System.out.print(nav.tela());

            String entrada = System.getProperty("entrada");
            if (entrada == null) return;
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(entrada), StandardCharsets.UTF_8));
            for (String linha; (linha = in.readLine()) != null; ) {
                if (linha.trim().isEmpty() || linha.startsWith("#")) continue;
                System.out.println("> " + linha);
                try {
                    nav.executar(linha);
                } catch (Exception e) {
                    System.out.println("! " + e);
                }
                System.out.print(nav.tela());
                System.out.flush();
            }
        } finally {
            servidor.parar();
        }
    }
}
