// Stand-in for the colour picker library (not served by any registry here): a small dialog that
// offers the initial colour and `density` colours around the hue wheel as swatches to tap.
package com.flask.colorpicker;

public interface OnColorSelectedListener {

    void onColorSelected(int selectedColor);
}
