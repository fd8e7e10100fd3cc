/*
 * Posts single records to the server and reports whether each was accepted. Each public method
 * picks a path segment and a payload, then calls the private enviar, which serializes, posts and
 * reads the reply on the calling thread; the shown callers do this from doInBackground. The
 * funnel, funnel feedback, funnel register and load movement methods also mark the record S and
 * save it locally once the server accepts it, while the others leave marking to the caller.
 * Failures inside enviar, whether network, HTTP status, reply or exception, come back as false.
 */
package br.com.dravotec.mobile3.comunicacao.send;

import android.content.Context;

import br.com.dravotec.mobile3.bd.DBFunilVendas;
import br.com.dravotec.mobile3.bd.DBFunilVendasFeedback;
import br.com.dravotec.mobile3.bd.DBFunilVendasReg;
import br.com.dravotec.mobile3.bd.DBMovCarga;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import org.joda.time.ReadableInstant;
import org.joda.time.ReadablePartial;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import br.com.dravotec.mobile3.beans.Agenda;
import br.com.dravotec.mobile3.beans.Anexo;
import br.com.dravotec.mobile3.beans.Cidade;
import br.com.dravotec.mobile3.beans.Cliente;
import br.com.dravotec.mobile3.beans.ContasReceber;
import br.com.dravotec.mobile3.beans.Erro;
import br.com.dravotec.mobile3.beans.Fornecedor;
import br.com.dravotec.mobile3.beans.FunilVendas;
import br.com.dravotec.mobile3.beans.FunilVendasFeedback;
import br.com.dravotec.mobile3.beans.FunilVendasReg;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.beans.GrupoCliente;
import br.com.dravotec.mobile3.beans.GrupoProduto;
import br.com.dravotec.mobile3.beans.Marca;
import br.com.dravotec.mobile3.beans.MovCarga;
import br.com.dravotec.mobile3.beans.Produto;
import br.com.dravotec.mobile3.beans.TipoPagamento;
import br.com.dravotec.mobile3.beans.Usuario;
import br.com.dravotec.mobile3.beans.Venda;
import br.com.dravotec.mobile3.validacoes.f;

/**
 * Sends the device's records to the server: each one as JSON to /api/sincronizacao-ws/enviar/<tipo>.
 * The server answers {"ok":true} when it kept the record.
 */
public class EnvioServidor {

    /**
     * Shared serializer for bean payloads. java.util.Date fields use yyyy-MM-dd HH:mm:ss, and Joda
     * partial dates and instants (and their subtypes) are sent as their toString text. Any File
     * field is sent as its name alone, without the path or content.
     */
    private static final Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .registerTypeHierarchyAdapter(ReadablePartial.class, (JsonSerializer<ReadablePartial>) (src, t, c) -> new JsonPrimitive(src.toString()))
            .registerTypeHierarchyAdapter(ReadableInstant.class, (JsonSerializer<ReadableInstant>) (src, t, c) -> new JsonPrimitive(src.toString()))
            .registerTypeHierarchyAdapter(File.class, (JsonSerializer<File>) (src, t, c) -> new JsonPrimitive(src.getName()))
            .create();

    /**
     * The plain wrappers each map a type to its path segment; for example, enviarMarca posts to
     * .../enviar/marca.
     */
    public boolean enviarFornecedor(Context context, Fornecedor fornecedor) { return enviar(context, "fornecedor", fornecedor); }
    /**
     * Marking happens only after enviar returns true, so a rejected record keeps its previous
     * SINCRONIZADO value.
     */
    public boolean enviarFunilVendas(Context context, FunilVendas funilVendas) {
        if (!enviar(context, "funil-vendas", funilVendas)) return false;
        funilVendas.setSINCRONIZADO("S");
        DBFunilVendas.gravar(funilVendas);
        return true;
    }
    public boolean enviarFunilVendasFeedback(Context context, FunilVendasFeedback feedback) {
        if (!enviar(context, "funil-vendas-feedback", feedback)) return false;
        feedback.setSINCRONIZADO("S");
        DBFunilVendasFeedback.gravar(feedback);
        return true;
    }
    public boolean enviarFunilVendasReg(Context context, FunilVendasReg registro) {
        if (!enviar(context, "funil-vendas-reg", registro)) return false;
        registro.setSINCRONIZADO("S");
        DBFunilVendasReg.gravar(registro);
        return true;
    }
    public boolean enviarGrupoCliente(Context context, GrupoCliente grupo) { return enviar(context, "grupo-cliente", grupo); }
    public boolean enviarGrupoProduto(Context context, GrupoProduto grupo) { return enviar(context, "grupo-produto", grupo); }
    public boolean enviarMarca(Context context, Marca marca) { return enviar(context, "marca", marca); }
    /**
     * Follows the same pattern as the funnel methods, but saves through a DBMovCarga instance.
     */
    public boolean enviarMovCarga(Context context, MovCarga movCarga) {
        if (!enviar(context, "mov-carga", movCarga)) return false;
        movCarga.setSINCRONIZADO("S");
        new DBMovCarga().gravar(movCarga);
        return true;
    }
    public boolean enviarProduto(Context context, Produto produto) { return enviar(context, "produto", produto); }
    public boolean enviarTipoPagamento(Context context, TipoPagamento tipoPagamento) { return enviar(context, "tipo-pagamento", tipoPagamento); }
    public boolean enviarUsuario(Context context, Usuario usuario) { return enviar(context, "usuario", usuario); }
    public boolean enviarCliente(Context context, Cliente cliente) { return enviar(context, "cliente", cliente); }
    public boolean enviarCidade(Context context, Cidade cidade) { return enviar(context, "cidade", cidade); }
    public boolean enviarVenda(Context context, Venda venda) { return enviar(context, "venda", venda); }
    public boolean enviarAnexo(Context context, Anexo anexo) { return enviar(context, "anexo", anexo); }
    public boolean enviarAgenda(Context context, Agenda agenda) { return enviar(context, "agenda", agenda); }
    public boolean enviarContasReceber(Context context, ContasReceber contasReceber) { return enviar(context, "contas-receber", contasReceber); }
    /**
     * Contacts already arrive as JSON and go out unchanged.
     */
    public boolean enviarCliContato(Context context, JsonObject cliContato) { return enviar(context, "cli-contato", cliContato); }
    public boolean enviarErro(Context context, Erro erro) { return enviar(context, "erro", erro); }

    /**
     * The body is built by hand as {"cod_bord": codBord, "situacao": situacao}.
     */
    public boolean enviarSituacaoCarga(Context context, String codBord, String situacao) {
        JsonObject json = new JsonObject();
        json.addProperty("cod_bord", codBord);
        json.addProperty("situacao", situacao);
        return enviar(context, "situacao-carga", json);
    }

    /**
     * Reads the whole file into memory and sends it base64-encoded with the standard encoder (no
     * line breaks), together with the target folder and the file's name, to the arquivo path.
     */
    public boolean enviarArquivoImagem(Context context, File arquivo, String pasta) {
        try {
            JsonObject json = new JsonObject();
            json.addProperty("pasta", pasta);
            json.addProperty("nome", arquivo.getName());
            json.addProperty("conteudo", Base64.getEncoder().encodeToString(Files.readAllBytes(arquivo.toPath())));
            return enviar(context, "arquivo", json);
        } catch (Exception e) {
            // A missing or unreadable file is logged and yields false without any request.
            e.printStackTrace();
            return false;
        }
    }

    private boolean enviar(Context context, String tipo, Object registro) {
        HttpURLConnection con = null;
        try {
            // JsonObject payloads are sent as their own text; any other object goes through the
            // configured gson.
            String corpo = registro instanceof JsonObject ? registro.toString() : gson.toJson(registro);
            // The base comes from f.urlSite applied to the last IP in the configuration, and tipo
            // is appended, so "venda" gives .../api/sincronizacao-ws/enviar/venda.
            String url = f.urlSite(Global.getGlobal().getConfiguracao().getULTIMO_IP()) + "/api/sincronizacao-ws/enviar/" + tipo;
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            // Allows up to 30 seconds to connect and 60 seconds to read the reply; a timeout
            // throws and ends as false.
            con.setConnectTimeout(30000);
            con.setReadTimeout(60000);
            con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream os = con.getOutputStream()) {
                os.write(corpo.getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200 counts as a failure, and the body is not read.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
            String resposta;
            try (InputStream in = con.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Reads until read no longer returns a positive count, collecting the whole reply
                // in memory.
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                resposta = out.toString("UTF-8");
            }
            // The reply must be a JSON object; other text makes parsing throw, which is caught
            // below.
            JsonObject json = JsonParser.parseString(resposta).getAsJsonObject();
            // Both the key and a true value are needed: {"ok":false} and a reply without ok both
            // give false.
            return json.has("ok") && json.get("ok").getAsBoolean();
        } catch (Exception e) {
            // Every exception, including serialization and parsing errors, is logged and reported
            // as false, the same as a rejection.
            e.printStackTrace();
            return false;
        } finally {
            // Runs on every path, success or failure, so the connection is always released.
            if (con != null) con.disconnect();
        }
    }
}
