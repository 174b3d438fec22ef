/*
 * Small working replacement for the company's server (ConexionApi.urlprincipal), which cannot be
 * had here. It runs in the same process as the app, on 127.0.0.1 and a free port, and answers
 * from its seed data file (stubs/servidor/datos.json):
 *  - POST localizacion/cliente/api.php, a JSON body whose "accion" names the request;
 *  - POST wp-json/wc/v3/orders/{id}, the shop's online tickets (a body updates the order);
 *  - GET wp-json/, the index of the site.
 * It checks credentials, stores what the app sends (sales, parcels, controls, boardings, GPS
 * positions) and gives new ids. Runs and tests point ConexionApi.urlprincipal at url().
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ServidorEmpresa {

    /** Los datos de la empresa: empresas, usuarios con sus productos, y ordenes en linea. */
    public final JSONObject datos;
    /** Lo que la app envio, en el orden en que llego. */
    public final List<JSONObject> ventas = new ArrayList<>();
    public final List<JSONObject> encomiendas = new ArrayList<>();
    public final List<JSONObject> encomiendasControl = new ArrayList<>();
    public final List<JSONObject> controlesAbordaje = new ArrayList<>();
    public final List<JSONObject> ubicaciones = new ArrayList<>();
    public final List<String> credenciales = new ArrayList<>();
    public final List<String> acciones = new ArrayList<>();

    private final HttpServer http;
    private final Set<String> ventasRecibidas = new HashSet<>();
    private int siguienteId = 1000;

    private ServidorEmpresa() throws IOException, JSONException {
        datos = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/servidor/datos.json")), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/localizacion/cliente/api.php", this::api);
        http.createContext("/wp-json/wc/v3/orders/", this::orden);
        http.createContext("/wp-json/", this::indice);
    }

    public static ServidorEmpresa iniciar() throws IOException, JSONException {
        ServidorEmpresa servidor = new ServidorEmpresa();
        servidor.http.start();
        return servidor;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void detener() {
        http.stop(0);
    }

    private void api(HttpExchange x) throws IOException {
        try {
            // JSON en UTF-8
            JSONObject pedido = new JSONObject(new String(leer(x.getRequestBody()), StandardCharsets.UTF_8));
            responder(x, 200, atender(pedido).toString());
        } catch (JSONException e) {
            responder(x, 400, "{\"mensaje\":\"solicitud invalida\"}");
        }
    }

    private synchronized JSONObject atender(JSONObject pedido) throws JSONException {
        JSONObject r = new JSONObject();
        acciones.add(pedido.optString("accion"));
        switch (pedido.optString("accion")) {
            case "iniciar sesion": {
                JSONObject u = buscar(datos.getJSONArray("usuarios"), "usuario", pedido.optString("usuario"));
                JSONObject respuesta;
                if (u == null || !u.getString("clave").equals(pedido.optString("clave"))) {
                    respuesta = new JSONObject().put("mensaje", "Usuario o clave incorrectos");
                } else {
                    respuesta = datosDelUsuario(u).put("mensaje", "correcto");
                }
                return r.put("mensaje", "inicio de sesion").put("respuesta", respuesta);
            }
            case "obtener productos vinculados 2": {
                JSONObject u = buscar(datos.getJSONArray("usuarios"), "idusuario", pedido.optString("idusuario"));
                if (u == null) {
                    return r.put("mensaje", "usuario no encontrado");
                }
                JSONObject respuesta = datosDelUsuario(u).put("productos", u.getJSONArray("productos").toString());
                return r.put("mensaje", "producto del usuario").put("respuesta", respuesta);
            }
            case "obtener destinos empresa": {
                JSONObject u = buscar(datos.getJSONArray("usuarios"), "idusuario", pedido.optString("idusuario"));
                if (u == null) {
                    return r.put("mensaje", "usuario no encontrado");
                }
                JSONArray destinos = empresa(u).getJSONArray("destinos");
                JSONArray respuesta = new JSONArray();
                for (int i = 0; i < destinos.length(); i++) {
                    respuesta.put(new JSONObject().put("termina", destinos.getString(i)));
                }
                return r.put("mensaje", "destinos de la empresa").put("respuesta", respuesta);
            }
            case "sincronizar las ventas":
            case "sincronizar las ventas version 2203140959": {
                boolean conCai = pedido.getString("accion").endsWith("2203140959");
                JSONArray tickets = pedido.getJSONArray("tickets");
                JSONArray ids = new JSONArray();
                boolean repetida = true;
                for (int i = 0; i < tickets.length(); i++) {
                    JSONObject t = tickets.getJSONObject(i);
                    String clave = pedido.optString("iddevice") + "|" + pedido.optString("idusuario") + "|"
                            + t.optString(conCai ? "idcompra" : "idorden");
                    if (ventasRecibidas.add(clave)) {
                        repetida = false;
                        t.put("idventa", ++siguienteId).put("idusuario", pedido.optString("idusuario"));
                        ventas.add(t);
                    }
                    ids.put(siguienteId);
                }
                String mensaje = repetida ? "la sincronizacion ya fue realizada" : "sincronizacion de ventas finalizada";
                JSONObject resultado = new JSONObject().put("mensaje", mensaje).put("idorden", siguienteId)
                        .put("fecha_dispositivo", pedido.optString("fecha_dispositivo"));
                if (conCai) {
                    return resultado.put("idordenes", ids);
                }
                return r.put("mensaje", "exito").put("respuesta",
                        new JSONArray().put(new JSONObject().put("resultado", resultado.toString())));
            }
            case "sincronizar encomiendas":
                return r.put("mensaje", "sincronizacion de encomiendas finalizado")
                        .put("respuesta", guardarEnOrden(pedido.getJSONArray("encomiendas"), "idencomienda", encomiendas).toString());
            case "sincronizar encomiendas control":
                return r.put("mensaje", "sincronizacion de encomiendas control finalizado")
                        .put("respuesta", guardarEnOrden(pedido.getJSONArray("encomiendas"), "idcontrolencomienda", encomiendasControl).toString());
            case "sincronizar abordaje":
                pedido.put("idcontrol", ++siguienteId);
                controlesAbordaje.add(pedido);
                return r.put("mensaje", "sincronizacion de abordaje finalizado")
                        .put("respuesta", new JSONObject().put("idcontrol", siguienteId).toString());
            case "guardar ubicacion":
                ubicaciones.add(pedido);
                return r.put("mensaje", "ubicacion guardada");
            default:
                return r.put("mensaje", "accion desconocida");
        }
    }

    /** Guarda cada fila con un id nuevo; la respuesta las nombra "0", "1", ... en el orden enviado. */
    private JSONObject guardarEnOrden(JSONArray filas, String idLocal, List<JSONObject> destino) throws JSONException {
        JSONObject respuesta = new JSONObject();
        for (int i = 0; i < filas.length(); i++) {
            JSONObject fila = filas.getJSONObject(i).put("id", ++siguienteId);
            destino.add(fila);
            respuesta.put(String.valueOf(i), new JSONObject().put(idLocal, fila.optString(idLocal)).put("id", siguienteId).toString());
        }
        return respuesta;
    }

    private JSONObject datosDelUsuario(JSONObject u) throws JSONException {
        JSONObject e = empresa(u);
        JSONObject d = new JSONObject();
        for (String campo : new String[]{"idusuario", "usuario", "tipo", "privilegios"}) {
            d.put(campo, u.getString(campo));
        }
        for (String campo : new String[]{"idempresa", "empresa", "empresa_cod", "direccion", "telefonos", "correo", "rtn"}) {
            d.put(campo, e.getString(campo));
        }
        JSONObject cai = e.optJSONObject("cai");
        if (cai == null) {
            return d.put("cai", "");
        }
        for (String campo : new String[]{"idrtn", "cai", "codigo", "recibo", "inicio", "contador", "fin", "emision", "limite"}) {
            d.put(campo, cai.getString(campo));
        }
        return d;
    }

    private JSONObject empresa(JSONObject usuario) throws JSONException {
        return buscar(datos.getJSONArray("empresas"), "idempresa", usuario.getString("idempresa"));
    }

    private static JSONObject buscar(JSONArray lista, String campo, String valor) throws JSONException {
        for (int i = 0; i < lista.length(); i++) {
            if (lista.getJSONObject(i).optString(campo).equals(valor)) {
                return lista.getJSONObject(i);
            }
        }
        return null;
    }

    /** Sin cuerpo devuelve la orden; con {"payment_method_title": ...} la actualiza. */
    private void orden(HttpExchange x) throws IOException {
        try {
            // Unlike the WooCommerce REST API, which requires authentication for orders, this
            // handler never reads the Authorization header. It also ignores the HTTP method: an
            // empty body reads the order, and any body updates it.
            String id = x.getRequestURI().getPath().substring("/wp-json/wc/v3/orders/".length());
            byte[] cuerpo = leer(x.getRequestBody());
            synchronized (this) {
                JSONObject orden = buscar(datos.getJSONArray("ordenes"), "id", id);
                if (orden == null) {
                    responder(x, 404, "{\"code\":\"woocommerce_rest_shop_order_invalid_id\",\"message\":\"ID no valido.\"}");
                    return;
                }
                if (cuerpo.length > 0) {
                    // Only payment_method_title is copied into the order, and a body without that
                    // field ends in the 400 answer below. WooCommerce instead accepts any writable
                    // order field and leaves absent ones unchanged.
                    orden.put("payment_method_title", new JSONObject(new String(cuerpo, StandardCharsets.UTF_8)).getString("payment_method_title"));
                }
                responder(x, 200, orden.toString());
            }
        } catch (JSONException e) {
            responder(x, 400, "{\"code\":\"rest_invalid_json\"}");
        }
    }

    private void indice(HttpExchange x) throws IOException {
        String autorizacion = x.getRequestHeaders().getFirst("Authorization");
        if (autorizacion != null && autorizacion.startsWith("Basic ")) {
            synchronized (this) {
                credenciales.add(new String(Base64.getDecoder().decode(autorizacion.substring(6).trim()), StandardCharsets.UTF_8));
            }
        }
        // The index holds only name, url and the wc/v3 namespace, far fewer keys than the
        // WordPress REST index returns.
        responder(x, 200, "{\"name\":\"Transportes\",\"url\":\"" + url() + "\",\"namespaces\":[\"wc/v3\"]}");
    }

    private static byte[] leer(InputStream entrada) throws IOException {
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        byte[] bloque = new byte[4096];
        int n;
        while ((n = entrada.read(bloque)) > 0) {
            salida.write(bloque, 0, n);
        }
        return salida.toByteArray();
    }

    private static void responder(HttpExchange x, int estado, String cuerpo) throws IOException {
        byte[] bytes = cuerpo.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        x.sendResponseHeaders(estado, bytes.length);
        try (OutputStream os = x.getResponseBody()) {
            os.write(bytes);
        }
    }
}
