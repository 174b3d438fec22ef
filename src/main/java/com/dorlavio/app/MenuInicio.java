/*
 * Main menu with three buttons. Two of them set the static Navegador.pagina, to the main site or
 * to its cliente localizacion page, and open the in-app browser. The third opens the login
 * fragment. pagina must be assigned before navigating, because Navegador reads it when its view is
 * created.
 */
package com.dorlavio.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

public class MenuInicio extends Fragment {

    AlertDialog alertDialog;
    TextView txtMessage;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.menu_inicial, container, false);
    }


    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        System.out.println("Menu inicio=============================================");

        view.findViewById(R.id.btn_visitante).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Visitors browse the main site as is.
                        Navegador.pagina = ConexionApi.urlprincipal;
                        NavHostFragment.findNavController(MenuInicio.this).
                                navigate(R.id.action_menuInicio_to_navegador);
                    }
                }
        );

        view.findViewById(R.id.btn_terminal).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The path is appended with no separator, so urlprincipal must end in a
                        // slash to form a valid address.
                        Navegador.pagina = ConexionApi.urlprincipal + "localizacion/cliente/index.php";
                        NavHostFragment.findNavController(MenuInicio.this).
                                navigate(R.id.action_menuInicio_to_navegador);
                    }
                }
        );

        // This route goes to login, which jumps straight to cobros when a user is already stored.
        view.findViewById(R.id.btn_ruletero).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NavHostFragment.findNavController(MenuInicio.this).
                                navigate(R.id.action_menuInicio_to_iniciarSesion);
                    }
                }
        );
    }
}
