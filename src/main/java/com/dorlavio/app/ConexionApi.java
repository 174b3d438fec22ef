/*
 * Wraps the app's HTTP calls to one server whose base address is held in urlprincipal, and turns
 * local rows into JSON payloads for it. The sync methods (enviarAbordaje, the two encomienda
 * methods and the two sale methods) map each String[] row to a JSON object by column position, add
 * the user, device and device timestamp, and post the result through consultaAJAX to the api.php
 * endpoint. Each sync method checks the server's "mensaje" text against one exact phrase before
 * returning data, and returns null otherwise. The other methods query order and user endpoints
 * under wp-json, either with the static key and secret as query parameters or with a Basic
 * Authorization header, and log heavily to standard output. The two Base64 helpers at the end are
 * a matching encode/decode pair.
 */
package com.dorlavio.app;

import android.util.Base64;
import android.widget.EditText;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexionApi {

    /**
     * Base address shared by every request in this class; it is public and mutable, so a change
     * made anywhere redirects all later calls.
     */
    static public String urlprincipal = "https://transportes.example/";

    /**
     * These two values go into the query string as consumer_key and consumer_secret in getJSONx,
     * enviarTickenOnline, getOrden and getJSON2, so they appear in the full URL of those requests.
     */
    private static String llave = "ck_your_consumer_key";
    private static String secreto = "cs_your_consumer_secret";

    //Obtiene un JSONArray; pasar los valores con un = por ejemplo asiento=numero
    public static JSONArray getJSONx(String busqueda, String codigos) throws IOException, JSONException {
        System.out.println(urlprincipal + busqueda + "?" + codigos);
        // The extra parameters are joined to the caller's codigos with "&". For example, busqueda
        // "x.php" and codigos "asiento=5" give "x.php?asiento=5&consumer_key=…&consumer_secret=…".
        URL url = new URL(urlprincipal + busqueda + "?" + codigos + (codigos == "" ? "" : "&") + "consumer_key=" + llave + "&consumer_secret=" + secreto);

        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestMethod("POST");
        // Timeouts are in milliseconds: the connection gets 15 seconds to open and each read gets
        // 10 seconds; a timeout surfaces as an IOException to the caller.
        urlConnection.setReadTimeout(10000);
        urlConnection.setConnectTimeout(15000);
        urlConnection.setDoOutput(true);
        urlConnection.connect();

        // The body is read line by line. contenido joins the lines with no separator and is what
        // gets parsed, while sb keeps the line breaks and is only printed.
        BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
        StringBuilder sb = new StringBuilder();
        String line;
        String contenido = "";
        while ((line = br.readLine()) != null) { //Lee el objeto que retorna php
            contenido += line;
            sb.append(line + "\n");
        }
        System.out.println(contenido);
        br.close();
        String jsonString = sb.toString();
        System.out.println("JSON: " + jsonString);

        JSONArray ja = null;
        try {
            // If the body is not a JSON array (for example, a JSON object or an error page), the
            // exception is printed and null is returned, so callers must check for null.
            ja = new JSONArray(contenido);
        } catch (JSONException je) {
            je.printStackTrace();
        }

        return ja;
    }

    /**
     * Builds one ticket object per boarding row, wraps them with fields from the control row, and
     * posts the bundle. The result is the parsed "respuesta" of the server reply, or null when
     * there is no reply, the message differs, or the reply cannot be parsed.
     */
    public JSONObject enviarAbordaje(String[] control, ArrayList<String[]> abordajes, String idproducto){
        JSONArray ja = new JSONArray();

        /**
         * I	        idabordaje (idcompra)
         * II	        fecha
         * III 	    total
         * IV	    ticket
         * V	        abordaje
         * VI	        idcontrol_abordaje
         * VII	        producto
         * VIII	    idusuario
         * IX         tipo
         */

        Date ahora = new Date();
        // The device's local time in this pattern becomes fecha_dispositivo, so the server
        // receives the phone's clock, not its own.
        SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String fecha = d.format(ahora);

        for (int i = 0; i < abordajes.size(); i++) {
            JSONObject elemento = new JSONObject();
            // Keys depend only on the column position: 0 through 8 map to the nine labels in the
            // comment above. A row longer than nine values has its extra values dropped, and a
            // shorter row simply yields fewer keys.
            for (int j = 0; j < abordajes.get(i).length; j++) {
                String etiqueta = "";
                switch (j) {
                    case 0:
                        etiqueta = "idabordaje";
                        break;
                    case 1:
                        etiqueta = "fecha";
                        break;
                    case 2:
                        etiqueta = "total";
                        break;
                    case 3:
                        etiqueta = "ticket";
                        break;
                    case 4:
                        etiqueta = "abordaje";
                        break;
                    case 5:
                        etiqueta = "idcontrol_abordaje";
                        break;
                    case 6:
                        etiqueta = "producto";
                        break;
                    case 7:
                        etiqueta = "idusuario";
                        break;
                    case 8:
                        etiqueta = "tipo";
                        break;
                }

                try {
                    // Any position without a label leaves etiqueta empty; that value is skipped
                    // here rather than stored under an empty key.
                    if (!etiqueta.equals("")) {
                        elemento.put(etiqueta, abordajes.get(i)[j]);
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }

            }

            ja.put(elemento);
        }

        JSONObject datos = new JSONObject();
        try {

            //Accion, Producto, Propietario, Bus, Fecha del control
            datos.put("accion", "sincronizar abordaje");
            datos.put("idProducto", idproducto);
            // control must have at least seven entries, since positions 1, 4, 5 and 6 are read. A
            // shorter array throws inside this try, the remaining puts are skipped, and the partly
            // filled datos is still sent.
            datos.put("producto", control[4]);
            datos.put("propietario", control[5]);
            datos.put("bus", control[6]);
            datos.put("fechaControl", control[1]);
            datos.put("idusuario", BaseDeDatos.idusuario);
            datos.put("iddevice", MainActivity.idDevice);
            datos.put("tickets", ja);
            datos.put("fecha_dispositivo", fecha);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println(">>>>>Enviar datos al servidor: " + datos.toString());
        JSONObject res = consultaAJAX(datos);
        if (res == null) return null; //Sin respuesta del servidor
        try {
            System.out.println(">>>>>>Mensaje encontrado: " + res.getString("mensaje"));
            // The server's "mensaje" must match this phrase exactly, including case. A missing
            // "mensaje" key throws JSONException, which leads to null.
            if (res.getString("mensaje").equals("sincronizacion de abordaje finalizado")) {
                String respuesta = res.getString("respuesta");

                // "respuesta" is read as text and parsed a second time, so it must contain JSON
                // object text.
                JSONObject jo = new JSONObject(respuesta);
                return jo;
            } else {
                System.out.println("############# No hay resulado de sincronizacion");
                return null;
            }
        } catch (JSONException je) {
            je.printStackTrace();
            return null;
        }
    }

    /**
     * Does the same work as enviarAbordaje for parcel-control rows, with five positional columns
     * and no control-row fields, and it succeeds only on its own completion phrase.
     */
    public JSONObject enviarEncomiendasControl(ArrayList<String[]> encomiendas){
        JSONArray ja = new JSONArray();

        /**
         encomiendas (tabla)
         Orden    Etiqueta
         I         id de la tabla de control de encomiendas
         II        envia
         III       recibe
         IV        codigoseguimiento
         V         valor
         */

        Date ahora = new Date();
        SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String fecha = d.format(ahora);

        for (int i = 0; i < encomiendas.size(); i++) {
            JSONObject elemento = new JSONObject();
            // Only positions 0 to 4 have labels; any further columns in a row are ignored.
            for (int j = 0; j < encomiendas.get(i).length; j++) {
                String etiqueta = "";
                switch (j) {
                    case 0:
                        etiqueta = "idcontrolencomienda";
                        break;
                    case 1:
                        etiqueta = "envia";
                        break;
                    case 2:
                        etiqueta = "recibe";
                        break;
                    case 3:
                        etiqueta = "codigoseguimiento";
                        break;
                    case 4:
                        etiqueta = "valor";
                        break;
                }

                try {
                    if (!etiqueta.equals("")) {
                        elemento.put(etiqueta, encomiendas.get(i)[j]);
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }

            }

            ja.put(elemento);
        }

        JSONObject datos = new JSONObject();
        try {
            datos.put("accion", "sincronizar encomiendas control");
            datos.put("idusuario", BaseDeDatos.idusuario);
            datos.put("iddevice", MainActivity.idDevice);
            datos.put("encomiendas", ja);
            datos.put("fecha_dispositivo", fecha);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println(">>>>>Enviar datos al servidor: " + datos.toString());
        JSONObject res = consultaAJAX(datos);
        if (res == null) return null; //Sin respuesta del servidor
        try {
            System.out.println(">>>>>>Mensaje encontrado: " + res.getString("mensaje"));
            // This phrase differs from the ones used by enviarEncomiendas and enviarAbordaje, so
            // each method accepts only its own completion message.
            if (res.getString("mensaje").equals("sincronizacion de encomiendas control finalizado")) {
                String respuesta = res.getString("respuesta");

                JSONObject jo = new JSONObject(respuesta);
                return jo;
            } else {
                System.out.println("############# No hay resulado de sincronizacion");
                return null;
            }
        } catch (JSONException je) {
            je.printStackTrace();
            return null;
        }
    }

    /**
     * Posts full parcel rows to the server. It returns the parsed "respuesta" object on the
     * matching message and null in every other case.
     */
    public JSONObject enviarEncomiendas(ArrayList<String[]> encomiendas){
        JSONArray ja = new JSONArray();

        /**
         encomiendas (tabla)
         Orden    Etiqueta
         0        idencomienda
         1        idproducto
         2        envia
         3        recibe
         4        codigoseguimiento
         5        fechaenvio
         6        motorista
         7        estadoenvio
         8        valor
         9        pagado
         11       idcomprasinc
         */

        Date ahora = new Date();
        SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String fecha = d.format(ahora);

        for (int i = 0; i < encomiendas.size(); i++) {
            JSONObject elemento = new JSONObject();
            // Labels cover positions 0 to 9 and position 11. Position 10, and anything after 11,
            // gets no label and is not sent.
            for (int j = 0; j < encomiendas.get(i).length; j++) {
                String etiqueta = "";
                switch (j) {
                    case 0:
                        etiqueta = "idencomienda";
                        break;
                    case 1:
                        etiqueta = "idproducto";
                        break;
                    case 2:
                        etiqueta = "envia";
                        break;
                    case 3:
                        etiqueta = "recibe";
                        break;
                    case 4:
                        etiqueta = "codigoseguimiento";
                        break;
                    case 5:
                        etiqueta = "fechaenvio";
                        break;
                    case 6:
                        etiqueta = "motorista";
                        break; //Mensajero
                    case 7:
                        etiqueta = "estadoenvio";
                        break; //Estado encomienda
                    case 8:
                        etiqueta = "valor";
                        break;
                    case 9:
                        etiqueta = "pagado";
                        break;
                    case 11:
                        etiqueta = "idcomprasinc";
                        break;
                }

                try {
                    if (!etiqueta.equals("")) {
                        elemento.put(etiqueta, encomiendas.get(i)[j]);
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }

            }

            ja.put(elemento);
        }

        JSONObject datos = new JSONObject();
        try {
            datos.put("accion", "sincronizar encomiendas");
            datos.put("idusuario", BaseDeDatos.idusuario);
            datos.put("iddevice", MainActivity.idDevice);
            datos.put("encomiendas", ja);
            datos.put("fecha_dispositivo", fecha);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println(">>>>>Enviar datos al servidor: " + datos.toString());
        JSONObject res = consultaAJAX(datos);
        if (res == null) return null; //Sin respuesta del servidor
        try {
            System.out.println(">>>>>>Mensaje encontrado: " + res.getString("mensaje"));
            // Same check as the other sync methods, using the phrase for parcels.
            if (res.getString("mensaje").equals("sincronizacion de encomiendas finalizado")) {
                String respuesta = res.getString("respuesta");

                JSONObject jo = new JSONObject(respuesta);
                return jo;
            } else {
                System.out.println("############# No hay resulado de sincronizacion");
                return null;
            }
        } catch (JSONException je) {
            je.printStackTrace();
            return null;
        }
    }

    /**
     * Sends sale rows as tickets together with totals added up across every row. It returns the
     * parsed "resultado" from the first entry of the reply's "respuesta" array, or null.
     */
    public JSONObject enviarOrdenDeCompra(ArrayList<String[]> ventas) {
        JSONArray ja = new JSONArray();

        /** ORDEN DE LOS CAMPOS
         ventas (tabla)
         Orden     Etiqueta
         0	      idorden
         1	      idproducto
         2 	      fecha
         3	      valor
         4	      descuento
         6	      total
         10	      clientenombre
         11	      clienteidentidad
         12	      cortesia
         13	      destino
         * */

        double total = 0;
        // These accumulators start at zero and each adds up one numeric column across all rows.
        // For example, rows with valor 100 and 50, descuento 10 and 0, and total 90 and 50 give
        // subtotal 150, total_descuento 10 and total 140.
        double subtotal = 0;
        double cortesia = 0;
        double total_descuento = 0;
        Date ahora = new Date();
        SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String fecha = d.format(ahora);

        String destino = "";

        for (int i = 0; i < ventas.size(); i++) {
            JSONObject elemento = new JSONObject();
            // Double.parseDouble runs outside the try below. A non-numeric value in column 3, 4, 6
            // or 12 throws NumberFormatException, and a null value throws NullPointerException;
            // either one leaves this method before anything is sent. Columns 5, 7, 8 and 9 have no
            // label and are skipped.
            for (int j = 0; j < ventas.get(i).length; j++) {
                String etiqueta = "";
                switch (j) {
                    case 0:
                        etiqueta = "idorden";
                        break;
                    case 1:
                        etiqueta = "idproducto";
                        break;
                    case 2:
                        etiqueta = "fecha";
                        break;
                    case 3: //Subtotal
                        etiqueta = "valor";
                        subtotal += Double.parseDouble(ventas.get(i)[j]);
                        break;
                    case 4:
                        etiqueta = "descuento";
                        System.out.println("2342 Descuento: " + ventas.get(i)[j]);
                        total_descuento += Double.parseDouble(ventas.get(i)[j]);
                        break;
                    case 6: //Total
                        etiqueta = "total";
                        total += Double.parseDouble(ventas.get(i)[j]);
                        break;
                    case 10:
                        etiqueta = "clientenombre";
                        break;
                    case 11:
                        etiqueta = "clienteidentidad";
                        break;
                    case 12:
                        etiqueta = "cortesia";
                        cortesia += Double.parseDouble(ventas.get(i)[j]);
                        break;
                    case 13:
                        etiqueta = "destino";
                        break;
                }

                try {
                    if (!etiqueta.equals("")) {
                        elemento.put(etiqueta, ventas.get(i)[j]);
                        if (etiqueta.equals("destino")) {
                            // destino is overwritten for each row that has column 13, so the
                            // top-level destino is the last such row's value.
                            destino = ventas.get(i)[j];
                        }
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }

            }

            ja.put(elemento);
        }
        JSONObject datos = new JSONObject();
        try {
            System.out.println("========= Fecha; " + fecha + " Total descuento: " + total_descuento);
            datos.put("accion", "sincronizar las ventas");
            datos.put("idproducto", BaseDeDatos.idproducto);
            // "total" and "subtotal" both carry the sum of column 3, while the sum of column 6
            // goes to "total_real".
            datos.put("total", subtotal);
            datos.put("total_real", total);
            datos.put("subtotal", subtotal);
            datos.put("descuento", total_descuento);
            datos.put("cortesia", cortesia);
            datos.put("idusuario", BaseDeDatos.idusuario);
            datos.put("iddevice", MainActivity.idDevice);
            datos.put("destino", destino);
            datos.put("tickets", ja);
            datos.put("fecha_dispositivo", fecha);

            //Marca las compras enviadas con la fecha de sincronizacion
            BaseDeDatos bd = new BaseDeDatos(null);
            ArrayList<String[]> campos = new ArrayList<String[]>();
            campos.add(new String[]{"fechasincronizado", fecha});
            int iniciados = 0;
            // The marking runs once per sale, with the fechasincronizado pair and a where clause
            // that matches the current user and the sale's column 0. It happens while the payload
            // is built, so it runs before the request and does not depend on the server's answer.
            for (int i = 0; i < ventas.size(); i++) {
                bd.setActualizar("compra", campos, "idusuario = ? and idcompra = ?", new String[]{BaseDeDatos.idusuario, ventas.get(i)[0]});
            }
            System.out.println("################## Las compras que fueron actualizas fueron " + iniciados);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println(">>>>>Enviar datos al servidor: " + datos.toString());
        JSONObject res = consultaAJAX(datos);
        if (res == null) return null; //Sin respuesta del servidor
        try {
            System.out.println(">>>>>>Mensaje encontrado: " + res.getString("mensaje"));
            if (res.getString("mensaje").equals("exito")) {
                // On success the reply must hold "respuesta" as an array whose first element has a
                // "resultado" field containing JSON object text. An empty array or a missing field
                // throws JSONException, which leads to null.
                String respuesta = res.getJSONArray("respuesta").getJSONObject(0).getString("resultado");
                JSONObject jo = new JSONObject(respuesta);
                return jo;
            } else {
                System.out.println("############# No hay resulado de sincronizacion");
                return null;
            }

        } catch (JSONException je) {
            je.printStackTrace();
            return null;
        }
    }

    /**
     * Sends sale rows with invoice fields, using a fixed column layout, and marks them locally. It
     * returns the server's whole reply object when the message matches, not a nested field.
     */
    public JSONObject enviarOrdenDeCompra_conCAI(ArrayList<String[]> ventas) {
        JSONArray ja = new JSONArray();

        /*
        v.idcompra, 0
        v.idproducto, 1
        v.fecha, 2
        valor, 3 subtotal
        ifnull(descuento,0) as descuento, 4
        impuesto, 5
        total, 6
        v.factura, 7
        v.contador, 8
        v.valores, 9
        ifnull(cli.Nombre_Cliente, '') as N_Cliente, 10
        ifnull(cli.ID_CLiente, '') as ID_CLiente, 11
        cli.IdCRtn, 12
        v.destino, 13
        ifnull(v.descuentos, '') as descuentos 14
        * */

        JSONObject datos = new JSONObject();
        Date ahora = new Date();
        SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String fecha = d.format(ahora);
        try {

            JSONArray tickets = new JSONArray();
            // Every row must have at least 15 columns, as listed in the comment above; column 12
            // is not read. A short row throws inside this try, so tickets is never added to datos,
            // and the marking loop does not run.
            for (int i = 0; i < ventas.size(); i++) {
                JSONObject jo = new JSONObject();
                String[] venta = ventas.get(i);

                jo.put("idcompra", venta[0]);
                jo.put("idproducto", venta[1]);
                jo.put("fecha", venta[2]);
                jo.put("valor", venta[3]);
                jo.put("descuento", venta[4]);
                jo.put("impuesto", venta[5]);
                jo.put("total", venta[6]);
                jo.put("factura", venta[7]);
                jo.put("contador", venta[8]);
                jo.put("valores", venta[9]);
                // A customer stored as "Consumidor final" is sent with an empty name and RTN, so
                // the server sees no customer for those rows.
                jo.put("clientenombre", venta[10].equals("Consumidor final")?"":venta[10]);
                jo.put("clientertn", venta[11].equals("Consumidor final")?"":venta[11]);
                jo.put("descuentos", venta[14]);
                jo.put("destino", venta[13]);
                jo.put("idrtn", BaseDeDatos.idrtn);

                tickets.put(jo);
            }

            // The server matches this action text exactly, so it must stay the same as the server
            // side.
            datos.put("accion", "sincronizar las ventas version 2203140959");
            datos.put("idusuario", BaseDeDatos.idusuario);
            datos.put("iddevice", MainActivity.idDevice);
            datos.put("tickets", tickets);
            datos.put("fecha_dispositivo", fecha);

            // Marking happens before consultaAJAX runs, using the same fecha that is sent as
            // fecha_dispositivo.
            BaseDeDatos bd = new BaseDeDatos(null);
            ArrayList<String[]> campos = new ArrayList<String[]>();
            campos.add(new String[]{"fechasincronizado", fecha});
            int iniciados = 0;
            for (int i = 0; i < ventas.size(); i++) {
                bd.setActualizar("compra", campos, "idusuario = ? and idcompra = ?", new String[]{BaseDeDatos.idusuario, ventas.get(i)[0]});
            }
            System.out.println("################## Las compras que fueron actualizas fueron " + iniciados);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println(">>>>>Enviar datos al servidor: " + datos.toString());
        JSONObject res = consultaAJAX(datos);
        if (res == null) return null; //Sin respuesta del servidor
        try {
            // The raw reply text is stored in a static field on Ventas, replacing any earlier
            // value, whether or not the message matches.
            Ventas.correo_mensaje = "Respuesta res: " + res.toString() + "\n\n";
            System.out.println(">>>>>>Mensaje encontrado: " + res.getString("mensaje"));
            if (res.getString("mensaje").equals("sincronizacion de ventas finalizada")) {

                // Unlike the other sync methods, this returns the whole reply, so callers read its
                // fields themselves.
                return res;
            } else {
                System.out.println("############# No hay resulado de sincronizacion");
                return null;
            }

        } catch (JSONException je) {
            je.printStackTrace();
            return null;
        }
    }

    /**
     * Posts the given object as a UTF-8 JSON body to the api.php path and parses the whole reply
     * as one JSON object. Every failure, including network errors, HTTP errors and a non-object
     * body, ends in null; the sync methods above treat null as no reply from the server.
     */
    public JSONObject consultaAJAX(JSONObject orden) {

        try {
            System.out.println("haciendo la consulta AJAX");

            System.out.println(orden.toString());
            URL url = new URL(urlprincipal + "localizacion/cliente/api.php");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true); //Mandar parametros
            conn.setDoInput(true); //leer resultado

            //Envio POST
            conn.connect();

            // The body has to be written and closed before the response code is requested, because
            // asking for the response ends the request side of the connection.
            DataOutputStream os = new DataOutputStream(conn.getOutputStream());
            os.write(orden.toString().getBytes("UTF-8"));
            os.flush();
            os.close();

            //Pregunta por el estado del envio del dato
            System.out.println("STATUS: " + String.valueOf(conn.getResponseCode()));
            System.out.println("MSG: " + conn.getResponseMessage());
            // getInputStream throws IOException for HTTP error statuses of 400 and above, so those
            // replies go to the outer catch and give null.
            BufferedReader httpResponseReader =
                    new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));
            if (conn.getResponseCode() != 200) {
                System.out.println("Se obtuvo una respuesta diferente:" + conn.getResponseCode() + ". No se pudo insertar el producto");
                if (conn.getResponseCode() == 201) {
                    System.out.println("Error, no se pudo autenticar el usuario");
                }
            }

            System.out.println("Objeto enviado");
            String lineRead;
            String total = "";
            System.out.println("Va a ver la respuesta del evento [187]");
            // Lines are joined with no separator, which is harmless for JSON because line breaks
            // between tokens are only whitespace.
            while ((lineRead = httpResponseReader.readLine()) != null) {
                total += lineRead;
            }
            System.out.println("Respuesta:\n\n" + total + "\n\n");
            conn.disconnect();

            try {
                // Parsing succeeds only when the body is a JSON object; an array reply also falls
                // through to null.
                JSONObject ja = new JSONObject(total);

                return ja;

            } catch (JSONException je) {
                je.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("ConexionApi [203]: Error al enviar el json al servidor");
        }


        return null;

    }

    /**
     * Marks an online order as used by posting a fixed payment_method_title to that order. It
     * returns true only when the reply echoes that exact title, and false on any I/O or parse
     * failure.
     */
    public boolean enviarTickenOnline(String idorden) {

        try {
            // The literal text "ticket utilizado" is the marker that conTicket and the check below
            // both compare against.
            String orden = "{\"payment_method_title\":\"ticket utilizado\"}";

            System.out.println("#####");
            System.out.println(orden);
            System.out.println("#####");

            // idorden is placed into the path as given, with no encoding, so it must already be
            // safe to use in a URL path.
            URL serverUrl = new URL(urlprincipal + "wp-json/wc/v3/orders/" + idorden + "?consumer_key=" + llave + "&consumer_secret=" + secreto);
            HttpURLConnection urlConnection = (HttpURLConnection) serverUrl.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.addRequestProperty("Content-Type", "application/json; charset=UTF-8");

            //Envio POST
            OutputStream os = urlConnection.getOutputStream();
            // The finally block flushes and closes the stream even when the write fails, so the
            // request goes on with a possibly empty body.
            try {
                os.write(orden.getBytes("UTF-8"));
            } catch (Exception e) {
                System.out.println("Error a escribir el write");
                e.printStackTrace();
            } finally {
                os.flush();
                os.close();
            }

            BufferedReader httpResponseReader =
                    new BufferedReader(
                            new InputStreamReader(urlConnection.getInputStream()));
            if (urlConnection.getResponseCode() != 200) {
                System.out.println("Se obtuvo una respuesta diferente:" + urlConnection.getResponseCode() + ". No se pudo insertar el producto");
                if (urlConnection.getResponseCode() == 201) {
                    System.out.println("Error, no se pudo autenticar el usuario");
                }
            }

            System.out.println("Se actualizo el producto");
            String lineRead;
            String total = "";
            System.out.println("Va a ver la respuesta del evento [243]");
            while ((lineRead = httpResponseReader.readLine()) != null) {
                System.out.println(lineRead);
                total += lineRead;
            }

            urlConnection.disconnect();

            try {
                JSONObject ja = new JSONObject(total);
                String idpro = ja.getString("id");
                String status = ja.getString("payment_method_title");
                System.out.println("----------------------------------------------------------> idproducto: " + idpro + " status: " + status);
                // A reply without "id" or "payment_method_title" throws JSONException and falls
                // through to false.
                if (status.equals("ticket utilizado")) {
                    return true;
                }
            } catch (JSONException je) {
                je.printStackTrace();
            }


            System.out.println("Lo que imprimio fue: _" + lineRead + "_");


        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        System.out.println("----------------------------------------------------------> Final sin resultado");
        return false;

    }

    /**
     * Fetches one order by its id and returns it as a JSON object. It returns null on I/O failure
     * or when the body is not a JSON object.
     */
    public JSONObject getOrden(String orden) {

        try {

            URL serverUrl = new URL(urlprincipal + "wp-json/wc/v3/orders/" + orden + "?consumer_key=" + llave + "&consumer_secret=" + secreto);
            HttpURLConnection urlConnection = (HttpURLConnection) serverUrl.openConnection();
            // The request is sent as a POST with no body; the response is read straight away, with
            // no timeouts set.
            urlConnection.setRequestMethod("POST");
            BufferedReader httpResponseReader =
                    new BufferedReader(
                            new InputStreamReader(urlConnection.getInputStream()));

            String lineRead;
            String contenido = "";
            while ((lineRead = httpResponseReader.readLine()) != null) {
                contenido += lineRead;
            }

            httpResponseReader.close();


            JSONObject jo = null;
            try {
                jo = new JSONObject(contenido);
            } catch (JSONException je) {
                je.printStackTrace();
            }


            return jo;

        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        return null;

    }

    //Muestra la información de un ticket creado online
    public String conTicket(JSONObject jo) {

        // Builds an HTML summary of an online ticket from an order object like the one getOrden
        // returns. Any JSONException, such as a missing key or fewer than five meta_data entries,
        // is printed and the method returns an empty string.
        String estado_del_ticket;
        String resultado = "";

        try {

            JSONObject object = (JSONObject) jo.get("billing");

            // Only the first line item is read. Its meta_data entries are taken by position as
            // seat, origin, destination, date and hour, so the server must keep that order.
            JSONArray line = (JSONArray) jo.get("line_items");
            System.out.println("Linea: " + line.length());
            System.out.println("Linea: " + line.toString());

            //Primero va a estar el producto
            JSONObject bus = (JSONObject) line.get(0);
            //asiento, desde, hasta, fecha, horas
            JSONArray data = (JSONArray) bus.get("meta_data");
            System.out.println("####Total de data: " + data.length());

            JSONObject asien = (JSONObject) data.get(0);

            JSONObject desde = (JSONObject) data.get(1);

            JSONObject hasta = (JSONObject) data.get(2);

            JSONObject fecha = (JSONObject) data.get(3);

            JSONObject horas = (JSONObject) data.get(4);

            // The shared static status on CamaraQR is set before the status check, so it is
            // updated even if a later lookup fails.
            CamaraQR.status = jo.get("payment_method_title").toString();
            estado_del_ticket = "";
            // The result has three cases. A completed order without the used marker shows "Puede
            // ser utilizado" in green. A completed order with the marker shows "ya fue utilizado"
            // in red. Any other order status shows "no ha sido pagado" in red.
            if (jo.get("status").toString().equals("completed")) {

                if (!jo.get("payment_method_title").toString().equals("ticket utilizado")) {
                    estado_del_ticket = "<b><span style=\"color:green\">Puede ser utilizado</span></b>";
                } else {
                    estado_del_ticket = "<b><span style=\"color:red\">El ticket ya fue utilizado</span></b>";

                }
            } else {
                estado_del_ticket = "<b><span style=\"color:red\">El ticket no ha sido pagado</span></b>";
            }


            // The string uses HTML tags and spans, so it is meant for a view that renders HTML
            // rather than plain text.
            resultado = "<br/><b>Ticket Online</b><br/>" +
                    "Estado: " + estado_del_ticket + "<br/>" +
                    "Bus: " + bus.get("name").toString() + "<br/>" +
                    "Asiento: " + asien.get("value").toString() + "<br/>" +
                    "Desde: " + desde.get("value").toString() + "<br/>" +
                    "Hasta: " + hasta.get("value").toString() + "<br/>" +
                    "Día de salida: " + fecha.get("value").toString() + "<br/>" +
                    "Hora: " + horas.get("value").toString() + "<br/>" +
                    "Total: " + jo.get("currency").toString() + " " + jo.get("total").toString() + "<br/>" +
                    "Notas del usuario: " + jo.get("customer_note").toString();

            System.out.println(resultado);


        } catch (JSONException je) {
            je.printStackTrace();
        }


        return resultado;
    }

    /**
     * Checks a user's credentials with a GET on the posts endpoint using Basic authentication. It
     * returns true only on status 200 and false for 201, other statuses and I/O errors.
     */
    public Boolean autenticarUsuario(String usuario, String clave) {

        String usernameColonPassword = usuario + ":" + clave;
        byte[] bytes = usernameColonPassword.getBytes();
        Boolean b = false;
        // NO_WRAP keeps the header on one line. For example, user "ab" with password "cd" becomes
        // "ab:cd" and then "Basic YWI6Y2Q=".
        String basicAuthPayload = "Basic " + Base64.encodeToString(bytes, Base64.NO_WRAP);
        System.out.println(usuario);

        System.out.println("###########################################################");
        System.out.println("<---------------------------------------------------------- Validando el usuario");

        try {
            System.out.println("### Inicia el try");
            URL serverUrl = new URL(urlprincipal + "wp-json/wp/v2/posts");
            HttpURLConnection urlConnection = (HttpURLConnection) serverUrl.openConnection();

            System.out.println("### Hace el urlConnection");

            urlConnection.setRequestMethod("GET");

            System.out.println("### Coloca el GET");

            urlConnection.addRequestProperty("Authorization", basicAuthPayload);

            System.out.println("### Hace el request");

            // Reading the response code sends the request; the code is read again below from the
            // same connection.
            System.out.println(urlConnection.getResponseCode());

            BufferedReader httpResponseReader =
                    new BufferedReader(
                            new InputStreamReader(urlConnection.getInputStream()));
            System.out.println("### Obtienen el response reader");
            if (urlConnection.getResponseCode() == 200) {
                System.out.println("Usuario y clave confirmados");
                return true;
            }else if(urlConnection.getResponseCode() == 201){
                System.out.println("No se puedo conectar, intente nuevamente dentro de un momento");
                return b;
            }


        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        return b;

    }

    /**
     * Checks credentials against the wp-json root and returns three different outcomes. It returns
     * true when a body can be read, null on a connect timeout or unknown host, and false on any
     * other IOException, which includes HTTP error statuses.
     */
    public Boolean autenticarUsuario3(String usuario, String clave) {

        String usernameColonPassword = usuario + ":" + clave;
        String basicAuthPayload = "Basic " + Base64.encodeToString(usernameColonPassword.getBytes(), Base64.NO_WRAP);

        try {
            URL serverUrl = new URL(urlprincipal + "wp-json/");
            HttpURLConnection urlConnection = (HttpURLConnection) serverUrl.openConnection();

            urlConnection.setRequestMethod("GET");

            urlConnection.addRequestProperty("Authorization", basicAuthPayload);

            // Only the connect timeout is set, at 10 seconds; reading has no limit.
            urlConnection.setConnectTimeout(10000);

            BufferedReader httpResponseReader =
                    new BufferedReader(
                            new InputStreamReader(urlConnection.getInputStream()));

            String lineRead;
            String contenido = "";
            while ((lineRead = httpResponseReader.readLine()) != null) {
                contenido += lineRead;
            }
            System.out.println("*********************************************************");
            System.out.println(urlConnection.getResponseCode());
            System.out.println("*********************************************************");

            urlConnection.disconnect();
            try {
                httpResponseReader.close();
            } catch (IOException ie) {

            }
            // The status code is printed but not checked, so any reply that gives a readable body
            // counts as success.
            return true;

        } catch (SocketTimeoutException ste) {
            System.out.println("Error de red");
            // Returning null is the signal for a network problem, so callers must check for null
            // before unboxing this Boolean.
            return null;
        } catch (UnknownHostException uhe) {
            System.out.println("Error de red");
            return null;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return false;
        }


    }

    /**
     * Checks credentials against wp-json and decides by the reply body. A JSON object with no
     * "code" field means success, and any code, such as "incorrect_password", means failure.
     */
    public Boolean autenticarUsuario2(String usuario, String clave) {

        String usernameColonPassword = usuario + ":" + clave;
        byte[] bytes = usernameColonPassword.getBytes();
        Boolean b = false;
        String basicAuthPayload = "Basic " + Base64.encodeToString(bytes, Base64.NO_WRAP);


        try {

            System.out.println("#####");
            System.out.println("#####");

            URL serverUrl = new URL(urlprincipal + "wp-json");
            HttpURLConnection urlConnection = (HttpURLConnection) serverUrl.openConnection();
            // The output stream is opened and closed without writing any data before the response
            // is read.
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("GET");
            urlConnection.addRequestProperty("Authorization", basicAuthPayload);
            urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
            urlConnection.addRequestProperty("Content-Type", "application/json; charset=UTF-8");
            urlConnection.addRequestProperty("Accept-Encoding", "gzip, deflate, br");
            urlConnection.addRequestProperty("Connection", "keep-alive");
            OutputStream outputPost = new BufferedOutputStream(urlConnection.getOutputStream());
            outputPost.flush();
            outputPost.close();
            BufferedReader httpResponseReader =
                    new BufferedReader(
                            new InputStreamReader(urlConnection.getInputStream()));
            if (urlConnection.getResponseCode() != 200) {
                System.out.println("Se obtuvo una respuesta diferente:" + urlConnection.getResponseCode() + ". No se pudo insertar el producto");
                if (urlConnection.getResponseCode() == 201) {
                    System.out.println("Error, no se pudo autenticar el usuario");
                }
            }

            System.out.println("Se actualizo el producto");
            String lineRead;
            String total = "";
            System.out.println("Va a ver la respuesta del evento [488]");
            while ((lineRead = httpResponseReader.readLine()) != null) {
                System.out.println(lineRead);
                total += lineRead;
            }

            urlConnection.disconnect();

            try {
                JSONObject ja = new JSONObject(total);
                String status = ja.optString("code");
                System.out.println("----------------------------------------------------------> status: " + status);
                // optString returns an empty string when "code" is absent, so, for example,
                // {"code":"incorrect_password"} gives false and {"name":"x"} gives true.
                if (status.equals("")) { //Sin codigo de error, como incorrect_password
                    return true;
                } else {
                    return b;
                }
            } catch (JSONException je) {
                je.printStackTrace();
            }


        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        System.out.println("----------------------------------------------------------> Final sin resultado");
        // This is reached after an I/O error or a body that is not a JSON object, and both give
        // false.
        return b;

    }

    /**
     * Lists users from the users endpoint as rows of [id, slug, description, url]. It returns the
     * full list on success, an empty list when the body is not a JSON array, the rows read so far
     * when an element is missing a field, and null on I/O failure.
     */
    public ArrayList<String[]> listarUsuarios(String codigo) {
        // codigo is encoded as is, so it must already be in "user:password" form for the Basic
        // header to be valid.
        String usernameColonPassword = codigo;
        String basicAuthPayload = "Basic " + Base64.encodeToString(usernameColonPassword.getBytes(), Base64.NO_WRAP);
        ArrayList<String[]> respuesta = new ArrayList<>();
        try {

            URL serverUrl = new URL(urlprincipal + "wp-json/wp/v2/users");
            HttpURLConnection urlConnection = (HttpURLConnection) serverUrl.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.addRequestProperty("Authorization", basicAuthPayload);
            BufferedReader httpResponseReader =
                    new BufferedReader(
                            new InputStreamReader(urlConnection.getInputStream()));

            String contenido = "";
            String lineRead;
            while ((lineRead = httpResponseReader.readLine()) != null) {
                contenido += lineRead;
            }

            httpResponseReader.close();
            //inicia la lectura del json
            JSONArray ja;
            try {
                ja = new JSONArray(contenido);
            } catch (JSONException je) {
                je.printStackTrace();
                return respuesta;
            }

            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = (JSONObject) ja.get(i);
                System.out.println(jo.get("id").toString() + "," + jo.get("slug").toString() + "," + jo.get("description").toString()
                        + "," + jo.get("url").toString());

                // Each value is converted with toString, so a JSON null field becomes the text
                // "null" rather than an empty string.
                respuesta.add(new String[]
                        {jo.get("id").toString(),
                        jo.get("slug").toString(),
                        jo.get("description").toString(),
                        jo.get("url").toString()
                });
            }

            return respuesta;

        } catch (JSONException je) {
            //Devuelve los usuarios leidos hasta el error
            je.printStackTrace();
            return respuesta;
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        return null;

    }

    //Obtiene la lista de productos y la muestra en el EditText
    public static String getJSON2(EditText et) throws IOException, JSONException {
        // Requests the product list with the key and secret in the query string, with a 15-second
        // connect timeout and a 10-second read timeout, and lets IOException and JSONException
        // reach the caller.
        URL url = new URL(urlprincipal + "wp-json/wc/v2/products?consumer_key=" + llave + "&consumer_secret=" + secreto);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestMethod("POST");
        urlConnection.setReadTimeout(10000);
        urlConnection.setConnectTimeout(15000);
        urlConnection.setDoOutput(true);
        urlConnection.connect();

        BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
        StringBuilder sb = new StringBuilder();
        String line;
        String contenido = "";
        while ((line = br.readLine()) != null) { //Lee el objeto que retorna php

            contenido += line;
            sb.append(line + "\n");
        }
        System.out.println(contenido);

        br.close();

        // The raw body, with its line breaks removed, is both shown in the given field and
        // returned; it is not parsed.
        et.setText(contenido);

        return contenido;
    }

    /**
     * The URL_SAFE flag uses '-' and '_' instead of '+' and '/'. Without NO_WRAP the output keeps
     * line breaks, so "hola" encodes to "aG9sYQ==" followed by a newline.
     */
    public static String utf2base64(String texto) throws UnsupportedEncodingException {
        String base64 = Base64.encodeToString(texto.getBytes("UTF-8"), Base64.URL_SAFE);
        return base64;
    }

    /**
     * This is the inverse of utf2base64 and must get the same URL_SAFE alphabet. Input with
     * characters outside that alphabet makes Base64.decode throw IllegalArgumentException.
     */
    public static String base642utf(String texto) throws UnsupportedEncodingException {
        byte[] data = Base64.decode(texto, Base64.URL_SAFE);
        String text = new String(data, "UTF-8");
        return text;
    }
}
