/*
 * Lists the exhibitor image strings returned by DBExpositor, one row each, after the login check.
 */
package br.com.dravotec.mobile3.paginas;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.bd.DBExpositor;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.paginas.adapter.ItemImagensPromocoesAdapter;

import java.util.ArrayList;

/**
 * Mostra as imagens dos expositores recebidas pela sincronizacao.
 */
public class PaginaImagens extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pagina_imagens);
        if (!Global.getGlobal().isDebugging()) new DefaultActivityExceptionHandler(this);
        Global.verificaLogin();

        // Read once in onCreate, so images stored later appear only when the page is created
        // again.
        ArrayList<String> imagens = DBExpositor.getImagens();
        ((ListView) findViewById(R.id.lv_imagens)).setAdapter(new ItemImagensPromocoesAdapter(imagens, this));
    }
}
