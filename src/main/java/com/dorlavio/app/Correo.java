package com.dorlavio.app;

import android.app.Activity;
import android.content.Intent;

/**
 * Arma el correo que Ventas entrega al selector de aplicaciones.
 */
public class Correo {

    public Intent enviar(Activity actividad, String asunto, String mensaje) {
        Intent correo = new Intent(Intent.ACTION_SEND);
        correo.setType("message/rfc822");
        correo.putExtra(Intent.EXTRA_SUBJECT, asunto);
        correo.putExtra(Intent.EXTRA_TEXT, mensaje);
        return correo;
    }
}
