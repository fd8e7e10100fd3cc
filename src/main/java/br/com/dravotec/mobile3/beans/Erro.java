/*
 * Builds a record for the ERRO error log. The constructor sets only where and what happened.
 * salvar fills in the device model and SDK level, the app name and version, the database version,
 * the time, the sync flag and, when a context exists, the current user's COD_FUNC and company. It
 * then asks DBErro whether the record already exists and inserts it only if not.
 */
package br.com.dravotec.mobile3.beans;

import android.content.Context;
import android.os.Build;

import br.com.dravotec.mobile3.bd.BancoDeDados;
import br.com.dravotec.mobile3.bd.DBErro;
import br.com.dravotec.mobile3.validacoes.f;

import java.util.Date;

/**
 * Registro do log de erros (tabela ERRO), enviado ao servidor pela sincronizacao.
 */
public class Erro {

    private int ID_ERRO;
    private String CODIGO;
    private int ANDROID;
    private String ARQUIVOS;
    private String MENSAGEM;
    private String APP;
    private String VERSAO_APP;
    private int BANCO;
    private Date DATA_HORA;
    private String SINCRONIZADO;
    private String DISPOSITIVO;
    private String COD_FUNC;
    private int COD_EMP;

    public Erro() {
    }

    /** arquivos: onde ocorreu (tela, classe); mensagem: o que ocorreu. */
    public Erro(String arquivos, String mensagem) {
        this.ARQUIVOS = arquivos;
        this.MENSAGEM = mensagem;
    }

    /**
     * Completa os dados do aparelho, do app e da sessao e grava, a menos que a mesma mensagem ja esteja no log.
     */
    public long salvar() {
        // When App has no instance, the session lookup below is skipped, so COD_FUNC stays null
        // and COD_EMP stays 0.
        Context context = App.getInstance();
        // Fields guarded by a null check keep values set before salvar, such as CODIGO,
        // VERSAO_APP, DATA_HORA and SINCRONIZADO. ANDROID, APP, BANCO and DISPOSITIVO are
        // overwritten on every call.
        if (CODIGO == null) CODIGO = f.gerarCodigoUnico();
        ANDROID = Build.VERSION.SDK_INT;
        APP = "sgimobile";
        if (VERSAO_APP == null) VERSAO_APP = Global.getGlobal().getAppVersao();
        BANCO = BancoDeDados.VERSAO;
        if (DATA_HORA == null) DATA_HORA = new Date();
        if (SINCRONIZADO == null) SINCRONIZADO = "N";
        DISPOSITIVO = Build.MANUFACTURER + " " + Build.MODEL;
        // COD_EMP is filled only inside this block. If a caller already set COD_FUNC, the company
        // code is not taken from Global.
        if (context != null && COD_FUNC == null) {
            Usuario usuario = Global.getGlobal().getUsuario();
            Empresa empresa = Global.getGlobal().getEmpresa();
            if (usuario != null) COD_FUNC = usuario.getCOD_FUNC();
            if (empresa != null) COD_EMP = empresa.getCOD_EMP();
        }
        DBErro dbErro = new DBErro();
        // Returns 0 without writing when DBErro reports the record as existing. Otherwise it
        // returns the result of gravarErro.
        if (dbErro.erroJaExiste(this, true)) return 0;
        return dbErro.gravarErro(this);
    }

    public int getID_ERRO() { return ID_ERRO; }
    public void setID_ERRO(int ID_ERRO) { this.ID_ERRO = ID_ERRO; }
    public String getCODIGO() { return CODIGO; }
    public void setCODIGO(String CODIGO) { this.CODIGO = CODIGO; }
    public int getANDROID() { return ANDROID; }
    public void setANDROID(int ANDROID) { this.ANDROID = ANDROID; }
    public String getARQUIVOS() { return ARQUIVOS; }
    public void setARQUIVOS(String ARQUIVOS) { this.ARQUIVOS = ARQUIVOS; }
    public String getMENSAGEM() { return MENSAGEM; }
    public void setMENSAGEM(String MENSAGEM) { this.MENSAGEM = MENSAGEM; }
    public String getAPP() { return APP; }
    public void setAPP(String APP) { this.APP = APP; }
    public String getVERSAO_APP() { return VERSAO_APP; }
    public void setVERSAO_APP(String VERSAO_APP) { this.VERSAO_APP = VERSAO_APP; }
    public int getBANCO() { return BANCO; }
    public void setBANCO(int BANCO) { this.BANCO = BANCO; }
    public Date getDATA_HORA() { return DATA_HORA; }
    public void setDATA_HORA(Date DATA_HORA) { this.DATA_HORA = DATA_HORA; }
    public String getSINCRONIZADO() { return SINCRONIZADO; }
    public void setSINCRONIZADO(String SINCRONIZADO) { this.SINCRONIZADO = SINCRONIZADO; }
    public String getDISPOSITIVO() { return DISPOSITIVO; }
    public void setDISPOSITIVO(String DISPOSITIVO) { this.DISPOSITIVO = DISPOSITIVO; }
    public String getCOD_FUNC() { return COD_FUNC; }
    public void setCOD_FUNC(String COD_FUNC) { this.COD_FUNC = COD_FUNC; }
    public int getCOD_EMP() { return COD_EMP; }
    public void setCOD_EMP(int COD_EMP) { this.COD_EMP = COD_EMP; }
}
