/*
 * Date dialog built in two steps: the constructor takes the context and title, and setTextView
 * names the field that both seeds and receives the date. setTextView must be called before show,
 * because show reads the field's text right away. show returns the AlertDialog it has already
 * opened. OK writes the picked day, the neutral button writes "Indeterminado", and Cancel leaves
 * the field untouched.
 */
package br.com.dravotec.mobile3.paginas.components;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TextView;

import br.com.dravotec.mobile3.validacoes.f;

import java.util.Calendar;
import java.util.Date;

/**
 * Dialogo com calendario: a data escolhida vai para o TextView (dd/MM/yyyy). Parte da data do
 * campo, ou de hoje quando o campo nao tem data; "Indeterminado" volta o campo a sem data.
 */
public class AlertaData {

    private final Context context;
    private final String titulo;
    private TextView textView;

    public AlertaData(Context context, String titulo) {
        this.context = context;
        this.titulo = titulo;
    }

    public AlertaData setTextView(TextView textView) {
        this.textView = textView;
        return this;
    }

    public AlertDialog show() {
        Calendar cal = Calendar.getInstance();
        // Text that does not parse as dd/MM/yyyy, such as "Indeterminado" or an empty field,
        // yields null and leaves the calendar on today.
        Date atual = f.converterStringEmDateSemHora(textView.getText().toString());
        if (atual != null) cal.setTime(atual);
        DatePicker picker = new DatePicker(context);
        // No change listener is needed, since the picked values are read from the picker only when
        // OK is pressed.
        picker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
        return new AlertDialog.Builder(context)
                .setTitle(titulo)
                .setView(picker)
                .setPositiveButton("OK", (dialog, which) -> {
                    Calendar escolhida = Calendar.getInstance();
                    // Calendar months are zero-based like the picker's, so the values pass through
                    // unchanged; only the day is written out, so the time of day kept from now
                    // does not matter.
                    escolhida.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                    textView.setText(f.converterDateEmStringSemHora(escolhida.getTime()));
                })
                .setNeutralButton("Indeterminado", (dialog, which) -> textView.setText("Indeterminado"))
                .setNegativeButton("Cancelar", null)
                .show();
    }
}
