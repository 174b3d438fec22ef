/*
 * Sends an authenticated GET to the API root built from ConexionApi.urlprincipal plus "wp-json/"
 * and echoes each response line to standard output. The credentials go in an HTTP Basic
 * Authorization header. Nothing is returned to the caller, and failures are only printed.
 */
package com.dorlavio.app;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class Ajax {

    public void validarUsuario(String usuario, String clave){
        // The joined "usuario:clave" string is Base64-encoded with NO_WRAP so that no line break
        // ends up inside the header value.
        String credenciales = usuario + ":" + clave;
        // android.util.Base64 works on every API level, unlike java.util.Base64 (API 26).
        String basicAuth = "Basic " + Base64.encodeToString(credenciales.getBytes(), Base64.NO_WRAP);

        BufferedReader bufferedReader = null;

        try {
            URL obj = new URL(ConexionApi.urlprincipal + "wp-json/");
            HttpURLConnection connection = (HttpURLConnection) obj.openConnection();
            connection.setRequestMethod("GET");
            connection.addRequestProperty("Authorization", basicAuth);
            // getInputStream sends the request; a 4xx or 5xx response makes it throw IOException,
            // which lands in the catch below.
            bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String inputLinea;
            while ((inputLinea = bufferedReader.readLine()) != null){
                System.out.println(inputLinea);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The reader stays null if the connection failed before the stream opened, so it is
            // closed only when it exists.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
