package com.dorlavio.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import servidor.ServidorEmpresa;
import vpos.apipackage.PosApiHelper;

/**
 * Hace la parte del dispositivo y de quien usa la app: da los permisos que daria la
 * configuracion, abre la app desde MainActivity y toca sus vistas.
 */
public class Dispositivo {

    public static ActivityController<MainActivity> controlador;
    public static ServidorEmpresa servidor;

    /** El servidor de la empresa (su sustituto) y el GPS encendido, luego la app desde su inicio. */
    public static MainActivity abrirApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        if (servidor == null) {
            servidor = ServidorEmpresa.iniciar();
        }
        ConexionApi.urlprincipal = servidor.url();
        synchronized (PosApiHelper.tickets) {
            PosApiHelper.tickets.clear();
        }
        controlador = Robolectric.buildActivity(MainActivity.class).setup();
        conectarWifi(true);
        esperar(2);
        return controlador.get();
    }

    /** La red del dispositivo: wifi conectado o ninguna red, con los datos moviles apagados. */
    public static void conectarWifi(boolean conectado) {
        ShadowConnectivityManager red = shadowOf(MainActivity.conManager);
        String[] nombres = {"MOBILE", "WIFI"};
        int[] tipos = {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI};
        for (int i = 0; i < 2; i++) {
            boolean activa = conectado && i == 1;
            NetworkInfo info = ShadowNetworkInfo.newInstance(activa ? NetworkInfo.DetailedState.CONNECTED
                    : NetworkInfo.DetailedState.DISCONNECTED, tipos[i], 0, true, activa);
            ReflectionHelpers.setField(info, "mTypeName", nombres[i]);
            red.setNetworkInfo(tipos[i], info);
        }
    }

    public static void esperar(int segundos) {
        ShadowLooper.idleMainLooper(Duration.ofSeconds(segundos).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    public static Fragment pantalla() {
        NavHostFragment nav = (NavHostFragment) controlador.get().getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment);
        return nav.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    public static View vista(int id) {
        return pantalla().requireView().findViewById(id);
    }

    public static void tocar(int id) {
        vista(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static String texto(int id) {
        return ((android.widget.TextView) vista(id)).getText().toString();
    }

    public static void escribir(int id, String texto) {
        ((android.widget.TextView) vista(id)).setText(texto);
    }

    /** Desde el menu de inicio: Ruletero, usuario y clave, Iniciar. */
    public static void iniciarSesion(String usuario, String clave) {
        tocar(R.id.btn_ruletero);
        escribir(R.id.txtUsuario, usuario);
        escribir(R.id.pswClave, clave);
        tocar(R.id.btnSesion);
    }

    /** Como un proceso nuevo: el thread del GPS de una corrida anterior se detiene. */
    public static void cerrarApp() {
        MainActivity.activarGPS = false;
        MainActivity.threadGPS = false;
        if (MainActivity.revisionGPS != null) {
            MainActivity.revisionGPS.interrupt();
        }
        if (servidor != null) {
            servidor.detener();
            servidor = null;
        }
    }
}
