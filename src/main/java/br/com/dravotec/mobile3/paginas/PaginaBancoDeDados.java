/*
 * Maintenance page for the local database. One button wipes the data after a confirmation, logs
 * the action as an Erro record and closes the page; another exports the database under a random
 * file name and passes it to Validacoes.enviarBancoDeDadosPorEmail. Import is reached by tapping
 * the header repeatedly: after its dialog, a system file picker returns through onActivityResult,
 * the chosen file replaces the database and the app restarts.
 */
package br.com.dravotec.mobile3.paginas;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.bd.BancoDeDados;
import br.com.dravotec.mobile3.beans.App;
import br.com.dravotec.mobile3.beans.Erro;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.validacoes.FileUtil;
import br.com.dravotec.mobile3.validacoes.Validacoes;

import java.util.Date;
import java.util.Random;

public class PaginaBancoDeDados extends Activity {

    /**
     * Request code linking the picker started in selecionarArquivo to its result in
     * onActivityResult.
     */
    private final int SELECIONAR_ARQUIVO = 1;
    /**
     * Header taps counted toward the import prompt; reset to 0 when that prompt is answered either
     * way.
     */
    private int quantidadeDeCliques = 0;

    private Button btLimparDados;
    private Button btExportar;

    private TextView tvHeader;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pagina_banco_de_dados);

        // Ligando Activity com o DefaultActivityExceptionHandler
        if (!Global.getGlobal().isDebugging()) new DefaultActivityExceptionHandler(this);

        // Allows disk and network work on the main thread, where the export and import run
        // straight from click handlers.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        instanciarObjetos();

        eventoBotoes();

        eventoTextView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void instanciarObjetos() {
        this.btLimparDados = (Button) findViewById(R.id.btn_banco_de_dados_limpar);
        this.btExportar = (Button) findViewById(R.id.btn_banco_de_dados_exportar);
        this.tvHeader = (TextView) findViewById(R.id.tv_header_banco_dados);
    }

    public void eventoBotoes(){
        /*
         * Inicio: Evento de limpar dados do banco de dados
         * */
        btLimparDados.setOnClickListener(view -> {
            String mensagem = "ESTA AÇÃO NÃO PODERÁ SER DESFEITA. Tem certeza que deseja fazer isto?";
            Validacoes.exibeAlertaConfirmacao(PaginaBancoDeDados.this, mensagem, () -> {
                // The Erro record is saved after the data is cleared, and the page finishes right
                // after.
                BancoDeDados.getInstancia().limparBancoDeDados(null);
                Validacoes.exibeAlerta(getApplicationContext() , "Operação concluida!");
                new Erro("LIMPANDO DADOS", "Usuario limpou dados dados " + Validacoes.converterDateEmStringComHoraFormatoBanco(new Date())).salvar();
                finish();
            }, null, "Sim, tenho certeza", "Voltar");
        });
        /*
         * Fim: Evento de limpar dados do banco de dados
         * */

        /*
         * Inicio: Evento de Exportar banco de dados do banco de dados
         * */
        btExportar.setOnClickListener(view -> {
            if (!Validacoes.verificaPermissoes(PaginaBancoDeDados.this, 10, true)) return;
            // nextInt(100000) gives 0 to 99999, at most five digits, matching the width 5 passed
            // to lPad.
            String name = "sgimobile-" + Validacoes.lPad(""+new Random().nextInt(100000), 5, "0") +".db";
            if(BancoDeDados.getInstancia().exportarBancoDeDados(getApplicationContext(), name)){
                Validacoes.enviarBancoDeDadosPorEmail(PaginaBancoDeDados.this, name);
            }else{
                Validacoes.exibeAlerta(getApplicationContext(), "Falha ao exportar o banco de dados.");
            }
        });
        /*
         * Fim: Evento de Exportar banco de dados do banco de dados
         * */
    }

    private void selecionarArquivo(){
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        // Any MIME type is accepted, so the picker does not filter for database files.
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        try {
            startActivityForResult(Intent.createChooser(intent, "Selecione o arquivo..."), SELECIONAR_ARQUIVO);
        }
        catch (ActivityNotFoundException ex) {
            Validacoes.exibeAlerta(this, "Por favor instale um gerenciador de arquivos!");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only a RESULT_OK pick is handled; a cancel leaves the database unchanged. The
            // content URI is turned into a file path by FileUtil.getRealPath before import, and a
            // successful import restarts the app through App.restartApp.
            case SELECIONAR_ARQUIVO:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    try {
                        if (BancoDeDados.getInstancia().importDatabase(FileUtil.getRealPath(PaginaBancoDeDados.this, uri))) {
                            App.restartApp(PaginaBancoDeDados.this);
                        } else {
                            Validacoes.exibeAlerta(PaginaBancoDeDados.this, "Erro ao copiar banco");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Validacoes.exibeAlerta(PaginaBancoDeDados.this, "Falha ao copiar banco");
                    }
                } break;
            default: break;
        }
    }

    private void eventoTextView(){
        tvHeader.setOnClickListener(view -> {
            // The counter starts at 0 and rises by one per tap up to 8, so the ninth tap is the
            // first to open the import prompt.
            if(quantidadeDeCliques > 7){
                String mensagem = "Deseja importar um banco de dados?";
                Validacoes.exibeAlertaConfirmacao(PaginaBancoDeDados.this, mensagem, () -> {
                    selecionarArquivo();
                    quantidadeDeCliques = 0;
                }, () -> {quantidadeDeCliques = 0;}, "Importar", "Cancelar");
                return;
            }
            quantidadeDeCliques++;
        });
    }

}
