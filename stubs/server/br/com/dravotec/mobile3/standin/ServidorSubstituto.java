// Stand-in for the company's server (DataSnap methods and /api/sincronizacao-ws), answering from stubs/data/*.json.
package br.com.dravotec.mobile3.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServidorSubstituto {
    private static final String API = "/api/sincronizacao-ws/";
    private static final String DATASNAP = "/datasnap/rest/TServerMethods1/";
    /** HTTP paths of the app whose table name differs from the path. */
    private static final Map<String, String> CAMINHOS = new LinkedHashMap<>();
    static {
        CAMINHOS.put("funil-vendas-mt-perda", "FUNIL_VENDAS_MT_PERDA");
        CAMINHOS.put("grupos", "GRUPO");
        CAMINHOS.put("metas-sgi", "META");
        CAMINHOS.put("metas2", "META2");
        CAMINHOS.put("subgrupos", "SUBGRUPO");
        CAMINHOS.put("tipos-nota", "TIPO_NOTA");
        CAMINHOS.put("ven-tab", "VEN_TAB");
        CAMINHOS.put("vendas-casadas", "VENDA_CASADA");
    }

    private final HttpServer http;
    final Map<String, JsonArray> tabelas = new ConcurrentHashMap<>();
    private final Map<String, List<JsonObject>> recebidos = new ConcurrentHashMap<>();
    private final Relatorios relatorios = new Relatorios(this);

    private ServidorSubstituto(int porta) throws IOException {
        File pasta = new File(System.getProperty("standin.dados", "stubs/data"));
        File[] arquivos = pasta.listFiles((d, n) -> n.endsWith(".json"));
        if (arquivos != null) {
            for (File a : arquivos) {
                String nome = a.getName().substring(0, a.getName().length() - 5).toUpperCase(Locale.ROOT);
                tabelas.put(nome, JsonParser.parseString(new String(Files.readAllBytes(a.toPath()), StandardCharsets.UTF_8)).getAsJsonArray());
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        http.createContext("/", this::atender);
        http.start();
    }

    public static ServidorSubstituto iniciar(int porta) throws IOException { return new ServidorSubstituto(porta); }

    public int getPorta() { return http.getAddress().getPort(); }

    public void parar() { http.stop(0); }

    public List<JsonObject> recebidos(String kind) {
        List<JsonObject> l = recebidos.get(kind);
        return l == null ? Collections.emptyList() : new ArrayList<>(l);
    }

    public static void main(String[] args) throws IOException {
        ServidorSubstituto s = iniciar(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Servidor substituto em http://127.0.0.1:" + s.getPorta());
    }

    // ---------------------------------------------------------------- HTTP

    private void atender(HttpExchange ex) throws IOException {
        int status = 200;
        String resposta;
        try {
            String caminho = ex.getRequestURI().getPath();
            String texto = ler(ex.getRequestBody());
            JsonElement corpo = texto.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(texto);
            if (caminho.startsWith(DATASNAP)) {
                JsonArray params = corpo.isJsonObject() && corpo.getAsJsonObject().has("_parameters")
                        ? corpo.getAsJsonObject().getAsJsonArray("_parameters") : new JsonArray();
                JsonObject r = new JsonObject();
                try {
                    JsonArray result = new JsonArray();
                    result.add(datasnap(caminho.substring(DATASNAP.length()), params));
                    r.add("result", result);
                } catch (IllegalArgumentException e) {
                    r.addProperty("error", e.getMessage());
                }
                resposta = r.toString();
            } else if (caminho.startsWith(API)) {
                JsonObject req = corpo.isJsonObject() ? corpo.getAsJsonObject() : new JsonObject();
                JsonElement r = api(caminho.substring(API.length()), req);
                if (r == null) { status = 404; resposta = "{\"erro\":\"caminho desconhecido\"}"; }
                else resposta = r.toString();
            } else {
                status = 404;
                resposta = "{\"erro\":\"caminho desconhecido\"}";
            }
        } catch (Exception e) {
            status = 500;
            JsonObject r = new JsonObject();
            r.addProperty("erro", String.valueOf(e));
            resposta = r.toString();
        }
        byte[] bytes = resposta.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    private static String ler(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    // ---------------------------------------------------------------- DataSnap

    private JsonElement datasnap(String metodo, JsonArray p) {
        switch (metodo) {
            case "GetJSONCarga":
                return cargas(str(p, 0), str(p, 1), str(p, 2), 0, Integer.MAX_VALUE);
            case "GetJSONProduto":
                return filtrar(tabela("PRODUTOS"), str(p, 0), "COD_PROD", "COD");
            case "GetJSONChecaSincronizacaoAndroid": {
                JsonObject dados = p.size() > 0 && p.get(0).isJsonObject() ? p.get(0).getAsJsonObject() : new JsonObject();
                JsonArray emp = filtrar(tabela("EMPRESA"), texto(campo(dados, "EMPRESA")), "COD_EMP");
                if (emp.size() == 0) return JsonNull.INSTANCE;
                JsonObject r = new JsonObject();
                r.add("LIBERADO", emp.get(0).getAsJsonObject().get("LIBERADO"));
                return r;
            }
            case "GetJSONListaCidadesPaginacao":
                return paginar(tabela("CIDADE"), inteiro(p.get(0)), inteiro(p.get(1)));
            case "GetJSONListaCidades":
                return tabela("CIDADE");
            case "GetJSONFUNIL_VENDAS_MT_PERDA":
                return tabela("FUNIL_VENDAS_MT_PERDA");
            case "GetJSONListaGrupos":
                return tabela("GRUPO");
            case "GetJSONListaGrupoClientes":
                return tabela("GRUPO_CLIENTES");
            case "GetJSONListaMetas":
                return tabela("META");
            case "GetJSONMeta2": {
                JsonObject f = p.get(0).getAsJsonObject();
                return paginar(porVendedor(tabela("META2"), texto(campo(f, "COD_VEN", "COD_FUNC"))),
                        inteiro(campo(f, "LIMIT")), inteiro(campo(f, "OFFSET")));
            }
            case "GetJSONListaMetasSite":
                return relatorios.metasSite(str(p, 0), null, null);
            case "GetJSONListaSubgrupos":
                return tabela("SUBGRUPO");
            case "GetJSONSUGESTAOCLIENTE":
                return sugestaoCliente(str(p, 0));
            case "GetJSONListaTipoNotas":
                return tabela("TIPO_NOTA");
            case "GetJSONVEN_TAB":
                return tabela("VEN_TAB");
            case "GetJSONVENDA_CASADA":
                return tabela("VENDA_CASADA");
            default:
                throw new IllegalArgumentException("Método desconhecido: " + metodo);
        }
    }

    /** Loads of the seller (and company, when given) with code codBord, each with ITENS from CARGA_ITN; a closed one (STATUS "5") no more. */
    private JsonArray cargas(String codBord, String codFunc, String codEmp, int offset, int limit) {
        JsonArray r = new JsonArray();
        JsonArray lista = porVendedor(filtrar(tabela("CARGA"), codBord, "COD_BORD"), codFunc);
        if (codEmp != null) lista = filtrar(lista, codEmp, "COD_EMP");
        for (JsonElement e : paginar(lista, limit, offset)) {
            if ("5".equals(texto(e.getAsJsonObject().get("STATUS")))) continue;
            JsonObject carga = e.getAsJsonObject().deepCopy();
            carga.add("ITENS", filtrar(tabela("CARGA_ITN"), texto(carga.get("COD_BORD")), "COD_BORD"));
            r.add(carga);
        }
        return r;
    }

    /** Products the client bought before (VENDA_CAB/VENDA_ITN), with summed quantity, most bought first. */
    private JsonArray sugestaoCliente(String codCli) {
        Map<String, JsonObject> porProduto = new LinkedHashMap<>();
        for (JsonElement c : filtrar(tabela("VENDA_CAB"), codCli, "COD_CLI")) {
            JsonObject cab = c.getAsJsonObject();
            String data = texto(cab.get("DATA_PEDIDO"));
            for (JsonElement i : filtrar(tabela("VENDA_ITN"), texto(cab.get("ID_VENDA")), "ID_VENDA")) {
                JsonObject itn = i.getAsJsonObject();
                String codProd = texto(itn.get("COD_PROD"));
                JsonObject s = porProduto.get(codProd);
                if (s == null) {
                    s = new JsonObject();
                    s.addProperty("COD_CLI", codCli);
                    s.addProperty("COD_PROD", codProd);
                    JsonArray prod = filtrar(tabela("PRODUTOS"), codProd, "COD_PROD", "COD");
                    s.add("DESCRICAO", prod.size() > 0 ? prod.get(0).getAsJsonObject().get("DESCRICAO") : JsonNull.INSTANCE);
                    s.addProperty("QTD", 0.0);
                    s.addProperty("NR_COMPRAS", 0);
                    s.add("ULTIMA_COMPRA", JsonNull.INSTANCE);
                    porProduto.put(codProd, s);
                }
                s.addProperty("QTD", s.get("QTD").getAsDouble() + numero(itn.get("QTD")));
                s.addProperty("NR_COMPRAS", s.get("NR_COMPRAS").getAsInt() + 1);
                String ultima = texto(s.get("ULTIMA_COMPRA"));
                if (data != null && (ultima == null || data.compareTo(ultima) > 0)) s.addProperty("ULTIMA_COMPRA", data);
            }
        }
        List<JsonObject> linhas = new ArrayList<>(porProduto.values());
        linhas.sort((a, b) -> Double.compare(b.get("QTD").getAsDouble(), a.get("QTD").getAsDouble()));
        JsonArray r = new JsonArray();
        for (JsonObject s : linhas) {
            s.addProperty("MEDIA", s.get("QTD").getAsDouble() / s.get("NR_COMPRAS").getAsInt());
            r.add(s);
        }
        return r;
    }

    // ---------------------------------------------------------------- API

    private JsonElement api(String caminho, JsonObject req) {
        if (caminho.endsWith("/")) caminho = caminho.substring(0, caminho.length() - 1);
        if (caminho.equals("login")) return login(texto(campo(req, "cod_func")), texto(campo(req, "senha")));
        if (caminho.startsWith("enviar/")) return receber(caminho.substring("enviar/".length()), req);
        if (caminho.startsWith("relatorio/")) return relatorios.gerar(caminho.substring("relatorio/".length()), req);
        int limit = campo(req, "limit") == null ? Integer.MAX_VALUE : inteiro(campo(req, "limit"));
        int offset = campo(req, "offset") == null ? 0 : inteiro(campo(req, "offset"));
        String codFunc = texto(campo(req, "cod_func"));
        if (caminho.equals("carga")) return cargas(texto(campo(req, "cod_bord")), codFunc, texto(campo(req, "cod_emp")), offset, limit);
        String nome = CAMINHOS.get(caminho);
        if (nome == null) {
            if (caminho.isEmpty() || caminho.contains("/")) return null;
            nome = caminho.toUpperCase(Locale.ROOT).replace('-', '_');
            if (!tabelas.containsKey(nome)) return null;
        }
        return paginar(porVendedor(tabela(nome), codFunc), limit, offset);
    }

    private JsonArray login(String codFunc, String senha) {
        JsonArray r = new JsonArray();
        for (JsonElement e : filtrar(tabela("USUARIO"), codFunc, "COD_FUNC")) {
            JsonObject usuario = e.getAsJsonObject();
            if (senha == null || !senha.equals(texto(usuario.get("SENHA")))) continue;
            String codEmp = texto(usuario.get("COD_EMP"));
            JsonObject sessao = new JsonObject();
            sessao.add("USUARIO", usuario);
            sessao.add("EMPRESA", primeira(filtrar(tabela("EMPRESA"), codEmp, "COD_EMP"), tabela("EMPRESA")));
            sessao.add("CONFIGURACAO", primeira(filtrar(tabela("CONFIGURACAO"), codEmp, "COD_EMP"), tabela("CONFIGURACAO")));
            r.add(sessao);
            break;
        }
        return r;
    }

    private JsonObject receber(String tipo, JsonObject registro) {
        recebidos.computeIfAbsent(tipo, k -> Collections.synchronizedList(new ArrayList<>())).add(registro);
        // one line a record, with its first short fields (the beans put their keys first)
        StringBuilder chaves = new StringBuilder();
        for (Map.Entry<String, JsonElement> c : registro.entrySet()) {
            String valor = c.getValue().isJsonPrimitive() ? c.getValue().getAsString() : "";
            if (!valor.isEmpty() && valor.length() <= 60 && chaves.length() < 100) chaves.append(' ').append(c.getKey()).append('=').append(valor);
        }
        System.out.println("[servidor substituto recebeu " + tipo + ":" + chaves + "]");
        if (tipo.equals("situacao-carga")) {
            String codBord = texto(campo(registro, "cod_bord", "COD_BORD"));
            JsonElement situacao = campo(registro, "situacao", "STATUS");
            for (JsonElement c : filtrar(tabela("CARGA"), codBord, "COD_BORD")) c.getAsJsonObject().add("STATUS", situacao);
        }
        JsonObject r = new JsonObject();
        r.addProperty("ok", true);
        return r;
    }

    // ---------------------------------------------------------------- table helpers

    JsonArray tabela(String nome) {
        JsonArray t = tabelas.get(nome);
        return t == null ? new JsonArray() : t;
    }

    private static JsonObject primeira(JsonArray a, JsonArray senao) {
        if (a.size() > 0) return a.get(0).getAsJsonObject();
        return senao.size() > 0 ? senao.get(0).getAsJsonObject() : new JsonObject();
    }

    /** Rows whose first present column among colunas holds the code valor (a null valor keeps all rows). */
    static JsonArray filtrar(JsonArray linhas, String valor, String... colunas) {
        if (valor == null) return linhas;
        JsonArray r = new JsonArray();
        for (JsonElement e : linhas) {
            JsonObject o = e.getAsJsonObject();
            for (String c : colunas) {
                if (o.has(c)) {
                    if (mesmoCodigo(texto(o.get(c)), valor)) r.add(o);
                    break;
                }
            }
        }
        return r;
    }

    /** Rows of the seller, when the table has a seller column (COD_VEN, COD_FUNC or COD_VEND). */
    static JsonArray porVendedor(JsonArray linhas, String codFunc) {
        if (codFunc == null || codFunc.isEmpty()) return linhas;
        JsonArray r = new JsonArray();
        for (JsonElement e : linhas) {
            JsonObject o = e.getAsJsonObject();
            JsonArray uma = new JsonArray();
            uma.add(o);
            if (!o.has("COD_VEN") && !o.has("COD_FUNC") && !o.has("COD_VEND")
                    || filtrar(uma, codFunc, "COD_VEN", "COD_FUNC", "COD_VEND").size() > 0) r.add(o);
        }
        return r;
    }

    static JsonArray paginar(JsonArray linhas, int limit, int offset) {
        JsonArray r = new JsonArray();
        for (int i = Math.max(offset, 0); i < linhas.size() && r.size() < limit; i++) r.add(linhas.get(i));
        return r;
    }

    static boolean mesmoCodigo(String a, String b) {
        if (a == null || b == null) return a == b;
        if (a.trim().equals(b.trim())) return true;
        try {
            return Long.parseLong(a.trim()) == Long.parseLong(b.trim());
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** A request field, looked up without regard to case. */
    static JsonElement campo(JsonObject o, String... nomes) {
        for (String n : nomes)
            for (Map.Entry<String, JsonElement> e : o.entrySet())
                if (e.getKey().equalsIgnoreCase(n) && !e.getValue().isJsonNull()) return e.getValue();
        return null;
    }

    static String texto(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double numero(JsonElement e) {
        String t = texto(e);
        return t == null || t.isEmpty() ? 0 : Double.parseDouble(t.replace(',', '.'));
    }

    private static int inteiro(JsonElement e) {
        return (int) numero(e);
    }

    private static String str(JsonArray p, int i) {
        return i < p.size() ? texto(p.get(i)) : null;
    }
}
