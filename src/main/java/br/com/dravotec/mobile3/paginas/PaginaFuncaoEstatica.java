/*
 * Shows, with no title bar, the text of the "titulo" intent extra as the page title, and loads no
 * data.
 */
package br.com.dravotec.mobile3.paginas;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.beans.Global;

/**
 * Pagina do menu estatico: mostra o titulo que recebe.
 */
public class PaginaFuncaoEstatica extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pagina_funcao_estatica);
        if (!Global.getGlobal().isDebugging()) new DefaultActivityExceptionHandler(this);
        ((TextView) findViewById(R.id.tv_funcao_estatica_titulo)).setText(getIntent().getStringExtra("titulo"));
    }
}
