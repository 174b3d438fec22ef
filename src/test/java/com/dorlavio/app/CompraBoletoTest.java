/*
 * Robolectric tests for selling from the Cobros screen: typing a manual price on the keypad, the
 * optional sales-password gate before that price, and confirming or cancelling a ticket purchase
 * with and without a customer RTN. Each test opens the app through Dispositivo, logs in as a given
 * user and drives the screens by tapping view ids. It then checks the printed text captured in
 * PosApiHelper.tickets and the purchase rows read back through VentaBoletosTest. Teardown resets
 * the password setting with VentasTest.pedirClave(false) and closes the app.
 */
package com.dorlavio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.dorlavio.app.addons.tropicalization;

import vpos.apipackage.PosApiHelper;

/**
 * Precio manual, compra de un boleto y RTN del cliente.
 */
@RunWith(RobolectricTestRunner.class)
public class CompraBoletoTest {

    @After
    public void cerrar() {
        // Teardown runs even when a test fails, so the password requirement enabled by one test is
        // not left on for the others.
        VentasTest.pedirClave(false);
        Dispositivo.cerrarApp();
    }

    /** Desde Cobros: la fila "Ingreso manual" y las teclas del precio. */
    static void precioManual(String teclas) {
        // The manual-entry row is the last row of the price list, so its index is the count minus
        // one.
        VentaBoletosTest.tocarFila(((android.widget.ListView) Dispositivo.vista(R.id.lv_listado)).getCount() - 1);
        int[] numeros = {R.id.btn_num_0, R.id.btn_num_1, R.id.btn_num_2, R.id.btn_num_3, R.id.btn_num_4,
                R.id.btn_num_5, R.id.btn_num_6, R.id.btn_num_7, R.id.btn_num_8, R.id.btn_num_9};
        for (char c : teclas.toCharArray()) {
            // A '<' maps to backspace and a digit c to numeros[c - '0'], so teclas may only hold
            // digits and '<'.
            Dispositivo.tocar(c == '<' ? R.id.btn_num_retroceder : numeros[c - '0']);
        }
    }

    @Test
    public void elTecladoArmaElPrecioYAceptarSinValorAvisa() throws Exception {
        Dispositivo.abrirApp();
        Dispositivo.iniciarSesion("ruletero", "clave123");
        // Pressing 0 first leaves the display empty, as the next assertion checks, and accepting
        // then warns instead of moving on.
        precioManual("0");
        assertTrue(Dispositivo.pantalla() instanceof PrecioManual);
        assertEquals("", Dispositivo.texto(R.id.txtPrecioManual));
        Dispositivo.tocar(R.id.btnManualAceptar);
        assertEquals("Debe ingresar un valor mayor a cero.", ShadowToast.getTextOfLatestToast());
        assertTrue(Dispositivo.pantalla() instanceof PrecioManual);

        // Keys 1, 2, 5, backspace, 0: the 5 is removed and the 0 appended, giving 120.
        for (int tecla : new int[]{R.id.btn_num_1, R.id.btn_num_2, R.id.btn_num_5, R.id.btn_num_retroceder, R.id.btn_num_0}) {
            Dispositivo.tocar(tecla);
        }
        assertEquals("120", Dispositivo.texto(R.id.txtPrecioManual));
        Dispositivo.tocar(R.id.btnManualCancelar);
        assertTrue(Dispositivo.pantalla() instanceof Cobros);
        // Cancelling from the manual price prints nothing.
        assertTrue(PosApiHelper.tickets.isEmpty());
    }

    @Test
    public void conPinRequeridoLaClaveVaAntesDelPrecioManual() throws Exception {
        VentasTest.pedirClave(true);
        Dispositivo.abrirApp();
        Dispositivo.iniciarSesion("ruletero", "clave123");
        // The key string is empty because with the PIN required the row tap alone opens the
        // password dialog.
        precioManual("");
        android.app.Dialog pin = ShadowDialog.getLatestDialog();
        TextView mensaje = pin.findViewById(R.id.txtMessage);
        pin.findViewById(R.id.btnAceptar).performClick();
        assertEquals("No ha ingresado ninguna contraseña", mensaje.getText().toString());
        ((TextView) pin.findViewById(R.id.txtContra)).setText("1234");
        // This step relies on 1234 differing from the configured sales password; the dialog stays
        // open and Cobros remains on screen.
        pin.findViewById(R.id.btnAceptar).performClick();
        assertEquals("Contraseña invalida", mensaje.getText().toString());
        assertTrue(Dispositivo.pantalla() instanceof Cobros);

        ((TextView) pin.findViewById(R.id.txtContra)).setText(tropicalization.getInstance().getClaveVentas());
        pin.findViewById(R.id.btnAceptar).performClick();
        // Lets pending main-looper work finish before checking that PrecioManual is now shown.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(Dispositivo.pantalla() instanceof PrecioManual);
    }

    @Test
    public void sinCaiAceptarImprimeElBoletoYGuardaLaVenta() throws Exception {
        Dispositivo.abrirApp();
        Dispositivo.iniciarSesion("chofer", "clave789");
        ((android.widget.Spinner) Dispositivo.vista(R.id.spinnerDestinos)).setSelection(1);
        // With destination index 1 selected for the chofer user, a price of 75 opens the
        // Tegucigalpa - La Ceiba purchase screen.
        precioManual("75");
        Dispositivo.tocar(R.id.btnManualAceptar);
        assertTrue(Dispositivo.pantalla() instanceof CompraBoleto);
        assertEquals("Tegucigalpa - La Ceiba", Dispositivo.texto(R.id.txtProductoCompra));
        assertEquals("L 75.00", Dispositivo.texto(R.id.txtProductoPrecio));
        // The RTN button is INVISIBLE for this user and destination, so no customer can be
        // attached.
        assertEquals(View.INVISIBLE, Dispositivo.vista(R.id.btn_rntcliente_boleto).getVisibility());

        Dispositivo.tocar(R.id.btnAceptarBoleto);
        assertTrue(Dispositivo.pantalla() instanceof Cobros);
        String boleto = VentaBoletosTest.ultimoTicket().texto.toString();
        assertTrue(boleto.contains("Buses Express"));
        assertTrue(boleto.contains("Total: L 75.00"));
        assertTrue(boleto.contains("Destino: Tela"));
        // The first seven purchase columns are joined with |: 75 appears as entered price and
        // total, and Tela as destination, matching the printed ticket.
        assertEquals("31|75|0|0|75|1|Tela", String.join("|", java.util.Arrays.copyOf(VentaBoletosTest.compras().get(0), 7)));

        precioManual("90");
        Dispositivo.tocar(R.id.btnManualAceptar);
        // Cancelling the second purchase screen returns to Cobros and adds no row, so the count
        // stays at one.
        Dispositivo.tocar(R.id.btnCancelarBoleto);
        assertTrue(Dispositivo.pantalla() instanceof Cobros);
        assertEquals(1, VentaBoletosTest.compras().size());
    }

    @Test
    public void conCaiImprimeLaFacturaConElClienteDelRtnYCobrosSigueFuncionando() throws Exception {
        Dispositivo.abrirApp();
        Dispositivo.iniciarSesion("ruletero", "clave123");
        ((android.widget.Spinner) Dispositivo.vista(R.id.spinnerDestinos)).setSelection(2);
        precioManual("80");
        Dispositivo.tocar(R.id.btnManualAceptar);
        // With destination index 2 the RTN button is visible, which is the CAI case in the test
        // name.
        assertEquals(View.VISIBLE, Dispositivo.vista(R.id.btn_rntcliente_boleto).getVisibility());

        Dispositivo.tocar(R.id.btn_rntcliente_boleto);
        // The first cancel on the RTN screen returns to the purchase screen with no customer set.
        Dispositivo.tocar(R.id.btnCancelarCAI);
        assertTrue(Dispositivo.pantalla() instanceof CompraBoleto);
        Dispositivo.tocar(R.id.btn_rntcliente_boleto);
        assertTrue(Dispositivo.pantalla() instanceof RTNCliente);
        Dispositivo.escribir(R.id.txtRTN_cliente, "Maria Lopez");
        Dispositivo.tocar(R.id.btnAceptarCAI);
        // With only the name filled in, accepting shows a toast and stays on RTNCliente.
        assertEquals("Ingrese ambos campos solicitados", ShadowToast.getTextOfLatestToast());
        assertTrue(Dispositivo.pantalla() instanceof RTNCliente);
        Dispositivo.escribir(R.id.txtRTN_numero, "08011985004321");
        Dispositivo.tocar(R.id.btnAceptarCAI);
        assertTrue(Dispositivo.pantalla() instanceof CompraBoleto);

        // The senior-citizen switch takes 20 off 80, leaving 60 to pay, which is 25 percent.
        Dispositivo.tocar(R.id.sw_es_tercerar_edad_boleto);
        Dispositivo.tocar(R.id.btnAceptarBoleto);
        String factura = VentaBoletosTest.ultimoTicket().texto.toString();
        // The first invoice number issued in this state ends in 00000001.
        assertTrue(factura.contains("Factura: 000-001-01-00000001"));
        assertTrue(factura.contains("Cliente: Maria Lopez"));
        assertTrue(factura.contains("RTN: 08011985004321"));
        assertTrue(factura.contains("Descuento            L 20.00"));
        assertTrue(factura.contains("Total a pagar         L 60.00"));
        assertTrue(factura.contains("Destino: San Pedro Sula"));
        // The saved row shows 80 entered, 20 discount and 60 total, and column 8 holds the
        // customer name from the RTN screen.
        assertEquals("11|80|20|0|60|1|San Pedro Sula", String.join("|", java.util.Arrays.copyOf(VentaBoletosTest.compras().get(0), 7)));
        assertEquals("Maria Lopez", VentaBoletosTest.compras().get(0)[8]);

        // De vuelta en Cobros sus propios interruptores y destinos siguen funcionando
        assertTrue(Dispositivo.pantalla() instanceof Cobros);
        // Cobros' own switch still responds after returning: row 0 priced 150 with the 25 percent
        // discount gives 112.5.
        Dispositivo.tocar(R.id.sw_es_tercerar_edad_boleto);
        VentaBoletosTest.tocarFila(0);
        assertTrue(VentaBoletosTest.ultimoTicket().texto.toString().contains("Total: L  112.5"));
        // The second purchase row is the Comayagua sale just made from row 0.
        assertEquals("Comayagua", VentaBoletosTest.compras().get(1)[6]);
    }
}
