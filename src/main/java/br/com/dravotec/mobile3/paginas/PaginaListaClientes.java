/*
 * Lists the seller's clients, filtered by the search box, and limited to today's routes when a
 * load is active and those routes hold clients. Each text change reruns the query and replaces
 * both the clients field and the adapter, so a tapped row always indexes the list on screen. A tap
 * opens a menu whose four actions start a sale, open the map page, fetch a purchase suggestion, or
 * check the distance to other clients.
 */
package br.com.dravotec.mobile3.paginas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.bd.DBCliente;
import br.com.dravotec.mobile3.beans.Cliente;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.comunicacao.JsonSugestaoCliente;
import br.com.dravotec.mobile3.comunicacao.JsonValidaDistanciaClientes;
import br.com.dravotec.mobile3.paginas.adapter.ItemListAdapterCliente;
import br.com.dravotec.mobile3.validacoes.SGIRunnable;
import br.com.dravotec.mobile3.validacoes.Validacoes;
import br.com.dravotec.mobile3.validacoes.f;

import com.embarcadero.javaandroid.TJSONArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Map;

/**
 * Clientes do vendedor, com pesquisa. Com uma carga ativa, os clientes das rotas do dia (quando
 * houver). Para o cliente escolhido: nova venda, mapa, sugestao de compra e verificacao de distancia.
 */
public class PaginaListaClientes extends Activity {

    private EditText etPesquisa;
    private ListView lvClientes;
    private TextView tvTitulo;

    /**
     * Replaced as a whole by apresentarClientes; the click listener reads it, so it must hold the
     * rows the adapter shows.
     */
    private ArrayList<Cliente> clientes = new ArrayList<>();
    /**
     * Set once in onCreate and passed as the route filter to every search.
     */
    private boolean apenasRota;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.pagina_clientes_list);
        if (!Global.getGlobal().isDebugging()) new DefaultActivityExceptionHandler(this);
        Global.verificaLogin();

        etPesquisa = findViewById(R.id.et_clientes_list_pesquisa);
        lvClientes = findViewById(R.id.lv_clientes_list_lista);
        tvTitulo = findViewById(R.id.tv_clientes_list_titulo);

        // Com a carga ativa (venda na rota), a lista mostra os clientes das rotas de hoje.
        apenasRota = Global.getGlobal().existeCargaAtiva()
                && DBCliente.getClientes(new String[0], "", false, true).size() > 0;
        // The route filter is used only if it returns at least one client; an empty route list
        // falls back to all clients.
        tvTitulo.setText(apenasRota ? "Clientes da rota" : "Clientes");

        etPesquisa.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reruns the database query on every text change.
                apresentarClientes();
            }
        });

        // Position indexes the current clientes list, which the adapter was built from.
        lvClientes.setOnItemClickListener((parent, view, position, id) -> opcoes(clientes.get(position)));

        apresentarClientes();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Global.verificaLogin();
    }

    public void apresentarClientes() {
        // Splits on single spaces: "ana  silva" yields "ana", "" and "silva", and an empty box
        // yields one empty term.
        String[] termos = etPesquisa.getText().toString().trim().split(" ");
        clientes = DBCliente.getClientes(termos, "", false, apenasRota);
        lvClientes.setAdapter(new ItemListAdapterCliente(this, clientes));
    }

    private void opcoes(final Cliente cliente) {
        // Order matters: the dialog's which index picks the action below.
        String[] itens = {"Nova venda", "Ver no mapa", "Sugestão de compra", "Verificar distância entre clientes"};
        new AlertDialog.Builder(this)
                .setTitle(cliente.getCOD_CLI() + " - " + cliente.getFANT_CLI())
                .setItems(itens, (dialog, which) -> {
                    switch (which) {
                        case 0: novaVenda(cliente); break;
                        case 1: abrirMapa(cliente); break;
                        case 2: sugestao(cliente); break;
                        // Index 3, the last item, falls here.
                        default: validarDistancia(cliente); break;
                    }
                })
                .setNegativeButton("Cancelar", null)
                .show();
    }

    private void novaVenda(Cliente cliente) {
        // The permission is checked before any check-in prompt.
        if (!Global.getGlobal().getUsuario().usuarioPossuiPermissaoVenda()) {
            Validacoes.exibeAlertaObrigatorio(this, "Vendas estão bloqueadas. [5]");
            return;
        }
        // Declining the prompt cancels the sale, since no negative action is passed.
        if (Global.getGlobal().checkinObrigatorio()) {
            // como na Agenda: com checkin obrigatorio, a venda comeca pelo checkin no cliente
            Validacoes.exibeAlertaConfirmacao(this, "Fazer checkin no cliente selecionado?",
                    () -> Validacoes.novaVenda(this, cliente.getCOD_CLI()), null);
            return;
        }
        Validacoes.novaVenda(this, cliente.getCOD_CLI());
    }

    private void abrirMapa(Cliente cliente) {
        Intent intent = new Intent(this, PaginaMaps.class);
        // Coordinates are passed as strings, and the map type comes from the settings.
        intent.putExtra("latitude", String.valueOf(cliente.getLATITUDE()));
        intent.putExtra("longitude", String.valueOf(cliente.getLONGITUDE()));
        intent.putExtra("endereco", cliente.getEnderecoCompleto());
        intent.putExtra("fantasia", cliente.getFANT_CLI());
        intent.putExtra("configuracao", Global.getGlobal().getConfiguracao().getTIPO_MAPA());
        startActivity(intent);
    }

    private void sugestao(Cliente cliente) {
        new JsonSugestaoCliente(this, cliente.getCOD_CLI(), new SGIRunnable<TJSONArray>() {
            @Override
            public void run(TJSONArray linhas) {
                // Rows arrive through the callback and are shown in a list dialog.
                mostrarSugestao(cliente, linhas);
            }
        });
    }

    /** Cada linha da sugestao vira um item "COLUNA: valor  COLUNA: valor ...". */
    private void mostrarSugestao(Cliente cliente, TJSONArray linhas) {
        ArrayList<String> itens = new ArrayList<>();
        // The TJSONArray is parsed again with Gson through its text form so its elements can be
        // walked.
        for (JsonElement e : JsonParser.parseString(linhas.toString()).getAsJsonArray()) {
            if (!e.isJsonObject()) {
                // Each non-object element becomes one line, with null shown as empty.
                itens.add(e.isJsonNull() ? "" : e.getAsString());
                continue;
            }
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, JsonElement> campo : e.getAsJsonObject().entrySet()) {
                if (sb.length() > 0) sb.append("\n");
                JsonElement v = campo.getValue();
                // Fields are joined one per line in the object's order, and nested values keep
                // their JSON text. Example: {"COD":1,"OBS":null} shows "COD: 1" and "OBS: ".
                sb.append(campo.getKey()).append(": ").append(v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
            itens.add(sb.toString());
        }
        new AlertDialog.Builder(this)
                .setTitle("Sugestão de compra - " + cliente.getFANT_CLI())
                .setItems(itens.toArray(new String[0]), null)
                .setPositiveButton("OK", null)
                .show();
    }

    private void validarDistancia(final Cliente cliente) {
        // Read before the request, so both result messages show the same configured minimum.
        final int distanciaMinima = Global.getGlobal().getEmpresa().distanciaMinimaEntreClientes();
        new JsonValidaDistanciaClientes(this, cliente.getCOD_CLI(), cliente.getLATITUDE(), cliente.getLONGITUDE(), false,
                new JsonValidaDistanciaClientes.OnResult() {
                    @Override
                    public void onSuccess(double latitude, double longitude) {
                        // A minimum of zero or less is treated as not configured, and that message
                        // is shown instead of a distance.
                        f.exibeAlertaObrigatorio(PaginaListaClientes.this, distanciaMinima <= 0
                                ? "A distância mínima entre clientes não está configurada."
                                : "Nenhum outro cliente está a menos de " + distanciaMinima + " metros de " + cliente.getFANT_CLI() + ".");
                    }

                    @Override
                    public void onError(double latitude, double longitude, double distancia, Cliente outro) {
                        // The distance is rounded to whole metres: 37.6 shows 38.
                        f.exibeAlertaObrigatorio(PaginaListaClientes.this, "O cliente " + outro.getCOD_CLI() + " - "
                                + outro.getNOME_CLI() + " está a " + Math.round(distancia) + " metros de "
                                + cliente.getFANT_CLI() + " (mínimo: " + distanciaMinima + " metros). Favor verificar!");
                    }
                });
    }
}
