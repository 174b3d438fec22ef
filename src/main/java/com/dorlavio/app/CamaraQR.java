/*
 * Fragment that shows the QR screen, with one button that opens ScanActivity and one that returns
 * to the cobros screen. Its widgets, its view and the scan flags are public static fields. They
 * outlive this instance and are read from other classes, such as CamaraResultado, which writes to
 * tvresult. Each time the view is created, these statics are pointed at the new view and the scan
 * flag is reset.
 */
package com.dorlavio.app;

import android.content.Intent;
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

public class CamaraQR extends Fragment {
    //Declaracion de los controles o widgets del navegador
    public static TextView tvresult;
    public static Button btn, btnRegresar;

    //Declaracion de variables globales
    public static String ticket = "";
    public static String status = "";

    /**
     * Boxed Boolean flags shared across fragment instances; code outside this class can read or
     * change them.
     */
    public static Boolean aunNoHaEscaneado = true;
    public static Boolean seOcupaLaCamara = true;
    /**
     * Static, so it stays true after the first view creation even if the fragment is rebuilt
     * within the same process.
     */
    public static Boolean comenzoElThread = false;
    public static Fragment fragmento = null;
    public static View v = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        System.out.println("_________________ proceso de onCreateView");
            return inflater.inflate(R.layout.camara_qr, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Stores this instance and its view so that static callers can reach whatever fragment is
        // current.
        fragmento = this;
        v = view;
        System.out.println("_________________ Proceso de onViewCreated");
        // Each new view starts out as not yet scanned.
        aunNoHaEscaneado = true;
        super.onCreate(savedInstanceState);
        tvresult = view.findViewById(R.id.tvresult);
        btn = view.findViewById(R.id.btnBuscarQR);
        btnRegresar = view.findViewById(R.id.btnCancelarProcesar);


        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scanning runs in a separate activity, so this fragment's view may be rebuilt by
                // the time the user comes back.
                Intent intent = new Intent(getActivity(), ScanActivity.class);
                startActivity(intent);
            }

        });

        btnRegresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling clears any pending ticket and marks the camera as no longer needed
                // before leaving the screen.
                ticket = "";
                seOcupaLaCamara = false;
                NavHostFragment.findNavController(CamaraQR.this).navigate(R.id.action_camaraQR_to_cobros);
            }
        });
        // Only the first view creation in the process flips the flag; later ones only log.
        if (!comenzoElThread) {
            System.out.println("################ Primera vez que corre el thread");
            comenzoElThread = true;
        }else{
            System.out.println("############ Segunda vez que corre el la cosa esta");
        }

    }


}
