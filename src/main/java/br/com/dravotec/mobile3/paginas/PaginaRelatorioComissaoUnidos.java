/*
 * Shows a commission report for the logged-in seller and company over a date range, with the
 * totals computed on the device. The window setup, the login checks and the date fields defaulting
 * to the current month follow the same steps as the other report pages. On search, both date texts
 * are parsed into Date values. They are passed with the seller and company codes to
 * JsonRelatorioComissaoUnidos. Its OnResult callback receives a list of RelatorioComissaoUnidos
 * rows, sums them into three totals and shows the rows through
 * ItemListAdapterRelatorioComissaoUnidos.
 */
package br.com.dravotec.mobile3.paginas;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.RelatorioComissaoUnidos;
import br.com.dravotec.mobile3.comunicacao.JsonRelatorioComissaoUnidos;
import br.com.dravotec.mobile3.paginas.adapter.ItemListAdapterRelatorioComissaoUnidos;
import br.com.dravotec.mobile3.validacoes.Validacoes;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 **************************************************************************
 * SGI
 * PÁGINA PARA RELATÓRIO DE COMISSÃO
 **************************************************************************
 */

public class PaginaRelatorioComissaoUnidos extends Activity {

    private TextView tvDataInicial;
    private TextView tvDataFinal;

    private ListView lvComissoes;

    private ImageView btPesquisar;
    private TextView tvTotalVendido;
    private TextView tvTotalComissao;
    private TextView tvTotalBonificacao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features and flags come before setContentView, since requestWindowFeature fails
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.pagina_relatorio_comissao_unidos);
        // In non-debug builds a DefaultActivityExceptionHandler is created with this activity and
        // not stored; whatever it does happens in its constructor.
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
        this.tvDataInicial = this.findViewById(R.id.tv_relatorio_comissao_unidos_data_ini);
        this.tvDataFinal = this.findViewById(R.id.tv_relatorio_comissao_unidos_data_fim);
        this.tvTotalVendido = this.findViewById(R.id.tv_lista_relatorios_comissao_unidos_total_vendido);
        this.tvTotalComissao = this.findViewById(R.id.tv_lista_relatorios_comissao_unidos_total_comissao);
        this.tvTotalBonificacao = this.findViewById(R.id.tv_lista_relatorios_comissao_unidos_total_bonificacao);
        this.btPesquisar = this.findViewById(R.id.btn_relatorio_comissao_unidos_pesquisar);

        this.lvComissoes = this.findViewById(R.id.lv_lista_relatorio_comissao_unidos);

        Calendar primeiroDiaDoMes = Calendar.getInstance();
        primeiroDiaDoMes.set(Calendar.DAY_OF_MONTH, 1);
        this.tvDataInicial.setText(Validacoes.converterDateEmStringSemHora(primeiroDiaDoMes.getTime()));
        Calendar ultimoDiaDoMes = Calendar.getInstance();
        // getActualMaximum gives the real length of the current month, so in a 31-day month the
        // final date is day 31.
        ultimoDiaDoMes.set(Calendar.DAY_OF_MONTH, ultimoDiaDoMes.getActualMaximum(Calendar.DAY_OF_MONTH));
        this.tvDataFinal.setText(Validacoes.converterDateEmStringSemHora(ultimoDiaDoMes.getTime()));

        this.tvDataInicial.setClickable(true);
        this.tvDataInicial.setOnClickListener(v -> Validacoes.dataPicker(PaginaRelatorioComissaoUnidos.this, tvDataInicial));
        this.tvDataFinal.setClickable(true);
        this.tvDataFinal.setOnClickListener(v -> Validacoes.dataPicker(PaginaRelatorioComissaoUnidos.this, tvDataFinal));

        this.btPesquisar.setOnClickListener(v -> apresentarPesquisa());
    }

    public void apresentarPesquisa() {
        // The dates travel as the text in the fields, so the search depends on that text staying
        // in the format converterStringEmDateSemHora reads, both for the defaults and for what the
        // date picker writes.
        Date dataInicio = Validacoes.converterStringEmDateSemHora(tvDataInicial.getText().toString());
        Date dataFim = Validacoes.converterStringEmDateSemHora(tvDataFinal.getText().toString());

        new JsonRelatorioComissaoUnidos(PaginaRelatorioComissaoUnidos.this,
                Global.getGlobal().getUsuario().getCOD_FUNC(),
                dataInicio,
                dataFim,
                Global.getGlobal().getEmpresa().getCOD_EMP(),
                new JsonRelatorioComissaoUnidos.OnResult() {
                    @Override
                    public void onResult(Boolean sucesso, List<RelatorioComissaoUnidos> relatorioComissaoUnidosList) {
                        // Each row counts toward exactly one of sold or bonus, depending on
                        // TIPO_FAT. Rows typed "BON" add BONIFICACAO to the bonus total and every
                        // other row adds TOTAL_LIQ to the sold total, while all rows add
                        // COMISSAO_FINAL. Example: rows (VEN, TOTAL_LIQ 100, commission 5) and
                        // (BON, BONIFICACAO 20, commission 1) give sold 100, bonus 20, commission
                        // 6.
                        double totalVendido = 0.00;
                        double totalComissao = 0.00;
                        double totalBonificacao = 0.00;

                        // Obter o total
                        for (RelatorioComissaoUnidos relatorioComissaoUnidos : relatorioComissaoUnidosList) {
                            if (relatorioComissaoUnidos.getTIPO_FAT().equals("BON")) {
                                totalBonificacao += relatorioComissaoUnidos.getBONIFICACAO();
                            } else {
                                totalVendido += relatorioComissaoUnidos.getTOTAL_LIQ();
                            }
                            totalComissao += relatorioComissaoUnidos.getCOMISSAO_FINAL();
                        }

                        // Preencher totais
                        tvTotalVendido.setText(Validacoes.formatoMoeda(totalVendido));
                        tvTotalComissao.setText(Validacoes.formatoMoeda(totalComissao));
                        tvTotalBonificacao.setText(Validacoes.formatoMoeda(totalBonificacao));

                        // Lista de comissões
                        ItemListAdapterRelatorioComissaoUnidos adapterRelatorioComissao = new ItemListAdapterRelatorioComissaoUnidos(PaginaRelatorioComissaoUnidos.this, relatorioComissaoUnidosList);
                        // The list is replaced on every result, including failures, so a failed
                        // search with an empty list clears the rows shown before.
                        lvComissoes.setAdapter(adapterRelatorioComissao);
                        // The connection alert is raised only after the totals and list are
                        // updated; the shown values are whatever the failed call returned.
                        if (sucesso == false) {
                            Validacoes.exibeAlertaObrigatorio(PaginaRelatorioComissaoUnidos.this, "Não foi possivel realizar buscar as informações. Por favor, verifique as sua conexão com a internet.");
                        }
                    }
                });
    }
}
