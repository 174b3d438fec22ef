/*
 * Shows a dialog that cannot be cancelled by tapping outside it or pressing back, and asks for the
 * customer's name and tax registration before billing continues. The accept button is wired after
 * show() so that validation decides whether the dialog closes. When both fields are filled, the
 * values go into the customer_tax singleton, Cobros.continuarClick() runs, and the dialog is
 * dismissed. Otherwise an error appears in the layout's message label and the dialog stays open.
 */
package com.dorlavio.app.alerts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlavio.app.Cobros;
import com.dorlavio.app.R;
import com.dorlavio.app.addons.customer_tax;

public class customer_tax_registration {

    public void showRequiereTaxRegistration(Context context){
        //Instance LayoutInflater
        LayoutInflater i = LayoutInflater.from(context);
        //View v with  custom layout
        View v = i.inflate(R.layout.customer_data, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage("Ingrese datos del Cliente")
                .setCancelable(false)
                .setTitle("Facturación con rtn")
                .setCancelable(false);
        //Add layout customizado
        builder.setView(v);

        // These views come from the inflated layout v, not from the activity, so the layout must
        // define all three ids.
        final EditText customer_name = v.findViewById(R.id.txtName);
        final EditText customer_tr = v.findViewById(R.id.txtTaxRegistration);
        final TextView message_label = v.findViewById(R.id.txtMessage);

        // The positive listener does nothing here. A builder button dismisses the dialog on its
        // own, so the real handler is attached to the button after show().
        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.setNegativeButton("Cerrar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Closing counts as a cancel and stores nothing, so billing does not go on.
                dialog.cancel();
            }
        });

        // create an alert dialog
        final AlertDialog alert = builder.create();

        // getButton() only returns the button once the dialog is shown, so show() must come before
        // the listener is replaced.
        alert.show();
        View.OnClickListener onClickListener = null;
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean wantToCloseDialog = false;
                String cname = customer_name.getText().toString();
                String ctr = customer_tr.getText().toString();

                // The name is checked first, so if both fields are blank only the name message
                // appears. A field holding only spaces is not equal to "" and passes.
                if (cname.equals("")) {
                    message_label.setText("Nombre del cliente requerido");
                } else {
                    if (ctr.equals("")) {
                        message_label.setText("RTN del cliente requerido");
                    } else {
                        // Both values are stored before continuarClick(), so they are already in
                        // place when it runs.
                        customer_tax.getInstance().setCustomerName(cname);
                        customer_tax.getInstance().setCustomerTaxRegistration(ctr);
                        wantToCloseDialog = true;
                        Cobros.continuarClick();
                    }
                }
                if (wantToCloseDialog)
                    alert.dismiss();
                //else dialog stays open.
            }
        });
    }

}
