package com.dorlavio.app;

import org.json.JSONObject;

/**
 * Envia la ubicacion del GPS al servidor. MainActivity la llama desde el thread del GPS y muestra
 * un mensaje cuando lanza una excepcion.
 */
public class Localizacion {

    public void enviarGPS(String ubicacion) throws Exception {
        JSONObject datos = new JSONObject();
        datos.put("accion", "guardar ubicacion");
        datos.put("ubicacion", ubicacion);
        datos.put("idusuario", BaseDeDatos.idusuario);
        datos.put("iddevice", MainActivity.idDevice);
        // consultaAJAX devuelve null cuando el servidor no contesta
        if (new ConexionApi().consultaAJAX(datos) == null) {
            throw new Exception("El servidor no recibio la ubicacion");
        }
    }
}
