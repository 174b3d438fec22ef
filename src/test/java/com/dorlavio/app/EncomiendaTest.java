/*
 * Robolectric tests for parcel sales by the terminal user from Cobros. venderEncomienda taps a
 * price row and fills driver, sender, receiver and notes. It optionally flips a switch, accepts,
 * and picks a payment button in the follow-up dialog. encomiendas and VentaBoletosTest.compras
 * read back the saved rows. The tests cover required-field validation, the invoice and label QR of
 * a paid sale, and the senior, unpaid and courtesy cases. They also check that the invoice counter
 * keeps advancing after products are refreshed.
 */
package com.dorlavio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import vpos.apipackage.PosApiHelper;

/**
 * Venta de encomiendas: el usuario de la terminal toca una fila de precio y llena la encomienda.
 */
@RunWith(RobolectricTestRunner.class)
public class EncomiendaTest {

    /**
     * This is the column order for encomiendas; tests index rows by it, so [4] is valor, [5]
     * pagado and [6] the tracking code.
     */
    static final String[] ENCOMIENDA = {"idproducto", "envia", "recibe", "motorista", "valor", "pagado", "codigoseguimiento", "idcompra"};

    @After
    public void cerrar() {
        Dispositivo.cerrarApp();
    }

    static ArrayList<String[]> encomiendas() {
        // Ordering by idencomienda makes index 0 the earliest parcel sold.
        return new BaseDeDatos(null).getSelect("encomiendas", ENCOMIENDA, null, null, null, "idencomienda ASC");
    }

    /** Desde Cobros: la fila de precio, los datos de la encomienda, Aceptar y Pagado o Por pagar. */
    static void venderEncomienda(int fila, int interruptor, int pago) {
        VentaBoletosTest.tocarFila(fila);
        Dispositivo.escribir(R.id.txtMotorista, "Carlos Diaz");
        Dispositivo.escribir(R.id.txtDe, "Ana Reyes");
        Dispositivo.escribir(R.id.txtPara, "Pedro Muñoz");
        Dispositivo.escribir(R.id.txtObservaciones, "Fragil");
        // Passing 0 means no switch is tapped.
        if (interruptor != 0) {
            Dispositivo.tocar(interruptor);
        }
        Dispositivo.tocar(R.id.btnAceptarEncomienda);
        // The payment choice is the button with id pago inside the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(pago).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static int fondo(int id) {
        // The cast requires the field's background to be a plain color drawable.
        return ((ColorDrawable) Dispositivo.vista(id).getBackground()).getColor();
    }

    @Test
    public void camposRequeridosEnRojoYCancelarConservaAlMotorista() throws Exception {
        Dispositivo.abrirApp();
        Dispositivo.iniciarSesion("terminal", "clave456");
        VentaBoletosTest.tocarFila(0);
        assertTrue(Dispositivo.pantalla() instanceof CompraEncomienda);
        // The driver is cleared and the receiver left empty, so two messages are expected and only
        // the sender field stays white.
        Dispositivo.escribir(R.id.txtMotorista, "");
        Dispositivo.escribir(R.id.txtDe, "Ana Reyes");
        Dispositivo.tocar(R.id.btnAceptarEncomienda);

        assertEquals(Color.RED, fondo(R.id.txtMotorista));
        assertEquals(Color.WHITE, fondo(R.id.txtDe));
        assertEquals(Color.RED, fondo(R.id.txtPara));
        assertEquals("Ingrese el nombre del motorista\nIngrese el nombre del receptor\n", ShadowToast.getTextOfLatestToast());
        assertTrue(Dispositivo.pantalla() instanceof CompraEncomienda);
        assertTrue(VentaBoletosTest.compras().isEmpty());
        assertTrue(PosApiHelper.tickets.isEmpty());

        Dispositivo.escribir(R.id.txtMotorista, "Carlos Diaz");
        Dispositivo.tocar(R.id.btnAceptarEncomienda);
        // Once the driver is filled in, only the receiver message remains.
        assertEquals("Ingrese el nombre del receptor\n", ShadowToast.getTextOfLatestToast());
        Dispositivo.tocar(R.id.btnCancelarEncomienda);
        assertTrue(Dispositivo.pantalla() instanceof Cobros);
        VentaBoletosTest.tocarFila(0);
        // After cancelling, the driver name is kept for the next parcel while the sender is
        // cleared.
        assertEquals("Carlos Diaz", ((TextView) Dispositivo.vista(R.id.txtMotorista)).getText().toString());
        assertEquals("", ((TextView) Dispositivo.vista(R.id.txtDe)).getText().toString());
    }

    @Test
    public void ventaPagadaImprimeFacturaYEtiquetaYGuardaCompraYEncomienda() throws Exception {
        Dispositivo.abrirApp();
        Dispositivo.iniciarSesion("terminal", "clave456");
        venderEncomienda(0, 0, R.id.btnPagado);
        assertTrue(Dispositivo.pantalla() instanceof Cobros);

        String factura = VentaBoletosTest.ultimoTicket().texto.toString();
        // On the 100 row, 15 percent tax adds 15 for a total of 115, also written out in words.
        for (String parte : new String[]{"Factura: 000-001-01-00000001", "Motorista: Carlos Diaz", "Para: Pedro Muñoz",
                "De: Ana Reyes", "Destino: Comayagua", "Sub Total            L 100.00", "I.S.V. 15%           L 15.00",
                "Total a pagar         L 115.00", "SON: ciento quince Lempiras"}) {
            assertTrue(parte, factura.contains(parte));
        }
        String[] encomienda = encomiendas().get(0);
        String codigo = encomienda[6];
        // Two-digit year followed by the unpadded day of the year, which the tracking code embeds.
        String dia = new SimpleDateFormat("yy").format(new Date()) + Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // The expected code is 8, then that year-day prefix, then four uppercase letters or
        // digits.
        assertTrue(codigo, codigo.matches("8" + dia + "[A-Z0-9]{4}"));
        assertTrue(factura.contains("Codigo de seguimiento:\n" + codigo));
        // The parcel row stores the total 115, paid flag 1, and idcompra 1, linking it to the
        // first purchase.
        assertEquals("21|Ana Reyes|Pedro Muñoz|Carlos Diaz|115|1|" + codigo + "|1", String.join("|", encomienda));
        // The purchase row holds subtotal 100 and total 115, with the invoice number in column 7.
        assertEquals("21|100|0|0|115|1|Comayagua|000-001-01-00000001", String.join("|", java.util.Arrays.copyOf(VentaBoletosTest.compras().get(0), 8)));

        AlertDialog etiqueta = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button prints the label, whose QR JSON carries type, tracking, both names
        // and the invoice number.
        etiqueta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PosApiHelper.Ticket impresa = VentaBoletosTest.ultimoTicket();
        assertTrue(impresa.texto.toString().contains("CODIGO SEGUIMIENTO: \n" + codigo));
        JSONObject qr = new JSONObject(impresa.codigos.get(0));
        assertEquals("encomienda", qr.getString("tipo"));
        assertEquals(codigo, qr.getString("tracking"));
        assertEquals("Ana Reyes", qr.getString("envia"));
        assertEquals("Pedro Muñoz", qr.getString("recibe"));
        assertEquals("000-001-01-00000001", qr.getString("ticket"));
    }

    @Test
    public void terceraEdadPorPagarYCortesia() throws Exception {
        Dispositivo.abrirApp();
        Dispositivo.iniciarSesion("terminal", "clave456");
        venderEncomienda(0, R.id.sw_es_tercera_edad_encomienda, R.id.btnPorPagar);
        String factura = VentaBoletosTest.ultimoTicket().texto.toString();
        // A senior discount of 25 on 100 leaves 75; 15 percent tax adds 11.25, for 86.25.
        assertTrue(factura.contains("Descuento            L 25.00"));
        assertTrue(factura.contains("I.S.V. 15%           L 11.25"));
        assertTrue(factura.contains("Total a pagar         L 86.25"));
        assertTrue(factura.contains("TERCERA EDAD"));
        // Por pagar saves the paid flag as 0 and the discounted total as the value.
        assertEquals("0", encomiendas().get(0)[5]);
        assertEquals("86.25", encomiendas().get(0)[4]);

        // The negative button skips printing the label.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Actualizar productos con la venta aun sin sincronizar: el contador de facturas no retrocede.
        Dispositivo.tocar(R.id.btnActualizarProductos);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Products are refreshed while this sale is still unsynchronized.
        ShadowLooper.idleMainLooper();
        venderEncomienda(0, R.id.sw_es_cortestia_encomienda, R.id.btnPagado);
        factura = VentaBoletosTest.ultimoTicket().texto.toString();
        // The courtesy sale totals 0.00, and the next assertion shows the invoice number still
        // advancing to 00000002 after the refresh.
        assertTrue(factura.contains("Total a pagar         L 0.00"));
        assertTrue(factura.contains("CORTESIA"));
        assertTrue(factura.contains("Factura: 000-001-01-00000002"));
        // The purchase row's total column stores 0 for the courtesy sale.
        assertEquals("0", VentaBoletosTest.compras().get(1)[4]);
    }
}
