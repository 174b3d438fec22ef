/*
 * Login screen fragment that first asks the local database how many users are active and, when any
 * are, navigates straight to the cobros destination without wiring the form. Otherwise the cancel
 * button returns to menuInicio, and the sign-in button locks the inputs and runs
 * verificar_usuario. On success it navigates to abordaje when tropicalization reports
 * boarding-only, else to cobros; on failure it unlocks the inputs. verificar_usuario tries the
 * stored hashed credentials first and only asks the remote API when that fails and the network
 * check passes. A successful remote login is saved locally.
 */
package com.dorlavio.app;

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

import com.dorlavio.app.addons.tropicalization;

import org.json.JSONException;
import org.json.JSONObject;

public class IniciarSesion extends Fragment {

    /**
     * Static view references shared by the click handlers and verificar_usuario; they hold the
     * views of the latest onViewCreated, so they stay null until it runs.
     */
    public static EditText txtUsuario;
    public static EditText txtClave;
    public static TextView mensaje;
    public static Button btnIniciar;
    public static Button btnCancelar;

    /**
     * Shared tropicalization instance, read only for its boarding-only flag after a successful
     * login.
     */
    private tropicalization T = tropicalization.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.inicio_sesion, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        System.out.println("Se inicio esta pantala=============================================");

        txtUsuario = (EditText) view.findViewById(R.id.txtUsuario);
        txtClave = (EditText) view.findViewById(R.id.pswClave);
        mensaje = (TextView) view.findViewById(R.id.txtMensajes);

        btnIniciar = (Button) view.findViewById(R.id.btnSesion);
        btnCancelar = (Button) view.findViewById(R.id.btnCancelar);

        // BaseDeDatos is built with a null argument here; any stored active user (count above
        // zero) skips the login form entirely, so no click listeners are attached in that case.
        BaseDeDatos bdd = new BaseDeDatos(null);
        int usuariosRegistrados = bdd.getUsuariosActivos();

        if (usuariosRegistrados > 0) {
            // Ya hay un usuario activo en la base de datos
            NavHostFragment.findNavController(IniciarSesion.this).
                    navigate(R.id.action_iniciarSesion_to_cobros);
        } else {
            System.out.println("Mostrar informacion");
            // Cancel leaves without touching the database, returning to menuInicio.
            view.findViewById(R.id.btnCancelar).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        System.out.println("Reconocimiento 2");
                        NavHostFragment.findNavController(IniciarSesion.this).
                                navigate(R.id.action_iniciarSesion_to_menuInicio);
                    }
                }
            );
            view.findViewById(R.id.btnSesion).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        System.out.println("##################################################");
                        System.out.println("dio clic al boton =============================================");
                        System.out.println("[70]: Usuario: " + txtUsuario.getText().toString());


                        // The button and both fields are disabled before the check so the user
                        // cannot edit or resubmit while verificar_usuario runs synchronously
                        // inside this handler.
                        mensaje.setText("Comprobando datos");
                        btnIniciar.setEnabled(false);
                        txtClave.setEnabled(false);
                        txtUsuario.setEnabled(false);


                        if (verificar_usuario() == true) {
                            System.out.println("Va a cambiar de pantalla, con un resultado TRUE en verificar");

                            // The boarding-only flag picks the destination: true goes to abordaje,
                            // anything else to cobros.
                            if(T.getSoloAbordaje()==true) {
                                NavHostFragment.findNavController(IniciarSesion.this).
                                        navigate(R.id.action_iniciarSesion_to_abordaje);
                            }else {
                                NavHostFragment.findNavController(IniciarSesion.this).
                                        navigate(R.id.action_iniciarSesion_to_cobros);
                            }
                        } else {
                            // Failure re-enables the inputs but clears only the password, so the
                            // user name stays for a retry.
                            btnIniciar.setEnabled(true);
                            txtClave.setEnabled(true);
                            txtUsuario.setEnabled(true);
                            txtClave.setText("");
                        }

                    }
                }
            );
        }
    }

    /**
     * Returns true only when the local check succeeds or the server answers "correcto". An empty
     * user or password sets an error message and returns false without touching the database. A
     * local miss with no network shows a toast and returns false. A null reply or unreadable JSON
     * also returns false, leaving "Comprobando datos" on screen.
     */
    public boolean verificar_usuario() {
        String usuario = txtUsuario.getText().toString();
        String clave = txtClave.getText().toString();
        BaseDeDatos bd = new BaseDeDatos(null);
        if (!usuario.equals("") && !clave.equals("")) {

            // The local check compares against a value derived from both the user name and the
            // password.
            if (bd.autenticarUsuario(usuario, ConvertidorSHA.convertir(usuario, clave)) == true) {
                System.out.println("IniciarSesion[99]: Usuario encontrado en la base de datos");
                return true;
            } else {
                System.out.println("IniciarSesion[101]: No esta en la base de datos");
                RevisarRed revisar = new RevisarRed();
                if(revisar.checkNetwork()==true){

                    ConexionApi api = new ConexionApi();
                    JSONObject datos = new JSONObject();
                    // A failure while filling the request is only printed; the request is still
                    // sent with whatever fields were set.
                    try {
                        datos.put("accion", "iniciar sesion");
                        datos.put("usuario", usuario);
                        datos.put("clave", clave);
                        datos.put("iddevice", MainActivity.idDevice);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // consultaAJAX may return null, which skips the reply handling and ends in
                    // false.
                    JSONObject res = api.consultaAJAX(datos);
                    if (res != null) {
                        try {
                            // The reply must hold a "respuesta" object with a "mensaje" string; a
                            // missing key throws JSONException, caught below. Any mensaje other
                            // than "correcto" is shown to the user.
                            JSONObject respuesta = res.getJSONObject("respuesta");
                            String msg = respuesta.getString("mensaje");
                            System.out.println("IniciarSesion[113]: El mensaje de sesion fue: " + msg);

                            if (msg.equals("correcto")) {
                                mensaje.setText("Iniciando el sistema para Terminal");
                                // Stores the server's user record together with the typed
                                // password (insertar_usuario keeps only its hash), then runs
                                // the local check again. True is returned
                                // whatever that second check yields.
                                bd.insertar_usuario(respuesta, clave);
                                bd.autenticarUsuario(usuario, ConvertidorSHA.convertir(usuario, clave));
                                System.out.println("IniciarSesion[118]: Usuario autenticado y guardado en la base de datos");
                                return true;
                            } else {
                                mensaje.setText(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }else{
                    System.out.println("[111]: No se puede conectar a internet");
                    Toast.makeText(getActivity(), "No hay conexion a internet", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            mensaje.setText("Error en los datos del usuario y contraseña");
            return false;
        }

        return false;
    }

}
