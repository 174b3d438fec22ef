/*
 * Records a parcel shipment sale for the product chosen in Cobros, prints its fiscal receipt and
 * an optional label on a POS printer, and stores the sale through BaseDeDatos and
 * consultas_encomiendas. onViewCreated loads the product and restores the driver, sender, receiver
 * and notes text and the discount switches from static fields, so earlier values reappear when the
 * screen is opened again. Accepting copies the text into those statics, validates it, and asks in
 * a dialog for the paid or pending state. continuarCompraEncomienda then computes the amounts,
 * takes invoice data from getCAI, builds a tracking code, prints, saves two records and navigates
 * back to Cobros. The printing helpers read the same static fields, so they rely on
 * continuarCompraEncomienda having filled them first.
 */
package com.dorlavio.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.google.zxing.WriterException;
import com.dorlavio.app.addons.currency;
import com.dorlavio.app.addons.customer_tax;
import com.dorlavio.app.addons.tropicalization;
import com.dorlavio.app.consultas.consultas_encomiendas;
import com.dorlavio.app.utils.QRGenerator;
import com.dorlavio.app.utils.RandomStringGenerator;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import vpos.apipackage.PosApiHelper;

public class CompraEncomienda extends Fragment {

    static ArrayList<String[]> contadorA;
    /**
     * Row returned by BaseDeDatos.getCAI: index 0 is used as the counter, 6 as the invoice number,
     * 5 and 7 as the bounds of the authorised range, and 9 as the issue deadline printed on the
     * receipt.
     */
    static String [] cai;
    public static  String contador;
    public static String factura;
    /**
     * Product taken from Cobros.productos: index 0 is the id saved with both records, 1 is the
     * name shown, and 2 is the tax-included price string that all amounts derive from.
     */
    private static String [] producto;
    static TextView txtProductoPrecio;
    /**
     * Currency symbol followed by the raw price text; it is placed in the QR payload and printed
     * on the label.
     */
    public static String precio;
    public static Context contexto;
    public static Fragment esto;
    Button btnComprarBoleto;
    Button btnCancelarComprarBoleto;
    PosApiHelper posApiHelper;
    Switch sw_es_tercera_edad;
    LinearLayout ll_es_tercera_edad;
    Switch sw_es_cortesia;
    LinearLayout ll_es_cortesia;
    /**
     * Static so onResume can refresh its text after returning from the customer RTN screen;
     * onResume checks it for null before use.
     */
    public static Button btnRTN;
    private TextView txtMotorista;
    private TextView txtDe;
    private TextView txtPara;
    private TextView txtObservaciones;

    public static String fecha;
    /**
     * 1 when the senior discount switch is on, else 0. It is static, so the choice survives the
     * fragment being recreated.
     */
    public static int descuento;
    /**
     * 1 when the courtesy switch is on, else 0; also static and restored onto the switch in
     * onViewCreated.
     */
    public static int cortesia;
    /**
     * Id returned by insertarCompra and passed to insertarEncomienda, linking the parcel record to
     * its sale.
     */
    public static long idCompra = 0;
    static double dbl_descuento;
    static double dbl_cortesia;
    public static double subtotal;
    public static double impuesto;
    public static double total;
    private static String json_encomienda = "";
    /**
     * Form text held statically: guardar_valores writes it, onViewCreated puts it back into the
     * views, and the receipt, QR payload and saved records read it.
     */
    public static String str_observaciones;
    public static String str_para;
    public static String str_de;
    public static String str_motorista;
    /**
     * Becomes true only after every printer setup call in onViewCreated succeeds.
     */
    private  boolean esPOS = false;
    static Spinner destinos;
    /**
     * Destination name printed on the receipt and label and saved with the sale; this class only
     * reads it, and it starts empty.
     */
    public static String destino = "";
    /**
     * JSON object holding the four text fields, stored with the sale by insertarCompra.
     */
    static JSONObject valores;

    /**
     * Tracking code built in continuarCompraEncomienda; it is printed and placed in both QR
     * payloads.
     */
    private String codigo = "";
    /**
     * 1 for paid and 0 for pending; set by the payment dialog and saved as text with the parcel.
     */
    private int pagado;

    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ){
        return inflater.inflate(R.layout.comprar_encomienda, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("On resume");
        // When btnRTN is set, it shows the customer RTN chosen elsewhere, or the placeholder text
        // when RTNCliente.rtnnumero is empty.
        if( btnRTN != null ){
            String rtn = RTNCliente.rtnnumero.equals("") ? "RTN CLIENTE" : RTNCliente.rtnnumero;
            btnRTN.setText(rtn);
        }
    }

    /**
     * Powers the POS device and sets up the printer. The caught errors let devices without the POS
     * classes or native library keep running, only without printing.
     */
    public void initPosApi(){

        try
        {
            PosApiHelper.getInstance().SysSetPower(1);
            posApiHelper = PosApiHelper.getInstance();
            posApiHelper.PrintInit(2, 12, 8, 51);
        }

        catch (NoClassDefFoundError n){
            System.out.println("[57]: No se encontro la libreria PosApiHelper");
        }
        catch ( UnsatisfiedLinkError ex ){
            System.out.println("CompraBoleto [61]: El error fue una UnsatisfiedLinkError");
        }
        catch (Exception nn){}
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){

        // Kept in a static field because the listeners and printing helpers show toasts through
        // it.
        contexto = this.getContext();

        initPosApi();
        Toast.makeText( contexto, "De clic en aceptar para guardar el boleto, clic en cancelar para volver a la pantalla anterior.", Toast.LENGTH_LONG).show();

        producto = Cobros.productos;

        // With no product there is nothing to sell, so go straight back to Cobros; the return
        // prevents indexing a null array below.
        if( producto == null ){
            System.out.println("No hay un producto relacionado");
            NavHostFragment.findNavController(CompraEncomienda.this).navigate(R.id.action_compraEncomienda_to_cobros);
            return;
        }

        // Repeats the printer setup to record in esPOS whether it worked. esPOS stays false unless
        // all three calls succeed, including when NoClassDefFoundError is caught, since it is only
        // set true after them.
        try {
            PosApiHelper.getInstance().SysSetPower(1);
            posApiHelper = PosApiHelper.getInstance();
            posApiHelper.PrintInit(2, 12, 8, 51);
            esPOS = true;
        }
        catch (NoClassDefFoundError n){
            System.out.println("[57]: No se encontro la libreria PosApiHelper");
        }
        catch ( UnsatisfiedLinkError ex ){
            esPOS = false;
            System.out.println("CompraBoleto [61]: El error fue una UnsatisfiedLinkError");
        }
        catch ( Exception ex ){
            esPOS = false;
        }




        TextView txtProductoCompra = getActivity().findViewById(R.id.txtProductoCompra);
        txtProductoPrecio = getActivity().findViewById(R.id.txtProductoPrecio);
        txtMotorista = getActivity().findViewById(R.id.txtMotorista);
        txtDe = getActivity().findViewById(R.id.txtDe);
        txtPara = getActivity().findViewById(R.id.txtPara);
        txtObservaciones = getActivity().findViewById(R.id.txtObservaciones);


        // Refill the views from the static fields so a previous entry reappears; EDITABLE keeps
        // the text editable.
        txtMotorista.setText( str_motorista, TextView.BufferType.EDITABLE);
        txtDe.setText( str_de, TextView.BufferType.EDITABLE);
        txtPara.setText( str_para, TextView.BufferType.EDITABLE);
        txtObservaciones.setText( str_observaciones, TextView.BufferType.EDITABLE);



        btnComprarBoleto = getActivity().findViewById(R.id.btnAceptarEncomienda);

        btnCancelarComprarBoleto = getActivity().findViewById(R.id.btnCancelarEncomienda);

        sw_es_tercera_edad = getActivity().findViewById(R.id.sw_es_tercera_edad_encomienda);
        sw_es_cortesia = getActivity().findViewById(R.id.sw_es_cortestia_encomienda);

        ll_es_tercera_edad = getActivity().findViewById(R.id.ll_tercera_edad);
        ll_es_cortesia = getActivity().findViewById(R.id.ll_cortesia);

        // The name comes from product index 1; the price at index 2 is shown formatted by
        // Cobros.moneda.
        txtProductoCompra.setText(producto[1]);
        txtProductoPrecio.setText( Cobros.moneda(producto[2]) );

        // Show the stored discount flags on the switches so they match the values the calculation
        // will use.
        sw_es_tercera_edad.setChecked( descuento > 0 );
        sw_es_cortesia.setChecked( cortesia == 1 );

        destinos = getActivity().findViewById(R.id.spinnerDestinos);

        sw_es_tercera_edad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Colour the row to show the state and set the flag read later by the calculation,
                // where the senior discount is 25% of the subtotal.
                if( sw_es_tercera_edad.isChecked() ){
                    ll_es_tercera_edad.setBackgroundColor(Color.parseColor("#00d600"));
                    Double.parseDouble(producto[2]);
                    descuento=1;
                }else{
                    ll_es_tercera_edad.setBackgroundColor(Color.parseColor("#E3F1F3"));
                    descuento = 0;
                }
            }
        });

        sw_es_cortesia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Courtesy cancels the whole subtotal and, in the calculation, overrides the
                // senior discount.
                if( sw_es_cortesia.isChecked() ){
                    ll_es_cortesia.setBackgroundColor(Color.parseColor("#00d600"));
                    cortesia=1;
                }else{
                    ll_es_cortesia.setBackgroundColor(Color.parseColor("#E3F1F3"));
                    cortesia = 0;
                }
            }
        });


        btnComprarBoleto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Copy the views into the statics first, because the checks below and all later
                // printing and saving read the statics rather than the views.
                guardar_valores();

                String mensaje = "";

                // Driver, sender and receiver are required, while notes may be empty. Each missing
                // field adds one line to the message and turns its view red; filled fields are
                // reset to white.
                mensaje += str_motorista.equals("") ? "Ingrese el nombre del motorista\n" : "";
                mensaje += str_de.equals("") ? "Ingrese el nombre del cliente\n" : "";
                mensaje += str_para.equals("") ? "Ingrese el nombre del receptor\n" : "";

                int color_blanco = Color.rgb(255,255,255);
                int color_rojo = Color.rgb(255,0,0);


                txtMotorista.setBackgroundColor( str_motorista.equals("") ? color_rojo : color_blanco );
                txtDe.setBackgroundColor( str_de.equals("") ? color_rojo : color_blanco );
                txtPara.setBackgroundColor( str_para.equals("") ? color_rojo : color_blanco );

                // Stop on any error so nothing is printed or saved.
                if( !mensaje.equals("") ){
                    System.out.println("Error hay valores de error: " + mensaje);
                    Toast.makeText(contexto, mensaje, Toast.LENGTH_SHORT).show();
                    return;
                }

                mostrarEncomiendaPagada();
            }
        });

        btnCancelarComprarBoleto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears sender, receiver and notes but keeps the driver name, so it is prefilled
                // for the next parcel.
                CompraEncomienda.str_de = "";
                CompraEncomienda.str_para = "";
                CompraEncomienda.str_observaciones = "";
                System.out.println("Cancelando la compra del boleto");
                NavHostFragment.findNavController(CompraEncomienda.this).navigate(R.id.action_compraEncomienda_to_cobros);
            }
        });
    }

    /**
     * Modal with two buttons; either one records the payment state in pagado, closes the modal and
     * continues the save, so pagado is set before continuarCompraEncomienda reads it.
     */
    private void mostrarEncomiendaPagada(){
        final Dialog dialog = new Dialog(getActivity());
        View view = getLayoutInflater().inflate(R.layout.encomienda_pagada_modal, null );
        dialog.setContentView(view);
        Button btnPagado = view.findViewById(R.id.btnPagado);
        Button btnPorPagar = view.findViewById(R.id.btnPorPagar);

        btnPagado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pagado = 1;
                dialog.dismiss();
                continuarCompraEncomienda();
            }
        });

        btnPorPagar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pagado = 0;
                dialog.dismiss();
                continuarCompraEncomienda();
            }
        });

        dialog.show();
    }

    /**
     * Runs the sale in order: amounts, invoice data, tracking code, printing, then saving. Any
     * exception shows a toast and re-enables both buttons so the user can retry.
     */
    private void continuarCompraEncomienda(){
        try{
            System.out.println("Comprando boleto");
            final BaseDeDatos bd = new BaseDeDatos(getContext());

            // Disabled so repeated taps cannot start a second sale while this one runs.
            btnCancelarComprarBoleto.setEnabled(false);
            btnComprarBoleto.setEnabled(false);

            SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date();
            // Timestamp in yyyy-MM-dd HH:mm:ss, shared by the receipt, the QR payload and the
            // saved sale.
            fecha = d.format(date);



            precio = currency.getInstance().getCurrency() + producto[2];
            // The price includes 15% tax, so dividing by 1.15 gives the net subtotal. The senior
            // discount is 25% of the subtotal unless courtesy is on, courtesy removes the whole
            // subtotal, and tax is 15% of what remains. Each step goes through
            // CompraBoleto.redondear with 2 places. Example, price 115.00 with the senior switch
            // on: subtotal 100.00, discount 25.00, courtesy 0, tax 11.25, total 86.25. With
            // courtesy on: discount 0, courtesy 100.00, tax 0, total 0.
            subtotal = CompraBoleto.redondear(Double.parseDouble(producto[2])/1.15,2);
            dbl_descuento = CompraBoleto.redondear(subtotal * (descuento==1 ? 0.25 : 0.0) * (cortesia==0 ? 1 : 0), 2) ;
            dbl_cortesia = CompraBoleto.redondear(subtotal * cortesia, 2);
            impuesto = CompraBoleto.redondear((subtotal-dbl_descuento-dbl_cortesia)*0.15,2);
            total = CompraBoleto.redondear(subtotal-dbl_cortesia-dbl_descuento+impuesto,2);
            System.out.println("Subtotal: "+subtotal+""+(descuento==1?"hay":"no hay")+" descuento"+dbl_descuento+" "+(cortesia==1?"es":"no es")+" cortesia: "+dbl_cortesia+" impuesto: "+impuesto+" total: "+total);
            // The invoice number and counter come from the CAI row; the loop only builds a
            // comma-separated copy for the log.
            cai = bd.getCAI(false);
            say(192, "cai: "+ cai.toString());
            factura = cai[6];
            contador = cai[0];
            String res = "";
            for( int i=0; i < cai.length; i++ ){
                res += (i == 0 ? "" : ", ") +cai[i];
            }

            // The tracking code joins the user id, the two-digit year, the day of year (1 to 366,
            // not zero-padded, so day 5 adds "5" and day 45 adds "45") and rsg.obtenerString(4).
            // It is built before printing because the receipt and QR payload include it.
            SimpleDateFormat dd = new SimpleDateFormat("yy");
            Date d2 = new Date();



            String anio = dd.format(d2);
            Calendar calendario = Calendar.getInstance();
            calendario.setTime( new Date() );
            int datecodigo = calendario.get(Calendar.DAY_OF_YEAR);
            RandomStringGenerator rsg = new RandomStringGenerator();
            codigo = BaseDeDatos.idusuario +""+ anio + "" + datecodigo + ""+ rsg.obtenerString(4);

            System.out.println("Resultado del cai: "+res);
            // Printing runs before saving, and its exceptions are only logged, so a printer
            // failure does not stop the sale from being recorded.
            try{
                imprimir_cai();
            }catch(Exception ex){
                System.out.println("CompraBoleto [93]: Muestra el error aqui");
                System.out.println(ex);
            }

            valores = new JSONObject();
            try {
                valores.put("motorista", str_motorista);
                valores.put("para", str_para);
                valores.put("de", str_de);
                valores.put("observacion", str_observaciones);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //Guardando en dos tablas
            consultas_encomiendas ce = new consultas_encomiendas();
            ce.inicializarBD(contexto);
            // insertarCompra returns the id that insertarEncomienda stores; the total and pagado
            // are passed to it as strings.
            idCompra = bd.insertarCompra(producto[0],subtotal,dbl_descuento,dbl_cortesia,impuesto,total,fecha,valores,contador,factura,destino);
            String str_total = String.valueOf(total);

            ce.insertarEncomienda(producto[0], str_de, str_para, str_motorista, str_total, String.valueOf(pagado), codigo, idCompra);

            // Navigation back to Cobros happens only after both inserts complete without an
            // exception.
            NavHostFragment.findNavController(CompraEncomienda.this).navigate(R.id.action_compraEncomienda_to_cobros);
        }catch (Exception ex){
            ex.printStackTrace();
            Toast.makeText(contexto, "No se pudo guardar la encomienda", Toast.LENGTH_LONG).show();
            btnCancelarComprarBoleto.setEnabled(true);
            btnComprarBoleto.setEnabled(true);
        }
    }


    /**
     * Asks whether to print a shipping label. Cerrar clears the RTN requirement and resets
     * customer_tax, so the next sale starts without the previous customer.
     */
    private void preguntarImprimirEtiqueta(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Si deesea imprimir etiqueta de la encomienda presione en imprimir, en caso contrario presione cerrar")
                .setCancelable(false)
                .setTitle("Encomienda")
                .setPositiveButton("Imprimir Etiqueta", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {

                    }
                })
                .setNegativeButton("Cerrar", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        Cobros.requiere_rtn=false;
                        customer_tax ct = customer_tax.getInstance();
                        ct.reset();
                        dialog.cancel();
                    }
                })
                .setCancelable(false);
        final AlertDialog alert = builder.create();
        alert.show();
        // The positive button gets its own listener after show(), when getButton can return it. A
        // listener set this way replaces the dialog's default handler, so a click does not dismiss
        // the dialog and the label can be printed more than once.
        Button buttonPositive = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        buttonPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try{
                    // Uses larger font settings than the receipt. The label lists invoice, price,
                    // upper-cased text read from the views, destination and tracking code.
                    posApiHelper.PrintInit(2, 24, 28,  51);
                    posApiHelper.PrintStr("ENCOMIENDA");
                    posApiHelper.PrintStr("FACTURA:\n" + factura);
                    posApiHelper.PrintStr("PRECIO:\n" + precio);
                    posApiHelper.PrintStr( "\nMOTORISTA:\n" + txtMotorista.getText().toString().toUpperCase() + "\n" );
                    posApiHelper.PrintStr( "\nENVIADO POR:\n" + txtDe.getText().toString().toUpperCase()+"\n");
                    posApiHelper.PrintStr( "\nPARA:\n" + txtPara.getText().toString().toUpperCase() + "\n");
                    posApiHelper.PrintStr( "\nOBSERVACIONES:\n" + txtObservaciones.getText().toString().toUpperCase() + "\n");
                    posApiHelper.PrintStr("\nDESTINO: \n"+destino.toUpperCase()+"\n");
                    posApiHelper.PrintStr("\nCODIGO SEGUIMIENTO: \n"+codigo.toUpperCase()+"\n");

                    // Same payload as the receipt's QR code: a JSON object with date, price,
                    // invoice, user, sender, receiver, type and tracking code, drawn at 300 by
                    // 300.
                    JSONObject ticketObject = new JSONObject();

                    ticketObject.put("fecha",fecha);
                    ticketObject.put("precio",precio);
                    ticketObject.put("ticket",factura);
                    ticketObject.put("usuario",BaseDeDatos.idusuario);
                    ticketObject.put("envia", str_de);
                    ticketObject.put("recibe", str_para);
                    ticketObject.put("tipo","encomienda");
                    ticketObject.put("tracking",codigo);
                    Bitmap qrCodeBitmap = QRGenerator.generateQRCode(ticketObject.toString(),300,300, 'L');

                    posApiHelper.PrintBmp(qrCodeBitmap);



                    // Blank lines advance the paper past the printed content before PrintStart.
                    posApiHelper.PrintStr("\n\n\n\n\n\n\n\n\n\n\n\n\n");
                    posApiHelper.PrintStart();
                    Boolean wantToCloseDialog = false;

                    if( wantToCloseDialog ){
                        Cobros.requiere_rtn=false;
                        customer_tax ct = customer_tax.getInstance();
                        ct.reset();
                        alert.dismiss();
                    }


                }catch(Exception ex){
                    // A print failure only shows a toast and leaves the dialog open.
                    Toast.makeText(contexto, "No se pudo imprimir la etiqueta", Toast.LENGTH_LONG).show();
                }

            }
        });


    }

    /**
     * Copies the four text views into the static strings that validation, saving and printing
     * read.
     */
    private void guardar_valores(){
        str_motorista = txtMotorista.getText().toString();
        str_de = txtDe.getText().toString();
        str_para = txtPara.getText().toString();
        str_observaciones = txtObservaciones.getText().toString();



    }

    /**
     * Prints the fiscal receipt and then opens the label prompt. When tropicalization reports
     * getIsLoprod, a separate large header is printed first. If the printer classes or native
     * library are missing at the reset below, it shows a toast and returns before printing the
     * receipt or asking about the label.
     */
    public void imprimir_cai() throws JSONException, WriterException {

        if( tropicalization.getInstance().getIsLoprod() ){
            posApiHelper.PrintInit(2,24, 24, 51);
            posApiHelper.PrintStr("     TRANSVIA\n");
            posApiHelper.PrintStart();
        }

        try{
            posApiHelper.PrintInit(2,12, 8, 51);
        }catch(NoClassDefFoundError n){
            System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!! Error definicion de clases");
            Toast.makeText(contexto, "NoClassDefFoundError: "+n.toString(), Toast.LENGTH_LONG).show();
            return;
        }catch( UnsatisfiedLinkError e)
        {
            System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!! Error no encuentra la libreria del POS Smart");
            Toast.makeText(contexto, "[184]: UnsatisfiedLinkError", Toast.LENGTH_LONG).show();
            return;
        }

        // getPrecio builds the full receipt text from the static sale fields.
        posApiHelper.PrintStr(getPrecio());
        posApiHelper.PrintStr("\n         ");


        // QR payload matching the label's, so both printouts encode the same sale data.
        JSONObject ticketObject = new JSONObject();

        ticketObject.put("fecha",fecha);
        ticketObject.put("precio",precio);
        ticketObject.put("ticket",factura);
        ticketObject.put("usuario",BaseDeDatos.idusuario);
        ticketObject.put("envia", str_de);
        ticketObject.put("recibe", str_para);
        ticketObject.put("tipo","encomienda");
        ticketObject.put("tracking",codigo);
        Bitmap qrCodeBitmap = QRGenerator.generateQRCode(ticketObject.toString(),300,300, 'L');

        posApiHelper.PrintBmp(qrCodeBitmap);
        posApiHelper.PrintStr("\n");




        posApiHelper.PrintStr("\n\n\n\n\n\n\n\n");
        posApiHelper.PrintStart();


        // The RTN requirement is cleared once the receipt has printed.
        Cobros.requiere_rtn =false;
        preguntarImprimirEtiqueta();
    }


    /**
     * Writes to standard output, tagged with the class name and the given number.
     */
    public void say(int linea, String mensaje){
        System.out.println("CompraEncomienda["+linea+"]: "+mensaje);
    }

    /**
     * Builds the receipt as sections joined in order: issuer and CAI data, exemption labels,
     * parcel details, destination, amounts, footer and tracking code. It reads cai, factura, fecha
     * and the amounts, so it must run after continuarCompraEncomienda sets them.
     */
    public String getPrecio(){
        say(276, "####################### GET PRECIO ################");
        String res = "";
        txtProductoPrecio.getText().toString();

        BaseDeDatos bd = new BaseDeDatos(contexto);


        say(282,"Datos de la Factura: "+factura+" contador: "+contador);
        customer_tax ct = customer_tax.getInstance();

        String str_cai = "";
        str_cai += ""+BaseDeDatos.empresa+"\n";//negocio
        str_cai += "Direccion: "+BaseDeDatos.direccion+"\n";
        str_cai += "Telefono: "+BaseDeDatos.telefonos+"\n";
        str_cai += "Correo: "+BaseDeDatos.correo+"\n";
        str_cai += "\nCAI: "+BaseDeDatos.cai+"\n";
        str_cai += "RTN: "+BaseDeDatos.rtn+"\n";
        str_cai += "\nFecha limite de emision: "+cai[9]+"\n";
        str_cai += "Rango autorizado:\n"+cai[5]+" hasta el "+cai[7]+"\n";
        str_cai += "Factura: "+factura+"\n";
        str_cai += "Fecha: "+fecha+"\n";
        // A customer without a name prints as Consumidor final, and one without an RTN prints as
        // --.
        str_cai += "Cliente: "+(ct.getCustomerName().equals("") ? "Consumidor final" : ct.getCustomerName())+"\n";
        str_cai += "RTN: "+(ct.getCustomerTaxRegistration().equals("") ? " -- " : ct.getCustomerTaxRegistration())+"\n";


        String etiqueta = "" +
                "No. Ord. de Compra Extenta:\n" +
                "No. Const. de Reg de Exonerado:\n" +
                "No. Reg. de la SAG:\n" +
                "No. de Carnet Diplomatico:\n";

        String encomienda = "" +
                "         Datos Destino" + "\n" +
                "Motorista: " +str_motorista+"\n" +
                "Para: " + str_para + "\n" +
                "De: " + str_de + "\n" +
                "Observaciones: " + str_observaciones + "\n\n";

        // As a side effect, also stores a JSON-like fragment of the parcel fields in
        // json_encomienda.
        json_encomienda = ",\"motorista\":\""+str_motorista+"\",\"de\":\""+str_de+"\",\"para\":\""+str_para+"\",\"observaciones\":\""+str_observaciones+"\"";


        // The single Descuento line shows the courtesy amount when it is above zero, otherwise the
        // senior discount.
        String str_descuento = Cobros.moneda(String.valueOf(dbl_cortesia > 0 ? dbl_cortesia : dbl_descuento));

        currency.getInstance();
        // Total written out in words for the SON line.
        String totalLetras = currency.convertir(total);


        String precio = "Descripcion:\n"+Cobros.producto+"\n\n" +
                " Sub Total            "+Cobros.moneda(String.valueOf(subtotal))+"\n" +
                " Descuento            "+(str_descuento)+"\n" +
                " Importe exonerado    "+currency.getInstance().getCurrency()+"0.00\n" +
                " Importe excento      "+currency.getInstance().getCurrency()+"0.00\n" +
                " Importe gravado 15%  "+currency.getInstance().getCurrency()+"0.00\n" +
                " Importe gravado 18%  "+currency.getInstance().getCurrency()+"0.00\n" +
                " I.S.V. 15%           "+Cobros.moneda(String.valueOf(impuesto))+"\n" +
                " I.S.V. 18%           "+currency.getInstance().getCurrency()+"0.00\n" +
                "Total a pagar         "+ Cobros.moneda(String.valueOf(total))+"\n" +
                "SON: " + totalLetras+"\n";

        // Courtesy is checked last, so its label replaces the senior one, and the senior label
        // also needs a positive total. For example, descuento 1 with cortesia 1 gives total 0 and
        // prints the CORTESIA label.
        String label = "";

        if( descuento > 0 && total>0 ){
            label ="--------TERCERA EDAD--------\n\n";
        }

        if( cortesia > 0 ){
            label ="----------CORTESIA----------\n\n";
        }


        String str_final ="" +
                "Salida: "+fecha+"\n" +
                ""+label+"Este boleto solo es valido por el dia de hoy. Visitenos en\n" +
                "www.boletos.example\n" ;

        String destinotxt = "Destino: "+destino+"\n";
        String tracking  = "\nCodigo de seguimiento:\n"+codigo+"\n";


        res += str_cai +
                etiqueta+
                encomienda+ destinotxt +
                precio+
                str_final+tracking;

        return res;
    }

    /**
     * Rounds half up through BigDecimal.valueOf, which works from the double's shortest decimal
     * text. So redondear(2.345, 2) gives 2.35, where rounding 2.345 * 100 as a binary value could
     * give 2.34. Negative places throw IllegalArgumentException.
     */
    public static double redondear(double value, int places){
        if (places < 0) throw new IllegalArgumentException();
        BigDecimal bd = BigDecimal.valueOf(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }
}
