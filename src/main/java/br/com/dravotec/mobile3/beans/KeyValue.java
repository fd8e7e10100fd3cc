package br.com.dravotec.mobile3.beans;

/**
 * Par chave/valor (progresso das tarefas, periodos, permissoes).
 */
public class KeyValue {

    public String key;
    public String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        return key;
    }
}
