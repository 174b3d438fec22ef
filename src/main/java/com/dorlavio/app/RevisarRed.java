package com.dorlavio.app;

import android.net.NetworkInfo;

import androidx.appcompat.app.AppCompatActivity;

/**
 * checkNetwork uses only MainActivity.conManager, which must be set before it is called.
 */
public class RevisarRed extends AppCompatActivity {

    // --------------- Revisa si hay conexion a internet mediante el celular o el wifi
    public boolean checkNetwork() {
        boolean wifiAvailable = false;
        boolean mobileAvailable = false;

        // Cargamos el estado de red a mediante el conManager
        NetworkInfo[] networkInfo = MainActivity.conManager.getAllNetworkInfo();
        boolean conectado = false;

        // Only "WIFI" and "MOBILE" networks count, compared without case; any other network type
        // is ignored even if connected.
        for (NetworkInfo netInfo : networkInfo) {
            if (netInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                if (netInfo.isConnected()) {
                    wifiAvailable = true;
                }
            }
            if (netInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (netInfo.isConnected()) {
                    mobileAvailable = true;
                }
            }
        }
        if (wifiAvailable || mobileAvailable) {
            conectado = true;
        }

        return conectado;
    }
}
