/*
 * Shows the logged-in seller's commission report for a date range, grouped by sale. onCreate
 * prepares the window and checks login, then wires the views; onResume checks login again each
 * time the screen comes back. The two date fields start at the first and last day of the current
 * month and open a date picker when tapped. The search button builds a request object and, after a
 * connection check, sends it through JsonRelatorioComissaoProd. Its callback fills the three
 * totals from the reply's "totais" object and the list from the seller's entry in "result".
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
import br.com.dravotec.mobile3.beans.Empresa;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.comunicacao.JsonRelatorioComissaoProd;
import br.com.dravotec.mobile3.paginas.adapter.ItemListAdapterRelatorioComissaoPorVenda;
import br.com.dravotec.mobile3.validacoes.Validacoes;

import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonObject;

import java.util.Calendar;

public class PaginaRelatorioComissao extends Activity {

    private TextView tvDataInicial;
    private TextView tvDataFinal;

    private ListView lvComissoes;

    private ImageView btPesquisar;

    private TextView tvTotalVendido;
    private TextView tvTotalComissao;
    private TextView tvTotalBonificacao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature and window flags are set before super.onCreate and setContentView,
        // because requestWindowFeature has to run before any content is added or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.pagina_relatorio_comissao);
        // Outside debug mode a DefaultActivityExceptionHandler is built for this activity; the
        // instance is not kept, so any effect comes from its constructor.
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

        // The range covers the whole current month; in a 30-day month getActualMaximum returns 30,
        // so the fields show day 1 to day 30.
        Calendar primeiroDiaDoMes = Calendar.getInstance();
        primeiroDiaDoMes.set(Calendar.DAY_OF_MONTH, 1);
        this.tvDataInicial.setText(Validacoes.converterDateEmStringSemHora(primeiroDiaDoMes.getTime()));
        Calendar ultimoDiaDoMes = Calendar.getInstance();
        ultimoDiaDoMes.set(Calendar.DAY_OF_MONTH, ultimoDiaDoMes.getActualMaximum(Calendar.DAY_OF_MONTH));
        this.tvDataFinal.setText(Validacoes.converterDateEmStringSemHora(ultimoDiaDoMes.getTime()));

        this.tvDataInicial.setClickable(true);
        this.tvDataInicial.setOnClickListener(v -> Validacoes.dataPicker(PaginaRelatorioComissao.this, tvDataInicial));
        this.tvDataFinal.setClickable(true);
        this.tvDataFinal.setOnClickListener(v -> Validacoes.dataPicker(PaginaRelatorioComissao.this, tvDataFinal));

        this.btPesquisar.setOnClickListener(v -> apresentarPesquisa());
    }

    /**
     * The request carries the two dates exactly as the text fields show them, a "vendedores" array
     * holding only the logged user's COD_FUNC, grouping VENDA and type PRODUTO.
     */
    public void apresentarPesquisa() {
        TJSONObject jsonObject = new TJSONObject();
        jsonObject.addPairs("data_inicial", tvDataInicial.getText().toString());
        jsonObject.addPairs("data_final", tvDataFinal.getText().toString());
        TJSONArray jsonArray = new TJSONArray();
        jsonArray.add(Global.getGlobal().getUsuario().getCOD_FUNC());
        jsonObject.addPairs("vendedores", jsonArray);
        jsonObject.addPairs("agrupado_por", "VENDA");
        jsonObject.addPairs("tipo", "PRODUTO");
        // The extra "buscar_data_pela_nota" flag is added only when this Empresa check returns
        // true; otherwise the key is absent from the request.
        if (Empresa.isARMAZEMDOSCOSMETICOS()) {
            jsonObject.addPairs("buscar_data_pela_nota", "S");
        }
        
        // The report request is created only inside the callback handed to verificaConexao, so
        // nothing is sent unless that call runs it.
        Validacoes.verificaConexao(this, true, false, () -> {
            //Requisitar comissão
            new JsonRelatorioComissaoProd(PaginaRelatorioComissao.this, jsonObject, (sucesso, json) -> {
                // A failed call, a null reply, a missing "totais" key or a JSON null there all
                // lead to the same failure alert, and the screen keeps its previous values.
                if (!(sucesso && json != null && json.get("totais") != null && !json.get("totais").isJsonNull())) {
                    Validacoes.exibeAlerta(PaginaRelatorioComissao.this, "Falha ao buscar dados!");
                } else {
                    JsonObject totais = json.getAsJsonObject("totais");
                    // A zero LIQUIDO total counts as an empty result: the alert is shown and the
                    // totals and list are left as they were.
                    if (totais.get("LIQUIDO").getAsDouble() == 0.0) {
                        Validacoes.exibeAlertaObrigatorio(PaginaRelatorioComissao.this, "Nenhum resultado encontrado!");
                    } else {
                        // Preencher totais
                        tvTotalVendido.setText(Validacoes.formatoMoeda(totais.get("LIQUIDO").getAsDouble()));
                        tvTotalBonificacao.setText(Validacoes.formatoMoeda(totais.get("BONIFICACAO").getAsDouble()));
                        tvTotalComissao.setText(Validacoes.formatoMoeda(totais.get("RESULTADO_COMISSAO").getAsDouble()));

                        // Relatorio por venda
                        if (jsonObject.getString("agrupado_por").equals("VENDA")) {
                            JsonObject relatorioPorVenda = json.getAsJsonObject("result");
                            // "result" is keyed by seller code; with COD_FUNC "12" and a reply
                            // holding key "12", that key's array feeds the adapter. An empty
                            // object or a missing key shows the no-result alert.
                            if (relatorioPorVenda.entrySet().size() != 0 && relatorioPorVenda.has(Global.getGlobal().getUsuario().getCOD_FUNC())) {
                                ItemListAdapterRelatorioComissaoPorVenda adapter = new ItemListAdapterRelatorioComissaoPorVenda(PaginaRelatorioComissao.this, relatorioPorVenda.getAsJsonArray(Global.getGlobal().getUsuario().getCOD_FUNC()));
                                lvComissoes.setAdapter(adapter);
                            } else {
                                Validacoes.exibeAlertaObrigatorio(PaginaRelatorioComissao.this, "Nenhum resultado encontrado!");
                            }
                        }
                    }
                }
            });
        });
    }
}
