package br.com.dravotec.mobile3.beans;

/** Opcao de tabela de preco num seletor: posicao na lista, numero da tabela e descricao. */
public class TabelaItem {
    private int posicao;
    private int tabela;
    private String descricao;

    public TabelaItem(int posicao, int tabela, String descricao) {
        this.posicao = posicao;
        this.tabela = tabela;
        this.descricao = descricao;
    }

    public int getPosicao() { return posicao; }
    public int getTabela() { return tabela; }
    public String getDescricao() { return descricao; }
}
