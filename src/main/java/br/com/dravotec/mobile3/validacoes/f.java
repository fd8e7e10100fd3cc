/*
 * Static helpers for screens and server calls, on top of those inherited from Validacoes: building
 * the server address and a blocking JSON POST, reading dates through the inherited reader, number
 * and text formatting and matching, a haversine distance, toast and numeric-input dialogs, fitting
 * a ListView's height, autocomplete lookup and setup, and starting the in-app camera. No method
 * keeps state of its own; each uses only its arguments, the App server constants and inherited
 * helpers. postJSONWebservice blocks on the network, and Android rejects network calls made on the
 * main thread, so it has to run on a background thread.
 */
package br.com.dravotec.mobile3.validacoes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.dravotec.mobile3.beans.App;
import br.com.dravotec.mobile3.beans.BaseModel;
import br.com.dravotec.mobile3.paginas.PaginaCamera;

import com.embarcadero.javaandroid.TJSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

/**
 * Atalho das funcoes de apoio (herda Validacoes) e as que so as telas e a comunicacao usam.
 */
public class f extends Validacoes {

    /* ---------------- servidor ---------------- */

    /** "http://host:porta" do endereco "host[:porta]"; vazio usa o servidor padrao do App. */
    public static String urlSite(String ip) {
        String endereco = ip == null ? "" : ip.trim();
        if (endereco.startsWith("http://")) endereco = endereco.substring(7);
        if (endereco.startsWith("https://")) endereco = endereco.substring(8);
        while (endereco.endsWith("/")) endereco = endereco.substring(0, endereco.length() - 1);
        if (endereco.isEmpty()) return "http://" + App.ENDERECO_SERVIDOR + ":" + App.PORTA_SERVIDOR;
        if (!endereco.contains(":")) endereco += ":" + App.PORTA_SERVIDOR;
        return "http://" + endereco;
    }

    /** POST do corpo em JSON; devolve o texto da resposta. Resposta diferente de 200 ou falha de rede lanca. */
    public static String postJSONWebservice(Context context, String url, TJSONObject corpo) throws IOException {
        // The connection is released in the finally block, on success and on any throw.
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            // Timeouts are in milliseconds: 30 s to connect and 2 min of silence allowed on each
            // read.
            con.setConnectTimeout(30000);
            con.setReadTimeout(120000);
            con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            con.setRequestProperty("Accept", "application/json");
            try (OutputStream out = con.getOutputStream()) {
                // A null body is sent as an empty JSON object, encoded as UTF-8 to match the
                // Content-Type header.
                out.write((corpo == null ? "{}" : corpo.toString()).getBytes("UTF-8"));
            }
            // getResponseCode waits for the reply, and any status but 200, other 2xx codes
            // included, is thrown with the code and URL, so the caller never sees that body.
            int codigo = con.getResponseCode();
            if (codigo != HttpURLConnection.HTTP_OK) throw new IOException("Falha HTTP " + codigo + " em " + url);
            try (InputStream in = con.getInputStream()) {
                // The whole body is read in 8 KB chunks until the end of the stream, then decoded
                // as UTF-8 whatever charset the server declares.
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[8192];
                int n;
                while ((n = in.read(b)) > 0) buf.write(b, 0, n);
                return buf.toString("UTF-8");
            }
        } finally {
            con.disconnect();
        }
    }

    /* ---------------- datas ---------------- */

    /** Le "dd/MM/yyyy HH:mm:ss" ou "dd/MM/yyyy" (e os formatos do banco). */
    public static Date converterStringEmDate(String data) {
        // The formats are passed in this order: screen date with time, screen date, then the two
        // database formats; what happens when none fits is up to the inherited ler.
        return ler(data, FORMATO_TELA_HORA, FORMATO_TELA, FORMATO_BANCO_HORA, FORMATO_BANCO);
    }

    public static Date converterStringEmDateComHoraFormatoBanco(String data) {
        // Only the database date-time format is accepted here.
        return ler(data, FORMATO_BANCO_HORA);
    }

    public static Date primeiroDiaDoMes() {
        // Only the day is changed, so the current time of day stays: the 15th at 14:20 gives the
        // 1st of the same month at 14:20.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return cal.getTime();
    }

    /** Calendario em rolagem (numeros), como o dataPicker. */
    public static void numberPicker(Activity activity, TextView textView) {
        // Uses the same calendar dialog as the date picker, but with the Holo light theme.
        abrirCalendario(activity, AlertDialog.THEME_HOLO_LIGHT, textView);
    }

    /* ---------------- textos e numeros ---------------- */

    public static int parseIntDef(String valor, int padrao) {
        // Surrounding spaces are trimmed, so " 42 " gives 42; null, non-numeric or out-of-range
        // text lands in the catch and returns padrao.
        try {
            return Integer.parseInt(valor.trim());
        } catch (Exception e) {
            return padrao;
        }
    }

    public static boolean in(String valor, String... valores) {
        for (String v : valores) {
            // Matching is exact and case-sensitive, and a null entry matches only a null valor:
            // in("A", "a", "A") is true because of the second entry.
            if (v == null ? valor == null : v.equals(valor)) return true;
        }
        return false;
    }

    /** Verdadeiro quando alguma das condicoes e verdadeira. */
    public static boolean in(boolean... condicoes) {
        // With no conditions given, the result is false.
        for (boolean c : condicoes) if (c) return true;
        return false;
    }

    public static String formatoMoedaSemChifrao(double valor) {
        // Always two decimals with grouping; the separator characters come from what decimal(...)
        // applies.
        return decimal("#,##0.00").format(valor);
    }

    public static String formataDouble(double valor) {
        // At most two decimals, with trailing zeros dropped: 2.50 gives "2.5" and 3.0 gives "3",
        // before separators are applied.
        return decimal("#,##0.##").format(valor);
    }

    public static String retiraAcentos(String texto) {
        // NFD splits each accented letter into its base letter plus a combining mark, and the
        // regex strips the marks, so "São" becomes "Sao"; null gives "".
        if (texto == null) return "";
        return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    public static String adicionarAspasSimples(String valor) {
        // Single quotes inside are doubled before wrapping, so O'Hara becomes 'O''Hara'; null
        // becomes the bare word NULL, without quotes.
        if (valor == null) return "NULL";
        return "'" + valor.replace("'", "''") + "'";
    }

    public static String gerarCodigoUnico() {
        return UUID.randomUUID().toString();
    }

    public static int random() {
        // Yields 0 to Integer.MAX_VALUE - 1, never a negative number.
        return new Random().nextInt(Integer.MAX_VALUE);
    }

    /** Distancia em metros entre dois pontos (haversine). */
    public static double calculaDistancia(double lat1, double lon1, double lat2, double lon2) {
        // Inputs are degrees; a is the haversine of the central angle, and the result scales it by
        // a 6,371 km Earth radius in metres, so one degree of latitude along a meridian gives
        // about 111,195 m.
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000d * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static float convertDpToPixel(float dp) {
        // Uses the system display density, not any Activity's configuration: at density 2.0, 8 dp
        // gives 16 px.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /* ---------------- alertas ---------------- */

    public static void exibeAlertaRapido(Context context, String mensagem) {
        naTelaPrincipal(() -> Toast.makeText(context, mensagem, Toast.LENGTH_SHORT).show());
    }

    /** Pede um numero; confirmar passa o texto digitado ao runnable. */
    public static void exibeAlertaInputNumero(Context context, String mensagem, SGIRunnable<String> aoConfirmar,
                                              Runnable aoCancelar, String textoSim, String textoNao) {
        // TYPE_CLASS_NUMBER alone gives a digits-only keyboard with no sign or decimal point; on
        // confirm the raw text, possibly empty, is passed on for the caller to parse.
        EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(context)
                .setMessage(mensagem)
                .setView(input)
                .setPositiveButton(textoSim, (d, w) -> {
                    // Null callbacks only close the dialog.
                    if (aoConfirmar != null) aoConfirmar.run(input.getText().toString());
                })
                .setNegativeButton(textoNao, (d, w) -> {
                    if (aoCancelar != null) aoCancelar.run();
                })
                .show();
    }

    /* ---------------- listas e campos ---------------- */

    /** Ajusta a altura da lista a todos os itens (lista dentro de rolagem). */
    public static void corrigeHeightListView(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        // Without an adapter there is nothing to measure, and the height is left as it is.
        if (adapter == null) return;
        // Once the list has a width, rows are measured at most that wide so wrapped text reports
        // its real height; before layout the width is left unspecified.
        int largura = View.MeasureSpec.makeMeasureSpec(listView.getWidth() > 0 ? listView.getWidth() : 0,
                listView.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
        int altura = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is inflated fresh with no recycled view, so the cost grows with the number
            // of items.
            View item = adapter.getView(i, null, listView);
            item.measure(largura, View.MeasureSpec.UNSPECIFIED);
            altura += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Without layout params, meaning the list is not attached yet, the computed height is
        // thrown away.
        if (params == null) return;
        // n rows have n - 1 dividers: three 50 px rows with 1 px dividers give 152 px, and an
        // empty adapter gives 0.
        params.height = altura + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /** Chave do item cujo valor esta escrito no campo; "" quando nenhum confere. */
    public static <T extends BaseModel> String getValorAutoComplete(AutoCompleteTextView campo, ArrayList<T> itens) {
        // Matching is on trimmed text and ignores case; with duplicate values the first item in
        // the list wins.
        String texto = campo.getText().toString().trim();
        if (itens == null || texto.isEmpty()) return "";
        for (T item : itens) {
            if (item.getValor() != null && item.getValor().trim().equalsIgnoreCase(texto)) return item.getKey();
        }
        return "";
    }

    /** Limite de letras para sugerir, lista aberta ao tocar (comoSpinner) e acao ao escolher. */
    public static void configuraAutoComplete(AutoCompleteTextView campo, int threshold, boolean comoSpinner, Runnable aoSelecionar) {
        // A threshold of 0 or less is raised to 1.
        campo.setThreshold(Math.max(1, threshold));
        if (comoSpinner) {
            // In spinner mode the full list opens on a tap or on gaining focus, with nothing
            // typed.
            campo.setOnClickListener(v -> campo.showDropDown());
            campo.setOnFocusChangeListener((v, temFoco) -> {
                if (temFoco) campo.showDropDown();
            });
        }
        // The callback gets no selection data, so it has to read the field itself, for example
        // with getValorAutoComplete.
        campo.setOnItemClickListener((parent, view, position, id) -> {
            if (aoSelecionar != null) aoSelecionar.run();
        });
    }

    /* ---------------- imagens ---------------- */

    public static Bitmap.CompressFormat tipoCompressaoFromPath(String path) {
        // Lowercased so that ".PNG" also matches; any other extension, no extension or null falls
        // back to JPEG.
        String p = path == null ? "" : path.toLowerCase();
        if (p.endsWith(".png")) return Bitmap.CompressFormat.PNG;
        if (p.endsWith(".webp")) return Bitmap.CompressFormat.WEBP;
        return Bitmap.CompressFormat.JPEG;
    }

    /** Abre a camera do app gravando a foto no arquivo dado; o resultado volta no requestCode. */
    public static void abrirCameraAndroid(Activity activity, int requestCode, File destino) {
        Intent intent = new Intent(activity, PaginaCamera.class);
        // PaginaCamera gets the destination under the "path" extra, and the result reaches the
        // activity's onActivityResult with requestCode.
        intent.putExtra("path", destino.getAbsolutePath());
        activity.startActivityForResult(intent, requestCode);
    }
}
