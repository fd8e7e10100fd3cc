/*
 * Single-choice dialog configured through chained setters and opened with show. show turns each
 * item into a label with toString, in list order, and a tap hands the item at the same index to
 * the OnConfirm callback. The list defaults to empty and the title to "", so calling show without
 * setItens opens a dialog with no choices.
 */
package br.com.dravotec.mobile3.paginas.components;

import android.app.AlertDialog;
import android.content.Context;

import br.com.dravotec.mobile3.beans.AutoCompleteItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialogo de escolha unica: mostra os itens e entrega o escolhido ao confirmar.
 */
public class AlertaList {

    public interface OnConfirm {
        void onConfirm(AutoCompleteItem item);
    }

    private final Context context;
    private List<AutoCompleteItem> itens = new ArrayList<>();
    private String titulo = "";
    private OnConfirm onConfirm;

    public AlertaList(Context context) {
        this.context = context;
    }

    public AlertaList setItens(List<AutoCompleteItem> itens) {
        // The list is kept by reference and read again when a row is tapped, so it should not
        // change between show and the tap.
        this.itens = itens;
        return this;
    }

    public AlertaList setTitulo(String titulo) {
        this.titulo = titulo;
        return this;
    }

    public AlertaList setOnConfirm(OnConfirm onConfirm) {
        this.onConfirm = onConfirm;
        return this;
    }

    public void show() {
        String[] textos = new String[itens.size()];
        for (int i = 0; i < itens.size(); i++) {
            textos[i] = itens.get(i).toString();
        }
        new AlertDialog.Builder(context)
                .setTitle(titulo)
                .setItems(textos, (dialog, which) -> {
                    // With no callback set, a tap just closes the dialog.
                    if (onConfirm != null) onConfirm.onConfirm(itens.get(which));
                })
                .setNegativeButton("Cancelar", null)
                .show();
    }
}
