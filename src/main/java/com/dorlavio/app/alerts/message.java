package com.dorlavio.app.alerts;

import android.app.AlertDialog;
import android.content.Context;

public class message {


    public message() {

    }

    /**
     * The dialog has no buttons and keeps the default cancelable setting, so it closes with back
     * or an outside tap.
     */
    public void errorMsg (Context contexto, String titulo, String mensaje)
    {
        //Muestra mensaje de error al usuario sin necesidad de parametro enviado desde los formularios.
        AlertDialog.Builder builderError = new AlertDialog.Builder(contexto);
        //Configura el mensaje que se mostrara al usuario
        builderError.setMessage(mensaje);
        //Configura el titulo el dialogo
        builderError.setTitle (titulo);
        //Creamos el objeto tipo alert para configurar
        AlertDialog alert = builderError.create();
        //Ejecuta el mensaje de error.
        alert.show();
    }



}
