/*
 * Shows a point of sale on a Google map together with the device's current location. onCreate
 * reads the latitude and longitude strings, the address, the name and the map type from the Intent
 * extras, then requests the map asynchronously. Once the map is ready, the callback sets the map
 * type and UI controls and calls setLocation. setLocation geocodes the address when the latitude
 * is 0, marks the point, adds a green marker at the GPSTracker position and moves the camera to
 * the point at zoom 17.
 */
package br.com.dravotec.mobile3.paginas;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.beans.Global;
import br.com.dravotec.mobile3.comunicacao.GPSTracker;
import br.com.dravotec.mobile3.validacoes.f;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;

public class PaginaMaps extends Activity {

    private GoogleMap googleMap;
    private GPSTracker gps;
    private String endereco;
    private Double lat;
    private Double lon;
    private String fantasia;
    private String tipoMapa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.fragment_maps);
        if (!Global.getGlobal().isDebugging()) {
            new DefaultActivityExceptionHandler(this);
        }
        Global.verificaLogin();

        this.gps = new GPSTracker(this);
        // Both extras must be present and numeric, since parseDouble throws on null or malformed
        // text.
        this.lat = Double.parseDouble(this.getIntent().getStringExtra("latitude"));
        this.lon = Double.parseDouble(this.getIntent().getStringExtra("longitude"));
        this.endereco = this.getIntent().getStringExtra("endereco");
        this.fantasia = this.getIntent().getStringExtra("fantasia");
        this.tipoMapa = this.getIntent().getStringExtra("configuracao");  //TIPO DO MAPA (NORMAL,SATELITE,HIBRIDO)

        this.createMapView();

    }

    private void createMapView() {
        // Requests the map only while none is stored; the field is set inside the asynchronous
        // callback.
        if (this.googleMap == null) {

            ((MapFragment) getFragmentManager().
                    findFragmentById(R.id.mapView)).getMapAsync(googleMap -> {
                try {
                    this.googleMap = googleMap;

                    // Comparing from the string literal keeps a null tipoMapa from throwing; an
                    // unrecognised non-null value leaves the map's default type.
                    if ("satelite".equals(tipoMapa)) {
                        PaginaMaps.this.googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    } else if ("normal".equals(tipoMapa)) {
                        PaginaMaps.this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    } else if ("hibrido".equals(tipoMapa)) {
                        PaginaMaps.this.googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    } else if (tipoMapa == null) {
                        PaginaMaps.this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    }

                    PaginaMaps.this.googleMap.getUiSettings().setMapToolbarEnabled(true);
                    PaginaMaps.this.googleMap.getUiSettings().setMyLocationButtonEnabled(true);

                    if (PaginaMaps.this.googleMap == null) {
                        f.exibeAlerta(PaginaMaps.this.getApplicationContext(), "Erro ao criar o mapa");
                    } else {
                        // setLocation runs only from here, after the map exists, because it draws
                        // on googleMap.
                        PaginaMaps.this.setLocation(this.lat, this.lon);
                    }
                } catch (NullPointerException exception) {
                    Log.e("SGIMobile", exception.toString());
                }
            });
        }
    }

    /**
     * Does nothing when the map is not ready yet; draggable lets the user move the marker on the
     * map.
     */
    private void addMarker(Double lat, Double lon, String fantasia) {
        GoogleMap googleMap = PaginaMaps.this.googleMap;
        if (googleMap != null) {
            googleMap.addMarker(new MarkerOptions().position(new LatLng(lat, lon)).title(fantasia).draggable(true));
        }
    }

    //!def metodo chamado para mudar a localização no mapa
    public void setLocation(Double lat, Double lon) {
        //caso não tenha lat e long passado utiliza o endereço do PDV

        if (lat == 0) {
            // A latitude of 0 is treated as absent and the PDV address is geocoded instead. A
            // negative one, south of the equator, is a real position.
            Geocoder geocoder = new Geocoder(PaginaMaps.this);
            List<Address> addresses;
            try {
                // Asks for at most one match; a failed lookup throws IOException, which is only
                // printed, leaving lat and lon as passed.
                addresses = geocoder.getFromLocationName(this.endereco, 1);

                // With no match, lat and lon keep their passed values, so the marker below goes at
                // latitude 0.
                if (addresses.size() > 0) {
                    lat = addresses.get(0).getLatitude();
                    lon = addresses.get(0).getLongitude();
                    CameraPosition.Builder camPosit = new CameraPosition.Builder();
                    camPosit.target(new LatLng(lat, lon));
                    camPosit.zoom(17);
                    CameraPosition pos = camPosit.build();
                    PaginaMaps.this.googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(pos));
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        PaginaMaps.this.addMarker(lat, lon, this.fantasia);


        //chama a classe GPS que ira setar minha lat e long
        GPSTracker gps = new GPSTracker(PaginaMaps.this);

        // Without location permission, an alert is shown and the device marker and the final
        // camera move are skipped, though the point marker is already placed.
        if (gps.precisaLiberarPermissao()) {
            f.exibeAlertaObrigatorio(PaginaMaps.this, "Localização bloqueada. Favor liberar!");
            return;
        }

        // When location cannot be fetched, the settings prompt is shown but the method carries on,
        // reading whatever coordinates GPSTracker holds.
        if (gps.canBuscarLocalizacao() == false) {
            gps.showSettingsAlert();
        }

        double pLat = gps.getLatitude();
        double pLong = gps.getLongitude();

        //api maps
        MarkerOptions configLocal = new MarkerOptions();
        configLocal.position(new LatLng(pLat, pLong));
        configLocal.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
        configLocal.title("Localização");
        PaginaMaps.this.googleMap.addMarker(configLocal);

        CameraPosition.Builder camPosit = new CameraPosition.Builder();
        // The camera targets the point of sale, possibly the geocoded one, not the device
        // location.
        camPosit.target(new LatLng(lat, lon));
        camPosit.zoom(17);
        CameraPosition pos = camPosit.build();
        PaginaMaps.this.googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(pos));
    }
}
