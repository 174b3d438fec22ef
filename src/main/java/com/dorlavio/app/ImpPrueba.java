/*
 * Debug screen that runs a sample print when its button is pressed. The click handler fills the
 * shared CompraBoleto fields with fixed values, prints through SoloPrint for BaseDeDatos.usuario
 * with a fixed amount, then appends a completion line to the multi-line text box; on any exception
 * the box is replaced with the exception message instead.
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

public class ImpPrueba extends Fragment {

	public static EditText texto;
	
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.imprimir_depuracion, container, false);
    }
    
    @Override
    public void onViewCreated( @NonNull View view, @Nullable Bundle savedInstanceState) {
    	Button boton = view.findViewById(R.id.btn_impresion_prueba);
    	EditText texto = view.findViewById(R.id.txtMultiplePrueba);
    	// The text box is also stored statically, and the listener writes through that static
    	// reference.
    	ImpPrueba.texto = texto;
    	boton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View view) {
        	    System.out.println("=============> Iniciando impresion de prueba");
        	    try{
        	        SoloPrint sp = new SoloPrint();
        	        // This overwrites CompraBoleto.producto and idCompra for the whole app, not
        	        // just for this test.
        	        CompraBoleto.producto = new String[]{"1","2","3","4"};
        	        CompraBoleto.idCompra = 31;
        	        sp.imprimir(BaseDeDatos.usuario, "L. X50.00");
        	    	ImpPrueba.texto.setText( ImpPrueba.texto.getText().toString() +"\n Ya finalizo la opcion de imprimir" );
        	    }catch(Exception e){
        	        System.out.println( "________________________________________________________________________" );
        	        e.printStackTrace();
        	        ImpPrueba.texto.setText( e.getMessage() );
        	        System.out.println( "________________________________________________________________________" );
        	    }
        	}
        });
    }
}
