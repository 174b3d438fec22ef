/*
 * Shows today's boarding controls in a spinner and the tickets boarded on the selected control,
 * lets the user scan more tickets, and prints and uploads the sheet for that control.
 * onViewCreated binds the views into static fields, then cargarProductos loads the controls and
 * cargarListado loads the tickets for controlIndex. Both run again after a scan returns and after
 * a sync. Printing needs an owner or a bus on the control, and when neither is stored a modal
 * collects them first. sincronizar sends the control and its tickets with a product id looked up
 * by name, then stores the server's control id locally.
 */
package com.dorlavio.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;

import com.dorlavio.app.addons.impresiones;
import com.dorlavio.app.addons.tropicalization;
import com.dorlavio.app.consultas.consultas_abordaje;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vpos.apipackage.PosApiHelper;

public class abordaje extends Fragment {
    private static final int REQUEST_CODE = 1;
    /**
     * These static references are overwritten by each onViewCreated, so they point at the most
     * recently created view; mostrarDialogo and mostrarSolicitarBus reach the activity through
     * actividad.
     */
    static Context contexto;
    static FragmentActivity actividad;
    public static ImageButton btnSincronizarAbordaje;
    static ListView listado;
    static LinearLayout ll_cargando;
    static  Spinner controles;
    public static Fragment fragmento;
    static PosApiHelper posApiHelper = null;
    TextView conteoBoletos; 
    /**
     * Today's control rows: index 0 is the local id, 1 the control date-time, 4 the product name,
     * 5 the owner and 6 the bus.
     */
    ArrayList<String[]> controlesDB;
    ArrayList<String[]> productosDB;
    /**
     * Tickets of the selected control: index 2 is the value, 3 the ticket, 4 the boarding field
     * and 8 the type. The same list is printed and sent on sync.
     */
    ArrayList<String[]> boletosDB;

    private boolean esPOS = false;
    private tropicalization T  = tropicalization.getInstance();

    /**
     * Spinner position of the selected control, used as the row index into controlesDB by the
     * list, print, modal and sync steps.
     */
    public int controlIndex = 0;
    impresiones imp = new impresiones();


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.abordaje, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MainActivity.estaEnActividadPrincipal = true;
        
        listado = (ListView) getActivity().findViewById(R.id.lv_abordaje);
        ll_cargando = (LinearLayout) getActivity().findViewById(R.id.ll_cargando);
        contexto = getContext();
        actividad = getActivity();
        fragmento = this;
        controles = (Spinner) getActivity().findViewById(R.id.spinnerControles);

        // inicializa la impresora del POS
        imp.initPosApi();

        btnSincronizarAbordaje = (ImageButton) getActivity().findViewById(R.id.btnSincronizarAbordaje);
        conteoBoletos = (TextView) getActivity().findViewById(R.id.textView23);
        // The sync button is hidden and its listener does nothing, so uploading happens only
        // through the print flow.
        btnSincronizarAbordaje.setVisibility(View.GONE);
        btnSincronizarAbordaje.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


        view.findViewById(R.id.btnVolver).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.estaEnActividadPrincipal = false;
                NavHostFragment.findNavController(abordaje.this).navigate(R.id.action_compraBoleto);
            }
        });


        // si es solo para abordaje, se oculta el boton para regresar
        if(T.getSoloAbordaje()) {
            ImageButton btn = (ImageButton) view.findViewById(R.id.btnVolver);
            btn.setVisibility(View.GONE);
        }

        view.findViewById(R.id.btnMarcarAbordaje).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // open scanner
                Intent intent = new Intent(abordaje.this.getActivity(), EscanearAbordaje.class);
                // The scanner's outcome comes back through the tropicalization singleton and is
                // read in onActivityResult.
                startActivityForResult(intent, REQUEST_CODE);
            }
        });

        view.findViewById(R.id.btnImprimirAbordaje).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {


                    // With no controls for today, index 0 does not exist and the exception lands
                    // in the catch below, which shows the toast.
                    String producto = controlesDB.get(controlIndex)[4];
                    String fechaControl = controlesDB.get(controlIndex)[1];
                    SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String fecha = d.format(new Date());

                    // Each flag is true only when the field is non-null and non-empty. If either
                    // the owner or the bus is set, the sheet is printed and synced at once.
                    // Otherwise the modal asks for the values first.
                    boolean hayPropietario = controlesDB.get(controlIndex)[5] == null ||
                            controlesDB.get(controlIndex)[5].isEmpty() ? false : true;
                    boolean hayBus = controlesDB.get(controlIndex)[6] == null ||
                            controlesDB.get(controlIndex)[6].isEmpty ()? false : true;


                    if (hayPropietario || hayBus) {
                        // Only the first ten characters of the control date-time, the yyyy-MM-dd
                        // part, go on the sheet, together with the print time and the stored owner
                        // and bus.
                        imp.imprimirAbordaje(boletosDB, producto, fechaControl.substring(0,10), fecha,
                                controlesDB.get(controlIndex)[5],
                                controlesDB.get(controlIndex)[6]
                        );

                        // Sync runs right after printing, so one tap prints and uploads when the
                        // network is available.
                        sincronizar();
                        return;
                    }
                    // The modal does the print and the sync itself once the user continues.
                    mostrarSolicitarBus(producto, fechaControl, fecha);

                }catch (Exception e){
                    System.out.println("" + e.toString());
                    Toast.makeText(actividad, "No se pudo imprimir o sincronizar", Toast.LENGTH_LONG).show();
                }
            }
        });


        cargarProductos();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result is read from the shared singleton rather than from the returned Intent, and
        // requestCode and resultCode are not checked.
        JSONObject resultado = T.getResultadoAbordaje();

        if(resultado.length() > 0) {

            try {
                String mensaje = resultado.getString("resultado");
                mostrarDialogo(mensaje);
                // Cleared after it is shown, so a later return without a new scan does not repeat
                // the message.
                T.resetResultadoAbordaje();
            } catch (JSONException e) {
                // A result that lacks the resultado key is rethrown unchecked.
                throw new RuntimeException(e);
            }

        }
        // Reloads the controls and tickets so a newly scanned ticket appears in the list and in
        // the count.
        cargarProductos();
    }

    public void mostrarDialogo(String mensaje){

        // Only the static actividad is read from this new instance, so the dialog is attached to
        // the activity of the latest onViewCreated.
        abordaje activity = new abordaje();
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
     * Fills the spinner with product names in the same order as controlesDB, so a spinner position
     * is also a row index, then loads the tickets.
     */
    public void cargarProductos(){



        try {

            consultas_abordaje CA = new consultas_abordaje();
            CA.inicializarBD(getContext());

            SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String fechaControl = d.format(new java.util.Date());

            // The first ten characters of the formatted time are the yyyy-MM-dd date that this
            // query takes.
            controlesDB = CA.obtenerControlesFechaNoSincronizados(fechaControl.substring(0,10));

            if(controlesDB != null ) {

                List<String> productosControl = new ArrayList<>();

                for (int i = 0; i < controlesDB.size(); i++) {

                    productosControl.add(controlesDB.get(i)[4]);

                }


                ArrayAdapter<String> adapter = new ArrayAdapter<>(actividad.getApplicationContext(),
                        android.R.layout.simple_spinner_item, productosControl);

                adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);

                controles.setAdapter(adapter);

// Setup the OnItemSelectedListener
                controles.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        // Changing the selection switches later prints and syncs to that row.
                        controlIndex = position;
                        cargarListado();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }
                });





            }
            // Runs directly as well, so the list matches the current controlIndex once the
            // controls are reloaded.
            cargarListado();

        }catch (Exception e){
            e.printStackTrace();
        }

    }



    public void cargarListado() {



        consultas_abordaje CA = new consultas_abordaje();
        CA.inicializarBD(getContext());

        boletosDB = new ArrayList<>();
        // With no controls the ticket list stays empty and the count shows zero.
        if(controlesDB.size() > 0) {
            String id = controlesDB.get(controlIndex)[0];
            boletosDB = CA.obtenerAbordajes(id);
        }


        ArrayList<String> boletos = new ArrayList<>();

        // The count equals the number of ticket rows printed and sent for this control.
        conteoBoletos.setText("Boletos Abordaje: "+boletosDB.size());


        for (int i = 0; i < boletosDB.size(); i++) {

            String b[] = boletosDB.get(i);



            // For example, with b[3] = A1 and b[2] = 50 the row begins "Ticket: A1", a tab, then
            // "Valor: 50".
            boletos.add(
                    "Ticket: "+b[3]+"\tValor: "+b[2]+"\nAbordaje: "+b[4]+"\nTipo: "+b[8]
            );

        }





        try {

            ListView l = (ListView) actividad.findViewById(R.id.lv_abordaje);
            l.setAdapter(new ArrayAdapter(Cobros.actividad.getApplicationContext(),
                    android.R.layout.simple_list_item_1, boletos));


        }catch (Exception e) {
        }




    }



    /**
     * Modal
     */
    private void mostrarSolicitarBus(String producto, String fechaControl, String fecha) {

        abordaje activity = new abordaje();
        // As in mostrarDialogo, the dialog is attached to the static actividad read through a new
        // instance.
        Dialog dialog = new Dialog(activity.actividad);

        // Setup the dialog
        View dialogView = getLayoutInflater().inflate(R.layout.bus_propietario_modal, null);
        dialog.setContentView(dialogView);

        EditText txtPropietario = (EditText) dialogView.findViewById(R.id.txtPropietario);
        EditText txtBus = (EditText) dialogView.findViewById(R.id.txtBus);
        Button btnContinuar = (Button)  dialogView.findViewById(R.id.btnContinuar);



        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /*
                 * Continuar solicitar datos al imprimir en el modal
                 */

                String propietario = txtPropietario.getText().toString();
                String bus = txtBus.getText().toString();

                // Either field alone is enough to save. Both are written to the control by its
                // local id, and controlesDB is reloaded so the next print click finds them.
                if(!propietario.isEmpty() || !bus.isEmpty()) {

                    consultas_abordaje CA = new consultas_abordaje();
                    CA.inicializarBD(getContext());
                    CA.actualizarControl(propietario, bus, controlesDB.get(controlIndex)[0]);

                    SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String fechaControl = d.format(new java.util.Date());

                    controlesDB = CA.obtenerControlesFechaNoSincronizados(fechaControl.substring(0,10));
                }

                // fechaControl here is the method parameter, the control's own date-time, not the
                // time formatted inside the block above. When both fields are empty, nothing is
                // saved, but the sheet is still printed with an empty owner and bus and sync still
                // runs.
                imp.imprimirAbordaje(boletosDB, producto, fechaControl.substring(0,10), fecha, propietario, bus);
                sincronizar();
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Sincronizar para ser enviados al server
     */
    private void sincronizar(){

        // When the selected control has no tickets, nothing is sent and the control is not marked
        // as synced.
        if(boletosDB.size() == 0) {
            Toast.makeText(actividad.getApplicationContext(), "No hay ventas para sincronizar", Toast.LENGTH_LONG).show();
            return;
        }

        RevisarRed revisar = new RevisarRed();

        if(!revisar.checkNetwork()){//quiere decir si no devuelve una red se entra al condicional
            System.out.println("[85]: No se puede conectar a internet");
            Toast.makeText(actividad, "No hay conexion a internet", Toast.LENGTH_LONG).show();
            return;

        }


        ConexionApi c = new ConexionApi();
        // The new list holds the same row arrays as boletosDB.
        ArrayList<String[]> boletosEnviar = new ArrayList<>();

        for (String boleto[]: boletosDB) {
            boletosEnviar.add(boleto);
        }

        try {

            String control[] = controlesDB.get(controlIndex);
            String producto = controlesDB.get(controlIndex)[4];

            /* Obtener id producto real */
            String idproducto = "0";
            BaseDeDatos db = new BaseDeDatos(getContext());
            // The product id is found by matching the name. If no name matches, "0" is sent, and
            // if several match, the last one wins.
            productosDB = db.getProductos(0);

            for (String[] pd: productosDB) {
                if(pd[1].equals(producto)) {
                    idproducto = pd[0];
                }
            }

            JSONObject obj;
            // A null reply is reported as a network problem and leaves the control unsynced.
            obj = c.enviarAbordaje(control, boletosEnviar, idproducto);
            if(obj == null) {
                Toast.makeText(actividad.getApplicationContext(), "Error, revise si su dispositivo está conectado a internet 115", Toast.LENGTH_LONG).show();
                return;
            }

                String idcontrol =control[0];// obtengo el idcontrol local de la lista que envie al server
                // The reply's idcontrol is stored as the sync id against the local control id. A
                // reply without that key throws and lands in the catch.
                String idsync = obj.getString("idcontrol"); // obtengo el idsincronizacion del el enviado del server
                consultas_abordaje A = new consultas_abordaje();
                A.inicializarBD(getContext());
                A.actualizarControlSincronizado(idcontrol,idsync);
                // Reloads the controls and tickets so the spinner and the list reflect the stored
                // sync id.
                cargarProductos();
        } catch (Exception e) {
            System.out.println("Abordaje: Error no pudo sincronizar");
            Toast.makeText(actividad.getApplicationContext(), "Error, revise si su dispositivo está conectado a internet 120\n"+e+"\n.\nError dado", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }



}
