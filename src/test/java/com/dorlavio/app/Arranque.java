package com.dorlavio.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Arranca la app como lo haria el dispositivo (el comando de inicio del README): abre
 * MainActivity, deja pasar el splash, dice que pantalla se muestra y guarda su imagen en
 * target/pantalla.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

    @Test
    public void arrancar() throws Exception {
        MainActivity actividad = Dispositivo.abrirApp();
        System.out.println(">>> Pantalla mostrada: " + Dispositivo.pantalla().getClass().getSimpleName());

        View raiz = actividad.getWindow().getDecorView();
        Bitmap imagen = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(imagen));
        try (FileOutputStream salida = new FileOutputStream("target/pantalla.png")) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        System.out.println(">>> Imagen de la pantalla: target/pantalla.png");
        Dispositivo.cerrarApp();
    }
}
