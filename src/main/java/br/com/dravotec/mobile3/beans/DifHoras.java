package br.com.dravotec.mobile3.beans;

import java.util.Date;

/**
 * Diferenca entre duas datas (a primeira menos a segunda). Sem a segunda data a diferenca e tida como muito grande.
 */
public class DifHoras {

    private final long milissegundos;

    public DifHoras(Date maior, Date menor) {
        if (maior == null || menor == null) milissegundos = Long.MAX_VALUE;
        else milissegundos = maior.getTime() - menor.getTime();
    }

    public long getMinutos() {
        return milissegundos / 60000L;
    }
}
