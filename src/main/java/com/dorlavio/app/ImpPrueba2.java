/*
 * Second debug print screen using the imprimir_depuracion2 layout and its own button and text box.
 * Pressing the button loads fixed sample values into the shared CompraBoleto fields, prints
 * through SoloPrint for BaseDeDatos.usuario with a fixed amount and appends a completion line; any
 * exception replaces the box contents with its message.
 */
package com.dorlavio.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class ImpPrueba2 extends Fragment {

	public static EditText texto;
	
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.imprimir_depuracion2, container, false);
    }
    
    @Override
    public void onViewCreated( @NonNull View view, @Nullable Bundle savedInstanceState) {
    	Button boton = view.findViewById(R.id.btn_impresion_prueba2);
    	EditText texto = view.findViewById(R.id.txtMultiplePrueba2);
    	// Kept in a static field separate from ImpPrueba.texto, so the two debug screens do not
    	// write into each other's box.
    	ImpPrueba2.texto = texto;
    	boton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View view) {

        	    System.out.println("=============> Iniciando impresion de prueba");
        	    try{
        	        SoloPrint sp = new SoloPrint();
        	        // Sets the app-wide purchase data, which stays changed after the test ends.
        	        CompraBoleto.producto = new String[]{"1","2","3","4"};
        	        CompraBoleto.idCompra = 31;
        	        sp.imprimir(BaseDeDatos.usuario, "L. X50.00");
        	    	ImpPrueba2.texto.setText( ImpPrueba2.texto.getText().toString() +"\n Ya finalizo la opcion de imprimir" );
        	    }catch(Exception e){
        	        System.out.println( "________________________________________________________________________" );
        	        e.printStackTrace();
        	        ImpPrueba2.texto.setText( e.getMessage() );
        	        System.out.println( "________________________________________________________________________" );
        	    }
        	}
        });
    }
}
