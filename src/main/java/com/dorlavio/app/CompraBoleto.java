/*
 * Fragment screen where a seller confirms a ticket sale for the product picked on the Cobros
 * screen, with an optional senior discount of 25% or a courtesy that waives the whole price, then
 * prints the ticket on the POS printer and stores the sale. onViewCreated reads Cobros.productos
 * and the selected destination, and wires the switches that set the static descuento and cortesia.
 * The accept button runs eventoClickPrecio, which computes subtotal and total into static fields.
 * It then prints through imprimir (a plain numbered ticket) or imprimir_cai (invoice text from
 * getPrecio), depending on whether BaseDeDatos.cai is empty, inserts the purchase and returns to
 * Cobros. The printing methods take the sale from those static fields, so they only give correct
 * output after eventoClickPrecio has filled them.
 */
package com.dorlavio.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.google.zxing.WriterException;
import com.dorlavio.app.addons.currency;
import com.dorlavio.app.addons.customer_tax;
import com.dorlavio.app.addons.tropicalization;
import com.dorlavio.app.utils.QRGenerator;
import com.dorlavio.app.utils.SunmiPrintHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import vpos.apipackage.PosApiHelper;

/**
 * The sale in progress lives in static fields so the printing methods and getPrecio can read it
 * without parameters. These values outlive a fragment instance, which is why onViewCreated zeroes
 * the discount fields.
 */
public class CompraBoleto extends Fragment {
    public static Context contexto;
    public static Fragment esto;
    public static String fecha;
    /**
     * Product row taken from Cobros.productos: index 0 is passed to insertarCompra, index 1 is
     * shown as the name and index 2 is the price as a decimal string.
     */
    public static String[] producto;
    public static String precio;
    public static double total;
    /**
     * Invoice number, element 6 of the CAI row, or empty when BaseDeDatos.cai is empty.
     */
    public static String factura;
    /**
     * Ticket number stored with the sale: one more than the first value from getContador when no
     * CAI is set, otherwise element 0 of the CAI row. imprimir parses it as an int.
     */
    public static String contador;
    public static long idCompra = 0;
    /**
     * Discount amount: 25% of the price while the senior switch is on. eventoClickPrecio replaces
     * it with the full price when cortesia is set.
     */
    public static double descuento;
    public static double subtotal;
    public static double impuesto;
    /**
     * Full list price while the courtesy switch is on, else 0. Any positive value forces the total
     * to 0.
     */
    public static double cortesia;
    static ArrayList<String[]> contadorA;
    /**
     * Row from getCAI. Indexes 0, 5, 6, 7 and 9 are read for counter, range start, invoice number,
     * range end and issue deadline.
     */
    static String[] cai;

    Button btnCancelarComprarBoleto;

    Button btnComprarBoleto;

    Switch sw_es_tercera_edad;
    Switch sw_es_cortesia;

    LinearLayout ll_es_tercera_edad;
    LinearLayout ll_es_cortesia;

    /**
     * Becomes true only when initPosApi finishes without any error.
     */
    private boolean esPOS = false;
    PosApiHelper posApiHelper = null;
    /**
     * Selected destination, printed on the ticket and stored with the sale.
     */
    String destino = "";

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.comprar_boleto, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Kept static so later toasts, the database helper in eventoClickPrecio and getPrecio can
        // use it.
        contexto = getContext();

        // Reset on every display because these static values would otherwise carry the previous
        // sale's discount into this one.
        descuento = 0; //es tercera edad
        total = 0;

        cortesia = 0;

        Toast.makeText(contexto,"De clic en aceptar para guardar el boleto, clic en cancelar para volver a la pantalla anterior.", Toast.LENGTH_LONG).show();

        //Se obtiene el producto objeto con el que se esta trabajando
        producto = Cobros.productos;

        // Without a product there is nothing to sell, so the screen returns to Cobros. The return
        // stops the setup below, which indexes producto.
        if ((producto == null)){
            System.out.println("No hay un producto relacionado");
            NavHostFragment.findNavController(CompraBoleto.this)
                .navigate(R.id.action_compraBoleto_to_cobros);
            return;
        }
        destino = Cobros.destinos.getSelectedItem().toString();

        // Prepares the POS printer before any button can trigger printing.
        this.initPosApi();

        final TextView txtProductoCompra = (TextView) getActivity().findViewById(R.id.txtProductoCompra);
        final TextView txtProductoPrecio = (TextView) getActivity().findViewById(R.id.txtProductoPrecio);
        this.btnComprarBoleto = (Button) getActivity().findViewById(R.id.btnAceptarBoleto);
        this.btnCancelarComprarBoleto  = (Button) getActivity().findViewById(R.id.btnCancelarBoleto);

        Button btnRTN  = (Button) getActivity().findViewById(R.id.btn_rntcliente_boleto);

        this.sw_es_tercera_edad = (Switch) getActivity().findViewById(R.id.sw_es_tercerar_edad_boleto);
        this.sw_es_cortesia = (Switch) getActivity().findViewById(R.id.sw_es_cortestia_boleto);

        this.ll_es_tercera_edad = (LinearLayout) getActivity().findViewById(R.id.ll_tercera_edad);
        this.ll_es_cortesia = (LinearLayout) getActivity().findViewById(R.id.ll_cortesia);

        txtProductoCompra.setText(producto[1]);
        txtProductoPrecio.setText(Cobros.moneda(producto[2]));

        // The RTN button leads to the customer tax screen. It is shown only when a CAI is
        // configured, because the customer name and RTN appear only on the CAI invoice built by
        // getPrecio.
        if(BaseDeDatos.cai.equals("")) {
            btnRTN.setVisibility(View.INVISIBLE);
        }else {
            btnRTN.setVisibility(View.VISIBLE);
        }

        sw_es_tercera_edad.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sw_es_tercera_edad.isChecked()) {
                    ll_es_tercera_edad.setBackgroundColor(Color.parseColor("#00d600"));
                    // Example: price 150.00 gives descuento 37.5, and eventoClickPrecio later
                    // computes a total of 112.5.
                    double subTotal = Double.parseDouble(producto[2]);
                    descuento = redondear(subTotal * 0.25, 2);
                } else {
                    ll_es_tercera_edad.setBackgroundColor(Color.parseColor("#E3F1F3"));
                    descuento = 0;
                }

            }
        });

        sw_es_cortesia.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sw_es_cortesia.isChecked()) {
                    ll_es_cortesia.setBackgroundColor(Color.parseColor("#00d600"));
                    // The courtesy amount equals the whole price; eventoClickPrecio then treats it
                    // as the discount.
                    cortesia = Double.parseDouble(producto[2]);
                } else {
                    ll_es_cortesia.setBackgroundColor(Color.parseColor("#E3F1F3"));
                    cortesia = 0;
                }

            }
        });

        this.btnComprarBoleto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eventoClickPrecio();
            }
        });

        this.btnCancelarComprarBoleto.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                System.out.println("Cancelando la compra del boleto");
                // Returns to Cobros without printing or storing anything.
                NavHostFragment.findNavController(CompraBoleto.this)
                    .navigate(R.id.action_compraBoleto_to_cobros);
            }
        });

        btnRTN.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                System.out.println("Cancelando la compra del boleto");
                // Customer data entered on the RTN screen reaches getPrecio through the
                // customer_tax instance.
                NavHostFragment.findNavController(CompraBoleto.this)
                        .navigate(R.id.action_compraBoleto_to_RTNCliente);
            }
        });

    }

    /**
     * Powers the printer and sets the default font. If SysSetPower throws, posApiHelper stays null
     * and imprimir returns early. A missing class or native library is caught here, so the screen
     * still opens without a printer.
     */
    public void initPosApi(){
        try {
            PosApiHelper.getInstance().SysSetPower(1);
            this.posApiHelper = PosApiHelper.getInstance();
            this.posApiHelper.PrintInit(2, 12, 8, 0x33);
            esPOS = true;
        }catch (java.lang.NoClassDefFoundError nce){
            // esPOS is not changed here, so it keeps its previous value.
            System.out.println("[57]: No se encontro la libreria PosApiHelper");
        }catch (java.lang.UnsatisfiedLinkError ulink){
            esPOS = false;
            System.out.println("CompraBoleto [61]: El error fue una UnsatisfiedLinkError");
        }catch (Exception ex){
            esPOS = false;
        }
    }

    /**
     * Runs on accept. It computes the amounts, prints, stores the sale and navigates back. The
     * printing steps read the static fields set at the start of this method, so those assignments
     * must come first.
     */
    public void eventoClickPrecio(){
        try {
            System.out.println("Comprando boleto");

            BaseDeDatos bd = new BaseDeDatos(CompraBoleto.this.getContext());
            // Timestamp in year-month-day hour:minute:second form. The same string goes on the
            // printout, into the QR and into the stored row.
            String formato = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat sdf = new SimpleDateFormat(formato);
            Date date = new Date();
            String fechaFinal = sdf.format(date);
            CompraBoleto.fecha = fechaFinal;
            CompraBoleto.precio = CompraBoleto.producto[2];

            CompraBoleto.subtotal = CompraBoleto.redondear(Double.parseDouble(CompraBoleto.precio),2);
            CompraBoleto.impuesto = 0;

            // A courtesy overrides any senior discount, so the descuento stored with the sale
            // equals the full price.
            if(cortesia > 0){
                CompraBoleto.descuento = cortesia;
            }else {
                CompraBoleto.descuento = CompraBoleto.descuento;
            }

            // Example: subtotal 150 with a senior discount of 37.5 gives 112.5. With cortesia at
            // 150 the total is 0, whatever descuento holds.
            CompraBoleto.total = redondear(((cortesia > 0) ? 0 : (subtotal * 1) - descuento), 2);

            System.out.println("El valor del cai es: \""+BaseDeDatos.cai+"\"");

            try {

                // An empty CAI selects the plain ticket with a local counter; otherwise the CAI
                // row supplies counter and invoice number for the fiscal invoice.
                if (BaseDeDatos.cai.equals("")) {

                    BaseDeDatos BD = new BaseDeDatos(CompraBoleto.contexto);
                    CompraBoleto.contadorA = BD.getContador();
                    // Example: if the first column of the first counter row is 41, this sale gets
                    // number 42.
                    CompraBoleto.contador = "" + (Integer.parseInt(CompraBoleto.contadorA.get(0)[0]) + 1);
                    CompraBoleto.factura = "";

                    this.imprimir(CompraBoleto.precio, CompraBoleto.fecha);
                }else {
                    CompraBoleto.cai = bd.getCAI(false);
                    CompraBoleto.contador = CompraBoleto.cai[0];
                    CompraBoleto.factura = CompraBoleto.cai[6];
                    imprimir_cai();
                }
            }catch (Exception e){
                e.printStackTrace();
                System.out.println("CompraBoleto [93]: Muestra el error aqui");
            }

            // The sale is stored whether or not printing succeeded, and idCompra keeps the value
            // insertarCompra returns.
            CompraBoleto.idCompra = bd.insertarCompra(producto[0], CompraBoleto.subtotal, CompraBoleto.descuento, CompraBoleto.cortesia, CompraBoleto.impuesto, CompraBoleto.total,
                    CompraBoleto.fecha, null, CompraBoleto.contador, CompraBoleto.factura, destino);

            NavHostFragment.findNavController(CompraBoleto.this)
                .navigate(R.id.action_compraBoleto_to_cobros);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Prints tp.getCopias() copies of the plain ticket. Each copy restarts from the list price
     * because the discount branch below overwrites precio.
     */
    public void imprimir(String precio, String fecha) throws JSONException, WriterException {
        tropicalization tp = new tropicalization();
        String precioLista = precio;
        for(int cop=0; cop < tp.getCopias(); cop++) {
        precio = precioLista; //Cada copia empieza con el precio de lista
        // An empty or "0.00" list price ends the whole method, so no copy prints. A price written
        // as "0" or "0.0" does not match and still prints.
        if((precio.equals(""))||(precio.equals("0.00"))){
            return;
        }
        if (this.posApiHelper == null) {
            System.out.println("posApiHelper es nulo");
            return;
        }

            // When the Loprod flag is set, an extra header is printed in a large font as its own
            // print job before the normal font is restored.
            if(tropicalization.getInstance().getIsLoprod()) {
                posApiHelper.PrintInit(2, 24, 24, 0x33);
                posApiHelper.PrintStr("     ETEMUF\n");
                posApiHelper.PrintStart();
            }
        // A missing printer class or native library shows a toast and abandons the remaining
        // copies.
        try {
            posApiHelper.PrintInit(2, 12, 8, 0x33);

        } catch (java.lang.NoClassDefFoundError nce) {
            System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!! Error definicion de clases");
            Toast.makeText(contexto, "NoClassDefFoundError: " + nce.toString(), Toast.LENGTH_LONG).show();
            return;

        } catch (java.lang.UnsatisfiedLinkError n) {
            System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!! Error no encuentra la libreria del POS Smart");
            Toast.makeText(contexto,"[184]: UnsatisfiedLinkError",Toast.LENGTH_LONG).show();
            return;
        }

        posApiHelper.PrintStr("\n"+BaseDeDatos.producto+" \n");
        posApiHelper.PrintStr(BaseDeDatos.empresa+"\n");
        posApiHelper.PrintStr(fecha + "\n    ");
        posApiHelper.PrintStr("Usuario: " + BaseDeDatos.usuario + "\n");
        posApiHelper.PrintStr("\n");
        // %010d pads the counter to ten digits, so 42 becomes 0000000042. A non-numeric counter
        // throws NumberFormatException, which eventoClickPrecio catches.
        posApiHelper.PrintStr("# " + String.format("%010d", Integer.parseInt(CompraBoleto.contador)) + "\n");
        posApiHelper.PrintStr("\n");
        // BaseDeDatos.esTerminal picks between the parcel text and the valid-today notice.
        posApiHelper.PrintStr((BaseDeDatos.esTerminal) ? "Envio de paquete\n\n" : "Este boleto solo es valido por el dia de hoy. Visitenos en\n\n");
        posApiHelper.PrintStr("www.empresa-boletos.example\n");
        posApiHelper.PrintStr("\n");

        // ".00" is added only when there is no dot after the first character: "150" becomes
        // "150.00", "150.5" stays as is.
        precio += (precio.indexOf(".") > 0) ? "" : ".00";
            // Subtotal and discount lines print only when one applies. The discount shown is
            // cortesia when set, else descuento.
            if((descuento > 0 ) || (cortesia > 0)) {
                posApiHelper.PrintStr("Sub Total: " + currency.getInstance().getCurrency() + precio);
                String cadenaDescuento = currency.getInstance().getCurrency() + String.valueOf(redondear(((cortesia > 0) ? cortesia : descuento), 2));
                posApiHelper.PrintStr("Descuento: " + cadenaDescuento);
                // From here on, until the next copy, precio holds the discounted total, with a
                // leading space and no forced two decimals (for example " 112.5"). The Total line,
                // the amount in words and the QR all use it. Double.parseDouble ignores the
                // leading space.
                precio = " " + String.valueOf(redondear(total, 2));
            }
            // With a courtesy the total is 0, so the total > 0 check keeps the senior banner off a
            // courtesy ticket, even though descuento also holds the price then.
            if (descuento > 0) {
                if (total > 0) {
                    posApiHelper.PrintStr("\n--------TERCERA EDAD--------\n");
                }
            }
            if (cortesia > 0) {
                posApiHelper.PrintStr("\n----------CORTESIA----------\n");
            }
            posApiHelper.PrintStr("Total: "+currency.getInstance().getCurrency()+precio+"\n");
        currency q= currency.getInstance();
        // Whenever a discount applied, the value passed to convertir is the discounted total, not
        // the list price.
        String totalADecir=q.convertir((Double.parseDouble(precio)));
        posApiHelper.PrintStr("SON: "+totalADecir+"\n");
        posApiHelper.PrintStr("Destino: " + destino);
        // The QR carries date, product, printed price, ticket counter, user id and type as JSON.
        JSONObject ticket = new JSONObject();
        ticket.put("fecha",fecha);
        ticket.put("producto",BaseDeDatos.producto);
        ticket.put("precio",precio);
        ticket.put("ticket",CompraBoleto.contador);
        ticket.put("usuario",BaseDeDatos.idusuario);
        ticket.put("tipo",  "pasaje");

        Bitmap bMap = QRGenerator.generateQRCode(ticket.toString(), 250, 250,'L');
        posApiHelper.PrintBmp(bMap);
        posApiHelper.PrintStr("\n");
        posApiHelper.PrintStr("- - - - - - - -");
        posApiHelper.PrintStr("\n\n\n\n\n\n");
        // The second copy (cop 1) gets a COPIA banner and extra paper feed; every other copy gets
        // a dashed separator.
        if(cop==1) {
            posApiHelper.PrintStr("\n--------COPIA--------\n\n\n");
            posApiHelper.PrintStr("\n\n\n\n\n\n");

        } else {
            posApiHelper.PrintStr("----------------");

            posApiHelper.PrintStr("\n\n\n\n");
        }


        posApiHelper.PrintStart();
            // Customer name and RTN are cleared after each copy, so they do not carry into the
            // next sale.
            customer_tax cTax =customer_tax.getInstance();
            cTax.setCustomerName("");
        cTax.setCustomerTaxRegistration("");
        }
    }
    /**
     * Prints tp.getCopias() copies of the invoice text from getPrecio. Its QR uses the invoice
     * number as the ticket and the static precio field.
     */
    public void imprimir_cai() throws JSONException, WriterException {

        tropicalization tp = new tropicalization();
        for(int cop=0; cop < tp.getCopias(); cop++) {

            if(tropicalization.getInstance().getIsLoprod()) {
                posApiHelper.PrintInit(2, 24, 24, 0x33);
                posApiHelper.PrintStr("     ETEMUF\n");
                posApiHelper.PrintStart();
            }
            try {
                posApiHelper.PrintInit(2, 12, 8, 0x33);

            } catch (java.lang.NoClassDefFoundError nce) {
                System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!! Error definicion de clases");
                Toast.makeText(CompraEncomienda.contexto, "NoClassDefFoundError: " + nce.toString(), Toast.LENGTH_LONG).show();
                return;

            } catch (java.lang.UnsatisfiedLinkError n) {
                System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!! Error no encuentra la libreria del POS Smart");
                Toast.makeText(CompraEncomienda.contexto, "[184]: UnsatisfiedLinkError", Toast.LENGTH_LONG).show();
                return;
            }

            // The invoice text is rebuilt for each copy from the current static fields and
            // customer_tax.
            posApiHelper.PrintStr(getPrecio());
            posApiHelper.PrintStr("\n             ");

            // Generar codigo QR
            JSONObject ticket = new JSONObject();
            ticket.put("fecha", fecha);
            ticket.put("producto", BaseDeDatos.producto);
            // This is the static field set in eventoClickPrecio, the list price string, not the
            // discounted total.
            ticket.put("precio", precio);
            ticket.put("ticket", CompraBoleto.factura);
            ticket.put("usuario", BaseDeDatos.idusuario);
            ticket.put("tipo", "pasaje");

            Bitmap bMap = QRGenerator.generateQRCode(ticket.toString(), 250, 250, 'L');
            posApiHelper.PrintBmp(bMap);
            posApiHelper.PrintStr("\n");
            posApiHelper.PrintStr("\n\n\n\n\n\n");
            // A different font is set for the end marker of each copy.
            posApiHelper.PrintSetFont((byte) 3, (byte) 3, (byte) 0x33);
            // Same copy rule as imprimir: the second copy gets the COPIA banner and the others a
            // separator.
            if (cop == 1) {
                posApiHelper.PrintStr("\n--------COPIA--------\n\n\n");
                posApiHelper.PrintStr("\n\n\n\n\n\n");

            } else {
                posApiHelper.PrintStr("----------------");

                posApiHelper.PrintStr("\n\n\n\n");
            }
            posApiHelper.PrintStart();
        }

    }

    /**
     * Builds the CAI invoice text from the static sale fields, the cai row and customer_tax. It
     * needs cai, factura, fecha, subtotal, descuento and total to be set by eventoClickPrecio
     * first.
     */
    public String getPrecio(){
        customer_tax cTax =customer_tax.getInstance();
        BaseDeDatos database = new BaseDeDatos(CompraBoleto.contexto);
        String str_cai = "";
        str_cai += ""+BaseDeDatos.empresa+"\n" +
                "Direccion: "+BaseDeDatos.direccion+"-Telefono: "+BaseDeDatos.telefonos+"-Correo: "+BaseDeDatos.correo+"\n" +
                "CAI: "+BaseDeDatos.cai+
                "\nRTN: "+BaseDeDatos.rtn+"\n" +
                "Fecha limite de emision: "+cai[9];


        str_cai += "\nRango autorizado: "+cai[5]+" al "+cai[7]+"\n" +
                "Factura: "+CompraBoleto.factura+"\n" +
                "Fecha: "+CompraBoleto.fecha+"\n" +
                "Usuario: "+BaseDeDatos.usuario+"\n" +
                "Cliente: "+((cTax.getCustomerName().equals(""))?"Consumidor final":cTax.getCustomerName()) +"\n" +
                "RTN: "+((cTax.getCustomerTaxRegistration().equals(""))?" -- ":cTax.getCustomerTaxRegistration()) +
                "No. Ord. de Compra Extenta:\n" +
                "No. Const. de Reg. de Exonerado:\n" +
                "No. Reg. de la SAG:\n";
       currency q= currency.getInstance();
        // The SON line uses the final total, so a courtesy invoice converts 0.
        String totalADecir=q.convertir((CompraBoleto.total));
        str_cai +="" +
                "Descripcion:" + Cobros.producto + "\n" +
                " Sub Total            "+Cobros.moneda(String.valueOf(CompraBoleto.subtotal)) +"\n" +
                " Descuento            "+ Cobros.moneda(String.valueOf((cortesia > 0 )?CompraBoleto.subtotal:CompraBoleto.descuento)) +"\n" +
                " Importe exonerado    "+currency.getInstance().getCurrency()+"0.00\n" +
                " Importe excento      "+ Cobros.moneda(String.valueOf((cortesia > 0 )?CompraBoleto.subtotal: (CompraBoleto.subtotal - CompraBoleto.descuento))) +"\n" +
                " Importe gravado 15%  "+currency.getInstance().getCurrency()+"0.00\n" +
                " Importe gravado 18%  "+currency.getInstance().getCurrency()+"0.00\n" +
                " I.S.V. 15%           "+currency.getInstance().getCurrency()+"0.00\n" +
                " I.S.V. 18%           "+currency.getInstance().getCurrency()+"0.00\n" +
                "Total a pagar         "+ Cobros.moneda(String.valueOf(CompraBoleto.total))+"\n" +
                "Destino: " + destino +"\n"+
                "SON: "+totalADecir+"\n";


        String str_final = "www.empresa-boletos.example";
        // Same banner rule as imprimir: the senior banner needs a positive total, and a courtesy
        // replaces it.
        if (descuento > 0) {
            if (total > 0) {
                str_final = "--------TERCERA EDAD--------\nwww.empresa-boletos.example";
            }
        }
        if (cortesia > 0) {
            str_final = "----------CORTESIA----------\nwww.empresa-boletos.example";
        }

        str_cai += str_final;

        return str_cai;
    }

    /**
     * Rounds half up to the given number of decimals and rejects a negative digit count.
     * BigDecimal.valueOf starts from the double's shortest decimal text, so 2.675 rounds to 2.68
     * and 0.125 to 0.13.
     */
    public static double redondear(double numero, int digitos) {
        if (digitos < 0) {
            throw new IllegalArgumentException();
        }
        BigDecimal bd = BigDecimal.valueOf(numero);
        return bd.setScale(digitos, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Prints a shorter ticket through SunmiPrintHelper: product, company, date, a large price and
     * a QR whose JSON is built by string concatenation. Any exception is shown both in the product
     * name view and in a toast.
     */
    public void imprimir_en_sunmiv2(String precio, String fecha){
        System.out.println("#### Iniciando el sunmiv2");
        try {

            SunmiPrintHelper.getInstance().printText(BaseDeDatos.producto+"\n", 38, false,false);

            SunmiPrintHelper.getInstance().printText(BaseDeDatos.empresa+"\n\n", 40, true,false);

            SunmiPrintHelper.getInstance().printText("   "+fecha, 30, false,false);

            SunmiPrintHelper.getInstance().printText("\n         \n", 14, false,false);

            SunmiPrintHelper.getInstance().printText("   "+precio, 80, false,false);

            SunmiPrintHelper.getInstance().printText("         \n", 14, false,false);

            SunmiPrintHelper.getInstance().printText("             ", 14, false,false);
            SunmiPrintHelper.getInstance().printQr("{\"fecha\":\""+fecha+"\",\"Usuario:\":\""+BaseDeDatos.usuario+"\",\"producto\":\""+BaseDeDatos.producto + "\",\"precio\":\""+precio+"\",\"empresa\":\""+BaseDeDatos.empresa+"\"}", 4, 1);

            SunmiPrintHelper.getInstance().printText("Boleto solo es valido por el dia de hoy.\n", 30, false,false);
            SunmiPrintHelper.getInstance().printText("Visitanos en www.empresa-boletos.example", 30, false,false);

            SunmiPrintHelper.getInstance().feedPaper();

            System.out.println("CompraBoleto[192]: Termino de imprimir en el sunmi");
        }catch (Exception e){
            System.out.println("CompraBoleto [192]: Muestra el error en el sunmi");
            TextView txtProducto = (TextView) getActivity().findViewById(R.id.txtProductoCompra);
            txtProducto.setText(e.toString());

            Toast.makeText(contexto,"203: Error: "+e.toString(), Toast.LENGTH_LONG).show();

        }

    }
}
