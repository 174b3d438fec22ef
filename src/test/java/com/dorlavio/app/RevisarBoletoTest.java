/*
 * Tests ticket checking from Cobros. No camera runs here, so escanear presses the search button,
 * builds ScanActivity from the intent that button started and hands the text straight to
 * handleResult; resultado then reads the text shown. One test walks the online-ticket cases by pin
 * against the test server, burns a ticket and prints its receipt, then scans that local receipt QR
 * and an unknown text. The other prints a parcel from the web screen, scans its QR back and
 * exercises the camaraResultado destination.
 */
package com.dorlavio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Revisar un boleto: la camara es del dispositivo, la prueba entrega el texto a handleResult.
 */
@RunWith(RobolectricTestRunner.class)
public class RevisarBoletoTest {

    @After
    public void cerrar() {
        Dispositivo.cerrarApp();
    }

    /** Buscar abre ScanActivity, que lee el texto y muestra el resultado. */
    static ScanActivity escanear(String texto) {
        // Every scan starts from the button on the current screen, so the caller must already be
        // on the check screen.
        Dispositivo.tocar(R.id.btnBuscarQR);
        Intent pedido = shadowOf(Dispositivo.controlador.get()).getNextStartedActivity();
        // The scanner is built from the exact intent the screen started, so whatever the screen
        // put in it reaches the activity.
        ScanActivity escaner = Robolectric.buildActivity(ScanActivity.class, pedido).setup().get();
        // The result has null raw bytes and points; only the text and the QR format are given.
        escaner.handleResult(new Result(texto, null, null, BarcodeFormat.QR_CODE));
        ShadowLooper.idleMainLooper();
        return escaner;
    }

    static String resultado(ScanActivity escaner) {
        return ((TextView) escaner.findViewById(R.id.txtResultadoQR)).getText().toString();
    }

    @Test
    public void boletoEnLineaSeBuscaSeQuemaYSeImprimeElComprobante() throws Exception {
        Dispositivo.abrirApp();
        Dispositivo.iniciarSesion("ruletero", "clave123");
        Dispositivo.tocar(R.id.btnRevisarBoleto);
        assertTrue(Dispositivo.pantalla() instanceof CamaraQR);

        // A site URL with a pin query is looked up as an online ticket on the test server, and the
        // parts listed below must all appear.
        ScanActivity escaner = escanear(ConexionApi.urlprincipal + "check-ticket/?pin=2316-A7F3");
        String texto = resultado(escaner);
        for (String parte : new String[]{"Ticket Online", "Estado: Puede ser utilizado", "Bus: Bus 12 Tegucigalpa - San Pedro Sula",
                "Asiento: 14", "Desde: Tegucigalpa", "Hasta: San Pedro Sula", "Día de salida: 2026-12-20", "Hora: 06:30",
                "Total: HNL 450.00", "Notas del usuario: Ventana por favor"}) {
            assertTrue(parte, texto.contains(parte));
        }
        // The burn button is enabled for a ticket that can still be used. After the burn it is
        // disabled and the server order's payment method reads "ticket utilizado".
        assertTrue(escaner.findViewById(R.id.btnQuemarTicket).isEnabled());
        escaner.findViewById(R.id.btnQuemarTicket).performClick();
        assertEquals("Ticket actualizado", resultado(escaner).trim());
        assertFalse(escaner.findViewById(R.id.btnQuemarTicket).isEnabled());
        assertEquals("ticket utilizado", Dispositivo.servidor.datos.getJSONArray("ordenes").getJSONObject(0).getString("payment_method_title"));
        // The burn also prints a receipt whose QR JSON has "-0-" as its price; it is kept so it
        // can be scanned later.
        String comprobante = VentaBoletosTest.ultimoTicket().codigos.get(0);
        assertEquals("-0-", new JSONObject(comprobante).getString("precio"));

        escaner.findViewById(R.id.btnRegresarResultadoQR).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(escaner).getNextStartedActivity().getComponent().getClassName());

        // Scanning the same pin again now reports it used. The other pins cover an order that was
        // already used, one that was not paid and one that is not found.
        assertTrue(resultado(escanear(ConexionApi.urlprincipal + "check-ticket/?pin=2316-A7F3")).contains("El ticket ya fue utilizado"));
        ScanActivity usado = escanear(ConexionApi.urlprincipal + "check-ticket/?pin=2317-B1C2");
        assertTrue(resultado(usado).contains("El ticket ya fue utilizado"));
        assertFalse(usado.findViewById(R.id.btnQuemarTicket).isEnabled());
        assertTrue(resultado(escanear(ConexionApi.urlprincipal + "check-ticket/?pin=2318")).contains("El ticket no ha sido pagado"));
        assertEquals("No se encontró el ticket", resultado(escanear(ConexionApi.urlprincipal + "check-ticket/?pin=9999-0000")));

        // A receipt printed by the app carries its own JSON, and scanning it shows its company,
        // product, date and price.
        JSONObject leido = new JSONObject(comprobante);
        String datos = resultado(escanear(comprobante));
        assertTrue(datos.contains("Empresa: " + leido.getString("empresa")));
        assertTrue(datos.contains("Producto: " + leido.getString("producto")));
        assertTrue(datos.contains("Fecha: " + leido.getString("fecha")));
        assertTrue(datos.contains("Precio: -0-"));

        // Text that is neither a site URL nor the app's JSON is reported as not validatable, with
        // the raw text included unchanged.
        String invalido = resultado(escanear("<b>boleto falso</b>"));
        assertTrue(invalido.startsWith("Este boleto no se puede validar"));
        assertTrue(invalido.contains("<b>boleto falso</b>"));

        Dispositivo.tocar(R.id.btnCancelarProcesar);
        assertTrue(Dispositivo.pantalla() instanceof Cobros);
    }

    @Test
    public void encomiendaDelSistemaWebMuestraSusDatosYCamaraResultadoVuelveACobros() throws Exception {
        Dispositivo.abrirApp();
        Dispositivo.tocar(R.id.btn_visitante);
        WebView web = (WebView) Dispositivo.vista(R.id.navegador_web);
        Navegador.WebAppInterface funciones = (Navegador.WebAppInterface) shadowOf(web).getJavascriptInterface("funciones");
        // The parcel receipt is printed from the web screen before any login, and its QR text is
        // taken from the last printed ticket.
        funciones.imprimirEnAndroid("230.00", "Encomienda\nMotorista: Carlos Diaz\nDe: Ana Reyes\nPara: Pedro Sosa\nObservaciones: Fragil",
                "false", "2026-12-17 09:00:00", "", "Transportes del Valle");
        String encomienda = VentaBoletosTest.ultimoTicket().codigos.get(0);
        funciones.regresarAlInicio();
        ShadowLooper.idleMainLooper();

        Dispositivo.iniciarSesion("ruletero", "clave123");
        Dispositivo.tocar(R.id.btnRevisarBoleto);
        // The parcel QR scans back to each printed field, price and date included.
        String texto = resultado(escanear(encomienda));
        for (String parte : new String[]{"Precio: 230.00", "Fecha: 2026-12-17 09:00:00", "Motorista: Carlos Diaz",
                "Para: Pedro Sosa", "De: Ana Reyes", "Observaciones: Fragil"}) {
            assertTrue(parte, texto.contains(parte));
        }

        // The result screen is reached only by destination id, and its back button returns to
        // Cobros.
        NavHostFragment.findNavController(Dispositivo.pantalla()).navigate(R.id.camaraResultado);
        ShadowLooper.idleMainLooper();
        Dispositivo.tocar(R.id.btnRegresarResultadoQR);
        assertTrue(Dispositivo.pantalla() instanceof Cobros);

        Dispositivo.tocar(R.id.btnRevisarBoleto);
        NavHostFragment.findNavController(Dispositivo.pantalla()).navigate(R.id.camaraResultado);
        ShadowLooper.idleMainLooper();
        // Burning on this screen appends a wait message to the static CamaraQR.tvresult and
        // disables the back button.
        Dispositivo.tocar(R.id.btnQuemarTicket);
        assertTrue(CamaraQR.tvresult.getText().toString().endsWith("\nActualizando el ticket, por favor espere..."));
        assertFalse(Dispositivo.vista(R.id.btnRegresarResultadoQR).isEnabled());
    }
}
