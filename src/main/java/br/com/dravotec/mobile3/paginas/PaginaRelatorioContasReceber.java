/*
 * Lists accounts receivable between two dates, optionally filtered by situation, and shows the
 * total value and the total received. The window setup, login checks and date fields defaulting to
 * today match the payable report. On search, the field texts are converted to dated strings and
 * combined with the spinner's situation filter into a TJSONObject. That object goes to
 * JsonRelatorioContasReceber. Its callback gets a JSON array of accounts, binds it to the list
 * adapter and sums VALOR and VL_RECEBIDO into the two total labels.
 */
package br.com.dravotec.mobile3.paginas;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.comunicacao.JsonRelatorioContasReceber;
import br.com.dravotec.mobile3.paginas.adapter.ItemListAdapterRelatorioListaContasReceber;
import br.com.dravotec.mobile3.validacoes.Validacoes;

import com.embarcadero.javaandroid.TJSONObject;

import java.util.Date;

/**
 **************************************************************************
 * SGI
 * PÁGINA PARA RELATÓRIO DE LISTA DE CONTAS A RECEBER
 **************************************************************************
 */

public class PaginaRelatorioContasReceber extends Activity {

    private TextView tvDataInicial;
    private TextView tvDataFinal;

    private ListView lvContas;

    private Spinner spSituacao;

    private ImageView btPesquisar;

    private TextView tvTotalRecebido;
    private TextView tvTotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to be called before setContentView adds content, so the window
        // is configured first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.pagina_relatorio_contas_receber);
        // The exception handler object is built only outside debug mode and is not referenced
        // afterwards.
        if (!Global.getGlobal().isDebugging()) {
            new DefaultActivityExceptionHandler(this);
        }
        //Verifica Login
        Global.verificaLogin();
        //Carregar as views da página
        instanciarObjetos();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Verificar Login
        Global.verificaLogin();
    }


    //-----------------------Objetos------------------------//

    private void instanciarObjetos() {
        this.tvDataInicial = this.findViewById(R.id.tv_lista_relatorio_contas_receber_data_ini);
        this.tvDataFinal = this.findViewById(R.id.tv_lista_relatorio_contas_receber_data_fim);
        this.tvTotal = this.findViewById(R.id.tv_lista_relatorio_contas_receber_total);
        this.tvTotalRecebido = this.findViewById(R.id.tv_lista_relatorio_contas_receber_recebido);
        this.btPesquisar = this.findViewById(R.id.btn_lista_relatorio_contas_receber_pesquisar);

        this.lvContas = this.findViewById(R.id.lv_lista_relatorio_contas_receber);

        this.spSituacao = this.findViewById(R.id.sp_lista_relatorio_contas_receber_situacao);

        // Starting and ending today means an untouched search covers just the current day.
        this.tvDataInicial.setText(Validacoes.converterDateEmStringSemHora(new Date()));
        this.tvDataFinal.setText(Validacoes.converterDateEmStringSemHora(new Date()));

        this.tvDataInicial.setClickable(true);
        this.tvDataInicial.setOnClickListener(v -> Validacoes.dataPicker(PaginaRelatorioContasReceber.this, tvDataInicial));
        this.tvDataFinal.setClickable(true);
        this.tvDataFinal.setOnClickListener(v -> Validacoes.dataPicker(PaginaRelatorioContasReceber.this, tvDataFinal));

        this.btPesquisar.setOnClickListener(v -> apresentarPesquisa());
    }

    public void apresentarPesquisa() {
        TJSONObject json = new TJSONObject();
        // The displayed date text is parsed and then written back with
        // converterDateEmStringComHora, so the request format differs from the on-screen one and
        // the display text must stay parseable.
        Date dataIni = Validacoes.converterStringEmDateSemHora(tvDataInicial.getText().toString());
        json.addPairs("DATA_INICIAL", Validacoes.converterDateEmStringComHora(dataIni));
        Date dataFim = Validacoes.converterStringEmDateSemHora(tvDataFinal.getText().toString());
        json.addPairs("DATA_FINAL", Validacoes.converterDateEmStringComHora(dataFim));

        // Posição 0 (todas) não envia filtro de situação
        if (spSituacao.getSelectedItemPosition() == 1){
            json.addPairs("SITUACAO", "0");
        } else if (spSituacao.getSelectedItemPosition() == 2){
            json.addPairs("SITUACAO", "1");
        }

        new JsonRelatorioContasReceber(PaginaRelatorioContasReceber.this, json, (sucesso, contas) -> {
            // The list is rebuilt from the callback's array before the success flag is checked,
            // including after a failed call.
            ItemListAdapterRelatorioListaContasReceber adapterRelatorioContas = new ItemListAdapterRelatorioListaContasReceber(PaginaRelatorioContasReceber.this, contas);
            lvContas.setAdapter(adapterRelatorioContas);
            // Contas a Receber

            double totalRecebido = 0;
            double total = 0;
            // Each account adds VALOR to the total and VL_RECEBIDO to the received sum. Example:
            // accounts (200, 50) and (100, 100) show "Recebido" 150 and "Total" 300.
            for (int i =0; i < contas.size(); i++){
                total += contas.getAsJsonObject(i).getDouble("VALOR");
                totalRecebido += contas.getAsJsonObject(i).getDouble("VL_RECEBIDO");
            }
            tvTotalRecebido.setText("Recebido: " +Validacoes.formatoMoeda(totalRecebido));
            tvTotal.setText("Total: "+Validacoes.formatoMoeda(total));

            // The alert is raised after the views are refreshed, which requires contas to be
            // non-null even when sucesso is false.
            if (sucesso == false){
                Validacoes.exibeAlertaObrigatorio(PaginaRelatorioContasReceber.this, "Não foi possivel realizar buscar as informações. Por favor, verifique as sua conexão com a internet.");
            }
        });
    }
}
