/*
 * Base for simple confirmation dialogs: a subclass implements accion_aceptar and accion_cancelar,
 * the caller passes the texts through setMensajes, and onCreateDialog builds an AlertDialog whose
 * positive and negative buttons call those two methods.
 */
package com.dorlavio.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public abstract class Dialogo extends DialogFragment {
    /**
     * Replaced with a new builder on each onCreateDialog call.
     */
    public AlertDialog.Builder builder;
    
    private String titulo;
    private String aceptar;
    private String cancelar;
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        builder = new AlertDialog.Builder(getActivity());
        // titulo is shown as the dialog message, not its title; setMensajes must run before the
        // dialog is created, or the message and both button labels are null.
        builder.setMessage( titulo )
               .setPositiveButton(aceptar, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       accion_aceptar();
                   }
               })
               .setNegativeButton(cancelar, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       accion_cancelar();
                   }
               });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    public void setMensajes( String titulo, String aceptar, String cancelar ) {
        this.titulo   = titulo  ;
        this.aceptar  = aceptar ;
        this.cancelar = cancelar;
    }

    public abstract void accion_aceptar();
    public abstract void accion_cancelar();
}
