/*
 * Prints the current purchase as soon as its view is created and then navigates to the cobros
 * screen, on success and on failure. The amount text is "L " followed by the third entry of
 * CompraBoleto.producto, which must be filled before this screen opens.
 */
package com.dorlavio.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

public class ImpresionPantalla extends Fragment {

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.impresion_pantalla, container, false);
    }
    
    @Override
    public void onViewCreated( @NonNull View view, @Nullable Bundle savedInstanceState) {
      System.out.println("=============> Iniciando impresion de prueba");
      try{
          SoloPrint sp = new SoloPrint();
          // With the sample array {"1","2","3","4"} set by the debug screens this prints "L 3"; a
          // null or shorter array throws and takes the catch path.
          sp.imprimir(BaseDeDatos.usuario, "L " + CompraBoleto.producto[2]);
          NavHostFragment.findNavController(ImpresionPantalla.this)
                         .navigate(R.id.action_impresionPantalla_to_cobros);
      }catch(Exception e){
         System.out.println( "________________________________________________________________________" );
         e.printStackTrace();
         System.out.println( "________________________________________________________________________" );
         // A failure shows a toast and still moves on to cobros.
         Toast.makeText(getContext(), "No se pudo imprimir", Toast.LENGTH_LONG).show();
         NavHostFragment.findNavController(ImpresionPantalla.this)
                        .navigate(R.id.action_impresionPantalla_to_cobros);
      }
    }
}
