package br.com.dravotec.mobile3.beans;

/**
 * Junta numa so lista as acoes promocionais de uma venda: descontos/bonificacoes por volume e
 * promocoes de tabela.
 */
public class JuncaoAcaoPromocional {
	private DescontoVolume bonificacaoVolume;
	private Promocao promocao;

	/** Marca a primeira bonificacao gerada automaticamente da lista (inicio do grupo). */
	public boolean isPrimeiroGeradoAuto = false;

	public JuncaoAcaoPromocional(DescontoVolume bonificacaoVolume) {
		this.bonificacaoVolume = bonificacaoVolume;
	}

	public JuncaoAcaoPromocional(Promocao promocao) {
		this.promocao = promocao;
	}

	public boolean isBonificacaoVolume() {
		return bonificacaoVolume != null;
	}

	public DescontoVolume getBonificacaoVolume() {
		return bonificacaoVolume;
	}

	public Promocao getPromocao() {
		return promocao;
	}

	public String getDescricao() {
		String descricao = isBonificacaoVolume() ? bonificacaoVolume.getDESCRICAO() : promocao.getPromocaoCAB().getOBS();
		return descricao == null ? "" : descricao;
	}

	/** Descontos e bonificacoes escolhidos pelo vendedor, depois as promocoes de tabela, por ultimo as bonificacoes geradas automaticamente. */
	public Integer getOrdem() {
		if (!isBonificacaoVolume()) return 1;
		return "S".equals(bonificacaoVolume.getGERADO_AUTO()) ? 2 : 0;
	}
}
