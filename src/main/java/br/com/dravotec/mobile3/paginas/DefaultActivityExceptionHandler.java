package br.com.dravotec.mobile3.paginas;

import android.app.Activity;

import br.com.dravotec.mobile3.beans.App;

/**
 * Servico de crash: instala-se como tratador de excecoes nao capturadas e grava o erro no log (App.salvarErro)
 * antes de entregar a excecao ao tratador anterior.
 */
public class DefaultActivityExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Activity activity;
    private final Thread.UncaughtExceptionHandler anterior;

    public DefaultActivityExceptionHandler(Activity activity) {
        this.activity = activity;
        Thread.UncaughtExceptionHandler atual = Thread.getDefaultUncaughtExceptionHandler();
        // an earlier page's handler is replaced, not chained, so one crash is logged once
        this.anterior = atual instanceof DefaultActivityExceptionHandler ? ((DefaultActivityExceptionHandler) atual).anterior : atual;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            App.salvarErro(activity, ex);
        } finally {
            if (anterior != null) anterior.uncaughtException(thread, ex);
        }
    }
}
