/*
 * Holds a display stand's id, description, status and image string through plain accessors that do
 * no conversion, so IMAGEM is kept exactly as it was set.
 */
package br.com.dravotec.mobile3.beans;

/**
 * Expositor (display) com a imagem que a sincronizacao traz.
 */
public class Expositor {

    private int ID_EXPOSITOR;
    private String DESCRICAO;
    private String SITUACAO;
    private String IMAGEM;

    public int getID_EXPOSITOR() { return ID_EXPOSITOR; }
    public void setID_EXPOSITOR(int ID_EXPOSITOR) { this.ID_EXPOSITOR = ID_EXPOSITOR; }
    public String getDESCRICAO() { return DESCRICAO; }
    public void setDESCRICAO(String DESCRICAO) { this.DESCRICAO = DESCRICAO; }
    public String getSITUACAO() { return SITUACAO; }
    public void setSITUACAO(String SITUACAO) { this.SITUACAO = SITUACAO; }
    public String getIMAGEM() { return IMAGEM; }
    public void setIMAGEM(String IMAGEM) { this.IMAGEM = IMAGEM; }
}
