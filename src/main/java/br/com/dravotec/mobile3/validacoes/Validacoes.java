/*
 * Static helpers shared by the pages, in four groups. The first formats and parses dates with
 * fixed pt-BR patterns through formatar and ler. The second covers text padding, currency and
 * unique ids. The third shows alerts, which are always routed to the main thread through
 * naTelaPrincipal. The last loads images, shares files, checks permissions and connectivity, and
 * opens a new sale. Every date conversion returns null for null or unparseable input, so callers
 * must expect null rather than an exception.
 */
package br.com.dravotec.mobile3.validacoes;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import br.com.dravotec.mobile3.beans.Global;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Funcoes de apoio das paginas: alertas, datas, formatos e arquivos. A classe f herda daqui.
 */
public class Validacoes {

    /**
     * The pt-BR locale is used for both date and number formats, giving dd/MM order, comma
     * decimals and the R$ symbol.
     */
    protected static final Locale BR = new Locale("pt", "BR");
    protected static final String FORMATO_TELA = "dd/MM/yyyy";
    protected static final String FORMATO_TELA_HORA = "dd/MM/yyyy HH:mm:ss";
    protected static final String FORMATO_BANCO = "yyyy-MM-dd";
    protected static final String FORMATO_BANCO_HORA = "yyyy-MM-dd HH:mm:ss";

    /* ---------------- datas ---------------- */

    protected static String formatar(Date data, String formato) {
        if (data == null) return null;
        return new SimpleDateFormat(formato, BR).format(data);
    }

    /**
     * Tries each pattern in turn and returns the first that parses; blank text or a text no
     * pattern fits yields null.
     */
    protected static Date ler(String texto, String... formatos) {
        if (texto == null || texto.trim().isEmpty()) return null;
        for (String formato : formatos) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(formato, BR);
                // Strict parsing rejects impossible values such as day 31 of a 30-day month
                // instead of rolling them into the next month.
                sdf.setLenient(false);
                return sdf.parse(texto.trim());
            } catch (Exception e) {
                // tenta o proximo formato
            }
        }
        return null;
    }

    public static String converterDateEmString(Date data) {
        // Writes the day-only screen pattern, giving the same output as
        // converterDateEmStringSemHora.
        return formatar(data, FORMATO_TELA);
    }

    public static String converterDateEmStringSemHora(Date data) {
        return formatar(data, FORMATO_TELA);
    }

    public static String converterDateEmStringComHora(Date data) {
        return formatar(data, FORMATO_TELA_HORA);
    }

    public static String converterDateEmStringFormatoBanco(Date data) {
        return formatar(data, FORMATO_BANCO);
    }

    public static String converterDateEmStringComHoraFormatoBanco(Date data) {
        return formatar(data, FORMATO_BANCO_HORA);
    }

    public static Date converterStringEmDateSemHora(String data) {
        return ler(data, FORMATO_TELA);
    }

    public static Date converterStringEmDateSemHoraFormatoBanco(String data) {
        return ler(data, FORMATO_BANCO);
    }

    /** month de 1 a 12. */
    public static int ultimoDiaDoMes(int month, int year) {
        Calendar cal = Calendar.getInstance();
        // Calendar months are zero-based, hence month - 1. Setting the day to 1 keeps a current
        // day such as 31 from spilling into the next month, so month 2 of a leap year gives 29.
        cal.set(year, month - 1, 1);
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** Leva a data ao dia da semana pedido, voltando (avancar false) ou avancando (true). */
    public static Date dataToDiaDaSemana(Date data, int diaDaSemana, boolean avancar) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(data);
        // diaDaSemana must be a Calendar day constant (1 to 7) or the loop never ends. A date
        // already on that day comes back unchanged, and at most six steps are taken otherwise; the
        // time of day is kept.
        while (cal.get(Calendar.DAY_OF_WEEK) != diaDaSemana) {
            cal.add(Calendar.DATE, avancar ? 1 : -1);
        }
        return cal.getTime();
    }

    /** Abre o calendario com a data do campo (dd/MM/yyyy) e grava a escolhida nele. */
    public static void dataPicker(Context context, TextView textView) {
        // Theme 0 selects the DatePickerDialog constructor without a theme argument.
        abrirCalendario(context, 0, textView);
    }

    protected static void abrirCalendario(Context context, int tema, TextView textView) {
        final Calendar cal = Calendar.getInstance();
        // A field that is empty or not in dd/MM/yyyy opens the calendar on today.
        Date atual = converterStringEmDateSemHora(textView.getText().toString());
        if (atual != null) cal.setTime(atual);
        DatePickerDialog.OnDateSetListener listener = (view, ano, mes, dia) -> {
            // The listener's month is zero-based like Calendar's, so it is passed straight to set.
            cal.set(ano, mes, dia);
            textView.setText(converterDateEmStringSemHora(cal.getTime()));
        };
        DatePickerDialog dialog = tema == 0
                ? new DatePickerDialog(context, listener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))
                : new DatePickerDialog(context, tema, listener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /* ---------------- textos e numeros ---------------- */

    public static boolean isNullOrEmpty(String valor) {
        // Text made only of spaces counts as empty.
        return valor == null || valor.trim().isEmpty();
    }

    public static String lPad(String valor, int tamanho, String preenchimento) {
        StringBuilder sb = new StringBuilder(valor == null ? "" : valor);
        while (sb.length() < tamanho) sb.insert(0, preenchimento);
        return sb.toString();
    }

    public static String formatoMoeda(double valor) {
        // pt-BR currency, so 1234.5 becomes R$ 1.234,50; the space after R$ comes from the
        // platform's locale data.
        return NumberFormat.getCurrencyInstance(BR).format(valor);
    }

    protected static DecimalFormat decimal(String padrao) {
        // Patterns written with "." for decimals render with a comma, following the pt-BR symbols.
        return new DecimalFormat(padrao, new DecimalFormatSymbols(BR));
    }

    public static String codigoUnicoMD5() {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // A random UUID and the current nano time are hashed, so two calls in the same instant
            // still differ.
            byte[] hash = md.digest((UUID.randomUUID().toString() + System.nanoTime()).getBytes("UTF-8"));
            // %032x restores the leading zeros that BigInteger drops, so the result always has 32
            // hex digits.
            return String.format("%032x", new BigInteger(1, hash));
        } catch (Exception e) {
            // The fallback is also 32 hex characters, the UUID with its dashes removed.
            return UUID.randomUUID().toString().replace("-", "");
        }
    }

    /* ---------------- alertas ---------------- */

    protected static void naTelaPrincipal(Runnable r) {
        // On the main thread the action runs before this returns; from any other thread it is
        // queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else new Handler(Looper.getMainLooper()).post(r);
    }

    public static void exibeAlerta(Context context, String mensagem) {
        naTelaPrincipal(() -> Toast.makeText(context, mensagem, Toast.LENGTH_LONG).show());
    }

    public static void exibeAlertaObrigatorio(Context context, String mensagem) {
        exibeAlertaObrigatorio(context, mensagem, null);
    }

    public static void exibeAlertaObrigatorio(Context context, String mensagem, Runnable aoConfirmar) {
        // Not cancelable, so back or a tap outside cannot close it; only OK closes it, and only
        // that runs aoConfirmar.
        naTelaPrincipal(() -> new AlertDialog.Builder(context)
                .setTitle("Atenção")
                .setMessage(mensagem)
                .setCancelable(false)
                .setPositiveButton("OK", (d, w) -> {
                    if (aoConfirmar != null) aoConfirmar.run();
                })
                .show());
    }

    public static void exibeAlertaConfirmacao(Context context, String mensagem, Runnable sim, Runnable nao) {
        exibeAlertaConfirmacao(context, mensagem, sim, nao, "Sim", "Não");
    }

    public static void exibeAlertaConfirmacao(Context context, String mensagem, Runnable sim, Runnable nao,
                                              String textoSim, String textoNao) {
        // Not cancelable, so the dialog closes only through one of the two buttons, and exactly
        // one of sim or nao runs when it is given.
        naTelaPrincipal(() -> new AlertDialog.Builder(context)
                .setTitle("Confirmação")
                .setMessage(mensagem)
                .setCancelable(false)
                .setPositiveButton(textoSim, (d, w) -> {
                    if (sim != null) sim.run();
                })
                .setNegativeButton(textoNao, (d, w) -> {
                    if (nao != null) nao.run();
                })
                .show());
    }

    /* ---------------- imagens e arquivos ---------------- */

    public static void setBitmapAndTagInImagemView(Context context, ImageView imageView, String path) {
        // The default target is 1024 by 1024 pixels.
        setBitmapAndTagInImagemView(context, imageView, path, 1024, 1024);
    }

    /** Carrega a imagem reduzida ao tamanho pedido e guarda o caminho na tag da view. */
    public static void setBitmapAndTagInImagemView(Context context, ImageView imageView, String path, int largura, int altura) {
        // The tag is set before any check, so it holds the requested path even when nothing is
        // loaded and the previous image stays on screen.
        imageView.setTag(path);
        if (isNullOrEmpty(path)) return;
        File arquivo = new File(path);
        // A relative path is resolved through Global.getGlobal().getPastaImagens.
        if (!arquivo.isAbsolute()) arquivo = Global.getGlobal().getPastaImagens(path);
        if (!arquivo.exists()) return;
        BitmapFactory.Options opcoes = new BitmapFactory.Options();
        // The first decode reads only the dimensions, without allocating the image.
        opcoes.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(arquivo.getAbsolutePath(), opcoes);
        int amostra = 1;
        while (opcoes.outWidth / (amostra * 2) >= largura && opcoes.outHeight / (amostra * 2) >= altura) amostra *= 2;
        // Fresh options are needed because the old ones still have inJustDecodeBounds set, which
        // would return no bitmap.
        opcoes = new BitmapFactory.Options();
        opcoes.inSampleSize = amostra;
        Bitmap bitmap = BitmapFactory.decodeFile(arquivo.getAbsolutePath(), opcoes);
        if (bitmap != null) imageView.setImageBitmap(bitmap);
    }

    /** Uri do arquivo pelo FileProvider do app (autoridade pacote + ".fileprovider"). */
    public static Uri uriFromFile(Context context, File file) {
        try {
            // The authority must match the provider declared by the app as package name plus
            // ".fileprovider".
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            // A file outside the provider's configured paths makes getUriForFile throw, and a
            // plain file Uri is returned instead.
            return Uri.fromFile(file);
        }
    }

    public static void enviarBancoDeDadosPorEmail(Activity activity, String nomeArquivo) {
        File arquivo = new File(activity.getExternalFilesDir(null), nomeArquivo);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/octet-stream");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Banco de dados " + nomeArquivo);
        intent.putExtra(Intent.EXTRA_STREAM, uriFromFile(activity, arquivo));
        // The receiving app needs this flag to read a content Uri from the FileProvider.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "Enviar banco de dados..."));
    }

    /** Permissoes de armazenamento; a partir do Android 10 a pasta do app dispensa pedido. */
    public static boolean verificaPermissoes(Activity activity, int requestCode, boolean solicitar) {
        // From Android 10 on it returns true without checking anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return true;
        String[] permissoes = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        ArrayList<String> faltando = new ArrayList<>();
        for (String p : permissoes) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) faltando.add(p);
        }
        if (faltando.isEmpty()) return true;
        // Only the missing permissions are requested. The answer arrives later in the activity's
        // permission callback with this requestCode, and false is returned even when a request is
        // made.
        if (solicitar) ActivityCompat.requestPermissions(activity, faltando.toArray(new String[0]), requestCode);
        return false;
    }

    /* ---------------- rede ---------------- */

    /** Executa quando ha rede conectada; senao avisa (exibeMensagem). */
    public static void verificaConexao(Activity activity, boolean exibeMensagem, boolean verificaServidor, Runnable runnable) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo rede = cm == null ? null : cm.getActiveNetworkInfo();
        // Uses the active network only; being connected does not mean the server can be reached.
        if (rede != null && rede.isConnected()) {
            // The runnable runs right away on the calling thread.
            runnable.run();
        } else if (exibeMensagem) {
            exibeAlertaObrigatorio(activity, "Sem conexão com a internet. Verifique sua conexão e tente novamente.");
        }
    }

    /** Cria a venda do cliente e abre a sua pagina; com checkin obrigatorio, antes registra o checkin no cliente. */
    public static void novaVenda(Activity activity, String codCli) {
        // The checkin rules apply only when Global marks checkin as mandatory.
        if (Global.getGlobal().checkinObrigatorio()) {
            br.com.dravotec.mobile3.bd.DBCheckin dbCheckin = new br.com.dravotec.mobile3.bd.DBCheckin();
            br.com.dravotec.mobile3.beans.Checkin checkin = dbCheckin.getChekin();
            // An open checkin for another client blocks the new sale, while one for this same
            // client is reused as it is.
            if (checkin != null && !codCli.equals(checkin.getCOD_CLI())) {
                exibeAlertaObrigatorio(activity, "Finalize o checkin em andamento antes de iniciar outro.");
                return;
            }
            // With no open checkin, one is started now for this client and user and saved before
            // the sale is created.
            if (checkin == null) {
                checkin = new br.com.dravotec.mobile3.beans.Checkin();
                checkin.setCOD_CLI(codCli);
                checkin.setCOD_FUNC(Global.getGlobal().getUsuario().getCOD_FUNC());
                checkin.setDATA_INICIO(new Date());
                dbCheckin.gravar(checkin);
            }
        }
        br.com.dravotec.mobile3.beans.Venda venda = new br.com.dravotec.mobile3.beans.Venda();
        venda.setCOD_CLI(codCli);
        venda.setCOD_VEN(Global.getGlobal().getUsuario().getCOD_FUNC());
        venda.setCOD_EMP(Global.getGlobal().getEmpresa().getCOD_EMP());
        // The sale is saved and set as Global's current venda before PaginaVenda opens, so the
        // page can find it there.
        venda.gravar();
        Global.getGlobal().venda = venda;
        activity.startActivity(new Intent(activity, br.com.dravotec.mobile3.paginas.PaginaVenda.class));
    }
}
