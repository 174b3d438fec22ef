/*
 * Renders text as a black-and-white QR bitmap with ZXing. The text is encoded into a bit matrix at
 * the requested size, using the chosen error-correction level and UTF-8. The matrix is then copied
 * cell by cell into an ARGB_8888 bitmap.
 */
package com.dorlavio.app.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

public class QRGenerator {

    /**
     * Codigo QR del texto en blanco y negro, del tamanio pedido. level es el nivel de correccion
     * de errores: 'L', 'M', 'Q' o 'H'.
     */
    public static Bitmap generateQRCode(String text, int width, int height, char level) throws WriterException {
        Map<EncodeHintType, Object> opciones = new HashMap<>();
        // Enum valueOf is case-sensitive, so any level other than uppercase L, M, Q or H throws
        // IllegalArgumentException.
        opciones.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.valueOf(String.valueOf(level)));
        opciones.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matriz = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, opciones);
        // The buffer is row-major: pixel (x, y) goes to index y*width+x, so x=3, y=2 in a 100-wide
        // image lands at 203.
        int[] pixeles = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixeles[y * width + x] = matriz.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixeles, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
