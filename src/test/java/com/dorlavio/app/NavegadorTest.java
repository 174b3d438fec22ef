/*
 * Tests the Navegador web screen reached from the start menu. Robolectric's WebView loads no
 * pages, so the tests check the last requested URL and act as the page by calling the JavaScript
 * bridge registered as "funciones" directly: showing a toast, returning to the menu and printing.
 * They also check that the WebViewClient keeps URLs under ConexionApi.urlprincipal inside the
 * WebView and passes other URLs to an ACTION_VIEW intent.
 */
package com.dorlavio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import vpos.apipackage.PosApiHelper;

/**
 * Menu de inicio y sistema web. El WebView de Robolectric no carga paginas: la prueba hace la
 * parte de la pagina llamando al puente "funciones".
 */
@RunWith(RobolectricTestRunner.class)
public class NavegadorTest {

    @After
    public void cerrar() {
        Dispositivo.cerrarApp();
    }

    static WebView web() {
        return (WebView) Dispositivo.vista(R.id.navegador_web);
    }

    /**
     * Fetches the object the screen registered on the WebView under the name "funciones", the name
     * a page script would call.
     */
    static Navegador.WebAppInterface funciones() {
        return (Navegador.WebAppInterface) shadowOf(web()).getJavascriptInterface("funciones");
    }

    @Test
    public void visitanteYTerminalAbrenSuPaginaYRegresarVuelveAlMenu() throws Exception {
        Dispositivo.abrirApp();
        Dispositivo.tocar(R.id.btn_visitante);
        assertTrue(Dispositivo.pantalla() instanceof Navegador);
        // The visitor button loads the bare base URL, and the terminal button loads the client
        // page below it.
        assertEquals(ConexionApi.urlprincipal, shadowOf(web()).getLastLoadedUrl());
        Dispositivo.tocar(R.id.icoRegresar);
        assertTrue(Dispositivo.pantalla() instanceof MenuInicio);

        Dispositivo.tocar(R.id.btn_terminal);
        assertEquals(ConexionApi.urlprincipal + "localizacion/cliente/index.php", shadowOf(web()).getLastLoadedUrl());
        funciones().mostrarMensaje("Bienvenido");
        assertEquals("Bienvenido", ShadowToast.getTextOfLatestToast());
        // The screen is checked only after the main looper is idled, so any navigation the bridge
        // posted has run.
        funciones().regresarAlInicio();
        ShadowLooper.idleMainLooper();
        assertTrue(Dispositivo.pantalla() instanceof MenuInicio);
    }

    @Test
    public void imprimirEnAndroidImprimeLaEncomiendaYLosEnlacesExternosSalenDelNavegador() throws Exception {
        Dispositivo.abrirApp();
        Dispositivo.tocar(R.id.btn_terminal);
        // With a zero-price "Boleto" and "true" as the third argument, nothing is added to the
        // printed ticket list.
        funciones().imprimirEnAndroid("0.00", "Boleto", "true", "2026-12-17 09:00:00", "", "Transportes del Valle");
        assertTrue(PosApiHelper.tickets.isEmpty());

        // Each line after the first is a "Label: value" pair; the QR JSON must carry each value
        // under the lower-cased label, so "Motorista: ..." becomes the "motorista" key.
        funciones().imprimirEnAndroid("230.00", "Encomienda\nMotorista: Carlos Diaz\nDe: Ana Reyes\nPara: Pedro Sosa\nObservaciones: Fragil",
                "false", "2026-12-17 09:00:00", "", "Transportes del Valle");
        // ultimoTicket reads the last entry of PosApiHelper.tickets, so this is the parcel receipt
        // just printed.
        PosApiHelper.Ticket ticket = VentaBoletosTest.ultimoTicket();
        assertTrue(ticket.texto.toString().contains("Transportes del Valle"));
        JSONObject qr = new JSONObject(ticket.codigos.get(0));
        assertEquals("2026-12-17 09:00:00", qr.getString("fecha"));
        assertEquals("230.00", qr.getString("precio"));
        assertTrue(qr.has("producto"));
        assertTrue(qr.has("empresa"));
        assertEquals("Carlos Diaz", qr.getString("motorista"));
        assertEquals("Ana Reyes", qr.getString("de"));
        assertEquals("Pedro Sosa", qr.getString("para"));
        assertEquals("Fragil", qr.getString("observaciones"));

        // A false result lets the WebView load the URL itself, so pages under the base URL stay
        // inside the app.
        assertFalse(shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), ConexionApi.urlprincipal + "localizacion/cliente/ventas.php"));
        // A true result means the app handled the URL itself: it starts an ACTION_VIEW activity
        // for the foreign address, which is read back from the application's started activities.
        assertTrue(shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), "https://mapas.example/ruta"));
        Intent externo = shadowOf(Dispositivo.controlador.get().getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, externo.getAction());
        assertEquals("https://mapas.example/ruta", externo.getDataString());
    }
}
