// Stand-in replacement for the not-served DataSnap client library, written from the app's calls.
package com.embarcadero.javaandroid;

public class DBXException extends Exception {
    public DBXException(String mensagem) { super(mensagem); }
    public DBXException(String mensagem, Throwable causa) { super(mensagem, causa); }
}
