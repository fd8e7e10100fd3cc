// Stand-in replacement for the not-served DataSnap client library, written from the app's calls.
package com.embarcadero.javaandroid;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class TJSONObject {
    private final JsonObject obj;

    public TJSONObject() { this(new JsonObject()); }
    public TJSONObject(JsonObject obj) { this.obj = obj; }

    public JsonObject asJsonObject() { return obj; }

    public TJSONObject addPairs(String nome, String valor) { obj.addProperty(nome, valor); return this; }
    public TJSONObject addPairs(String nome, int valor) { obj.addProperty(nome, valor); return this; }
    public TJSONObject addPairs(String nome, TJSONArray valor) { obj.add(nome, valor.asJsonArray()); return this; }

    public boolean has(String nome) { return obj.has(nome); }

    private JsonElement valor(String nome) {
        JsonElement e = obj.get(nome);
        return e == null || e.isJsonNull() ? null : e;
    }

    public String getString(String nome) {
        JsonElement e = valor(nome);
        if (e == null) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public int getInt(String nome) {
        JsonElement e = valor(nome);
        return e == null ? 0 : e.getAsInt();
    }

    public double getDouble(String nome) {
        JsonElement e = valor(nome);
        return e == null ? 0 : e.getAsDouble();
    }

    public TJSONArray getJSONArray(String nome) {
        JsonElement e = valor(nome);
        return e == null ? null : new TJSONArray(e.getAsJsonArray());
    }

    @Override
    public String toString() { return obj.toString(); }
}
