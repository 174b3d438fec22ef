/*
 * Tests ticket sales from the Cobros price list. tocarFila clicks a row, PosApiHelper.tickets
 * collects each printed ticket, and compras reads the compra table back in id order using the
 * columns in COLUMNAS. The cases cover the quantity field repeating a sale, the senior and
 * courtesy switches, and the RTN switch. With RTN on, a dialog asks for the client and each ticket
 * prints its own CAI invoice. Every test logs in first, so the product list comes from the test
 * server.
 */
package com.dorlavio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import vpos.apipackage.PosApiHelper;

/**
 * Venta de boletos desde Cobros: una fila de precio imprime y guarda cada boleto.
 */
@RunWith(RobolectricTestRunner.class)
public class VentaBoletosTest {

    /**
     * Rows joined with "|" in the assertions follow this column order.
     */
    static final String[] COLUMNAS = {"idproducto", "valor", "descuento", "cortesia", "total", "contador", "destino", "factura", "clientenombre", "clientertn"};

    @After
    public void cerrar() {
        Dispositivo.cerrarApp();
    }

    /**
     * Clicks the row at the given position, then idles the main looper so printing and saving
     * finish before the caller checks them.
     */
    static void tocarFila(int posicion) {
        shadowOf((ListView) Dispositivo.vista(R.id.lv_listado)).performItemClick(posicion);
        ShadowLooper.idleMainLooper();
    }

    static PosApiHelper.Ticket ultimoTicket() {
        // Fails when nothing has been printed, because the index would then be -1.
        return PosApiHelper.tickets.get(PosApiHelper.tickets.size() - 1);
    }

    /**
     * Ordered by idcompra, so index 0 is the first sale of the test.
     */
    static ArrayList<String[]> compras() {
        return new BaseDeDatos(null).getSelect("compra", COLUMNAS, null, null, null, "idcompra ASC");
    }

    @Test
    public void unaFilaImprimeYGuardaElBoletoYLaCantidadRepiteLaVenta() throws Exception {
        Dispositivo.abrirApp();
        Dispositivo.iniciarSesion("ruletero", "clave123");
        tocarFila(0);

        assertEquals(1, PosApiHelper.tickets.size());
        String texto = ultimoTicket().texto.toString();
        for (String parte : new String[]{"Tegucigalpa - Comayagua", "Transportes del Valle", "Usuario: ruletero",
                "# 0000000001", "Total: L 150.00", "SON: ciento cincuenta Lempiras", "Destino: Comayagua"}) {
            assertTrue(parte, texto.contains(parte));
        }
        JSONObject qr = new JSONObject(ultimoTicket().codigos.get(0));
        assertEquals("Tegucigalpa - Comayagua", qr.getString("producto"));
        assertEquals("150.00", qr.getString("precio"));
        assertEquals("1", qr.getString("ticket"));
        assertEquals("7", qr.getString("usuario"));
        assertEquals("pasaje", qr.getString("tipo"));
        assertTrue(texto.contains(qr.getString("fecha")));
        // First sale: product 11, value and total 150, no discount or courtesy, counter 1,
        // destination Comayagua, no invoice, a default client name and a placeholder RTN.
        assertEquals("11|150|0|0|150|1|Comayagua||Consumidor final| -- ", String.join("|", compras().get(0)));

        // A quantity of 3 sells the second row three times: tickets go from 1 to 4, the last is
        // numbered 0000000004, each sale has value 100, and the field resets to "1" afterwards.
        Dispositivo.escribir(R.id.txtCantidad, "3");
        tocarFila(1);
        assertEquals(4, PosApiHelper.tickets.size());
        assertEquals(4, compras().size());
        assertTrue(ultimoTicket().texto.toString().contains("# 0000000004"));
        assertEquals("100", compras().get(3)[1]);
        assertEquals("1", ((TextView) Dispositivo.vista(R.id.txtCantidad)).getText().toString());
    }

    @Test
    public void terceraEdadDescuentaUnCuartoYCortesiaDejaTotalCero() throws Exception {
        Dispositivo.abrirApp();
        Dispositivo.iniciarSesion("ruletero", "clave123");
        // The senior switch takes a quarter off: 150 * 0.25 = 37.5 discount and a 112.5 total. The
        // switch turns itself off after the sale.
        Dispositivo.tocar(R.id.sw_es_tercerar_edad_boleto);
        tocarFila(0);
        String texto = ultimoTicket().texto.toString();
        assertTrue(texto.contains("TERCERA EDAD"));
        assertTrue(texto.contains("Total: L  112.5"));
        assertEquals("37.5", compras().get(0)[2]);
        assertEquals("112.5", compras().get(0)[4]);
        assertFalse(((android.widget.Switch) Dispositivo.vista(R.id.sw_es_tercerar_edad_boleto)).isChecked());

        // Courtesy records the full 150 in the cortesia column and a total of 0. The senior label
        // is absent because that switch was reset by the previous sale.
        Dispositivo.tocar(R.id.sw_es_cortestia_boleto);
        tocarFila(0);
        texto = ultimoTicket().texto.toString();
        assertTrue(texto.contains("CORTESIA"));
        assertFalse(texto.contains("TERCERA EDAD"));
        assertEquals("150", compras().get(1)[3]);
        assertEquals("0", compras().get(1)[4]);
    }

    @Test
    public void conRtnPideElClienteEImprimeLaFacturaCai() throws Exception {
        Dispositivo.abrirApp();
        Dispositivo.iniciarSesion("ruletero", "clave123");
        // With RTN required and a quantity of 2, clicking a row opens a client dialog instead of
        // printing.
        Dispositivo.tocar(R.id.sw_requiere_rtn);
        Dispositivo.escribir(R.id.txtCantidad, "2");
        tocarFila(0);

        AlertDialog cliente = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button validates in order: with no name, the dialog stays open with a name
        // message; with no RTN, it shows an RTN message. Nothing prints until both fields are
        // filled.
        cliente.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(cliente.isShowing());
        assertEquals("Nombre del cliente requerido", ((TextView) cliente.findViewById(R.id.txtMessage)).getText().toString());
        ((EditText) cliente.findViewById(R.id.txtName)).setText("Juan Perez");
        cliente.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("RTN del cliente requerido", ((TextView) cliente.findViewById(R.id.txtMessage)).getText().toString());
        assertTrue(PosApiHelper.tickets.isEmpty());

        ((EditText) cliente.findViewById(R.id.txtTaxRegistration)).setText("08011990012345");
        // Once both fields are valid, the dialog closes and each ticket gets its own invoice
        // number, 00000001 and then 00000002 within the authorized range, with the same client.
        // The cai contador ends at "2".
        cliente.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(cliente.isShowing());

        String factura = PosApiHelper.tickets.get(0).texto.toString();
        for (String parte : new String[]{"Transportes del Valle", "CAI: 3A4F21-9C8B7D-52E6A1-0F3B9C-4D7E28-11",
                "Factura: 000-001-01-00000001", "Rango autorizado: 000-001-01-00000001 al 000-001-01-00000500",
                "Cliente: Juan Perez", "RTN: 08011990012345", "Total a pagar         L 150.00"}) {
            assertTrue(parte, factura.contains(parte));
        }
        assertEquals("11|150|0|0|150|1|Comayagua|000-001-01-00000001|Juan Perez|08011990012345", String.join("|", compras().get(0)));
        // Cada boleto de la cantidad lleva su factura con el mismo cliente
        assertTrue(ultimoTicket().texto.toString().contains("Factura: 000-001-01-00000002"));
        assertEquals("11|150|0|0|150|2|Comayagua|000-001-01-00000002|Juan Perez|08011990012345", String.join("|", compras().get(1)));
        assertEquals("2", new BaseDeDatos(null).getSelect("cai", new String[]{"contador"}, null, null, null, null).get(0)[0]);
    }
}
