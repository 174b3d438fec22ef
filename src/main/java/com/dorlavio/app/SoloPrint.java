/*
 * Builds and prints a sale ticket through the shared PosApiHelper instance. Each method first
 * resets the job with PrintInit, then queues text lines, font changes and a QR code, and finally
 * calls PrintStart to send everything queued. Both methods lay out the same ticket. imprimir takes
 * the user name from its caller. imprimirPrueba prints a test heading, uses BaseDeDatos.usuario,
 * waits one second before starting and returns true. Both read the static fields Cobros.producto
 * and CompraBoleto.idCompra at print time, so those must already hold the current sale.
 */
package com.dorlavio.app;

import com.google.zxing.BarcodeFormat;

import java.text.SimpleDateFormat;
import java.util.Date;

import vpos.apipackage.PosApiHelper;

public class SoloPrint {

    public static String exception = "";
    public static boolean enfuncion;
    /**
     * Obtained once per SoloPrint object from the helper's getInstance and reused by both print
     * methods.
     */
    PosApiHelper posApiHelper = PosApiHelper.getInstance();

    /**
     * Order of calls matters: PrintSetFont affects only the PrintStr calls after it, so every size
     * change is placed right before the text it should style and is reset to 24 afterwards.
     */
    public void imprimir(String usuario, String precioCompra) {

        int fontType = 24;

        // Starts a new job; every later Print call adds to this job until PrintStart.
        posApiHelper.PrintInit(2, 24, 24, 0x33);

        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Formatted once so the printed timestamp line and the QR payload carry exactly the same
        // second.
        String fecha = dateFormatter.format(new Date());

        posApiHelper.PrintStr("- - - - - - - - - - - - - - - -\n");

        fontType = 42;
        posApiHelper.PrintSetFont((byte) fontType, (byte) fontType, (byte) 0x33);
        posApiHelper.PrintStr("  Empresa Ejemplo\n");


        fontType = 24;
        posApiHelper.PrintSetFont((byte) fontType, (byte) fontType, (byte) 0x33);

        // Product name comes from the static Cobros.producto rather than a parameter.
        posApiHelper.PrintStr("\n" + Cobros.producto + " \n");
        posApiHelper.PrintStr("      " + fecha + "\n");

        posApiHelper.PrintStr("\n");
        posApiHelper.PrintStr("  Usuario: " + usuario + "\n");
        // After this blank line comes a 360x360 QR code whose text joins the timestamp,
        // CompraBoleto.idCompra and the price string as passed.
        posApiHelper.PrintStr("\n");

        //QR
        posApiHelper.PrintBarcode(fecha + " compra: " + CompraBoleto.idCompra + " Precio: " + precioCompra, 360, 360, BarcodeFormat.QR_CODE);

        fontType = 92;
        posApiHelper.PrintSetFont((byte) fontType, (byte) fontType, (byte) 0x33);
        // precioCompra is printed exactly as given, with no number formatting.
        posApiHelper.PrintStr("       Valor: " + precioCompra + "\n\n");

        fontType = 24;
        posApiHelper.PrintSetFont((byte) fontType, (byte) fontType, (byte) 0x33);
        posApiHelper.PrintStr("Este boleto solo es valido por el dia de hoy. Visitenos en\n\n");
        posApiHelper.PrintStr("  www.boletos-ejemplo.example  \n");
        posApiHelper.PrintStr("- - - - - - - - - - - - - - - -\n");
        // Four trailing blank lines add space after the closing dashed separator.
        posApiHelper.PrintStr(" \n");
        posApiHelper.PrintStr(" \n");
        posApiHelper.PrintStr(" \n");
        posApiHelper.PrintStr(" \n");

        // Sends the queued job; nothing before this call starts the print.
        posApiHelper.PrintStart();
       }

 //MUESTRA UNA PRUEBA DE IMPRESION
    public boolean imprimirPrueba(String precioCompra) {

        // Same layout as imprimir, but with a test heading and the user taken from
        // BaseDeDatos.usuario.
        int fontType = 24;

        try {
            // One-second pause before the job starts; if interrupted, the stack trace is printed
            // and printing still goes ahead.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        posApiHelper.PrintInit(2, 24, 24, 0x33);

        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String fecha = dateFormatter.format(new Date());

        posApiHelper.PrintStr("- - - - - - - - - - - - - - - -\n");

        fontType = 42;
        posApiHelper.PrintSetFont((byte) fontType, (byte) fontType, (byte) 0x33);
        posApiHelper.PrintStr("  Prueba de impresion\n");


        fontType = 24;
        posApiHelper.PrintSetFont((byte) fontType, (byte) fontType, (byte) 0x33);

        posApiHelper.PrintStr("\n" + Cobros.producto + " \n");
        posApiHelper.PrintStr("      " + fecha + "\n");

        posApiHelper.PrintStr("\n");
        posApiHelper.PrintStr("  Usuario: " + BaseDeDatos.usuario + "\n");
        posApiHelper.PrintStr("\n");

        //QR
        posApiHelper.PrintBarcode(fecha + " compra: " + CompraBoleto.idCompra + " Precio: " + precioCompra, 360, 360, BarcodeFormat.QR_CODE);

        fontType = 92;
        posApiHelper.PrintSetFont((byte) fontType, (byte) fontType, (byte) 0x33);
        posApiHelper.PrintStr("       Valor: " + precioCompra + "\n\n");

        fontType = 24;
        posApiHelper.PrintSetFont((byte) fontType, (byte) fontType, (byte) 0x33);
        posApiHelper.PrintStr("Este boleto solo es valido por el dia de hoy. Visitenos en\n\n");
        posApiHelper.PrintStr("  www.boletos-ejemplo.example  \n");
        posApiHelper.PrintStr("- - - - - - - - - - - - - - - -\n");
        posApiHelper.PrintStr(" \n");
        posApiHelper.PrintStr(" \n");
        posApiHelper.PrintStr(" \n");
        posApiHelper.PrintStr(" \n");

        posApiHelper.PrintStart();
        // Returns true once the job has been started, without reading any result from PrintStart.
        return true;
    }
}
