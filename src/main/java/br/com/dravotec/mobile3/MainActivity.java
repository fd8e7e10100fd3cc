/*
 * Signs a vendor in from the server address, vendor code and password typed on this screen. entrar
 * checks the fields and saves the address into the global configuration. It then looks the vendor
 * up in the local USUARIO table and compares the password on the main thread. A vendor not found
 * locally goes to LoginServidor, a background task that posts code and password to the server,
 * stores the returned user, company and optional configuration, and on success calls back
 * abrirSessao. abrirSessao records the code in private preferences, loads the session, opens the
 * menu and finishes this activity, so Back does not return to login.
 */
package br.com.dravotec.mobile3;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import br.com.dravotec.mobile3.bd.DBUsuario;
import br.com.dravotec.mobile3.beans.Configuracao;
import br.com.dravotec.mobile3.beans.Empresa;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.Usuario;
import br.com.dravotec.mobile3.paginas.DefaultActivityExceptionHandler;
import br.com.dravotec.mobile3.paginas.PaginaMenu;
import br.com.dravotec.mobile3.paginas.PaginaMenuEstatico;
import br.com.dravotec.mobile3.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Login: o endereco do servidor, o codigo do vendedor e a senha. Um vendedor ja gravado confere a senha no banco;
 * um vendedor novo e conferido pelo servidor, que devolve o vendedor, a empresa e a configuracao.
 */
public class MainActivity extends Activity {

    private EditText etServidor;
    private EditText etCodigo;
    private EditText etSenha;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this runs ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (!Global.getGlobal().isDebugging()) new DefaultActivityExceptionHandler(this);

        etServidor = findViewById(R.id.et_login_servidor);
        etCodigo = findViewById(R.id.et_login_codigo);
        etSenha = findViewById(R.id.et_login_senha);
        // The field starts with the last address saved in the configuration, so it only needs
        // typing once.
        etServidor.setText(Global.getGlobal().getConfiguracao().getULTIMO_IP());

        ((Button) findViewById(R.id.btn_login_entrar)).setOnClickListener(v -> entrar());
        ((Button) findViewById(R.id.btn_login_menu_estatico)).setOnClickListener(v ->
                startActivity(new Intent(this, PaginaMenuEstatico.class)));
    }

    private void entrar() {
        // The code is trimmed but the password is not, so a code of only spaces counts as empty,
        // while spaces in a password must match exactly.
        String codigo = etCodigo.getText().toString().trim();
        String senha = etSenha.getText().toString();
        // Fields are checked in order and the first empty one stops the login, so an empty code is
        // reported even when the password is also empty.
        if (codigo.isEmpty()) {
            f.exibeAlertaObrigatorio(this, "Informe o código do vendedor!");
            return;
        }
        if (senha.isEmpty()) {
            f.exibeAlertaObrigatorio(this, "Informe a senha!");
            return;
        }

        // The address is saved before the vendor is checked, so it is kept even when login fails;
        // LoginServidor reads it back from this global configuration, so the save must come before
        // execute().
        Configuracao configuracao = Global.getGlobal().getConfiguracao();
        configuracao.setULTIMO_IP(etServidor.getText().toString().trim());
        configuracao.salvar();

        // A vendor already stored here is checked only against the local SENHA and the server is
        // not contacted; only a null result sends the code and password to the server.
        Usuario usuario = new DBUsuario().getUsuario(codigo);
        if (usuario == null) {
            new LoginServidor(this, codigo, senha).execute();
        } else if (!senha.equals(usuario.getSENHA())) {
            f.exibeAlerta(this, "Senha inválida!");
        } else {
            abrirSessao(codigo);
        }
    }

    private void abrirSessao(String codigo) {
        // apply() writes the preference in the background, so the session opens without waiting
        // for the disk.
        getSharedPreferences(Global.PREFERENCIAS_LOGIN, Context.MODE_PRIVATE).edit().putString("COD_FUNC", codigo).apply();
        Global.getGlobal().carregarSessao(codigo);
        startActivity(new Intent(this, PaginaMenu.class));
        // finish() takes the login screen off the back stack.
        finish();
    }

    /** Confere no servidor um vendedor que este aparelho ainda nao conhece e grava o que ele devolve. */
    private static class LoginServidor extends AsyncTask<String, Integer, String> {
        /**
         * The task keeps the activity so it can show the dialog and alerts and call abrirSessao.
         * It hands one of three strings from doInBackground to onPostExecute: OK, RECUSADO or
         * FALHA.
         */
        private final MainActivity activity;
        private final String codigo;
        private final String senha;
        private ProgressDialog progress;

        LoginServidor(MainActivity activity, String codigo, String senha) {
            this.activity = activity;
            this.codigo = codigo;
            this.senha = senha;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is shown on the UI thread before the request starts, and onPostExecute
            // dismisses it in every outcome.
            progress = ProgressDialog.show(activity, "Aguarde", "Conferindo o vendedor no servidor...");
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                TJSONObject corpo = new TJSONObject();
                corpo.addPairs("cod_func", codigo);
                corpo.addPairs("senha", senha);
                String url = f.urlSite(Global.getGlobal().getConfiguracao().getULTIMO_IP()) + "/api/sincronizacao-ws/login";
                // The reply must parse as a JSON array. An empty array means the server refused
                // the vendor; any parse or network error ends in the catch as FALHA.
                JsonArray resposta = JsonParser.parseString(f.postJSONWebservice(activity, url, corpo)).getAsJsonArray();
                if (resposta.size() == 0) return "RECUSADO";

                // Only the first element is read, and it must hold USUARIO and EMPRESA objects.
                JsonObject dados = resposta.get(0).getAsJsonObject();
                Usuario usuario = new Usuario(dados.getAsJsonObject("USUARIO"));
                // The user is stored before the company. If reading or saving the company then
                // throws, the user row stays, so the next attempt with this code is checked
                // locally.
                new DBUsuario().gravar(usuario);
                new Empresa(dados.getAsJsonObject("EMPRESA")).salvar();
                // CONFIGURACAO is optional. When present it replaces the global configuration but
                // keeps the address typed on this screen, which the server copy would otherwise
                // overwrite.
                if (dados.has("CONFIGURACAO")) {
                    Configuracao configuracao = new Configuracao(dados.getAsJsonObject("CONFIGURACAO"));
                    configuracao.setULTIMO_IP(Global.getGlobal().getConfiguracao().getULTIMO_IP());
                    configuracao.salvar();
                    Global.getGlobal().setConfiguracao(configuracao);
                }
                return "OK";
            } catch (Exception e) {
                e.printStackTrace();
                return "FALHA";
            }
        }

        @Override
        protected void onPostExecute(String resultado) {
            progress.dismiss();
            if (resultado.equals("OK")) {
                activity.abrirSessao(codigo);
            } else if (resultado.equals("RECUSADO")) {
                f.exibeAlerta(activity, "Vendedor ou senha não encontrados no servidor!");
            } else {
                f.exibeAlerta(activity, "Falha ao conectar com o servidor!");
            }
        }
    }
}
