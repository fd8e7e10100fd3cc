package br.com.dravotec.mobile3.bd;

import br.com.dravotec.mobile3.beans.DescontoVolume;
import br.com.dravotec.mobile3.beans.Venda;

import java.util.ArrayList;

/**
 * Versao das acoes por volume em que o vendedor vende pela propria acao: nos descontos e
 * bonificacoes nao gerados automaticamente so contam os itens da venda gravados com o
 * ID_DESCONTO_VOLUME da acao.
 */
public class DBDescontoVolume2 {

	public static ArrayList<DescontoVolume> getTodosDescontoEBonificacoesAtivos2(Venda venda, int idDescontoVolume, String tipo, String geradoAuto) {
		return DBDescontoVolume.listar(venda, idDescontoVolume, tipo, geradoAuto, true);
	}
}
