/*
 * Tracks the device location through the GPS provider and keeps the latest fix in the static
 * ubicacion string. setActividad must be called first: it stores the activity whose application
 * context the other methods use, raises MainActivity.activarGPS and immediately calls getGPS.
 * getGPS registers a listener that overwrites ubicacion on each new fix, while estadoGPS mirrors
 * whether the provider is enabled.
 */
package com.dorlavio.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

public class GPS {

    Activity actividad;
    /**
     * Latitude then longitude separated by a comma, or empty until the first fix arrives.
     */
    public static String ubicacion = "";
    public static boolean estadoGPS = false;

    public void setActividad(Activity act){
        System.out.println("Colocando la actividad primera");
        MainActivity.activarGPS = true  ;
        actividad = act;
        getGPS();
    }

    /**
     * Without an activity set, the lookup fails inside displayGpsStatus and this returns false.
     */
    public boolean verificarEstado(){
        estadoGPS = displayGpsStatus();
        return estadoGPS;
    }

    private Context getContext() {
        return actividad.getApplicationContext();
    }

    private Activity getActivity() {
        return actividad;
    }

    /*-------- Function  to get the current location ------------------ */
    public String getGPS() {
        // Returns whatever ubicacion already holds, not a fix from this call, since updates arrive
        // later through the listener; the first call returns an empty string. Each call registers
        // one more listener.
        System.out.println("================= Solicitando la localizacion");
        LocationManager locationMangaer = null;
        boolean isGPSEnabled = false;

        locationMangaer = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);

        // getting GPS status
        isGPSEnabled = displayGpsStatus();
        estadoGPS = isGPSEnabled;

        if (isGPSEnabled) {
            MyLocationListener mlocListener = new MyLocationListener();
            try {
                // Updates are requested at most every 5000 ms and only after a move of 10 metres;
                // if the request throws, the exception is printed and estadoGPS keeps the enabled
                // value.
                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // TODO: Consider calling
                    //    ActivityCompat#requestPermissions
                    // here to request the missing permissions, and then overriding
                    //   public void onRequestPermissionsResult(int requestCode, String[] permissions,
                    //                                          int[] grantResults)
                    // to handle the case where the user grants the permission. See the documentation
                    // for ActivityCompat#requestPermissions for more details.

                }
                // request location updates in every 5s intervel
                locationMangaer.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, mlocListener);
                estadoGPS = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            System.out.println("Gps Status!!" + ", Your GPS is: OFF");
        }

        return ubicacion;
    }

    /**
     * Any failure, including a missing activity or location service, is printed and reported as
     * disabled.
     */
    private Boolean displayGpsStatus() {
        boolean GpsStatus = false;
        try {
            LocationManager locationMangaer = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            GpsStatus = locationMangaer.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return GpsStatus;
    }

    private class MyLocationListener implements LocationListener {
        public void onLocationChanged(Location loc) {
            System.out.println(loc.getLongitude() + "," + loc.getLatitude());
            // Latitude comes first in the stored text, though the log line above prints longitude
            // first.
            String Text =  loc.getLatitude() + "," + loc.getLongitude();
            ubicacion = Text;
        }

        public void onProviderDisabled(String provider) {
        }


        public void onProviderEnabled(String provider) {
        }


        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

    }
}
