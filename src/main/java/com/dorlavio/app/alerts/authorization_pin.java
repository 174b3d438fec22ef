/*
 * Puts a password dialog in front of two actions: entering a manual ticket price and reprinting a
 * ticket. Each public method wraps its action in a Runnable and passes it to pedirClave.
 * pedirClave runs the action only once the typed text equals the sales password from the
 * tropicalization singleton. The authorization_required flag is read once when the object is
 * built, and none of these methods consult it.
 */
package com.dorlavio.app.alerts;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.dorlavio.app.Cobros;
import com.dorlavio.app.R;
import com.dorlavio.app.Ventas;
import com.dorlavio.app.addons.tropicalization;

/**
 * Pide la clave de ventas antes del precio manual y de la reimpresion de un ticket, cuando la
 * configuracion lo solicita.
 */
public class authorization_pin {

    /**
     * Because this is a field initializer, it is captured when the object is built, so a later
     * configuration change does not reach an existing instance.
     */
    public boolean authorization_required = tropicalization.getInstance().getSolicitarPinVentas();

    public void manualTicketValue(FragmentActivity actividad) {
        pedirClave(actividad, new Runnable() {
            @Override
            public void run() {
                // Runs only after a correct password and moves to the manual price through a
                // static call on Cobros.
                Cobros.gotoManualPrice();
            }
        });
    }

    public void reprint(FragmentActivity actividad) {
        pedirClave(actividad, new Runnable() {
            @Override
            public void run() {
                Ventas.getInstance().showReprintAlert();
            }
        });
    }

    /**
     * El dialogo solo se cierra con Cancelar o con la clave correcta, que continua con
     * autorizado.
     */
    private void pedirClave(FragmentActivity actividad, final Runnable autorizado) {
        AlertDialog.Builder builder = new AlertDialog.Builder(actividad);
        View dialogView = LayoutInflater.from(actividad).inflate(R.layout.enter_key, null);

        final EditText txtContra = dialogView.findViewById(R.id.txtContra);
        Button btnCancel = dialogView.findViewById(R.id.btnCancelar);
        Button btnAceptar = dialogView.findViewById(R.id.btnAceptar);
        final TextView txtMessage = dialogView.findViewById(R.id.txtMessage);

        txtContra.setHint("Contraseña");
        txtMessage.setText("");
        builder.setView(dialogView);
        // The dialog is created before the listeners are set because both click handlers need this
        // reference to dismiss it.
        final AlertDialog alertDialog = builder.create();

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = txtContra.getText().toString();
                // An empty entry shows a notice and keeps the dialog open without comparing
                // against the configured password.
                if (value.length() == 0) {
                    txtMessage.setText("No ha ingresado ninguna contraseña");
                } else if (value.equals(tropicalization.getInstance().getClaveVentas())) {
                    // Dismissing first means the dialog is gone before the authorized action
                    // starts.
                    alertDialog.dismiss();
                    autorizado.run();
                } else {
                    // A wrong password leaves the dialog open for another try, and nothing limits
                    // the number of attempts.
                    txtMessage.setText("Contraseña invalida");
                }
            }
        });
        alertDialog.show();
    }
}
