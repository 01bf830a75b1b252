// Stand-in for the colour picker library (not served by any registry here): a small dialog that
// offers the initial colour and `density` colours around the hue wheel as swatches to tap.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {

    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
