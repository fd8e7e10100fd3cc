/*
 * Shows the plain menu layout as a static copy of the main menu, where every button opens
 * PaginaFuncaoEstatica instead of a real function. Apart from the crash handler, no session or
 * database checks are done.
 */
package br.com.dravotec.mobile3.paginas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageButton;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.ArrayList;

public class PaginaMenuEstatico extends Activity {

	@Override 
	protected void onCreate(Bundle savedInstanceState) { 		
		requestWindowFeature(Window.FEATURE_NO_TITLE); 		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pagina_menu_novo);
		
		//caso necessario utilizar debug, deve-se comentar este cargo utilizado para o servico de crash.
		if(!Global.getGlobal().isDebugging())
   	 		new DefaultActivityExceptionHandler(this);

		// The ten buttons are collected so one loop can give them the same handler. The extra
		// "titulo" is built again from f.random() on each tap, and the empty-string prefix turns
		// it into a String.
		ArrayList<ImageButton> bs = new ArrayList<>();
		bs.add((ImageButton) findViewById(R.id.btn_cliente));
		bs.add((ImageButton) findViewById(R.id.btn_produtos));
		bs.add((ImageButton) findViewById(R.id.btn_sincronizar));
		bs.add((ImageButton) findViewById(R.id.btn_vendas));
		bs.add((ImageButton) findViewById(R.id.btn_configurar));
		bs.add((ImageButton) findViewById(R.id.btn_montar_carga));
		bs.add((ImageButton) findViewById(R.id.btn_agenda));
		bs.add((ImageButton) findViewById(R.id.btn_checkin));
		bs.add((ImageButton) findViewById(R.id.btn_relatorios));
		bs.add((ImageButton) findViewById(R.id.btn_funil));


		for (ImageButton b : bs){

			b.setOnClickListener(view -> {
				Intent it = new Intent(this,PaginaFuncaoEstatica.class);
				it.putExtra("titulo","" + f.random()); // titulo com valor aleatorio
				startActivity(it);
			});
		}

	}

}
