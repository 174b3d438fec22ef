/*
 * Scans a QR code with the camera and registers a boarding from the JSON it carries. handleResult
 * stores the text in the static ticket field, closes the screen through onBackPressed and then
 * validates in the same call: the ticket date must not be earlier than today, a control row for
 * that day and product is found or created, and a boarding is inserted unless one already matches.
 * The outcome is added to the JSON under resultado and handed to the shared tropicalization
 * instance.
 */
package com.dorlavio.app;

import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.zxing.Result;
import com.dorlavio.app.addons.tropicalization;
import com.dorlavio.app.consultas.consultas_abordaje;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;
import org.json.JSONObject;

public class EscanearAbordaje extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView mScannerView;
    /**
     * Set to true when a code arrives and to false once a non-empty code has been processed,
     * whether it succeeded or failed; an empty code leaves it true.
     */
    public static Boolean aunNoHaEscaneado = true;
    public static View v = null;
    public static String ticket = "";
    consultas_abordaje CA = new consultas_abordaje();
    tropicalization T = tropicalization.getInstance();
    public static Button btnQuemarTiket = null;
    public static Button btnRegresar = null;
    public static TextView tvresult = null;
    public static Fragment fragmento =  null;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // Lifting all StrictMode thread checks lets the database work in iniciarThread run
        // directly inside the scan callback without being flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        MainActivity.estaEnActividadPrincipal = false;
        mScannerView = new ZXingScannerView(this);
        setContentView(mScannerView);                // Set the scanner view as the content view
    }

    @Override
    public void onResume() {
        super.onResume();

        mScannerView.setResultHandler(this);
        mScannerView.startCamera();          // Start camera on resume
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    @Override
    public void handleResult(Result rawResult) {
        System.out.println("========= valor ===========");
        System.out.println(rawResult.getText());
        ticket = rawResult.getText();
        aunNoHaEscaneado = true;
        cargar();
    }

    private void cargar(){
        // The screen is closed before validating, so the result reaches the user only through
        // tropicalization, not through this activity.
        onBackPressed();
        iniciarThread();
    }

    private void iniciarThread(){
        System.out.println("#######__________________________######## Inicio el proceso");
        System.out.println("####### codigo: "+ticket);
        if( !ticket.equals("") ) {
            String valor = ticket;
            JSONObject oj = null;
            String tipo = "";
            System.out.println("Resultado del qr:_" + valor + "_");
            try {
                oj = new JSONObject(valor);
                tipo = "";
                try{
                    tipo = oj.getString("tipo");
                }catch(Exception e){

                }
                CA.inicializarBD(this);
                SimpleDateFormat formateado = new SimpleDateFormat("yyyy-MM-dd");
                Date ahora = new Date();
                SimpleDateFormat formatearDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String fechaHora = formatearDate.format(ahora);

                // fecha, ticket, producto and precio are required: a missing key throws
                // JSONException, caught below; tipo and usuario are optional, defaulting to empty
                // and zero.
                String fecha    = oj.getString("fecha");
                String tickete  = oj.getString("ticket");
                String producto = oj.getString("producto");
                String precio   = oj.getString("precio");
                String usuario = "0";
                try{
                    usuario   = oj.getString("usuario");
                }catch(Exception e){

                }
                Date fechaFormato = formateado.parse(fecha);
                // fechaHora carries the current time, but parsing it with the day-only pattern
                // keeps just the date, so fechaAhora is today at midnight; a ticket dated today
                // passes the check below and one dated yesterday is rejected.
                Date fechaAhora = formateado.parse(fechaHora);

                if (fechaFormato.before(fechaAhora)) {
                    oj.put("resultado", "El boleto es de una fecha anterior y no puede abordar");
                    T.setResultadoAbordaje( oj );
                } else {
                    // substring(0, 10) takes the day part, and a shorter fecha throws into the
                    // failure message. With no control yet, one is inserted and the query
                    // repeated; if it still returns nothing, get(0) throws and the scan fails.
                    ArrayList<String[]> controlesId = CA.obtenerControlesNoSincronizados(fecha.substring(0, 10), producto);
                    if (controlesId.size() == 0) {
                        CA.insertarControl(producto);
                        controlesId = CA.obtenerControlesNoSincronizados(fecha.substring(0, 10), producto);
                    }
                    /* VALIDACION */
                    System.out.println(" " + controlesId.size() + " ");
                    int idcontrol = Integer.parseInt(controlesId.get(0)[0]);
                    ArrayList<String[]> abordajeId = CA.validarAbordaje(producto, tickete, fecha.substring(0, 10), usuario, tipo);
                    // si no se encuentra uno anterior
                    long idAbordaje = 0;
                    // A match from validarAbordaje means the ticket was already used, so nothing
                    // is inserted; insertarAbordaje returning 0 counts as a failed insert.
                    if (abordajeId.size() == 0) {
                        idAbordaje = CA.insertarAbordaje(fecha, producto, precio, tickete, String.valueOf(idcontrol), usuario, tipo);
                        if (idAbordaje == 0){
                            oj.put("resultado", "No se pudo validar el boleto");
                        }else {
                            oj.put("resultado", "Abordaje registrado");
                        }
                    }else{
                        idAbordaje = Integer.parseInt( abordajeId.get(0)[0] );
                        oj.put("resultado", "El boleto ya fue registrado para abordar" );
                    }
                    T.setResultadoAbordaje( oj );
                    System.out.println(" "+idAbordaje);
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    T.setResultadoAbordaje(new JSONObject().put("resultado", "No se pudo validar el boleto"));
                } catch (JSONException je) {
                }
            }
            aunNoHaEscaneado = false;
        }
        System.out.println("############# codigo: '"+ticket+"' siempre");
    }
}
