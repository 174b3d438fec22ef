/*
 * Robolectric tests for the day's sales screen. Each test opens the app, logs in as a given user,
 * and sells tickets or parcels through helpers of other test classes. It then opens the sales list
 * and checks totals, reprints, the mail action on the total label, PIN prompts, earlier sales and
 * synchronisation. Printed output is read back from the latest recorded ticket. Server effects are
 * read from Dispositivo.servidor's recorded actions and stored rows, plus direct reads of the
 * local database. The static helpers pair a lookup or click with idling the main looper, so posted
 * work has run before any assertion.
 */
package com.dorlavio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorlavio.app.addons.tropicalization;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import vpos.apipackage.PosApiHelper;

/**
 * Ventas del dia: reimpresion, correo, sincronizacion y ventas anteriores.
 */
@RunWith(RobolectricTestRunner.class)
public class VentasTest {

    @After
    public void cerrar() {
        // Runs after every test, so a test that switched the PIN on does not carry it into the
        // next one.
        pedirClave(false);
        Dispositivo.cerrarApp();
    }

    /** La configuracion de la empresa que pide la clave de ventas. */
    static void pedirClave(boolean pedir) {
        // The flag is kept in two objects, the tropicalization singleton and Ventas.tp, so both
        // are written; reflection sets the field directly without any setter.
        ReflectionHelpers.setField(tropicalization.getInstance(), "solicitar_pin_ventas_anteriores", pedir);
        ReflectionHelpers.setField(Ventas.tp, "solicitar_pin_ventas_anteriores", pedir);
    }

    static String total() {
        // The label reads like "Total: L 150.0 Tickets: 2", so tests compare the whole string.
        return ((TextView) Dispositivo.vista(R.id.txt_ventas_total)).getText().toString();
    }

    static List<String> filas(int lista) {
        // Turns the list's adapter rows into their text, using the row reader shared with
        // ProductosTest.
        return ProductosTest.filas(((ListView) Dispositivo.vista(lista)).getAdapter());
    }

    static void tocarVenta(int posicion) {
        shadowOf((ListView) Dispositivo.vista(R.id.ll_ventas)).performItemClick(posicion);
        // Idling lets the click's handlers run and show their dialog before a caller asks for the
        // latest one.
        ShadowLooper.idleMainLooper();
    }

    static void aceptarUltimoDialogo() {
        // Presses the positive button of whichever alert dialog was shown last, so the wanted
        // dialog must be the newest when this is called.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Actualizar, el propietario y el bus, Continuar. */
    static void sincronizar() {
        Dispositivo.tocar(R.id.btn_ventas_actualizar);
        // The latest dialog at this point is the one opened by Actualizar, which asks for owner
        // and bus before sending.
        Dialog bus = ShadowDialog.getLatestDialog();
        ((TextView) bus.findViewById(R.id.txtPropietario)).setText("Jose Flores");
        ((TextView) bus.findViewById(R.id.txtBus)).setText("Bus 12");
        // Continuar starts the synchronisation; idling the looper lets its posted work finish
        // before the summary ticket and totals are checked.
        bus.findViewById(R.id.btnContinuar).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void ventasDelProductoReimpresionYCorreo() throws Exception {
        Dispositivo.abrirApp();
        Dispositivo.iniciarSesion("ruletero", "clave123");
        // Three sales: a normal one, a second after switching the courtesy toggle, and a third
        // after changing the product spinner to position 1.
        VentaBoletosTest.tocarFila(0);
        Dispositivo.tocar(R.id.sw_es_cortestia_boleto);
        VentaBoletosTest.tocarFila(1);
        ((Spinner) Dispositivo.vista(R.id.spinnerProducto)).setSelection(1);
        ShadowLooper.idleMainLooper();
        VentaBoletosTest.tocarFila(0);

        Dispositivo.tocar(R.id.btnVerVentas);
        // Only two tickets and L 150.0 end up in the day's list.
        assertEquals("Total: L 150.0 Tickets: 2", total());
        assertEquals(2, filas(R.id.ll_ventas).size());

        // Row 0 is the paid sale: its reprint carries 150.00 and no CORTESIA mark, while row 1's
        // reprint is marked CORTESIA.
        tocarVenta(0);
        aceptarUltimoDialogo();
        String reimpreso = VentaBoletosTest.ultimoTicket().texto.toString();
        assertTrue(reimpreso.contains("BOLETO REIMPRESO"));
        assertTrue(reimpreso.contains("150.00"));
        assertFalse(reimpreso.contains("CORTESIA"));
        tocarVenta(1);
        aceptarUltimoDialogo();
        assertTrue(VentaBoletosTest.ultimoTicket().texto.toString().contains("CORTESIA"));

        // The total label is tapped four times; a confirmation then appears, and accepting it
        // starts a chooser wrapping an ACTION_SEND with a fixed subject and body.
        for (int i = 0; i < 4; i++) {
            Dispositivo.tocar(R.id.txt_ventas_total);
        }
        aceptarUltimoDialogo();
        Intent selector = shadowOf(Dispositivo.controlador.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        Intent correo = selector.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, correo.getAction());
        assertEquals("Prueba de envio", correo.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Pues no hay nada que enviar en este momento", correo.getStringExtra(Intent.EXTRA_TEXT));

        // Cancelling the sales screen returns to Cobros.
        Dispositivo.tocar(R.id.btn_ventas_cancelar);
        assertTrue(Dispositivo.pantalla() instanceof Cobros);
    }

    @Test
    public void conPinLaReimpresionYLasVentasAnterioresPidenLaClave() throws Exception {
        // The PIN setting is switched on before the app opens.
        pedirClave(true);
        Dispositivo.abrirApp();
        Dispositivo.iniciarSesion("ruletero", "clave123");
        VentaBoletosTest.tocarFila(0);
        Dispositivo.tocar(R.id.btnVerVentas);

        tocarVenta(0);
        Dialog pin = ShadowDialog.getLatestDialog();
        ((TextView) pin.findViewById(R.id.txtContra)).setText(tropicalization.getInstance().getClaveVentas());
        pin.findViewById(R.id.btnAceptar).performClick();
        ShadowLooper.idleMainLooper();
        // One recorded ticket means entering the PIN has printed nothing yet; the reprint is
        // printed only after the confirmation accepted next.
        assertEquals(1, PosApiHelper.tickets.size());
        aceptarUltimoDialogo();
        assertTrue(VentaBoletosTest.ultimoTicket().texto.toString().contains("BOLETO REIMPRESO"));

        Dispositivo.tocar(R.id.btn_ventas_anteriores);
        pin = ShadowDialog.getLatestDialog();
        // Accepting with an empty field keeps the dialog open and shows a message in it instead of
        // opening earlier sales.
        pin.findViewById(R.id.btnAceptar).performClick();
        assertEquals("No ha ingresado ninguna contraseña", ((TextView) pin.findViewById(R.id.txtMessage)).getText().toString());
        ((TextView) pin.findViewById(R.id.txtContra)).setText(tropicalization.getInstance().getClaveVentas());
        pin.findViewById(R.id.btnAceptar).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(Dispositivo.pantalla() instanceof VentasAnteriores);
    }

    @Test
    public void sincronizarEnviaLasVentasYLasMarcaYSinServidorQuedanPendientes() throws Exception {
        Dispositivo.abrirApp();
        Dispositivo.iniciarSesion("chofer", "clave789");
        VentaBoletosTest.tocarFila(0);
        Dispositivo.tocar(R.id.btnVerVentas);
        Dispositivo.tocar(R.id.btn_ventas_anteriores);
        // Before any synchronisation, the earlier-sales list shows a single placeholder row.
        assertEquals(List.of("Aún no hay registros"), filas(R.id.listado_ventas_anteriores));
        Dispositivo.tocar(R.id.btn_ventas_anteriores_cancelar);
        assertTrue(Dispositivo.pantalla() instanceof Ventas);

        sincronizar();
        String resumen = VentaBoletosTest.ultimoTicket().texto.toString();
        assertTrue(resumen.contains("Propietario: Jose Flores"));
        assertTrue(resumen.contains("Bus: Bus 12"));
        // The summary ticket groups sales by price, here one ticket at 180.
        assertTrue(resumen.contains("Valor: 180 -> Tickets: 1"));
        assertTrue(resumen.contains("Total pago: 180.0"));
        assertTrue(Dispositivo.servidor.acciones.contains("sincronizar las ventas"));
        // The server receives the total as the string "180".
        assertEquals("180", Dispositivo.servidor.ventas.get(0).getString("total"));
        // After a successful sync the day's totals drop to zero.
        assertEquals("Total: L 0.0 Tickets: 0", total());
        // The local compra row gets an idsincronizacion other than "0", which is what moves it
        // from the day's list to earlier sales.
        assertFalse("0".equals(new BaseDeDatos(null).getSelect("compra", new String[]{"idsincronizacion"}, null, null, null, null).get(0)[0]));

        Dispositivo.tocar(R.id.btn_ventas_anteriores);
        // Earlier-sales rows are numbered from 1 and show date, price with one decimal, and ticket
        // count.
        assertTrue(filas(R.id.listado_ventas_anteriores).get(0).matches("1\\. Fecha: .* Precio: L\\. 180\\.0 Tickets: 1"));
        Dispositivo.tocar(R.id.btn_ventas_anteriores_cancelar);
        Dispositivo.tocar(R.id.btn_ventas_cancelar);

        VentaBoletosTest.tocarFila(0);
        // With the server stopped, the second sync fails; its toast carries code 115, and the L
        // 180.0 sale stays pending in the day's total.
        Dispositivo.servidor.detener();
        Dispositivo.tocar(R.id.btnVerVentas);
        sincronizar();
        assertEquals("Error, revise si su dispositivo está conectado a internet 115", ShadowToast.getTextOfLatestToast());
        assertEquals("Total: L 180.0 Tickets: 1", total());
    }

    @Test
    public void laTerminalReimprimeEncomiendasYSincronizaVentasConCaiYEncomiendas() throws Exception {
        Dispositivo.abrirApp();
        Dispositivo.iniciarSesion("terminal", "clave456");
        // Sells a paid parcel; the negative button then declines the dialog that follows the sale.
        EncomiendaTest.venderEncomienda(0, 0, R.id.btnPagado);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Column 6 of the stored parcel row holds its tracking code, which the label and the
        // server copy must match.
        String codigo = EncomiendaTest.encomiendas().get(0)[6];

        Dispositivo.tocar(R.id.btnVerVentas);
        tocarVenta(0);
        // The first confirmation reprints the ticket with the driver's name; the second prints a
        // label whose first code is JSON with the tracking code and type "encomienda".
        aceptarUltimoDialogo();
        String reimpresa = VentaBoletosTest.ultimoTicket().texto.toString();
        assertTrue(reimpresa.contains("BOLETO REIMPRESO"));
        assertTrue(reimpresa.contains("Motorista: Carlos Diaz"));
        aceptarUltimoDialogo();
        JSONObject etiqueta = new JSONObject(VentaBoletosTest.ultimoTicket().codigos.get(0));
        assertEquals(codigo, etiqueta.getString("tracking"));
        assertEquals("encomienda", etiqueta.getString("tipo"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // The tracking button is visible for the terminal user and sends the parcels on its own.
        assertEquals(View.VISIBLE, Dispositivo.vista(R.id.btnTracking).getVisibility());
        Dispositivo.tocar(R.id.btnTracking);
        assertEquals("Se sincronizaron encomiendas", ShadowToast.getTextOfLatestToast());
        assertEquals(codigo, Dispositivo.servidor.encomiendas.get(0).getString("codigoseguimiento"));
        assertEquals("Pedro Muñoz", Dispositivo.servidor.encomiendas.get(0).getString("recibe"));
        // A sent parcel gets a non-null idsincronizacion_encomienda locally.
        assertNotNull(new BaseDeDatos(null).getSelect("encomiendas", new String[]{"idsincronizacion_encomienda"}, null, null, null, null).get(0)[0]);

        Dispositivo.tocar(R.id.btn_ventas_cancelar);
        // A second, unpaid parcel brings the day to two tickets totalling L 230.0.
        EncomiendaTest.venderEncomienda(0, 0, R.id.btnPorPagar);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Dispositivo.tocar(R.id.btnVerVentas);
        assertEquals("Total: L 230.0 Tickets: 2", total());
        sincronizar();
        // For this user the sale sync uses the versioned action, the one the server treats as
        // carrying CAI data.
        assertTrue(Dispositivo.servidor.acciones.contains("sincronizar las ventas version 2203140959"));
        assertEquals(2, Dispositivo.servidor.ventas.size());
        assertEquals(2, Dispositivo.servidor.encomiendas.size());
        // The unpaid parcel reaches the server with pagado "0".
        assertEquals("0", Dispositivo.servidor.encomiendas.get(1).getString("pagado"));
        assertEquals("Total: L 0.0 Tickets: 0", total());
        // No parcel is left without a synchronisation id after the full sync.
        assertTrue(new BaseDeDatos(null).getSelect("encomiendas", new String[]{"idencomienda"}, "idsincronizacion_encomienda is null", null, null, null).isEmpty());
    }
}
