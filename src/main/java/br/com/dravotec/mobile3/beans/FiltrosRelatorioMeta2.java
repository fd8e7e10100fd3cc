package br.com.dravotec.mobile3.beans;

import br.com.dravotec.mobile3.bd.DBMeta2;

import java.util.ArrayList;

/**
 * Filtros do relatorio de Meta2, guardados enquanto o app esta aberto. Os periodos sao KeyValue: key e o
 * texto mostrado; value e "em_andamento", "todas" ou "<inicio>;<fim>" no formato do banco.
 */
public class FiltrosRelatorioMeta2 {

	private static FiltrosRelatorioMeta2 instancia;

	private ArrayList<KeyValue> datas;
	private KeyValue periodoSelecionado = new KeyValue("Em andamento", "em_andamento");

	public static FiltrosRelatorioMeta2 getInstancia() {
		if (instancia == null) {
			instancia = new FiltrosRelatorioMeta2();
		}
		return instancia;
	}

	/** Monta os periodos a partir das metas gravadas; sem metas a lista fica vazia. */
	public void carregarDatas() {
		datas = new ArrayList<>();
		ArrayList<KeyValue> periodos = DBMeta2.getPeriodos();
		if (!periodos.isEmpty()) {
			datas.add(new KeyValue("Em andamento", "em_andamento"));
			datas.add(new KeyValue("Todas", "todas"));
			datas.addAll(periodos);
		}
	}

	public ArrayList<KeyValue> getDatas() {
		if (datas == null) {
			carregarDatas();
		}
		return datas;
	}

	public KeyValue getPeriodoSelecionado() {
		return periodoSelecionado;
	}

	public void setPeriodoSelecionado(int posicao) {
		if (posicao >= 0 && posicao < getDatas().size()) {
			periodoSelecionado = getDatas().get(posicao);
		}
	}
}
