/*
 * Scans a QR code with the camera, shows what it holds, and for ticket links lets the user mark
 * the ticket as used on the server and print a receipt. handleResult stores the scanned text in
 * CamaraQR.ticket and swaps in the result layout. cargandoPantalla then wires the buttons and
 * calls iniciarThread. iniciarThread either looks the ticket up through ConexionApi or parses the
 * text as JSON, and shows the outcome as HTML. The burn button calls quemarTicket, which reports
 * the pin saved by iniciarThread and on success calls imprimir. imprimir tries the POS printer
 * first and then the Sunmi printer. The network calls run directly on the main thread, which the
 * StrictMode setting in onCreate allows.
 */
package com.dorlavio.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.dorlavio.app.utils.SunmiPrintHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;
import org.json.JSONObject;

import vpos.apipackage.PosApiHelper;

public class ScanActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {
    /**
     * Pin taken from a scanned ticket link by iniciarThread and sent by quemarTicket. It stays ""
     * when the scan was JSON content.
     */
    public String codigoTicket = "";

    private ZXingScannerView mScannerView;
    /**
     * Set in cargandoPantalla and used by imprimir_rojo. It stays null if getInstance throws.
     */
    PosApiHelper posApiHelper;

    public static TextView tvresult;
    public static Fragment fragmento;
    public static boolean esPOS;
    public static Button btnRegresar;
    public static Button btnQuemarTiket;
    /**
     * True when the server lookup reports the status "ticket utilizado". The burn click handler
     * returns immediately while it is true.
     */
    public static boolean puede_quemar;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // Permitting everything on the main thread lets the ConexionApi calls in iniciarThread and
        // quemarTicket run straight from handleResult and the click handlers.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        MainActivity.estaEnActividadPrincipal = false;
        mScannerView = new ZXingScannerView(this);   // Programmatically initialize the scanner view
        setContentView(mScannerView);                // Set the scanner view as the content view
    }

    @Override
    public void onResume() {
        super.onResume();
        // The result handler is attached on each resume before the camera starts, so every decoded
        // code reaches handleResult.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();          // Start camera on resume
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the camera while the activity is paused. onResume starts it again.
        mScannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    public void handleResult(Result rawResult) {
        System.out.println("========= valor ===========");
        System.out.println(rawResult.getText());

        CamaraQR.ticket = rawResult.getText();
        // The flag stays true while the result is processed. iniciarThread sets it back to false
        // once the text is shown.
        CamaraQR.aunNoHaEscaneado = true;
        // The result layout must replace the scanner view before cargandoPantalla, because its
        // findViewById calls search the current content view.
        setContentView(R.layout.camara_resultado);
        System.out.println("ScanActivity [107] ############# Ya coloco camara_resultado");
        cargandoPantalla();
    }

    private void cargandoPantalla() {
        System.out.println("_________________ Proceso de onViewCreated");
        // Cargando los valores
        CamaraQR.aunNoHaEscaneado = true;
        tvresult = (TextView) findViewById(R.id.txtResultadoQR);
        btnRegresar = (Button) findViewById(R.id.btnRegresarResultadoQR);
        btnQuemarTiket = (Button) findViewById(R.id.btnQuemarTicket);

        // A successful getInstance marks the device as a POS. If it throws, esPOS is false and
        // posApiHelper stays null.
        try {
            posApiHelper = PosApiHelper.getInstance();
            esPOS = true;
        } catch (Exception e) {
            esPOS = false;
        }

        tvresult.setText("Mostrando resultados...");
        tvresult.setText("C\u00f3digo del escaneado, ahora se est\u00e1 analizando la validez del ticket...");

        // Eventos de los botones
        btnQuemarTiket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens while puede_quemar is true. Otherwise the back button is
                // disabled during the synchronous quemarTicket call, then re-enabled, and the burn
                // button is disabled, so a scan allows one press.
                if (puede_quemar) {
                    return;
                } else {
                    System.out.println("[124] ScanActivity: le dio a quemar ticket");
                    colocarTextoHTML("<br/>Actualizando el ticket, por favor espere...", tvresult);
                    btnRegresar.setEnabled(false);
                    quemarTicket();
                    btnRegresar.setEnabled(true);
                    btnQuemarTiket.setEnabled(false);
                }
            }
        });

        // The burn button starts disabled. iniciarThread enables it only when the server returns a
        // ticket whose status is not "ticket utilizado".
        btnQuemarTiket.setEnabled(false);

        btnRegresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("Regresando <==========");
                // Clearing the ticket means a later iniciarThread call with no new scan skips all
                // processing.
                CamaraQR.ticket = "";

                new CamaraResultado();
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(i);
            }
        });

        // The lookup runs synchronously right here, after both button handlers are in place.
        iniciarThread();

    }

    private void colocarTextoHTML(String texto, TextView tv) {
        // Legacy HTML mode renders the <b>, <br/> and <span> tags built by callers. Scanned and
        // server text is passed through TextUtils.htmlEncode first, so it displays literally.
        tv.setText(HtmlCompat.fromHtml(texto, HtmlCompat.FROM_HTML_MODE_LEGACY));
    }

    private void iniciarThread() {
        new BaseDeDatos(this);

        System.out.println("#######__________________________######## Inicio el proceso");
        System.out.println("####### codigo: " + CamaraQR.ticket);
        // An empty ticket skips everything, and the screen keeps its previous text.
        if (!(CamaraQR.ticket.equals(""))) {
            String valor = CamaraQR.ticket;
            String codigo;

            // There are two accepted forms: text containing the check-ticket link with a pin
            // query, or anything else, which is treated as JSON.
            if (valor.indexOf(ConexionApi.urlprincipal + "check-ticket/?pin=") >= 0) {
                // TIENE EL CODIGO SOLO
                String prefijo = ConexionApi.urlprincipal + "check-ticket/?pin=";
                // Takes everything after the prefix. For example, a link ending in
                // "check-ticket/?pin=4521-7" gives codigo "4521-7".
                codigo = valor.substring(valor.indexOf(prefijo) + prefijo.length());
                // Keeps the part before the first dash, so "4521-7" becomes "4521". Without a dash
                // the whole code is used.
                String cod = codigo.indexOf("-") >= 0 ? codigo.substring(0, codigo.indexOf("-")) : codigo;
                this.codigoTicket = cod;

                // The message shows the full code, suffix included, but only cod is sent to the
                // server.
                codigo = "Buscando el Ticket: " + TextUtils.htmlEncode(codigo) + " en el servidor";

                colocarTextoHTML(codigo, tvresult);

                // Obtiene el codigo
                String sc;
                ConexionApi ca = new ConexionApi();
                // A null result is shown as "ticket not found". The burn button then stays
                // disabled.
                JSONObject obj = ca.getOrden(cod);

                if (obj != null) {
                    sc = ca.conTicket(obj);
                    // CamaraQR.status is read right after conTicket has produced the display text.
                    puede_quemar = CamaraQR.status.equals("ticket utilizado");
                    if (!puede_quemar) {
                        btnQuemarTiket.setEnabled(true);
                    } else {
                        btnQuemarTiket.setEnabled(false);
                    }
                } else {
                    sc = "No se encontr\u00f3 el ticket";
                    System.out.println("Error en la conexion al servidor");
                }

                // Le coloca el codigo a las propiedades
                codigo = sc;
            } else {
                // TIENE EL CODIGO COMPLETO
                System.out.println("Resultado del qr:_" + valor + "_");
                // The string is rebuilt here as HTML from the scanned JSON.
                codigo = "";
                JSONObject oj = null;

                try {
                    // Intentara cargar el JSON
                    oj = new JSONObject(valor);
                    // getString throws when a key is missing. Any missing field among empresa,
                    // producto, fecha and precio therefore sends control to the catch, which
                    // replaces the whole text.
                    codigo = codigo + "<b>Empresa:</b> " + TextUtils.htmlEncode(oj.getString("empresa")) + "<br/><b>Producto:</b> " + TextUtils.htmlEncode(oj.getString("producto")) +
                            "<br/><b>Fecha:</b> " + TextUtils.htmlEncode(oj.getString("fecha")) + "<br/><b>Precio:</b> " + TextUtils.htmlEncode(oj.getString("precio"));

                } catch (Exception e) {
                    e.printStackTrace();
                    // If the JSONObject constructor succeeded but a getString failed, oj is
                    // non-null. The block below then still appends the driver fields after this
                    // failure message.
                    codigo = "<span style=\"color:'red'\">Este boleto no se puede validar</span><br/><br/>" + TextUtils.htmlEncode(valor);
                }

                // Agregamos los datos del motorista
                if (oj != null) {
                    // The concatenation is evaluated before the assignment. If any of the four
                    // keys is missing, nothing from this group is appended and the earlier text is
                    // kept.
                    try {
                        // si el json ya fue cargado con el JSON entonces lo utiliza
                        codigo = codigo + "<br/><b>Motorista:</b> " + TextUtils.htmlEncode(oj.getString("motorista")) +
                                "<br/><b>Para:</b> " + TextUtils.htmlEncode(oj.getString("para")) +
                                "<br/><b>De:</b> " + TextUtils.htmlEncode(oj.getString("de")) +
                                "<br/><b>Observaciones:</b> " + TextUtils.htmlEncode(oj.getString("observaciones"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Shows either the server result or the JSON details.
            colocarTextoHTML(codigo, tvresult);

            // Cleared only after a non-empty ticket has been fully processed and shown.
            CamaraQR.aunNoHaEscaneado = false;

        }

        System.out.println("############# codigo: '" + CamaraQR.ticket + "' siempre");
    }

    // ----------- Quema el ticket, marcando el ticket consumido en el servidor
    private boolean quemarTicket() {
        System.out.println("=============================== Quemando el ticket");

        ConexionApi ca = new ConexionApi();
        try {
            System.out.println("=============================== enviando el estado de complete");
            // On true, the success text is shown and a receipt is printed with "-0-" as the price.
            if (ca.enviarTickenOnline(this.codigoTicket)) {
                System.out.println("================== Correcto ============== quemo el ticket");
                colocarTextoHTML("<h3>Ticket actualizado</h3>", tvresult);

                // Imprime un producto
                imprimir("-0-");

                // Devuelve el consumido
                return true;
            } else {
                System.out.println("================== Mal ============== NO quemo el ticket");
                colocarTextoHTML("<span color='red'>No se pudo actualizar el ticket, posible problema con internet</span>", tvresult);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            colocarTextoHTML("<br/><br/>No se pudo conectar al servidor.", tvresult);
            // The burn button is disabled here on a connection exception. The click handler
            // disables it again after the call returns.
            btnQuemarTiket.setEnabled(false);
        }

        System.out.println("=============================== No se pudo quemar el ticket");
        // Reached only through the exception path. Both other paths return earlier.
        return false;
    }

    private void imprimir(String precio) {
        // The timestamp uses year-month-day with 24-hour time and is printed on both receipt
        // types.
        SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String fecha = d.format(new Date());

        try {
            // imprimir_rojo catches NoClassDefFoundError and UnsatisfiedLinkError itself and
            // returns normally. The Sunmi fallback runs only when it throws an Exception, for
            // example a NullPointerException when posApiHelper is null.
            imprimir_rojo(precio, fecha);
        } catch (Exception e) {
            imprimir_naranja(precio, fecha);
        }

    }

    // --------------------- Imprime en la impresora Sunmi
    private void imprimir_naranja(String precio, String fecha) {
        try {

            SunmiPrintHelper.getInstance().printText(BaseDeDatos.producto + "\n", 38, false, false);
            SunmiPrintHelper.getInstance().printText(BaseDeDatos.empresa + "\n\n", 40, true, false);

            SunmiPrintHelper.getInstance().printText("   " + fecha, 30, false, false);
            SunmiPrintHelper.getInstance().printText("\n         \n", 14, false, false);

            SunmiPrintHelper.getInstance().printText("Usuario: " + BaseDeDatos.usuario, 30, false, false);
            SunmiPrintHelper.getInstance().printText("\n         \n", 14, false, false);

            SunmiPrintHelper.getInstance().printText("   " + precio, 80, false, false);
            SunmiPrintHelper.getInstance().printText("         \n", 14, false, false);
            SunmiPrintHelper.getInstance().printText("             ", 14, false, false);

            // The QR payload is a JSON string with the keys fecha, Usuario, producto, precio and
            // empresa. Four of these match the fields the JSON branch of iniciarThread reads.
            SunmiPrintHelper.getInstance().printQr("{\"fecha\":\"" + fecha + "\",\"Usuario\":\"" + BaseDeDatos.usuario + "\",\"producto\":\"" + BaseDeDatos.producto + "\",\"precio\":\"" + precio + "\",\"empresa\":\"" + BaseDeDatos.empresa + "\"}", 4, 3);

            SunmiPrintHelper.getInstance().printText("Boleto solo es valido por el dia de hoy.\n", 30, false, false);
            SunmiPrintHelper.getInstance().printText("Visitanos en www.viajesdelvalle.example", 30, false, false);

            SunmiPrintHelper.getInstance().feedPaper();

            System.out.println("CompraBoleto[192]: Termino de imprimir en el sunmi");
        } catch (Exception e) {
            System.out.println("CompraBoleto [221]: Muestra el error en el sunmi");
            // The error toast uses CompraBoleto.contexto rather than this activity.
            Toast.makeText(CompraBoleto.contexto, "222: Error: " + e.toString(), Toast.LENGTH_LONG).show();
        }

    }

    // --------------------- Imprime en el POS
    public void imprimir_rojo(String precio, String fecha) {
        try {
            // PrintInit must come before any other print call. If the POS classes or native
            // library are missing, the method returns without printing, and imprimir does not fall
            // back.
            posApiHelper.PrintInit(2, 12, 8, 51);  // Inicializa el POS
        } catch (NoClassDefFoundError n) {
            System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!! Error definicion de clases");
            n.printStackTrace();
            return;
        } catch (UnsatisfiedLinkError e) {
            System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!! Error no encuentra la libreria del POS Smart");
            e.printStackTrace();
            return;
        }

        posApiHelper.PrintStr("- - - - - - - - - - - - - - - -\n");
        byte tamano = 12;
        // Each PrintSetFont call sets the size for the text queued after it. Here the sizes switch
        // between 12, 8 and 24.
        posApiHelper.PrintSetFont(tamano, tamano, (byte) 0x33);
        posApiHelper.PrintStr("Viajes del Valle\n");
        tamano = 8;
        posApiHelper.PrintSetFont(tamano, tamano, (byte) 0x33);
        // The header text comes from Cobros.producto, while the QR payload uses
        // BaseDeDatos.producto.
        posApiHelper.PrintStr("\n" + Cobros.producto + " \n");
        posApiHelper.PrintStr(fecha + "\n");
        posApiHelper.PrintStr("  Usuario: " + BaseDeDatos.usuario + "\n");
        posApiHelper.PrintStr("\n");

        // The same kind of JSON payload is drawn as a 250 by 250 QR code through PrintBarcode.
        posApiHelper.PrintBarcode("{\"fecha\":\"" + fecha + "\",\"usuario\":\"" + BaseDeDatos.usuario + "\",\"producto\":\"" + BaseDeDatos.producto + "\",\"precio\":\"" + precio + "\",\"empresa\":\"" + BaseDeDatos.empresa + "\"}", 250, 250, BarcodeFormat.QR_CODE);
        tamano = 8;
        posApiHelper.PrintSetFont(tamano, tamano, (byte) 0x33);
        posApiHelper.PrintStr("Este boleto solo es valido por el dia de hoy. Visitenos en\n\n");
        posApiHelper.PrintStr("www.viajesdelvalle.example\n");
        posApiHelper.PrintStr("\n");
        tamano = 24;
        posApiHelper.PrintSetFont(tamano, tamano, (byte) 0x33);
        posApiHelper.PrintStr("Valor: " + precio);
        tamano = 8;
        posApiHelper.PrintSetFont(tamano, tamano, (byte) 0x33);
        posApiHelper.PrintStr("- - - - - - - -");
        posApiHelper.PrintStr(" \n");
        posApiHelper.PrintStr(" \n");
        // PrintStart sends everything queued since PrintInit to the printer. Nothing is printed
        // before this call.
        posApiHelper.PrintStart();
    }
}
