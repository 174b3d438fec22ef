/*
 * Shows the splash layout and, two seconds after the view is created, navigates away from it. The
 * destination depends on the database: if BaseDeDatos reports at least one active user, it goes to
 * the cobros screen, otherwise to menuInicio. The static flags are reset on each view creation.
 */
package com.dorlavio.app;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

public class SplashScreen extends Fragment {

    /**
     * Static, so the values are shared by every instance and reset to false in onViewCreated.
     */
    public static boolean detener = false;
    public static boolean SS = false;
    public static Fragment esto;


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.splash_screen, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println(">>>>>>Mostrando la actividad del splash del MainActivity");
        SS = false;
        detener = false;
        // Created without a looper on the thread running onViewCreated, so the delayed task runs
        // on the main thread after 2000 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (isAdded()) { //Tras girar o salir, solo el splash que sigue en pantalla navega
                    cambiar_pantalla();
                }
            }
        }, 2000); //para que el splash se muestre 2 segundos
    }

    private void cambiar_pantalla(){
        // getContext is available here because cambiar_pantalla is only reached when isAdded is
        // true.
        BaseDeDatos bdd = new BaseDeDatos(getContext());
        // Any count above zero, for example 1, selects cobros; zero selects menuInicio.
        if (bdd.getUsuariosActivos() > 0) {
            System.out.println("------------------- Enviando a iniciarSesion");
            NavHostFragment.findNavController(this).navigate(R.id.action_splashScreen_to_cobros);
        } else {
            System.out.println("------------------- Enviando al navegador.");
            NavHostFragment.findNavController(this).navigate(R.id.action_splashScreen_to_menuInicio);

        }
    }
}
