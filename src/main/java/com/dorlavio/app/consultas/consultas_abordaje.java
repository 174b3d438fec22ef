/*
 * Reads and writes the "control" and "abordaje" tables through BaseDeDatos for boarding records.
 * inicializarBD must be called first, because bd stays null until then and every other method uses
 * it. A control row is created per product with insertarControl. Boardings are then inserted
 * against its id, and later marked as synchronised by storing a sync id. The query methods filter
 * by the date part of "fecha" and return rows as String arrays, newest first, with columns in the
 * order they are requested.
 */
package com.dorlavio.app.consultas;

import android.content.Context;

import com.dorlavio.app.BaseDeDatos;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class consultas_abordaje {

    BaseDeDatos bd;
    static Context contexto;

    /**
     * Both the context and a new BaseDeDatos are set here, and each call replaces the previous
     * ones.
     */
    public void inicializarBD(Context contexto)
    {
        this.contexto = contexto;
        bd = new BaseDeDatos(this.contexto);
    }

    /**
     * Only non-empty arguments are added to the update list, so passing "" for owner or bus leaves
     * that column unchanged. A null argument throws on isEmpty().
     */
    public void actualizarControl(String propietario, String bus, String id)
    {
        ArrayList<String[]> actualizar = new ArrayList<String[]>();
        if (!propietario.isEmpty())
        {
            actualizar.add(new String[]{"propietario",propietario});
        }
        if (!bus.isEmpty())
        {
            actualizar.add(new String[]{"bus", bus});
        }
        // The "?" in the condition is filled from the id array, so only the control whose
        // idcontrol equals id is updated.
        bd.setActualizar("control", actualizar, "idcontrol = ?", new String[]{id});
    }

    /**
     * Marks a control as synchronised. The "not synchronised" queries select rows where this
     * column is null, so the row drops out of them.
     */
    public void actualizarControlSincronizado(String id, String idsync)
    {
        ArrayList<String[]> actualizar = new ArrayList<String[]>();
        actualizar.add(new String[]{"idsincronizacion_control",idsync});
        bd.setActualizar("control", actualizar,"idcontrol = ?", new String[]{id});
    }

    public ArrayList<String[]> obtenerControles(String fecha, String producto)
    {
        // fecha is compared with DATE(fecha), so the caller passes only the day in year-month-day
        // form. For example, "2023-05-04" matches every time on that day.
        ArrayList<String[]> controles = bd.getSelect("control",new String[]{"idcontrol","fecha","despacho","idsincronizacion_control","producto","propietario","bus"},"DATE(fecha) = ? AND producto = ?", new String[]{fecha,producto},null,"fecha DESC");
        return controles;
    }

    public ArrayList<String[]> obtenerControlesNoSincronizados(String fecha, String producto)
    {
        // Same as obtenerControles, but only rows without a sync id, which are the ones still to
        // be sent.
        ArrayList<String[]> controles = bd.getSelect("control",new String[]{"idcontrol","fecha","despacho","idsincronizacion_control","producto","propietario","bus"},"DATE(fecha) = ? AND producto = ? AND idsincronizacion_control is null ", new String[]{fecha,producto},null,"fecha DESC");
        return controles;
    }

    public ArrayList<String[]> obtenerControlesFecha(String fecha)
    {
        ArrayList<String[]> controles = bd.getSelect("control",new String[]{"idcontrol","fecha","despacho","idsincronizacion_control","producto","propietario","bus"},"DATE(fecha) = ? ", new String[]{fecha},null,"fecha DESC");
        return controles;
    }

    public ArrayList<String[]> obtenerControlesFechaNoSincronizados(String fecha)
    {
        ArrayList<String[]> controles = bd.getSelect("control",new String[]{"idcontrol","fecha","despacho","idsincronizacion_control","producto","propietario","bus"},"DATE(fecha) = ? AND idsincronizacion_control is null", new String[]{fecha},null,"fecha DESC");
        return controles;
    }

    public ArrayList<String[]> obtenerAbordajes( String idcontrol)
    {
        // Returns every boarding linked to one control, through the idcontrol_abordaje column.
        ArrayList<String[]> abordajes = bd.getSelect("abordaje",new String[]{"idabordaje","fecha","total","ticket","abordaje","idcontrol_abordaje","producto","idusuario","tipo"},"idcontrol_abordaje = ?", new String[]{idcontrol},null,"fecha DESC");
        return abordajes;
    }
    public long insertarControl(String producto)
    {
        // The timestamp is taken when the call is made, in 24-hour form with seconds, so it
        // matches the date part used by the DATE(fecha) filters.
        SimpleDateFormat formatoFecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String fecha = formatoFecha.format(new Date());
        ArrayList<String[]> control = new ArrayList<String[]>();
        control.add(new String[] {"fecha",fecha});
        control.add(new String[] {"producto",producto});
        return bd.setInsertar("control",control);
    }

    /**
     * Two times are stored: "fecha" comes from the caller, while "abordaje" is set here to the
     * moment of insertion.
     */
    public long insertarAbordaje(String fecha, String producto, String total, String ticket, String idcontrol, String idusuario, String tipo)
    {
        SimpleDateFormat formatoFecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String fechaAbordaje = formatoFecha.format(new Date());
        ArrayList<String[]> abordaje = new ArrayList<String[]>();
        abordaje.add(new String[] {"fecha",fecha});
        abordaje.add(new String[] {"producto",producto});
        abordaje.add(new String[] {"total",total});
        abordaje.add(new String[] {"ticket",ticket});
        abordaje.add(new String[] {"abordaje",fechaAbordaje});
        abordaje.add(new String[] {"idusuario",idusuario});
        abordaje.add(new String[] {"tipo",tipo});
        abordaje.add(new String[] {"idcontrol_abordaje",idcontrol});
        return bd.setInsertar("abordaje",abordaje);
    }


    /**
     * Looks for a boarding with the same product, ticket, day, user and type. A non-empty result
     * means a matching boarding already exists. The empty order string leaves the row order
     * unspecified.
     */
    public ArrayList<String[]> validarAbordaje( String producto, String ticket, String fecha, String idusuario, String tipo)
    {
        //Verifica si existe el abordaje.
        return bd.getSelect("abordaje",new String[]{"idabordaje","fecha","total","ticket","abordaje","idcontrol_abordaje","producto","idusuario","tipo"}," producto = ? AND ticket = ? AND DATE(fecha) = ? AND idusuario = ? AND tipo = ?",new String[] {producto, ticket, fecha, idusuario, tipo},null,"");
    }


}
