/*
 * Reads the device's most recent cached location once, when the object is built. If neither
 * location permission is granted, or no provider has a cached fix, latitude and longitude stay
 * 0.0. The remaining methods only report state: whether permission is missing, whether GPS or
 * network location is switched on, and the stored coordinates. showSettingsAlert offers to open
 * the system location settings. For a fresh position the caller must create a new instance.
 */
package br.com.dravotec.mobile3.comunicacao;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

/**
 * Ultima posicao conhecida do aparelho (GPS ou rede), lida uma vez na criacao. Sem permissao de
 * localizacao nada e lido e as coordenadas ficam 0.
 */
public class GPSTracker {

    /**
     * Used for permission checks, for building the dialog and for launching the settings screen;
     * showing an AlertDialog requires an Activity context.
     */
    private final Context context;
    private LocationManager locationManager;
    private double latitude;
    private double longitude;

    public GPSTracker(Context context) {
        this.context = context;
        // getSystemService can return null, which is why each later use checks locationManager
        // first.
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The lookup runs only here, so the coordinates never refresh on this instance.
        buscarLocalizacao();
    }

    /**
     * true only when both permissions are denied; either the fine or the coarse permission is
     * enough to proceed.
     */
    public boolean precisaLiberarPermissao() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;
    }

    /** GPS ou rede ligados. */
    public boolean canBuscarLocalizacao() {
        // Without the location service, the answer is simply false.
        if (locationManager == null) return false;
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private void buscarLocalizacao() {
        // Stops early without reading anything, leaving the coordinates at 0.0.
        if (locationManager == null || precisaLiberarPermissao()) return;
        try {
            Location melhor = null;
            // Only enabled providers are asked, and the fix with the newest timestamp wins. For
            // example, a GPS fix older than a network fix loses to the network fix.
            for (String provedor : locationManager.getProviders(true)) {
                Location l = locationManager.getLastKnownLocation(provedor);
                if (l != null && (melhor == null || l.getTime() > melhor.getTime())) melhor = l;
            }
            // When no provider has a cached fix, the previous values (0.0) stay.
            if (melhor != null) {
                latitude = melhor.getLatitude();
                longitude = melhor.getLongitude();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /** Pergunta se o usuario quer abrir as configuracoes de localizacao; nao espera a resposta. */
    public void showSettingsAlert() {
        // The dialog returns immediately; settings open only if the user taps the positive button.
        new AlertDialog.Builder(context)
                .setTitle("GPS")
                .setMessage("A localização está desativada. Deseja abrir as configurações?")
                .setPositiveButton("Configurações", (dialog, which) -> context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton("Cancelar", (dialog, which) -> dialog.cancel())
                .show();
    }

    /**
     * 0.0 is returned both when no location was read and for a real reading at 0.0, so callers
     * cannot tell these apart from this value alone.
     */
    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
