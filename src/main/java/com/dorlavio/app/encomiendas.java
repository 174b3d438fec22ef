/*
 * Lists parcels stored on the device, filtered by a two-item spinner for unsynced or synced ones,
 * lets the user scan parcels and uploads the listed parcels to the server. onViewCreated binds the
 * views into static fields and calls cargarSpinner, which fills the spinner and calls
 * cargarListado. A selection, a returning scan and a finished sync each reload the list.
 * sincronizar sends encomiendasDB as loaded for the current spinner position and marks as synced
 * each parcel for which the server returns a positive id.
 */
package com.dorlavio.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;

import com.dorlavio.app.addons.tropicalization;
import com.dorlavio.app.consultas.consultas_encomiendas;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class encomiendas extends Fragment {

    private static final int REQUEST_CODE = 1;
    static Context contexto;
    /**
     * These static references are overwritten by each onViewCreated, so they point at the latest
     * view; mostrarDialogo and cargarListado reach the activity and context through them.
     */
    static FragmentActivity actividad;

    public static ImageButton btnSincronizarEncomiendas;

    static Spinner encomiendasSpinner;
    static ListView listado;
    static LinearLayout ll_cargando;

    /**
     * Rows shown in the list: index 1 is the sender, 2 the receiver, 3 the tracking code and 4 the
     * value. sincronizar uploads exactly this set.
     */
    ArrayList<String[]> encomiendasDB;
    private tropicalization T = tropicalization.getInstance();
    public static Fragment fragmento;
    public  encomiendas() {}

    /**
     * Spinner position, 0 or 1, passed as text to the parcel query.
     */
    public int encomiendasSpinnerIndex = 0;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.encomiendas, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MainActivity.estaEnActividadPrincipal = true;

        listado = (ListView) getActivity().findViewById(R.id.lv_encomiendas);
        ll_cargando = (LinearLayout) getActivity().findViewById(R.id.ll_cargando);
        contexto = getContext();
        actividad = getActivity();
        fragmento = this;
        encomiendasSpinner = (Spinner) getActivity().findViewById(R.id.spinnerEncomiendas);

        btnSincronizarEncomiendas = (ImageButton) getActivity().findViewById(R.id.btnSincronizarEncomiendas);
        btnSincronizarEncomiendas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends whatever list is showing at the time, which includes the synced list when
                // position 1 is selected.
                sincronizar(); // sincronizar las encomiendas
            }
        });


        view.findViewById(R.id.btnVolver).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.estaEnActividadPrincipal = false;
                NavHostFragment.findNavController(encomiendas.this).navigate(R.id.action_compraBoleto_fromEncomiendas);
            }
        });
        view.findViewById(R.id.btnMarcarEncomienda).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // open scanner
                Intent intent = new Intent(encomiendas.this.getActivity(), EscanearEncomiendas.class);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });

        cargarSpinner();


    }

    /** Carga la lista donde se muestran las encomiendas
     */
    private void cargarListado() {
        consultas_encomiendas CE = new consultas_encomiendas();
        CE.inicializarBD(getContext());

        encomiendasDB = new ArrayList<>();
        // The position becomes the query argument, "0" for the first spinner entry and "1" for the
        // second, and the result replaces the empty list created just above.
        encomiendasDB =   CE.obtenerEncomiendasControl(String.valueOf(encomiendasSpinnerIndex));

        ArrayList<String> encomiendas = new ArrayList<>();
        // mostramos las encomiendas del estado seleccionado en el spinner

        for (String[] encomienda: encomiendasDB){
            // For example, a row with sender Ana, receiver Luis, value 20 and tracking T9 shows
            // "Envia:Ana - Recibe: Luis", then "Valor: 20", then "Seguimiento: T9".
            encomiendas.add(
                    "Envia:"+encomienda[1]+" - Recibe: "+encomienda[2]+"\nValor: "+encomienda[4]+"\n"+"Seguimiento: "+encomienda[3]
            );
        }

        // llena el listview
        try {
            ListView l = (ListView) actividad.findViewById(R.id.lv_encomiendas);
            // Uses the static contexto set in onViewCreated.
            l.setAdapter(new ArrayAdapter(contexto,
                    android.R.layout.simple_list_item_1, encomiendas));
        } catch (Exception e) {}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The scan outcome is read from the shared singleton rather than from the returned Intent,
        // and requestCode and resultCode are not checked.
        JSONObject resultado = T.getResultadoEncomienda();

        if(resultado.length() > 0) {

            try {
                String mensaje = resultado.getString("resultado");
                mostrarDialogo(mensaje);
                // Cleared after it is shown, so a later return without a new scan does not repeat
                // the message.
                T.resetResultadoEncomienda();
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }

        }
        // Reloads the list for the current spinner position so a newly scanned parcel appears.
        cargarListado();
    }


    /**
     * cargar la lista de opciones del spinner, pre cargado con 2 valores definidos
     */
    private void cargarSpinner() {
        // The order matters: position 0 and position 1 are the values cargarListado passes to the
        // query.
        List<String> estadosEncomiendas = new ArrayList<>();
        estadosEncomiendas.add("Encomiendas sin sincronizar");
        estadosEncomiendas.add("Encomiendas sincronizadas");


        ArrayAdapter<String> adapter = new ArrayAdapter<>(actividad.getApplicationContext(),
                android.R.layout.simple_spinner_item, estadosEncomiendas);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);

        encomiendasSpinner.setAdapter(adapter);
// Setup the OnItemSelectedListener
        encomiendasSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                encomiendasSpinnerIndex = position;
                cargarListado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // Loads the list directly for the current position, which starts at 0.
        cargarListado();
    }

    /**
     * Mostrar modal general
     */
    public void mostrarDialogo(String mensaje){

        // Only the static actividad is read from this new instance, so the dialog is attached to
        // the activity of the latest onViewCreated.
        encomiendas activity = new encomiendas();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity.actividad);
        builder.setMessage(mensaje).setTitle("Estado del boleto")
                .setCancelable(false)
                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setCancelable(false);
        AlertDialog alert = builder.create();
        alert.show();

    }


    /**
     * Sincronizar las encomiendas al servidor
     */
    public void sincronizar(){

        // Si no hay encomiendas que sincronizar
        if(encomiendasDB.size() == 0) {
            // Nothing is checked or sent when the list is empty.
            Toast.makeText(actividad.getApplicationContext(), "No hay encomiendas que sincronizar", Toast.LENGTH_LONG).show();

            return;
        }

        // acceso a la base de datos local de encomiendas
        consultas_encomiendas CE = new consultas_encomiendas();
        CE.inicializarBD(getContext());

        RevisarRed revisar = new RevisarRed();

        if(!revisar.checkNetwork()){//quiere decir si no devuelve una red se entra al condicional
            System.out.println("[85]: No se puede conectar a internet");
            Toast.makeText(actividad, "No hay conexion a internet", Toast.LENGTH_LONG).show();
            return;

        }




        ConexionApi c = new ConexionApi();
        ArrayList<String[]> encomiendasEnviar = new ArrayList<>();

        for (String[] encomienda : encomiendasDB) {
            // The new list holds the same row arrays as encomiendasDB, in the same order.
            encomiendasEnviar.add(encomienda);
        }

        try {
            JSONObject obj;
            obj = c.enviarEncomiendasControl(encomiendasEnviar);
            // A null reply is reported as a network problem, and no parcel is marked.
            if (obj == null) {
                Toast.makeText(actividad.getApplicationContext(), "Error, revise si su dispositivo está conectado a internet 115", Toast.LENGTH_LONG).show();
                return;
            }

            for (int k = 0; k < encomiendasEnviar.size(); k++) {

                // The reply is keyed by position as text, from "0" to n-1, matching the send
                // order. Each value is a JSON string that is parsed again into an object with
                // idcontrolencomienda and id.
                String z = obj.getString(String.valueOf(k));
                JSONObject ids = new JSONObject(z);
                String idcontrolencomienda = ids.getString("idcontrolencomienda");
                String idsincronizacion = ids.getString("id");

                // Only a positive id marks the parcel as synced, so an id of "0" leaves it
                // unsynced. A non-numeric id throws, and rows marked before it stay marked.
                if (Integer.valueOf(idsincronizacion) > 0) {

                    CE.actualizarEncomiendaControlSincronizada(idcontrolencomienda, idsincronizacion);

                }
            }
            // Shown whenever the loop finishes, even if no id was positive.
            Toast.makeText(actividad.getApplicationContext(), "Se sincronizaron encomiendas", Toast.LENGTH_LONG).show();


        } catch (Exception e) {
            System.out.println("Encomiendas: Error no pudo sincronizar");
            Toast.makeText(actividad.getApplicationContext(), "Error, revise si su dispositivo está conectado a internet 120\n" + e + "\n.\nError dado", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            // Returning here skips the reload, so the list keeps showing the rows as they were
            // before the attempt.
            return;
        }
        cargarListado(); // carga el listado despues de sincronizado
    }




}
