/*
 * Start screen fragment: a JavaScript-enabled WebView loads ConexionApi.urlprincipal, and a
 * floating button opens the login fragment. The page load is posted to the WebView's message queue
 * in onViewCreated, and cargarPagina posts the same load again.
 */
package com.dorlavio.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

public class InicioApp extends Fragment {

    /**
     * Assigned in onViewCreated; cargarPagina dereferences it, so it must not be called before the
     * view is created.
     */
    public WebView web;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.inicio_app, container, false);

    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        System.out.println("___________________________ Inicio la aplicacion ___________________________");

        super.onViewCreated(view, savedInstanceState);
        web = (WebView) view.findViewById(R.id.webInicio);

        WebSettings settings = web.getSettings();
        settings.setJavaScriptEnabled(true);

        System.out.println("Se creo el objeto");
        try {
            // The try here covers only posting the Runnable; an exception thrown later inside run
            // is not caught by it.
            web.post(new Runnable() {
                @Override
                public void run() {
                    web.loadUrl(ConexionApi.urlprincipal);

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("Ya le puso redirección");


        // The floating button leads to the login fragment, which may itself skip ahead if a user
        // is already stored.
        view.findViewById(R.id.fabIrABloqueo).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        System.out.println("___________________________ para Iniciar Sesion ___________________________");
                        NavHostFragment.findNavController(InicioApp.this).
                                navigate(R.id.action_inicioApp_to_iniciarSesion);
                    }
                }
        );

    }

    /**
     * Reloads the main site on the WebView's own (UI) thread. Any exception is printed and swallowed.
     */
    public void cargarPagina() {
        web.post(new Runnable() {
            @Override
            public void run() {
                try {
                    System.out.println("___________________________ Colocando la pagina web ___________________________");
                    web.loadUrl(ConexionApi.urlprincipal);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
