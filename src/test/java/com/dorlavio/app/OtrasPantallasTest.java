/*
 * Tests screens of the navigation graph that no button reaches; abrir opens each one by
 * destination id. The screens are the start-site WebView, the print screens and a few fragments.
 * The print checks follow a manual sale of 60 made first, and they count tickets in the static
 * PosApiHelper.tickets list over the whole test, so the order of the steps matters.
 */
package com.dorlavio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.navigation.fragment.NavHostFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import vpos.apipackage.PosApiHelper;

/**
 * Pantallas del grafo a las que ninguna accion lleva: la prueba las abre por su destino.
 */
@RunWith(RobolectricTestRunner.class)
public class OtrasPantallasTest {

    @After
    public void cerrar() {
        Dispositivo.cerrarApp();
    }

    /**
     * Navigates from the current fragment, then idles the main looper so the new fragment exists
     * before the caller inspects it.
     */
    static void abrir(int destino) {
        NavHostFragment.findNavController(Dispositivo.pantalla()).navigate(destino);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void inicioAppMuestraElSitioYLlevaAlInicioDeSesion() throws Exception {
        Dispositivo.abrirApp();
        abrir(R.id.inicioApp);
        assertEquals(ConexionApi.urlprincipal, shadowOf((WebView) Dispositivo.vista(R.id.webInicio)).getLastLoadedUrl());
        // The floating button on the site screen leads to the login screen.
        Dispositivo.tocar(R.id.fabIrABloqueo);
        assertTrue(Dispositivo.pantalla() instanceof IniciarSesion);
    }

    @Test
    public void pruebasDeImpresionYCompraTipo() throws Exception {
        Dispositivo.abrirApp();
        Dispositivo.iniciarSesion("chofer", "clave789");
        // A manual price of 60 is accepted and the purchase is then cancelled; after the print
        // screen opens, the latest ticket must show that value.
        CompraBoletoTest.precioManual("60");
        Dispositivo.tocar(R.id.btnManualAceptar);
        Dispositivo.tocar(R.id.btnCancelarBoleto);

        abrir(R.id.impresionPantalla);
        // impresionPantalla does not stay current: once it has been opened, the current screen is
        // Cobros.
        assertTrue(Dispositivo.pantalla() instanceof Cobros);
        assertTrue(VentaBoletosTest.ultimoTicket().texto.toString().contains("Valor: L 60"));

        abrir(R.id.impPrueba);
        Dispositivo.tocar(R.id.btn_impresion_prueba);
        // Each test-print button appends a closing line to its own text view once printing
        // returns.
        assertTrue(Dispositivo.texto(R.id.txtMultiplePrueba).endsWith("\n Ya finalizo la opcion de imprimir"));
        abrir(R.id.impPrueba2);
        Dispositivo.tocar(R.id.btn_impresion_prueba2);
        assertTrue(Dispositivo.texto(R.id.txtMultiplePrueba2).endsWith("\n Ya finalizo la opcion de imprimir"));
        // The count covers every ticket printed since the test began, including one from each
        // test-print screen.
        assertEquals(3, PosApiHelper.tickets.size());
        assertTrue(VentaBoletosTest.ultimoTicket().texto.toString().contains("Valor: L. X50.00"));

        abrir(R.id.compraTipo);
        assertTrue(Dispositivo.pantalla() instanceof CompraTipo);
        // CompraTipo only has to inflate its view; nothing else on it is exercised.
        assertNotNull(Dispositivo.pantalla().getView());
    }

    @Test
    public void secondFragmentBuscaLaOrden2316YEnviaLasCredenciales() throws Exception {
        Dispositivo.abrirApp();
        abrir(R.id.secondFragment);
        // The button fetches an order from the test server and writes its status and seat into the
        // message view.
        Dispositivo.tocar(R.id.button_second);
        assertTrue(Dispositivo.texto(R.id.txvMensajeError).contains("Puede ser utilizado"));
        assertTrue(Dispositivo.texto(R.id.txvMensajeError).contains("Asiento: 14"));

        Dispositivo.escribir(R.id.editTextTextPersonName3, "ruletero");
        Dispositivo.escribir(R.id.editTextTextPersonName4, "clave123");
        // Sending passes the typed user and key, which the test server records as "user:key".
        Dispositivo.tocar(R.id.btnEnviarGPS);
        assertEquals("Iniciando el envio", Dispositivo.texto(R.id.txvMensajeError));
        assertEquals("ruletero:clave123", Dispositivo.servidor.credenciales.get(0));
    }
}
