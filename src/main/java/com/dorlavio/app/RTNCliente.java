/*
 * Collects two customer values, rtnnumero and rtncliente, then returns to the purchase screen. The
 * values live in static fields, so the form reopens showing what was last entered. onViewCreated
 * picks the navigation target from the user type, prefills both fields and wires the buttons.
 * Accept requires both fields to be non-empty. It then copies them into the customer_tax singleton
 * and navigates. Cancel navigates to the same target without reading the fields.
 */
package com.dorlavio.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.dorlavio.app.addons.customer_tax;

public class RTNCliente extends Fragment {

    /**
     * These static fields outlive each fragment instance, so each visit prefills the fields with
     * the last values read by accept.
     */
    public static String rtnnumero;
    public static String rtncliente;
    /**
     * Holds the navigation action id chosen in onViewCreated. Both buttons navigate with it.
     */
    public static int tipo;

    public static Fragment esto;
    public static Context contexto;
    public static long idCompra = 0;
    public static String[] producto;

    EditText txtRTNnumero, txtRTNcliente;
    private boolean esPOS = false;

    // ################################## Funciones

    public void recalcular() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.rtn_cliente, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // This is the same rule PrecioManual uses: "Ruletero" goes to compraBoleto, and any other
        // user type goes to compraEncomienda.
        if (MainActivity.tipo_de_usuario.equals("Ruletero")) {
            tipo = R.id.action_RTNCliente_to_compraBoleto;
        } else {
            tipo = R.id.action_RTNCliente_to_compraEncomienda;
        }

        // The fields and buttons are looked up through the activity, so they must be in its view
        // hierarchy by the time onViewCreated runs.
        txtRTNnumero = (EditText) getActivity().findViewById(R.id.txtRTN_numero);
        txtRTNcliente = (EditText) getActivity().findViewById(R.id.txtRTN_cliente);
        Button btnAceptar = (Button) getActivity().findViewById(R.id.btnAceptarCAI);
        Button btnCancelar = (Button) getActivity().findViewById(R.id.btnCancelarCAI);

        // Prefills the form with the statics, which hold the values from the previous accept.
        txtRTNnumero.setText(rtnnumero, TextView.BufferType.EDITABLE);
        txtRTNcliente.setText(rtncliente, TextView.BufferType.EDITABLE);

        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // Acepta el RTN
                    rtncliente = txtRTNcliente.getText().toString();
                    rtnnumero = txtRTNnumero.getText().toString();
                    System.out.println("RTNCliente: " + rtncliente + " RTNNumero: " + rtnnumero);

                    // Both statics were already overwritten above. A rejected half-empty entry is
                    // therefore still what the form shows next time.
                    if (rtnnumero.equals("") || rtncliente.equals("")) {
                        Toast.makeText(getContext(), "Ingrese ambos campos solicitados", Toast.LENGTH_LONG).show();
                    } else {
                        // The invoice and the stored sale read the customer from customer_tax.
                        customer_tax.getInstance().setCustomerName(rtncliente);
                        // Both values are in customer_tax before the navigation below, so the next
                        // screen can read them.
                        customer_tax.getInstance().setCustomerTaxRegistration(rtnnumero);
                        NavHostFragment.findNavController(RTNCliente.this).navigate(tipo);
                    }
                } catch (Exception e) {e.printStackTrace();}
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("Cancelando la compra del boleto");
                // Cancel uses the same destination as accept. The statics and customer_tax keep
                // whatever they held before.
                NavHostFragment.findNavController(RTNCliente.this).navigate(tipo);
            }
        });
    }
}
