/*
 * Full-screen page that shows one image: the "image" intent extra is handed to
 * Validacoes.setBitmapAndTagInImagemView, which puts it into the image view.
 */
package br.com.dravotec.mobile3.paginas;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.validacoes.Validacoes;

public class PaginaApresentaImagens extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title bar is removed before the layout is set, since requestWindowFeature must come
        // before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_apresenta_imagens);
        if (!Global.getGlobal().isDebugging()) new DefaultActivityExceptionHandler(this);
        Global.verificaLogin();

        String imagem = getIntent().getStringExtra("image");

        ImageView imageView = (ImageView) findViewById(R.id.image);
        Validacoes.setBitmapAndTagInImagemView(this, imageView, imagem);

    }

}
