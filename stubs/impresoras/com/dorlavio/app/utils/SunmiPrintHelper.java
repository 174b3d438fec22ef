/*
 * Plain stand-in for Sunmi's printer helper (its printer service SDK is not served). The printer
 * is a device: this class only records what the app asks it to print. feedPaper ends a ticket,
 * writes it to standard output and keeps it in tickets, where a run can read it. On a Sunmi
 * device the vendor helper takes its place.
 */
package com.dorlavio.app.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SunmiPrintHelper {

    public static final List<String> tickets = new ArrayList<>();
    private static SunmiPrintHelper instancia;
    private StringBuilder actual = new StringBuilder();

    public static synchronized SunmiPrintHelper getInstance() {
        if (instancia == null) {
            instancia = new SunmiPrintHelper();
        }
        return instancia;
    }

    public void initPrinter() {
    }

    public void initSunmiPrinterService(Context contexto) {
    }

    public void printText(String texto, int tamanio, boolean negrita, boolean subrayado) {
        actual.append(texto);
    }

    public void printQr(String contenido, int tamanioModulo, int nivelError) {
        actual.append("[QR] ").append(contenido).append("\n");
    }

    public synchronized void feedPaper() {
        System.out.println("=========== TICKET IMPRESO ===========\n" + actual
                + "\n======================================");
        tickets.add(actual.toString());
        actual = new StringBuilder();
    }
}
