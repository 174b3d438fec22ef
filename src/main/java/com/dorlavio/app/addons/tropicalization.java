/*
 * Holds app-wide settings and the latest boarding and parcel results in one lazily created shared
 * instance. The flags, copy count and sales key keep their initializer values, since the class
 * exposes getters but no setters for them. The two JSONObject results can be replaced, read back
 * and reset. Their getters return the stored object itself, so changes one caller makes to it are
 * seen by every later caller.
 */
package com.dorlavio.app.addons;

import org.json.JSONObject;

public class tropicalization {
    private static tropicalization instance = null;
    private boolean is_loprod = false;
    private boolean mostrar_totales_ventas = true;
    private boolean solicitar_pin_ventas_anteriores = false;
    private JSONObject resultado_abordaje = new JSONObject();
    private JSONObject resultado_encomienda = new JSONObject();
    private String clave_ventas = "CLAVE_VENTAS_PLACEHOLDER";
    private boolean solicitar_bus = true;
    private int copias = 1;
    private boolean solo_abordaje = false;

    // Método para obtener la instancia única de la clase (Singleton)
    public static tropicalization getInstance() {
        if (instance == null) {
            instance = new tropicalization();
        }
        return instance;
    }

    // get is_loprod
    public boolean getIsLoprod() {
        return is_loprod;
    }

    // get solicitar_bus
    public boolean getSolicitarBus() {
        return solicitar_bus;
    }

    // get copias
    public int getCopias() {
        return copias;
    }

    // set resultado_abordaje
    public void setResultadoAbordaje(JSONObject resultado) {
        // Stores whatever is passed, including null, which the getter then returns until
        // resetResultadoAbordaje runs.
        this.resultado_abordaje = resultado;
    }

    // set resultado_encomienda
    public void setResultadoEncomienda(JSONObject resultado) {
        this.resultado_encomienda = resultado;
    }

    // get resultado_abordaje
    public JSONObject getResultadoAbordaje() {
        return resultado_abordaje;
    }

    // get resultado_encomienda
    public JSONObject getResultadoEncomienda() {
        return resultado_encomienda;
    }

    // reset
    public void resetResultadoAbordaje() {
        // Swaps in a new empty object rather than clearing the old one, so an object fetched
        // earlier keeps its previous contents.
        resultado_abordaje = new JSONObject();
    }

    // reset
    public void resetResultadoEncomienda() {
        resultado_encomienda = new JSONObject();
    }

    // get solo_abordaje
    public boolean getSoloAbordaje() {
        return solo_abordaje;
    }

    // get mostrar_totales_ventas
    public boolean getMostrarTotalesVentas() {
        return mostrar_totales_ventas;
    }

    // get solicitar_pin_ventas_anteriores
    public boolean getSolicitarPinVentas() {
        return solicitar_pin_ventas_anteriores;
    }

    // get clave_ventas
    public String getClaveVentas() {
        return clave_ventas;
    }
}
