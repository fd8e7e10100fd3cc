package br.com.dravotec.mobile3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import br.com.dravotec.mobile3.paginas.PaginaMenu;

import org.junit.Test;

public class LoginTest extends TesteBase {

    @Test
    public void vendedorDoServidorEntraEChegaAoMenu() {
        Activity a = entrar("001", "1234");
        assertTrue(a instanceof PaginaMenu);
        assertEquals("001-" , ((TextView) a.findViewById(R.id.tv_usuario)).getText().toString().substring(0, 4));
    }
}
