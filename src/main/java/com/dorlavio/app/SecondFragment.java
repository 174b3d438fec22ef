/*
 * Screen with two actions and a fixed text label. One button looks up a fixed order through
 * ConexionApi.getOrden and shows the conTicket text, or a not-found message. The other button
 * passes the typed user and password to Ajax.validarUsuario and shows a status message. The static
 * activity and fragmento fields are set each time the view is created, so they always hold the
 * latest instance.
 */
package com.dorlavio.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

public class SecondFragment extends Fragment {

    private TextView txvMensajeError, txtuser, txtpass;
    public static Activity activity;
    public static Fragment fragmento;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_second, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // These statics are set before super is called and are replaced on every view creation.
        activity = getActivity();
        fragmento = this;

        super.onViewCreated(view, savedInstanceState);
        txvMensajeError = (TextView) view.findViewById(R.id.txvMensajeError);
        // These two fields hold the user name and password read by the send button.
        txtuser = (TextView) view.findViewById(R.id.editTextTextPersonName3);
        txtpass = (TextView) view.findViewById(R.id.editTextTextPersonName4);

        TextView t = (TextView) view.findViewById(R.id.textview_second);
        t.setText("Version 0.0.0.1 2102211114\nSe agrego el iniciar sistema");

        view.findViewById(R.id.button_second).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String sc;
                ConexionApi ca = new ConexionApi();
                // Uses the same getOrden and conTicket path as ticket links in ScanActivity. A
                // null result is shown as not found.
                JSONObject obj = ca.getOrden("2316");

                if (obj != null) {
                    sc = ca.conTicket(obj);
                } else {
                    sc = "No se encontr\u00f3 el ticket";
                }

                txvMensajeError.setText(sc);
            }
        });

        view.findViewById(R.id.btnEnviarGPS).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Envia a revisar el usuario y la contraseña
                Ajax aj = new Ajax();
                // The return of validarUsuario is not read here. The status text below is set
                // after the call.
                aj.validarUsuario(txtuser.getText().toString(), txtpass.getText().toString());

                txvMensajeError.setText("Iniciando el envio");

                try {
                    // The sleep blocks the main thread for one second inside the click handler.
                    // The text set just above is drawn only after the handler returns.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interruption replaces the status text with the exception's text.
                    txvMensajeError.setText(e.toString());
                }
            }
        });
    }
}
