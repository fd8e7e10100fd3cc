/*
 * Shows a month calendar of scheduled visits and sales routes, with the list for the picked day
 * under it. The activity embeds a CaldroidFragment, and a listener on it drives the page: picking
 * a day repaints the old and new day and refills the list, paging months repaints the visible
 * grid, and a long press opens PaginaAgendaCadastro to add an appointment. setarDatasAgendadas
 * colours days from DBAgenda, DBRota and DBVenda data, and apresentaListViewData fills the
 * ListView. The company's BLOQ_ROTA flag switches the page between a route-based client list and a
 * plain appointment list.
 */
package br.com.dravotec.mobile3.paginas;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.bd.DBAgenda;
import br.com.dravotec.mobile3.bd.DBCheckin;
import br.com.dravotec.mobile3.bd.DBRota;
import br.com.dravotec.mobile3.bd.DBVenda;
import br.com.dravotec.mobile3.beans.Agenda;
import br.com.dravotec.mobile3.beans.CliRota;
import br.com.dravotec.mobile3.beans.Cliente;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.Rota;
import br.com.dravotec.mobile3.paginas.adapter.AgendaAdapter;
import br.com.dravotec.mobile3.paginas.adapter.ItemListAdapterCliente;
import br.com.dravotec.mobile3.validacoes.Validacoes;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.LocalDate;

public class PaginaAgenda extends FragmentActivity {

    /**
     * Used only by the long-press handler to ask whether another appointment may be created for a
     * day; the other methods build their own DBAgenda.
     */
    private DBAgenda dbAgenda = new DBAgenda();

    private ListView lvAgendamentos;
    private LinearLayout rlLegenda;

    private final SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");

    /**
     * dataSelecionada holds the day currently picked (today at start) and dataAnterior the one
     * picked before it, so a new pick can repaint both; setarDatasAgendadas also reads
     * dataSelecionada to highlight the picked day when it has routes.
     */
    private LocalDate dataAnterior;
    private LocalDate dataSelecionada;

    private CaldroidFragment caldroidFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pagina_agenda);
        if (!Global.getGlobal().isDebugging()) new DefaultActivityExceptionHandler(this);
        Global.verificaLogin();

        // Order matters: caldroidFragment must be built before acaoCalendario attaches it and
        // before setarDatasAgendadas, whose route loop and refreshView use it without a null
        // check.
        instanciarObjetos();
        iniciarCalendario(savedInstanceState);
        acaoCalendario();

        //Seta datas agendadas para a data atual, para setar cor do calendario
        LocalDate hoje =  new LocalDate(new Date());
        this.dataSelecionada = hoje;
        setarDatasAgendadas(hoje, hoje);

        // Exibir dados do dia atual ao entrar na página
        apresentaListViewData(dataSelecionada.toDate());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the login check from onCreate, so it also runs when the user comes back to this
        // page from another activity.
        Global.verificaLogin();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in iniciarCalendario, or the shown month and settings
        // are lost when the activity is recreated.
        caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
    }

    public void instanciarObjetos() {
        this.lvAgendamentos = (ListView) findViewById(R.id.lv_agenda_lista);
        this.lvAgendamentos.setVisibility(View.INVISIBLE);

        this.rlLegenda = (LinearLayout) findViewById(R.id.rl_lista_venda_legenda);
        // Caso utilize o Bloqueio por rota, a agenda será apresentada diferente.
        if(Global.getGlobal().getEmpresa().getBLOQ_ROTA().equals("S")){
            this.rlLegenda.setVisibility(View.GONE);
        }
    }

    private void iniciarCalendario(Bundle savedInstanceState){
        // Instantia o componente calendario para criar o calendario na tela
        caldroidFragment = new CaldroidFragment();

        // On a fresh start the calendar opens on the current month; after recreation the state
        // saved in onSaveInstanceState is restored instead and these arguments are not set.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            Calendar cal = Calendar.getInstance();
            // Calendar.MONTH counts from 0, so adding 1 gives the 1-to-12 month the fragment
            // takes; onChangeMonth receives months in the same form and subtracts 1 again.
            args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
            args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
            args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
            args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, false);
            args.putInt(CaldroidFragment.START_DAY_OF_WEEK, CaldroidFragment.SUNDAY);
            caldroidFragment.setArguments(args);
        }
        else {
            caldroidFragment.restoreStatesFromKey(savedInstanceState, "CALDROID_SAVED_STATE");
        }
    }

    public void acaoCalendario() {
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.ll_agenda_calendar, caldroidFragment);
        t.commit();

        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {
                // The previous day is repainted before the new one, so the selected-day highlight
                // moves to the new day. dataAnterior is null only if no day was selected before.
                dataAnterior = dataSelecionada;
                dataSelecionada = new LocalDate(date);
                if(dataAnterior != null){
                    setarDatasAgendadas(dataAnterior, dataAnterior);
                }
                setarDatasAgendadas(dataSelecionada, dataSelecionada);
                apresentaListViewData(date);
            }

            @Override
            public void onChangeMonth(int month, int year) {
                // For month 2, calInicio gets month index 1 and day 1, and calFim gets the day
                // count returned by ultimoDiaDoMes, both at midnight.
                int ultimoDiaDoMes = Validacoes.ultimoDiaDoMes(month, year);
                Calendar calInicio = Calendar.getInstance();
                calInicio.set(year, month - 1,1,0,0,0);

                Calendar calFim = Calendar.getInstance();
                calFim.set(year, month - 1, ultimoDiaDoMes,0,0,0);

                // The first day is adjusted with Calendar.SUNDAY, and the last day
                // with Calendar.SATURDAY. These are the edge weekdays of the Sunday-first grid set
                // in iniciarCalendario.
                setarDatasAgendadas(new LocalDate(Validacoes.dataToDiaDaSemana(calInicio.getTime(), Calendar.SUNDAY, false))
                        , new LocalDate(Validacoes.dataToDiaDaSemana(calFim.getTime(), Calendar.SATURDAY, true)));
            }

            @Override
            public void onLongClickDate(Date date, View view) {
                // Não possibilita a criação de agendas manualmente, se a rota estiver bloqueada.
                if(Global.getGlobal().getEmpresa().getBLOQ_ROTA().equals("S")) return;

                // The day goes to podeCriarAgenda in database format with the logged-in user's
                // COD_FUNC; a false answer stops here with an alert.
                String dataPainel = Validacoes.converterDateEmStringFormatoBanco(date);
                boolean podeCriar = dbAgenda.podeCriarAgenda(dataPainel, Global.getGlobal().getUsuario().getCOD_FUNC());

                if(!podeCriar){
                    Validacoes.exibeAlertaObrigatorio(PaginaAgenda.this, "Você não pode criar mais agendamentos para esta data!");
                    return;
                }
                // Only the display date travels as an intent extra; the new Agenda draft is passed
                // through Global.getGlobal().agenda, with the user's COD_FUNC set as both creator
                // and cod_ven.
                Intent intent = new Intent(PaginaAgenda.this, PaginaAgendaCadastro.class);
                intent.putExtra("DATA", Validacoes.converterDateEmString(date));
                Global.getGlobal().agenda = new Agenda();
                Global.getGlobal().agenda.setData(date);
                Global.getGlobal().agenda.setCod_func_cadastro(Global.getGlobal().getUsuario().getCOD_FUNC());
                Global.getGlobal().agenda.setCod_ven(Global.getGlobal().getUsuario().getCOD_FUNC());
                startActivity(intent);
            }

            @Override
            public void onCaldroidViewCreated() {
                caldroidFragment.getLeftArrowButton();
            }

        };
        caldroidFragment.setCaldroidListener(listener);
    }

    /**
     * Colours every day from inicio to fim inclusive, then redraws the grid. Appointment colours
     * are set first and route colours after, so on a day with both the route colour wins. Called
     * with the same day twice, it repaints only that day.
     */
    public void setarDatasAgendadas (LocalDate inicio, LocalDate fim){
        ArrayList<Date> listaDeDatas = new ArrayList<>();
        LocalDate hoje =  new LocalDate(new Date());

        Calendar c = Calendar.getInstance();
        c.setTime(inicio.toDate());

        // Pega todas as datas do período e salva em uma lista de datas (array de date)
        while (true){
            Date data = c.getTime();
            LocalDate dataLocal = new LocalDate(data);
            // Comparing as LocalDate ignores the time of day, so fim itself is still added; with
            // inicio equal to fim the list holds exactly one day.
            if(dataLocal.isAfter(fim)){
                break;
            }
            listaDeDatas.add(data);
            c.add(Calendar.DATE, 1);
        }

        DBAgenda dbAgenda = new DBAgenda();
        ArrayList<Agenda> agendamentos = dbAgenda.getAgenda(0, Validacoes.converterDateEmStringFormatoBanco(inicio.toDate()), Validacoes.converterDateEmStringFormatoBanco(fim.toDate()), "", "", "", "", "");

        for(Agenda agenda : agendamentos) {
            if (caldroidFragment != null) {
               //Se a data é antes que hoje
               LocalDate dataAgenda = new LocalDate(agenda.getData());
               // Past PENDENTE days get a dark red background and past CONCLUIDO days dark green;
               // other past statuses and appointments dated today get no colour in this loop.
               if(dataAgenda.isBefore(hoje)){
                   if(agenda.getStatus().equals("PENDENTE")){
                       caldroidFragment.setBackgroundDrawableForDate(androidx.core.content.ContextCompat.getDrawable(PaginaAgenda.this, R.color.vermelho_escuro), agenda.getData());
                       caldroidFragment.setTextColorForDate(R.color.white, agenda.getData());
                   }else if(agenda.getStatus().equals("CONCLUIDO")){
                       caldroidFragment.setBackgroundDrawableForDate(androidx.core.content.ContextCompat.getDrawable(PaginaAgenda.this, R.color.green_dark), agenda.getData());
                       caldroidFragment.setTextColorForDate(R.color.white, agenda.getData());
                   }
                }else if (dataAgenda.isAfter(hoje)){
                   caldroidFragment.setBackgroundDrawableForDate(androidx.core.content.ContextCompat.getDrawable(PaginaAgenda.this, R.color.blue_dark), agenda.getData());
                   caldroidFragment.setTextColorForDate(R.color.white, agenda.getData());
               }
            }
        }

        // Listar datas com rotas
        for(Date data: listaDeDatas){

            ArrayList<Rota> rotas = DBRota.getRotas("", data, "");

            if(rotas.size() > 0){

                LocalDate dataRota = new LocalDate(data);

                // A selected day that has routes is painted dark blue whatever its date, before
                // the past and future rules are checked.
                if(dataSelecionada != null && dataSelecionada.isEqual(dataRota)){
                    caldroidFragment.setBackgroundDrawableForDate(androidx.core.content.ContextCompat.getDrawable(PaginaAgenda.this, R.color.blue_dark), data);
                    caldroidFragment.setTextColorForDate(R.color.white, data);
                } else if(dataRota.isAfter(hoje)){ // Tem rotas e é depois que hoje
                    caldroidFragment.setBackgroundDrawableForDate(androidx.core.content.ContextCompat.getDrawable(PaginaAgenda.this, R.color.white), data);
                    caldroidFragment.setTextColorForDate(R.color.blue_dark, data);

                }else if(dataRota.isBefore(hoje)){ // Tem rotas e é antes que hoje

                    // A past day counts as done only if the day's positivation count from DBVenda
                    // reaches the client count of every route: with routes of 3 and 5 clients and
                    // a count of 4, the second route fails, so the day gets red text.
                    boolean rotinaConcluida = true;
                    boolean possuiClientes = false;

                    for(Rota rota : rotas){
                        if(DBVenda.getPositivacao("", data) < rota.cliRotas().size()){
                            rotinaConcluida = false;
                        }
                        if(rota.cliRotas().size() > 0){
                            possuiClientes = true;
                        }
                    }

                    // Only when no route of the day has any client does the day show in light grey
                    // text, ahead of the done check.
                    if (!possuiClientes) {
                        caldroidFragment.setBackgroundDrawableForDate(androidx.core.content.ContextCompat.getDrawable(PaginaAgenda.this, R.color.white), data);
                        caldroidFragment.setTextColorForDate(R.color.gray_light, data);

                    }else if(rotinaConcluida){
                        caldroidFragment.setBackgroundDrawableForDate(androidx.core.content.ContextCompat.getDrawable(PaginaAgenda.this, R.color.white), data);
                        caldroidFragment.setTextColorForDate(R.color.green_light, data);
                    }else {
                        caldroidFragment.setBackgroundDrawableForDate(androidx.core.content.ContextCompat.getDrawable(PaginaAgenda.this, R.color.white), data);
                        caldroidFragment.setTextColorForDate(R.color.vermelho_logo, data);
                    }
                }else{ // Tem rotas e é hoje

                    // Today uses the same per-route test but fills the cell: dark green when done,
                    // grey otherwise; a route with 0 clients never fails the test.
                    boolean rotinaConcluida = true;

                    for(Rota rota : rotas){
                        if(DBVenda.getPositivacao("", data) < rota.cliRotas().size()){
                            rotinaConcluida = false;
                        }
                    }

                    if(rotinaConcluida){
                        caldroidFragment.setBackgroundDrawableForDate(androidx.core.content.ContextCompat.getDrawable(PaginaAgenda.this, R.color.green_dark), data);
                        caldroidFragment.setTextColorForDate(R.color.white, data);

                    }else {
                        caldroidFragment.setBackgroundDrawableForDate(androidx.core.content.ContextCompat.getDrawable(PaginaAgenda.this, R.color.battleship_grey), data);
                        caldroidFragment.setTextColorForDate(R.color.white, data);
                    }
                }
            }
        }
        caldroidFragment.refreshView();
    }

    /**
     * The parameter shadows the dataSelecionada field, so the list is built for whatever day is
     * passed in.
     */
    public void apresentaListViewData(Date dataSelecionada){
        // Apresentar rotas
        if(Global.getGlobal().getEmpresa().getBLOQ_ROTA().equals("S")){

            ArrayList<Rota> rotas = DBRota.getRotas("", dataSelecionada, "");
            ArrayList<Cliente> clientes = new ArrayList<>();

            // Evitar que um mesmo cliente apareça mais de uma vez
            ArrayList<String> listaInterna = new ArrayList<>();

            for(Rota rota : rotas){
                for(CliRota cliRota : rota.cliRotas()){

                    // Evitar que um mesmo cliente apareça mais de uma vez
                    if(listaInterna.contains(cliRota.getCOD_CLI())) continue;
                    // A link whose client, or whose client COD_CLI, is null is also skipped, so
                    // those rows never reach the adapter.
                    if(cliRota.getCliente() == null || cliRota.getCliente().getCOD_CLI() == null) continue;

                    listaInterna.add(cliRota.getCOD_CLI());
                    clientes.add(cliRota.getCliente());
                }
            }
            lvAgendamentos.setAdapter(new ItemListAdapterCliente(this, clientes));

            String dataPainel = Validacoes.converterDateEmStringFormatoBanco(dataSelecionada);
            String dataAgora = Validacoes.converterDateEmStringFormatoBanco(new Date());

            // Sales can only be started from today's list; the database-format strings are
            // compared to match days. On other days the listener returns false, so the long press
            // is not consumed and the listener set on a previous call is replaced.
            if (dataPainel.equals(dataAgora)) {
                lvAgendamentos.setOnItemLongClickListener((parent, view, position, id) -> {
                    // The client code is read back from the pressed row's tv_list_item_cliente_cod
                    // view, not from the clientes list.
                    String cod_cli = ((TextView) view.findViewById(R.id.tv_list_item_cliente_cod)).getText().toString();
                    if (!Global.getGlobal().getUsuario().usuarioPossuiPermissaoVenda()) {
                        Validacoes.exibeAlertaObrigatorio(PaginaAgenda.this, "Vendas estão bloqueadas. [5]");
                        return true;
                    }
                    String msg = "Iniciar venda no cliente selecionado?";
                    // With check-in required only the prompt changes; the confirm action is the
                    // same Validacoes.novaVenda call.
                    if (Global.getGlobal().checkinObrigatorio()) msg = " Fazer checkin no cliente selecionado?";
                    Validacoes.exibeAlertaConfirmacao(PaginaAgenda.this, msg, () -> Validacoes.novaVenda(this, cod_cli), null);
                    return true;
                });
            } else {
                lvAgendamentos.setOnItemLongClickListener((parent, view, position, id) -> false);

            }

            lvAgendamentos.setVisibility(View.VISIBLE);

        }else{
            ArrayList<Agenda> agenda = new DBAgenda().getAgenda(0, "", "", Validacoes.converterDateEmStringFormatoBanco(dataSelecionada), "", "", "", "");
            DBCheckin dbCheckin = new DBCheckin();
            String clientesVisitados = dbCheckin.clientesAtendidosNoDia(dataSelecionada);

            for (Agenda item : agenda) {
                // clientesAtendidosNoDia returns one string holding the visited codes in single
                // quotes; matching with the quotes keeps client 12 from matching inside '123'.
                item.setVisitou(clientesVisitados.contains("'" + item.getCod_cli() + "'"));
            }

            //Seta adapter
            lvAgendamentos.setAdapter(new AgendaAdapter(PaginaAgenda.this, agenda, dataSelecionada));
            lvAgendamentos.setOnItemClickListener((parent, view, position, id) -> {
                //Pega o id da agenda escondido no listview
                int ID  = Integer.parseInt((((TextView) view.findViewById(R.id.tv_item_agenda_id)).getText().toString()));
                if(ID > 0){
                    editarAgenda(ID);
                }
            });
            lvAgendamentos.setVisibility(View.VISIBLE);
        }
    }

    public void editarAgenda(int id){
        // After confirmation, reloads the appointment by id into Global.getGlobal().agenda and
        // opens PaginaAgendaCadastro with EDITAR set to TRUE; get(0) throws
        // IndexOutOfBoundsException if the query finds nothing.
        Validacoes.exibeAlertaConfirmacao(PaginaAgenda.this, "Você tem certeza que deseja editar?", () -> {
            DBAgenda dbAgenda = new DBAgenda();
            Intent intent = new Intent(PaginaAgenda.this, PaginaAgendaCadastro.class);
            ArrayList<Agenda> agendas = dbAgenda.getAgenda(id, "", "", "", "", "", "", "");
            Global.getGlobal().agenda = agendas.get(0);
            intent.putExtra("EDITAR", "TRUE");
            startActivity(intent);
        }, null);
    }

    @Override
    public void onBackPressed() {
        // Back does not finish this page; it opens PaginaMenu as a new activity on top of it.
        startActivity(new Intent(PaginaAgenda.this, PaginaMenu.class));
    }
}
