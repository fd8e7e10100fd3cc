// Stand-in replacement for the not-served DataSnap client library, written from the app's calls.
package com.embarcadero.javaandroid;

import com.google.gson.JsonArray;

public class TJSONArray {
    private final JsonArray array;

    public TJSONArray() { this(new JsonArray()); }
    public TJSONArray(JsonArray array) { this.array = array; }

    public JsonArray asJsonArray() { return array; }

    public TJSONArray add(String valor) { array.add(valor); return this; }

    public int size() { return array.size(); }

    public TJSONObject getAsJsonObject(int i) { return new TJSONObject(array.get(i).getAsJsonObject()); }

    @Override
    public String toString() { return array.toString(); }
}
