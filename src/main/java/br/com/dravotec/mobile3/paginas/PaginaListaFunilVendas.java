/*
 * Shows sales-funnel records in a list that is rebuilt from the database whenever the search text
 * or the situation spinner changes. Both listeners, and the last step of onCreate, call
 * carregarDados. That method reads the spinner position and the trimmed search text, then replaces
 * the list adapter with a new one. Tapping a record passes its code to the record page under
 * request code COD_REGISTRO_FUNIL. onActivityResult reloads the list only when that page returns
 * RESULT_OK.
 */
package br.com.dravotec.mobile3.paginas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.bd.DBFunilVendas;
import br.com.dravotec.mobile3.beans.AutoCompleteItem;
import br.com.dravotec.mobile3.beans.FunilVendas;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.paginas.adapter.ItemListAdapterFunilVendas;
import br.com.dravotec.mobile3.paginas.adapter.ItemListAdapterModel;

import java.util.ArrayList;

/**
 * Registros do funil de vendas do vendedor, filtrados pela pesquisa (cliente ou produto) e pela
 * situação. Um registro abre a PaginaFunilVendasRegistro; a lista recarrega quando ela grava.
 */
public class PaginaListaFunilVendas extends Activity {

    /**
     * Request code checked in onActivityResult, so only results coming back from the record page
     * cause a reload.
     */
    private static final int COD_REGISTRO_FUNIL = 1;

    private EditText etPesquisa;
    private Spinner spSituacao;
    private ListView lvFunil;
    /**
     * Spinner entries. Index 0 is the "TODAS" item with an empty key, so the four situations sit
     * at positions 1 to 4.
     */
    private ArrayList<AutoCompleteItem> situacoes = new ArrayList<AutoCompleteItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because Android refuses window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pagina_lista_funil_vendas);

        if (!Global.getGlobal().isDebugging()) {
            new DefaultActivityExceptionHandler(this);
        }
        Global.verificaLogin();

        etPesquisa = findViewById(R.id.et_lista_funil_vendas_pesquisa);
        spSituacao = findViewById(R.id.sp_lista_funil_vendas_situacao);
        lvFunil = findViewById(R.id.lv_lista_funil_vendas);

        situacoes.add(new AutoCompleteItem("", "TODAS"));
        // The array fixes the spinner order as agendado, reagendado, apresentado and fechado, each
        // labelled by FunilVendas.getSituacao.
        for (String s : new String[]{FunilVendas.SIT_AGENDADO, FunilVendas.SIT_REAGENDADO, FunilVendas.SIT_APRESENTADO, FunilVendas.SIT_FECHADO}) {
            situacoes.add(new AutoCompleteItem(s, FunilVendas.getSituacao(s)));
        }
        spSituacao.setAdapter(new ItemListAdapterModel(this, situacoes));
        // Android also calls onItemSelected for the initial selection once the spinner is laid
        // out, so the list can load again on top of the call at the end of onCreate.
        spSituacao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                carregarDados();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        etPesquisa.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit of the text, so each character typed means a new database
                // query and a new adapter.
                carregarDados();
            }
        });

        lvFunil.setOnItemClickListener((parent, view, position, id) -> {
            // The adapter's item at the tapped position is cast to FunilVendas, so
            // ItemListAdapterFunilVendas must hand back those records from getItem.
            FunilVendas v = (FunilVendas) parent.getItemAtPosition(position);
            Intent it = new Intent(PaginaListaFunilVendas.this, PaginaFunilVendasRegistro.class);
            it.putExtra("codFunilVendas", v.getCOD_FUNIL_VENDAS());
            startActivityForResult(it, COD_REGISTRO_FUNIL);
        });

        carregarDados();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Global.verificaLogin();
    }

    public void carregarDados() {
        int pos = spSituacao.getSelectedItemPosition();
        // Position 0 (TODAS), or -1 when nothing is selected, yields an empty situation key.
        // Position 2, for example, yields the key of SIT_REAGENDADO.
        String situacao = pos > 0 ? situacoes.get(pos).getKey() : "";
        // Only the search text and the situation change between calls; every other argument is a
        // fixed empty string, zero or false.
        ArrayList<FunilVendas> lista = DBFunilVendas.list(0, "", "", "", etPesquisa.getText().toString().trim(), situacao, "", 0, false, false);
        lvFunil.setAdapter(new ItemListAdapterFunilVendas(this, lista));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A record page closed without RESULT_OK leaves the list as it was.
        if (requestCode == COD_REGISTRO_FUNIL && resultCode == RESULT_OK) {
            carregarDados();
        }
    }
}
