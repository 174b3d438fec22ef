/*
 * Fragment that asks the user to confirm logout. Confirming marks the current user as inactive in
 * the local usuario table and blanks the session fields held on BaseDeDatos, then navigates to the
 * login screen. Cancelling also navigates to the login screen, without changing any data.
 */
package com.dorlavio.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import java.util.ArrayList;

public class CerrarSesion extends Fragment {
    Button btnCancelar, btnCerrar;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.cerrar_sesion, container, false);
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        btnCancelar = view.findViewById(R.id.btnCancelarCerrarSesion);
        btnCerrar = view.findViewById(R.id.btnCerrarSesion);
        view.findViewById(R.id.btnCerrarSesion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("Cerrando sesion");
                cerrarsesion();
            }
        });
        view.findViewById(R.id.btnCancelarCerrarSesion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("Regresando a ventas");
                NavHostFragment.findNavController(CerrarSesion.this).navigate(R.id.action_cerrarSesion_to_iniciarSesion);
            }
        });
    }
    public void cerrarsesion() {
        // Both buttons are disabled first so that a second tap cannot start the logout again. If
        // an exception is thrown below, they stay disabled and the screen remains open.
        btnCancelar.setEnabled(false);
        btnCerrar.setEnabled(false);
        try{
            BaseDeDatos db = new BaseDeDatos(this.getContext());
            ArrayList<String[]> campos = new ArrayList<String[]>();
            campos.add(new String[]{"idestado", "0"});
            //esto es para actualizar SET idestado = para seleccionar WHERE columna = x
            System.out.println("Va a intentar actualizar CerrarSesion [50]");
            // Sets idestado to 0 for the row whose nombre equals the current db.usuario. The
            // update has to run before usuario is blanked below, or it would match the empty name
            // instead.
            db.setActualizar("usuario", campos, "nombre = ?", new String[]{db.usuario});
            // Each session field read through db is set to the empty string rather than null.
            db.idusuario = "";
            db.idproducto = "";
            db.usuario = "";
            db.privilegio = "";
            db.tipo = "";
            db.idempresa = "";
            db.empresa = "";
            db.ultimoInicio = "";
            db.producto = "";
            db.cai = "";
            db.idrtn = "";
            db.direccion = "";
            db.correo = "";
            db.rtn = "";
            db.telefonos = "";
            // Navigation happens only after the update and the reset succeed; any exception skips
            // it and is only printed.
            NavHostFragment.findNavController(this).navigate(R.id.action_cerrarSesion_to_iniciarSesion);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
