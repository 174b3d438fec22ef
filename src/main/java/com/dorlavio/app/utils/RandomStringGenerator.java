/*
 * Builds random strings of uppercase letters and digits from one SecureRandom held by each
 * instance and reused across calls.
 */
package com.dorlavio.app.utils;

import java.security.SecureRandom;

public class RandomStringGenerator {

    private static final String CARACTERES = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private final SecureRandom aleatorio = new SecureRandom();

    /**
     * Devuelve length letras mayusculas y digitos al azar.
     */
    public String obtenerString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is drawn uniformly from the 36 symbols.
            sb.append(CARACTERES.charAt(aleatorio.nextInt(CARACTERES.length())));
        }
        return sb.toString();
    }
}
