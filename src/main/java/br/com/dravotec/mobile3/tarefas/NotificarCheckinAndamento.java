/*
 * Hourly reminder about an open checkin. gerarAlarme registers a repeating inexact wake-up alarm
 * that first fires one hour later and then about every hour. Each firing is delivered to onReceive
 * through the PendingIntent built by getPedingIntent. onReceive asks DBCheckin for the open
 * checkin and, only when there is one, posts a notification under the fixed id CODIGO, so later
 * firings replace that notification instead of adding new ones.
 */
package br.com.dravotec.mobile3.tarefas;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import br.com.dravotec.mobile3.bd.DBCheckin;

/**
 * Alarme que lembra o vendedor de um checkin ainda aberto: a cada hora, se ha checkin em andamento, mostra uma notificacao.
 */
public class NotificarCheckinAndamento extends BroadcastReceiver {

    /**
     * Serves both as the PendingIntent request code and as the notification id.
     */
    private static final int CODIGO = 7001;
    private static final String CANAL = "checkin";

    /** O mesmo PendingIntent que gerarAlarme registra; com FLAG_NO_CREATE, null quando ainda nao ha alarme. */
    public static PendingIntent getPedingIntent(Context context, int flags) {
        return PendingIntent.getBroadcast(context, CODIGO, new Intent(context, NotificarCheckinAndamento.class), flags);
    }

    public static void gerarAlarme(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The request code and the explicit Intent are the same on every call, so calling
        // gerarAlarme again replaces the alarm already registered rather than adding a second one.
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR,
                AlarmManager.INTERVAL_HOUR, getPedingIntent(context, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no open checkin the alarm stays registered and does nothing.
        if (new DBCheckin().getChekin() == null) return;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification.Builder b;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8 and later require a channel; creating one that already exists leaves it as
            // it is, so doing this on every firing is harmless.
            nm.createNotificationChannel(new NotificationChannel(CANAL, "Checkin", NotificationManager.IMPORTANCE_DEFAULT));
            b = new android.app.Notification.Builder(context, CANAL);
        } else {
            b = new android.app.Notification.Builder(context);
        }
        b.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("Checkin em andamento")
                .setContentText("Há um checkin aberto. Finalize-o ao terminar a visita.");
        nm.notify(CODIGO, b.build());
    }
}
