/*
 * Scans a QR code and registers a parcel from its JSON payload. After handleResult stores the text
 * and closes the screen, iniciarThread rejects codes whose tipo is pasaje, then looks the parcel
 * up by its tracking value and inserts it only when no row exists. Every outcome, including parse
 * failures, is reported by putting a resultado message in a JSON object and passing it to the
 * shared tropicalization instance.
 */
package com.dorlavio.app;

import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.Result;
import com.dorlavio.app.addons.tropicalization;
import com.dorlavio.app.consultas.consultas_encomiendas;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;
import org.json.JSONObject;

public class EscanearEncomiendas extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView mScannerView;
    public static Boolean aunNoHaEscaneado = true;
    public static View v = null;
    public static String ticket = "";
    consultas_encomiendas CE = new consultas_encomiendas();
    tropicalization T = tropicalization.getInstance();

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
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
        // Kept in a static field so iniciarThread reads it after the activity has already been
        // asked to close.
        ticket = rawResult.getText();
        aunNoHaEscaneado = true;
        cargar();
    }

    private void cargar(){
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
                // Boarding tickets are sent back with a message pointing to the boarding scanner,
                // before the database is opened or any field other than tipo is read.
                if (tipo.equals("pasaje")){
                    oj.put("resultado", "El boleto debe ser escaneado desde control de abordaje");
                    T.setResultadoEncomienda( oj );
                    return;
                }
                // inicializarBD must run before the validar and insertar queries below.
                CE.inicializarBD(this);
                SimpleDateFormat formateado = new SimpleDateFormat("yyyy-MM-dd");
                Date ahora = new Date();
                SimpleDateFormat formatearDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String fechaHora = formatearDate.format(ahora);

                // fecha, ticket, precio, envia, recibe and tracking are required keys; any missing
                // one throws JSONException and the catch below reports failure, while usuario
                // falls back to zero.
                String fecha   = oj.getString("fecha");
                String tickete = oj.getString("ticket");
                String precio  = oj.getString("precio");
                String envia   = oj.getString("envia");
                String recibe  = oj.getString("recibe");
                String tracking= oj.getString("tracking");
                String usuario = "0";
                try{
                    usuario   = oj.getString("usuario");
                }catch(Exception e){

                }
                // An unparseable fecha throws here as well and ends in the failure message.
                Date fechaFormato = formateado.parse(fecha);
                Date fechaAhora = formateado.parse(fechaHora);

                /* VALIDACION */
                ArrayList<String[]> encomiendasId = CE.validarEncomiendaControl(tracking);
                long idEncomienda=0;
                // Duplicates are detected by tracking alone: a matching row gives its id from the
                // first column and the already-registered message, while insertarEncomiendaControl
                // returning 0 counts as failure.
                if (encomiendasId.size() == 0) {
                    idEncomienda = CE.insertarEncomiendaControl(envia, recibe, tracking, precio);
                    if (idEncomienda == 0){
                        oj.put("resultado", "No se pudo validar la encomienda");
                    }else {
                        oj.put("resultado", "Encomienda registrado");
                    }
                }else{
                    idEncomienda = Integer.parseInt( encomiendasId.get(0)[0] );
                    oj.put("resultado", "La encomienda ya fue registrada" );
                }
                T.setResultadoEncomienda( oj );
                System.out.println(" "+idEncomienda);
            } catch (Exception e) {
                // The failure result is a fresh JSON object, so the scanned fields are not passed
                // along in that case.
                e.printStackTrace();
                try {
                    T.setResultadoEncomienda(new JSONObject().put("resultado", "No se pudo validar la encomienda"));
                } catch (JSONException je) {
                }
            }
        }
    }
}
