package br.com.dravotec.mobile3.beans;

/**
 * Par codigo do produto / quantidade escolhida numa acao promocional.
 */
public class CodQtd {
	public String cod;
	public Integer qtd;

	public CodQtd(String cod, int qtd) {
		this.cod = cod;
		this.qtd = qtd;
	}
}
