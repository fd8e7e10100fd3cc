/*
 * Keeps one SQLiteOpenHelper per process, built lazily by getInstancia from App.getInstance().
 * When the file does not exist yet, onCreate runs every statement in TABELAS. Each static helper
 * fetches the writable database of that single instance, so other classes call update, delete,
 * query and the transaction methods on one connection. Other methods wipe the rows of all tables,
 * copy the database file out, and replace it with an imported file; after an import the next
 * getInstancia builds a fresh helper over the new file.
 */
package br.com.dravotec.mobile3.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.dravotec.mobile3.beans.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Banco local do app: um SQLiteOpenHelper unico, cujas tabelas guardam o que a sincronizacao recebe e o que o
 * vendedor cria. Os metodos estaticos usam sempre a mesma conexao, para que as transacoes dos passos da
 * sincronizacao valham para as gravacoes das classes DB*.
 */
public class BancoDeDados extends SQLiteOpenHelper {

    /**
     * The file name serves the helper, exportarBancoDeDados and importDatabase alike.
     */
    public static final String NOME = "sgimobile.db";
    /**
     * A higher value makes the helper call onUpgrade, which runs no statements, so files created
     * earlier keep their tables as they are.
     */
    public static final int VERSAO = 1;

    /**
     * onCreate executes these in array order, and only on a new file. Link tables have composite
     * primary keys, so replace-on-conflict overwrites a repeated pair instead of adding it.
     * AUTOINCREMENT tables get their ids from SQLite when the key is left out, which
     * DBAgenda.gravar relies on.
     */
    private static final String[] TABELAS = {
            "CREATE TABLE CARGA (ID_CARGA INTEGER PRIMARY KEY, COD_BORD TEXT, COD_EMP INTEGER, COD_VEND TEXT, NOME_RESP TEXT, OBS1 TEXT, OBS2 TEXT, OBS3 TEXT, DATA TEXT, TIPO TEXT, STATUS TEXT)",
            "CREATE TABLE DESCONTO_VOLUME_AGRUP_INTERNO2 (ID_DESCONTO_VOLUME INTEGER, COD_AGR TEXT, PRIMARY KEY (ID_DESCONTO_VOLUME, COD_AGR))",
            "CREATE TABLE DESCONTO_VOLUME_FORM_PAG (ID_DESCONTO_VOLUME INTEGER, COD_FORM TEXT, PRIMARY KEY (ID_DESCONTO_VOLUME, COD_FORM))",
            "CREATE TABLE DESCONTO_VOLUME_PROD (ID_DESCONTO_VOLUME INTEGER, COD_PROD TEXT, PRIMARY KEY (ID_DESCONTO_VOLUME, COD_PROD))",
            "CREATE TABLE DESCONTO_VOLUME_TIPO_PAG (ID_DESCONTO_VOLUME INTEGER, TIPO_FAT TEXT, PRIMARY KEY (ID_DESCONTO_VOLUME, TIPO_FAT))",
            "CREATE TABLE DESCONTO_VOLUME_VENDEDOR (ID_DESCONTO_VOLUME INTEGER, COD_VEN TEXT, PRIMARY KEY (ID_DESCONTO_VOLUME, COD_VEN))",
            "CREATE TABLE EMP_LOGO (COD_EMP INTEGER PRIMARY KEY, LOGO TEXT, EXTENSAO TEXT)",
            "CREATE TABLE ERRO (ID_ERRO INTEGER PRIMARY KEY AUTOINCREMENT, CODIGO TEXT, ANDROID INTEGER, ARQUIVOS TEXT, MENSAGEM TEXT, APP TEXT, VERSAO_APP TEXT, BANCO INTEGER, DATA_HORA TEXT, SINCRONIZADO TEXT, DISPOSITIVO TEXT, COD_FUNC TEXT, COD_EMP INTEGER)",
            "CREATE TABLE EXPOSITOR (ID_EXPOSITOR INTEGER PRIMARY KEY, DESCRICAO TEXT, SITUACAO TEXT, IMAGEM TEXT)",
            "CREATE TABLE VERBA (ID_VERBA INTEGER PRIMARY KEY, DESCRICAO TEXT, STATUS TEXT, COD_VEND TEXT, VALOR REAL, COD_EMP INTEGER, COD_CLI TEXT, DATA_VERBA TEXT)",
            "CREATE TABLE FORM_PAG (COD_FORM TEXT PRIMARY KEY, DESCRICAO TEXT, VERBA REAL)",
            "CREATE TABLE VENDA_CAB (ID_VENDA INTEGER PRIMARY KEY AUTOINCREMENT, CODIGO TEXT, TIPO_FAT TEXT, COD_FORM TEXT, COD_CLI TEXT, STATUS TEXT, DATA_PEDIDO TEXT, SIT_CARGA TEXT, ST_VENDA TEXT, COD_VEN TEXT, ID_VERBA_PAI INTEGER, COD_EMP INTEGER, CALC_TOTAL_PEDIDO REAL, TABELA INTEGER, ACRE_TABELA REAL, ID_TIPO_NOTA INTEGER, TURNO_ENTREGA TEXT, DATA_FATURADO TEXT)",
            "CREATE TABLE VENDA_ITN (ID_VENDA_ITN INTEGER PRIMARY KEY AUTOINCREMENT, ID_VENDA INTEGER, COD_PROD TEXT, TIPO TEXT, QTD REAL, PRECO REAL, DESC_PERC REAL, VERBA REAL, PRECO_VERBA REAL, GERAR_VERBA TEXT, ID_COMBO_ITN INTEGER, ID_DESCONTO_VOLUME INTEGER, PRECO_TABELA REAL, PRECO_PRODUTO REAL, ID_PROMOCAO_CAB INTEGER, ID_PROMOCAO_ITN INTEGER)",
            "CREATE TABLE STATUS_ENTREGA (ID_STATUS_ENTREGA INTEGER PRIMARY KEY AUTOINCREMENT, CODIGO_VENDA TEXT, DESCRICAO TEXT, DATA TEXT, POR TEXT)",
            "CREATE TABLE CLIENTES (COD_CLI TEXT PRIMARY KEY, NOME_CLI TEXT, FANT_CLI TEXT, COD_VEN TEXT, CNPJ_CPF TEXT, ENDERECO TEXT, NUMERO TEXT, BAIRRO TEXT, COD_CIDADE TEXT, CIDADE TEXT, UF TEXT, CEP TEXT, FONE TEXT, EMAIL TEXT, COD_GRUP TEXT, LATITUDE REAL, LONGITUDE REAL, SITUACAO TEXT, SINCRONIZADO TEXT, COD_REG TEXT)",
            "CREATE TABLE ROTA (ID_ROTA INTEGER PRIMARY KEY, DESCRICAO TEXT, DATA TEXT, COD_VEN TEXT)",
            "CREATE TABLE CLI_ROTA (ID_ROTA INTEGER, COD_CLI TEXT, ORDEM INTEGER, PRIMARY KEY (ID_ROTA, COD_CLI))",
            "CREATE TABLE AGENDA (ID INTEGER PRIMARY KEY AUTOINCREMENT, COD_CLI TEXT, DATA TEXT, HORA TEXT, TITULO TEXT, META REAL, STATUS TEXT, COD_VEN TEXT, COD_FUNC_CADASTRO TEXT, SINCRONIZADO TEXT)",
            "CREATE TABLE CHECKIN (ID_CHECKIN INTEGER PRIMARY KEY AUTOINCREMENT, COD_CLI TEXT, COD_FUNC TEXT, DATA_INICIO TEXT, DATA_FIM TEXT, LATITUDE REAL, LONGITUDE REAL)",
            "CREATE TABLE CLI_CONTATO (CODIGO TEXT PRIMARY KEY, COD_CLI TEXT, NOME TEXT, FONE TEXT, EMAIL TEXT, CARGO TEXT, SINCRONIZADO TEXT)",
            "CREATE TABLE PRODUTOS (COD_PROD TEXT PRIMARY KEY, DESCRICAO TEXT, UNIDADE TEXT, COD_FORN TEXT, COD_GRUP TEXT, COD_SGRUP TEXT, COD_MARCA TEXT, PREC_V_01 REAL, PREC_V_02 REAL, PREC_V_03 REAL, ESTOQUE_B REAL, ESTOQUE_D REAL, UN_PDV REAL, APENAS_COM_NOTA TEXT, EAN TEXT, DUN14 TEXT, IMAGEM TEXT, TIPOS TEXT, VERBA REAL, MULTIPLO_VENDA REAL, QTD_CAIXA INTEGER)",
            "CREATE TABLE FORNECEDOR (COD_FORN TEXT PRIMARY KEY, NOME_FAN TEXT, RAZAO_SOC TEXT, BLOQ_VENDEDOR TEXT, BLOQ_CIDADE TEXT)",
            "CREATE TABLE GRUPO_PRODUTO (COD_GRUP TEXT PRIMARY KEY, DESCRICAO TEXT)",
            "CREATE TABLE SUBGRUPO (COD_SGRUP TEXT PRIMARY KEY, COD_GRUP TEXT, DESCRICAO TEXT)",
            "CREATE TABLE GRUPO_CLIENTES (COD_GRUP TEXT PRIMARY KEY, DESCRICAO TEXT)",
            "CREATE TABLE MARCA (COD_MARCA TEXT PRIMARY KEY, DESCRICAO TEXT)",
            "CREATE TABLE TIPO_PAGAMENTO (TIPO_FAT TEXT PRIMARY KEY, DESCRICAO TEXT)",
            "CREATE TABLE TIPO_NOTA (ID_TIPO_NOTA INTEGER PRIMARY KEY, DESCRICAO TEXT)",
            "CREATE TABLE VEN_TAB (COD_VEN TEXT, TABELA INTEGER, PRIMARY KEY (COD_VEN, TABELA))",
            "CREATE TABLE VENDA_CASADA (ID_VENDA_CASADA INTEGER PRIMARY KEY, COD_PROD TEXT, COD_PROD_CASADO TEXT, QTD REAL)",
            "CREATE TABLE CIDADE (COD_CID TEXT PRIMARY KEY, NOM_CID TEXT, UF TEXT)",
            "CREATE TABLE REGIAO (COD_REG TEXT PRIMARY KEY, NOM_REG TEXT, COD_VEN TEXT)",
            "CREATE TABLE META (ID_META INTEGER PRIMARY KEY, DESCRICAO TEXT, DATA_INICIAL TEXT, DATA_FINAL TEXT, VALOR REAL)",
            "CREATE TABLE META2 (ID_META2 INTEGER PRIMARY KEY, DESCRICAO TEXT, DATA_INICIAL TEXT, DATA_FINAL TEXT, COD_FORN TEXT, COD_PROD TEXT, VALOR REAL)",
            "CREATE TABLE META_SITE (ID_META INTEGER PRIMARY KEY, DESCRICAO TEXT, DATA_INICIAL TEXT, DATA_FINAL TEXT, VALOR REAL, VENDIDO REAL)",
            "CREATE TABLE DESCONTO_VOLUME (ID_DESCONTO_VOLUME INTEGER PRIMARY KEY, DESCRICAO TEXT, TIPO TEXT, DATA_INICIAL TEXT, DATA_FINAL TEXT, QTD_MINIMA REAL, QTD_BONIFICADA REAL, DESC_PERC REAL, COD_AGR TEXT, IMAGEM TEXT, GERADO_AUTO TEXT)",
            "CREATE TABLE AGRUP_PROD (COD_AGR TEXT, COD_PROD TEXT, PRIMARY KEY (COD_AGR, COD_PROD))",
            "CREATE TABLE PROMOCAO_CAB (ID_PROMOCAO_CAB INTEGER PRIMARY KEY, OBS TEXT, TABELA INTEGER, DATA_INICIAL TEXT, DATA_FINAL TEXT)",
            "CREATE TABLE PROMOCAO_ITN (ID_PROMOCAO_ITN INTEGER PRIMARY KEY, ID_PROMOCAO_CAB INTEGER, COD_PROD TEXT)",
            "CREATE TABLE CARGA_ITN (ID_CARGA_ITN INTEGER PRIMARY KEY, COD_BORD TEXT, COD_PROD TEXT, QTD REAL)",
            "CREATE TABLE CONTAS_RECEBER (CD_CONT_RC TEXT PRIMARY KEY, COD_CLI TEXT, NR_DOC TEXT, COD_VEN TEXT, DT_EMISSAO TEXT, DT_VENC TEXT, VALOR REAL, VL_RECEBIDO REAL, ID_VENDA INTEGER, SINCRONIZADO TEXT)",
            "CREATE TABLE MOV_CARGA (ID_MOV_CARGA INTEGER PRIMARY KEY AUTOINCREMENT, CODIGO TEXT, COD_BORD TEXT, CD_CONT_RC TEXT, COD_CLI TEXT, NOME_CLI TEXT, NR_DOC TEXT, VALOR REAL, FORMA_PAG TEXT, ANTIGO TEXT, DATA TEXT, ID_VENDA INTEGER, SINCRONIZADO TEXT)",
            "CREATE TABLE FUNIL_VENDAS (COD_FUNIL_VENDAS TEXT PRIMARY KEY, COD_FUNC TEXT, COD_CLI TEXT, FANT_CLI TEXT, COD_PROD TEXT, PRODUTO_DESC TEXT, PRODUTO_CLASSE TEXT, ID_FUNIL_VENDAS_ETAPA INTEGER, SITUACAO TEXT, PERDA TEXT, ID_FUNIL_VENDAS_MT_PERDA INTEGER, MOTIVO_PERDA TEXT, PLANO_ACAO TEXT, CENARIO TEXT, ULTIMO_CONTATO TEXT, PROXIMO_CONTATO TEXT, SINCRONIZADO TEXT)",
            "CREATE TABLE FUNIL_VENDAS_ETAPA (ID_FUNIL_VENDAS_ETAPA INTEGER PRIMARY KEY, DESCRICAO TEXT, ORDEM INTEGER)",
            "CREATE TABLE FUNIL_VENDAS_MT_PERDA (ID_FUNIL_VENDAS_MT_PERDA INTEGER PRIMARY KEY, DESCRICAO TEXT)",
            "CREATE TABLE FUNIL_VENDAS_REG (ID_FUNIL_VENDAS_REG INTEGER PRIMARY KEY AUTOINCREMENT, CODIGO TEXT UNIQUE, COD_FUNIL_VENDAS TEXT, COD_FUNC TEXT, CENARIO TEXT, ID_FUNIL_VENDAS_ETAPA INTEGER, PLANO_ACAO TEXT, DATA_CONTATO TEXT, SITUACAO_FUNIL TEXT, FECHAMENTO_FUNIL TEXT, ID_MOTIVO_PERDA_FUNIL INTEGER, DESCRICAO_PERDA_FUNIL TEXT, PROXIMO_CONTATO TEXT, FOTO TEXT, SINCRONIZADO TEXT)",
            "CREATE TABLE FUNIL_VENDAS_FEEDBACK (ID_FUNIL_VENDAS_FEEDBACK INTEGER PRIMARY KEY AUTOINCREMENT, CODIGO TEXT, COD_FUNIL_VENDAS TEXT, COD_FUNC TEXT, FEEDBACK TEXT, DATA TEXT, SINCRONIZADO TEXT)",
            "CREATE TABLE USUARIO (COD_FUNC TEXT PRIMARY KEY, APELIDO TEXT, NOME_FUNC TEXT, SENHA TEXT, COD_EMP INTEGER, PERMISSAO_VENDA TEXT, PERMISSAO_RECEBIMENTO TEXT)",
            "CREATE TABLE EMPRESA (COD_EMP INTEGER PRIMARY KEY, CLIENTE TEXT, FANTASIA TEXT, PASTA_SITE TEXT, LOCAL_ESTOQUE TEXT, CARGA_ATIVA TEXT, VENDA_VOLANTE TEXT, BLOQ_ROTA TEXT, VERBA_NEGATIVA TEXT, CHECKIN_OBRIGATORIO TEXT, FUNIL_VENDAS TEXT, VENDEDOR_ESCOLHE_TIPO_NOTA TEXT, VALIDA_QTD_ACAO_PROMOCIONAL TEXT, USA_META2 TEXT, CALCULO_VERBA TEXT, BONIF_DESCONSIDERA_MULTIPLO TEXT, BLOQ_VEN_TAB TEXT, ZERA_BONIFICACAO TEXT, ZERA_PRECO_TABELA_BONIF TEXT, ZERA_PRECO_VERBA_BONIF TEXT, LIBERA_VERBA_ENVIO TEXT, LIBERA_VERBA_FATURAMENTO TEXT, LIBERA_VERBA_FINANCEIRO TEXT, LIBERA_VERBA_CARGA TEXT, DESCONTO_VOLUME2 TEXT, CONTROLA_ESTOQUE_DEPOSITO TEXT, BLOQ_VEND_REGIAO TEXT, PERCENTUAL_ME REAL, MESES_PRODUTOS_VENDAS INTEGER, DISTANCIA_MINIMA_CLIENTES INTEGER)",
            "CREATE TABLE CONFIGURACAO (ID_CONFIGURACAO INTEGER PRIMARY KEY, ULTIMO_IP TEXT, IP_SGI TEXT, NR_REGISTROS TEXT, FOTO TEXT, TIPO_DESCONTO TEXT, ERRO_SINCRONIZACAO TEXT, DATA_SINCRO TEXT, DATA_SINCRO2 TEXT, TIPO_SINCRONIZACAO TEXT, TIPO_MAPA TEXT)",
            "CREATE TABLE ANEXO (CODIGO TEXT PRIMARY KEY, ID_ANEXO INTEGER, DESCRICAO TEXT, NOME_ARQ TEXT, NOME_ARQ_ANDROID TEXT, COD_CLI TEXT, COD_FORN TEXT, COD_FUNC TEXT, NOME_FUNC TEXT, SINCRONIZADO TEXT, DT_CADASTRO TEXT)",
            // fim das tabelas
    };

    /**
     * Set on first use by getInstancia and reset to null by importDatabase so the next call opens
     * the replaced file.
     */
    private static BancoDeDados instancia;

    /**
     * Private, so getInstancia is the only way in.
     */
    private BancoDeDados(Context context) {
        super(context, NOME, null, VERSAO);
    }

    /**
     * synchronized so two threads arriving at the first call cannot build two helpers over the
     * same file.
     */
    public static synchronized BancoDeDados getInstancia() {
        if (instancia == null) {
            instancia = new BancoDeDados(App.getInstance());
        }
        return instancia;
    }

    /**
     * The helper caches the open database, so every call returns the same connection. The first
     * call may create the file and run onCreate.
     */
    private static SQLiteDatabase db() {
        return getInstancia().getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate inside a transaction, so if one statement fails, none of
        // the tables remain. The statements have no IF NOT EXISTS, so this only works on an empty
        // file.
        for (String sql : TABELAS) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** INSERT OR (conflito) da linha; devolve o rowid, ou -1 em caso de erro. */
    public static long update(String tabela, String nullColumnHack, ContentValues valores, int conflito) {
        // Despite the name this is an insert. With CONFLICT_REPLACE a row with the same key is
        // deleted and inserted again, so columns missing from valores end up null or default
        // rather than keeping their old value.
        return db().insertWithOnConflict(tabela, nullColumnHack, valores, conflito);
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public static Cursor query(String sql) {
        return db().rawQuery(sql, null);
    }

    /**
     * args bind to the ? marks in order.
     */
    public static Cursor query(String sql, String... args) {
        return db().rawQuery(sql, args);
    }

    public static int delete(String tabela, String where, String[] args) {
        // Returns the number of rows deleted; a null where removes every row.
        return db().delete(tabela, where, args);
    }

    public static void execSQL(String sql) {
        db().execSQL(sql);
    }

    /**
     * args bind to the ? marks in order.
     */
    public static void execSQL(String sql, Object... args) {
        db().execSQL(sql, args);
    }

    public static void execSQLTryCatch(String sql) {
        // Errors are printed and swallowed, so a failing statement does not stop the caller.
        try {
            db().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each begin must be matched by endTransaction; endTransaction commits only if
     * setTransactionSuccessful was called after the begin, otherwise everything since the begin is
     * rolled back.
     */
    public static void beginTransaction() {
        db().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        db().setTransactionSuccessful();
    }

    public static void endTransaction() {
        db().endTransaction();
    }

    /** Apaga as linhas de todas as tabelas; as tabelas ficam. */
    public void limparBancoDeDados(String[] manter) {
        // Unlike the static helpers this uses the instance it is called on.
        SQLiteDatabase db = getWritableDatabase();
        ArrayList<String> tabelas = new ArrayList<>();
        // Table names come from sqlite_master, leaving out SQLite's internal tables and Android's
        // android_metadata.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null);
        while (c.moveToNext()) {
            tabelas.add(c.getString(0));
        }
        // The names are collected and the cursor closed before any delete runs.
        c.close();
        for (String tabela : tabelas) {
            // A null manter clears every table. Names are matched exactly and case-sensitively, so
            // a table is kept only if its name appears in manter as stored.
            if (manter == null || !java.util.Arrays.asList(manter).contains(tabela)) {
                // A null where removes all rows but keeps the table. sqlite_sequence is among the
                // names excluded above, so AUTOINCREMENT counters keep counting from their old
                // values.
                db.delete(tabela, null, null);
            }
        }
    }

    /** Copia o arquivo do banco para a pasta de downloads do app com o nome dado. */
    public boolean exportarBancoDeDados(Context context, String nomeArquivo) {
        try {
            // The copy goes to the root of the app-specific external files directory under
            // nomeArquivo.
            File pasta = context.getExternalFilesDir(null);
            copiar(context.getDatabasePath(NOME), new File(pasta, nomeArquivo));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Substitui o banco do app pelo arquivo dado; o app deve ser reiniciado em seguida. */
    public boolean importDatabase(String caminho) throws IOException {
        File origem = new File(caminho);
        // A missing source returns false and leaves the current database untouched.
        if (!origem.exists()) {
            return false;
        }
        // The helper is closed so the file is not held open while it is overwritten. Clearing
        // instancia makes the next getInstancia open the copied file instead of this closed
        // helper.
        close();
        instancia = null;
        copiar(origem, App.getInstance().getDatabasePath(NOME));
        return true;
    }

    private static void copiar(File origem, File destino) throws IOException {
        // Creates the destination folder if it is missing.
        destino.getParentFile().mkdirs();
        // try-with-resources closes both streams even when a read or write fails. FileOutputStream
        // truncates an existing destination first.
        try (InputStream in = new FileInputStream(origem); OutputStream out = new FileOutputStream(destino)) {
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at end of file, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
    }
}
