// Stand-in for the company's server: the reports of /api/sincronizacao-ws/relatorio/*, summed from the data rows.
package br.com.dravotec.mobile3.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static br.com.dravotec.mobile3.standin.ServidorSubstituto.campo;
import static br.com.dravotec.mobile3.standin.ServidorSubstituto.filtrar;
import static br.com.dravotec.mobile3.standin.ServidorSubstituto.numero;
import static br.com.dravotec.mobile3.standin.ServidorSubstituto.porVendedor;
import static br.com.dravotec.mobile3.standin.ServidorSubstituto.texto;

class Relatorios {
    private final ServidorSubstituto servidor;

    Relatorios(ServidorSubstituto servidor) { this.servidor = servidor; }

    JsonElement gerar(String tipo, JsonObject req) {
        switch (tipo) {
            case "comissao-prod": return comissaoProd(req);
            case "comissao-unidos": return comissaoUnidos(req);
            case "contas-pagar": return contas("CONTAS_PAGAR", "VL_PAGO", req);
            case "contas-receber": return contas("CONTAS_RECEBER_SITE", "VL_RECEBIDO", req);
            case "metas": return metas(req);
            default: return null;
        }
    }

    /** Commission lines (table COMISSAO) of the seller and period; the date is DATA_NOTA when asked, else DATA_PEDIDO. */
    private List<JsonObject> linhasComissao(String codFunc, JsonObject req, String colunaData) {
        LocalDate ini = data(campo(req, "data_inicial", "dataInicial", "data_ini")), fim = data(campo(req, "data_final", "dataFinal", "data_fim"));
        String codEmp = texto(campo(req, "cod_emp", "empresa"));
        List<JsonObject> r = new ArrayList<>();
        JsonArray linhas = filtrar(servidor.tabela("COMISSAO"), codFunc, "COD_FUNC", "COD_VEN");
        if (codEmp != null) linhas = filtrar(linhas, codEmp, "COD_EMP");
        for (JsonElement e : linhas) {
            JsonObject o = e.getAsJsonObject();
            if (dentro(data(o.get(colunaData)), ini, fim)) r.add(o);
        }
        return r;
    }

    private JsonObject comissaoProd(JsonObject req) {
        List<String> vendedores = new ArrayList<>();
        JsonElement v = campo(req, "vendedores");
        if (v != null && v.isJsonArray()) for (JsonElement e : v.getAsJsonArray()) vendedores.add(texto(e));
        else if (campo(req, "cod_func") != null) vendedores.add(texto(campo(req, "cod_func")));
        boolean pelaNota = "S".equals(texto(campo(req, "buscar_data_pela_nota")));
        boolean porVenda = !"PRODUTO".equalsIgnoreCase(texto(campo(req, "agrupado_por")));
        double liquido = 0, bonificacao = 0, comissao = 0;
        JsonObject result = new JsonObject();
        for (String codFunc : vendedores) {
            Map<String, JsonObject> grupos = new LinkedHashMap<>();
            for (JsonObject o : linhasComissao(codFunc, req, pelaNota ? "DATA_NOTA" : "DATA_PEDIDO")) {
                String chave = texto(o.get(porVenda ? "CODIGO" : "COD_PROD"));
                JsonObject g = grupos.get(chave);
                if (g == null) {
                    g = new JsonObject();
                    g.addProperty("COD_FUNC", codFunc);
                    for (String c : porVenda ? new String[]{"CODIGO", "DATA_PEDIDO", "DATA_NOTA", "COD_CLI", "NOME_CLI", "TIPO_FAT"}
                                             : new String[]{"COD_PROD", "DESCRICAO"})
                        g.add(c, o.get(c));
                    g.addProperty("QTD", 0.0);
                    g.addProperty("LIQUIDO", 0.0);
                    g.addProperty("BONIFICACAO", 0.0);
                    g.addProperty("COMISSAO", 0.0);
                    grupos.put(chave, g);
                }
                double valor = numero(o.get("VALOR")), com = valor * numero(o.get("PERC_COMISSAO")) / 100;
                boolean bon = "BON".equals(texto(o.get("TIPO_FAT")));
                somar(g, "QTD", numero(o.get("QTD")));
                somar(g, bon ? "BONIFICACAO" : "LIQUIDO", valor);
                somar(g, "COMISSAO", com);
                if (bon) bonificacao += valor; else liquido += valor;
                comissao += com;
            }
            JsonArray linhas = new JsonArray();
            grupos.values().forEach(linhas::add);
            result.add(codFunc, linhas);
        }
        JsonObject totais = new JsonObject();
        totais.addProperty("LIQUIDO", arred(liquido));
        totais.addProperty("BONIFICACAO", arred(bonificacao));
        totais.addProperty("RESULTADO_COMISSAO", arred(comissao));
        JsonObject r = new JsonObject();
        r.add("totais", totais);
        r.add("result", result);
        return r;
    }

    /** One row per sale: TIPO_FAT, TOTAL_LIQ (sold), BONIFICACAO (bonus sale) and COMISSAO_FINAL. */
    private JsonArray comissaoUnidos(JsonObject req) {
        Map<String, JsonObject> vendas = new LinkedHashMap<>();
        for (JsonObject o : linhasComissao(texto(campo(req, "cod_func", "cod_ven")), req, "DATA_PEDIDO")) {
            String chave = texto(o.get("CODIGO")) + "|" + texto(o.get("TIPO_FAT"));
            JsonObject g = vendas.get(chave);
            if (g == null) {
                g = new JsonObject();
                for (String c : new String[]{"COD_FUNC", "COD_EMP", "CODIGO", "DATA_PEDIDO", "COD_CLI", "NOME_CLI", "TIPO_FAT"}) g.add(c, o.get(c));
                g.addProperty("TOTAL_LIQ", 0.0);
                g.addProperty("BONIFICACAO", 0.0);
                g.addProperty("COMISSAO_FINAL", 0.0);
                vendas.put(chave, g);
            }
            double valor = numero(o.get("VALOR"));
            somar(g, "BON".equals(texto(o.get("TIPO_FAT"))) ? "BONIFICACAO" : "TOTAL_LIQ", valor);
            somar(g, "COMISSAO_FINAL", valor * numero(o.get("PERC_COMISSAO")) / 100);
        }
        JsonArray r = new JsonArray();
        vendas.values().forEach(r::add);
        return r;
    }

    /** Bills due in the period (DT_VENCIMENTO); SITUACAO "0" = still open, "1" = settled; SALDO = VALOR - paid. */
    private JsonArray contas(String tabela, String colunaPago, JsonObject req) {
        LocalDate ini = data(campo(req, "DATA_INICIAL")), fim = data(campo(req, "DATA_FINAL"));
        String situacao = texto(campo(req, "SITUACAO"));
        JsonArray linhas = porVendedor(servidor.tabela(tabela), texto(campo(req, "cod_func", "cod_ven")));
        String codEmp = texto(campo(req, "cod_emp", "empresa"));
        if (codEmp != null) linhas = filtrar(linhas, codEmp, "COD_EMP");
        JsonArray r = new JsonArray();
        for (JsonElement e : linhas) {
            JsonObject o = e.getAsJsonObject();
            if (!dentro(data(o.get("DT_VENCIMENTO")), ini, fim)) continue;
            double saldo = arred(numero(o.get("VALOR")) - numero(o.get(colunaPago)));
            if ("0".equals(situacao) && saldo <= 0 || "1".equals(situacao) && saldo > 0) continue;
            JsonObject c = o.deepCopy();
            c.addProperty("SALDO", saldo);
            c.addProperty("SITUACAO", saldo > 0 ? "0" : "1");
            r.add(c);
        }
        return r;
    }

    private JsonArray metas(JsonObject req) {
        return metasSite(texto(campo(req, "cod_func", "cod_ven")),
                data(campo(req, "data_inicial", "dataInicial")), data(campo(req, "data_final", "dataFinal")));
    }

    /** The seller's goals (META_SITE) in force in the period, each with VENDIDO summed from the sold (non-BON) lines
     *  of COMISSAO inside the goal's period (and the asked one), and PERCENTUAL = VENDIDO * 100 / VALOR. */
    JsonArray metasSite(String codFunc, LocalDate ini, LocalDate fim) {
        JsonArray r = new JsonArray();
        for (JsonElement e : porVendedor(servidor.tabela("META_SITE"), codFunc)) {
            JsonObject m = e.getAsJsonObject();
            LocalDate mIni = data(m.get("DATA_INICIAL")), mFim = data(m.get("DATA_FINAL"));
            if (ini != null && mFim != null && mFim.isBefore(ini) || fim != null && mIni != null && mIni.isAfter(fim)) continue;
            LocalDate de = maior(ini, mIni), ate = menor(fim, mFim);
            String codForn = texto(m.get("COD_FORN"));
            double vendido = 0;
            for (JsonElement l : filtrar(servidor.tabela("COMISSAO"), texto(m.get("COD_FUNC")), "COD_FUNC")) {
                JsonObject o = l.getAsJsonObject();
                if ("BON".equals(texto(o.get("TIPO_FAT"))) || !dentro(data(o.get("DATA_PEDIDO")), de, ate)) continue;
                if (codForn != null && !ServidorSubstituto.mesmoCodigo(codForn, texto(o.get("COD_FORN")))) continue;
                vendido += numero(o.get("VALOR"));
            }
            JsonObject c = m.deepCopy();
            double meta = numero(m.get("VALOR"));
            c.addProperty("VENDIDO", arred(vendido));
            c.addProperty("PERCENTUAL", meta > 0 ? arred(vendido * 100 / meta) : 0);
            r.add(c);
        }
        return r;
    }

    // ---------------------------------------------------------------- helpers

    private static void somar(JsonObject g, String c, double v) { g.addProperty(c, arred(g.get(c).getAsDouble() + v)); }

    private static double arred(double v) { return Math.round(v * 100) / 100.0; }

    private static boolean dentro(LocalDate d, LocalDate ini, LocalDate fim) {
        return d != null && (ini == null || !d.isBefore(ini)) && (fim == null || !d.isAfter(fim));
    }

    private static LocalDate maior(LocalDate a, LocalDate b) { return a == null ? b : b == null ? a : a.isAfter(b) ? a : b; }

    private static LocalDate menor(LocalDate a, LocalDate b) { return a == null ? b : b == null ? a : a.isBefore(b) ? a : b; }

    /** A date given as "dd/MM/yyyy[ ...]" (or dd-MM-yyyy), "yyyy-MM-dd[ ...]" or epoch milliseconds. */
    static LocalDate data(JsonElement e) {
        String t = texto(e);
        if (t == null || t.trim().isEmpty()) return null;
        t = t.trim();
        if (t.matches("\\d{9,}")) return Instant.ofEpochMilli(Long.parseLong(t)).atZone(ZoneId.systemDefault()).toLocalDate();
        if (t.length() >= 10 && (t.charAt(2) == '/' || t.charAt(2) == '-'))
            return LocalDate.parse(t.substring(0, 10).replace('-', '/'), DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        return LocalDate.parse(t.substring(0, 10).replace('/', '-'));
    }
}
