package com.dorlavio.app.addons;

/**
 * Process-wide holder for the current customer's name and RTN. An empty string means not set.
 */
public class customer_tax {
    private static customer_tax instance = null;
    private String customer_name = "";
    private String customer_tax_registration = "";

    /**
     * Private, so getInstance is the only way to get the shared instance.
     */
    private customer_tax() {
        // Constructor privado para evitar instanciación externa
    }

    // Método para obtener la instancia única de la clase (Singleton)
    public static customer_tax getInstance() {
        if (instance == null) {
            instance = new customer_tax();
        }
        return instance;
    }

    // Método para obtener el nombre del cliente
    public String getCustomerName() {
        return customer_name;
    }

    // Método para obtener el RTN del cliente
    public String getCustomerTaxRegistration() {
        return customer_tax_registration;
    }

    // Método para establecer el nombre del cliente
    public void setCustomerName(String name) {
        // Stored as given. Null is not rejected.
        this.customer_name = name;
    }

    // Método para establecer el RTN del cliente
    public void setCustomerTaxRegistration(String tax_registration) {
        this.customer_tax_registration = tax_registration;
    }

    // Método para resetear los datos del cliente
    public void reset() {
        this.customer_name = "";
        this.customer_tax_registration = "";
    }
}
