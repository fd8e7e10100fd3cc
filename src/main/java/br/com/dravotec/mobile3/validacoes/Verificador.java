package br.com.dravotec.mobile3.validacoes;

import java.util.Date;

public class Verificador {

    /** Data preenchida (nao nula e posterior a 01/01/1970). */
    public static boolean isValidDate(Date data) {
        return data != null && data.getTime() > 0;
    }
}
