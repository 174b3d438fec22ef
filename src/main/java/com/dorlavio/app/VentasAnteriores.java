/*
 * Shows a list of past sales grouped by a key column, with one line per group showing date, summed
 * net price and ticket count. cargarVentasAnteriores is static: it reads rows from BaseDeDatos
 * through Ventas.actividad and fills the static listado. That listado is assigned in
 * onViewCreated, so the view must exist before the method runs. The class also holds a dialog flow
 * over synced tickets. A date field loads tickets through consultas_imprimir_sincronizacion, a
 * spinner offers the products, a date picker reloads the tickets when it closes, and an alert
 * appears when a date has no tickets.
 */
package com.dorlavio.app;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.dorlavio.app.consultas.consultas_imprimir_sincronizacion;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class VentasAnteriores extends Fragment {

    /**
     * Static so the static cargarVentasAnteriores can reach it; it holds the list view of the most
     * recently created view.
     */
    public static ListView listado;
    private Spinner sincronizaciones;
    /**
     * -1 means no product chosen; cargarSpinnerSincronizaciones sets it to 0 and the spinner
     * listener updates it.
     */
    public int sincronizacionIndex = -1;
    /**
     * Rows as used here: [0] is the product id, [1] the name shown in the spinner.
     */
    public ArrayList<String[]> productos = new ArrayList<>();
    /**
     * Tickets for the chosen date; column [0] is compared with the product id.
     */
    public ArrayList<String[]> boletosImprimir = new ArrayList<>();
    public String idProductoImprimir = "0";
    consultas_imprimir_sincronizacion CIS = new consultas_imprimir_sincronizacion();
    private EditText dateInput;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.ventas_anteriores, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Assigned before cargarVentasAnteriores runs, because that method sets the adapter on
        // listado.
        listado = view.findViewById(R.id.listado_ventas_anteriores);
        cargarVentasAnteriores();


        view.findViewById(R.id.btn_ventas_anteriores_cancelar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("Regresar a Ventas");
                NavHostFragment.findNavController(VentasAnteriores.this)
                        .navigate(R.id.action_ventasAnteriores_to_ventas);
            }
        });
        view.findViewById(R.id.btn_ventas_anteriores_aceptar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("Comprando boleto");
                // Accept only reloads the grouped list from the database.
                cargarVentasAnteriores();
            }
        });
    }

    private void mostrarSeleccionSincronizacion() {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Full timestamp; substring(0, 10) below keeps just its yyyy-MM-dd part as the date text.
        String fechaSincronizacion = dateFormatter.format(new Date());

        // Crear un objeto Dialog
        final Dialog dialog = new Dialog(getContext());
        // The database must be initialised before obtenerBoletos and obtenerProductos are used.
        CIS.inicializarBD(getContext());

        // Inflar el diseño personalizado
        View dialogView = getLayoutInflater().inflate(R.layout.seleccion_sincronizacion_imprimir, null);
        dialog.setContentView(dialogView);

        sincronizaciones = dialogView.findViewById(R.id.spinnerSincronizacion);
        Button btnContinuar = dialogView.findViewById(R.id.btnContinuar);
        dateInput = dialogView.findViewById(R.id.editTextDate);
        dateInput.setText(fechaSincronizacion.substring(0, 10));
        // Initial ticket load uses the date text just placed in the field.
        boletosImprimir = CIS.obtenerBoletos(dateInput.getText().toString());

        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a chosen position, the product id is copied from productos and matching
                // tickets are collected; in every case the dialog is dismissed.
                if (sincronizacionIndex >= 0) {
                    idProductoImprimir = productos.get(sincronizacionIndex)[0];

                    ArrayList<String[]> boletosProducto = new ArrayList<>();

                    //filtrar por producto
                    for (int i=0; i < boletosImprimir.size(); i++){
                        if (boletosImprimir.get(i)[0].equals(idProductoImprimir)) {
                            boletosProducto.add(boletosImprimir.get(i));
                        }
                    }
                }
                dialog.dismiss();
            }
        });

        // With no tickets, the spinner is emptied and an alert is shown instead of the dialog.
        if (boletosImprimir.size() == 0) {
            mostrarMensajeSinSincronizacion();

        } else {
            cargarSpinnerSincronizaciones();
            dialog.show();
        }

    }

    private void cargarSpinnerSincronizaciones() {
        // Reset to 0 to match the spinner's first entry shown after the adapter is set.
        sincronizacionIndex = 0;
        productos = CIS.obtenerProductos();
        List<String> productosControl = new ArrayList<>();
        for (int i = 0; i < productos.size(); i++) {
            // Spinner positions follow productos order, so a selected position indexes straight
            // back into productos.
            productosControl.add(productos.get(i)[1]);
        }
        // Crear un ArrayAdapter usando una lista de Strings
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                getContext(),
                android.R.layout.simple_spinner_item,
                productosControl
        );

        // Especificar el layout a usar cuando la lista de opciones aparece
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);

        // Aplicar el adaptador al Spinner
        sincronizaciones.setAdapter(adapter);
        // Stores the chosen position so the Continue button can look up the product.
        sincronizaciones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Actualizar el valor seleccionado en el Spinner
                sincronizacionIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                // No hacer nada aquí
            }
        });

    }

    private void mostrarMensajeSinSincronizacion() {
        // Empty adapter clears any products left in the spinner from an earlier load.
        List<String> productosControl = new ArrayList<>();
        // Crear un ArrayAdapter usando una lista de Strings
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                getContext(),
                android.R.layout.simple_spinner_item,
                productosControl
        );

        // Especificar el layout a usar cuando la lista de opciones aparece
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);

        // Aplicar el adaptador al Spinner
        sincronizaciones.setAdapter(adapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Not cancelable, so only the Aceptar button closes the alert.
        builder.setMessage("No hay boletos sincronizados con la fecha actual")
                .setTitle("")
                .setCancelable(false)
                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).setCancelable(false);

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void mostrarDatePicker() {
        Calendar calendar = Calendar.getInstance();
        int anio = calendar.get(Calendar.YEAR);
        int mes = calendar.get(Calendar.MONTH);
        int dia = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),

                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // month is 0-based, hence +1; parts are not zero-padded, so month 2 and
                        // day 5 give "-3-5", unlike the padded yyyy-MM-dd text set at first.
                        dateInput.setText(year + "-" + (month+1) + "-" + dayOfMonth);
                    }
                }, anio, mes, dia);
        // Dismiss runs both after a date is set and on cancel, so tickets are reloaded for
        // whatever text the field then holds.
        datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                boletosImprimir = CIS.obtenerBoletos(dateInput.getText().toString());
                if (boletosImprimir.size() == 0) {
                    mostrarMensajeSinSincronizacion();

                } else {
                    cargarSpinnerSincronizaciones();
                }

            }
        });
        datePickerDialog.show();
    }

    /**
     * Linear search returning the first matching index, or -1; called once per sale, so grouping
     * costs grows with sales times groups.
     */
    private static int revisar(String valor, ArrayList<String> datos) {
        int posicion = -1;
        for (int i=0; i< datos.size(); i++){
            if (datos.get(i).equals(valor)){
                posicion = i;
                break;
            }
        }
        return posicion;
    }
    /**
     * Running totals for one group: date of its first row, summed net value and row count.
     */
    private static class Grupo {
        public String fecha;
        public double valor;
        public int tickets;
        public Grupo () {
            fecha = "";
            valor = 0;
            tickets = 0;
        }
    }
    public static void cargarVentasAnteriores() {
        // Depends on the static Ventas.actividad having been set.
        BaseDeDatos bd = new BaseDeDatos(Ventas.actividad.getApplicationContext());
        ArrayList<String[]> ventas = bd.getVentasAnteriores();
        System.out.println("El total de tickets sincronizados: " + ventas.size());

        ArrayList<String> datos = new ArrayList<>();
        // With no rows, a single placeholder line is shown instead of groups.
        if (ventas.size() == 0) {
            datos.add("Aún no hay registros");
        } else {
           ArrayList<String> claves = new ArrayList<>();
           ArrayList<Grupo> grupos = new ArrayList<>();
           for (int i=0; i<ventas.size(); i++) {
               // Rows are grouped by column [4]; the displayed date is column [3] of the first row
               // seen for that key.
               int indice = revisar(ventas.get(i)[4], claves);
               // Double.valueOf throws NumberFormatException if the stored text is not numeric.
               double subtotal = Double.valueOf(ventas.get(i)[1].toString());
               double descuento = Double.valueOf(ventas.get(i)[2].toString());
               // Net value per ticket: subtotal minus discount, rounded to 2 decimals, e.g. 100.00
               // − 12.50 = 87.5.
               double valor = CompraBoleto.redondear(subtotal - descuento, 2);
               if (indice > -1) {
                  // Sums values already rounded; the total is rounded again when shown, since
                  // double sums such as 0.1 + 0.2 give 0.30000000000000004.
                  grupos.get(indice).valor += valor;
                  grupos.get(indice).tickets += 1;
               } else {
                   // claves and grupos are appended together, so an index into claves is the same
                   // index into grupos.
                   claves.add(ventas.get(i)[4]); //Agregar nueva clave
                   //primero crear el nuevo grupo antes de agregar
                   Grupo grupoNuevo = new Grupo();
                   grupoNuevo.fecha = ventas.get(i)[3];
                   grupoNuevo.valor = valor;
                   grupoNuevo.tickets = 1;
                   grupos.add(grupoNuevo);
               }
           }
           for (int i=0; i<grupos.size(); i++) {
               // Groups are numbered from 1 in first-seen order, e.g. two tickets of 87.5 yield
               // "1. Fecha: … Precio: L. 175.0 Tickets: 2".
               datos.add( (i + 1) + ". Fecha: " + grupos.get(i).fecha + " Precio: L. " + CompraBoleto.redondear(grupos.get(i).valor,2) + " Tickets: " + grupos.get(i).tickets);
           }
        }
        // Uses the application context of Ventas.actividad and a standard one-line item layout.
        ArrayAdapter adaptador = new ArrayAdapter(Ventas.actividad.getApplicationContext(),
                android.R.layout.simple_list_item_1, datos);
        listado.setAdapter(adaptador);
    }
}
