/*
 * Fragment that shows a QR result, with a button that marks the ticket as being processed and one
 * that navigates back to the cobros screen. It looks up its widgets in the view it inflates. The
 * burn button writes into CamaraQR's static tvresult rather than its own, so it depends on state
 * that CamaraQR set up earlier.
 */
package com.dorlavio.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import org.json.JSONObject;

public class CamaraResultado extends Fragment {
    //Declaracion de los controles o widgets del navegador
    public static TextView tvresult;
    public static Button btnRegresar, btnQuemarTiket;
    public static JSONObject obj = null;
    public static View v = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        System.out.println("_________________ proceso de onCreateView");
        return inflater.inflate(R.layout.camara_qr, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        System.out.println("CamaraResultado [35] ########## Mostrando print onViewCreated");
        tvresult = view.findViewById(R.id.txtResultadoQR);
        btnRegresar = view.findViewById(R.id.btnRegresarResultadoQR);
        btnQuemarTiket = view.findViewById(R.id.btnQuemarTicket);

        btnQuemarTiket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CamaraQR.tvresult must have been assigned by CamaraQR.onViewCreated, or this
                // throws NullPointerException. The notice is appended to the existing text, so
                // repeated taps add it again each time.
                CamaraQR.tvresult.setText(CamaraQR.tvresult.getText().toString() + "\nActualizando el ticket, por favor espere...");
                // Disables the return button while the ticket update is shown as pending; nothing
                // here enables it again.
                btnRegresar.setEnabled(false);
            }
        });

        btnRegresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves for the cobros screen through the navigation action; the static fields
                // keep their values.
                NavHostFragment.findNavController(CamaraResultado.this).navigate(R.id.action_camaraResultado_to_cobros);
            }
        });
    }
}
