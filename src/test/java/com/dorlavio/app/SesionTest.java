/*
 * Tests the login flow against the test server and the local database. A good login lands on
 * Cobros and stores the user row and the CAI record, and reopening the app then skips the login.
 * Empty fields, a wrong key and a missing network each keep IniciarSesion on screen with their own
 * message. Logging out marks the user inactive and clears the static BaseDeDatos.usuario and
 * idusuario. Database checks go through a BaseDeDatos built with null.
 */
package com.dorlavio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SesionTest {

    @After
    public void cerrar() {
        Dispositivo.cerrarApp();
    }

    @Test
    public void iniciarSesionGuardaUsuarioYCaiYLaSiguienteVezVaDirectoACobros() throws Exception {
        Dispositivo.abrirApp();
        Dispositivo.iniciarSesion("ruletero", "clave123");

        assertTrue(Dispositivo.pantalla() instanceof Cobros);
        assertEquals("Usuario: ruletero", Dispositivo.texto(R.id.txvUsuario));
        BaseDeDatos bd = new BaseDeDatos(null);
        ArrayList<String[]> usuario = bd.getSelect("usuario", new String[]{"idusuario", "tipo", "idestado", "clave"}, "nombre = ?", new String[]{"ruletero"}, null, null);
        // The stored key must not contain the typed password as plain text.
        assertFalse(usuario.get(0)[3].contains("clave123"));
        // Id "7", type "Ruletero" and state "1" come from this user's server record; the logout
        // test later sees the state set to "0".
        assertEquals("7", usuario.get(0)[0]);
        assertEquals("Ruletero", usuario.get(0)[1]);
        assertEquals("1", usuario.get(0)[2]);
        // The CAI row is tied to the same user id and stored with state "1".
        ArrayList<String[]> cai = bd.getSelect("cai", new String[]{"cai", "idusuario", "idestado"}, null, null, null, null);
        assertEquals("3A4F21-9C8B7D-52E6A1-0F3B9C-4D7E28-11", cai.get(0)[0]);
        assertEquals("7", cai.get(0)[1]);
        assertEquals("1", cai.get(0)[2]);

        // Opening the app again, with the user still stored active, must go straight to Cobros
        // without showing the login.
        Dispositivo.abrirApp();
        assertTrue(Dispositivo.pantalla() instanceof Cobros);
    }

    @Test
    public void datosVaciosClaveIncorrectaSinRedYCancelar() throws Exception {
        Dispositivo.abrirApp();
        Dispositivo.iniciarSesion("", "");
        assertTrue(Dispositivo.pantalla() instanceof IniciarSesion);
        assertEquals("Error en los datos del usuario y contraseña", Dispositivo.texto(R.id.txtMensajes));

        Dispositivo.escribir(R.id.txtUsuario, "ruletero");
        Dispositivo.escribir(R.id.pswClave, "equivocada");
        Dispositivo.tocar(R.id.btnSesion);
        // A wrong key clears only the password field; the user name stays and the button is left
        // enabled for another try.
        assertEquals("Usuario o clave incorrectos", Dispositivo.texto(R.id.txtMensajes));
        assertEquals("", Dispositivo.texto(R.id.pswClave));
        assertEquals("ruletero", Dispositivo.texto(R.id.txtUsuario));
        assertTrue(Dispositivo.vista(R.id.btnSesion).isEnabled());

        // With Wi-Fi off, the login must not reach the server, so the number of recorded server
        // actions must be the same before and after.
        Dispositivo.conectarWifi(false);
        int enviados = Dispositivo.servidor.acciones.size();
        Dispositivo.escribir(R.id.pswClave, "clave123");
        Dispositivo.tocar(R.id.btnSesion);
        assertEquals("No hay conexion a internet", ShadowToast.getTextOfLatestToast());
        assertEquals(enviados, Dispositivo.servidor.acciones.size());
        assertTrue(Dispositivo.pantalla() instanceof IniciarSesion);

        // Cancel on the login screen goes back to the start menu.
        Dispositivo.tocar(R.id.btnCancelar);
        assertTrue(Dispositivo.pantalla() instanceof MenuInicio);
    }

    @Test
    public void cerrarSesionDejaAlUsuarioInactivoYCancelarVuelveACobros() throws Exception {
        Dispositivo.abrirApp();
        Dispositivo.iniciarSesion("ruletero", "clave123");
        Dispositivo.tocar(R.id.btnCerrar);
        // The logout confirmation has its own cancel button, which keeps the session and stays on
        // Cobros.
        Dispositivo.tocar(R.id.btnCancelarCerrarSesion);
        assertTrue(Dispositivo.pantalla() instanceof Cobros);

        Dispositivo.tocar(R.id.btnCerrar);
        Dispositivo.tocar(R.id.btnCerrarSesion);
        assertTrue(Dispositivo.pantalla() instanceof IniciarSesion);
        assertEquals("", Dispositivo.texto(R.id.txtUsuario));
        // Logout clears the static user name and id to empty strings and sets the stored state to
        // "0", which leaves no active users.
        assertEquals("", BaseDeDatos.usuario);
        assertEquals("", BaseDeDatos.idusuario);
        BaseDeDatos bd = new BaseDeDatos(null);
        assertEquals("0", bd.getSelect("usuario", new String[]{"idestado"}, "nombre = ?", new String[]{"ruletero"}, null, null).get(0)[0]);
        assertEquals(0, bd.getUsuariosActivos());

        // La clave cambio en el servidor: el nuevo inicio la guarda y la sesion queda completa
        Dispositivo.servidor.datos.getJSONArray("usuarios").getJSONObject(0).put("clave", "nueva456");
        // A login with a key that changed on the server must succeed even though another key is
        // stored locally, and it sets the user id again.
        Dispositivo.escribir(R.id.txtUsuario, "ruletero");
        Dispositivo.escribir(R.id.pswClave, "nueva456");
        Dispositivo.tocar(R.id.btnSesion);
        assertTrue(Dispositivo.pantalla() instanceof Cobros);
        assertEquals("7", BaseDeDatos.idusuario);
    }
}
