/*
 * Keeps the app's local SQLite data: users, products, destinations, sales and CAI ranges. It turns
 * those rows into the values that the screens and the sync step use. Nearly every query goes
 * through getSelect, setInsertar or setActualizar, each of which opens the database from the one
 * myDbHelper and closes it afterwards. The logged-in user's id, company, product and CAI live in
 * public static fields shared by every instance. autenticarUsuario or getUsuariosActivos fills the
 * user fields, and most methods filter on idusuario, so a login must come first. The constructor
 * stores the Context statically before building the helper, which reads it.
 */
package com.dorlavio.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import com.dorlavio.app.addons.customer_tax;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every instance shares the same static session values, so an object built on any screen reads and
 * filters by the same user.
 */
public class BaseDeDatos {

    /**
     * A new helper is built in each constructor, and every method below reaches the database only
     * through it.
     */
    myDbHelper myhelper;
    public static Context contexto;
    /**
     * Session values shared by all instances: autenticarUsuario sets the user fields, getEmpresa
     * and the product getters set the company and product fields, and getCAI sets idrtn and cai.
     * They stay empty strings until then, so a query run before login filters on an empty
     * idusuario.
     */
    public static String idusuario = "", idproducto="", usuario="", privilegio="", tipo="", idempresa="", empresa="", ultimoInicio="", producto="", cai="", idrtn="", direccion = "", correo="", rtn = "", telefonos = "";
    public static Boolean esTerminal = false;

    /**
     * Constructor
     * @param c
     */
    public BaseDeDatos(Context c){
        // A null Context keeps the contexto an earlier instance stored, because myDbHelper reads
        // that static field when it is built just below.
        if(c == null){
            System.out.println("BaseDeDatos se intento iniciar con un valor null");
        }else{
            contexto = c;
        }
        myhelper = new BaseDeDatos.myDbHelper();
    }

    /**
     * setInsertar
     * Inserta en cualquier tabla
     * @param tabla
     * @param campos
     * @return
     */
    public long setInsertar(String tabla, ArrayList<String[]> campos){

        // Each element of campos is a {column, value} pair stored as a string, and SQLite then
        // applies the column's type affinity. insert returns the new row id, or -1 when the row
        // could not be written.
        SQLiteDatabase dbb = myhelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        for(int i = 0; i < campos.size(); i++){
            //La clave no se muestra en el log
            String valor = "clave".equals(campos.get(i)[0]) ? "****" : campos.get(i)[1];
            System.out.println("Valores: "+campos.get(i)[0]+" - "+valor);
            contentValues.put(campos.get(i)[0], campos.get(i)[1]);
        }

        long id = dbb.insert(tabla, null , contentValues);
        dbb.close();

        return id;
    }

    /**
     * getEmpresa
     * @return
     */
    public String[] getEmpresa(){
        String[] campos = new String[]{
                "idusuario","idempresa", "empresa","direccion","correo","rtn","telefonos"
        };
        String condiciones = "idusuario = ?";
        // Reads the current user's company row; get(0) throws when no usuario row matches
        // idusuario, so login must have filled it first.
        ArrayList<String[]> empresacai = getSelect("usuario", campos,condiciones, new String[]{idusuario}, null, null);
        String[] em = empresacai.get(0);
        String[] pr = null;

        campos = new String[]{
                "idproducto", "nombre", "precio", "tipo"
        };
        condiciones = "idestado = ? AND idusuario = ?";
        // Looks first for the product that actualizarProductos marked active with idestado 1.
        ArrayList<String[]> prarray = getSelect("producto", campos,condiciones, new String[]{"1", idusuario}, null, null);

        System.out.println("################ Total de valores encontrados = "+prarray.size());

        idempresa = em[1];
        empresa = em[2];
        direccion = em[3];
        correo = em[4];
        rtn = em[5];
        telefonos = em[6];

        System.out.println("Usuario: "+idusuario+" Empresa: "+empresa);

        // With an active product, its id and name go to the statics. Otherwise the loop below
        // walks all of the user's products and keeps the last one. pr stays null when the user has
        // none, and the returned array reads {idproducto, nombre, precio, tipo}.
        if(prarray.size() > 0){
            pr = prarray.get(0);
            idproducto = pr[0];
            producto = pr[1];
        }else if(prarray.size() == 0){
            ArrayList<String[]> arreglo = getSelect("producto", campos,"idusuario = ?", new String[]{ idusuario }, null, null);
            System.out.println("Total de productos encontrados para el usuario: "+arreglo.size());

            for(int i = 0; i < arreglo.size(); i ++){
                pr = arreglo.get(i);
                idproducto = pr[0];
                producto = pr[1];
            }
            System.out.println("Valores 78: "+(pr == null ? "sin productos" : pr.length+" "+pr[1]));
        }

        return pr;
    }

    /**
     * getCAI()
     * INFORMACION SOBRE EL CAI:
     * @return
     * Este devuelve un arreglo tipo String[] de los datos del RTN. Las columnas se leen con estos indices:
     * 0. idrtn, el id del CAI
     * 1. idusuario, el id del usuario
     * 2. codigo, codigo del rtn
     * 3. cai, el cai
     * 4. recibo, los numeros de recibo
     * 5. inicio, el primer numero del cai
     * 6. contador, el contador de facturas
     * 7. fin, número final del cai
     * 8. emision, fecha de emision del cai
     * 9. limite, fecha limite
     * 10. idestado, estados de cai.
     * Al devolverlo, el indice 0 lleva el contador, 5, 6 y 7 el rango con formato y 10 las facturas restantes.
     */
    public String[] getCAI(Boolean solo_lectura){
        // In read-only mode the next invoice number is only computed. Otherwise it is saved, but
        // only while it stays within fin and the limit date has not passed.
        say( 74, "Entro en getCAI");
        String condiciones = "idusuario = ?";
        String[] campo = new String[]{
                "idrtn", //0
                "idusuario", //1
                "codigo", //2
                "cai", //3
                "recibo", //4
                "inicio", //5
                "contador", //6
                "fin", //7
                "emision", //8
                "limite", //9
                "idestado" //10
        };
        // Fetches all CAI rows of the user in any state, and only the last row the query returns
        // is considered.
        ArrayList<String[]> cai_ar = getSelect("cai", campo, condiciones, new String[]{ idusuario }, null, null);
        say(76,"Tamanio del cai: "+cai_ar.size());
        if(cai_ar.size() > 0){ //El id del cai se puede sacar de aqui
            String[] cai = cai_ar.get( cai_ar.size() - 1 ); //Este es el rtn

            String str_cai = "";
            for(int i = 0; i < cai.length; i++)
                str_cai += (i > 0 ? ", ":"")+cai[i];

            Funciones f = new Funciones();
            f.Imprimir_arreglo(cai);
            int idrtn = Integer.parseInt(cai[0]);
            say( 83, str_cai + " El valor de idestado: "+cai[10]+" y el valor del idrtn: "+idrtn );
            // Only an active row (idestado 1) is used; an inactive last row falls through to the
            // placeholder return at the end.
            if( cai[10].equals("1") ){
                say( 86, "Dice que el estado es 1" );
                BaseDeDatos.idrtn = cai[0];
                say( 85, "Encontro el cai, va revisar" );
                BaseDeDatos.cai = cai[3];
                // The stored contador is the last number used, so the invoice being prepared gets
                // contador plus one.
                int contador = Integer.parseInt( cai[6] ); //contador
                contador ++; //Incremental
                String str_contador_unico = String.valueOf( contador );
                // Left-pads to eight digits, so 42 becomes 00000042. A value longer than eight
                // digits gives a negative array size and throws.
                String ceros_inicio = new String(new char[8-cai[5].length()]).replace("\0", "0");
                String ceros_contador = new String(new char[8-str_contador_unico.length()]).replace("\0", "0");
                String ceros_fin = new String(new char[8-cai[7].length()]).replace("\0", "0");
                // Worked case with codigo C, inicio 1, stored contador 41 and fin 100. The result
                // holds 42 at index 0, C-00000001 at 5, C-00000042 at 6, C-00000100 at 7 and 58
                // remaining at 10.
                String str_inicio = cai[2]+"-"+ceros_inicio+cai[5]; //Inicio del rango
                String str_contador = cai[2]+"-"+ceros_contador+str_contador_unico; //incremental
                String str_fin = cai[2]+"-"+ceros_fin+cai[7]; //limite del rango
                Integer.parseInt( cai[5] ); //Inicio
                int fin = Integer.parseInt( cai[7] ); //final
                cai[0] = str_contador_unico;
                cai[5] = str_inicio;
                cai[6] = str_contador;
                cai[7] = str_fin;
                // The count of remaining invoices does not go below 0, even when contador has
                // passed fin.
                cai[10] = String.valueOf( fin-contador > 0 ? fin-contador: 0 );

                // Read-only callers get the preview and nothing is written, so repeated previews
                // show the same number.
                if(solo_lectura){
                    say( 107, "Es solo lectura" );
                    return cai;
                }

                say( 110, "Aumentara los valores" );

                Date f_emision = null, f_limite = null, f_hoy = new Date();
                try {
                    // A date that does not parse leaves f_limite null, which leads to the no-CAI
                    // message further down.
                    f_emision = new SimpleDateFormat("yyyy-MM-dd").parse(cai[8] );
                    f_limite = new SimpleDateFormat("yyyy-MM-dd").parse( cai[9] );
                } catch (ParseException e) {
                    say( 132, "No hay fechas da error" );
                    e.printStackTrace();
                }

                if( f_limite != null ){
                    say( 119, "Valores del contador: "+contador+"\n, fin: "+fin+", limite: "+f_limite.toString()+" limite cai[9]: "+cai[9]+"\n, hoy:"+f_hoy.toString()+", validando fecha: "+ f_hoy.compareTo( f_limite ) +", segunda valoracion: "+ ( contador+1 > fin && ( f_hoy.compareTo( f_limite ) >= 0 ) ) );

                    say(136, "Fecha comparacion f_hoy.compareTo(f_limite): "+(f_hoy.compareTo(f_limite))+" f_limite.compareTo(f_hoy): "+f_limite.compareTo(f_hoy) );
                }

                if( f_limite != null){ //Valida que la fecha sea distinto de null
                    say(119, "La fecha limite es diferente de null");
                    say(136, "Fecha es: "+f_hoy.compareTo( f_limite ) );
                    // The limit date parses to midnight at its start, so this only passes while
                    // that instant is still ahead of now. The number is accepted up to and
                    // including fin.
                    if( contador <= fin && ( f_limite.compareTo(f_hoy) >= 0 ) ){
                        say(121, "Va bien por aqui");
                        //incrementamos manualmente el contador
                        ArrayList<String[]> aumentar_contador = new ArrayList<>();
                        aumentar_contador.add(new String[]{"contador", String.valueOf(contador)});
                        // Saves the new number on the user's active row before returning it, so
                        // the next call continues from there. Indexes 0 and 6 of the result are
                        // rebuilt from the same value.
                        setActualizar("cai", aumentar_contador, "idusuario = ? and idestado = ?", new String[]{ idusuario, "1" });
                        String str_cont = String.valueOf( contador );
                        String ceros_contador1 = new String(new char[8-str_cont.length()]).replace("\0", "0");
                        cai[6] = cai[2]+"-"+ceros_contador1+str_cont;
                        cai[0] = String.valueOf(contador);
                        return cai;
                    }else{
                        // Both failures show a Toast on the static contexto and then fall through
                        // to the placeholder result.
                        if(contador > fin) {
                            say(150, "Supera el limite de facturas permitidas");
                            Toast.makeText(contexto, "Supera el limite de facturas permitidas", Toast.LENGTH_SHORT).show();
                        }else if(f_limite.compareTo(f_hoy) < 0){
                            say(152, "Excede la fecha limite");
                            say(153, "Emision: "+f_limite+" Final: "+f_emision);
                            Toast.makeText(contexto, "Excede la fecha limite", Toast.LENGTH_SHORT).show();
                        }
                    }
                }else{
                    say(155,"No se obtuvo CAI de la base de datos");
                    Toast.makeText(contexto, "No se obtuvo CAI de la base de datos", Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Reached when no usable active row exists or a check failed. idrtn is cleared, so
        // insertarCompra records it empty. The placeholder keeps the 11-slot layout with 0 at
        // index 0.
        say(120, "No encontro nada de cai...");
        BaseDeDatos.idrtn = "";
        return  new String[]{"0", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-"};
    }

    /**
     * getProducto
     * @return
     */
    public String[] getProducto(){
        String[] columns = new String[]{"idproducto", "nombre", "precio", "tipo"
        };
        String condiciones = "idusuario = ?";
        String[] pr = null;
        try {
            // Unlike getEmpresa, this ignores idestado and takes the last row returned. Any
            // exception is printed and null is returned.
            ArrayList<String[]> prarray = getSelect("producto", columns, condiciones, new String[]{idusuario}, null, null);
            System.out.println("############# 161 Total de valores encontrados = " + prarray.size());
            if (prarray.size() > 0) {
                pr = prarray.get(prarray.size() - 1); //El ultimo producto
                idproducto = pr[0];
                producto = pr[1];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pr;
    }

    /**
     * Returns all of the user's products and copies the one at productIndex into the statics. An
     * index out of range throws before pra is set, so the catch leaves null, as does an empty
     * result.
     */
    public ArrayList<String[]> getProductos(int productIndex){
        ArrayList<String[]> pra = null;
        String[] columns = new String[]{"idproducto", "nombre", "precio", "tipo"
        };
        String condiciones = "idusuario = ?";
        String[] pr = null;

        try {
            ArrayList<String[]> prarray = getSelect("producto", columns, condiciones, new String[]{idusuario}, null, null);
            System.out.println("############# 161 Total de valores encontrados = " + prarray.size());
            if (prarray.size() > 0) {
                pr = prarray.get(productIndex);
                idproducto = pr[0];
                producto = pr[1];
                pra = prarray;
            }else{
                pra = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pra;
    }

    /**
     * get Destinos
     * @return ArrayList<String[]> pr
     */
    public ArrayList<String[]> getDestinos(){
        String destino = "destino";
        String[] columns = new String[] { destino };

        try {
            // Runs with no filter and no ordering. Returns null rather than an empty list when
            // there are no rows or the query fails, so callers must check for null.
            ArrayList<String[]> prarray = getSelect("destinos", columns, null, null, null, null);
            System.out.println("############# Total de valores encontrados = " + prarray.size());
            if (prarray.size() > 0) {
                return prarray;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * actualizarProductos
     * @param pr
     */
    public void actualizarProductos(String[] pr){
        // Only prints the current product rows; the result has no effect on the update below.
        ArrayList<String[]> ver = getSelect("producto", new String[]{"idproducto", "nombre", "precio","idusuario","termina"}, null, null, null, null);
        System.out.println("############ Productos ##########");
        for(int i = 0; i < ver.size(); i++){
            System.out.println(">>>>Productos: "+(i+1)+" "+ver.get(i)[0]+" - "+ver.get(i)[1]+" - idusuario: "+ver.get(i)[3]);
        }
        System.out.println("############ Productos ##########");
	    /* pr[0] idproducto
	     * pr[1] nombre
	     * pr[2] precio
	     * pr[3] tipo
	     * pr[4] termina
	     */
        System.out.println("=========================== Actualizando Productos =======================");

        //Poner todos los productos estado 0
        ArrayList<String[]> ponerCero = new ArrayList<>();
        ponerCero.add(new String[]{ "idestado", "0" });
        // Clears the active flag of every active product, whatever its user, so after the write
        // below only the product in pr is active.
        setActualizar("producto", ponerCero, "idestado = ?", new String[]{"1"});


        //Ingresamos los productos
        ArrayList<String[]> buscar = getSelect("producto", new String[]{"idproducto"}, "idproducto = ?", new String[]{ pr[0] }, null, "nombre ASC");
        ArrayList<String[]> campos = new ArrayList<>();
        campos.add(new String[]{ "idproducto", pr[0] });
        campos.add(new String[]{ "nombre", pr[1] });
        campos.add(new String[]{ "precio", pr[2] });
        campos.add(new String[]{ "idusuario", idusuario });
        campos.add(new String[]{ "idestado", "1" });
        campos.add(new String[]{ "tipo", pr[3] });
        campos.add(new String[]{ "termina", pr[4] });


        System.out.println("Buscar es: "+buscar.size());
        // An existing row is overwritten with the new values and a timestamp from Date.toString. A
        // new row gets the column defaults for ingresado and actualizado.
        if(buscar.size() > 0){
            Date d = new Date();
            campos.add(new String[]{ "actualizado", d.toString() });
            setActualizar("producto", campos, "idproducto = ?", new String[]{pr[0]});
        } else{
            System.out.println("Va a insertar el producto");
            setInsertar("producto", campos);
        }
        System.out.println("Productos Actualizados");
    }

    public void actualizarDestinos(String[] pr){
        System.out.println("=========================== Actualizando Destinos =======================");
        // Empties the destination table first, so afterwards it holds exactly the names in pr, one
        // row each, in array order.
        myhelper.truncateTable("destinos");
        for(int i = 0; i < pr.length; i++){
            ArrayList<String[]> campos = new ArrayList<>();
            campos.add(new String[]{ "destino", pr[i] });
            System.out.println("Va a insertar el destino");
            setInsertar("destinos", campos);
        }
        System.out.println("Destinos Actualizados");
    }

    /**
     * Este método devuelve un boleano que indica: con true si autenticó y false si no autenticó con su usuario y contraseña
     * @param usuario
     * @param clave la clave como se guarda, convertida con ConvertidorSHA.convertir
     * @return
     */
    public boolean autenticarUsuario(String usuario, String clave){

        SQLiteDatabase db = myhelper.getWritableDatabase();
        // The clave argument is compared exactly as stored, so it must already be converted the
        // way insertar_usuario stores it. With no matching row the method returns false and the
        // statics keep their old values.
        Cursor cursor = db.rawQuery("select idusuario,nombre,tipo,privilegio,empresa,idempresa,ultimoinicio  from usuario where nombre = ? and clave=?", new String[]{usuario,clave});
        System.out.println("\n\nImprimiendo el usuario en sistema "+cursor.getCount()+"\n----------------------------------------");
        if(cursor.moveToNext()){
            System.out.println("Nombre del usuario: "+cursor.getString(1));
            idusuario = cursor.getString(0);
            this.usuario = cursor.getString(1);
            tipo =  cursor.getString(2);
            privilegio = cursor.getString(3);
            empresa = cursor.getString(4);
            idempresa = cursor.getString(5);
            ultimoInicio = cursor.getString(6);
            System.out.println("BaseDeDatos [166]: Ultimo ingreso: "+ultimoInicio);
            /** Marca al usuario como activo **/
            ArrayList<String[]> campo = new ArrayList<>();
            // Marks this user active; getUsuariosActivos later relies on that to restore the
            // session without asking for the password.
            campo.add(new String[]{ "idestado", "1" });
            setActualizar("usuario", campo,"idusuario = ?", new String[]{idusuario});

            // The parse only feeds the log. insertar_usuario writes ultimoinicio as yyyy-MM-dd
            // HH:mm:ss, which this pattern does not read. A failure is printed and does not change
            // the result.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            Date ultimoinicio;
            try {
                ultimoinicio = sdf.parse(ultimoInicio);
                System.out.println("ultimo inicio: "+ultimoinicio.toString());
            } catch (ParseException ex) {
                System.out.println("Exception"+ex.getLocalizedMessage());
            }
            cursor.close();
            return true;
        }else{
            cursor.close();
            db.close();
            System.out.println("----------------------------------------------");
            return false;
        }
    }

    /**
     * getSelect
     * @param tabla
     * @param columnas
     * @param condicion
     * @param ordenar
     * @return
     */
    public ArrayList<String[]> getSelect(String tabla, String[] columnas, String condicion, String[] argumentos, String agrupar, String ordenar){
        ArrayList<String[]> obj = new ArrayList<>();
        SQLiteDatabase db = myhelper.getWritableDatabase();
        Cursor cursor = db.query(tabla,
                columnas,
                condicion,
                argumentos,
                agrupar,
                null,
                ordenar);

        // Each row becomes a String[] in the order of columnas, so callers read fields by
        // position. Numeric columns come back in string form and SQL NULL comes back as null.
        while(cursor.moveToNext()){
            String[] ob = new String[columnas.length];
            for(int i = 0; i < columnas.length; i ++){
                ob[i] = cursor.getString( cursor.getColumnIndex( columnas[i] ) );
            }
            obj.add(ob);
        }
        cursor.close();
        // Closes the database on every call, so each helper method here works on a fresh handle
        // per operation.
        db.close();
        return obj;
    }

    /**
     * Gives the same moment tomorrow, moving by one calendar day rather than by adding 24 hours.
     */
    public Date siguienteDia(){
        Calendar cal = Calendar.getInstance();
        Date date = new Date();
        cal.setTime(date);
        cal.add(Calendar.DATE, 1);

        Date newDate = cal.getTime();
        return  newDate;
    }

    /**
     * Obtiene el contador
     * @return
     */
    public ArrayList<String[]> getContador(){
        ArrayList<String[]> obj = new ArrayList<>();
        SQLiteDatabase db = myhelper.getWritableDatabase();


        // The 03:00:00 in the pattern has no pattern letters and is copied as text, so both bounds
        // fall at 3 AM. The window runs from 03:00 of today's date, exclusive, to 03:00 tomorrow,
        // inclusive; run at 01:00 it still starts at 03:00 of that same date.
        SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd 03:00:00");
        Date date = new Date();
        String dt = d.format(date);


        String df = d.format(siguienteDia());

        // fecha is compared as text, so the bounds only line up when fecha is stored in the same
        // yyyy-MM-dd HH:mm:ss layout. The count query yields one row, so the list holds one
        // single-element array.
        String query = "Select count(1) as count From compra Where fecha > '"+dt+"' AND fecha <='"+df+"'";
        Cursor cursor = db.rawQuery(query, null);



        while(cursor.moveToNext()){
            String[] ob = new String[1];
            for(int i = 0; i < 1; i ++){
                ob[i] = cursor.getString( cursor.getColumnIndex( "count" ) );
            }
            obj.add(ob);
        }
        db.close();
        return obj;
    }

    /**
     * getUsuariosActivos
     * @return
     */
    public int getUsuariosActivos(){
        SQLiteDatabase db = myhelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from usuario where idestado = ?", new String[]{"1"});
        System.out.println("\n\nbuscando usuarios activos\n----------------------------------------");

        //Deja a todos los demas usuarios con estado 0, para ejecutar el inicio de sesion.
        if(cursor.getCount() > 1){
            // More than one active user is ambiguous, so all are made inactive and 0 is returned,
            // which forces a fresh login.
            ArrayList<String[]> cc = new ArrayList<>();
            cc.add(new String[]{ "idestado", "0" });
            setActualizar("usuario", cc,"idestado = ?", new String[]{"1"});
            cursor.close();
            return 0;
        }else if(cursor.getCount() == 1){
            cursor.moveToNext();
            // With select *, the columns follow the usuario table's CREATE order, so 3 is nombre
            // and 4 the stored clave. Passing that stored clave back through autenticarUsuario
            // reloads the session statics.
            autenticarUsuario( cursor.getString(3), cursor.getString(4) );
            System.out.println( "========================"+cursor.getColumnCount()+"// "+ cursor.getString(0) +"//"+cursor.getString(1) );
        }
        // Returns 1 after a restored session, or 0 when nobody was active.
        int activos = cursor.getCount();
        cursor.close();
        db.close();
        return activos;
    }

    public long insertarCompra(String idproducto, double valor, double descuento, double cortesia, double impuesto, double total, String str_fecha, JSONObject valores, String contador, String factura, String destino ){
        // The customer name and tax number come from the customer_tax singleton. Empty values are
        // replaced by the defaults below.
        customer_tax ct = customer_tax.getInstance();
        System.out.println("Insertando en la base de datos: "+idproducto+" precio: "+valor+" descuento: "+descuento+" total: "+total);
        ArrayList<String[]> cont = new ArrayList<>();
        String vals;
        // A null valores stores a fixed placeholder JSON object instead.
        if(valores == null){
            vals = "{\"motorista\":\"acbcxyz1234\"}";
        }else{
            vals = valores.toString();
        }
        System.out.println("Este es el objecto json: "+vals);

        cont.add(new String[]{"idproducto",idproducto});
        cont.add(new String[]{"valor",String.valueOf(valor)});
        cont.add(new String[]{"descuento",String.valueOf(descuento)});
        cont.add(new String[]{"cortesia",String.valueOf(cortesia)});
        cont.add(new String[]{"impuesto",String.valueOf(impuesto)});
        cont.add(new String[]{"total",String.valueOf(total)});
        cont.add(new String[]{"idusuario",idusuario});
        cont.add(new String[]{"fecha",str_fecha});
        cont.add(new String[]{"clientenombre",ct.getCustomerName().equals("") ? "Consumidor final" : ct.getCustomerName()});
        cont.add(new String[]{"clientertn",ct.getCustomerTaxRegistration().equals("") ? " -- " : ct.getCustomerTaxRegistration()});
        cont.add(new String[]{"valores", vals});
        cont.add(new String[]{"contador", contador == null ? "0" : contador});
        cont.add(new String[]{"factura", factura == null ? "-" : factura});
        cont.add(new String[]{"destino", destino == null ? "-" : destino});
        // Stores whatever getCAI last left in the static idrtn, which is empty when no CAI
        // applied.
        cont.add(new String[]{"idrtn", this.idrtn});
        // fechasincronizado starts empty. idsincronizacion is left at its column default 0, which
        // getComprasPendientes treats as not yet sent.
        cont.add(new String[]{"fechasincronizado","" });
        // Returns the new idcompra, or -1 when the insert failed.
        long idCompra = setInsertar("compra", cont );
        System.out.println("Se inserto el producto: "+idproducto+" con el precio: "+valor+" con id: "+idCompra);
        return idCompra;
    }

    /**
     * Debug listing only: prints every sale of every user, tab-separated, and returns nothing.
     */
    public void getTodasLasCompras(){
        ArrayList<String[]> tickets = getSelect("compra",
                new String[]{"idcompra",
                        "idproducto",
                        "valor",
                        "total",
                        "descuento",
                        "fecha",
                        "cortesia",
                        "idsincronizacion",
                        "idusuario",
                        "valores",
                        "contador",
                        "factura"
                },
                null,
                null,
                null,
                null
        );
        String cadena = "";
        System.out.println( "####################### Tickets INI ####################\n\n");
        System.out.println( "idcompra,\tidproducto\t,valor\t,total\t,descuento\t,fecha\t,cortesia\t,idsincronizacion\t,idusuario\t,valores,\tcontador,\tfactura" );
        for(int i = 0; i < tickets.size(); i++){
            cadena = "";
            for(int j = 0; j < tickets.get(i).length; j++) {
                cadena += (j == 0 ? "" : "\t, ") + tickets.get(i)[j];
            }
            System.out.println( cadena );
        }
        System.out.println( "####################### Tickets FIN ####################\n\n");
    }

    /**
     * getComprasPendientes por sincronizar
     * @return ArrayList<String[]>
     */
    public ArrayList<String[]> getComprasPendientes(){
        getTodasLasCompras();
        // Selects the current user's unsent sales in ascending fecha order; the index comments
        // give the positions read below.
        ArrayList<String[]> graba = getSelect("compra",
                new String[]{
                        "idcompra", //0
                        "idproducto", //1
                        "fecha", //2
                        "valor", //3
                        "descuento", //4
                        "impuesto", //5
                        "total", //6
                        "factura", //7
                        "contador", //8
                        "valores", //9
                        "clientenombre", //10
                        "clientertn", //11
                        "cortesia", //12
                        "destino" //13
                },
                "idsincronizacion = ? and idusuario = ? ",
                new String[]{ "0", idusuario },
                null,
                "fecha ASC"
        );

        /**
         * Usaremos 15 posiciones de la matriz:
         * las primeras 14 son las columnas (la 4 lleva la cortesia o el descuento)
         * y la ultima es el json con los valores de la factura
         */
        System.out.println( "Valor de la base de datos: "+tipo);
        // Each row is replaced by a 15-slot array. Positions 0 to 13 copy the columns, except that
        // 4 is recomputed, and 14 holds a JSON string for the server.
        for (int h = 0; h < graba.size(); h++) {
            String[] g = graba.get(h);
            String val;
            String[] vals = new String[15];
            for (int i = 0; i < 15; i++) {
                if (i < 14) {
                    // Position 4 carries cortesia when it is positive, and descuento otherwise.
                    // With descuento 0 and cortesia 25 it becomes 25.0.
                    if (i == 4) {
                        double des = Double.parseDouble(g[i]);
                        double cort = Double.parseDouble(g[12]);
                        val = String.valueOf(cort > 0 ? cort : des);
                    } else {
                        val = g[i];
                    }
                    vals[i] = val;
                } else {
                    // Amounts are rounded to two places with CompraBoleto.redondear. The JSON
                    // descuento is descuento plus cortesia, while esterceraedad is true only when
                    // descuento alone is positive.
                    String valor = String.valueOf(CompraBoleto.redondear(Double.parseDouble(g[3]), 2));
                    String total = String.valueOf(CompraBoleto.redondear(Double.parseDouble(g[6]), 2));
                    double impuesto = CompraBoleto.redondear(Double.parseDouble(g[5]), 2);
                    double descuento = Double.parseDouble(g[4])+Double.parseDouble(g[12]);
                    // The valores field lists nine amounts separated by <br/>, in the same order
                    // as the labels in etiquetas, so the two must change together. Names are
                    // escaped with JSONObject.quote, and the motorista key is left out when the
                    // session tipo is terminal.
                    vals[i] = "{\"esonline\":false," +
                            "\"compra_exenta\":\"\"," +
                            "\"exonerado\":\"\"," +
                            "\"reg_sag\":\"\"," +
                            "\"diplomatico\":\"\"," +
                            "\"cliente_nombre\":" + JSONObject.quote(g[10]) +
                            (tipo.equals("terminal") ? "" : ",\"motorista\":\"acbcxyz1234\"")+
                            ",\"cliente_identidad\":" + JSONObject.quote(g[11]) +
                            ",\"esterceraedad\":" + (Double.parseDouble(g[4]) > 0 ? "true" : "false") + "" +
                            ",\"descuento\":"+descuento+""+
                            ",\"mnt_excento\":0"+
                            ",\"mnt_exonerado\":0"+
                            ",\"valores\":\""+valor+"<br/>"+(descuento)+"<br/>0.00<br/>0.00<br/>0.00<br/>0.00<br/>"+impuesto+"<br/>0.00<br/>"+total+"<br/>\""+
                            ",\"etiquetas\":\"Sub Total  L.<br/>Descuento L.<br/>Importe exonerado  L.<br/>Importe excento  L.<br/>Importe Gravado 15% L.<br/>Importe Gravado 18%  L.<br/>I.S.V. 15% L.<br/>I.S.V. 18%  L.<br/><b>Total a pagar  L.</b><br/>\"" +
                            ",\"resumen\":\"\"" +
                            ",\"fecha\":\"" + g[2] + "\"}";
                }
            }
            // Replacing the element in place keeps the list in fecha order.
            graba.set(h, vals);
        }

        return graba;
    }


    /**
     * Returns the current user's sales that already have a sync id, newest first, as {idproducto,
     * valor, descuento, fecha, idsincronizacion}.
     */
    public ArrayList<String[]> getVentasAnteriores(){
        return getSelect("compra",
            new String[]{ "idproducto", "valor", "descuento", "fecha", "idsincronizacion"},
            "idsincronizacion != ? and idusuario = ? ",
            new String[]{ "0", idusuario },
            null,
            "fecha DESC"
        );
    }

    /**
     * actualizarCompras()
     * Actualiza las compras en la base de datos
     */
    public int actualizarCompras(String idsincronizacion, String fecha){
        // Writes the server's sync id into every sale, of any user, whose fechasincronizado equals
        // fecha, and returns how many changed. The loop after it only logs.
        ArrayList<String[]> camp = new ArrayList<>();
        String donde = "fechasincronizado = ?";
        camp.add(new String[]{ "idsincronizacion", idsincronizacion });
        System.out.println("el donde: "+donde);
        int resultado = setActualizar("compra", camp, donde , new String[]{fecha} );

        ArrayList<String[]> valores = getSelect("compra",new String[]{ "idcompra", "fecha", "fechasincronizado" ,"idsincronizacion", "idusuario"}, null, null, null, null );
        for(int i = 0; i < valores.size(); i++){

            String x = "##########>> " +
                    "Valores["+i+"]: "+valores.get(i)[0]+
                    "fecha: "+valores.get(i)[1]+
                    " fecha sincronizado: "+(valores.get(i)[2] == null ? "true":valores.get(i)[2])+
                    " idsync: "+valores.get(i)[3]+
                    " idusuario: "+valores.get(i)[4];
            System.out.println(x);
        }
        return resultado;
    }

    /**
     * Works like actualizarCompras but only on sale idventa. A result of 0 means that sale's
     * fechasincronizado did not equal fecha.
     */
    public int actualizar_compra(String idsincronizacion, String fecha, String idventa){
        ArrayList<String[]> camp = new ArrayList<>();
        String donde = "fechasincronizado = ? and idcompra = ?";
        camp.add(new String[]{ "idsincronizacion", idsincronizacion });
        System.out.println("el donde: "+donde);
        int resultado = setActualizar("compra", camp, donde , new String[]{fecha, idventa} );
        return resultado;
    }

    /**
     * Writes fecha into the abordaje column of sale idventa and returns the number of rows
     * changed.
     */
    public int actualizar_abordaje_compra(String fecha, String idventa ){
        ArrayList<String[]> camp = new ArrayList<>();
        String donde = " idcompra = ?";
        camp.add(new String[]{ "abordaje", fecha });
        System.out.println("el donde: "+donde);
        int resultado = setActualizar("compra", camp, donde , new String[]{idventa} );
        return resultado;
    }


    /**
     * Each pair in campos becomes a SET column, and the ? placeholders in condiciones are bound to
     * argumentos. A null condition updates the whole table; the result is the number of rows
     * changed.
     */
    public int setActualizar(String tabla, ArrayList<String[]> campos, String condiciones, String[] argumentos){
        SQLiteDatabase db = myhelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        for(int i = 0; i < campos.size(); i ++ ){
            contentValues.put(campos.get(i)[0],campos.get(i)[1]);
        }
        int count = db.update(tabla,
                contentValues,
                condiciones,
                argumentos
        );
        db.close();
        System.out.println("================ DATOS ACTUALIZADO ==============");
        return count;
    }


    /**
     * Inserta el usuario
     * @param obj
     */
    public void insertar_usuario(JSONObject obj, String clave){
        ArrayList<String[]> cont = new ArrayList<>();
        try {
            // obj.get throws JSONException for a missing key, and every user field is read before
            // the write, so a missing one saves nothing and the exception is printed.
            String nombre = obj.get("usuario").toString();
            ArrayList<String[]> usuario = getSelect("usuario",new String[]{"idusuario"}, "nombre = ?", new String[]{nombre}, null, null);
            cont.add(new String[]{ "idusuario", obj.get("idusuario").toString() });
            cont.add(new String[]{ "nombre", nombre });
            // The password is hashed together with the name, the form autenticarUsuario expects as
            // its clave argument.
            cont.add(new String[]{ "clave", ConvertidorSHA.convertir(nombre, clave) });
            cont.add(new String[]{ "tipo", obj.get("tipo").toString() });
            cont.add(new String[]{ "privilegio", obj.get("privilegios").toString() });
            cont.add(new String[]{ "empresa", obj.get("empresa").toString() });
            cont.add(new String[]{ "idempresa", obj.get("idempresa").toString() });
            SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String fecha = d.format(new Date());
            cont.add(new String[]{ "ultimoinicio", fecha });
            // Matching by nombre lets a returning user overwrite their password and data instead
            // of adding a second row.
            if(usuario.size() > 0){ //actualizar CLAVE, tambien de un usuario que cerro sesion
                setActualizar("usuario", cont, "nombre = ?", new String[]{ nombre });
            }else{ //Insertar
                setInsertar("usuario", cont);
            }
            // cai_insertar writes against the static idusuario, which this method does not set, so
            // that static must already hold this user's id.
            cai_insertar(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserta el cai del usuario y actualiza los datos de la empresa
     * @param obj
     */
    public void cai_insertar(JSONObject obj){
        ArrayList<String[]> cai = new ArrayList<>();
        System.out.println("BaseDeDatos[330] entrando en cai_insertar" );
        try {   //Inserta el cai original
            say(422, "El obj tiene cai: "+obj.get("cai"));
            say(422, obj.toString() );

            String empresa_cod = "";
            say(480,"cai es: \""+obj.get("cai")+"\"");
            // An empty cai string means the user has no CAI: all their rows are deactivated and
            // the static cai is cleared.
            if( !obj.get("cai").toString().equals("") ){ //Si existe el cai
                String idrtn = obj.get("idrtn").toString();
                String contador = obj.get("contador").toString();
                cai.add(new String[]{"idrtn", idrtn});
                empresa_cod = "empresa_cod";
                cai.add(new String[]{ "idusuario", idusuario });
                cai.add(new String[]{ "cai", obj.get("cai").toString() });
                cai.add(new String[]{ "codigo", obj.get("codigo").toString() });
                cai.add(new String[]{ "recibo", obj.get("recibo").toString() });
                cai.add(new String[]{ "inicio", obj.get("inicio").toString() });
                cai.add(new String[]{ "contador", contador });
                cai.add(new String[]{ "fin", obj.get("fin").toString() });
                cai.add(new String[]{ "emision", obj.get("emision").toString() });
                cai.add(new String[]{ "limite", obj.get("limite").toString() });
                cai.add(new String[]{ "idestado", "1" });
                // idrtn identifies a range across syncs, so an existing row is updated rather than
                // added again.
                ArrayList<String[]> rtns = getSelect("cai", new String[]{"idrtn", "idestado", "contador"}, "idrtn = ?", new String[]{idrtn}, null, null);
                System.out.println("BaseDeDatos[351] Total de rtns: " + rtns.size());
                if (rtns.size() > 0) {//Actualizar
                    int cont_externo = Integer.parseInt(contador);
                    int cont_local = Integer.parseInt(rtns.get( 0 )[2]);

                    say(505, "Comparando los valores" );
                    say(505, "externo: "+cont_externo+" local: "+cont_local );

                    //El contador local avanza con las ventas sin sincronizar y no retrocede
                    cai.set(6, new String[]{ "contador", String.valueOf(Math.max(cont_externo, cont_local)) });
                    // Deactivating all rows first and then writing idestado 1 on this idrtn leaves
                    // it as the user's only active CAI, the one getCAI picks.
                    cai_anular_todos();
                    setActualizar("cai", cai, "idrtn = ?", new String[]{idrtn});
                    say(410, "El idrtn existe");
                } else {
                    say(419, "Va a insertar el cai");
                    // A new range is inserted active, and the states of other rows are left as
                    // they are.
                    setInsertar("cai", cai);
                }
            }else{
                empresa_cod = "empresa_cod";
                BaseDeDatos.cai = "";
                cai_anular_todos();
            }
            // Both branches read the key empresa_cod, so obj must carry it along with the other
            // company fields. They are copied onto the user's row, where getEmpresa reads them.
            ArrayList<String[]> emp = new ArrayList<>();
            emp.add(new String[]{ "idempresa", obj.get("idempresa").toString() });
            emp.add(new String[]{ empresa_cod, obj.get(empresa_cod).toString() });
            emp.add(new String[]{ "empresa", obj.get("empresa").toString() });
            emp.add(new String[]{ "direccion", obj.get("direccion").toString() });
            emp.add(new String[]{ "telefonos", obj.get("telefonos").toString() });
            emp.add(new String[]{ "correo", obj.get("correo").toString() });
            emp.add(new String[]{ "rtn", obj.get("rtn").toString() });
            setActualizar("usuario", emp,"idusuario = ?", new String[]{idusuario});
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * cai_anular_todos
     * todos los cai del usuario se deshabilitan con estado 0
     */
    public void cai_anular_todos(){
        ArrayList<String[]> cai = new ArrayList<>();
        cai.add(new String[]{"idestado", "0"});
        // Affects only rows of the current static idusuario.
        setActualizar("cai", cai, "idusuario = ? ", new String[]{idusuario});
    }

    public void ver_columnas(){
        SQLiteDatabase db = myhelper.getWritableDatabase();
        // Queries with no column list so the cursor exposes the whole usuario schema, then prints
        // the names in table order.
        Cursor dbCursor = db.query("usuario", null, null, null, null, null, null);
        String[] columnNames = dbCursor.getColumnNames();
        System.out.println("=========##############33 Columnas: ");
        String cols = "[";
        for(int i = 0; i < columnNames.length; i++){
            cols+=(i == 0 ? "":",")+columnNames[i];
        }
        System.out.println(cols+"]");
    }


    /**
     * Esto es para ver las fechas de actualizacion...
     */
    public void prueba_actualizar_fechas(){

        // Debug listing fixed to idusuario 1, independent of the logged-in session.
        ArrayList<String[]> productos = getSelect("compra", new String[]{"idcompra", "fecha", "fechasincronizado", "idsincronizacion", "valor"}, "idusuario = ?", new String[]{"1"}, null, null);

        System.out.println("========================================================");
        System.out.println(">>>>>El total de compras realizadas es: "+productos.size());
        for(int i = 0; i < productos.size(); i++){
            String[] p = productos.get(i);
            System.out.println(">>>> valores["+i+"]: idcompra: "+p[0]+" fecha: "+p[1]+" fechasincronizado: "+p[2]+" idsincronizacion: "+p[3]+" valor: "+p[4]);
        }
        System.out.println("========================================================");
    }

    /**
     * La base de datos se puede eliminar...
     */
    public void eliminar_base_de_datos(){
        myhelper.eliminar_base_de_datos();
    }

    /**
     * La base de datos se puede crear...
     */
    public void crear_base_de_datos(){
        myhelper.crear_base_de_datos();
    }

    /**
     * actualizar_base_de_datos
     */
    public void actualizar_base_de_datos(){
        // Drops and rebuilds the tables through onUpgrade, losing the local data they hold.
        myhelper.actualizar_version_base_de_datos();
    }

    /**
     * Log helper; ln is only a label printed with the message.
     */
    static void say(int ln, String msg){
        System.out.println( "BaseDeDatos["+ln+"]: "+msg);
    }

    /**
     * Opens the database RDETransportes at version 3. SQLiteOpenHelper calls onCreate when the
     * file is new and onUpgrade when its stored version is lower.
     */
    static class myDbHelper extends SQLiteOpenHelper{
        static final String DATABASE_NAME = "RDETransportes";
        /**
         * Matches the version passed to super; actualizar_version_base_de_datos upgrades to this
         * value.
         */
        int currentVersion = 3;
        /**
         * SQLiteOpenHelper throws if getWritableDatabase is called from inside onCreate or
         * onUpgrade. Those callbacks therefore store their db here, and the create and drop
         * methods use it and close only handles they opened themselves.
         */
        SQLiteDatabase enApertura; //La base que el helper abre durante onCreate u onUpgrade

        public myDbHelper(){
            // Reads the static contexto, so a BaseDeDatos must have stored a Context before the
            // first helper is built.
            super(contexto, DATABASE_NAME, null, 3);
        }

        public void eliminar_base_de_datos(){
            System.out.println("<-----------------------Eliminar base de datos inicio");

            SQLiteDatabase db = enApertura != null ? enApertura : this.getWritableDatabase();
            // Drops five tables. abordaje, control, encomiendas and control_encomiendas are not
            // dropped, so they keep their rows through a rebuild.
            db.execSQL("DROP TABLE IF EXISTS producto;");
            db.execSQL("DROP TABLE IF EXISTS usuario;");
            db.execSQL("DROP TABLE IF EXISTS compra;");
            db.execSQL("DROP TABLE IF EXISTS cai;");
            db.execSQL("DROP TABLE IF EXISTS destinos");
            if (db != enApertura) db.close();

            System.out.println(">-----------------------Eliminar base de datos fin");
        }

        public void truncateTable(String table) {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("DELETE FROM destinos");
            // Setting seq to 1 makes the next AUTOINCREMENT id 2; VACUUM then rebuilds the
            // database file.
            db.execSQL("UPDATE SQLITE_SEQUENCE SET seq = 1 WHERE name = '"+table+"'");
            db.execSQL("VACUUM");
        }

        public void actualizar_version_base_de_datos(){
            SQLiteDatabase db = this.getWritableDatabase();
            // Calls onUpgrade directly with the file's stored version. onUpgrade does not look at
            // the numbers, so this drops and recreates even when both are 3.
            onUpgrade(db, getInternalDBVersion(), currentVersion);
        }

        public void crear_base_de_datos(){
            System.out.println("<-----------------------Crear base de datos Inicio");
            // Uses the callback's handle when called from onCreate, and otherwise opens its own.
            SQLiteDatabase db = enApertura != null ? enApertura : this.getWritableDatabase();

            // IF NOT EXISTS turns each statement into a no-op for a table already present, so
            // running this on an existing database leaves its data and columns unchanged.
            String query = "CREATE TABLE IF NOT EXISTS usuario (" +
                    "idusuariobase INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "idusuario INTEGER, " +
                    "idestado INTEGER default 1, " +
                    "nombre VARCHAR(64) ," +
                    "clave VARCHAR(64)," +
                    "tipo VARCHAR(64)," +
                    "privilegio VARCHAR(64)," +
                    "idempresa INTEGER," +
                    "empresa VARCHAR(64)," +
                    "empresa_cod VARCHAR(12)," +
                    "direccion VARCHAR(256)," +
                    "telefonos VARCHAR(128)," +
                    "correo VARCHAR(64)," +
                    "rtn VARCHAR(14)," +
                    "ultimoinicio datetime default current_timestamp);";
            db.execSQL(query);

            query = "CREATE TABLE IF NOT EXISTS producto (" +
                    "idproductobase INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "idproducto INTEGER, " +
                    "nombre VARCHAR(255) ," +
                    "precio VARCHAR(128), " +
                    "idempresa INTEGER," +
                    "idusuario INTEGER," +
                    "ingresado datetime default current_timestamp," +
                    "actualizado datetime default current_timestamp, " +
                    "idestado INTEGER," +
                    "termina VARCHAR(255)," +
                    "tipo VARCHAR(12));";
            db.execSQL(query);

            // idsincronizacion defaults to 0, the marker getComprasPendientes uses for unsent
            // sales.
            query = "CREATE TABLE IF NOT EXISTS compra ( " +
                    "idcompra INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "idusuario INTEGER," +
                    "idproducto INTEGER, " +
                    "fecha datetime, " +
                    "valor REAL, " +
                    "descuento REAL, " +
                    "cortesia REAL, " +
                    "impuesto REAL," +
                    "total REAL, " +
                    "fechasincronizado datetime," +
                    "idsincronizacion INTEGER default 0," +
                    "clientertn VARCHAR(13)," +
                    "clientenombre VARCHAR(56), " +
                    "valores VARCHAR(1024)," +
                    "contador INTEGER," +
                    "factura VARCHAR(128)," +
                    "destino VARCHAR(255), " +
                    "idrtn INTEGER);";
            db.execSQL( query );

            query = "CREATE TABLE IF NOT EXISTS abordaje (" +
                    "idabordaje INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "producto VARCHAR(255), " +
                    "fecha datetime, " +
                    "total REAL, " +
                    "ticket VARCHAR(255), " +
                    "abordaje datetime, " +
                    "tipo VARCHAR(255), " +
                    "idusuario INTEGER, " +
                    "idcontrol_abordaje INTEGER);";
            db.execSQL(query);

            query = "CREATE TABLE IF NOT EXISTS control ( " +
                    "idcontrol INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "fecha datetime, " +
                    "despacho datetime, " +
                    "idsincronizacion_control INTEGER, " +
                    "bus VARCHAR(255)," +
                    "propietario VARCHAR(255), " +
                    "producto VARCHAR(255));";
            db.execSQL(query);
            //Encomienda
            query = "CREATE TABLE IF NOT EXISTS encomiendas ("+
                    "idencomienda INTEGER PRIMARY KEY AUTOINCREMENT,"+
                    "idproducto INTEGER,"+
                    "envia VARCHAR(255),"+
                    "recibe VARCHAR(255),"+
                    "codigoseguimiento VARCHAR(255),"+
                    "fechaenvio DATE,"+
                    "motorista VARCHAR(255),"+
                    "estadoenvio INTEGER,"+
                    "idcompra INTEGER,"+
                    "idcomprasinc INTEGER,"+
                    "valor REAL,"+
                    "pagado INTEGER,"+
                    "idsincronizacion_encomienda INTEGER);";
            db.execSQL(query);

            //Encomienda control
            query = "CREATE TABLE IF NOT EXISTS control_encomiendas (" +
                    "idcontrolencomienda INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "envia VARCHAR(255),"+
                    "recibe VARCHAR(255),"+
                    "codigoseguimiento VARCHAR(255),"+
                    "estadoenvio INTEGER DEFAULT 2,"+
                    "valor REAL,"+
                    "idsincronizacioncontrolencomienda INTEGER);";
            db.execSQL(query);

            query = "CREATE TABLE IF NOT EXISTS destinos (" +
                    "iddestino INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "destino VARCHAR(255));";
            db.execSQL(query);

            //CAI
            query = "CREATE TABLE IF NOT EXISTS cai ("+
                    "idcai_no INTEGER PRIMARY KEY AUTOINCREMENT,"+
                    "idrtn INTEGER, "+
                    "idusuario INTEGER,"+
                    "codigo varchar(255),"+
                    "cai varchar(255),"+
                    "recibo INTEGER,"+
                    "inicio INTEGER,"+
                    "contador INTEGER ,"+
                    "fin INTEGER,"+
                    "emision DATE,"+
                    "limite DATE," +
                    "idestado INTEGER);";
            db.execSQL(query);
            if (db != enApertura) db.close();
            System.out.println(">-----------------------Crear base de datos Fin");
        }


        /**
         * Returns the version stored in the database file, which opening it has already brought to
         * 3 through onCreate or onUpgrade.
         */
        public int getInternalDBVersion(){

            SQLiteDatabase db = this.getWritableDatabase();
            return db.getVersion();
        }

        public int getCurrentDBVersion(){//Version actualizada
            return currentVersion;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                System.out.println("Creando la base de datos del MyHelp");
                // Publishing the handle before crear_base_de_datos keeps it from reopening the
                // database recursively. An exception is only printed, leaving whatever tables were
                // already made.
                enApertura = db;
                crear_base_de_datos();
                System.out.println("Ya terminó de crear la base de datos.");
            }catch (Exception e){
                System.out.println("Error al crear la base de datos: "+e);
            }
            // Cleared even after a failure, so later calls open their own handle.
            enApertura = null;
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                // Both version numbers are ignored: an upgrade drops the five tables and recreates
                // the schema, so local sales and CAI data are lost. onCreate resets enApertura to
                // null when it finishes.
                enApertura = db;
                eliminar_base_de_datos();
                onCreate(db);
            }catch (Exception e){
                System.out.println( e );
            }
        }
    }

}
