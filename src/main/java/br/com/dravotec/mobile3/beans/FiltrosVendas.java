/*
 * Keeps the sale's product-list filters in a single lazily created instance for as long as the
 * process lives. The setters return the same instance so calls can be chained, and the getters
 * return what was last set.
 */
package br.com.dravotec.mobile3.beans;

import java.util.ArrayList;
import java.util.List;

/** Filtros da lista de produtos da venda, mantidos enquanto o app esta aberto. */
public class FiltrosVendas {

    /**
     * Created on the first getInstance call with no synchronization, so concurrent first calls
     * could each build an instance.
     */
    private static FiltrosVendas instance;

    /**
     * Starts with empty strings, an empty type list and both booleans false.
     */
    private String forn = "";
    private String grupo = "";
    private String subgrupo = "";
    private String marca = "";
    private ArrayList<AutoCompleteItem> tipos = new ArrayList<>();
    private boolean apenasProdutosDoCliente;
    private boolean apenasProdutosComPromocao;

    public static FiltrosVendas getInstance() {
        if (instance == null) instance = new FiltrosVendas();
        return instance;
    }

    public String getForn() { return forn; }
    public FiltrosVendas setForn(String forn) { this.forn = forn; return this; }
    public String getGrupo() { return grupo; }
    public FiltrosVendas setGrupo(String grupo) { this.grupo = grupo; return this; }
    public String getSubgrupo() { return subgrupo; }
    public FiltrosVendas setSubgrupo(String subgrupo) { this.subgrupo = subgrupo; return this; }
    public String getMarca() { return marca; }
    public FiltrosVendas setMarca(String marca) { this.marca = marca; return this; }
    /**
     * Returns the stored list itself, so changes made by the caller alter the kept filter.
     */
    public ArrayList<AutoCompleteItem> getTipos() { return tipos; }
    /**
     * Copies the argument, so later changes to the caller's list do not reach the filter. A null
     * argument throws NullPointerException from the ArrayList constructor.
     */
    public FiltrosVendas setTipos(List<AutoCompleteItem> tipos) { this.tipos = new ArrayList<>(tipos); return this; }
    public boolean isApenasProdutosDoCliente() { return apenasProdutosDoCliente; }
    public FiltrosVendas setApenasProdutosDoCliente(boolean apenasProdutosDoCliente) { this.apenasProdutosDoCliente = apenasProdutosDoCliente; return this; }
    public boolean isApenasProdutosComPromocao() { return apenasProdutosComPromocao; }
    public FiltrosVendas setApenasProdutosComPromocao(boolean apenasProdutosComPromocao) { this.apenasProdutosComPromocao = apenasProdutosComPromocao; return this; }
}
