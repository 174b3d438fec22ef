package com.dorlavio.app;

import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;

public class Ajax {

    /**
     * Sends the credentials as HTTP Basic auth with a GET to the wp-json/ root and only prints
     * each response line. Nothing is returned, and errors are just printed.
     */
    public void validarUsuario(String usuario, String clave){
        String credenciales = usuario + ":" + clave;
        String basicAuth = null;
        int Build_versionCode = Build.VERSION.SDK_INT;
        //version necesaria para usar getencoder
        if (Build_versionCode >= Build.VERSION_CODES.O) {
            // Base64.getEncoder needs API 26. On older versions basicAuth stays null.
            basicAuth = "Basic " + Base64.getEncoder().encodeToString(credenciales.getBytes());
        }

        BufferedReader bufferedReader = null;

        try {
            // The path is appended directly, so urlprincipal must end with a slash.
            URL obj = new URL(ConexionApi.urlprincipal + "wp-json/");
            HttpURLConnection connection = (HttpURLConnection) obj.openConnection();
            connection.setRequestMethod("GET");
            connection.addRequestProperty("Authorization", basicAuth);
            bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String inputLinea;
            while ((inputLinea = bufferedReader.readLine()) != null){
                System.out.println(inputLinea);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
