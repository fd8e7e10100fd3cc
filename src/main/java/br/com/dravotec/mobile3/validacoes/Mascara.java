/*
 * TextWatcher factory for numeric code fields. The returned watcher rewrites the field after each
 * edit to its digits left-padded with zeros to five places. It guards against the re-entry that
 * its own setText would cause.
 */
package br.com.dravotec.mobile3.validacoes;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class Mascara {

    /**
     * Mantem o codigo com 5 digitos, completando com zeros a esquerda enquanto se digita:
     * "1" vira "00001" e, digitando "2", "00012". Codigos maiores ficam sem os zeros da frente.
     */
    public static TextWatcher adicionaZerosEsquerda(final EditText editText) {
        return new TextWatcher() {
            // setText fires afterTextChanged again, and this flag stops that nested call from
            // reformatting a second time.
            private boolean atualizando = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (atualizando) return;
                // Non-digits and leading zeros are dropped before padding, so deleting the last
                // digit of "00012" leaves "0001", then "1", which is shown as "00001".
                String digitos = s.toString().replaceAll("\\D", "").replaceFirst("^0+", "");
                String novo = digitos.isEmpty() ? "" : Validacoes.lPad(digitos, 5, "0");
                // Stopping when the text is already formatted avoids an endless setText cycle and
                // leaves the cursor where the user put it.
                if (novo.equals(s.toString())) return;
                atualizando = true;
                editText.setText(novo);
                // After the rewrite the cursor goes to the end, where the next digit is expected.
                editText.setSelection(novo.length());
                atualizando = false;
            }
        };
    }
}
