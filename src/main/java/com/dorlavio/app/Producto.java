/*
 * Plain data holder for a product: four public String fields, price included as text, set by the
 * constructor.
 */
package com.dorlavio.app;

public class Producto {
    public String nombre;
    public String precio;
    public String sku;
    public String estado;

    public Producto(String nombre, String precio, String sku, String estado) {
        this.nombre = nombre;
        this.precio = precio;
        this.sku = sku;
        this.estado = estado;
    }
}
