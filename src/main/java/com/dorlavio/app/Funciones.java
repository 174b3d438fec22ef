/*
 * Prints each array element to standard output as its index and value.
 */
package com.dorlavio.app;

public class Funciones {

    public void Imprimir_arreglo(String[] arreglo) {
        for (int i = 0; i < arreglo.length; i++) {
            System.out.println("[" + i + "]: " + arreglo[i]);
        }
    }
}
