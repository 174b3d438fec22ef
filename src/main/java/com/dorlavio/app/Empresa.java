/*
 * Plain data holder of public String fields for a company record and its cai values, with no
 * behavior or checks; every field starts null.
 */
package com.dorlavio.app;

public class Empresa {
    public String nombre        ; 
    public String direccion     ; 
    public String telefono      ; 
    public String correo        ;
    public String rtn           ; 
    public String cai           ; 
    public String cai_rango     ; 
    public String cai_factura   ; 
    public String cai_fecha_limite; 
    public String cai_disponibles ; 
    public String usuario       ;
    public String producto      ;
}
