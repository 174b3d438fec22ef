/*
 * Tests that the Cobros lists come from the test server's data after login: the route spinner, the
 * price list for the selected route, the destination spinner and the invoice-range label. It then
 * adds a product on the server side and confirms the update dialog. The new product must appear in
 * the spinner and in the local database.
 */
package com.dorlavio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProductosTest {

    @After
    public void cerrar() {
        Dispositivo.cerrarApp();
    }

    /**
     * Collects the toString of every adapter item in order, so a whole list can be compared; an
     * empty adapter gives an empty list.
     */
    static List<String> filas(Adapter a) {
        List<String> filas = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            filas.add(a.getItem(i).toString());
        }
        return filas;
    }

    @Test
    public void productosYDestinosVienenDelServidorYSeActualizan() throws Exception {
        Dispositivo.abrirApp();
        Dispositivo.iniciarSesion("ruletero", "clave123");

        assertEquals(List.of("Tegucigalpa - Comayagua", "Tegucigalpa - Siguatepeque"),
                filas(((Spinner) Dispositivo.vista(R.id.spinnerProducto)).getAdapter()));
        // Prices show two decimals, and for both routes checked here the list ends with the
        // "Ingreso manual" row.
        assertEquals(List.of("L 150.00", "L 100.00", "Ingreso manual"),
                filas(((ListView) Dispositivo.vista(R.id.lv_listado)).getAdapter()));
        assertEquals(List.of("Comayagua", "Siguatepeque", "San Pedro Sula"),
                filas(((Spinner) Dispositivo.vista(R.id.spinnerDestinos)).getAdapter()));
        assertEquals("Facturas disponibles: 499 Fecha límite: 2030-12-31",
                ((TextView) Dispositivo.vista(R.id.txvCAI)).getText().toString());

        ((Spinner) Dispositivo.vista(R.id.spinnerProducto)).setSelection(1);
        // Selecting the second route rebuilds the price list; idling the looper lets the selection
        // listener run first.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("L 200.00", "Ingreso manual"),
                filas(((ListView) Dispositivo.vista(R.id.lv_listado)).getAdapter()));

        // The new product is appended to the first user's product list in the server data; the app
        // sees it only after the update is confirmed.
        Dispositivo.servidor.datos.getJSONArray("usuarios").getJSONObject(0).getJSONArray("productos")
                .put(new JSONObject("{\"idproducto\":\"13\",\"nombre\":\"Tegucigalpa - Danli\",\"precio\":\"90\",\"tipo\":\"Ruletero\",\"termina\":\"Danli\"}"));
        Dispositivo.tocar(R.id.btnActualizarProductos);
        AlertDialog confirmar = (AlertDialog) ShadowDialog.getLatestDialog();
        confirmar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(filas(((Spinner) Dispositivo.vista(R.id.spinnerProducto)).getAdapter()).contains("Tegucigalpa - Danli"));
        // Three products: the two original ones plus the new one, read back from the local
        // database with argument 0.
        assertEquals(3, new BaseDeDatos(null).getProductos(0).size());
    }
}
