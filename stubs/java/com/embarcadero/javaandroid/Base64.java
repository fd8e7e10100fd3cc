// Stand-in replacement for the not-served DataSnap client library, written from the app's calls.
package com.embarcadero.javaandroid;

import java.nio.charset.StandardCharsets;

public final class Base64 {
    private Base64() {}

    public static String encode(String texto) {
        return java.util.Base64.getEncoder().encodeToString(texto.getBytes(StandardCharsets.UTF_8));
    }
}
