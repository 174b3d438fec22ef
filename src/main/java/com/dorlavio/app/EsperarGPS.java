/*
 * Shows the esperar_gps layout and, once its view exists, sets the static activo flag to true and
 * stores this instance in the static fragmento field; neither is reset here when the screen goes
 * away.
 */
package com.dorlavio.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class EsperarGPS extends Fragment {
    public static boolean activo = false;
    public static Fragment fragmento;
    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState
    ) {
        // Inflated without attaching to container, since the fragment manager adds the view
        // itself.
        return inflater.inflate(
            R.layout.esperar_gps, container, false
        );
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        activo = true;
        fragmento = this;
        view.findViewById(R.id.btnActivarGPS).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }
}
