package com.dorlavio.app;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class ConvertidorSHA {

    /**
     * La clave como se guarda en la base local: PBKDF2 con HMAC-SHA1 (disponible desde API 1),
     * con el nombre del usuario como sal, en hexadecimal.
     */
    public static String convertir(String usuario, String clave) {
        try {
            PBEKeySpec spec = new PBEKeySpec(clave.toCharArray(), usuario.getBytes(StandardCharsets.UTF_8), 10000, 256);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
