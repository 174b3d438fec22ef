/*
 * Start-up tests. A fresh install must create the "RDETransportes" database with every listed
 * table, keep SplashScreen up through the first wait step and show MenuInicio after the second. A
 * recreate during the splash must still end on the menu. A database left at schema version 2 with
 * a reduced compra table must be rebuilt so that a sale can be stored.
 */
package com.dorlavio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    @After
    public void cerrar() {
        Dispositivo.cerrarApp();
    }

    @Test
    public void instalacionNuevaCreaLaBaseMuestraElSplashYLuegoElMenu() {
        // The activity is built directly rather than through abrirApp, so the splash is still
        // showing when it is checked.
        Dispositivo.controlador = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(Dispositivo.pantalla() instanceof SplashScreen);

        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("RDETransportes", 0, null);
        List<String> tablas = new ArrayList<>();
        Cursor c = db.rawQuery("select name from sqlite_master where type = 'table'", null);
        while (c.moveToNext()) {
            tablas.add(c.getString(0));
        }
        c.close();
        // Each expected table is looked up by name, and the name is the assertion message, so a
        // failure tells which table is missing.
        for (String t : new String[]{"usuario", "producto", "compra", "abordaje", "control", "encomiendas", "control_encomiendas", "destinos", "cai"}) {
            assertTrue(t, tablas.contains(t));
        }

        // Time advances one step at a time to show that the splash is still up after the first
        // step and replaced by the menu after the second.
        Dispositivo.esperar(1);
        assertTrue(Dispositivo.pantalla() instanceof SplashScreen);
        Dispositivo.esperar(1);
        assertTrue(Dispositivo.pantalla() instanceof MenuInicio);
        // No user has been activated on a fresh install, so the active-user count is 0.
        assertEquals(0, new BaseDeDatos(null).getUsuariosActivos());
    }

    @Test
    public void girarDuranteElSplashLlegaUnaVezAlMenu() {
        Dispositivo.controlador = Robolectric.buildActivity(MainActivity.class).setup();
        Dispositivo.esperar(1);
        // Recreating the activity mid-splash checks that the pending switch to the menu still
        // lands after the rebuild.
        Dispositivo.controlador.recreate();
        Dispositivo.esperar(2);
        assertTrue(Dispositivo.pantalla() instanceof MenuInicio);
    }

    @Test
    public void unaBaseDeUnaVersionAnteriorSeRehaceYLasVentasSeGuardan() throws Exception {
        // A compra table without most columns, with the version set to 2, stands for an older
        // install; without the rebuild, storing the sale with its full column list would fail.
        SQLiteDatabase vieja = RuntimeEnvironment.getApplication().openOrCreateDatabase("RDETransportes", 0, null);
        vieja.execSQL("CREATE TABLE compra (idcompra INTEGER PRIMARY KEY AUTOINCREMENT, idusuario INTEGER, valor REAL)");
        vieja.setVersion(2);
        vieja.close();

        Dispositivo.abrirApp();
        Dispositivo.iniciarSesion("ruletero", "clave123");
        VentaBoletosTest.tocarFila(0);
        // Only the first two COLUMNAS values, idproducto and valor, are compared: "11|150" for the
        // first row.
        assertEquals("11|150", String.join("|", java.util.Arrays.copyOf(VentaBoletosTest.compras().get(0), 2)));
    }
}
