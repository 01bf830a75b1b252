/*
 * Builds the widget settings screen: text sizes for the quote and the author, the quote source,
 * and colours for the background, refresh button and text, each shown at once on an on-screen
 * preview. Every setting is read from and written to AppManager.localStorage under keys such as
 * "_textSize" or "_colorBackground". On first display, colour keys that are missing get their
 * defaults written. After each stored change, updateWidgetChange broadcasts an update to every
 * placed QuoteWidget. Choosing a source other than "Saved Quotes" also starts getQuotes, which
 * fetches quotes on a background thread, stores them as "_chosenQuotes" and triggers a second
 * widget update.
 */
package com.lanvelin.quoteswidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.lanvelin.quoteswidget.classes.AppManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentWidget extends Fragment {

    /**
     * Takes no arguments, because all settings come from AppManager.localStorage rather than from
     * fragment arguments.
     */
    public static FragmentWidget newInstance() {
        FragmentWidget fragment = new FragmentWidget();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        final View rootView = inflater.inflate(R.layout.fragment_widget, container, false);

        final Spinner spinner = rootView.findViewById(R.id.select_text_size);
        // Sizes are stored as these exact strings, so a saved size is found again by indexOf only
        // if it matches one entry exactly, such as "18".
        final String[] itemsTextSize = new String[]{"12", "14", "16", "18", "20", "22", "24", "26", "28", "32"};
        ArrayAdapter<String> sAdapter = new ArrayAdapter<String>(getContext(), R.layout.tags_item, itemsTextSize);
        spinner.setAdapter(sAdapter);
        // Index 2 is "16", the size shown when nothing is saved yet.
        spinner.setSelection(2);

        if (AppManager.readLocally(AppManager.localStorage, "_textSize") != null) {
            String _textSize = AppManager.readLocally(AppManager.localStorage, "_textSize");
            spinner.setSelection(Arrays.asList(itemsTextSize).indexOf(_textSize));

            TextView quote_text = rootView.findViewById(R.id.quote_text);
            TextView quote_author = rootView.findViewById(R.id.quote_author);
            // The number is divided by 3, converted from dip to pixels for this display, and
            // passed to setTextSize, which reads it as sp. On a density-3.0 screen "18" gives 6
            // dip, which becomes 18. The author line gets the same size here, and the author
            // spinner block further down can replace it.
            quote_text.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ((Float.parseFloat(_textSize) / 3)), getResources().getDisplayMetrics()));
            quote_author.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ((Float.parseFloat(_textSize) / 3)), getResources().getDisplayMetrics()));
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner's first child is the view showing the current choice, and it is
                // recoloured dark grey. The null check covers the case where that view has not
                // been laid out yet.
                if (parent.getChildAt(0) != null) {
                    ((TextView) parent.getChildAt(0)).setTextColor(0xFF444444);
                }

                TextView quote_text = rootView.findViewById(R.id.quote_text);
                // Only the quote text is resized here, because the author size has its own spinner
                // further down.
                quote_text.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ((Float.parseFloat(itemsTextSize[position]) / 3)), getResources().getDisplayMetrics()));

                // The list label is stored rather than the computed size, so the indexOf lookup
                // finds it again on the next visit.
                AppManager.writeLocally(AppManager.localStorage, "_textSize", itemsTextSize[position]);
                updateWidgetChange();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        final Spinner sourceSpinner = rootView.findViewById(R.id.select_quote_source);
        // The first two entries are fixed, so position 0 is "Saved Quotes", position 1 is
        // "Random", and the categories from AppManager start at position 2.
        final List<String> itemsSource = new ArrayList<>();
        itemsSource.add("Saved Quotes");
        itemsSource.add("Random");
        itemsSource.addAll(AppManager.getQuotesCategories());
        ArrayAdapter<String> sSourceAdapter = new ArrayAdapter<String>(getContext(), R.layout.tags_item, itemsSource);
        sourceSpinner.setAdapter(sSourceAdapter);

        if (AppManager.readLocally(AppManager.localStorage, "_quoteSource") != null) {
            sourceSpinner.setSelection(itemsSource.indexOf(AppManager.readLocally(AppManager.localStorage, "_quoteSource")));
        } else {
            // With no saved source, the default "Positive-affirmation" is looked up by name among
            // the categories and written at once, so later reads find a value.
            sourceSpinner.setSelection(itemsSource.indexOf("Positive-affirmation"));
            AppManager.writeLocally(AppManager.localStorage, "_quoteSource", "Positive-affirmation");
        }

        sourceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (parent.getChildAt(0) != null) {
                    ((TextView) parent.getChildAt(0)).setTextColor(0xFF444444);
                }

                try {
                    AppManager.writeLocally(AppManager.localStorage, "_quoteSource", itemsSource.get(position));
                    // Position 0, "Saved Quotes", only records the choice. Every other entry also
                    // fetches a fresh list for that source.
                    if (position > 0) {
                        getQuotes(itemsSource.get(position));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This update is sent before the background fetch finishes. getQuotes sends a
                // second one once the new quotes are stored.
                updateWidgetChange();

                Bundle params = new Bundle();
                try {
                    params.putString("quoteSource", itemsSource.get(position));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Logs the chosen source name as the "quote_source" analytics event.
                AppManager.mAnalytics.logEvent("quote_source", params);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        final View selectBackgroundColor = rootView.findViewById(R.id.select_background_color);
        // Default colour is opaque blue (alpha FF), used when nothing is stored.
        int selectedColor = 0xFF0686E4;

        if (AppManager.readLocally(AppManager.localStorage, "_colorBackground") != null) {
            // A stored value is used only when it has 9 characters: "#" plus 8 hex digits, alpha
            // first. Any other length shows black, and the stored value is left as it is.
            if (AppManager.readLocally(AppManager.localStorage, "_colorBackground").length() == 9) {
                selectedColor = Color.parseColor(AppManager.readLocally(AppManager.localStorage, "_colorBackground"));
            } else {
                selectedColor = Color.parseColor("#000000");
            }

            selectBackgroundColor.setBackgroundColor(selectedColor);
            rootView.findViewById(R.id.quote_background).setBackgroundColor(selectedColor);
        } else {
            // Builds the 8-digit hex string to store. Integer.toHexString drops leading zeros, so
            // a 6-digit result gets "00" in front and a 4-digit one gets "0000". The default
            // 0xFF0686E4 already gives "ff0686e4", stored as "#ff0686e4", which passes the
            // 9-character check on the next visit.
            String alpha = Integer.toHexString(selectedColor);

            if (alpha.length() == 6) {
                alpha = "00" + Integer.toHexString(selectedColor);
            } else {
                alpha = Integer.toHexString(selectedColor);
            }

            if (alpha.length() == 4) {
                alpha = "0000" + Integer.toHexString(selectedColor);
            }

            selectBackgroundColor.setBackgroundColor(selectedColor);
            rootView.findViewById(R.id.quote_background).setBackgroundColor(selectedColor);
            AppManager.writeLocally(AppManager.localStorage, "_colorBackground", "#" + alpha);

            // Broadcasts so the widget picks up the default that was just written.
            updateWidgetChange();
        }

        // A one-element array, because the click listener can only capture final locals. It holds
        // the last confirmed colour, so the picker reopens on that colour.
        final int[] pickedBackgroundColor = {selectedColor};

        selectBackgroundColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the positive button saves anything. The colour-selected and cancel handlers
                // are empty, so moving around the wheel or cancelling leaves both the preview and
                // storage unchanged.
                ColorPickerDialogBuilder
                        .with(getContext())
                        .setTitle("Background Color")
                        .initialColor(pickedBackgroundColor[0])
                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                        .density(8)
                        .setOnColorSelectedListener(new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int selectedColor) {
                            }
                        })
                        .setPositiveButton("ok", new ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                // Set before formatting, because the string saved below is built
                                // from pickedBackgroundColor[0].
                                pickedBackgroundColor[0] = selectedColor;

                                // %08X prints 8 uppercase hex digits, alpha first, such as
                                // "#FF0686E4", and "#000686E4" for 0x000686E4.
                                String alphaColor = String.format("#%08X", (0xFFFFFFFF & pickedBackgroundColor[0]));

                                // Updates the swatch, the preview background and storage together,
                                // then asks the widget to update.
                                selectBackgroundColor.setBackgroundColor(selectedColor);
                                rootView.findViewById(R.id.quote_background).setBackgroundColor(selectedColor);
                                AppManager.writeLocally(AppManager.localStorage, "_colorBackground", alphaColor);
                                updateWidgetChange();
                            }
                        })
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .build()
                        .show();
            }
        });

        final View selectRefreshColor = rootView.findViewById(R.id.select_refresh_background);
        // Default is 0x25E4E4E4, a light grey with alpha 0x25, so the button is mostly
        // transparent.
        int refreshSelectedColor = 0x25E4E4E4;

        // Unlike the background block, a stored value of the wrong length is treated the same as
        // no value: the default is shown and written back.
        if (AppManager.readLocally(AppManager.localStorage, "_colorRefreshBackground") != null && AppManager.readLocally(AppManager.localStorage, "_colorRefreshBackground").length() == 9) {
            refreshSelectedColor = Color.parseColor(AppManager.readLocally(AppManager.localStorage, "_colorRefreshBackground"));

            selectRefreshColor.setBackgroundColor(refreshSelectedColor);
            rootView.findViewById(R.id.refresh_button).setBackgroundColor(refreshSelectedColor);
        } else {
            // Same padding as for the background. 0x25E4E4E4 gives "25e4e4e4", which is stored as
            // "#25e4e4e4".
            String alpha = Integer.toHexString(refreshSelectedColor);

            if (alpha.length() == 6) {
                alpha = "00" + Integer.toHexString(refreshSelectedColor);
            } else {
                alpha = Integer.toHexString(refreshSelectedColor);
            }

            if (alpha.length() == 4) {
                alpha = "0000" + Integer.toHexString(refreshSelectedColor);
            }

            selectRefreshColor.setBackgroundColor(refreshSelectedColor);
            rootView.findViewById(R.id.refresh_button).setBackgroundColor(refreshSelectedColor);
            AppManager.writeLocally(AppManager.localStorage, "_colorRefreshBackground", "#" + alpha);

            updateWidgetChange();
        }

        // Holds the last confirmed refresh colour as the picker's starting colour, in the same way
        // as pickedBackgroundColor.
        final int[] pickedRefreshColor = {refreshSelectedColor};

        selectRefreshColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorPickerDialogBuilder
                        .with(getContext())
                        .setTitle("Refresh Button Background Color")
                        .initialColor(pickedRefreshColor[0])
                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                        .density(8)
                        .setOnColorSelectedListener(new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int selectedColor) {
                            }
                        })
                        .setPositiveButton("ok", new ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                // Same formatting as the background colour: 8 digits, alpha first.
                                String alphaColor = String.format("#%08X", (0xFFFFFFFF & selectedColor));

                                // Order does not matter here, because alphaColor is built from
                                // selectedColor rather than from the array.
                                pickedRefreshColor[0] = selectedColor;

                                selectRefreshColor.setBackgroundColor(selectedColor);
                                rootView.findViewById(R.id.refresh_button).setBackgroundColor(selectedColor);
                                AppManager.writeLocally(AppManager.localStorage, "_colorRefreshBackground", alphaColor);
                                updateWidgetChange();
                            }
                        })
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .build()
                        .show();
            }
        });

        final View selectTextColor = rootView.findViewById(R.id.select_text_color);
        // Default text colour is opaque white. When no valid value is stored, it is written as
        // "#ffffffff".
        int textSelectedColor = Color.WHITE;

        if (AppManager.readLocally(AppManager.localStorage, "_colorText") != null && AppManager.readLocally(AppManager.localStorage, "_colorText").length() == 9) {
            textSelectedColor = Color.parseColor(AppManager.readLocally(AppManager.localStorage, "_colorText"));
            selectTextColor.setBackgroundColor(textSelectedColor);

            // The quote and the author always share one colour, because there is no separate key
            // for the author colour.
            TextView quote_text = rootView.findViewById(R.id.quote_text);
            TextView quote_author = rootView.findViewById(R.id.quote_author);
            quote_text.setTextColor(textSelectedColor);
            quote_author.setTextColor(textSelectedColor);
        } else {
            String alpha = Integer.toHexString(textSelectedColor);

            if (alpha.length() == 6) {
                alpha = "00" + Integer.toHexString(textSelectedColor);
            } else {
                alpha = Integer.toHexString(textSelectedColor);
            }

            if (alpha.length() == 4) {
                alpha = "0000" + Integer.toHexString(textSelectedColor);
            }

            selectTextColor.setBackgroundColor(textSelectedColor);

            TextView quote_text = rootView.findViewById(R.id.quote_text);
            TextView quote_author = rootView.findViewById(R.id.quote_author);
            quote_text.setTextColor(textSelectedColor);
            quote_author.setTextColor(textSelectedColor);

            AppManager.writeLocally(AppManager.localStorage, "_colorText", "#" + alpha);

            updateWidgetChange();
        }

        final int[] pickedTextColor = {textSelectedColor};

        selectTextColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorPickerDialogBuilder
                        .with(getContext())
                        .setTitle("Text Color")
                        .initialColor(pickedTextColor[0])
                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                        .density(8)
                        .setOnColorSelectedListener(new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int selectedColor) {
                            }
                        })
                        .setPositiveButton("ok", new ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                String alphaColor = String.format("#%08X", (0xFFFFFFFF & selectedColor));

                                pickedTextColor[0] = selectedColor;

                                selectTextColor.setBackgroundColor(selectedColor);

                                TextView quote_text = rootView.findViewById(R.id.quote_text);
                                TextView quote_author = rootView.findViewById(R.id.quote_author);
                                quote_text.setTextColor(selectedColor);
                                quote_author.setTextColor(selectedColor);

                                AppManager.writeLocally(AppManager.localStorage, "_colorText", alphaColor);

                                updateWidgetChange();
                            }
                        })
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .build()
                        .show();
            }
        });

        final Spinner authorSpinner = rootView.findViewById(R.id.author_text_size);
        // A separate copy of the same size list, stored under "_authorTextSize".
        final String[] itemsAuthorTextSize = new String[]{"12", "14", "16", "18", "20", "22", "24", "26", "28", "32"};
        ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(getContext(), R.layout.tags_item, itemsAuthorTextSize);
        authorSpinner.setAdapter(aAdapter);
        authorSpinner.setSelection(2);

        // Runs after the quote-size block, so a saved author size replaces the author size that
        // was set there from "_textSize".
        if (AppManager.readLocally(AppManager.localStorage, "_authorTextSize") != null) {
            String _authorTextSize = AppManager.readLocally(AppManager.localStorage, "_authorTextSize");
            authorSpinner.setSelection(Arrays.asList(itemsAuthorTextSize).indexOf(_authorTextSize));

            TextView quote_author = rootView.findViewById(R.id.quote_author);
            quote_author.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ((Float.parseFloat(_authorTextSize) / 3)), getResources().getDisplayMetrics()));
        }

        authorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (parent.getChildAt(0) != null) {
                    ((TextView) parent.getChildAt(0)).setTextColor(0xFF444444);
                }

                TextView quote_author = rootView.findViewById(R.id.quote_author);
                // Same divide-by-3 dip conversion as the quote size, applied only to the author
                // line.
                quote_author.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ((Float.parseFloat(itemsAuthorTextSize[position]) / 3)), getResources().getDisplayMetrics()));

                AppManager.writeLocally(AppManager.localStorage, "_authorTextSize", itemsAuthorTextSize[position]);
                updateWidgetChange();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        return rootView;
    }

    /**
     * Builds the query string for the chosen source and downloads on AsyncTask's shared background
     * executor. "Random" requests up to 200 English quotes of at most 250 characters, ordered by
     * -likes, with no tag. Any other source is lowercased into the tags parameter, so
     * "Positive-affirmation" becomes tags=positive-affirmation. The two queries also differ in the
     * a value, 6 versus 5.
     */
    private void getQuotes(final String source) {
        final String params;

        if (source.equals("Random")) {
            params = "?maxlength=" + 250 + "&lang=en&limit=" + 200 + "&order=-likes&a=6";
        } else {
            params = "?maxlength=250&tags=" + source.toLowerCase() + "&lang=en&limit=200&order=-likes&a=5";
        }

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object;
                    // A blocking request, which is why it runs inside the background runnable. The
                    // response text is then parsed as a JSON object.
                    String result = AppManager.apiRequest(AppManager.mainAPIUrl + params, AppManager.apiToken);
                    try {
                        object = new JSONObject(result);
                        // The value is re-serialised from the parsed object, so only a response
                        // that parses as JSON replaces the previous "_chosenQuotes". If either
                        // exception is thrown, the old value stays and no widget update is sent.
                        AppManager.writeLocally(AppManager.localStorage, "_chosenQuotes", object.toString());

                        // Runs on the background thread. It uses AppManager.context, so it works
                        // after the fragment is detached.
                        updateWidgetChange();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends ACTION_APPWIDGET_UPDATE addressed directly to QuoteWidget, carrying the ids of every
     * placed instance so each one is asked to update. If no widget is placed, the id array is
     * empty. It relies on AppManager.context, which MainActivity sets in onCreate.
     */
    private void updateWidgetChange() {
        Intent intent = new Intent(AppManager.context, QuoteWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = AppWidgetManager.getInstance(AppManager.context).getAppWidgetIds(new ComponentName(AppManager.context, QuoteWidget.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        AppManager.context.sendBroadcast(intent);
    }
}
