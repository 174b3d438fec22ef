/*
 * Shows the locally stored sales for the product picked in a spinner, and lets the user sync those
 * sales and pending parcels to a server, reprint a chosen ticket on the POS printer, or send an
 * error report by email. Static fields (ventas, producto_seleccionado, actividad, listado, vista,
 * posApiHelper) are shared between the instance callbacks and the static load and print methods,
 * so onViewCreated must run before any of them. Choosing a product sets BaseDeDatos.idproducto and
 * reloads ventas through cargarVentasPorProducto. Tapping a row copies it into
 * producto_seleccionado, and confirming MsgDialogo sends it to imprimir_ticket, which picks a
 * plain or CAI layout. The sync button runs sincronizar, which posts one sale per request and ends
 * with sincronizarEncomiendas.
 */
package com.dorlavio.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.dorlavio.app.addons.currency;
import com.dorlavio.app.addons.impresiones;
import com.dorlavio.app.addons.tropicalization;
import com.dorlavio.app.alerts.authorization_pin;
import com.dorlavio.app.consultas.consultas_encomiendas;
import com.dorlavio.app.utils.QRGenerator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vpos.apipackage.PosApiHelper;

/**
 * Most state is static, so the print and load helpers can be called without an instance, but they
 * depend on the views and activity stored by the last onViewCreated.
 */
public class Ventas extends Fragment {
    /**
     * Copy of the tapped sale row. By how the code reads it: [0] purchase id, [2] date, [3] price
     * or subtotal, [4] discount, [5] tax, [6] total, [7] invoice ("-" or empty when there is
     * none), [8] counter, [9] a JSON string with motorista, para, de and observacion, [10] client,
     * [11] RTN, [12] cortesia amount, [13] destination.
     */
    public static String[] producto_seleccionado;
    /**
     * Null until cargarVentas or cargarVentasPorProducto runs. After cargarVentasPorProducto it
     * holds only rows whose [1] matches BaseDeDatos.idproducto, and both sincronizar and the row
     * tap handler index into it.
     */
    public static ArrayList<String[]> ventas = null;
    public static ArrayList<String[]> ventas_filtrado = null;

    /**
     * Set only when PosApiHelper loads in onViewCreated. If that load throws, it keeps its
     * previous value, which is null on first use; imprimir_cai checks for null before it prints
     * the ticket text.
     */
    static PosApiHelper posApiHelper;

    /**
     * These three are stored by onViewCreated so the static methods cargarVentas and
     * cargarVentasPorProducto can reach the list and the total text.
     */
    public static Activity actividad;
    public static ListView listado;
    public static View vista;

    static tropicalization tp = new tropicalization();
    static consultas_encomiendas CE = new consultas_encomiendas();

    /**
     * Counts taps on the total text. The fourth tap opens the email prompt and sets it back to 0.
     */
    public static int disparador_envio;

    /**
     * Subject and body handed to Correo by preguntarSiEnviaCorreo. A failed sync appends the
     * exception cause to the body, and the body is cleared only in onViewCreated.
     */
    public static String correo_mensaje, correo_asunto;

    public static ImageButton btnSincronizarTracking;

    /**
     * Row of the selected product, read from productosDB at productIndex.
     */
    static String[] productos;
    static Spinner productosVentas;
    /**
     * Rows from bd.getProductos. [0] is copied to BaseDeDatos.idproducto and [1] is used as the
     * display name.
     */
    ArrayList<String[]> productosDB;
    public int productIndex = 0;
    /**
     * Held in a field so the password dialog's button listeners, created before the dialog itself,
     * can dismiss it.
     */
    AlertDialog alertDialog;
    TextView txtMessage;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Stored on every view creation, so getInstance returns the most recently created
        // fragment.
        instance = this;
        return inflater.inflate(R.layout.ventas, container, false);
    }

    private static Ventas instance;

    impresiones imp = new impresiones();

    public static Ventas getInstance() {
        return instance;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        actividad = getActivity();
        listado = (ListView) getActivity().findViewById(R.id.ll_ventas);
        vista = view;
        // Resets the email trigger and message for each new view, so tap counts and error text
        // from an earlier visit don't carry over.
        disparador_envio = 0;
        correo_asunto = "";
        correo_mensaje = "";
        imp.initPosApi();
        CE.inicializarBD(getContext());
        // This list is read once here. The tracking button listener below tests this captured
        // list, not a fresh query; sincronizarEncomiendas queries again on its own.
        ArrayList<String[]> encomiendasTracking = CE.obtenerEncomiendas("0");
        productosVentas = (Spinner) getActivity().findViewById(R.id.spinnerProductosVentas);
        cargarProductos();
        btnSincronizarTracking = (ImageButton) getActivity().findViewById(R.id.btnTracking);
        btnSincronizarTracking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the list read at start is not empty, every tap goes to
                // sincronizarEncomiendas, even after those parcels have been synced, and that
                // method returns quietly if nothing is pending.
                if (encomiendasTracking.size() > 0) {
                    sincronizarEncomiendas();
                } else {
                    btnSincronizarTracking.setVisibility(View.GONE);
                    Toast.makeText(actividad, "No hay encomiendas pendientes de sincronizacion", Toast.LENGTH_LONG).show();
                }

            }
        });
        // Hides the tracking button at start when nothing was pending.
        if(encomiendasTracking.size()==0){
            btnSincronizarTracking.setVisibility(View.GONE);
        }
        view.findViewById(R.id.btn_ventas_cancelar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("Ver ventas del dia");
                NavHostFragment.findNavController(Ventas.this)
                        .navigate(R.id.action_ventas_to_cobros);
            }
        });
        view.findViewById(R.id.btn_ventas_anteriores).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("Ver ventas del dia");
                // When a sales password is required, a dialog collects it before moving to the
                // previous sales screen; otherwise the screen opens directly.
                if (tp.getSolicitarPinVentas()) {
                    // Show the custom dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dialogView = inflater.inflate(R.layout.enter_key, null);

                    // Set up the EditText field
                    final EditText txtContra = dialogView.findViewById(R.id.txtContra);
                    Button btnCancel = dialogView.findViewById(R.id.btnCancelar);
                    Button btnAceptar = dialogView.findViewById(R.id.btnAceptar);
                    txtMessage = dialogView.findViewById(R.id.txtMessage);

                    txtContra.setHint("Contraseña");
                    txtMessage.setText("");

                    builder.setView(dialogView);
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                    btnAceptar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String value = txtContra.getText().toString();
                            // Empty input and a wrong password both leave the dialog open with a
                            // message; only input equal to tp.getClaveVentas() dismisses it and
                            // navigates.
                            if (value.length() == 0) {
                                txtMessage.setText("No ha ingresado ninguna contraseña");
                            } else if (value.equals(tp.getClaveVentas())) {
                                alertDialog.dismiss();
                                System.out.println("Ver ventas del dia");
                                NavHostFragment.findNavController(Ventas.this)
                                        .navigate(R.id.action_ventas_to_ventasAnteriores);
                            } else {
                                txtMessage.setText("Contraseña invalida");
                            }
                        }
                    });

                    builder.setView(dialogView);
                    // The field is assigned before show(), and the button listeners can fire only
                    // after show(), so alertDialog is set by the time they dismiss it.
                    alertDialog = builder.create();
                    alertDialog.show();
                } else {
                    NavHostFragment.findNavController(Ventas.this)
                            .navigate(R.id.action_ventas_to_ventasAnteriores);
                }


            }
        });
        view.findViewById(R.id.txt_ventas_total).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: taps 1 to 3 only raise the counter; tap 4 fills a test subject and
                // body, shows the email prompt and resets the counter to 0.
                disparador_envio++;
                if (disparador_envio == 4) {
                    correo_asunto = "Prueba de envio";
                    correo_mensaje = "Pues no hay nada que enviar en este momento";
                    preguntarSiEnviaCorreo();
                    disparador_envio = 0;
                }
            }
        });
        view.findViewById(R.id.btn_ventas_actualizar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With tp.getSolicitarBus() on and at least one sale, the owner and bus are asked
                // for first, a summary is printed, and the sync runs after that; otherwise the
                // sync runs at once.
                if (tp.getSolicitarBus() && ventas.size() > 0) {
                    SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date ahora = new Date();
                    String fechaSincronizacion = d.format(ahora);
                    // Product name taken from productosDB at productIndex, the position last
                    // chosen in the spinner.
                    String producto = productosDB.get(productIndex)[1];
                    // First 10 characters of the first sale's date, the yyyy-MM-dd part of a value
                    // stored as "yyyy-MM-dd HH:mm:ss". This needs a date string of at least 10
                    // characters.
                    String fecha = ventas.get(0)[2].substring(0,10);
                    mostrarSolicitarBus(ventas,producto,fecha,fechaSincronizacion);
                } else {
                    sincronizar();
                }


            }
        });
        // Powers the printer module and sets it up. If the native library or class is missing, the
        // error is only logged, and the screen still works without printing.
        try {
            PosApiHelper.getInstance().SysSetPower(1);    //打开模块电源
            posApiHelper = PosApiHelper.getInstance();
            posApiHelper.PrintInit(2, 12, 8, 51);
        } catch (java.lang.NoClassDefFoundError n) {
            System.out.println("No encontro la clase");
        } catch (java.lang.UnsatisfiedLinkError m) {
            System.out.println("Imprimir");
        }

        // Row taps need ventas to be loaded, which the spinner selection does through
        // cargarVentasPorProducto.
        colocarAccionDeClick(listado);
        // Runs the same printer setup a second time, and this block also catches any other
        // Exception.
        try {
            PosApiHelper.getInstance().SysSetPower(1);    //打开模块电源
            posApiHelper = PosApiHelper.getInstance();
            posApiHelper.PrintInit(2, 12, 8, 51);
        } catch (java.lang.NoClassDefFoundError n) {
            System.out.println("Ventas [57]: No se encontro la libreria PosApiHelper");
        } catch (java.lang.UnsatisfiedLinkError m) {
            System.out.println("Ventas [158]: El error fue una UnsatisfiedLinkError");
        } catch (Exception r) {
            System.out.println("Error en Ventas: 160");
        }
    }

    /**
     * Posts the pending sales one at a time and marks each one locally once the server confirms
     * it. Any failure returns at once, so the current sale and every later one stay pending for
     * the next try. Uses ventas, so it needs a prior load.
     */
    private void sincronizar() {
        System.out.println("Sincronizando las ventas");
        // With no sales, the method returns here only when nothing is pending in parcels either.
        // Otherwise it syncs the parcels and carries on to the network check below.
        if (ventas.size() == 0) {
            Toast.makeText(actividad.getApplicationContext(), "No hay ventas para sincronizar", Toast.LENGTH_LONG).show();
            ArrayList<String[]> encomiendasDB = CE.obtenerEncomiendas("0");
            if (encomiendasDB.size() > 0) {
            } else {
                return;
            }
            sincronizarEncomiendas();
        }
        // The network is checked before any request, so an offline device shows a toast and
        // touches no rows.
        RevisarRed revisar = new RevisarRed();
        if (!revisar.checkNetwork()) {
            System.out.println("[85]: No se puede conectar a internet");
            Toast.makeText(actividad, "No hay conexion a internet", Toast.LENGTH_LONG).show();
            return;
        }
        ConexionApi c = new ConexionApi();
        JSONObject obj;
        // Index of the sale being sent. It moves forward only after that sale is confirmed or, on
        // the CAI path, after it is handled.
        int v = 0;
        //Hacer un for por cada venta pendiente de sincronizacion
        String idcompraParaSinc;
        while (v < ventas.size()) {
            // Every request carries a list holding only the current sale.
            ArrayList<String[]> ventaEnviar = new ArrayList<String[]>();
            ventaEnviar.add(ventas.get(v));
            // Purchase id, paired below with the server's idorden through
            // CE.actualizarEncomiendaIdCompraSincronizada.
            idcompraParaSinc = ventas.get(v)[0];
            //crear una lista enviar con los valores
            try {
                System.out.println("90 TIPO: " + BaseDeDatos.tipo + " CAI: " + BaseDeDatos.cai);
                // Endpoint choice: a terminal always uses the CAI request; any other type uses the
                // CAI request only when BaseDeDatos.cai is not empty.
                if (!BaseDeDatos.tipo.equals("terminal")) {
                    if (BaseDeDatos.cai.equals("")) {
                        obj = c.enviarOrdenDeCompra(ventaEnviar);
                    } else {
                        obj = c.enviarOrdenDeCompra_conCAI(ventaEnviar);
                    }
                } else {
                    obj = c.enviarOrdenDeCompra_conCAI(ventaEnviar);
                }

                System.out.println(">>>>> El resultado es: ");

                System.out.println(String.valueOf(obj));

                // A null response stops the sync with a toast; this sale and the ones after it are
                // not marked.
                if (obj == null) {
                    System.out.println(">>>>>> hubo un error en la recepcion de la informacion");
                    Toast.makeText(actividad.getApplicationContext(), "Error, revise si su dispositivo está conectado a internet 115", Toast.LENGTH_LONG).show();
                    return;
                }
                // getString throws JSONException when idorden is missing, and the catch below then
                // offers to email the error.
                String orden = obj.getString("idorden");
                CE.actualizarEncomiendaIdCompraSincronizada(idcompraParaSinc, orden);
            } catch (Exception e) {
                System.out.println("Ventnas [86]: Error no pudo sincronizar");
                // The cause is appended, not replaced, so the body grows across failed syncs until
                // onViewCreated clears it.
                correo_asunto = "TOHN error 120";
                correo_mensaje = correo_mensaje + e.getCause();
                preguntarSiEnviaCorreo();
                Toast.makeText(actividad.getApplicationContext(), "Error, revise si su dispositivo está conectado a internet 120\n" + e + "\n.\nError dado", Toast.LENGTH_LONG).show();
                e.printStackTrace();
                return;
            }
            System.out.println(">>>>>>Valores: " + obj.toString());

            if (!BaseDeDatos.cai.equals("")) {
                // Rows are updated from the response's idordenes array; the count it returns is
                // not used here.
                actualizar_ordenes_con_cai(obj, v);
                // On the last sale the CAI path reloads the list and syncs parcels, then returns.
                // On earlier sales, v moves on in the same way; a sale whose rows were not
                // updated stays pending for the next sync.
                if (v == ventas.size() - 1) {
                    Ventas.cargarVentasPorProducto();
                    sincronizarEncomiendas();
                    return;
                } else {
                    v++;
                }
            } else {
                // Value of v before this sale, compared after the message check to see whether any
                // progress was made.
                int enviada = v;
                String mensaje, idorden, fecha;
                try {
                    // Current time in the same format, used as the sync date when the response
                    // gives no usable fecha_dispositivo.
                    SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date ahora = new Date();
                    String fechaAux = d.format(ahora);
                    mensaje = obj.getString("mensaje");
                    idorden = obj.getString("idorden");
                    try {
                        // fecha_dispositivo is used only when present and not blank. A missing key
                        // throws JSONException, which falls back to the current time.
                        if(!obj.getString("fecha_dispositivo").equals(null)&&!obj.getString("fecha_dispositivo").trim().isEmpty()){
                            fecha = obj.getString("fecha_dispositivo");
                        }else{
                            fecha = fechaAux;
                        }

                    }catch(JSONException je){
                        fecha = fechaAux;
                    }
                } catch (Exception e) {
                    Toast.makeText(actividad.getApplicationContext(), "Error, revise si su dispositivo está conectado a internet 138", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    return;
                }
                if (idorden == null) {
                    Toast.makeText(actividad.getApplicationContext(), "Error en la sincronización, revise su conexión a internet.", Toast.LENGTH_LONG).show();
                    return;
                }
                BaseDeDatos bd = new BaseDeDatos(getContext());

                // Only these three server messages can move v forward. Any other message, or no
                // updated row, stops the sync below and the sale stays pending.
                if (mensaje.equals("sincronizacion de ventas finalizada")) {
                    // actualizarCompras marks the local rows for idorden with the chosen date and
                    // returns how many rows changed.
                    int actualizados = 0;
                    actualizados = bd.actualizarCompras(idorden, fecha);
                    // v counts only sales whose local rows were updated.
                    if (actualizados > 0) {
                        v++;
                    }
                    System.out.println(">>>>>>>>>>>>>>>>Se actualizaron " + actualizados + " registros");
                } else if (mensaje.equals("ventas sincronizadas")) {
                    int actualizados = 0;
                    actualizados = bd.actualizarCompras(idorden, fecha);
                    if (actualizados > 0) {
                        v++;
                    }
                    System.out.println(">>>>>>>>>>>>>>>>Se actualizaron " + actualizados + " registros");
                } else if (mensaje.equals("la sincronizacion ya fue realizada")) {
                    int actualizados = 0;
                    actualizados = bd.actualizarCompras(idorden, fecha);
                    if (actualizados > 0) {
                        v++;
                    }
                    System.out.println(">>>>>>>>>>>>>>>>Se actualizaron " + actualizados + " registros pero los de LOCAL");
                }
                // Example: v is 2 before the request and the message is none of the three, so v
                // stays 2, a toast shows and the method returns.
                if (v == enviada) {
                    Toast.makeText(actividad.getApplicationContext(), "Error en la sincronización, revise su conexión a internet.", Toast.LENGTH_LONG).show();
                    return;
                }
                // After the last sale, the list is reloaded. Reloading replaces ventas with the
                // rows still pending, so the loop condition is then checked against the new list.
                if (v == ventas.size()) {
                    Toast.makeText(actividad.getApplicationContext(), "Datos sincronizados", Toast.LENGTH_LONG).show();
                    Ventas.cargarVentasPorProducto();
                }
            }
        }
        // Reached once the loop ends, so parcels sync only after every sale has gone through
        // without an early return.
        sincronizarEncomiendas();
    }

    /**
     * Sends every pending parcel in one request. The response holds keys "0" to "n-1", one per
     * parcel sent, and each value is a JSON string with idencomienda and id. A positive id marks
     * that parcel as synced. Any parse error stops the loop with a toast, and parcels marked
     * before it stay marked.
     */
    public void sincronizarEncomiendas() {
        ArrayList<String[]> encomiendasDB = CE.obtenerEncomiendas("0");
        if (encomiendasDB.size() > 0) {
        } else {
            return;
        }
        RevisarRed revisar = new RevisarRed();
        if (!revisar.checkNetwork()) {
            System.out.println("[85]: No se puede conectar a internet");
            Toast.makeText(actividad, "No hay conexion a internet", Toast.LENGTH_LONG).show();
            return;
        }
        ConexionApi c = new ConexionApi();
        JSONObject obj;

        ArrayList<String[]> encomiendasEnviar = new ArrayList<String[]>();
        // Copies the rows into a new list that is sent and then used to count the expected
        // response keys.
        for (String[] e : encomiendasDB) {
            encomiendasEnviar.add(e);
        }
        String z, idencomienda, idsincronizacion;
        JSONObject ids;
        try {
            obj = c.enviarEncomiendas(encomiendasEnviar);
            if (obj == null) {
                Toast.makeText(actividad.getApplicationContext(), "Error, revise si su dispositivo está conectado a internet 115", Toast.LENGTH_LONG).show();
                return;
            }
            // Example: with 2 parcels sent, keys "0" and "1" are read; an entry whose id is "0" is
            // skipped and stays pending. A missing key or a non-numeric id throws and is caught
            // below.
            for (int k = 0; k < encomiendasEnviar.size(); k++) {
                z = obj.getString(String.valueOf(k));
                ids = new JSONObject(z);
                idencomienda = ids.getString("idencomienda");
                idsincronizacion = ids.getString("id");
                if (Integer.valueOf(idsincronizacion) > 0) {
                    CE.actualizarEncomiendaSincronizada(idencomienda, idsincronizacion);
                }
            }
            Toast.makeText(actividad.getApplicationContext(), "Se sincronizaron encomiendas", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            System.out.println("Encomiendas: Error no pudo sincronizar");
            Toast.makeText(actividad.getApplicationContext(), "Error, revise si su dispositivo está conectado a internet 120\n" + e + "\n.\nError dado", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return;
        }
    }
    /**
     * Collects owner and bus in a plain dialog, prints the sales summary through
     * imp.imprimirVenta, then closes and runs sincronizar. Empty fields are passed as empty
     * strings.
     */
    private void mostrarSolicitarBus(ArrayList<String[]> boletos, String producto, String fechaControl, String fecha) {
        Dialog dialog = new Dialog(getContext());
        View dialogView = getLayoutInflater().inflate(R.layout.bus_propietario_modal, null);
        dialog.setContentView(dialogView);

        EditText txtPropietario = dialogView.findViewById(R.id.txtPropietario);
        EditText txtBus = dialogView.findViewById(R.id.txtBus);
        Button btnContinuar = dialogView.findViewById(R.id.btnContinuar);

        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String propietario = txtPropietario.getText().toString();
                String bus = txtBus.getText().toString();

                // fechaControl is already cut to 10 characters by the caller, so this substring
                // leaves it as it is, but it still needs at least 10 characters.
                imp.imprimirVenta(boletos, producto, fechaControl.substring(0,10), fecha, propietario, bus);
                dialog.dismiss();
                sincronizar();
            }
        });

        dialog.show();
    }

    /**
     * Offers to email correo_asunto and correo_mensaje. The dialog can't be dismissed by back or
     * an outside tap, only by one of its two buttons.
     */
    private void preguntarSiEnviaCorreo() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setMessage("Desea enviar correo electronico, de esta forma los desarrolladores podrán mejorar la aplicación")
                .setCancelable(false).setTitle("Enviar error por correo")
                .setPositiveButton("Enviar correo", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        System.out.println("Enviar el correo");
                        Correo correo = new Correo();
                        // The Correo intent is wrapped in a chooser so the user picks the mail
                        // app; the subject and body are read when the button is pressed, not when
                        // the dialog is built.
                        startActivity(Intent.createChooser(correo.enviar(getActivity(), correo_asunto, correo_mensaje), "Send mail..."));
                    }
                })
                .setNegativeButton("No enviar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * CAI variant of the sync result. It reads mensaje, the idordenes array and a date chosen the
     * same way as in sincronizar. Only for "sincronizacion de ventas finalizada" does it update
     * rows, once per id in idordenes, each paired with ventas.get(k)[0]. It returns the summed
     * count, or 0 when fields are missing, the message is different or idordenes is null.
     */
    private static int actualizar_ordenes_con_cai(JSONObject obj, int k) {
        int actualizados = 0;
        String mensaje, fecha;
        JSONArray idordenes;
        try {
            SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date ahora = new Date();
            String fechaAux = d.format(ahora);
            mensaje = obj.getString("mensaje");
            // The cast throws ClassCastException when idordenes is not an array, and the outer
            // catch then returns 0 with a toast.
            idordenes = (JSONArray) obj.get("idordenes");
            try {
                if(!obj.getString("fecha_dispositivo").equals(null)&&!obj.getString("fecha_dispositivo").trim().isEmpty()){
                    fecha = obj.getString("fecha_dispositivo");
                }else{
                    fecha = fechaAux;
                }

            }catch(JSONException je){
                fecha = fechaAux;
            }
        } catch (Exception e) {
            Toast.makeText(actividad.getApplicationContext(), "Error, revise si su dispositivo está conectado a internet 194", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return actualizados;
        }
        if (idordenes != null) {
            BaseDeDatos bd = new BaseDeDatos(actividad.getApplicationContext());
            if (mensaje.equals("sincronizacion de ventas finalizada")) {
                actualizados = 0;
                for (int i = 0; i < idordenes.length(); i++) {
                    // Stays null when reading element i fails, and is still passed to
                    // actualizar_compra.
                    String idorden = null;
                    try {
                        idorden = idordenes.get(i).toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    actualizados += bd.actualizar_compra(idorden, fecha, ventas.get(k)[0]);
                }
                System.out.println(">>>>>>>>>>>>>>>>Se actualizaron " + actualizados + " registros");
                Toast.makeText(actividad.getApplicationContext(), "Datos sincronizados", Toast.LENGTH_LONG).show();
            } else if (mensaje.equals("la sincronizacion ya fue realizada")) {
                Toast.makeText(actividad.getApplicationContext(), "Datos sincronizados", Toast.LENGTH_LONG).show();
            }
        } else {

            Toast.makeText(actividad.getApplicationContext(), "Error en la sincronización, revise su conexión a internet.", Toast.LENGTH_LONG).show();
        }
        return actualizados;
    }

    /**
     * Reprint confirmation. Accept prints from producto_seleccionado, which the row tap sets
     * before this dialog is shown; cancel does nothing.
     */
    public static class MsgDialogo extends Dialogo {
        @Override
        public void accion_aceptar() {
            System.out.println("+++++++++++++++++++++++ Accedio al override del sistema en Cobros");
            imprimir_ticket();
        }
        @Override
        public void accion_cancelar(){

        }
    }

    /**
     * Picks the ticket layout from producto_seleccionado. It parses [9] for motorista; when that
     * equals the fixed marker string, a sale with no invoice ([7] "-" or empty) prints as a plain
     * fare and any other as a CAI fare, while every other motorista prints a CAI parcel ticket. If
     * [9] is not valid JSON, motorista stays empty and the parcel layout is used.
     */
    private static void imprimir_ticket() {
        System.out.println("Imprimiendo el ticket");
        String motorista = "";
        try {
            for(int i = 0; i< producto_seleccionado.length;i++){
                System.out.println("Dato["+i+"]: "+producto_seleccionado[i]);
            }
            System.out.println("Producto seleccionado:\n" + producto_seleccionado[9]);
            JSONObject jo = new JSONObject(producto_seleccionado[9]);
            motorista = jo.getString("motorista");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        System.out.println("Ventas [227]: motorista " + motorista + " soniguales: " + motorista.equals("acbcxyz1234") + " producto: \"" + producto_seleccionado[6] + "\"");
        try {
            if(motorista.equals("acbcxyz1234")){
                System.out.println("CAI: _" + producto_seleccionado[6] + "_ no tiene: " + producto_seleccionado[7].equals("-"));
                if(producto_seleccionado[7].equals("-") || producto_seleccionado[7].equals("")){

                    System.out.println("Es sin CAI");
                    // The cortesia amount [12] only becomes a flag: any value above 0 passes 1, so
                    // the CORTESIA line is printed.
                    double d = Double.parseDouble(producto_seleccionado[12]);
                    imprimir_pasaje(producto_seleccionado[3], producto_seleccionado[2], d>0?1:0, Double.parseDouble(producto_seleccionado[4]), Double.parseDouble(producto_seleccionado[6]), producto_seleccionado[7],producto_seleccionado[8]);
                    return;
                }else{
                    imprimir_cai(generar_etiqueta("pasaje"));
                }
            }else{
                imprimir_cai(generar_etiqueta("encomienda"));
            }
        }catch(Exception ex){
            System.out.println(""+ex.toString());
        }
    }
    /**
     * Prints a plain reprinted fare ticket with a QR code. An empty or "0.00" price prints
     * nothing. Printer setup errors show a toast on CompraBoleto.contexto and stop, and a null
     * posApiHelper stops it quietly.
     */
    public static void imprimir_pasaje(String precio, String fecha, int cortesia, double descuento, double total, String factura, String contador) throws WriterException, JSONException {
        if(precio.equals("")||precio.equals("0.00")){
            return;
        }
        // When tp.getIsLoprod() is true, a separate short header job is printed and started before
        // the ticket itself.
        if(tropicalization.getInstance().getIsLoprod()){
            posApiHelper.PrintInit(0x02, 24, 24, 0x33);
            posApiHelper.PrintStr("     DEMOTRA\n");
            posApiHelper.PrintStart();
        }

        try{
            posApiHelper.PrintInit(0x02, 12, 8, 0x33);
        }catch(NoClassDefFoundError n){
            System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!! Error definicion de clases");
            Toast.makeText(CompraBoleto.contexto, "NoClassDefFoundError: " + n.toString(), Toast.LENGTH_LONG).show();
            return;
        }catch(UnsatisfiedLinkError e){
            System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!! Error no encuentra la libreria del POS Smart");
            Toast.makeText(CompraBoleto.contexto, "[184]: UnsatisfiedLinkError", Toast.LENGTH_LONG).show();
            return;
        }catch(NullPointerException e){
            System.out.println("Null pointer exception error en Ventas 259");
            return;
        }
        posApiHelper.PrintStr("- - - - - - - - - - - - - - - -\n");
        posApiHelper.PrintStr("\n" + BaseDeDatos.producto + " \n");
        posApiHelper.PrintStr(BaseDeDatos.empresa + "\n");
        posApiHelper.PrintStr(fecha + "\n    ");
        posApiHelper.PrintStr("  Usuario: " + BaseDeDatos.usuario + "\n");
        posApiHelper.PrintStr("\n");
        posApiHelper.PrintStr(BaseDeDatos.esTerminal ? "Envio de paquete\n\n" : "Este boleto solo es valido por el dia de hoy. Visitenos en\n\n");
        posApiHelper.PrintStr("------ BOLETO REIMPRESO ------\n\n");
        posApiHelper.PrintStr("www.boletera.example\n");
        posApiHelper.PrintStr("\n");
        // Adds ".00" only when there is no dot after the first character. Example: "50" becomes
        // "50.00", while "50.5" stays as it is.
        String precio1 = precio+(precio.indexOf(".")>0?"":".00");
        // With a discount, the subtotal and discount lines are printed and the total line shows
        // "L. " plus the rounded total instead of the price. Example: price "100", discount 30,
        // total 70 prints a subtotal of 100.00, the discount and a total of 70.
        if (descuento > 0) {
            posApiHelper.PrintStr("Sub Total: " + precio1);
            String val = "L. " + String.valueOf(CompraBoleto.redondear(descuento, 2));
            posApiHelper.PrintStr("Descuento: " + val);
            precio1 = "L. " + String.valueOf(CompraBoleto.redondear(total, 2));
        }
        // The TERCERA EDAD line needs a discount and a total above 0, and CORTESIA can be printed
        // as well.
        if (descuento > 0 && total > 0) {
            posApiHelper.PrintStr("\n--------TERCERA EDAD--------\n");
        }
        if(cortesia>0){
            posApiHelper.PrintStr("\n----------CORTESIA----------\n");
        }
        posApiHelper.PrintStr("Total: ");

        // Only the total amount is printed in the larger font; the font is switched back before
        // the QR.
        posApiHelper.PrintSetFont((byte) 24, (byte) 12, (byte) 0x33);
        posApiHelper.PrintStr(precio1 + "\n         ");
        posApiHelper.PrintSetFont((byte) 6, (byte) 12, (byte) 0x33);
        JSONObject ticketObject = new JSONObject();
        ticketObject.put("fecha", fecha);
        ticketObject.put("producto", BaseDeDatos.producto);
        ticketObject.put("precio", precio1);
        // The ticket number is the invoice, or the counter when the invoice is empty.
        ticketObject.put("ticket", factura.equals("")?contador:factura);
        ticketObject.put("usuario", BaseDeDatos.idusuario);
        ticketObject.put("tipo", "pasaje");

        Bitmap qrCodeBitmap = QRGenerator.generateQRCode(ticketObject.toString(), 250, 250, 'L');
        posApiHelper.PrintBmp(qrCodeBitmap);
        posApiHelper.PrintStr("- - - - - - - -");
        posApiHelper.PrintStr(" \n");
        posApiHelper.PrintStr(" \n");
        posApiHelper.PrintStr(" \n");
        posApiHelper.PrintStr(" \n");
        posApiHelper.PrintStart();
    }
    /**
     * Prints a CAI ticket: etiqueta[0] as text and etiqueta[1] as a QR code. Then it reads the
     * parcel fields from producto_seleccionado[9] and always opens the parcel label prompt. When
     * posApiHelper is null, it returns before the text and before the prompt.
     */
    public static void imprimir_cai(String[] etiqueta){
        if(tropicalization.getInstance().getIsLoprod()){
            posApiHelper.PrintInit(0x02, 24, 24, 0x33);
            posApiHelper.PrintStr("     DEMOTRA\n");
            posApiHelper.PrintStart();
        }
        String etiqueta1 = etiqueta[0];
        String qrTexto = etiqueta[1];

        System.out.println("Mostrando etiqueta[0]\n" + etiqueta[0] + "\n\nEtiqueta[1]:\n" + etiqueta[1]);
        // This check comes after the header job above, which already calls posApiHelper when the
        // header is enabled.
        if (posApiHelper == null) {
            return;
        }
        try{
            posApiHelper.PrintInit(0x02, 12, 8, 0x33);
        }catch(NoClassDefFoundError n){
            System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!! Error definicion de clases");
            Toast.makeText(CompraEncomienda.contexto, "NoClassDefFoundError: " + n.toString(), Toast.LENGTH_LONG).show();
            return;
        }catch(UnsatisfiedLinkError e){
            System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!! Error no encuentra la libreria del POS Smart");
            Toast.makeText(CompraEncomienda.contexto, "[184]: UnsatisfiedLinkError", Toast.LENGTH_LONG).show();
            return;
        }
        posApiHelper.PrintStr(etiqueta1);
        posApiHelper.PrintStr("\n         ");
        posApiHelper.PrintBarcode(qrTexto, 250, 250, BarcodeFormat.QR_CODE);
        posApiHelper.PrintStr("\n\n\n\n\n\n\n\n");
        posApiHelper.PrintStart();
        // destino always has length 4, so the prompt below is always shown; its entries stay null
        // when [9] can't be parsed.
        String[] destino = new String[4];
        try {
            JSONObject jo = new JSONObject(producto_seleccionado[9]);
            destino[0] = jo.getString("motorista");
            destino[1] = jo.getString("para");
            destino[2] = jo.getString("de");
            destino[3] = jo.getString("observacion");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (destino.length > 0) {
            preguntarImprimirEtiqueta(destino[0], destino[1], destino[2], destino[3]);
        }

    }
    /**
     * Asks whether to print a large parcel label. The Imprimir button is replaced after show() so
     * it prints without closing the dialog; only Cerrar closes it.
     */
    private static void preguntarImprimirEtiqueta(String encMotorista, String encPara, String encDe, String encObs) {
        new Ventas();
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(actividad);
        builder.setMessage("Si deesea imprimir etiqueta de la encomienda presione en imprimir, en caso contrario presione cerrar")
                .setCancelable(false).setTitle("Encomienda")
                .setPositiveButton("Imprimir Etiqueta", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setNegativeButton("Cerrar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setCancelable(false);
        android.app.AlertDialog alert = builder.create();
        alert.show();
        // El boton se reasigna para que el dialogo no se cierre al imprimir
        Button button = alert.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
        // Prints the label from producto_seleccionado: invoice [7], total [6], the parcel fields
        // passed in, destination [13] and a tracking code. JSON or QR errors are rethrown as
        // RuntimeException.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] p = producto_seleccionado;
                double total = Double.parseDouble(p[6]);
                ArrayList<String[]> eic = CE.obtenerEncomiendasIdCompra(p[0]);
                // Tracking code is column 4 of the first row returned for purchase id [0]; an
                // empty result throws here, before anything is printed.
                String codigo = eic.get(0)[4];


                posApiHelper.PrintInit(0x02, 24, 28, 0x33);
                posApiHelper.PrintStr("ENCOMIENDA");
                posApiHelper.PrintStr("FACTURA:\n" + p[7]);
                posApiHelper.PrintStr("PRECIO:\n" + total);
                posApiHelper.PrintStr("\nMOTORISTA: " + encMotorista+"\n");
                posApiHelper.PrintStr("\nENVIADO POR: " + encDe+"\n");
                posApiHelper.PrintStr("\nPARA: " + encPara+"\n");
                posApiHelper.PrintStr("\nOBSERVACIONES: " + encObs+"\n");
                posApiHelper.PrintStr("\nDESTINO: \n" + p[13].toUpperCase()+"\n");
                posApiHelper.PrintStr("\nCODIGO SEGUIMIENTO: \n" + codigo.toUpperCase()+"\n");
                JSONObject ticketObject = new JSONObject();
                try {
                    ticketObject.put("fecha", p[2]);
                    ticketObject.put("precio", total);
                    ticketObject.put("ticket", p[7]);
                    ticketObject.put("usuario", BaseDeDatos.idusuario);
                    ticketObject.put("envia", encDe);
                    ticketObject.put("recibe", encPara);
                    ticketObject.put("tipo", "encomienda");
                    ticketObject.put("tracking", codigo);

                    Bitmap qrCodeBitmap = QRGenerator.generateQRCode(ticketObject.toString(), 300, 300, 'L');
                    posApiHelper.PrintBmp(qrCodeBitmap);
                } catch (JSONException | WriterException e) {
                    throw new RuntimeException(e);
                }
                posApiHelper.PrintStr("\n\n\n\n\n\n\n\n");
                posApiHelper.PrintStart();
                // The flag is false, so alert.dismiss() is not reached and the label can be
                // printed again from the same dialog.
                Boolean wantToCloseDialog = false;
                if(wantToCloseDialog)
                    alert.dismiss();
            }
        });
    }



    /**
     * Retorna en la posicion 0 el texto del ticket con el CAI y en la posicion 1 el JSON del codigo.
     * 12 es el campo cortesia
     * 13 destino.
     */
    private static String[] generar_etiqueta(String tipo) throws WriterException, JSONException {
        // Builds the CAI ticket text from producto_seleccionado, the business fields in
        // BaseDeDatos and the CAI range from bd.getCAI(true). As a side effect it prints the QR
        // bitmap of ticketObject during generation, before imprimir_cai sets up the printer for
        // the text. Parsing [3] to [6] or [12] throws NumberFormatException on non-numeric values.
        String[] p = producto_seleccionado;
        String valor = "";
        for (int i = 0; i < p.length; i++) {
            valor += "[" + i + "]: " + p[i];
        }
        System.out.println("Generar codigo: " + valor);
        double cortesia = Double.parseDouble(p[12]);
        String fecha = p[2];
        double subtotal = Double.parseDouble(p[3]);
        double descuento = Double.parseDouble(p[4]);
        double impuesto = Double.parseDouble(p[5]);
        double total = Double.parseDouble(p[6]);
        BaseDeDatos bd = new BaseDeDatos(actividad.getApplicationContext());
        // Only columns 5, 7 and 9 of the CAI row are used: the start and end of the authorized
        // range and the emission deadline.
        String cai[] = bd.getCAI(true);
        String str_cai = BaseDeDatos.empresa + "\n" + "Direccion: " + BaseDeDatos.direccion + "\n" + "Telefono: " + BaseDeDatos.telefonos + "\n" + "Correo: " + BaseDeDatos.correo + "\n\n" + "CAI: " + BaseDeDatos.cai + "\nRTN: " + BaseDeDatos.rtn + "\n\nFecha limite de emision: " + cai[9] + "\nRango autorizado:\n" + cai[5] + " hasta el " + cai[7] + "\nFactura: " + p[7] + "\nFecha: " + fecha + "\n\n------ BOLETO REIMPRESO ------\n\n" + "Cliente: " + p[10] + "\nRTN: " + p[11] + "\n";

        String etiqueta = "No. Ord. de Compra Extenta:\nNo. Const. de Reg de Exonerado:\nNo. Reg. de la SAG:\nNo. de Carnet Diplomatico:\n";
        String destino[] = new String[4];
        JSONObject jo;
        try {
            jo = new JSONObject(p[9]);
            destino[0] = jo.getString("motorista");
            destino[1] = jo.getString("para");
            destino[2] = jo.getString("de");
            destino[3] = jo.getString("observacion");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json_encomienda = "";
        String encomienda = "";
        String valores = "";
        for (int i = 0; i < p.length; i++) {
            valores += (i == 0 ? "Valores: " : "") + "[" + i + "]: " + p[i] + ",";
        }
        System.out.println("388 valor encomienda: " + valores);
        if (destino.length > 0) {
            // The marker motorista hides the destination block, but its fields are still added to
            // the JSON below.
            if (destino[0].equals("acbcxyz1234")) {
                encomienda = "";
            } else {
                encomienda = "         Datos Destino\n" + "Motorista: " + destino[0] + "\nPara: " + destino[1] + "\nDe: " + destino[2] + "\nObservaciones: " + destino[3] + "\n\n";
            }
            json_encomienda = ",\"motorista\":\"" + destino[0] + "\",\"de\":\"" + destino[2] + "\",\"para\":\"" + destino[1] + "\",\"observaciones\":\"" + destino[3] + "\"";
        }

        // This string becomes ss[1], the text that imprimir_cai encodes as its printed QR code;
        // its price goes through Cobros.moneda.
        String json = "{" + "\"fecha\":\"" + fecha + "\",\"producto\":\"" + BaseDeDatos.producto + "\",\"precio\":\"" + Cobros.moneda(String.valueOf(total)) + "\",\"empresa\":\"" + BaseDeDatos.empresa + "\"" + json_encomienda + "" + "}";
        currency.getInstance();
        String totalLetras = currency.convertir(total);



        // The discount line shows cortesia when it is above 0, else the discount. Exempt amount:
        // "L 0.00" for any motorista but the marker; for the marker it is cortesia if above 0,
        // else subtotal minus discount. Example: subtotal 100, discount 20, cortesia 0 with the
        // marker gives an exempt amount of 80.
        String precio = "Destino:" + p[13]+ "\n"+"Descripcion:" + "\n"+Cobros.producto + "\n\n" + " " + "Sub Total            " + Cobros.moneda(String.valueOf(subtotal)) + "\n " + "Descuento            " + Cobros.moneda(String.valueOf(cortesia > 0 ? cortesia : descuento)) + "\n " + "Importe exonerado    " + currency.getInstance().getCurrency()+"0.00" + "\n " + "Importe excento      " + (!destino[0].equals("acbcxyz1234")?"L 0.00":Cobros.moneda(String.valueOf(cortesia > 0 ? cortesia : (subtotal - descuento)))) + "\n " + "Importe gravado 15%  " + currency.getInstance().getCurrency()+"0.00" + "\n " + "Importe gravado 18%  " + currency.getInstance().getCurrency()+"0.00" + "\n " + "I.S.V. 15%           " + Cobros.moneda(String.valueOf(impuesto)) + "\n " + "I.S.V. 18%           " + currency.getInstance().getCurrency()+"0.00" + "\n" + "Total a pagar         " + Cobros.moneda(String.valueOf(total)) + "\n";
        precio += "SON: " + totalLetras + "\n";

        String label = "";
        // CORTESIA is set after TERCERA EDAD, so a sale with both a discount and a cortesia shows
        // only CORTESIA. Example: discount 10, total 90, cortesia 5 gives CORTESIA.
        if (descuento > 0 && total > 0) {
            label = "--------TERCERA EDAD--------\n\n";
        }
        if (cortesia > 0) {
            label = "----------CORTESIA----------\n\n";
        }
        JSONObject ticketObject = new JSONObject();
        ticketObject.put("fecha", fecha);
        ticketObject.put("precio", precio);
        // Same rule as the plain ticket: the invoice, or the counter when the invoice is empty.
        ticketObject.put("ticket", p[7].equals("") ? p[8] : p[7]);
        ticketObject.put("usuario", BaseDeDatos.idusuario);
        ticketObject.put("tipo", tipo);
        String tracking = "";
        // Parcel tickets add sender, receiver and a tracking code from column 4 of the first row
        // returned for [0]; fare tickets add the product instead.
        if (tipo.equals("encomienda")) {
            ArrayList<String[]> eic = CE.obtenerEncomiendasIdCompra(p[0]);
            String codigo = eic.get(0)[4];
            ticketObject.put("envia", destino[2]);
            ticketObject.put("recibe", destino[1]);
            tracking = "\nCodigo de seguimiento:\n" + codigo + "\n";
            ticketObject.put("tracking", codigo);
        } else {
            ticketObject.put("producto", BaseDeDatos.producto);
        }

        Bitmap qrCodeBitmap = QRGenerator.generateQRCode(ticketObject.toString(), 250, 250, 'L');
        posApiHelper.PrintBmp(qrCodeBitmap);
        String str_final = "Salida: " + fecha + "\n" + label + "Este boleto solo es valido por el dia de hoy. Visitenos en\n" + "www.boletera.example\n" + tracking;

        String[] ss = new String[2];
        String QRTexto = etiqueta;
        // Ticket text in print order: business and CAI block, exemption fields, destination block,
        // price summary with the amount in words, then the closing lines.
        ss[0] = str_cai + QRTexto + encomienda + precio + str_final;
        ss[1] = json;
        return ss;
    }

    /**
     * A tap copies the row into a new array in producto_seleccionado, then either hands off to
     * authorization_pin.reprint when authorization is required or opens the reprint dialog.
     */
    private void colocarAccionDeClick(ListView l) {
        l.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no sales the list shows a single placeholder line, so this return keeps a
                // tap on it from indexing into the empty ventas.
                if (ventas.size() == 0) {
                    return;
                }
                String[] r = new String[ventas.get(position).length];
                String resultado = "";
                for (int i = 0; i < ventas.get(position).length; i++) {
                    r[i] = ventas.get(position)[i];
                    resultado = resultado + "[" + i + "]: " + r[i] + "\n";
                }
                producto_seleccionado = r;
                authorization_pin authpin = new authorization_pin();
                if(authpin.authorization_required){
                    authpin.reprint(getActivity());
                }else{
                    showReprintAlert();
                }

                System.out.print("### Selecciono algo: \n\n" + resultado);
            }
        });
    }

    /**
     * Uses getFragmentManager to show MsgDialogo; imprimir_ticket runs only when the user accepts.
     */
    public void showReprintAlert() {
        MsgDialogo d = new MsgDialogo();
        d.setMensajes("Desea imprimir este ticket\nEl ticket aparecerá con la etiqueta -- REIMPRESO --", "Imprimir", "Cancelar");
        d.show(getFragmentManager(), "Dialogo");
    }

    /**
     * Loads every pending row with no product filter into ventas, lists one line per row and shows
     * the count and, when tp.getMostrarTotalesVentas() is true, the sum of column 6. Example:
     * totals "50" and "25.5" give a sum of 75.5 and "Tickets: 2".
     */
    public static void cargarVentas() {
        System.out.println(">>>>>> Cargar Ventas");
        BaseDeDatos bd = new BaseDeDatos(actividad.getApplicationContext());
        ventas = bd.getComprasPendientes();
        //Mostrar datos de la lista de ventas
        String v = "#### Valores de ventas: \n";
        for (int i = 0; i < ventas.size(); i++) {
            String[] s = ventas.get(i);
            for (int j = 0; j < s.length; j++) {
                v += "[" + j + "]: " + s[j] + ",";
            }
            v += "\n";
        }
        System.out.println(v);
        //Fin de mostrar datos de la lista de ventas
        ArrayList<String> datos = new ArrayList<>();
        double subtotal, valor = 0;
        int tickets = 0;
        // An empty result shows one placeholder line, so the count shown is 0 and the sum is 0.
        if (ventas.size() == 0) {
            datos.add(" Ventas de tickets Sincronizados");
        } else {
            for (int i = 0; i < ventas.size(); i++) {
                subtotal = Double.parseDouble(ventas.get(i)[6]);
                datos.add((i + 1) + ". Precio: L. " + CompraBoleto.redondear(subtotal, 2) + " Fecha: " + ventas.get(i)[2]);
                valor += subtotal;
                tickets++;
            }
        }
        ArrayAdapter<String> ad = new ArrayAdapter(actividad.getApplicationContext(), android.R.layout.simple_list_item_1, datos);
        listado.setAdapter(ad);
        // The sync and back buttons are enabled again after each load.
        vista.findViewById(R.id.btn_ventas_actualizar).setEnabled(true);
        vista.findViewById(R.id.btn_ventas_cancelar).setEnabled(true);
        TextView t = (TextView) vista.findViewById(R.id.txt_ventas_total);
        String t0 = (tp.getMostrarTotalesVentas() ? "Total: " + currency.getInstance().getCurrency() + CompraBoleto.redondear(valor, 2) : "");
        t.setText(t0 + " Tickets: " + tickets);
    }

    /**
     * Same as cargarVentas, except that ventas keeps only rows whose [1] equals
     * BaseDeDatos.idproducto, so the list, total and count cover the selected product only.
     */
    public static void cargarVentasPorProducto() {
        System.out.println(">>>>>> Cargar Ventas");
        BaseDeDatos bd = new BaseDeDatos(actividad.getApplicationContext());
        ventas = bd.getComprasPendientes();
        //Mostrar datos de la lista de ventas
        String v = "#### Valores de ventas: \n";
        ArrayList<String[]> ventasAux = new ArrayList<String[]>();
        for (int i = 0; i < ventas.size(); i++) {
            if (BaseDeDatos.idproducto.equals(ventas.get(i)[1])) {
                ventasAux.add(ventas.get(i));
            }
        }
        // ventas now holds only the filtered rows, and sincronizar and the row taps work on this
        // smaller list.
        ventas = ventasAux;
        for (int i = 0; i < ventas.size(); i++) {
            String[] s = ventas.get(i);
            for (int j = 0; j < s.length; j++) {
                v += "[" + j + "]: " + s[j] + ",";
            }
            v += "\n";
        }
        System.out.println(v);
        //Fin de mostrar datos de la lista de ventas
        ArrayList<String> datos = new ArrayList<>();
        double subtotal, valor = 0;
        int tickets = 0;
        if (ventas.size() == 0) {
            datos.add(" Ventas de tickets Sincronizados");
        } else {
            for (int i = 0; i < ventas.size(); i++) {
                subtotal = Double.parseDouble(ventas.get(i)[6]);
                datos.add((i + 1) + ". Precio: L. " + CompraBoleto.redondear(subtotal, 2) + " Fecha: " + ventas.get(i)[2]);
                valor += subtotal;
                tickets++;
            }
        }
        ArrayAdapter<String> ad = new ArrayAdapter(actividad.getApplicationContext(), android.R.layout.simple_list_item_1, datos);
        listado.setAdapter(ad);
        vista.findViewById(R.id.btn_ventas_actualizar).setEnabled(true);
        vista.findViewById(R.id.btn_ventas_cancelar).setEnabled(true);
        TextView t = (TextView) vista.findViewById(R.id.txt_ventas_total);
        String t0 = (tp.getMostrarTotalesVentas() ? "Total: " + currency.getInstance().getCurrency() + CompraBoleto.redondear(valor, 2) : "");
        t.setText(t0 + " Tickets: " + tickets);
    }

    /**
     * Fills the spinner with product names. Each selection stores the product id and name in
     * BaseDeDatos and reloads the filtered sales. Any exception, such as an empty product list at
     * productIndex, is only printed, and the spinner is then left without products.
     */
    public void cargarProductos() {
        try {
            BaseDeDatos bd = new BaseDeDatos(getContext());
            ArrayList productos = bd.getProductos(this.productIndex);
            productosDB = productos;
            if (productosDB != null) {
                // Keeps the row at the current productIndex before any selection is made.
                Ventas.productos = productosDB.get(this.productIndex);
                List<String> items = new ArrayList<String>();
                for (String p[] : productosDB) {
                    items.add(p[1]);
                }

                // Creating adapter for spinner
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(Cobros.actividad.getApplicationContext(), android.R.layout.simple_spinner_item, items);

                // Drop down layout style
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);

                // attaching data adapter to spinner
                productosVentas.setAdapter(adapter);

                productosVentas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        // Get the selected item
                        productIndex = position;
                        // The position maps straight to productosDB, since items were added in the
                        // same order.
                        String[] pr = productosDB.get(productIndex);
                        BaseDeDatos.idproducto = pr[0];
                        BaseDeDatos.producto = pr[1];
                        Ventas.productos = productosDB.get(productIndex);
                        Ventas.cargarVentasPorProducto();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
