/*
 * Application subclass that installs MultiDex before startup, stores itself in a static field on
 * creation, and offers static helpers shared by screens. appInfo builds a JSON object with the app
 * tag and the Android SDK level, plus the company code, last sync time and package version code
 * when each is available. restartApp schedules the launch activity through AlarmManager and then
 * ends the process. salvarErro stores a stack trace as an Erro record. The static instance is set
 * only once onCreate runs, so getInstance returns null before that point.
 */
package br.com.dravotec.mobile3.beans;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.multidex.MultiDex;

import br.com.dravotec.mobile3.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;

public class App extends Application {
    public static final boolean DEBUG = true;

    public static final String ENDERECO_SERVIDOR = "app.servidor.example";
    public static final int PORTA_SERVIDOR = 8081;

    public static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before any class from a secondary dex file is loaded;
        // on Android versions without native multidex, class loading fails without it.
        MultiDex.install(this);
    }

    public static void mostrarTeclado(Context _context, EditText _et) {
        InputMethodManager imm = (InputMethodManager) _context.getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(_et, 0);
    }

    public static void esconderTeclado(Context _context, EditText _et) {
        InputMethodManager imm = (InputMethodManager) _context.getSystemService(INPUT_METHOD_SERVICE);
        // Hiding uses the field's window token, so the EditText must be attached to a window for
        // the call to have an effect.
        imm.hideSoftInputFromWindow(_et.getWindowToken(), 0);
    }

    @Override
    public Context getApplicationContext() {
        return super.getApplicationContext();
    }

    public static Application getInstance() {
        return instance;
    }

    public static TJSONObject appInfo(Context context) {
        TJSONObject appInfo = new TJSONObject();

        // The company code is added only when a company is loaded and its code is positive, so a
        // code of 0 leaves the EMPRESA key out.
        if (Global.getGlobal().getEmpresa() != null && Global.getGlobal().getEmpresa().getCOD_EMP() > 0) {
            appInfo.addPairs("EMPRESA", Global.getGlobal().getEmpresa().getCOD_EMP());
        }

        appInfo.addPairs("APP", "sgimobile");
        appInfo.addPairs("VERSAO_ANDROID", Build.VERSION.SDK_INT);

        if (Global.getGlobal().getConfiguracao() != null && Global.getGlobal().getConfiguracao().getDATA_SINCRO2() != null) {
            appInfo.addPairs("DATA_SINCRO", f.converterDateEmStringComHora(Global.getGlobal().getConfiguracao().getDATA_SINCRO2()));
        }

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // This is the integer versionCode, not the version name. If the package lookup throws,
            // the VERSAO_APP key is simply absent from the result.
            appInfo.addPairs("VERSAO_APP", pInfo.versionCode);

        } catch (PackageManager.NameNotFoundException e) {

        }

        return appInfo;
    }

    // Agenda a reabertura do app pelo AlarmManager e encerra o processo atual
    public static void restartApp(Context context) {
        try {
            if (context != null) {
                PackageManager packageManager = context.getPackageManager();

                if (packageManager != null) {
                    Intent mStartActivity = packageManager.getLaunchIntentForPackage(context.getPackageName());

                    if (mStartActivity != null) {
                        // CLEAR_TOP makes the relaunch drop any activities above the launcher
                        // activity if it is still in a task.
                        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        int mPendingIntentId = 223344;

                        // FLAG_CANCEL_CURRENT replaces any earlier pending intent that has the
                        // same request code. FLAG_IMMUTABLE is mandatory for pending intents on
                        // Android 12 and later.
                        PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId, mStartActivity,
                                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                        // The alarm is set 100 ms ahead in wall-clock time. RTC without WAKEUP
                        // means a sleeping device delivers it only when it wakes.
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);

                        // This has to come after the alarm is set, because the process ends here
                        // and the app starts again only when the alarm fires.
                        System.exit(0);

                    } else {
                        Log.e("RESTART_SGI", "Was not able to restart application, mStartActivity null");
                    }

                } else {
                    Log.e("RESTART_SGI", "Was not able to restart application, PM null");
                }

            } else {
                Log.e("RESTART_SGI", "Was not able to restart application, Context null");
            }

        } catch (Exception ex) {
            Log.e("RESTART_SGI", "Was not able to restart application");
        }
    }

    public static void salvarErro(Context context, Throwable exception) {
        try {
            // A null context is saved with an empty source name. An exception while saving is
            // logged rather than rethrown, so the caller's own error handling goes on.
            new Erro(context != null ? context.getClass().getName() : "", Log.getStackTraceString(exception)).salvar();
        } catch (Exception e) {
            Log.e("SALVAR_ERRO_SGI", "Was not able to save the error", e);
        }
    }

}
