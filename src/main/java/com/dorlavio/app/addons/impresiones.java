/*
 * Prints sales and boarding summaries on a POS terminal printer through PosApiHelper. initPosApi
 * powers the device and sets up the printer, and it must run first: until posApiHelper is
 * assigned, both print methods log a message and return without printing. Each print method writes
 * a header and groups the ticket rows by their price text into [price, count] pairs. It then
 * prints one line per group with its subtotal, then the overall count and amount, and finally
 * calls PrintStart to send the queued text to the printer.
 */
package com.dorlavio.app.addons;

import java.util.ArrayList;

import vpos.apipackage.PosApiHelper;

public class impresiones {
    /**
     * Stays null until initPosApi gets past SysSetPower; the print methods check it before writing
     * anything.
     */
    PosApiHelper posApiHelper = null;
    private boolean esPOS = false;

    public void initPosApi(){
        try {
            PosApiHelper.getInstance().SysSetPower(1);
            posApiHelper = PosApiHelper.getInstance();
            posApiHelper.PrintInit(2, 0x0c, 8, 0x33);
            esPOS = true;
        }
        catch (NoClassDefFoundError err){
            System.out.println("[57]: No se encontro la libreria PosApiHelper");
        }
        catch (UnsatisfiedLinkError err) {
            esPOS = false;
            System.out.println("CompraBoleto [61]: El error fue una UnsatisfiedLinkError");
        }
        catch (Exception e) {
            esPOS = false;
        }
    }

    /**
     * Each row in boletos must hold the ticket price as numeric text at index 2. A shorter row
     * throws ArrayIndexOutOfBoundsException, and non-numeric text throws NumberFormatException
     * when totals are computed.
     */
    public void imprimirAbordaje(ArrayList<String[]> boletos, String producto, String fecha, String fechaHora, String propietario, String bus){
        
        if (posApiHelper == null) {
            System.out.println("posApiHelper es nulo");
            return;
        }

        double total = 0.0;
        int conteo = 0;
        
        //El title del producto
        posApiHelper.PrintStr("\n" + producto + "\n");
        posApiHelper.PrintStr("Fecha de control: " + fecha + "\n");
        // propietario and bus must be non-null; an empty string skips its line.
        if (!propietario.isEmpty()){
            posApiHelper.PrintStr("Propietario: " + propietario + "\n");
        }
        if (!bus.isEmpty()){
            posApiHelper.PrintStr("Bus: " + bus + "\n");
        }

        // Se hara una array con el nuevo formato
        // [[4500, 40], [5000, 30], [2400, 20]]
        posApiHelper.PrintStr("\nConteo de Abordaje\n");
        ArrayList<String[]> precios = new ArrayList<String[]>();

        // Grouping compares the price text exactly, so "4500" and "4500.0" form separate groups.
        // Groups keep the order in which each price first appears.
        for (int i = 0; i < boletos.size(); i++) {
            
            if (precios.size() == 0) {
                precios.add(new String[] {boletos.get(i)[2], "1"});
                continue;
            }
            
            // solo se ponen en el array si es la primera vez
            int index = -1;
            int indexAumento = -1;
            for (String[] precio : precios) {
                index++;
                // Each price is added to precios only once, so at most one entry can match here.
                if (precio[0].equals(boletos.get(i)[2])) {
                    indexAumento = index;
                }
            }

            if (indexAumento == -1) {
                precios.add(new String[] {boletos.get(i)[2], "1"});
            }
            else {
                int actual = Integer.valueOf(precios.get(indexAumento)[1]);
                // The count is kept as text in slot 1 and is incremented by parsing it and writing
                // it back.
                precios.get(indexAumento)[1] = String.valueOf(actual+1);
            }

        }
        for (String[] precio : precios) {
            String v = precio[0];
            String t = precio[1];
            // Example: rows priced "4500", "5000", "4500" give [["4500","2"],["5000","1"]]. The
            // subtotals are 9000.0 and 5000.0, conteo ends at 3 and total at 14000.0.
            double totalPrecio = (Double.valueOf(precio[0]) * Integer.valueOf(precio[1]));
            conteo += Integer.valueOf(precio[1]);
            total += totalPrecio;
            posApiHelper.PrintStr("\nValor: " + v + " -> Tickets: " + t + "\nTotal " + "(" + v + "): " + totalPrecio);
        }

        posApiHelper.PrintStr("\nFecha y Hora de impresion: \n" + fechaHora);
        posApiHelper.PrintStr("\nTotal de abordaje: " + conteo);
        // An empty boletos list still prints the header and footer, with a count of 0 and a total
        // of 0.0.
        posApiHelper.PrintStr("\nTotal pago: " + total + "\n\n\n");

        posApiHelper.PrintStr("- - - - - - - -\n\n");
        posApiHelper.PrintStr("- - - - - - - -\n\n");
        posApiHelper.PrintStr("\n\n\n\n\n");

        posApiHelper.PrintStart();
    }

    /**
     * Rows here read the price from index 6 and a discount amount from index 4, so each row needs
     * at least seven elements.
     */
    public void imprimirVenta(ArrayList<String[]> boletos, String producto, String fecha, String fechaHora, String propietario, String bus){

        if (posApiHelper == null) {
            System.out.println("posApiHelper es nulo");
            return;
        }

        double total = 0.0;
        double descuentos = 0.0;
        int conteo = 0;
        
        //El title del producto
        posApiHelper.PrintStr("\n" + producto + "\n");
        posApiHelper.PrintStr("Fecha de control: " + fecha + "\n");
        if (!propietario.isEmpty()){
            posApiHelper.PrintStr("Propietario: " + propietario + "\n");
        }
        if (!bus.isEmpty()){
            posApiHelper.PrintStr("Bus: " + bus + "\n");
        }

        // Se hara una array con el nuevo formato
        // [[4500, 40], [5000, 30], [2400, 20]]
        posApiHelper.PrintStr("\nConteo de Venta\n");
        ArrayList<String[]> precios = new ArrayList<String[]>();

        for (int i = 0; i < boletos.size(); i++) {

            // Si tiene descuentos
            if (Double.parseDouble(boletos.get(i)[4]) > 0) {
                // Only positive discounts are summed; zero or negative values are skipped.
                descuentos += Double.parseDouble(boletos.get(i)[4]);
            }
            
            if (precios.size() == 0) {
                precios.add(new String[] {boletos.get(i)[6], "1"});
                continue;
            }
            
            // solo se ponen en el array si es la primera vez
            int index = -1;
            int indexAumento = -1;
            for (String[] precio : precios) {
                index++;
                if (precio[0].equals(boletos.get(i)[6])) {
                    indexAumento = index;
                }
            }

            if (indexAumento == -1) {
                precios.add(new String[] {boletos.get(i)[6], "1"});
            }
            else {
                int actual = Integer.valueOf(precios.get(indexAumento)[1]);
                precios.get(indexAumento)[1] = String.valueOf(actual+1);
            }

        }
        for (String[] precio : precios) {
            String v = precio[0];
            String t = precio[1];
            double totalPrecio = (Double.valueOf(precio[0]) * Integer.valueOf(precio[1]));
            conteo += Integer.valueOf(precio[1]);
            total += totalPrecio;
            posApiHelper.PrintStr("\nValor: " + v + " -> Tickets: " + t + "\nTotal " + "(" + v + "): " + totalPrecio);
        }

        // Restar los descuentos
        if (descuentos > 0) {
            // Example: two tickets of 50 with discounts 5 and 0 print a subtotal of 100.0,
            // Descuentos 5.0 and Total pago 95.0.
            total -= descuentos;
        }

        posApiHelper.PrintStr("\nFecha y Hora de impresion: \n" + fechaHora);
        posApiHelper.PrintStr("\nTotal de ventas: " + conteo);
        posApiHelper.PrintStr("\nDescuentos: " + descuentos);
        posApiHelper.PrintStr("\nTotal pago: " + total + "\n\n\n");

        posApiHelper.PrintStr("- - - - - - - -\n\n");
        posApiHelper.PrintStr("- - - - - - - -\n\n");
        posApiHelper.PrintStr("\n\n\n\n\n");

        posApiHelper.PrintStart();
    }
}
