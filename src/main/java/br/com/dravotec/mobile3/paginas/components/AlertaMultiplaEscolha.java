/*
 * Multiple-choice dialog configured through chained setters and opened with show. setItens marks
 * which items start checked by writing to each item's checked field. show copies those labels and
 * flags into the dialog and writes every toggle back to the same items. Confirm then gathers the
 * checked items, in list order, and passes them to OnConfirm. setItens has to come before show for
 * the preselection to appear.
 */
package br.com.dravotec.mobile3.paginas.components;

import android.app.AlertDialog;
import android.content.Context;

import br.com.dravotec.mobile3.beans.AutoCompleteItem;

import java.util.ArrayList;

/**
 * Dialogo de escolha multipla: marca os itens ja escolhidos (pela key) e entrega os marcados ao confirmar.
 */
public class AlertaMultiplaEscolha {

    public interface OnConfirm {
        void onConfirm(ArrayList<AutoCompleteItem> escolhidos);
    }

    private final Context context;
    private ArrayList<AutoCompleteItem> itens = new ArrayList<>();
    private String titulo = "";
    private OnConfirm onConfirm;

    public AlertaMultiplaEscolha(Context context) {
        this.context = context;
    }

    public AlertaMultiplaEscolha setTitulo(String titulo) {
        this.titulo = titulo;
        return this;
    }

    /**
     * The passed items themselves are modified: each checked flag is reset and then set when some
     * entry of escolhidos has an equal key. For example, items with keys A, B and C and escolhidos
     * with key B leave only B checked.
     */
    public AlertaMultiplaEscolha setItens(ArrayList<AutoCompleteItem> itens, ArrayList<AutoCompleteItem> escolhidos) {
        this.itens = itens;
        for (AutoCompleteItem item : itens) {
            item.checked = false;
            // A null escolhidos leaves every item unchecked.
            if (escolhidos != null) {
                for (AutoCompleteItem e : escolhidos) {
                    // An escolhido with a null key is skipped, and an item with a null key never
                    // matches, so null keys never start checked.
                    if (e.key != null && e.key.equals(item.key)) item.checked = true;
                }
            }
        }
        return this;
    }

    public AlertaMultiplaEscolha setOnConfirm(OnConfirm onConfirm) {
        this.onConfirm = onConfirm;
        return this;
    }

    public void show() {
        String[] textos = new String[itens.size()];
        boolean[] marcados = new boolean[itens.size()];
        for (int i = 0; i < itens.size(); i++) {
            textos[i] = itens.get(i).toString();
            marcados[i] = itens.get(i).checked;
        }
        new AlertDialog.Builder(context)
                .setTitle(titulo)
                .setMultiChoiceItems(textos, marcados, (dialog, which, isChecked) -> itens.get(which).checked = isChecked)
                .setPositiveButton("Confirmar", (dialog, which) -> {
                    // Only the items checked at the moment of confirming are returned; with none
                    // checked, the callback gets an empty list.
                    ArrayList<AutoCompleteItem> escolhidos = new ArrayList<>();
                    for (AutoCompleteItem item : itens) {
                        if (item.checked) escolhidos.add(item);
                    }
                    if (onConfirm != null) onConfirm.onConfirm(escolhidos);
                })
                .setNegativeButton("Cancelar", null)
                .show();
    }
}
