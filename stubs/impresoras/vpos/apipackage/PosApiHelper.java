/*
 * Plain stand-in for the POS printer's vendor SDK (vpos.apipackage.PosApiHelper, a jar plus a
 * native library that no registry serves). The printer is a device: this class only records what
 * the app asks it to print. PrintStart ends a ticket, writes it to standard output and keeps it in
 * tickets, where a run can read it. On a device the vendor SDK takes its place.
 */
package vpos.apipackage;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PosApiHelper {

    /** Un ticket impreso: su texto, el texto de sus codigos y sus imagenes. */
    public static class Ticket {
        public final StringBuilder texto = new StringBuilder();
        public final List<String> codigos = new ArrayList<>();
        public final List<Bitmap> imagenes = new ArrayList<>();
        public final List<String> fuentes = new ArrayList<>();
    }

    public static final List<Ticket> tickets = new ArrayList<>();
    private static PosApiHelper instancia;
    private Ticket actual = new Ticket();

    public static synchronized PosApiHelper getInstance() {
        if (instancia == null) {
            instancia = new PosApiHelper();
        }
        return instancia;
    }

    public int SysSetPower(int encendido) {
        return 0;
    }

    public int PrintInit(int gris, int alto, int ancho, int modo) {
        return 0;
    }

    public int PrintSetFont(byte alto, byte ancho, byte modo) {
        actual.fuentes.add(alto + "," + ancho + "," + modo);
        return 0;
    }

    public int PrintStr(String texto) {
        actual.texto.append(texto);
        return 0;
    }

    public int PrintBarcode(String contenido, int ancho, int alto, BarcodeFormat formato) {
        actual.codigos.add(contenido);
        actual.texto.append("[QR] ").append(contenido).append("\n");
        return 0;
    }

    /** Una imagen con un codigo QR se lee como lo haria un lector, para que el ticket lo muestre. */
    public int PrintBmp(Bitmap imagen) {
        actual.imagenes.add(imagen);
        int ancho = imagen.getWidth(), alto = imagen.getHeight();
        int[] pixeles = new int[ancho * alto];
        imagen.getPixels(pixeles, 0, ancho, 0, 0, ancho, alto);
        try {
            String contenido = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(ancho, alto, pixeles))),
                    Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
            actual.codigos.add(contenido);
            actual.texto.append("[QR] ").append(contenido).append("\n");
        } catch (Exception e) {
            actual.texto.append("[imagen]\n");
        }
        return 0;
    }

    public synchronized int PrintStart() {
        System.out.println("=========== TICKET IMPRESO ===========\n" + actual.texto
                + "\n======================================");
        synchronized (tickets) {
            tickets.add(actual);
        }
        actual = new Ticket();
        return 0;
    }
}
