/*
 * Pairs a billing type code with its description. The Gson constructor wraps its argument and
 * delegates to the TJSONObject one, which reads both values as strings.
 */
package br.com.dravotec.mobile3.beans;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonObject;

/** Tipo de faturamento da venda (tabela TIPO_PAGAMENTO): TIPO_FAT como 'COM', 'TRO', 'BON'. */
public class TipoPagamento {
    private String TIPO_FAT;
    private String DESCRICAO;

    public TipoPagamento() {
    }

    public TipoPagamento(TJSONObject item) {
        this();
        // TIPO_FAT is kept as text; the sale and report beans compare it against this same code
        // string.
        setTIPO_FAT(item.getString("TIPO_FAT"));
        setDESCRICAO(item.getString("DESCRICAO"));
    }

    public TipoPagamento(JsonObject item) {
        this(new TJSONObject(item));
    }

    public String getTIPO_FAT() { return TIPO_FAT; }
    public void setTIPO_FAT(String TIPO_FAT) { this.TIPO_FAT = TIPO_FAT; }
    public String getDESCRICAO() { return DESCRICAO; }
    public void setDESCRICAO(String DESCRICAO) { this.DESCRICAO = DESCRICAO; }
}
