/*
 * Lets the user type a positive whole-number price on an on-screen keypad, then stores it for the
 * purchase screen and moves there. onViewCreated looks up the price field once and wires every
 * button. The digit buttons go through numero, and the back button goes through retroceder, and
 * all of them edit that same field. Accept parses the text, writes it into the shared static
 * Cobros.productos[2] and navigates to the screen picked by MainActivity.tipo_de_usuario. Cancel
 * goes back to the cobros screen. onViewCreated must run before any key is pressed, because every
 * handler reads txtNumero.
 */
package com.dorlavio.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

public class PrecioManual  extends Fragment {

    /**
     * The price field, shared by all the button handlers. It is null until onViewCreated runs, and
     * it is looked up through the host activity rather than through this fragment's view.
     */
    EditText txtNumero;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.boleto_precio_manual, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Obtiene el campo del precio
        txtNumero = (EditText)  getActivity().findViewById(R.id.txtPrecioManual);
        // If the activity has no view with this id, findViewById returns null and this call
        // throws.
        txtNumero.requestFocus();

        // Damos funciones a los botones
        view.findViewById(R.id.btnManualCancelar).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        System.out.println("Cancelando el ingreso manual");
                        // Cancel leaves Cobros.productos untouched, so any typed value is
                        // discarded.
                        NavHostFragment.findNavController(PrecioManual.this).navigate(R.id.action_precioManual_to_cobros);
                    }
                });

        view.findViewById(R.id.btnManualAceptar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("Ingresando el valor manual");
                // valor starts at 0, so a field that cannot be parsed falls through to the toast.
                // For example, an empty field, or "3000000000", which is too large for an int,
                // makes Integer.valueOf throw.
                int valor = 0;
                try {
                    valor = Integer.valueOf(txtNumero.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Only digits can be typed, so the value is never negative. This check rejects the
                // empty or unparseable cases that left valor at 0.
                if (valor > 0) {
                    int dir;
                    // The price is kept as text in slot 2 of the shared static array. For example,
                    // typing 1, 5, 0 stores "150".
                    Cobros.productos[2] = valor + "";
                    // A "Ruletero" user goes to compraBoleto, and every other user type goes to
                    // compraEncomienda.
                    if (MainActivity.tipo_de_usuario.equals("Ruletero")) {
                        dir= R.id.action_precioManual_to_compraBoleto;
                    } else {
                        dir= R.id.action_precioManual_to_compraEncomienda;
                    }

                    NavHostFragment.findNavController(PrecioManual.this).navigate(dir);
                } else {
                    Toast.makeText(getContext(), "Debe ingresar un valor mayor a cero.", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Botones de los numeros
        view.findViewById(R.id.btn_num_0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                numero(0);
            }
        });

        view.findViewById(R.id.btn_num_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                numero(1);
            }
        });

        view.findViewById(R.id.btn_num_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                numero(2);
            }
        });

        view.findViewById(R.id.btn_num_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                numero(3);
            }
        });

        view.findViewById(R.id.btn_num_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                numero(4);
            }
        });

        view.findViewById(R.id.btn_num_5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                numero(5);
            }
        });

        view.findViewById(R.id.btn_num_6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                numero(6);
            }
        });

        view.findViewById(R.id.btn_num_7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                numero(7);
            }
        });

        view.findViewById(R.id.btn_num_8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                numero(8);
            }
        });

        view.findViewById(R.id.btn_num_9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                numero(9);
            }
        });

        view.findViewById(R.id.btn_num_retroceder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retroceder();
            }
        });
    }

    /**
     * Appends the digit to the end of the field, but ignores 0 while the field is empty, so no
     * leading zero can be entered. For example, "" plus 0 stays "", "" plus 5 becomes "5", and "5"
     * plus 0 becomes "50".
     */
    private void numero(int n) {
        if (txtNumero.getText().toString().length() == 0 && n == 0) {
            // No se hace nada
        } else {
            txtNumero.setText(txtNumero.getText().toString() + n);
        }
    }

    /**
     * Removes the last character, so "150" becomes "15". An empty field is left as it is.
     */
    private void retroceder() {
        String b = txtNumero.getText().toString();

        if (b.length() >= 1) {
            txtNumero.setText(b.substring(0, b.length() - 1));
        }
    }

}
