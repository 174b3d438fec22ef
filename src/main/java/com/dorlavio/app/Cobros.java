/*
 * Runs a ticket-sales screen. It loads products and destinations from the local BaseDeDatos into
 * spinners, expands the chosen product's comma-separated prices into a clickable list, and turns a
 * click into a manual-price flow, a batch of printed tickets, or a move to the encomienda screen.
 * Nearly all state is held in static fields that onViewCreated fills with views, context and the
 * fragment, so it must run before onStart calls cargarProductos and before any static helper is
 * used. For the "Ruletero" user type, each ticket's discount, courtesy and total is computed,
 * stored with insertarCompra and printed through one shared CompraBoleto. The update button and an
 * empty product table fetch products, CAI data and destinations through ConexionApi, save them
 * locally and rebuild the spinners and list.
 */
package com.dorlavio.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;

import com.dorlavio.app.addons.currency;
import com.dorlavio.app.addons.customer_tax;
import com.dorlavio.app.alerts.authorization_pin;
import com.dorlavio.app.alerts.customer_tax_registration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import vpos.apipackage.PosApiHelper;

/**
 * Fields are mostly static so the static helpers and the nested dialog classes can reach the
 * cached views and sale values without holding a fragment reference; each new view of the fragment
 * overwrites them.
 */
public class Cobros extends Fragment {

    /**
     * Rows kept in step with the list view items, so a click position indexes straight into it.
     * Each row is {id, name, one price}, and the last row uses the price "-1" for manual entry.
     * sacarProductos only appends, so callers clear it first.
     */
    static ArrayList<String[]> productos_filtrados = new ArrayList<>();
    static FragmentActivity actividad;
    static Context contexto;
    static ListView listado;
    /**
     * Name of the product whose prices are listed, set by sacarProductos from productos[1].
     */
    public static String producto = "";
    /**
     * Current product row in the order built by recargarProductos: [0] id, [1] name, [2] price,
     * [3] type, [4] termina. As loaded from the database, [2] may hold several comma-separated
     * prices. After a list click it holds the one clicked price, or "-1".
     */
    static String[] productos;
    static LinearLayout ll_cargando ;
    static Spinner destinos, productosSpinner;
    /**
     * Id returned by insertarCompra for the most recent ticket; pasarVariables copies it into cb.
     */
    public static long idCompra = 0;
    /**
     * Shared printer object. pasarVariables fills its fields before each imprimir or imprimir_cai
     * call.
     */
    static CompraBoleto cb = new CompraBoleto();
    /**
     * Set by the senior switch's click listener. It makes imprimirCompraBoleto apply a 25%
     * discount, and it is cleared after the last ticket of a batch.
     */
    static Boolean es_cortesia = false;
    /**
     * Set by the courtesy switch's click listener. When true, the full price becomes the courtesy
     * amount and the ticket total is zero.
     */
    static Boolean es_tercera_edad = false;
    /**
     * Set by the RTN switch. It decides whether a list click first shows the tax-registration
     * dialog, and whether a ticket is numbered and printed from the CAI data or from the internal
     * counter.
     */
    static Boolean requiere_rtn = false;
    static Switch sw_es_tercera_edad;
    static Switch sw_es_cortesia;
    static LinearLayout ll_es_tercera_edad;
    static LinearLayout ll_es_cortesia;
    static LinearLayout ll_rtn;
    static Switch sw_requiere_rtn;
    /**
     * Values of the ticket being printed. completarImprimirBoleto recomputes them on every loop
     * pass and pasarVariables copies them into cb.
     */
    public static String precio, fecha, factura, contador;
    public static double impuesto, total, descuento, subtotal, cortesia;
    static EditText txtCantidad;
    /**
     * cai is reloaded with bd.getCAI(false) only for RTN tickets when BaseDeDatos.cai is
     * non-empty. destinosArray holds the "termina" values from the last destinations download.
     */
    static String[] cai, destinosArray;
    private static TextView txvCai;
    public static Fragment fragmento;
    /**
     * Stays null when initPosApi fails, for example on a device without the POS library.
     */
    static PosApiHelper posApiHelper=null;
    /**
     * Position of the chosen product in the product spinner. It also indexes productosDB and is
     * passed to bd.getProductos.
     */
    public int productIndex = 0;

    /**
     * Product rows from the last cargarProductos call; the spinner's selection listener reads its
     * rows by position.
     */
    ArrayList<String[]> productosDB;

    /**
     * Rows from getContador. The first column of the first row is read as the last used counter.
     */
    static ArrayList<String[]> contadorA;
    /**
     * Set to true only when every initPosApi call completes without throwing.
     */
    private boolean esPOS = false;

    /*
     * Referencia estática a la instancia actual del fragmento Cobros,
     * para poder llamar a sus métodos no estáticos desde métodos estáticos.
     */
    private static Cobros instance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Stored so the static recargarProductos2 can call the instance method cargarProductos
        // through getInstance. It points at the most recently created view's fragment.
        instance = this;
        return inflater.inflate(R.layout.cobros, container, false);
    }

    // Método de acceso global para obtener la instancia.
    public static Cobros getInstance() {
        // Returns null until onCreateView has run at least once.
        return instance;
    }

    /**
     * Caches views, context and activity into the static fields. Lifecycle order puts this before
     * onStart, so cargarProductos and cargarDestinosDropDown find their spinners and activity
     * already set.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        System.out.println("Esta en la opcion del onViewCreate#########################################" +
                " el usuario es: " + BaseDeDatos.usuario);
        MainActivity.activarGPS = true;
        MainActivity.estaEnActividadPrincipal = true;
        // The list, loading panel, RTN switch and row, and product spinner are found through the
        // activity, not this fragment's view, so they may live in a layout outside this fragment.
        listado = (ListView) getActivity().findViewById(R.id.lv_listado);
        ll_cargando = (LinearLayout) getActivity().findViewById(R.id.ll_cargando);
        contexto = getContext();
        actividad = getActivity();
        fragmento = this;

        TextView txvUsuario = (TextView) view.findViewById(R.id.txvUsuario);
        txvCai = (TextView) view.findViewById(R.id.txvCAI);


        txvUsuario.setText("Usuario: "+BaseDeDatos.usuario);
        txtCantidad = (EditText) view.findViewById(R.id.txtCantidad);

        sw_es_tercera_edad = (Switch)view.findViewById(R.id.sw_es_tercerar_edad_boleto);
        sw_es_cortesia = (Switch)view.findViewById(R.id.sw_es_cortestia_boleto);
        sw_requiere_rtn = (Switch)getActivity().findViewById(R.id.sw_requiere_rtn);
        ll_es_tercera_edad = (LinearLayout) view.findViewById(R.id.ll_tercera_edad);
        ll_es_cortesia = (LinearLayout) view.findViewById(R.id.ll_cortesia);
        ll_rtn = (LinearLayout) getActivity().findViewById(R.id.ll_rtn);
        // Default quantity is one ticket. imprimirCompraBoleto also falls back to "1" when the
        // field is left empty.
        txtCantidad.setText("1");
        destinos = (Spinner) view.findViewById(R.id.spinnerDestinos);
        productosSpinner = (Spinner) getActivity().findViewById(R.id.spinnerProducto);


        initPosApi();


        // Mirrors the switch into es_tercera_edad and marks the row with the highlight colour when
        // checked, or the default colour when not.
        sw_es_tercera_edad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sw_es_tercera_edad.isChecked()){
                    ll_es_tercera_edad.setBackgroundColor(Color.parseColor("#00d600"));
                    es_tercera_edad = true;
                }else{
                    ll_es_tercera_edad.setBackgroundColor(Color.parseColor("#E3F1F3"));
                    es_tercera_edad = false;
                }
            }
        });

        sw_es_cortesia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sw_es_cortesia.isChecked()){
                    ll_es_cortesia.setBackgroundColor(Color.parseColor("#00d600"));
                    es_cortesia = true;
                }else{
                    ll_es_cortesia.setBackgroundColor(Color.parseColor("#E3F1F3"));
                    es_cortesia = false;
                }
            }
        });

        // Only updates the flag; unlike the other two switches, this row keeps its colour.
        sw_requiere_rtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sw_requiere_rtn.isChecked()){
                    requiere_rtn = true;
                }else{
                    requiere_rtn = false;
                }
            }
        });


        // Starts the shared GPS check thread once, when threadGPS reports it is not yet running. A
        // failure is logged and not rethrown, so the screen still builds without GPS.
        if(!MainActivity.threadGPS)
        {
            try {
                MainActivity.gps.setActividad(getActivity());
                MainActivity.revisionGPS.start();
            }catch(Exception ex){
                System.out.println("Cobros [76]: Error en el GPS");
                ex.printStackTrace();
            }
        }
        // Starts as false, so a LocationManager error is treated the same as a disabled GPS
        // provider and leads to the warning dialog.
        boolean gps_enabled = false;
        LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ex) {}

        if(!gps_enabled) {
            MsgNoHayGPS();
            System.out.println("Cobros [95]: No hay GPS");
        }

        System.out.println("++++++++++++++++++++++++++++++ Compras ++++++++++++++++++++++++");


        // Each navigation button clears MainActivity.estaEnActividadPrincipal before leaving this
        // screen; onViewCreated sets it back to true on return.
        view.findViewById(R.id.btnVerVentas).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("Ver ventas del dia");
                try {
                    MainActivity.estaEnActividadPrincipal = false;
                    NavHostFragment.findNavController(Cobros.this).navigate(R.id.action_cobros_to_ventas);
                }catch(Exception ex)
                {
                    System.out.println("________________________________________________________________________");
                    ex.printStackTrace();
                    System.out.println("________________________________________________________________________");
                }
            }
        });

        view.findViewById(R.id.btnCerrar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                System.out.println("Ir a Cerrar Aplicacion");
                MainActivity.estaEnActividadPrincipal = false;
                NavHostFragment.findNavController(Cobros.this).navigate(R.id.action_cobros_to_cerrarSesion);
            }
        });

        view.findViewById(R.id.btnAbordaje).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.estaEnActividadPrincipal = false;
                NavHostFragment.findNavController(Cobros.this).navigate(R.id.action_abordaje);
            }
        });

        view.findViewById(R.id.btnEncomiendas).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainActivity.estaEnActividadPrincipal = false;
                NavHostFragment.findNavController(Cobros.this).navigate(R.id.action_encomiendas);

            }
        });

        view.findViewById(R.id.btnRevisarBoleto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("Ir a Revisar boleto");
                MainActivity.estaEnActividadPrincipal = false;
                NavHostFragment.findNavController(Cobros.this).navigate(R.id.action_cobros_to_camaraQR);
            }
        });

        // Checks connectivity first and stops with a toast if offline. Otherwise a confirmation
        // dialog opens, and its accept action (MsgDialogo.accion_aceptar) runs the download.
        view.findViewById(R.id.btnActualizarProductos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("Actualizar los productos");

                RevisarRed revisar = new RevisarRed();

                if(!revisar.checkNetwork()){
                    System.out.println("[132]: No se puede conectar a internet");
                    Toast.makeText(actividad, "No hay conexion a internet", Toast.LENGTH_LONG).show();
                    return;
                }
                MsgDialogo d = new MsgDialogo();
                d.setMensajes(
                        "Desea actualizar el listado de productos.\n" +
                                "Recuerde que debe estar conectado a internet para realizar la actualización",
                        "Actualizar",
                        "Cancelar"
                );
                d.show(getFragmentManager(), "Dialogo");

            }
        });

    }
    /**
     * Powers the POS terminal and sets up its printer. A missing class, a missing native library
     * or any other exception leaves esPOS without being set to true, so the screen keeps working
     * on ordinary devices.
     */
    public void initPosApi() {
        try {
            PosApiHelper.getInstance().SysSetPower(1);
            posApiHelper = PosApiHelper.getInstance();
            posApiHelper.PrintInit(2,12,8,51);
            esPOS = true;
        }
        catch(java.lang.NoClassDefFoundError e) {
            // This branch does not assign esPOS, so it keeps its current value, which is false
            // unless an earlier call succeeded.
            System.out.println("[57]: No se encontro la libreria PosApiHelper");

        }catch(java.lang.UnsatisfiedLinkError e) {
            esPOS = false;
            System.out.println("CompraBoleto [61]: El error fue una UnsatisfiedLinkError");
        }catch (Exception ex){
            esPOS = false;
        }
    }
    /**
     * Reloads products and destinations each time the fragment becomes visible, so data changed on
     * another screen appears on return.
     */
    @Override
    public void onStart() {
        super.onStart();
        cargarProductos();
        cargarDestinosDropDown();


    }

    /**
     * Builds the destination spinner from column 0 of each destination row. If getDestinos returns
     * null, the spinner keeps its previous adapter; an empty list gives an empty spinner.
     */
    public static void  cargarDestinosDropDown(){
        BaseDeDatos bd = new BaseDeDatos(contexto);
        ArrayList<String[]> destinosBD = bd.getDestinos();

        List<String> items = new ArrayList<>();
        if(destinosBD != null){
            for(String[] destino : destinosBD){
                items.add(destino[0]);
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(actividad.getApplicationContext(), android.R.layout.simple_spinner_item, items);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
            destinos.setAdapter(adapter);
        }
    }
    /**
     * Shows the invoice (CAI) status line and rebuilds the price list of the current product from
     * productos.
     */
    private static void cargar_listado()
    {



        BaseDeDatos bd = new BaseDeDatos(contexto);
        String[] cai;
        String[] emp = bd.getEmpresa();
        String str_emp = "";
        System.out.println("Valores 29239: ");
        System.out.println(emp);
        cai = bd.getCAI(true);

        String str_cai= "";
        for (int i = 0; emp != null && i < emp.length; i++) //getEmpresa da null sin productos
            str_emp += (i > 0 ? ", " : "") + emp[i];

        // Unlike the emp loop there is no null check, so getCAI(true) is expected to return an
        // array; it is only joined for logging.
        for (int i = 0; i < cai.length; i++)
            str_cai += (i > 0 ? ", " : "") + cai[i];


        System.out.println(str_emp);
        System.out.println(str_cai);


        // A null first element shows the no-number message. Otherwise element 10 is shown as the
        // available-invoice count and element 9 as the deadline, which needs an array of at least
        // 11 entries.
        if(cai[0] == null){
            txvCai.setText("FACTURAS SIN NÚMERO");
        }else{
            txvCai.setText("Facturas disponibles: " + cai[10] + " Fecha límite: "+cai[9]);
        }


        // Any exception while building the list, such as productos being null in sacarProductos,
        // is swallowed and the list keeps its old adapter and click handler.
        try {
            ListView l = (ListView)actividad.findViewById(R.id.lv_listado);
            l.setAdapter(
                    new ArrayAdapter(
                            actividad.getApplicationContext(),
                            android.R.layout.simple_list_item_1,
                            sacarProductos()
                    )
            );
            colocarAccionDeClick(l);
        }catch(Exception ex){}
    }

    /**
     * Uses the static fragmento, so it navigates from whichever Cobros view was created last.
     */
    public static void gotoManualPrice()
    {
        NavHostFragment.findNavController(fragmento).navigate(R.id.action_cobros_to_precioManual);
    }
    /**
     * Installs the click handler that starts a sale from the chosen price row.
     */
    private static void colocarAccionDeClick(ListView listado)
    {
        listado.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Copies the clicked row into a new array and makes it productos, so from
                        // here on productos[2] is a single price or the manual marker "-1".
                        String r[] = new String[productos_filtrados.get(position).length];
                        customer_tax ct = customer_tax.getInstance();

                        String destino = destinos.getSelectedItem().toString();

                        for(int i = 0; i < productos_filtrados.get(position).length; i++)
                        {
                            r[i] = productos_filtrados.get(position)[i];
                        }
                        productos = r;

                        MainActivity.estaEnActividadPrincipal = false;
                        // Resets the customer_tax singleton and the shared CompraEncomienda fields
                        // so values from an earlier sale do not carry over. The driver name is
                        // kept, with null replaced by an empty string.
                        ct.reset();
                        CompraEncomienda.str_motorista = CompraEncomienda.str_motorista == null ? "" : CompraEncomienda.str_motorista;
                        CompraEncomienda.str_de = "";
                        CompraEncomienda.str_para = "";
                        CompraEncomienda.str_observaciones = "";
                        CompraEncomienda.descuento = 0;
                        CompraEncomienda.cortesia = 0;
                        // The destination is read when the row is clicked, not when the ticket is
                        // printed.
                        CompraEncomienda.destino = destino;


                        // With RTN required, the tax-registration dialog is shown instead of
                        // continuing here; without it the sale goes straight to continuarClick.
                        if(requiere_rtn){
                            new customer_tax_registration().showRequiereTaxRegistration(actividad);
                        }else{
                            continuarClick();
                        }

                    }
                }
        );
    }

    //Precio manual ("-1") o venta del producto seleccionado
    public static void  continuarClick (){

        // "-1" is the manual-entry marker added by sacarProductos. It leads to the manual price
        // screen, first through a PIN prompt when authorization_required is true.
        if (productos[2].equals("-1")) {

            //alertas, verificar si requiere autorizacion
            authorization_pin authpin = new authorization_pin();

            if (authpin.authorization_required == true)
            {
                authpin.manualTicketValue( actividad );
            }
            else
            {
                gotoManualPrice();
            }
        } else {
            // Zeros the discount, courtesy and total on both purchase classes so a new sale starts
            // clean, and gives CompraBoleto the current context.
            System.out.println("##############El producto es: " + MainActivity.tipo_de_usuario);
            CompraEncomienda.descuento = 0;
            CompraEncomienda.total = 0;
            CompraEncomienda.cortesia = 0;

            CompraBoleto.descuento = 0;
            CompraBoleto.cortesia = 0;
            CompraBoleto.total = 0;
            CompraBoleto.contexto = contexto;

            String tipo_de_usuario = MainActivity.tipo_de_usuario;
            // tipo_de_usuario was set by sacarProductos from productos[3]. "Ruletero" prints
            // tickets at once, and every other type goes to the encomienda purchase screen.
            if (MainActivity.tipo_de_usuario.equals("Ruletero")) {
                BaseDeDatos.producto = productos[1];
                imprimirCompraBoleto();
            } else {
                NavHostFragment.findNavController(fragmento).navigate(R.id.action_cobros_to_compraEncomienda);
            }
        }
    }

    /**
     * Copies the static sale values into cb. It must run after completarImprimirBoleto computes
     * them and before cb prints, or the ticket shows the previous sale.
     */
    public static void pasarVariables (String destino){
        cb.destino = destino;
        cb.fecha = fecha;
        cb.precio = precio;
        cb.subtotal = subtotal;
        cb.impuesto = impuesto;
        cb.descuento = descuento;
        cb.total = total;
        cb.cortesia = cortesia;
        cb.cai = cai;
        cb.factura = factura;
        cb.contador = contador;
        cb.idCompra = idCompra;
    }

    /**
     * Works out the discount and courtesy for the batch, then prints the number of tickets in
     * txtCantidad. Example: price "100" with the senior switch on gives descuento =
     * redondear(25.0, 2) = 25; with courtesy on, cortesia = 100. A non-numeric quantity throws
     * NumberFormatException, which is caught and printed, so no ticket is made.
     */
    public static void imprimirCompraBoleto() {
        try {
            System.out.println("Comprando boleto");

            if (es_tercera_edad == true) {

                // A local variable that hides the static subtotal field; completarImprimirBoleto
                // sets the field itself.
                double subtotal = Double.parseDouble(productos[2]);
                descuento = CompraBoleto.redondear(0.25 * subtotal, 2);
            } else {
                descuento = 0;
            }

            if (es_cortesia == true) {
                cortesia = Double.parseDouble(productos[2]);
            } else {
                cortesia = 0;
            }

            if (txtCantidad.getText().length() == 0) {
                txtCantidad.setText("1");
            }

            int cantTicket = Integer.parseInt(txtCantidad.getText().toString());

            completarImprimirBoleto(cantTicket);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Reads a flat sequence of tag-length-value entries into a map keyed by the tag in uppercase
     * hex. A tag takes two bytes when the low five bits of its first byte are all set, and one
     * byte otherwise. Example: 9F 02 01 05 gives tag "9F02" (0x9F & 0x1F == 0x1F), length 1, value
     * {05}. Lengths use one unsigned byte (0-255) and a repeated tag keeps its last value.
     */
    public static Map<String, byte[]> parseTLV(byte[] data) {

        Map<String, byte[]> tlvMap = new HashMap<>();

        int index = 0;

        while (index < data.length) {

            // Parse Tag (1-2 bytes)

            String tag;

            // Data that ends right after a tag byte throws ArrayIndexOutOfBoundsException when the
            // next byte is read.
            if ((data[index] & 0x1F) == 0x1F) {

                // Tag de 2 bytes

                tag = String.format("%02X%02X", data[index], data[index + 1]);

                index += 2;

            } else {

                // Tag de 1 byte

                tag = String.format("%02X", data[index]);

                index += 1;

            }

            // Parse Length

            int length = data[index] & 0xFF;

            index += 1;

            // Parse Value

            byte[] value = Arrays.copyOfRange(data, index, index + length);

            index += length;

            // Agregar al map

            tlvMap.put(tag, value);

        }

        return tlvMap;

    }



    /**
     * Two uppercase hex digits per byte, with negative bytes shown unsigned: {0x0A, (byte)0xFF}
     * gives "0AFF", and an empty array gives "".
     */
    public static String bytesToHex(byte[] bytes) {

        StringBuilder sb = new StringBuilder();

        for (byte b : bytes) {

            sb.append(String.format("%02X", b));

        }

        return sb.toString();

    }

    /**
     * Makes one purchase record and one printout per loop pass. Each ticket gets its own timestamp
     * and number, while the discount, courtesy, RTN and destination stay the same for the whole
     * batch.
     */
    public static void completarImprimirBoleto( int cantTicket ){

        BaseDeDatos bd = new BaseDeDatos(contexto);
        String destino = destinos.getSelectedItem().toString();

        for(int k=0; k< cantTicket; k++){
            SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            fecha = d.format(new Date());

            precio =  productos[2]; // precio
            subtotal = CompraBoleto.redondear(Double.parseDouble(precio), 2);

            impuesto = 0;
            // Courtesy replaces the discount, so a courtesy ticket stores its full price as the
            // discount. Example: price 100 with courtesy 100 gives descuento 100 and total 0; with
            // the senior discount only, descuento 25 and total 75.
            descuento = (Cobros.cortesia > 0 ? Cobros.cortesia : descuento);
            // Multiplied by one because each pass produces a single ticket.
            total = (Cobros.cortesia > 0 ? 0 : ((subtotal * 1)-descuento)) ;

            total = CompraBoleto.redondear(total, 2);

            System.out.println("El valor del cai es: \"" + BaseDeDatos.cai + "\"");

            try {
                customer_tax ct = customer_tax.getInstance();

                // With no CAI loaded, tickets use the internal counter and no invoice number.
                // Example: a stored counter of "41" gives contador "42". A non-numeric counter
                // throws; the catch below logs it and the loop moves on to the next ticket.
                if(BaseDeDatos.cai.equals("")){
                    contadorA = new BaseDeDatos(contexto).getContador();
                    contador = ""+(Integer.parseInt(contadorA.get(0)[0])+1);
                    factura = "";
                }else {

                    // Only RTN tickets with a CAI take the counter and invoice number from
                    // getCAI(false), elements 0 and 6. Other tickets fall back to the internal
                    // counter.
                    if(requiere_rtn == true){

                        cai = bd.getCAI(false);
                        contador = cai[0];
                        factura = cai[6];

                    }else {
                        contadorA = new BaseDeDatos(contexto).getContador();
                        contador = ""+(Integer.parseInt(contadorA.get(0)[0])+1);
                        factura = "";
                    }

                }

                // The purchase is stored before printing, and the returned id goes into the ticket
                // through pasarVariables.
                idCompra = bd.insertarCompra(productos[0], subtotal, descuento, cortesia, impuesto, total, fecha, null, contador, factura, destino);

                pasarVariables(destino);
                // The printer is set up again for every ticket, before each imprimir call.
                cb.initPosApi();

                // Same choice as the numbering above: only RTN tickets with a CAI use the CAI
                // print layout.
                if(BaseDeDatos.cai.equals("")){
                    cb.imprimir(precio, fecha);
                }
                else{
                    if(requiere_rtn == true) {
                        cb.imprimir_cai();
                    }else{
                        cb.imprimir(precio, fecha);
                    }
                }

                // The switches use click listeners, not checked-change listeners, so
                // setChecked(false) does not run them. The flags and colours therefore have to be
                // reset here by hand, after the last ticket so the whole batch keeps them.
                if (k == cantTicket - 1) {
                    sw_es_tercera_edad.setChecked(false);
                    sw_es_cortesia.setChecked(false);
                    ll_es_cortesia.setBackgroundColor(Color.parseColor("#E3F1F3"));
                    ll_es_tercera_edad.setBackgroundColor(Color.parseColor("#E3F1F3"));
                    es_cortesia = false;
                    es_tercera_edad = false;

                    sw_requiere_rtn.setChecked(false);
                    requiere_rtn = false;

                    // Clears the customer tax data only after the whole batch, so every ticket in
                    // it uses the same registration.
                    ct.reset();
                }

            }
            catch (Exception ex){
                ex.printStackTrace();
                System.out.println("CompraBoleto [93]: Muestra el error aqui");
            }
        }

        // Restores the default quantity after the batch, whatever happened to each ticket.
        txtCantidad.setText("1");

    }

    /**
     * Blocking, non-cancelable warning. The positive button opens the system location settings,
     * and the negative button ends the process with status 1.
     */
    private  void MsgNoHayGPS() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("El GPS está inactivo, para el funcionamiento de la aplicación debe activarlo.")
                .setCancelable(false)
                .setTitle("GPS Está desactivo.")
                .setPositiveButton("Activar GPS",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        })
                .setNegativeButton("Salir de la aplicación",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                System.exit(1);
                                dialog.cancel();
                            }
                        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Turns productos into the list labels. Each comma-separated price in productos[2] becomes a
     * formatted label plus a productos_filtrados row, and a manual-entry row comes last. Example:
     * "25,50" gives rows {id, name, "25"}, {id, name, "50"}, {id, name, "-1"}, four rows in all.
     */
    public static ArrayList<String> sacarProductos  ()
    {
        ArrayList<String> al = new ArrayList<>();

        // productos must be set and hold at least four elements; otherwise this throws, and
        // cargar_listado catches it.
        String dp[] = Cobros.productos;
        String precios = dp[2];

        System.out.println("___________________________________________");
        System.out.println("___________________________________________x");
        System.out.println("Etiquetas: ");
        for(int i=0; i< dp.length; i++) {
            System.out.println("[" + i + "]: _" + dp[i] + "_");
        }

        System.out.println(" Total de productos es: " + Cobros.productos.length + " precios: " + precios);
        System.out.println("___________________________________________");
        System.out.println("___________________________________________y");
        String d[] = precios.split(",");
        for(int i = 0; i < d.length; i++)
        {
            al.add(moneda(d[i]));
            productos_filtrados.add(new String[]{dp[0], dp[1], d[i]});
        }
        al.add("Ingreso manual");
        productos_filtrados.add(new String[]{dp[0], dp[1], "-1"});
        // Side effects: the product's type becomes the global user type that continuarClick
        // branches on, and its name becomes producto.
        MainActivity.tipo_de_usuario = dp[3];
        producto = dp[1];
        System.out.println("El estado total: " + al.size());

        return al;
    }

    /**
     * Rounds to two decimals and pads the string to two decimal places, then adds the currency
     * prefix. Examples: "12.5" gives 12.5, then "12.50"; "7" gives "7.0", then "7.00"; "3.456"
     * gives 3.46. Text that is not a number returns the fixed "L_0.00" without asking the currency
     * singleton.
     */
    public static String moneda(String v)
    {
        try {
            Double lv = Math.round(Double.parseDouble(v) * 100.0) / 100.0;
            String sv = lv.toString();
            String ceros = sv.indexOf(".") == -1 ? ".00" : sv.indexOf(".") == sv.length() - 2 ? "0" : "";
            return currency.getInstance().getCurrency() + sv + ceros;
        }
        catch(Exception ex){System.out.println("Error en conversion de moneda: " + v); }
        return "L_0.00";
    }

    /**
     * Same rounding and padding as moneda, with a fixed "$ " prefix. Example: "4" gives "$ 4.00";
     * text that is not a number returns "$_0.00".
     */
    public static String monedaDolar(String v)
    {
        try {
            Double lv = Math.round(Double.parseDouble(v) * 100.0) / 100.0;
            String sv = lv.toString();
            String ceros = sv.indexOf(".") == -1 ? ".00" : sv.indexOf(".") == sv.length() - 2 ? "0" : "";
            return "$ " + sv + ceros;
        }
        catch(Exception ex){System.out.println("Error en conversion de moneda: " + v); }
        return "$_0.00";
    }
    /**
     * Clears the list rows, loads product rows and fills the product spinner; choosing a spinner
     * item makes it the current product and rebuilds the list. If the database returns null,
     * products are downloaded from the server instead.
     */
    public void cargarProductos()
    {
        try {
            productos_filtrados.clear();
            BaseDeDatos bd = new BaseDeDatos(getContext());

            // Any exception in here, including a productIndex past the end of the returned rows,
            // is caught by the outer catch and only printed.
            productosDB = bd.getProductos(productIndex);

            //Colocamos los valores a los inputs
            if(productosDB != null) {

                productos = productosDB.get(productIndex);

                List<String> items = new ArrayList<>();
                for(String[] producto : productosDB){
                    items.add(producto[1]);
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(actividad.getApplicationContext(), android.R.layout.simple_spinner_item, items);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
                productosSpinner.setAdapter(adapter);

                productosSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView,
                                               View selectedItemView, int position, long id) {
                        //vaciamos el arreglo de productos filtrados
                        productos_filtrados.clear();
                        //pasamos el index al productIndex para poder obtener el producto
                        productIndex = position;
                        // Besides productos, the selection updates the global
                        // BaseDeDatos.idproducto and BaseDeDatos.producto that other code reads.
                        String[] pr = productosDB.get(productIndex);

                        BaseDeDatos.idproducto = pr[0];
                        BaseDeDatos.producto = pr[1];

                        productos = productosDB.get(productIndex);
                        cargar_listado();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }

                });
            }

            // Falls back to a server download when nothing is stored locally; otherwise the list
            // is built from the current product.
            if(productosDB == null || productosDB.size() == 0)
            {
                recargarProductos2();
            }else {
                cargar_listado();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Downloads every product linked to this user and device, saves each one, stores the CAI data
     * from the same response, then rebuilds the list, destinations, product spinner and
     * destination dropdown. The reply counts only when "mensaje" equals "producto del usuario"; a
     * missing key or bad JSON shows the connectivity toast.
     */
    public static void recargarProductos2()
    {

        System.out.println("Cargar Productos iniciando");
        BaseDeDatos bd = new BaseDeDatos(contexto);
        bd.getComprasPendientes();
        ConexionApi api;
        JSONObject  datos, res;
        JSONObject r;


        try {
            api = new ConexionApi();
            datos = new JSONObject();
            try {
                datos.put("accion", "obtener productos vinculados 2");
                datos.put("idusuario", BaseDeDatos.idusuario);
                datos.put("iddevice", MainActivity.idDevice);
            } catch (Exception e) {
                e.printStackTrace();
            }
            res = api.consultaAJAX(datos);
            if (res.getString("mensaje").equals("producto del usuario")) {
                r = res.getJSONObject("respuesta");
                say(299, "Entrando en el mensaje");


                // Separa el listado de productos en objetos JSON individuales
                String prevProductos = r.getString("productos").replace("[","");
                prevProductos = prevProductos.replace("]","");
                prevProductos = prevProductos.replace("},","////,");

                String[] arrayStringProductos;
                arrayStringProductos = prevProductos.split("////,");
                JSONObject[] jsonProductos = new JSONObject[arrayStringProductos.length];
                for (int i=0;i<arrayStringProductos.length;i++){

                    arrayStringProductos[i] = i<arrayStringProductos.length-1 ? arrayStringProductos[i]+"}" : arrayStringProductos[i];

                    jsonProductos[i] = new JSONObject(arrayStringProductos[i]);

                    String[] productoAux = new String[]{  jsonProductos[i].getString("idproducto")
                                                        , jsonProductos[i].getString("nombre")
                                                        , jsonProductos[i].getString("precio")
                                                        , jsonProductos[i].getString("tipo")
                                                        , jsonProductos[i].getString("termina")
                                                        };

                    bd.actualizarProductos(productoAux);
                }

                // Rebuilds the screen in this order: CAI, list, destinations, then the instance's
                // cargarProductos, which needs a fragment to have been created.
                bd.cai_insertar(r);
                cargar_listado();
                recargarDestinos();
                Cobros.getInstance().cargarProductos();
                cargarDestinosDropDown();
            } else {
                Toast.makeText(contexto, "Hubo un error en la conexion", Toast.LENGTH_LONG).show();
            }
        }catch(Exception e){
            System.out.println("Error en mostrar los datos: Cobros[311]");
            e.printStackTrace();
            Toast.makeText(actividad.getApplicationContext(),"No se pudo actualizar, revise su conexión a internet", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Older variant that expects a single product object in "respuesta". It writes that product
     * straight into productos and saves it, with the fields in the same order as the array.
     */
    public static void recargarProductos()
    {
        System.out.println("Cargar Productos iniciando");
        BaseDeDatos bd = new BaseDeDatos(contexto);
        bd.getComprasPendientes();
        ConexionApi api;
        JSONObject  datos, res;
        JSONObject r;
        try {
            api = new ConexionApi();
            datos = new JSONObject();
            try {
                datos.put("accion", "obtener productos vinculados");
                datos.put("idusuario", BaseDeDatos.idusuario);
                datos.put("iddevice", MainActivity.idDevice);
            } catch (Exception e) {
                e.printStackTrace();
            }
            res = api.consultaAJAX(datos);
            if (res.getString("mensaje").equals("producto del usuario")) {
                r = res.getJSONObject("respuesta");
                say(299, "Entrando en el mensaje");
                productos = new String[]{r.getString("idproducto"),r.getString("nombre"),r.getString("precio"),r.getString("tipo"),r.getString("termina")};
                System.out.println("#######Va a insertar en DB los datos Cobros[301]");
                bd.actualizarProductos(productos);
                say(303, "Va a revisar si hay cai");
                bd.cai_insertar(r);
                say(305, "Procediendo a insertar");
                System.out.println("Cobros [316]: Aqui debe cargar los productos");
                System.out.println("============= los productos de la ruta: " +BaseDeDatos.tipo+"========");
                cargar_listado();
                recargarDestinos();
            } else {
                Toast.makeText(contexto, "Hubo un error en la conexion", Toast.LENGTH_LONG).show();
            }
        }catch(Exception e){
            System.out.println("Error en mostrar los datos: Cobros[311]");
            e.printStackTrace();
            Toast.makeText(actividad.getApplicationContext(),"No se pudo actualizar, revise su conexión a internet", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Downloads the company's destinations, keeps the "termina" of each entry in destinosArray,
     * saves them and rebuilds the dropdown. Only the "destinos de la empresa" message counts as
     * success.
     */
    public static void recargarDestinos()
    {
        System.out.println("Cargar Destinos iniciando");
        BaseDeDatos bd = new BaseDeDatos(contexto);
        ConexionApi api;
        JSONObject  datos, res;
        JSONArray r;
        try {
            api = new ConexionApi();
            datos = new JSONObject();
            try {
                datos.put("accion", "obtener destinos empresa");
                datos.put("idusuario", BaseDeDatos.idusuario);
                datos.put("iddevice", MainActivity.idDevice);
            } catch (Exception e) {
                e.printStackTrace();
            }
            res = api.consultaAJAX(datos);
            if (res.getString("mensaje").equals("destinos de la empresa")) {
                r = res.getJSONArray("respuesta");
                say(299, "Entrando en el mensaje");

                destinosArray = new String[r.length()];

                for(int i= 0; i <r.length(); i++){
                    System.out.println(r.getJSONObject(i).getString("termina"));
                    destinosArray[i] = r.getJSONObject(i).getString("termina");
                }

                System.out.println("#######Va a insertar en DB los datos Destinos");
                bd.actualizarDestinos(destinosArray);
                System.out.println("Cobros [316]: Aqui debe cargar los destinos");
                cargarDestinosDropDown();
            } else {
                Toast.makeText(contexto, "Hubo un error en la conexion", Toast.LENGTH_LONG).show();
            }
        }catch(Exception e){
            System.out.println("Error en mostrar los datos: Cobros[311]");
            e.printStackTrace();
            Toast.makeText(actividad.getApplicationContext(),"No se pudo actualizar, revise su conexión a internet", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Log helper that prefixes messages with the class name and the caller's number.
     */
    static void say(int ln, String msg)
    {
        System.out.println("Cobros[" + ln + "]: " + msg);
    }

    /**
     * Inner dialog tied to a Cobros instance. Accept hides the price list and shows the loading
     * panel; cancel ends the process with status 0.
     */
    public class MsgSinGPS extends Dialogo
    {
        @Override
        public void accion_aceptar()
        {
            System.out.println("+++++++++++++++++++++++ Sin sistema gps");
            listado.setVisibility(View.INVISIBLE);
            ll_cargando.setVisibility(View.VISIBLE);
        }
        @Override
        public void accion_cancelar(){
            System.out.println("Cobros [231]: Saliendo de la aplicacion");
            System.exit(0);
        }
    }

    /**
     * Confirmation dialog for the update button. Accept shows the loading panel, downloads
     * products and rebuilds the list, then shows the list again.
     */
    public static class MsgDialogo extends Dialogo
    {
        @Override
        public void accion_aceptar()
        {
            System.out.println("+++++++++++++++++++++++ Accedio al override del sistema en Cobros");
            ListView l = (ListView)actividad.findViewById(R.id.lv_listado);
            l.setVisibility(View.INVISIBLE);
            LinearLayout ll = (LinearLayout) actividad.findViewById(R.id.ll_cargando);
            ll.setVisibility(View.VISIBLE);
            recargarProductos2();
            // Rebuilds the list once more after the download, from whatever productos now holds.
            cargar_listado();
            ll.setVisibility(View.INVISIBLE);
            l.setVisibility(View.VISIBLE);
        }
        @Override
        public void accion_cancelar(){}
    }
}
