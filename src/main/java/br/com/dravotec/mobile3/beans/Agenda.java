/*
 * Holds one scheduled visit to a client: its date, time, title, sales target and status, the
 * seller, and the user who registered it. Only a no-argument constructor and accessors are
 * defined, so other code fills every value. A new instance starts with status PENDENTE, meta and
 * vendido at 0, and visitou false.
 */
package br.com.dravotec.mobile3.beans;

import java.util.Date;

/**
 * Agendamento de visita a um cliente (tabela AGENDA). vendido e a soma das vendas do cliente na
 * data; visitou vem dos checkins do dia.
 */
public class Agenda {

    private int id;
    private String cod_cli;
    private Date data;
    private String hora;
    private String titulo;
    private double meta;
    private double vendido;
    /**
     * New objects start as PENDENTE until setStatus changes the value.
     */
    private String status = "PENDENTE";
    private String cod_ven;
    private String cod_func_cadastro;
    private String sincronizado;
    /**
     * transient leaves visitou out of Java serialization, so a deserialized Agenda has it false.
     */
    private transient boolean visitou;

    public Agenda() {
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getCod_cli() { return cod_cli; }
    public void setCod_cli(String cod_cli) { this.cod_cli = cod_cli; }
    public Date getData() { return data; }
    public void setData(Date data) { this.data = data; }
    public String getHora() { return hora; }
    public void setHora(String hora) { this.hora = hora; }
    public String getTitulo() { return titulo; }
    public void setTitulo(String titulo) { this.titulo = titulo; }
    public double getMeta() { return meta; }
    public void setMeta(double meta) { this.meta = meta; }
    public double getVendido() { return vendido; }
    public void setVendido(double vendido) { this.vendido = vendido; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getCod_ven() { return cod_ven; }
    public void setCod_ven(String cod_ven) { this.cod_ven = cod_ven; }
    public String getCod_func_cadastro() { return cod_func_cadastro; }
    public void setCod_func_cadastro(String cod_func_cadastro) { this.cod_func_cadastro = cod_func_cadastro; }
    public String getSincronizado() { return sincronizado; }
    public void setSincronizado(String sincronizado) { this.sincronizado = sincronizado; }
    public boolean getVisitou() { return visitou; }
    public void setVisitou(boolean visitou) { this.visitou = visitou; }
}
