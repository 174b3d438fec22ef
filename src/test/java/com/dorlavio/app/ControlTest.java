/*
 * Robolectric tests for boarding control and parcel control by QR code. escanear taps a scan
 * button and takes the Intent the app started for a result. It builds that scanner activity, feeds
 * the QR text straight to its handleResult, then returns a cancelled result to MainActivity.
 * mensaje reads and dismisses the latest alert. Each test first sells a ticket or parcel to get a
 * real QR payload, scans it, and checks duplicate, wrong-date and wrong-type rejections. It then
 * prints or synchronizes and checks what reached Dispositivo.servidor and the local database.
 */
package com.dorlavio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Control de abordaje y de encomiendas por QR. La camara es del dispositivo: la prueba entrega
 * el texto del QR a handleResult del escaner.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlTest {

    @After
    public void cerrar() {
        // cerrarApp nulls the server, so the next abrirApp starts a new one.
        Dispositivo.cerrarApp();
    }

    /** Marcar abre el escaner; este lee el QR, se cierra y la pantalla recibe el resultado. */
    static ActivityController<Activity> escanear(int boton, String qr) throws Exception {
        Dispositivo.tocar(boton);
        MainActivity app = Dispositivo.controlador.get();
        // This is the Intent the app launched for a result; its component names the scanner class
        // to build.
        Intent pedido = shadowOf(app).getNextStartedActivityForResult().intent;
        // setup() brings the scanner through create, start and resume before the QR text is handed
        // to it.
        ActivityController<Activity> escaner = Robolectric.buildActivity(claseDe(pedido), pedido).setup();
        ((ZXingScannerView.ResultHandler) escaner.get()).handleResult(new Result(qr, null, null, BarcodeFormat.QR_CODE));
        // Hands the app a cancelled result with no data, closing the pending request as a return
        // from the scanner would.
        shadowOf(app).receiveResult(pedido, Activity.RESULT_CANCELED, null);
        // Flushes main-looper work so any dialog raised by the scan exists before mensaje reads
        // it.
        ShadowLooper.idleMainLooper();
        return escaner;
    }

    @SuppressWarnings("unchecked")
    static Class<Activity> claseDe(Intent pedido) throws Exception {
        // Loads the started activity class by name from the Intent's component; the unchecked cast
        // requires it to be an Activity.
        return (Class<Activity>) Class.forName(pedido.getComponent().getClassName());
    }

    static String mensaje() {
        // The dialog is dismissed after reading so it does not stay over the screen for later
        // taps.
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        String texto = shadowOf(dialogo).getMessage().toString();
        dialogo.dismiss();
        return texto;
    }

    @Test
    public void abordajeRegistraElBoletoDeHoyImprimeLaHojaYLaSincroniza() throws Exception {
        Dispositivo.abrirApp();
        Dispositivo.iniciarSesion("ruletero", "clave123");
        VentaBoletosTest.tocarFila(0);
        // The first QR payload printed with the sold ticket is the boarding code scanned below.
        String boleto = VentaBoletosTest.ultimoTicket().codigos.get(0);
        Dispositivo.tocar(R.id.btnAbordaje);
        assertTrue(Dispositivo.pantalla() instanceof abordaje);

        ActivityController<?> escaner = escanear(R.id.btnMarcarAbordaje, boleto);
        // The scanner finishes itself after a single read.
        assertTrue(escaner.get().isFinishing());
        assertEquals("Abordaje registrado", mensaje());
        // After the scan, the controls spinner lists only the scanned route.
        assertEquals(List.of("Tegucigalpa - Comayagua"), ProductosTest.filas(((Spinner) Dispositivo.vista(R.id.spinnerControles)).getAdapter()));
        assertEquals("Boletos Abordaje: 1", ((TextView) Dispositivo.vista(R.id.textView23)).getText().toString());
        // The row pairs ticket number 1 with its value of 150.
        assertTrue(VentasTest.filas(R.id.lv_abordaje).get(0).startsWith("Ticket: 1\tValor: 150\nAbordaje: "));

        // Scanning the same code again is rejected and the boarding count stays at 1.
        escanear(R.id.btnMarcarAbordaje, boleto);
        assertEquals("El boleto ya fue registrado para abordar", mensaje());
        // The same payload with an earlier fecha and another ticket number is refused as belonging
        // to a past date.
        JSONObject anterior = new JSONObject(boleto).put("fecha", "2020-01-01 10:00:00").put("ticket", "9");
        escanear(R.id.btnMarcarAbordaje, anterior.toString());
        assertEquals("El boleto es de una fecha anterior y no puede abordar", mensaje());
        assertEquals("Boletos Abordaje: 1", ((TextView) Dispositivo.vista(R.id.textView23)).getText().toString());

        // Printing asks for owner and bus in a dialog before the sheet is printed and sent.
        Dispositivo.tocar(R.id.btnImprimirAbordaje);
        Dialog bus = ShadowDialog.getLatestDialog();
        ((TextView) bus.findViewById(R.id.txtPropietario)).setText("Jose Flores");
        ((TextView) bus.findViewById(R.id.txtBus)).setText("Bus 12");
        bus.findViewById(R.id.btnContinuar).performClick();
        // Lets printing and the upload finish before the ticket and the server are read.
        ShadowLooper.idleMainLooper();

        String hoja = VentaBoletosTest.ultimoTicket().texto.toString();
        assertTrue(hoja.contains("Propietario: Jose Flores"));
        assertTrue(hoja.contains("Valor: 150 -> Tickets: 1"));
        // One ticket of 150 gives a total of 150.0.
        assertTrue(hoja.contains("Total pago: 150.0"));
        JSONObject enviado = Dispositivo.servidor.controlesAbordaje.get(0);
        assertEquals("Bus 12", enviado.getString("bus"));
        assertEquals("11", enviado.getString("idProducto"));
        assertEquals(1, enviado.getJSONArray("tickets").length());
        // The idcontrol the server received must equal the sync id stored in the local control
        // table.
        assertEquals(String.valueOf(enviado.getInt("idcontrol")), new BaseDeDatos(null).getSelect("control",
                new String[]{"idsincronizacion_control"}, null, null, null, null).get(0)[0]);
        // After synchronizing, no controls remain in the spinner.
        assertEquals(0, ((Spinner) Dispositivo.vista(R.id.spinnerControles)).getAdapter().getCount());

        Dispositivo.tocar(R.id.btnVolver);
        assertTrue(Dispositivo.pantalla() instanceof Cobros);
    }

    @Test
    public void sinRedElAbordajeAvisaAunqueVentasNoSeHayaAbierto() throws Exception {
        // Clearing the static Ventas activity makes this run without Ventas having been opened.
        Ventas.actividad = null;
        Dispositivo.abrirApp();
        Dispositivo.iniciarSesion("ruletero", "clave123");
        VentaBoletosTest.tocarFila(0);
        String boleto = VentaBoletosTest.ultimoTicket().codigos.get(0);
        Dispositivo.tocar(R.id.btnAbordaje);
        escanear(R.id.btnMarcarAbordaje, boleto);
        // Reads and dismisses the registration message so the print dialog becomes the latest one.
        mensaje();

        // With wifi off, printing the sheet shows a no-connection toast and nothing reaches the
        // server.
        Dispositivo.conectarWifi(false);
        Dispositivo.tocar(R.id.btnImprimirAbordaje);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnContinuar).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("No hay conexion a internet", ShadowToast.getTextOfLatestToast());
        assertTrue(Dispositivo.servidor.controlesAbordaje.isEmpty());
    }

    @Test
    public void encomiendasRegistraLaEtiquetaYLaSincroniza() throws Exception {
        Ventas.actividad = null;
        Dispositivo.abrirApp();
        Dispositivo.iniciarSesion("terminal", "clave456");
        // Sells a paid parcel from row 0 without a switch; the positive button then prints the
        // label whose QR is scanned later.
        EncomiendaTest.venderEncomienda(0, 0, R.id.btnPagado);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String etiqueta = VentaBoletosTest.ultimoTicket().codigos.get(0);
        // The tracking value inside the label's JSON is what the server must receive on sync.
        String codigo = new JSONObject(etiqueta).getString("tracking");
        // Answers the next dialog with its negative button before moving to the parcels screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Dispositivo.tocar(R.id.btnEncomiendas);

        // Synchronizing before any scan reports that nothing is pending.
        Dispositivo.tocar(R.id.btnSincronizarEncomiendas);
        assertEquals("No hay encomiendas que sincronizar", ShadowToast.getTextOfLatestToast());

        escanear(R.id.btnMarcarEncomienda, etiqueta);
        assertEquals("Encomienda registrado", mensaje());
        // The list row combines sender, receiver, a value of 115 and the tracking code.
        assertEquals(List.of("Envia:Ana Reyes - Recibe: Pedro Muñoz\nValor: L 115\nSeguimiento: " + codigo), VentasTest.filas(R.id.lv_encomiendas));
        escanear(R.id.btnMarcarEncomienda, etiqueta);
        assertEquals("La encomienda ya fue registrada", mensaje());
        // A pasaje payload scanned at parcel control is refused and the list keeps its single row.
        escanear(R.id.btnMarcarEncomienda, "{\"fecha\":\"2026-01-01\",\"ticket\":\"1\",\"producto\":\"x\",\"precio\":\"10\",\"tipo\":\"pasaje\"}");
        assertEquals("El boleto debe ser escaneado desde control de abordaje", mensaje());
        assertEquals(1, VentasTest.filas(R.id.lv_encomiendas).size());

        Dispositivo.tocar(R.id.btnSincronizarEncomiendas);
        assertEquals("Se sincronizaron encomiendas", ShadowToast.getTextOfLatestToast());
        // The server got the tracking code under codigoseguimiento, and the pending list is
        // emptied.
        assertEquals(codigo, Dispositivo.servidor.encomiendasControl.get(0).getString("codigoseguimiento"));
        assertTrue(VentasTest.filas(R.id.lv_encomiendas).isEmpty());
        ((Spinner) Dispositivo.vista(R.id.spinnerEncomiendas)).setSelection(1);
        // Choosing spinner item 1 shows the one synchronized parcel again.
        ShadowLooper.idleMainLooper();
        assertEquals(1, VentasTest.filas(R.id.lv_encomiendas).size());

        Dispositivo.tocar(R.id.btnVolver);
        assertTrue(Dispositivo.pantalla() instanceof Cobros);
    }
}
