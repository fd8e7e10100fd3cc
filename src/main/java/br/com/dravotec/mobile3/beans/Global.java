package br.com.dravotec.mobile3.beans;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import br.com.dravotec.mobile3.MainActivity;
import br.com.dravotec.mobile3.bd.DBCarga;
import br.com.dravotec.mobile3.bd.DBCheckin;
import br.com.dravotec.mobile3.bd.DBUsuario;
import br.com.dravotec.mobile3.validacoes.f;

import com.embarcadero.javaandroid.DSRESTConnection;

import java.io.File;
import java.net.URL;
import java.util.Date;

/**
 * Estado do app em memoria: a sessao (Usuario, Empresa, Configuracao), a venda e a agenda em edicao e a carga
 * ativa. A sessao fica em SharedPreferences "INFORMACOES_LOGIN_AUTOMATICO" (chave COD_FUNC) e os registros no banco.
 */
public class Global {

    public static final String PREFERENCIAS_LOGIN = "INFORMACOES_LOGIN_AUTOMATICO";

    private static Global global;

    public Venda venda;
    public Agenda agenda;

    private Usuario usuario;
    private Empresa empresa;
    private Configuracao configuracao;
    private Carga carga;
    private boolean debugging = false;

    public static synchronized Global getGlobal() {
        if (global == null) global = new Global();
        return global;
    }

    /* ---------------- sessao ---------------- */

    /** Traz a sessao gravada de volta; sem sessao abre o login (MainActivity). */
    public static void verificaLogin() {
        Global g = getGlobal();
        if (g.usuario != null && g.empresa != null) return;
        if (g.restaurarSessao()) return;
        Context context = App.getInstance();
        if (context == null) return;
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /** Carrega do banco o vendedor, sua empresa e a configuracao; false quando o vendedor nao esta gravado. */
    public boolean carregarSessao(String codFunc) {
        if (codFunc == null || codFunc.isEmpty()) return false;
        Usuario u = new DBUsuario().getUsuario(codFunc);
        if (u == null) return false;
        Empresa e = Empresa.carregar(u.getCOD_EMP());
        if (e == null) return false;
        usuario = u;
        empresa = e;
        configuracao = Configuracao.carregar();
        carga = null;
        return true;
    }

    private boolean restaurarSessao() {
        Context context = App.getInstance();
        if (context == null) return false;
        SharedPreferences pref = context.getSharedPreferences(PREFERENCIAS_LOGIN, Context.MODE_PRIVATE);
        return carregarSessao(pref.getString("COD_FUNC", null));
    }

    /** true (e avisa) quando a ultima sincronizacao nao foi hoje. */
    public static boolean isDesatualizado() {
        Date dataSincro = getGlobal().getConfiguracao().getDATA_SINCRO2();
        String hoje = f.converterDateEmStringFormatoBanco(new Date());
        boolean desatualizado = dataSincro == null || !hoje.equals(f.converterDateEmStringFormatoBanco(dataSincro));
        if (desatualizado && App.getInstance() != null) {
            f.exibeAlertaRapido(App.getInstance(), "Dados desatualizados. Por favor, sincronize.");
        }
        return desatualizado;
    }

    public Usuario getUsuario() {
        if (usuario == null) restaurarSessao();
        return usuario;
    }

    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }

    public Empresa getEmpresa() {
        if (empresa == null) restaurarSessao();
        return empresa;
    }

    public void setEmpresa(Empresa empresa) {
        this.empresa = empresa;
        this.carga = null;
    }

    /** Nunca null: sem configuracao gravada devolve a padrao. */
    public Configuracao getConfiguracao() {
        if (configuracao == null) configuracao = Configuracao.carregar();
        return configuracao;
    }

    public void setConfiguracao(Configuracao configuracao) {
        this.configuracao = configuracao;
    }

    public boolean isDebugging() {
        return debugging;
    }

    public void setDebugging(boolean debugging) {
        this.debugging = debugging;
    }

    /* ---------------- servidor ---------------- */

    public DSRESTConnection getConnection(Context context) {
        return getConnection(context, 0, 0);
    }

    /** Conexao DataSnap com o servidor da configuracao (ULTIMO_IP "host[:porta]"); tempos 0 ficam os padroes. */
    public DSRESTConnection getConnection(Context context, int connectionTimeout, int communicationTimeout) {
        DSRESTConnection connection = new DSRESTConnection();
        try {
            URL url = new URL(f.urlSite(getConfiguracao().getULTIMO_IP()));
            connection.setHost(url.getHost());
            connection.setPort(url.getPort() > 0 ? url.getPort() : App.PORTA_SERVIDOR);
        } catch (Exception e) {
            connection.setHost(App.ENDERECO_SERVIDOR);
            connection.setPort(App.PORTA_SERVIDOR);
        }
        if (connectionTimeout > 0) connection.setConnectionTimeout(connectionTimeout);
        if (communicationTimeout > 0) connection.setCommunicationTimeout(communicationTimeout);
        return connection;
    }

    /* ---------------- carga, checkin, recebimento ---------------- */

    /** A carga ativa da empresa (CARGA_ATIVA), lida do banco na primeira chamada; null quando nao ha. */
    public Carga getCarga() {
        Empresa e = getEmpresa();
        String ativa = e == null || e.getCARGA_ATIVA() == null ? "" : e.getCARGA_ATIVA();
        // a carga aberta ou fechada desde a ultima leitura (CARGA_ATIVA mudou) e lida de novo
        if (carga == null || !ativa.equals(carga.getCOD_BORD())) {
            carga = ativa.isEmpty() ? null : new DBCarga().getCarga(ativa);
        }
        return carga;
    }

    public boolean existeCargaAtiva() {
        return getCarga() != null;
    }

    /** Esquece a carga em memoria; a proxima getCarga() le de novo do banco. */
    public void limparCarga() {
        carga = null;
    }

    public boolean recebimentoLiberado() {
        Empresa e = getEmpresa();
        Usuario u = getUsuario();
        return e != null && u != null && "S".equals(e.getVENDA_VOLANTE()) && u.usuarioPossuiPermissaoRecebimento();
    }

    public boolean checkinObrigatorio() {
        Empresa e = getEmpresa();
        return e != null && e.checkinObrigatorio();
    }

    /** O checkin em andamento, ou null. */
    public Checkin getCheckin() {
        return new DBCheckin().getChekin();
    }

    /** Local de estoque da empresa (SOL). */
    public LocalEstoque getLocalEstoque() {
        Empresa e = getEmpresa();
        return new LocalEstoque(e == null || e.getLOCAL_ESTOQUE() == null ? "" : e.getLOCAL_ESTOQUE());
    }

    public static class LocalEstoque {
        private final String DESCRICAO;

        public LocalEstoque(String descricao) {
            this.DESCRICAO = descricao;
        }

        public String getDESCRICAO() {
            return DESCRICAO;
        }
    }

    /* ---------------- pastas e versao ---------------- */

    private File pasta(String nome) {
        File pasta = new File(App.getInstance().getFilesDir(), nome);
        if (!pasta.exists()) pasta.mkdirs();
        return pasta;
    }

    public File getPastaImagens() {
        return pasta("imagens");
    }

    public File getPastaImagens(String arquivo) {
        return new File(getPastaImagens(), arquivo);
    }

    public File getPastaAnexos() {
        return pasta("anexos");
    }

    public File getPastaAnexos(String arquivo) {
        return new File(getPastaAnexos(), arquivo);
    }

    public String getAppVersao() {
        try {
            Context context = App.getInstance();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            return "";
        }
    }
}
