/*
 * Lists the seller's orders and rebuilds them on every onResume, so changes made on the order page
 * show up on return. apresentarVendas replaces the vendas field and the adapter together. The
 * click handler indexes into that same field, so list rows and orders keep matching positions.
 */
package br.com.dravotec.mobile3.paginas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.bd.DBVenda;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.Venda;
import br.com.dravotec.mobile3.paginas.adapter.ItemListAdapterString;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.ArrayList;

/**
 * Vendas do vendedor, mais novas primeiro. Tocar numa venda a carrega em Global.venda e abre a sua pagina.
 */
public class PaginaListaVendas extends Activity {

    private ListView lvVendas;
    /**
     * Must stay in the same order as the adapter rows, because a click uses the row position as an
     * index into this list.
     */
    private ArrayList<Venda> vendas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pagina_lista_vendas);

        if (!Global.getGlobal().isDebugging())
            new DefaultActivityExceptionHandler(this);

        Global.verificaLogin();

        lvVendas = findViewById(R.id.lv_lista_vendas);
        lvVendas.setOnItemClickListener((parent, view, position, id) -> {
            // Sets the shared order that PaginaVenda reads in its onCreate.
            Global.getGlobal().venda = vendas.get(position);
            startActivity(new Intent(this, PaginaVenda.class));
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Global.verificaLogin();
        apresentarVendas();
    }

    private void apresentarVendas() {
        vendas = DBVenda.getVendas();
        ArrayList<String> linhas = new ArrayList<>();
        for (Venda v : vendas) {
            // Each row shows the code and the client name, or the client code when the name is
            // null. A second line holds the date without time, the formatted total and the status.
            linhas.add(v.getCODIGO() + " - " + (v.getNOME_CLI() == null ? v.getCOD_CLI() : v.getNOME_CLI())
                    + "\n" + f.converterDateEmStringSemHora(v.getDATA_PEDIDO()) + "   " + f.formatoMoeda(v.getTotalVenda()) + "   " + v.getSTATUS());
        }
        lvVendas.setAdapter(new ItemListAdapterString(this, linhas));
    }
}
