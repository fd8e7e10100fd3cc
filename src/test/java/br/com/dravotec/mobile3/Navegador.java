/*
 * Every user action finds a target on screen, acts on it and then calls estabilizar. That call
 * keeps the pilha and intents stacks in step with what the app started or finished, so tests
 * always read the settled top activity. Screen reading and searching look at the newest showing
 * dialog before the activity. Results travel back through fecharAtual, keyed by the intent the
 * closed activity was opened with. executar turns one text line into one of these actions, and
 * novoProcesso with reabrirPeloAlarme simulate a restart of the process.
 */
package br.com.dravotec.mobile3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Host of the app under Robolectric, as Android would be on a phone: opens the activities the app starts (for result too),
 * hands results back, runs AsyncTasks in order, and acts on the screen as a user does (tap, long tap, type, pick, back).
 */
public class Navegador {

    /**
     * Controllers with the top activity first; intents holds, at the same depth, the intent each
     * was opened with, and both are pushed and popped together.
     */
    private final Deque<ActivityController<? extends Activity>> pilha = new ArrayDeque<>();
    private final Deque<Intent> intents = new ArrayDeque<>();
    /**
     * Where opened screens and external intents are logged; null keeps the navigator silent.
     */
    private final PrintStream saida;
    /**
     * The toast already reported by tela, so each toast is printed once.
     */
    private android.widget.Toast ultimoToast;
    /** External intents the app started (share, e-mail, document picker...). */
    public final List<Intent> externos = new ArrayList<>();
    /**
     * The last external intent started for a result, kept so escolherArquivo can answer it.
     */
    private Intent externoParaResultado;

    public Navegador(PrintStream saida) {
        this.saida = saida;
        // AsyncTask work then runs on the calling thread at once, so background steps finish in
        // order before estabilizar looks at the screen.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // a spinner tells its listener after its layout, with the chosen row's view, as on a phone
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    public <T extends Activity> T abrir(Class<T> classe, Intent intent) {
        if (intent == null) intent = new Intent(RuntimeEnvironment.getApplication(), classe);
        // The activity below is paused and stopped, as Android does when another activity covers
        // it.
        if (!pilha.isEmpty()) pilha.peek().pause().stop();
        ActivityController<T> c = Robolectric.buildActivity(classe, intent).setup();
        pilha.push(c);
        intents.push(intent);
        mostrou(c.get());
        estabilizar();
        // If the new activity started another that is now on top, or finished, the top may not be
        // of this class; then the built one is returned.
        return classe.isInstance(atual()) ? classe.cast(atual()) : c.get();
    }

    public Activity atual() {
        return pilha.isEmpty() ? null : pilha.peek().get();
    }

    /** The phone turns: the activity on top is destroyed and built again from its saved state. */
    public void girar() {
        pilha.peek().recreate();
        estabilizar();
    }

    /** Runs what is queued on the main thread and follows the activities started or finished, until nothing changes. */
    @SuppressWarnings("unchecked")
    public void estabilizar() {
        // 200 rounds bound a loop in which the app keeps starting or finishing activities.
        for (int i = 0; i < 200; i++) {
            // a user's moment on the screen: what the app posts with a short delay (search as you type) runs too
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            Activity a = atual();
            if (a == null) return;
            // A start for result is taken before a plain start from the application.
            ShadowActivity.IntentForResult proximo = shadowOf(a).getNextStartedActivityForResult();
            Intent app = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Intent intent = proximo != null ? proximo.intent : app;
            if (intent != null) {
                Class<? extends Activity> classe = classeDa(intent);
                // An intent with no component, or naming a class that cannot be loaded, goes to
                // another app: it is recorded rather than opened.
                if (classe == null) {
                    externos.add(intent);
                    if (proximo != null) externoParaResultado = proximo.intent;
                    if (saida != null) saida.println("[intent externo: " + intent.getAction() + "]" + conteudo(intent));
                } else {
                    abrir(classe, intent);
                }
                // Another round follows, since the new activity may start or finish something in
                // turn.
                continue;
            }
            // Finishing is checked only when nothing was started, so an activity that starts one
            // and then finishes is handled over two rounds.
            if (a.isFinishing()) {
                fecharAtual();
                continue;
            }
            return;
        }
    }

    /** What an intent for another app carries (for a chooser, the intent it wraps): subject, text and attachment. */
    private static String conteudo(Intent intent) {
        // A chooser carries the real intent under EXTRA_INTENT, so the extras are read from there.
        Intent dentro = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        Bundle extras = (dentro != null ? dentro : intent).getExtras();
        StringBuilder sb = new StringBuilder();
        for (String chave : new String[]{Intent.EXTRA_SUBJECT, Intent.EXTRA_TEXT, Intent.EXTRA_STREAM}) {
            // Keys print by their last dotted part, so Intent.EXTRA_SUBJECT shows as SUBJECT.
            if (extras != null && extras.get(chave) != null) sb.append("\n  ").append(chave.substring(chave.lastIndexOf('.') + 1)).append(": ").append(extras.get(chave));
        }
        return sb.toString();
    }

    /** The app ended its process (System.exit): its screens and static state go, and the alarm it set opens it again. */
    public void reabrirPeloAlarme(Runnable aoIniciar) throws Exception {
        // Dialogs from the old process are forgotten so dialogo does not find them.
        ShadowDialog.reset();
        pilha.clear();
        intents.clear();
        novoProcesso();
        // aoIniciar runs after the statics are cleared and before the app reopens, so a test can
        // prepare state the new process will see.
        aoIniciar.run();
        // The next scheduled alarm's PendingIntent holds the intent that starts the app; with no
        // alarm scheduled this line throws.
        Intent intent = shadowOf(shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation).getSavedIntent();
        abrir(classeDa(intent), intent);
    }

    /** A new process: the app's singletons, static and so kept in Robolectric's sandbox, start empty again. */
    public static void novoProcesso() throws Exception {
        for (String classe : new String[]{"bd.BancoDeDados", "beans.Global", "beans.FiltrosVendas", "beans.FiltrosRelatorioMeta2"}) {
            for (Field campo : Class.forName("br.com.dravotec.mobile3." + classe).getDeclaredFields()) {
                // Only static fields whose type name ends with the class's simple name are
                // cleared; for beans.Global that is the part after the first dot, Global, so that
                // field goes to null and other static fields stay.
                if (Modifier.isStatic(campo.getModifiers()) && campo.getType().getName().endsWith(classe.substring(classe.indexOf('.') + 1))) {
                    campo.setAccessible(true);
                    campo.set(null, null);
                }
            }
        }
    }

    private void fecharAtual() {
        ActivityController<? extends Activity> c = pilha.pop();
        Intent intent = intents.pop();
        Activity fechada = c.get();
        // The closed activity goes through pause, stop and destroy before the one below is told
        // anything.
        c.pause().stop().destroy();
        // With nothing left underneath, the app has no screen and atual returns null.
        if (pilha.isEmpty()) return;
        Activity anterior = atual();
        // receiveResult uses the intent the closed activity was opened with to find the request
        // code, so onActivityResult sees the request it made.
        shadowOf(anterior).receiveResult(intent, shadowOf(fechada).getResultCode(), shadowOf(fechada).getResultIntent());
        // Restart, start and resume bring the activity below back to the foreground, where it can
        // reload its data.
        pilha.peek().restart().start().resume();
        mostrou(anterior);
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> classeDa(Intent intent) {
        ComponentName cn = intent.getComponent();
        // Implicit intents have no component and count as external.
        if (cn == null) return null;
        try {
            return (Class<? extends Activity>) Class.forName(cn.getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private void mostrou(Activity a) {
        if (saida != null) saida.println("== " + a.getClass().getSimpleName());
    }

    // ---------------------------------------------------------------- the screen

    public Dialog dialogo() {
        List<Dialog> dialogos = ShadowDialog.getShownDialogs();
        // Dismissed dialogs stay in Robolectric's list, so it is scanned from the newest for one
        // still showing.
        for (int i = dialogos.size() - 1; i >= 0; i--) {
            if (dialogos.get(i).isShowing()) return dialogos.get(i);
        }
        return null;
    }

    private View raiz() {
        Dialog d = dialogo();
        if (d != null && d.getWindow() != null) return d.getWindow().getDecorView();
        // With no activity open this throws, since atual returns null.
        return atual().getWindow().getDecorView();
    }

    /** The visible texts of the screen (the dialog on top, or the activity), with their ids. */
    public String tela() {
        StringBuilder sb = new StringBuilder();
        Activity a = atual();
        sb.append("== ").append(a == null ? "(nenhuma tela)" : a.getClass().getSimpleName()).append('\n');
        if (a == null) return sb.toString();
        escrever(a.getWindow().getDecorView(), sb, "  ");
        Dialog d = dialogo();
        if (d != null && d.getWindow() != null) {
            sb.append("  -- dialogo\n");
            escrever(d.getWindow().getDecorView(), sb, "    ");
        }
        // Robolectric keeps the latest toast until a new one shows; comparing with ultimoToast
        // prints it only the first time tela sees it.
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != ultimoToast) {
            ultimoToast = ShadowToast.getLatestToast();
            sb.append("  -- toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return sb.toString();
    }

    private void escrever(View v, StringBuilder sb, String margem) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof AdapterView) {
            AdapterView<?> av = (AdapterView<?>) v;
            Adapter ad = av.getAdapter();
            // A list without an adapter shows as zero rows.
            int n = ad == null ? 0 : ad.getCount();
            sb.append(margem).append('[').append(nome(v)).append("] ").append(n).append(" linha(s)");
            if (av instanceof Spinner && n > 0) sb.append(", escolhida ").append(av.getSelectedItemPosition());
            sb.append('\n');
            // Rows come from the adapter with no recycled view, so positions up to 40 print
            // whether shown on screen or not.
            for (int i = 0; i < Math.min(n, 40); i++) {
                StringBuilder linha = new StringBuilder();
                textos(ad.getView(i, null, (ViewGroup) av), linha);
                sb.append(margem).append("  ").append(i).append(": ").append(linha.toString().trim()).append('\n');
            }
            // The adapter view's own children are not walked, which would list its rows twice.
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            String extra = v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? " [x]" : " [ ]") : "";
            // Empty texts print only for input fields or views with an id, so unnamed empty labels
            // stay out.
            if ((t != null && t.length() > 0) || v instanceof EditText || v.getId() != View.NO_ID) {
                sb.append(margem).append(nome(v)).append(": ").append(t).append(extra).append('\n');
            }
        } else if (v.getId() != View.NO_ID && v.isClickable() && !(v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0)) {
            // Non-text views print only when they have an id, are clickable and hold no children,
            // such as an image button; buttons with text are TextViews and print above.
            sb.append(margem).append(nome(v)).append(" (botao)\n");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) escrever(g.getChildAt(i), sb, margem);
        }
    }

    private static void textos(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        // Texts join with " | " and the caller trims, so a row with A and B becomes "A | B |".
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append(" | ");
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) textos(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    private static String nome(View v) {
        if (v.getId() == View.NO_ID) return v.getClass().getSimpleName();
        try {
            // Ids not defined as resources make getResourceEntryName throw, and # with the number
            // is used instead.
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return "#" + v.getId();
        }
    }

    /** The view with this id name, or showing this text, in the dialog on top or else in the activity. */
    public View achar(String alvo) {
        // "alvo@N": the N-th (from 0) view with that id or text, as in the rows of a list
        int n = 0, arroba = alvo.lastIndexOf('@');
        // The suffix counts only when it is all digits and not at the start: "btn_ok@2" picks the
        // third match, while "a@b" is searched as it stands.
        if (arroba > 0 && alvo.substring(arroba + 1).matches("\\d+")) {
            n = Integer.parseInt(alvo.substring(arroba + 1));
            alvo = alvo.substring(0, arroba);
        }
        List<View> achados = new ArrayList<>();
        achar(raiz(), alvo, true, achados);
        // Text matching happens only when no view has that id name, so ids win over equal texts.
        if (achados.isEmpty()) achar(raiz(), alvo, false, achados);
        // Fewer than n + 1 matches means the target is not on screen.
        if (achados.size() <= n) throw new IllegalArgumentException("nada com id ou texto '" + alvo + "' na tela");
        return achados.get(n);
    }

    private void achar(View v, String alvo, boolean porId, List<View> achados) {
        // Hidden subtrees are skipped, and a view that matches is added without searching its
        // children.
        if (v.getVisibility() != View.VISIBLE) return;
        // a view without id answers to its class name (the input field of a dialog: "EditText")
        if (porId && alvo.equals(nome(v))) achados.add(v);
        else if (!porId && v instanceof TextView && alvo.equalsIgnoreCase(((TextView) v).getText().toString().trim())) achados.add(v);
        else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) achar(g.getChildAt(i), alvo, porId, achados);
        }
    }

    // ---------------------------------------------------------------- a user's actions

    public void tocar(String alvo) {
        View v = achar(alvo);
        // Spinners are not counted as lists here, so a tap on a spinner goes through the normal
        // click path.
        AdapterView<?> lista = listaDe(v);
        // a button inside a list's row takes the tap itself
        if (lista != null && !v.hasOnClickListeners()) {
            // A view in a list row without its own listener becomes an item click on its row, at
            // the row's adapter position.
            View linha = linhaDe(v, lista);
            int pos = lista.getPositionForView(linha);
            lista.performItemClick(linha, pos, lista.getItemIdAtPosition(pos));
        } else {
            // Otherwise the tap climbs to the nearest ancestor with a click listener; if none has
            // one, v itself is clicked.
            View clicavel = v;
            while (!clicavel.hasOnClickListeners() && clicavel.getParent() instanceof View) clicavel = (View) clicavel.getParent();
            (clicavel.hasOnClickListeners() ? clicavel : v).performClick();
        }
        estabilizar();
    }

    public void tocarLongo(String alvo) {
        View v = achar(alvo);
        AdapterView<?> lista = listaDe(v);
        // The long tap goes straight to the list's item long-click listener with the row's
        // position; without that listener the view's own long click is used.
        if (lista != null && lista.getOnItemLongClickListener() != null) {
            View linha = linhaDe(v, lista);
            int pos = lista.getPositionForView(linha);
            lista.getOnItemLongClickListener().onItemLongClick(lista, linha, pos, lista.getItemIdAtPosition(pos));
        } else {
            v.performLongClick();
        }
        estabilizar();
    }

    /**
     * setText fires the field's text watchers; estabilizar then lets delayed work, such as a
     * search as you type, run.
     */
    public void digitar(String id, String texto) {
        ((TextView) achar(id)).setText(texto);
        estabilizar();
    }

    public void escolher(String id, int posicao) {
        AdapterView<?> av = (AdapterView<?>) achar(id);
        if (av instanceof Spinner) {
            // With real spinner selection set in the constructor, the listener is called after
            // layout, which estabilizar's idling lets happen.
            av.setSelection(posicao);
        } else {
            // For lists the row is built fresh from the adapter and the item click listener is
            // called directly; with no listener nothing happens.
            View linha = av.getAdapter().getView(posicao, null, (ViewGroup) av);
            if (av.getOnItemClickListener() != null) {
                av.getOnItemClickListener().onItemClick(av, linha, posicao, av.getItemIdAtPosition(posicao));
            }
        }
        estabilizar();
    }

    /** The user picks this file in the outside app the page started for result (the gallery). */
    public void escolherArquivo(String caminho) {
        Intent dados = new Intent().setData(android.net.Uri.fromFile(new java.io.File(caminho)));
        // The answer uses the intent saved when the page started the outside app, with RESULT_OK
        // and a file URI as data.
        shadowOf(atual()).receiveResult(externoParaResultado, Activity.RESULT_OK, dados);
        estabilizar();
    }

    public void voltar() {
        Dialog d = dialogo();
        // Back on a showing dialog cancels it, firing its cancel listener, instead of reaching the
        // activity.
        if (d != null) d.cancel(); else atual().onBackPressed();
        estabilizar();
    }

    public void foto(String arquivo) throws Exception {
        View v = raiz();
        // Sizes are at least 1, since a bitmap cannot be created with zero width or height, as for
        // a view not yet laid out.
        int w = Math.max(v.getWidth(), 1), h = Math.max(v.getHeight(), 1);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(arquivo)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static AdapterView<?> listaDe(View v) {
        // The search starts with v's parent, so v itself is never taken as the list.
        for (View p = v; p.getParent() instanceof View; p = (View) p.getParent()) {
            if (p.getParent() instanceof AdapterView && !(p.getParent() instanceof Spinner)) return (AdapterView<?>) p.getParent();
        }
        return null;
    }

    private static View linhaDe(View v, AdapterView<?> lista) {
        // v must lie inside lista; the loop climbs to the direct child of lista, which is the row.
        View p = v;
        while (p.getParent() != lista) p = (View) p.getParent();
        return p;
    }

    /** One line of the start command: tap, longtap, type, pick, back, turn, shot, file (answers the gallery with that file). */
    public void executar(String linha) throws Exception {
        // A limit of 3 parts keeps typed text whole: "type et_busca maria silva" gives et_busca
        // and "maria silva", and type with no text types an empty string.
        String[] p = linha.trim().split("\\s+", 3);
        switch (p[0]) {
            // tap and longtap take everything after the word, so a target text with spaces stays
            // whole, as in "tap Novo cliente".
            case "tap": tocar(linha.trim().substring(4).trim()); break;
            case "longtap": tocarLongo(linha.trim().substring(8).trim()); break;
            case "type": digitar(p[1], p.length > 2 ? p[2] : ""); break;
            // pick needs an id and a position number.
            case "pick": escolher(p[1], Integer.parseInt(p[2])); break;
            case "back": voltar(); break;
            case "turn": girar(); break;
            case "file": escolherArquivo(p[1]); break;
            case "shot": foto(p[1]); break;
            default: throw new IllegalArgumentException("acao desconhecida: " + p[0]);
        }
    }
}
