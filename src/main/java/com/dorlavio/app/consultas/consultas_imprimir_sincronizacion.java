/*
 * Supplies the data for the synchronisation printout from BaseDeDatos: one day's ticket sales from
 * "compra" and the product list. inicializarBD must be called before either query.
 */
package com.dorlavio.app.consultas;

import android.content.Context;

import com.dorlavio.app.BaseDeDatos;

import java.util.ArrayList;

public class consultas_imprimir_sincronizacion {

    BaseDeDatos bd;
    static Context contexto;

    public void inicializarBD(Context contexto)
    {
        this.contexto = contexto;
        bd = new BaseDeDatos(this.contexto);
    }

    public ArrayList<String[]> obtenerBoletos(String fecha)
    {
        // Rows are filtered to the calendar day given as year-month-day and ordered newest first.
        ArrayList<String[]> controles = bd.getSelect("compra",new String[]{"idproducto","fecha","valor","descuento","cortesia","total"},"DATE(fecha) = ?", new String[]{fecha},null,"fecha DESC");
        return controles;
    }

    public ArrayList<String[]> obtenerProductos()
    {
        // The empty condition and argument array return every product.
        ArrayList<String[]> productos = bd.getSelect("producto",new String[]{"idproducto","nombre"},"",new String[] {},null,"");
        return productos;
    }
}
