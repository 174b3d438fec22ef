/*
 * Robolectric tests of location reporting. A simulated GPS fix must reach the static GPS.ubicacion
 * string and then the test server's list of locations, and a stopped server must raise an error
 * toast. A disabled GPS provider must show a dialog that leads to the location settings, and
 * turning the provider back on must move EsperarGPS on to Cobros. MainActivity.revisionGPS runs on
 * a real thread, so esperarHasta waits in real time while draining the main looper. Each test ends
 * with Dispositivo.cerrarApp.
 */
package com.dorlavio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.navigation.fragment.NavHostFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * Reporte del GPS. El thread de MainActivity revisa el GPS y envia la ubicacion cada 10 a 15 s,
 * en tiempo real: la prueba espera a lo sumo un periodo y algo mas.
 */
@RunWith(RobolectricTestRunner.class)
public class GpsTest {

    @After
    public void cerrar() {
        Dispositivo.cerrarApp();
    }

    /**
     * Shadow of the application's LocationManager, fetched again on each call; the tests use it to
     * inject fixes and to switch the GPS provider on or off.
     */
    static ShadowLocationManager ubicacion() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    /** Deja correr el thread del GPS hasta que se cumpla la condicion, a lo sumo 20 s. */
    static boolean esperarHasta(BooleanSupplier condicion) throws InterruptedException {
        // Polls at most 200 times with 100 ms sleeps, about 20 s in all. The condition is checked
        // before the first sleep, so a condition that is already true returns at once.
        for (int i = 0; i < 200 && !condicion.getAsBoolean(); i++) {
            Thread.sleep(100);
            // Runs whatever the background thread posted to the main looper; without this, toasts
            // and navigation from that thread would stay queued and the condition could never
            // become true.
            ShadowLooper.idleMainLooper();
        }
        // Checked again after the loop, so the result reflects the final state also when all 200
        // tries ran out.
        return condicion.getAsBoolean();
    }

    @Test
    public void laUbicacionLlegaAlServidorYSinServidorSeAvisa() throws Exception {
        // The field is static, so it is cleared first; a value left by an earlier test would
        // otherwise satisfy the later equality check.
        GPS.ubicacion = "";
        Dispositivo.abrirApp();
        Dispositivo.iniciarSesion("ruletero", "clave123");
        assertTrue(MainActivity.revisionGPS.isAlive());

        Location punto = new Location(LocationManager.GPS_PROVIDER);
        punto.setLatitude(14.0723);
        punto.setLongitude(-87.1921);
        // The shadow hands the fix to the registered listeners. Idling the main looper lets the
        // listener store it as "latitude,longitude", here "14.0723,-87.1921".
        ubicacion().simulateLocation(punto);
        ShadowLooper.idleMainLooper();
        assertEquals("14.0723,-87.1921", GPS.ubicacion);
        // Sending follows the thread's own period, so the test waits for the server's list to fill
        // instead of reading it at once.
        assertTrue(esperarHasta(() -> !Dispositivo.servidor.ubicaciones.isEmpty()));
        assertEquals("14.0723,-87.1921", Dispositivo.servidor.ubicaciones.get(0).getString("ubicacion"));
        assertEquals("7", Dispositivo.servidor.ubicaciones.get(0).getString("idusuario"));

        // With the server stopped, the next periodic send fails, and the test waits for a toast
        // that starts with the send-error text.
        Dispositivo.servidor.detener();
        assertTrue(esperarHasta(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("Error con la ubicación al enviar la dirección al servidor")));
    }

    @Test
    public void conElGpsApagadoCobrosAvisaYEsperarGpsVuelveACobrosAlEncenderse() throws Exception {
        Dispositivo.abrirApp();
        // Disabled before login, so the check triggered by the login sees the provider off and
        // shows the dialog read below.
        ubicacion().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Dispositivo.iniciarSesion("ruletero", "clave123");
        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("GPS Está desactivo.", shadowOf(aviso).getTitle().toString());
        aviso.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(Dispositivo.controlador.get()).getNextStartedActivity().getAction());

        // The test reaches EsperarGPS through the nav controller, by destination id.
        NavHostFragment.findNavController(Dispositivo.pantalla()).navigate(R.id.esperarGPS);
        ShadowLooper.idleMainLooper();
        assertTrue(Dispositivo.pantalla() instanceof EsperarGPS);
        // Enabling the provider must make EsperarGPS switch to Cobros on its own, which happens
        // asynchronously, hence the wait; the GPS thread must still be alive afterwards.
        ubicacion().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(esperarHasta(() -> Dispositivo.pantalla() instanceof Cobros));
        assertTrue(MainActivity.revisionGPS.isAlive());
    }
}
