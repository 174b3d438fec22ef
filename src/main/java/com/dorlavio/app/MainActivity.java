/*
 * Entry activity that stores the device's ANDROID_ID in a static field and brings the local
 * database up to date by comparing its stored and current versions. It then creates the location
 * and connectivity helpers, builds a GPS polling thread in revisionGPS without starting it here,
 * relaxes the main-thread StrictMode policy, inflates the layout and initialises the printer
 * through SunmiPrintHelper. Its public static fields are shared state read by other screens, such
 * as idDevice in the login request.
 */
package com.dorlavio.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.fragment.NavHostFragment;

import com.dorlavio.app.utils.SunmiPrintHelper;

public class MainActivity extends AppCompatActivity {
    public static GPS gps;
    /**
     * activarGPS is read at each pass of the polling loop, so clearing it ends the loop after the
     * current sleep. threadGPS becomes true once the thread body starts, and
     * estaEnActividadPrincipal only selects a log message here.
     */
    public static boolean activarGPS, estaEnActividadPrincipal, threadGPS;
    public static Thread revisionGPS;
    public static ConnectivityManager conManager;
    public static Localizacion localizacion;

    /**
     * Filled from ANDROID_ID in onCreate and sent as "iddevice" with remote login requests.
     */
    public static String idDevice;
    public static String tipo_de_usuario;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        System.out.println("Inicio de la aplicacion");

        idDevice = Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

        BaseDeDatos db = new BaseDeDatos(MainActivity.this);
        int internalDBV = db.myhelper.getInternalDBVersion();
        int currentDBV = db.myhelper.getCurrentDBVersion();
        // For example, internal version 3 and current 4 runs the upgrade; equal or higher versions
        // run crear_base_de_datos instead.
        if (internalDBV < currentDBV) {
            System.out.println(internalDBV);
            System.out.println(currentDBV);
            db.actualizar_base_de_datos();
        } else {
            db.crear_base_de_datos();
        }

        System.out.println("###########Total de usuarios en sistema: " + db.getUsuariosActivos());


        System.out.println("El Id Device: " + idDevice);
        localizacion = new Localizacion();
        conManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        gps = new GPS();
        // Each pass refreshes the GPS state and leaves the EsperarGPS screen once GPS is on. It
        // sends the current location when one is known, then sleeps.
        revisionGPS = new Thread(new Runnable() {
            @Override
            public void run() {
                threadGPS = true;

                System.out.println("================= Iniciando el Thread con activarGPS: " + activarGPS);
                while (activarGPS) {
                    // The default wait is 10 seconds; it becomes 15 seconds on passes where GPS
                    // reports enabled.
                    int tiempoEspera = 10 * 1000;
                    gps.verificarEstado();

                    // GPS off while no waiting screen is active only logs; nothing navigates from
                    // this thread in that case.
                    if (gps.estadoGPS == false && EsperarGPS.activo == false) {
                        System.out.println("Entro a la validacion de redireccion para esperaGPS");
                        if (estaEnActividadPrincipal == true) {
                            System.out.println("El GPS está desactivado.");
                        }

                    } else if (gps.estadoGPS == true) {
                        System.out.println("================= El estado del GPS se encuentra en: " + gps.estadoGPS);
                        tiempoEspera = 15 * 1000;
                        // The flag is cleared before navigating so the next pass does not navigate
                        // again. Navigation must run on the UI thread, like the toast below, and
                        // the fragment reference is dropped afterwards.
                        if (EsperarGPS.activo == true) {
                            EsperarGPS.activo = false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    NavHostFragment.findNavController(EsperarGPS.fragmento).
                                            navigate(R.id.action_esperarGPS_to_cobros);
                                    EsperarGPS.fragmento = null;
                                }
                            });
                        }


                    }

                    // An empty location skips the send. A failed send shows a toast on the UI
                    // thread, and the loop keeps running.
                    if (gps.ubicacion.equals("")) {
                        System.out.println("La direccion gps no esta disponible aun");
                    } else {
                        try {

                            localizacion.enviarGPS(gps.ubicacion);
                        } catch (Exception e) {
                            try {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(MainActivity.this,
                                                "Error con la ubicación al enviar la dirección al servidor, revise su conexión a internet.",
                                                Toast.LENGTH_LONG).show();
                                    }
                                });
                            } catch (Exception e2) {
                                System.out.println("Error con el mensaje");
                            }
                            System.out.println("No pudo guardar la direccion GPS");
                        }
                    }
                    try {
                        // An interrupt is only printed and the loop continues, so only clearing
                        // activarGPS stops the thread.
                        Thread.sleep(tiempoEspera);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Permits disk and network access on the main thread for this thread without StrictMode
        // penalties; it is set before the layout and fragments are created.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        setContentView(R.layout.activity_main);

        //Ini Printer
        SunmiPrintHelper.getInstance().initPrinter();
        SunmiPrintHelper.getInstance().initSunmiPrinterService(this);
        System.out.println("#*#*#*#*#*#*#*#*#*#*#*#*#*#*#*#*#*#*#*#*");

    }

    /**
     * Back presses are ignored, so screens change only through the app's own navigation actions.
     */
    @Override
    public void onBackPressed() {
        // do nothing.
    }


}
