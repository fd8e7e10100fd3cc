/*
 * Shows the list of goals in full screen. After the login check, onCreate reads every goal from
 * DBMeta once and shows them through ItemListAdapterMetas. onResume only checks the login again
 * without reloading, so the list shows the data as it was when the screen was created.
 */
package br.com.dravotec.mobile3.paginas;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.bd.DBMeta;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.Meta;
import br.com.dravotec.mobile3.paginas.adapter.ItemListAdapterMetas;

import java.util.List;

public class PaginaMetas extends Activity {
	private ListView lvMetas;
	private TextView tvDataInicial,tvDataFinal,tvTotal,tvNr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature and flags are set before super.onCreate and setContentView, because a
		// window feature cannot be requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);      
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                         WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pagina_metas);
		
		//caso necessario utilizar debug, deve-se comentar este cargo utilizado para o servico de crash.
		if(!Global.getGlobal().isDebugging())
   	 		new DefaultActivityExceptionHandler(this);
		
		Global.verificaLogin();
		
		instanciarObjetos();
		
		apresentarPesquisa();
		
	}
	
	protected void onResume() {
		super.onResume();
		Global.verificaLogin();
	}
	
	/**
	 * Must run before apresentarPesquisa, which uses lvMetas.
	 */
	private void instanciarObjetos() {
		tvTotal = (TextView) findViewById(R.id.tv_metas_total);
		lvMetas = (ListView) findViewById(R.id.lv_lista_metas);
	}
	
	/**
	 * Each call builds a new adapter, which replaces any earlier one on the list.
	 */
	public void apresentarPesquisa(){
		List<Meta> dados = new DBMeta().getMetas();
		lvMetas.setAdapter( new ItemListAdapterMetas(this, dados) );
	}

}
