/*
 * In-app browser fragment that loads the static pagina into a WebView. Links on the main site's or
 * pagina's origin stay inside it, and other links go to an external activity. A JavaScript bridge
 * named "funciones" lets the page show toasts, return to the menu and print a ticket. A print
 * passes from the bridge to imprimir through the fields empresa, producto, ticket_encomienda and
 * desde_web, so imprimirEnAndroid sets them before calling it. The POS printer is powered and
 * initialised in onViewCreated; when that fails, posApiHelper stays null.
 */
package com.dorlavio.app;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.google.zxing.BarcodeFormat;
import com.dorlavio.app.utils.SunmiPrintHelper;

import vpos.apipackage.PosApiHelper;

public class Navegador extends Fragment {

    WebView web;
    PosApiHelper posApiHelper;
    /**
     * pagina is set by MenuInicio before navigating here; empresa and producto are overwritten by
     * each bridge print call.
     */
    public static String pagina,empresa, producto;
    /**
     * True when the page reports the ticket is not a seat, selecting the parcel fields in
     * generar_json.
     */
    Boolean ticket_encomienda=false;
    /**
     * Set true by the bridge before printing, so that imprimir skips the plain price line.
     */
    boolean desde_web=false;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.navegador, container, false);
    }


    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        web = (WebView) view.findViewById(R.id.navegador_web);
        web.getSettings().setJavaScriptEnabled(true);
        WebViewClient wc = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the link itself; true means the link was
                // handed to another app or dropped.
                if (mismoOrigen(url, ConexionApi.urlprincipal) || mismoOrigen(url, pagina)) {
                    return false;
                }
                try {
                    // With no app able to open the link, it is logged and nothing loads.
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    System.out.println("No se pudo abrir el enlace externo");
                }
                return true;
            }
        };

        web.setWebViewClient(wc);
        // Methods of WebAppInterface marked @JavascriptInterface become callable from page scripts
        // as funciones.name().
        web.addJavascriptInterface(new WebAppInterface(getContext()), "funciones");

        System.out.println("Se creo el objeto");
        try {
            web.post(new Runnable() {
                @Override
                public void run() {
                    if(pagina==""){
                        System.out.println("Mostrar mensaje para comparar");
                    }else {
                        web.loadUrl(pagina);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        view.findViewById(R.id.icoRegresar).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        System.out.println("___________________________ para Iniciar Sesion ___________________________");
                        NavHostFragment.findNavController(Navegador.this).
                                navigate(R.id.action_navegador_to_menuInicio);
                    }
                }
        );

        try {
            // Power on comes before PrintInit. A missing class or native library only logs,
            // leaving posApiHelper null.
            PosApiHelper.getInstance().SysSetPower(1);
            posApiHelper = PosApiHelper.getInstance();

            posApiHelper.PrintInit(2, 12, 8, 51);

        } catch (NoClassDefFoundError e) {
            System.out.println("No encontro la clase");
        } catch (UnsatisfiedLinkError e) {
            System.out.println("unsatifiedlinkerror ");
        } catch (Exception e) {
            System.out.println("No cuenta con la librearia apiPOS");
        }
    }


    private static boolean mismoOrigen(String url, String base) {
        if (url == null || base == null || base.isEmpty()) {
            return false;
        }
        Uri a = Uri.parse(url);
        Uri b = Uri.parse(base);
        return a.getScheme() != null && a.getScheme().equalsIgnoreCase(b.getScheme())
                && a.getHost() != null && a.getHost().equalsIgnoreCase(b.getHost())
                && a.getPort() == b.getPort();
    }


    public class WebAppInterface {
        Context mContext;
        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /** Show a toast from the web page */
        @JavascriptInterface
        public void mostrarMensaje(String toast) {
            System.out.println("Navegador[76]: Mostrando el toast enviado por javascript");
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void regresarAlInicio() {
            System.out.println("Saliendo del sistema web y regresando al menu principal");
            //El puente de javascript corre fuera del hilo principal
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NavHostFragment.findNavController(Navegador.this).
                            navigate(R.id.action_navegador_to_menuInicio);
                }
            });
        }

        @JavascriptInterface
        public void imprimirEnAndroid(String precios,String orden, String esasiento, String fecha, String datos, String xempresa) {
            empresa=xempresa;
            producto=orden;

            ticket_encomienda=(esasiento.equals("false"))?true:false;
            System.out.println("Imprimiendo desde la app");
            System.out.println("Valores: "+precios+","+orden+","+esasiento+","+fecha+","+datos);
            Toast.makeText(getContext(), "Documento de salida" +
                    "Valores: \n" +precios+","+orden+","+esasiento+","+fecha+","+datos, Toast.LENGTH_LONG).show();
            // desde_web is set before the call so that imprimir omits the "Valor:" line for prints
            // started by the page.
            try {
                desde_web=true;
                imprimir(precios, fecha);
            }catch (Exception e) {
                // Any print failure ends in the "No se pudo imprimir" toast after the stack trace
                // is printed.
                try {
                    e.printStackTrace();
                } catch (Exception e1) {
                    Toast.makeText(getContext(), "No se pudo imprimir el boleto", Toast.LENGTH_LONG).show();
                    System.out.println(e1);
                }
                Toast.makeText(getContext(), "No se pudo imprimir el boleto", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * For parcel tickets, each line of str_producto that starts with one of the four labels and is
     * longer than it yields the text after the label and one more character. For example, "De:
     * Centro" gives "Centro", and a later match replaces an earlier one. A label that never
     * matches adds the text null, since a null array element is concatenated. The result starts
     * with a comma so it can be appended inside a JSON object; seat tickets get an empty string.
     */
    public String generar_json(Boolean esencomienda, String str_producto){
        if(esencomienda){
            String[] j=str_producto.split("\n");
            String[] str_resultado=new String[4];
            String[] str_etiquetas={"Motorista:","De:","Para:","Observaciones:"};
            for (int i=0; i<j.length;i++){
                for (int h=0; h<str_etiquetas.length;h++){
                    if(j[i].length() > str_etiquetas[h].length()) {
                        if (j[i].substring(0, str_etiquetas[h].length()).equals(str_etiquetas[h])) {
                            str_resultado[h] = j[i].substring(str_etiquetas[h].length()+ 1);
                        }
                    }
                }
            }
            String str_json=",\"motorista\":\""+str_resultado[0]+"\",\"de\":\""+str_resultado[1]+"\",\"para\":\""+
                    str_resultado[2]+"\",\"observaciones\":\""+str_resultado[3]+"\"";
            return str_json;
        }
        return "";
    }
    /**
     * Returns without printing for a price of "" or exactly "0.00" (but not "0" or "0.0"). A
     * missing printer class or library shows a toast through CompraBoleto.contexto and stops
     * before any text is queued.
     */
    public void imprimir(String precio, String fecha) {
        System.out.println("Entrando a imprimir, aun no hay error");
        if (precio.equals(""))
            return;
        if (precio.equals("0.00"))
            return;
        System.out.println("Paso el rturn y va a genera el ticket");
        String js_encomienda=generar_json(ticket_encomienda,producto);
        System.out.println("Creando un json para encomiendas");
        System.out.println("\n\n"+js_encomienda+"\n\n");
        try {
            posApiHelper.PrintInit(2, 12, 8, 51);
        } catch (NoClassDefFoundError n) {
            System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!! Error definicion de clases");
            Toast.makeText(CompraBoleto.contexto, "NoClassDefFoundError: " + n.toString(), Toast.LENGTH_LONG).show();
            return;
        } catch (UnsatisfiedLinkError e) {
            System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!! Error no encuentra la libreria del POS Smart");
            Toast.makeText(CompraBoleto.contexto, "[184]: UnsatisfiedLinkError", Toast.LENGTH_LONG).show();
            return;
        }
        // Imprime información de entradas
        posApiHelper.PrintStr("\n" + producto + " \n");
        posApiHelper.PrintStr(empresa + "\n");
        posApiHelper.PrintStr(fecha + "\n");
        posApiHelper.PrintStr("  Usuario: " + BaseDeDatos.usuario + "\n");
        posApiHelper.PrintStr("\n");
        // BaseDeDatos.esTerminal selects the parcel heading instead of the same-day validity
        // notice.
        posApiHelper.PrintStr((BaseDeDatos.esTerminal == true) ? "Envio de paquete\n\n" : "Este boleto solo es valido por el dia de hoy. Visitenos en\n\n");
        posApiHelper.PrintStr("www.boletos-demo.example\n");
        posApiHelper.PrintStr("\n\n");

        byte tamanio=24;
        posApiHelper.PrintSetFont(tamanio, (byte)12, (byte)0x33);
        // The price line is printed only when desde_web is false, and it is reset inside that
        // branch.
        if(desde_web==false) {
            posApiHelper.PrintStr("Valor: " + precio);
            desde_web=false;
        }

        // The QR payload takes producto and empresa from BaseDeDatos rather than from this
        // fragment's fields. The parcel fragment is appended before the closing brace, and the
        // code is printed at 200 by 200.
        posApiHelper.PrintBarcode("{\"fecha\":\"" + fecha + "\",\"Usuario\":\"" + BaseDeDatos.usuario + "\",\"producto\":\"" + BaseDeDatos.producto + "\",\"precio\":\"" + precio + "\",\"empresa\":\"" + BaseDeDatos.empresa +
                "\""+js_encomienda
                +"}", 200, 200, BarcodeFormat.QR_CODE);

        // A smaller font is set for the trailing blank lines, then PrintStart sends everything
        // queued since PrintInit.
        tamanio=6;
        posApiHelper.PrintSetFont(tamanio, (byte)12, (byte)0x33);
        posApiHelper.PrintStr(" \n");
        posApiHelper.PrintStr(" \n");
        posApiHelper.PrintStart();

    }


    /**
     * Alternative printout through SunmiPrintHelper using this fragment's producto and empresa for
     * text and BaseDeDatos values in the QR. It never adds parcel fields, and any exception shows
     * a toast through CompraBoleto.contexto.
     */
    public void imprimir_en_sunmiv2(String precio, String fecha) {
        System.out.println("#### Iniciando el sunmiv2");
        //-SunmiV2 Printer
        try {
            SunmiPrintHelper.getInstance().printText(producto + "\n", 38, false, false);
            SunmiPrintHelper.getInstance().printText(empresa + "\n\n", 40, true, false);
            SunmiPrintHelper.getInstance().printText("   " + fecha, 30, false, false);
            SunmiPrintHelper.getInstance().printText("\n         \n", 14, false, false);
            SunmiPrintHelper.getInstance().printText("   " + precio, 80, false, false);
            SunmiPrintHelper.getInstance().printText("         \n", 14, false, false);
            SunmiPrintHelper.getInstance().printText("             ", 14, false, false);
            SunmiPrintHelper.getInstance().printQr("{\"fecha\":\"" + fecha + "\",\"Usuario:\":\"" + BaseDeDatos.usuario + "\",\"producto\":\"" + BaseDeDatos.producto + "\",\"precio\":\"" + precio + "\",\"empresa\":\"" + BaseDeDatos.empresa + "\"}", 4, 1);
            SunmiPrintHelper.getInstance().printText("Boleto solo es valido por el dia de hoy.\n", 30, false, false);
            SunmiPrintHelper.getInstance().printText("Visitanos en www.boletos-demo.example", 30, false, false);
            SunmiPrintHelper.getInstance().feedPaper();
            System.out.println("CompraBoleto[192]: Termino de imprimir en el sunmi");
        } catch (Exception er) {
            System.out.println("CompraBoleto [192]: Muestra el error en el sunmi");
            Toast.makeText(CompraBoleto.contexto, "203: Error: " + er.toString(), Toast.LENGTH_LONG).show();
        }

    }
}
