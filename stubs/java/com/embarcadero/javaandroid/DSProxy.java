// Stand-in replacement for the not-served DataSnap client library, written from the app's calls.
package com.embarcadero.javaandroid;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

public class DSProxy {

    public static class TServerMethods1 {
        private final DSRESTConnection connection;

        public TServerMethods1(DSRESTConnection connection) { this.connection = connection; }

        private JsonElement chamar(String metodo, Object... args) throws DBXException {
            JsonArray parametros = new JsonArray();
            for (Object a : args) {
                if (a instanceof TJSONObject) parametros.add(((TJSONObject) a).asJsonObject());
                else if (a instanceof TJSONArray) parametros.add(((TJSONArray) a).asJsonArray());
                else if (a instanceof Number) parametros.add((Number) a);
                else parametros.add(a == null ? null : a.toString());
            }
            return connection.executar("TServerMethods1", metodo, parametros);
        }

        private TJSONArray lista(String metodo, Object... args) throws DBXException {
            JsonElement e = chamar(metodo, args);
            if (e == null || !e.isJsonArray()) throw new DBXException(metodo + ": resposta inválida");
            return new TJSONArray(e.getAsJsonArray());
        }

        public TJSONArray GetJSONCarga(String codBord, String codFunc, int codEmp) throws DBXException { return lista("GetJSONCarga", codBord, codFunc, codEmp); }
        public TJSONArray GetJSONProduto(String codProd) throws DBXException { return lista("GetJSONProduto", codProd); }
        public TJSONObject GetJSONChecaSincronizacaoAndroid(TJSONObject dados) throws DBXException {
            JsonElement e = chamar("GetJSONChecaSincronizacaoAndroid", dados);
            return e == null || !e.isJsonObject() ? null : new TJSONObject(e.getAsJsonObject());
        }
        public TJSONArray GetJSONListaCidadesPaginacao(int limit, int offset) throws DBXException { return lista("GetJSONListaCidadesPaginacao", limit, offset); }
        public TJSONArray GetJSONListaCidades() throws DBXException { return lista("GetJSONListaCidades"); }
        public TJSONArray GetJSONFUNIL_VENDAS_MT_PERDA(TJSONObject filtro) throws DBXException { return lista("GetJSONFUNIL_VENDAS_MT_PERDA", filtro); }
        public TJSONArray GetJSONListaGrupos() throws DBXException { return lista("GetJSONListaGrupos"); }
        public TJSONArray GetJSONListaGrupoClientes() throws DBXException { return lista("GetJSONListaGrupoClientes"); }
        public TJSONArray GetJSONListaMetas() throws DBXException { return lista("GetJSONListaMetas"); }
        public TJSONArray GetJSONMeta2(TJSONObject filtro) throws DBXException { return lista("GetJSONMeta2", filtro); }
        public TJSONArray GetJSONListaMetasSite(String codFunc) throws DBXException { return lista("GetJSONListaMetasSite", codFunc); }
        public TJSONArray GetJSONListaSubgrupos() throws DBXException { return lista("GetJSONListaSubgrupos"); }
        public TJSONArray GetJSONSUGESTAOCLIENTE(String codCli) throws DBXException { return lista("GetJSONSUGESTAOCLIENTE", codCli); }
        public TJSONArray GetJSONListaTipoNotas() throws DBXException { return lista("GetJSONListaTipoNotas"); }
        public TJSONArray GetJSONVEN_TAB() throws DBXException { return lista("GetJSONVEN_TAB"); }
        public TJSONArray GetJSONVENDA_CASADA(TJSONObject filtro) throws DBXException { return lista("GetJSONVENDA_CASADA", filtro); }
    }
}
