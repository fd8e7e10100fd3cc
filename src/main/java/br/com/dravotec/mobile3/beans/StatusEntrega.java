package br.com.dravotec.mobile3.beans;

import java.util.Date;

/** Uma etapa do historico de entrega de uma venda (tabela STATUS_ENTREGA). */
public class StatusEntrega {

    private String desc;
    private Date data;
    private String por;

    public StatusEntrega(String desc, Date data, String por) {
        this.desc = desc;
        this.data = data;
        this.por = por;
    }

    public String getDesc() { return desc; }
    public Date getData() { return data; }
    public String getPor() { return por; }
}
