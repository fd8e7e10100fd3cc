/*
 * Describes one payment received against a title, tied to a carga by COD_BORD, along with the
 * fixed list of payment forms it may use. formasPagamento builds the list, and getFormaPagDesc
 * scans it to turn a stored code into its label. The remaining members are plain accessors with no
 * checks.
 */
package br.com.dravotec.mobile3.beans;

import java.util.ArrayList;
import java.util.Date;

/**
 * Recebimento de um título feito com a carga ativa (tabela MOV_CARGA), enviado pela sincronização
 * como "Títulos Recebidos".
 */
public class MovCarga {
	/**
	 * The code for cash, and the first entry formasPagamento adds.
	 */
	public static final String FORMA_DINHEIRO = "D";

	/** Formas de pagamento de um recebimento; só "D" conta como dinheiro nos totais da carga. */
	public static ArrayList<AutoCompleteItem> formasPagamento() {
		// A new list is built on each call, so a caller that changes it does not affect later
		// calls.
		ArrayList<AutoCompleteItem> formas = new ArrayList<AutoCompleteItem>();
		formas.add(new AutoCompleteItem(FORMA_DINHEIRO, "DINHEIRO"));
		formas.add(new AutoCompleteItem("C", "CHEQUE"));
		formas.add(new AutoCompleteItem("T", "CARTÃO"));
		formas.add(new AutoCompleteItem("P", "PIX"));
		return formas;
	}

	public static String getFormaPagDesc(String forma) {
		// Matches with i.getKey().equals(forma), so "T" returns "CARTÃO", and a null forma matches
		// no entry and falls through.
		for (AutoCompleteItem i : formasPagamento()) if (i.getKey().equals(forma)) return i.getValor();
		// An unknown code comes back unchanged, so "X" gives "X"; null gives an empty string.
		return forma == null ? "" : forma;
	}

	private int ID_MOV_CARGA;
	private String CODIGO;
	private String COD_BORD;
	private String CD_CONT_RC;
	private String Cli_cod_cli;
	private String Cli_nome;
	private String NR_DOC;
	private double VALOR;
	private String FORMA_PAG;
	private String ANTIGO;
	private Date DATA;
	private int ID_VENDA;
	private String SINCRONIZADO;

	public MovCarga() {
	}

	public int getID_MOV_CARGA() { return ID_MOV_CARGA; }
	public void setID_MOV_CARGA(int iD_MOV_CARGA) { ID_MOV_CARGA = iD_MOV_CARGA; }
	public String getCODIGO() { return CODIGO; }
	public void setCODIGO(String cODIGO) { CODIGO = cODIGO; }
	public String getCOD_BORD() { return COD_BORD; }
	public void setCOD_BORD(String cOD_BORD) { COD_BORD = cOD_BORD; }
	public String getCD_CONT_RC() { return CD_CONT_RC; }
	public void setCD_CONT_RC(String cD_CONT_RC) { CD_CONT_RC = cD_CONT_RC; }
	public String getCli_cod_cli() { return Cli_cod_cli; }
	public void setCli_cod_cli(String cli_cod_cli) { Cli_cod_cli = cli_cod_cli; }
	public String getCli_nome() { return Cli_nome; }
	public void setCli_nome(String cli_nome) { Cli_nome = cli_nome; }
	public String getNR_DOC() { return NR_DOC; }
	public void setNR_DOC(String nR_DOC) { NR_DOC = nR_DOC; }
	public double getVALOR() { return VALOR; }
	public void setVALOR(double vALOR) { VALOR = vALOR; }
	public String getFORMA_PAG() { return FORMA_PAG; }
	public void setFORMA_PAG(String fORMA_PAG) { FORMA_PAG = fORMA_PAG; }
	public String getANTIGO() { return ANTIGO; }
	public void setANTIGO(String aNTIGO) { ANTIGO = aNTIGO; }
	public Date getDATA() { return DATA; }
	public void setDATA(Date dATA) { DATA = dATA; }
	public int getID_VENDA() { return ID_VENDA; }
	public void setID_VENDA(int iD_VENDA) { ID_VENDA = iD_VENDA; }
	public String getSINCRONIZADO() { return SINCRONIZADO; }
	public void setSINCRONIZADO(String sINCRONIZADO) { SINCRONIZADO = sINCRONIZADO; }
}
