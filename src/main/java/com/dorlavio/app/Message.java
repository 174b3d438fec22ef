/*
 * Static helper that shows a long toast with the given text.
 */
package com.dorlavio.app;

import android.content.Context;
import android.widget.Toast;

public class Message {

  public static void message(Context c, String message) {
    Toast.makeText(c, message, Toast.LENGTH_LONG).show();
  }
}
