/*
 * Builds the main menu screen: it picks one of two layouts depending on whether the company can
 * use the sales funnel, binds buttons and text views, then fills badge counters, sales totals,
 * budget balances and the last sync time from the local database and the global session. onCreate
 * also runs one-off data corrections and schedules the check-in notification alarm when none is
 * registered. onStart and onResume recompute the counters and totals so they reflect work done on
 * other screens. Every display method writes into fields set by instanciarObjetos, so that call
 * must come before them.
 */
package br.com.dravotec.mobile3.paginas;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.dravotec.mobile3.MainActivity;
import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.bd.BancoDeDados;
import br.com.dravotec.mobile3.bd.DBAgenda;
import br.com.dravotec.mobile3.bd.DBCalcularVerba;
import br.com.dravotec.mobile3.bd.DBCheckin;
import br.com.dravotec.mobile3.bd.DBCliContato;
import br.com.dravotec.mobile3.bd.DBCliente;
import br.com.dravotec.mobile3.bd.DBContasReceber;
import br.com.dravotec.mobile3.bd.DBFunilVendas;
import br.com.dravotec.mobile3.bd.DBFunilVendasReg;
import br.com.dravotec.mobile3.bd.DBVenda;
import br.com.dravotec.mobile3.bd.DBVendaItens;
import br.com.dravotec.mobile3.beans.App;
import br.com.dravotec.mobile3.beans.Empresa;
import br.com.dravotec.mobile3.beans.FiltrosRelatorioMeta2;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.RelatorioVerba;
import br.com.dravotec.mobile3.comunicacao.TaskReprocessaVendas;
import br.com.dravotec.mobile3.tarefas.NotificarCheckinAndamento;
import br.com.dravotec.mobile3.validacoes.f;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.LocalDate;

public class PaginaMenu extends Activity {
	
	private String caminho;
	private ImageButton btCliente;
	private ImageButton btSincronizar;
	private ImageButton btProdutos;
	private ImageButton btVendas;
	private ImageButton btConfiguracao;
	private ImageButton btMontarCarga;
	private ImageButton btAgenda;
	private ImageButton btCheckin;
	private ImageButton btRelatorios;
	private ImageButton btFunilVendas;
	private TextView tvNrAgendamentos; 
	private TextView tvNrVendasPendentes;
	private TextView tvNrClientes; 
	private TextView tvNrVendasLiberadas; 

	private TextView tvVendaDia; 
	private TextView tvVendaMes;
	private TextView tvSaldoVerba;
	private TextView tvSaldoVerbaConfirmada;
	private TextView tvSaldoVerba2;
	private TextView tvDataSincro; 
	private TextView tv_usuario;
	private TextView tv_versao;
	private TextView tvTitulo;

	
	@Override 
	protected void onCreate(Bundle savedInstanceState) { 		
		// requestWindowFeature has to run before any content view is set, or Android throws, so it
		// comes before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 		
		super.onCreate(savedInstanceState);

		// Both layouts must contain every id looked up in instanciarObjetos, because findViewById
		// gives null for a missing id and the later setText or setOnClickListener calls would then
		// fail.
		if(Global.getGlobal().getEmpresa().canFunilVendas()){
			setContentView(R.layout.pagina_menu_novo2);
		}else{
			setContentView(R.layout.pagina_menu_novo);
		}


		//caso necessario utilizar debug, deve-se comentar este cargo utilizado para o servico de crash.
		if(!Global.getGlobal().isDebugging())
   	 		new DefaultActivityExceptionHandler(this);
		
		Global.verificaLogin();
		Global.isDesatualizado();

		//Verifica bonificacao repetida na mesma venda.
		DBVendaItens.deletaBonificacoesDuplicadas(0);
   	 		
		// The checked exception is only logged here and onCreate carries on with the remaining
		// steps.
		try{
	   	instanciarObjetos(); 
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// For one seller code of this company, a fixed contact row is deleted on each menu
		// creation until a cutoff day; isBefore is strict, so the deletion stops on the cutoff day
		// itself.
		if(Empresa.isMONGOIOS()) {
			if (Global.getGlobal().getUsuario().getCOD_FUNC().equals("514")){//Remove o contato do vendedor 514 enquanto a data for anterior a 25/01/2025
				LocalDate dateTarget = new LocalDate();
				LocalDate limitDate = new LocalDate(f.converterStringEmDate("25/01/2025"));
				if(dateTarget.isBefore(limitDate)){
					DBCliContato.deletar("c998a8a9-dbed-4dbf-812e-da08e519000d");
				}

			}
		}
		Empresa.isUNIDOS_SABAO();
		
		nrAgendamentosDoDia();
		nrVendasLiberadas();
		nrVendasPendentes();
		nrClientesNovos();
		
		eventoBotoes();
		setarValoresVendas();
		atualizaBotaoCarga();
		dataSincronizacao();
		
	    //Correção de dados
	    BancoDeDados.execSQL("UPDATE CLIENTES SET COD_VEN='"+Global.getGlobal().getUsuario().getCOD_FUNC()+"'  WHERE COD_CLI >= '90000' AND COD_VEN='000' ");
	    // Gives every sale header that has no CODIGO its own ID_VENDA as the code.
	    BancoDeDados.execSQL("UPDATE VENDA_CAB SET CODIGO=ID_VENDA WHERE CODIGO IS NULL OR CODIGO = '' ");

		// FLAG_NO_CREATE asks Android only for an already registered PendingIntent, so a null
		// result means no check-in alarm exists yet and one is created below.
		PendingIntent pendingIntent;
		// FLAG_ALLOW_UNSAFE_IMPLICIT_INTENT only exists from Android 14 (UPSIDE_DOWN_CAKE), so
		// older versions get the same flags without it.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
			pendingIntent = NotificarCheckinAndamento.getPedingIntent(this, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ALLOW_UNSAFE_IMPLICIT_INTENT );
		}else{
			pendingIntent = NotificarCheckinAndamento.getPedingIntent(this, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE );
		}
	    if(pendingIntent == null ){
	    	NotificarCheckinAndamento.gerarAlarme(this);
		}

		// For this company the goals report can open automatically on top of the menu as soon as
		// it is created.
		if(Empresa.isMONGOIOS()) {
			redirecionaPaginaMetas();
		}
	}

	/**
	 * Binds every view field by id and fills the header texts. It must run before any method that
	 * reads these fields.
	 */
	public void instanciarObjetos() throws PackageManager.NameNotFoundException {
		tvDataSincro = findViewById(R.id.tv_menu_data_sincro);	
		tv_usuario = findViewById(R.id.tv_usuario);
		tv_versao = findViewById(R.id.tv_versao);
		
		tvVendaDia = findViewById(R.id.tv_menu_venda_dia);	
		tvVendaMes = findViewById(R.id.tv_menu_venda_mes);	
		tvSaldoVerba = findViewById(R.id.tv_menu_venda_verba);
		tvSaldoVerbaConfirmada = findViewById(R.id.tv_menu_venda_verba_confirmada);
		tvSaldoVerba2 = findViewById(R.id.tv_menu_venda_verba2);
		tvTitulo = findViewById(R.id.tv_titulo);
		tvNrAgendamentos = findViewById(R.id.tv_agenda);
		tvNrVendasPendentes = findViewById(R.id.tv_nr_vendas);
		tvNrClientes = findViewById(R.id.tv_clientes);
		tvNrVendasLiberadas = findViewById(R.id.tv_nr_sincronizar);
		
		btCliente = findViewById(R.id.btn_cliente);
		btProdutos = findViewById(R.id.btn_produtos);
		btSincronizar = findViewById(R.id.btn_sincronizar);	
		btVendas = findViewById(R.id.btn_vendas);
		btConfiguracao = findViewById(R.id.btn_configurar);
		btMontarCarga = findViewById(R.id.btn_montar_carga);
		btAgenda = findViewById(R.id.btn_agenda);
		btCheckin = findViewById(R.id.btn_checkin);
		btRelatorios = findViewById(R.id.btn_relatorios);
		btFunilVendas = findViewById(R.id.btn_funil);
		
		tv_usuario.setText(Global.getGlobal().getUsuario().getCOD_FUNC()+"-"+Global.getGlobal().getUsuario().getAPELIDO());

		// Shown as "v", the app version, "#", then the version number of the opened database.
		tv_versao.setText("v"+ Global.getGlobal().getAppVersao()+"#"+BancoDeDados.getInstancia().getWritableDatabase().getVersion());
		
		if(Empresa.isSOL()){
			String fantasia = Global.getGlobal().getEmpresa().getFANTASIA();
			// Each part longer than 20 characters is cut to its first 20 plus "..."; a
			// 25-character name becomes 20 characters and "...", while one of exactly 20 stays
			// whole.
			String fantasia_redu = fantasia.length() > 20 ? fantasia.substring(0, 20)+"..." : fantasia;
			String local = Global.getGlobal().getLocalEstoque().getDESCRICAO();
			String local_redu = local.length() > 20 ? local.substring(0, 20)+"..." : local;

			tvTitulo.setText(fantasia_redu+" - "+local_redu);
		}else{
			tvTitulo.setText(Global.getGlobal().getEmpresa().getFANTASIA());
		}
	}
	
	/**
	 * Attaches one click handler per menu button; most just open another screen, some check
	 * company or session settings first.
	 */
	public void eventoBotoes(){

		btCliente.setOnClickListener(
				view -> {
					startActivity(new Intent(PaginaMenu.this,PaginaListaClientes.class));
				}
		);

		btSincronizar.setOnClickListener(view -> {
			// Request code 1 is what onActivityResult checks to open the images page after a
			// successful sync.
			startActivityForResult(new Intent(PaginaMenu.this,PaginaSincronizar.class), 1);
		}
	);

		btProdutos.setOnClickListener(
				view -> {
					startActivity(new Intent(PaginaMenu.this,PaginaListaProdutos.class));
				}
		);

		btVendas.setOnClickListener(
				view -> {
					// Sales whose total was never computed (CALC_TOTAL_PEDIDO null) are
					// reprocessed first, with opening the list passed as the callback. Otherwise
					// the list opens at once. The cursor is used only for its count and is closed
					// after either branch.
					String sql = "SELECT ID_VENDA " +
								" FROM VENDA_CAB V" +
								" WHERE V.CALC_TOTAL_PEDIDO IS NULL";

					Cursor c = BancoDeDados.query(sql);
					if(c.getCount() > 0){
						new TaskReprocessaVendas(PaginaMenu.this, () -> startActivity(new Intent(PaginaMenu.this, PaginaListaVendas.class)));
					}else{
						startActivity(new Intent(PaginaMenu.this, PaginaListaVendas.class));
					}
					c.close();
				}
		);

		btConfiguracao.setOnClickListener(view -> {
			startActivity(new Intent(PaginaMenu.this,PaginaConfiguracao.class));
		}
		);

		btRelatorios.setOnClickListener(
				view -> {
					startActivity(new Intent(PaginaMenu.this,PaginaRelatorios.class));
				}
		);

		btMontarCarga.setOnClickListener(view -> {
			// Only a VENDA_VOLANTE value of exactly "S" opens the load screen; any other value
			// goes to f.exibeAlerta instead.
			if(!Global.getGlobal().getEmpresa().getVENDA_VOLANTE().equals("S")){
				f.exibeAlerta(PaginaMenu.this,"Função não habilitada!");
			}else{
				startActivity(new Intent(PaginaMenu.this,PaginaCarga.class));
			}
		}
		);

		btAgenda.setOnClickListener(
				view -> {
					startActivity(new Intent(PaginaMenu.this,PaginaAgenda.class));
				}
		);

		btCheckin.setOnClickListener(view -> {
			// When check-in is not mandatory the tap does nothing. When it is, the check-in screen
			// opens only if Global holds a check-in.
			if (Global.getGlobal().checkinObrigatorio()) {
				if(Global.getGlobal().getCheckin() == null){
					f.exibeAlerta(getApplicationContext(), "Não há nenhum checkin em andamento neste momento!");
				}else{
					startActivity(new Intent(PaginaMenu.this,PaginaCheckin.class));
				}
			}
		}
		);

		btFunilVendas.setOnClickListener(view -> {
			// The setting is checked again at click time, so the funnel screen opens only for
			// companies allowed to use it.
			if (Global.getGlobal().getEmpresa().canFunilVendas()) {
				startActivity(new Intent(PaginaMenu.this, PaginaListaFunilVendas.class));
			}
		}
		);
	}
	
	/**
	 * Fills day and month sales and the budget balances, formatted as currency in the device's
	 * default locale, then decides which balance labels are shown.
	 */
	private void setarValoresVendas() {
		DBVenda dbVenda =  new DBVenda();
		tvVendaMes.setText(NumberFormat.getCurrencyInstance().format(dbVenda.getVendasMes()));
		tvVendaDia.setText(NumberFormat.getCurrencyInstance().format(dbVenda.getVendasDia()));
		
		RelatorioVerba verba = null;
		verba = DBCalcularVerba.getSaldoDaVerbaMesAtual2();
		
		tvSaldoVerba.setText(NumberFormat.getCurrencyInstance().format(verba.getVERBA()));
		tvSaldoVerbaConfirmada.setText(NumberFormat.getCurrencyInstance().format(verba.getVERBA_CONFIRMADA()));
		// This second balance label is the one shown instead of the first when the sync error flag
		// is set below.
		tvSaldoVerba2.setText(NumberFormat.getCurrencyInstance().format(verba.getVERBA())+" ");

		//Não exibir verbas, somente as barras de verbas
		if(!Empresa.isMATHEUZAO()){
			if (Global.getGlobal().getEmpresa().getVERBA_NEGATIVA().equals("S")) {
				tvSaldoVerba.setText("");
				tvSaldoVerbaConfirmada.setText("");
				tvSaldoVerba2.setText("");
			}
		}

		// When the f.in check over the two UNIDOS companies is false and ERRO_SINCRONIZACAO is
		// "S", the first balance is hidden and the second shown; in every other case the first and
		// confirmed balances show and the second is hidden.
		if(!f.in(Empresa.isUNIDOS_VELA(),Empresa.isUNIDOS_SABAO())
				&& Global.getGlobal().getConfiguracao().getERRO_SINCRONIZACAO().equals("S")){
			tvSaldoVerba.setVisibility(View.GONE);
			tvSaldoVerbaConfirmada.setVisibility(View.VISIBLE);
			tvSaldoVerba2.setVisibility(View.VISIBLE);
		}else{
			tvSaldoVerba.setVisibility(View.VISIBLE);
			tvSaldoVerbaConfirmada.setVisibility(View.VISIBLE);
			tvSaldoVerba2.setVisibility(View.GONE);
		}
	}
	
	/**
	 * super.onBackPressed is not called, so this activity is not finished; MainActivity is started
	 * on top of it.
	 */
	public void onBackPressed() {
		startActivity(new Intent(this,MainActivity.class));
	}
	
	/**
	 * Only a RESULT_OK for request code 1 (sync) is handled; the goals report's request code 10
	 * and any other result are ignored.
	 */
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

	    if (requestCode == 1 && resultCode == RESULT_OK) {
	        startActivity(new Intent(this, PaginaImagens.class));
	    } 

	}
	
	
	
	/**
	 * Android calls onStart and then onResume on each return, so counters are computed twice. Only
	 * this method rechecks login and refreshes the sync date.
	 */
	protected void onResume() {
		super.onResume();
		
		Global.verificaLogin();
		nrAgendamentosDoDia();
		nrVendasPendentes();
		nrClientesNovos();
		nrVendasLiberadas();
		setarValoresVendas();
		atualizaBotaoCarga();
		dataSincronizacao();
	}
	
	/**
	 * The only place where the check-in button colour is refreshed.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		nrAgendamentosDoDia();
		nrVendasPendentes();
		nrClientesNovos();
		nrVendasLiberadas();
		setarValoresVendas();
		checaCheckinAberto();
		atualizaBotaoCarga();
	}
	
    /**
     * Counts today's agenda entries with status PENDENTE, using today's date formatted through f.
     * The badge is hidden at zero and otherwise shows the count, e.g. 3 entries show "3".
     */
    public void nrAgendamentosDoDia() {
		DBAgenda agendaDAO = new DBAgenda();
		String data = f.converterDateEmStringFormatoBanco(new Date());
		ArrayList<?> lista = agendaDAO.getAgenda(0, "", "", data, "PENDENTE", "", "", "");
		if(lista.size() > 0){
			tvNrAgendamentos.setVisibility(View.VISIBLE);
			tvNrAgendamentos.setText(""+lista.size());
		}else
			tvNrAgendamentos.setVisibility(View.GONE);
	}
    

	/**
	 * The badge sums six counts from the queries below. For example, getNrVendasLiberadas
	 * returning 2, DBCliContato.count returning 1 and the rest empty shows "3". A total of zero
	 * hides the badge.
	 */
	public void nrVendasLiberadas() {
		int nrVendasLiberadas = 0;
		DBVenda dbVenda = new DBVenda();

		nrVendasLiberadas = dbVenda.getNrVendasLiberadas("", null)
						  + new DBAgenda().getAgendasNaoSincronizadas(0).size()
						  + new DBContasReceber().getContasReceberNovos(0).size()
						  + DBFunilVendasReg.list(0, Global.getGlobal().getUsuario().getCOD_FUNC(), true).size()
						  + DBCliContato.count("", "", "N")
						  + DBFunilVendas.list(0, "", "", "", "", "", "", 0, false, true).size();

		if(nrVendasLiberadas > 0){
			tvNrVendasLiberadas.setVisibility(View.VISIBLE);
			tvNrVendasLiberadas.setText(""+nrVendasLiberadas);
		}
		else
			tvNrVendasLiberadas.setVisibility(View.GONE);
	}

	
	/**
	 * The badge shows getNrVendasPendentes when it is above zero and is hidden otherwise.
	 */
	public void nrVendasPendentes() {
		int nrVendasPendentes = 0;
		DBVenda dbVenda = new DBVenda();
		nrVendasPendentes = dbVenda.getNrVendasPendentes();
		if(nrVendasPendentes > 0){
			tvNrVendasPendentes.setVisibility(View.VISIBLE);
			tvNrVendasPendentes.setText(""+nrVendasPendentes);
		}
		else
			tvNrVendasPendentes.setVisibility(View.GONE);
	}

	/**
	 * The badge shows the size of the list returned by getClientesNovos; an empty list hides it.
	 */
	public void nrClientesNovos() {
		int nrClientesNovos = 0;			
		nrClientesNovos = DBCliente.getClientesNovos(null,0).size();
		if(nrClientesNovos > 0){
			tvNrClientes.setVisibility(View.VISIBLE);
			tvNrClientes.setText(""+nrClientesNovos);
		}else
			tvNrClientes.setVisibility(View.GONE);
	}
	
	/**
	 * Reads the stored check-in from DBCheckin, not from Global, and switches to the alert
	 * background while one exists.
	 */
	public void checaCheckinAberto() {
		if(new DBCheckin().getChekin() != null){
			btCheckin.setBackground(ContextCompat.getDrawable(PaginaMenu.this,R.drawable.button_selector_menu_alert));
		}else{
			btCheckin.setBackground(ContextCompat.getDrawable(PaginaMenu.this,R.drawable.button_selector_menu));
		}
	}
	
	/**
	 * limparCarga runs before existeCargaAtiva on every refresh, so the icon reflects the state
	 * after that call.
	 */
	public void atualizaBotaoCarga(){
		Global.getGlobal().limparCarga();
		if(Global.getGlobal().existeCargaAtiva()){//Existe uma carga ativa
			btMontarCarga.setImageResource(R.drawable.ic_ver_carga_35dp);
		}else{
			btMontarCarga.setImageResource(R.drawable.ic_truck_35dp);
		}
	}


	/**
	 * When the configuration or DATA_SINCRO2 is null, the previous text is left unchanged.
	 */
	public void dataSincronizacao(){
		if(Global.getGlobal().getConfiguracao() != null  && Global.getGlobal().getConfiguracao().getDATA_SINCRO2() != null){
			tvDataSincro.setText("Sincronização: "+ f.converterDateEmStringComHora(Global.getGlobal().getConfiguracao().getDATA_SINCRO2()));
		}
	}

	/**
	 * Opens the goals report with request code 10 when the filter has loaded dates. The "meta2"
	 * key in the preferences file stores when it was last opened.
	 */
	public void redirecionaPaginaMetas() {
		FiltrosRelatorioMeta2.getInstancia().carregarDatas();

		if(!FiltrosRelatorioMeta2.getInstancia().getDatas().isEmpty()){

			// Reading uses the application context and writing uses this activity, but both name
			// the same private preferences file, so the value written here is what later reads
			// see.
			SharedPreferences sharedPreferences = App.getInstance().getApplicationContext().getSharedPreferences("INFORMACOES_LOGIN_AUTOMATICO", Context.MODE_PRIVATE);
			SharedPreferences.Editor editPreference = this.getSharedPreferences("INFORMACOES_LOGIN_AUTOMATICO", Context.MODE_PRIVATE).edit();


			if (editPreference != null) {
				String dataSharedPreference = sharedPreferences.getString("meta2", null);
				// With a stored time, it is replaced by now only when it is more than 24 hours
				// old. Stored 30 hours ago, now minus 24h is after it, so it is updated; stored 5
				// hours ago, it is kept. The report opens in both cases.
				if (dataSharedPreference != null && !dataSharedPreference.isEmpty()) {
					final Calendar calendar = Calendar.getInstance();
					final Calendar calendarNew = Calendar.getInstance();
					calendar.add(Calendar.HOUR, -24);
					calendarNew.setTime(f.converterStringEmDate(dataSharedPreference));
					if (calendar.after(calendarNew)) {
						editPreference.putString("meta2", f.converterDateEmStringComHora(new java.util.Date()));
						editPreference.apply();
						Intent it = new Intent(PaginaMenu.this, PaginaRelatorioMeta2.class);
						startActivityForResult(it, 10);
					} else {
						Intent it = new Intent(PaginaMenu.this, PaginaRelatorioMeta2.class);
						startActivityForResult(it, 10);
					}
				} else {
					// With no stored value, or an empty one, the current time is saved before the
					// report opens.
					editPreference.putString("meta2", f.converterDateEmStringComHora(new java.util.Date()));
					editPreference.apply();
					Intent it = new Intent(PaginaMenu.this, PaginaRelatorioMeta2.class);
					startActivityForResult(it, 10);
				}

			}

		}


	}
}
