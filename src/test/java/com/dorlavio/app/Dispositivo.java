package com.dorlavio.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/**
 * Hace la parte del dispositivo y de quien usa la app: da los permisos que daria la
 * configuracion, abre la app desde MainActivity y toca sus vistas.
 */
public class Dispositivo {

    public static ActivityController<MainActivity> controlador;

    public static MainActivity abrirApp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        controlador = Robolectric.buildActivity(MainActivity.class).setup();
        esperar(2);
        return controlador.get();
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

    /** Como un proceso nuevo: el thread del GPS de una corrida anterior se detiene. */
    public static void cerrarApp() {
        MainActivity.activarGPS = false;
        MainActivity.threadGPS = false;
        if (MainActivity.revisionGPS != null) {
            MainActivity.revisionGPS.interrupt();
        }
    }
}
