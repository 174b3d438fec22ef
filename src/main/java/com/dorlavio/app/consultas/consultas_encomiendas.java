/*
 * Keeps parcel shipments in the "encomiendas" table and control entries in "control_encomiendas"
 * through BaseDeDatos. inicializarBD must run before any other method, because bd is null until
 * then. Inserts store the values the caller passes, plus a send time and an initial state for
 * shipments. Sync methods later write the server's ids back, and the list methods use a string
 * state code to pick all rows, rows not yet synchronised, or rows already synchronised.
 */
package com.dorlavio.app.consultas;

import android.content.Context;

import com.dorlavio.app.BaseDeDatos;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class consultas_encomiendas {

    BaseDeDatos bd;
    static Context contexto;

    /**
     * The context is kept in a static field, so it is shared by all instances of this class.
     */
    public void inicializarBD(Context contexto)
    {
        this.contexto = contexto;
        bd = new BaseDeDatos(this.contexto);
    }


    public void actualizarEncomiendaSincronizada(String idencomienda, String idsync)
    {
        // Actualiza los datos de la encomienda
        ArrayList<String[]> actualizar = new ArrayList<>();
        actualizar.add(new String[] {"idsincronizacion_encomienda",idsync});
        bd.setActualizar("encomiendas",actualizar,"idencomienda = ?",new String[]{idencomienda});

    }
    /**
     * The condition matches by idcompra, so every shipment row sharing that purchase id gets the
     * same idcomprasinc.
     */
    public void actualizarEncomiendaIdCompraSincronizada(String idcompra, String idsync)
    {
        // Actualiza los datos de la encomienda
        ArrayList<String[]> actualizar = new ArrayList<>();
        actualizar.add(new String[] {"idcomprasinc",idsync});
        bd.setActualizar("encomiendas",actualizar,"idcompra = ?",new String[]{idcompra});
    }
    /**
     * This updates the control table, not "encomiendas", and matches rows by idcontrolencomienda.
     */
    public void actualizarEncomiendaControlSincronizada(String idcontrolencomienda, String idsync)
    {
        // Actualiza los datos de la encomienda
        ArrayList<String[]> actualizar = new ArrayList<>();
        actualizar.add(new String[] {"idsincronizacioncontrolencomienda",idsync});
        bd.setActualizar("control_encomiendas",actualizar,"idcontrolencomienda = ?",new String[]{idcontrolencomienda});

    }

    public long insertarEncomienda(String idproducto,String envia,String recibe, String motorista,String valor, String pagado,String codigo,long idcompra)
    {
        //Obtiene la fecha
        SimpleDateFormat formatoFecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The send time is the moment of insertion, in year-month-day 24-hour form with seconds.
        String fechaenvio = formatoFecha.format(new Date());
        //Almacena los datos
        ArrayList<String[]> encomienda = new ArrayList<>();
        encomienda.add(new String[]{"idproducto",idproducto});
        encomienda.add(new String[]{"envia",envia});
        encomienda.add(new String[]{"recibe",recibe});
        encomienda.add(new String[]{"fechaenvio",fechaenvio});
        encomienda.add(new String[]{"motorista",motorista});
        // Every new shipment starts with estadoenvio "1". No method here changes it afterwards.
        encomienda.add(new String[]{"estadoenvio","1"});
        encomienda.add(new String[]{"valor",valor});
        encomienda.add(new String[]{"codigoseguimiento",codigo});
        encomienda.add(new String[]{"pagado",pagado});
        // idcompra arrives as a long and is stored as its decimal string, which is also how
        // obtenerEncomiendasIdCompra receives it.
        encomienda.add(new String[]{"idcompra",String.valueOf(idcompra)});
        return bd.setInsertar("encomiendas",encomienda);
    }

    /**
     * Only sender, receiver, value and tracking code are stored. Sync id and state are not set
     * here.
     */
    public long insertarEncomiendaControl(String envia,String recibe,String codigo, String valor)
    {
        //Almacena los datos
        ArrayList<String[]> encomienda = new ArrayList<>();
        encomienda.add(new String[]{"envia",envia});
        encomienda.add(new String[]{"recibe",recibe});
        encomienda.add(new String[]{"valor",valor});
        encomienda.add(new String[]{"codigoseguimiento",codigo});
        return bd.setInsertar("control_encomiendas",encomienda);
    }

    /**
     * estado picks the filter. "-1" gives no condition and returns all rows, "0" returns rows
     * whose idsincronizacion_encomienda is null, and any other value, such as "1", returns rows
     * where it is set. The argument array is empty because none of these conditions has a
     * placeholder.
     */
    public ArrayList<String[]> obtenerEncomiendas(String estado)
    {
        // Obtiene las encomiendas para el seguimiento en el sistema.
        ArrayList<String[]> encomiendas = bd.getSelect("encomiendas",new String[]{"idencomienda","idproducto","envia","recibe","codigoseguimiento","fechaenvio","motorista","estadoenvio","valor","pagado","idsincronizacion_encomienda","idcomprasinc","idcompra"}, estado.equals("-1") ? "" : estado.equals("0") ? " idsincronizacion_encomienda is null": " idsincronizacion_encomienda is not null ",new String[]{},null,"");
        return encomiendas;
    }



    /**
     * Uses the same estado codes as obtenerEncomiendas, applied to the control table's sync
     * column.
     */
    public ArrayList<String[]> obtenerEncomiendasControl(String estado)
    {
        // Obtiene las encomiendas para el seguimiento en el sistema.
        ArrayList<String[]> encomiendas = bd.getSelect("control_encomiendas",new String[]{"idcontrolencomienda","envia","recibe","codigoseguimiento","valor"}, estado.equals("-1") ? "" : estado.equals("0") ? " idsincronizacioncontrolencomienda is null": " idsincronizacioncontrolencomienda is not null ",new String[]{},null,"");
        return encomiendas;
    }


    /**
     * The result has 11 columns, without idcomprasinc and idcompra, so index positions differ from
     * the arrays returned by obtenerEncomiendas.
     */
    public ArrayList<String[]> obtenerEncomiendasIdCompra(String idcompra)
    {
        // Obtiene la encomienda para el seguimiento en el sistema.
        ArrayList<String[]> encomiendas = bd.getSelect("encomiendas",new String[]{"idencomienda","idproducto","envia","recibe","codigoseguimiento","fechaenvio","motorista","estadoenvio","valor","pagado","idsincronizacion_encomienda"}," idcompra = ?",new String[]{idcompra},null,"");
        return encomiendas;
    }


    /**
     * Looks up control entries by tracking code. An empty list means no entry has that code.
     */
    public ArrayList<String[]> validarEncomiendaControl(String codigo)
    {
        // Obtiene la encomienda para el seguimiento en el sistema.
        ArrayList<String[]> encomiendas = bd.getSelect("control_encomiendas",new String[]{"idcontrolencomienda","envia","recibe","codigoseguimiento","estadoenvio","valor","idsincronizacioncontrolencomienda"}," codigoseguimiento = ? ",new String[]{codigo},null,"");
        return encomiendas;
    }

}
