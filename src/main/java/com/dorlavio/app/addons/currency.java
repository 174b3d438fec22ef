/*
 * Spells a money amount in Spanish words followed by "Lempiras", adding the cents after "con".
 * convertir rounds to cents, splits whole units from cents, and hands each part to
 * convertirNumeroATexto. That method recurses through hundreds, thousands, millions and thousands
 * of millions using the word tables.
 */
package com.dorlavio.app.addons;

public class currency {
    /**
     * Indexed directly by values below 20. Slot 0 is never read, since zero returns "cero" before
     * this table is reached.
     */
    private static final String[] UNIDADES = {"", "uno", "dos", "tres", "cuatro", "cinco", "seis", "siete", "ocho", "nueve",
            "diez", "once", "doce", "trece", "catorce", "quince", "dieciséis", "diecisiete", "dieciocho", "diecinueve"};
    private static final String[] DECENAS = {"", "", "veinte", "treinta", "cuarenta", "cincuenta", "sesenta", "setenta", "ochenta", "noventa"};
    private static final String[] CENTENAS = {"", "cien", "doscientos", "trescientos", "cuatrocientos", "quinientos", "seiscientos", "setecientos", "ochocientos", "novecientos"};
    /**
     * Same as CENTENAS except slot 1: "ciento" serves 101–199, while CENTENAS gives "cien" for
     * exactly 100.
     */
    private static final String[] CENTENASAUX = {"", "ciento", "doscientos", "trescientos", "cuatrocientos", "quinientos", "seiscientos", "setecientos", "ochocientos", "novecientos"};
    private static currency instance = null;
    private String currencySign = "L ";

    // Método para obtener la instancia única de la clase (Singleton)
    public static currency getInstance() {
        if (instance == null) {
            instance = new currency();
        }
        return instance;
    }
    // Método para obtener el signo de la moneda
    public String getCurrency() {return currencySign;}
    // Método para establecer el signo de la moneda
    public void setCurrency(String cSign) {currencySign =cSign + " ";}
    // Método principal para convertir un número a texto
    public static String convertir(double numero) {
        if (numero < 0) {
            // A negative amount is converted as its absolute value and prefixed, so -5 gives
            // "menos cinco Lempiras".
            return "menos " + convertir(-numero);
        }

        // The amount is rounded to whole cents first, so 2.999 gives "tres Lempiras".
        long centavos = Math.round(numero * 100);
        long parteEntera = centavos / 100;
        // Example: 12.5 becomes 1250 cents, split into 12 and 50, giving "doce Lempiras con
        // cincuenta".
        int parteDecimal = (int) (centavos % 100);

        String textoEntero = convertirNumeroATexto(parteEntera) + " Lempiras";
        String textoDecimal = parteDecimal > 0 ? " con " + convertirNumeroATexto(parteDecimal) : "";

        return textoEntero + textoDecimal;
    }

    // Método auxiliar para convertir números enteros a texto
    private static String convertirNumeroATexto(long numero) {
        if (numero == 0) {
            return "cero";
        } else if (numero < 20) {
            return UNIDADES[(int) numero];
        } else if (numero < 100) {
            // Example: 45 gives "cuarenta" plus " y cinco"; a multiple of ten such as 30 gives
            // just "treinta".
            return DECENAS[(int) numero / 10] + ((numero % 10 != 0) ? " y " + UNIDADES[(int) numero % 10] : "");
        } else if (numero < 1000) {
            // Example: 100 gives "cien", 115 gives "ciento quince", and 250 gives "doscientos"
            // followed by the recursive "cincuenta".
            return ((int) numero / 100 == 1 ? (numero % 100 == 0 ? CENTENAS[(int) numero / 100] : CENTENASAUX[(int) numero / 100]) : CENTENAS[(int) numero / 100])
                    + ((numero % 100 != 0) ? " " + convertirNumeroATexto(numero % 100) : "");
        } else if (numero < 1000000) {
            long miles = numero / 1000;
            long resto = numero % 1000;
            // Exactly one thousand reads "mil" with no "uno"; 2500 gives "dos mil quinientos".
            String textoMiles = (miles == 1) ? "mil" : convertirNumeroATexto(miles) + " mil";
            return textoMiles + ((resto != 0) ? " " + convertirNumeroATexto(resto) : "");
        } else if (numero < 1000000000) {
            long millones = numero / 1000000;
            long resto = numero % 1000000;
            // Example: 1500000 gives "un millón quinientos mil".
            String textoMillones = (millones == 1) ? "un millón" : convertirNumeroATexto(millones) + " millones";
            return textoMillones + ((resto != 0) ? " " + convertirNumeroATexto(resto) : "");
        } else if (numero < 1000000000000L) {
            long billones = numero / 1000000000;
            long resto = numero % 1000000000;
            String textoBillones = (billones == 1) ? "un mil millones" : convertirNumeroATexto(billones) + " mil millones";
            return textoBillones + ((resto != 0) ? " " + convertirNumeroATexto(resto) : "");
        } else {
            // Values of 10^12 and above return this text, and convertir still appends " Lempiras"
            // to it.
            return "Número fuera de rango";
        }
    }
}
