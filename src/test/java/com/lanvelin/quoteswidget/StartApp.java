package com.lanvelin.quoteswidget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowRemoteViewsAdapter;

/**
 * The start command (see README): launches the app as the launcher does, then for each tab prints
 * what the screen shows and saves it as target/screen-N.png; then places the home-screen QuoteWidget,
 * prints its quote and saves it as target/widget.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowRemoteViewsAdapter.class)
public class StartApp extends AppTestBase {

    @Test
    public void run() throws Exception {
        stored().edit().clear().commit();
        launch();
        System.out.println("First launch opens " + org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            showTab(i);
            Thread.sleep(300);
            idle();
            View screen = activity.getWindow().getDecorView();
            StringBuilder text = new StringBuilder();
            collect(page(i), text);
            System.out.println("== " + tabs.getTabAt(i).getText() + " ==" + text);
            save(screen, "screen-" + i + ".png");
        }
        // Then places the home-screen widget as a home screen does, once the Widget tab's quotes are stored:
        // on a phone's screen density, at the size that quote_widget_info gives as its least.
        waitFor(() -> stored("_chosenQuotes") != null);
        RuntimeEnvironment.setQualifiers("+xxhdpi");
        TextView quote = WidgetTest.placeWidget();
        TextView author = ((View) quote.getParent()).findViewById(R.id.quote_author);
        System.out.println("== Home-screen widget ==\n  " + quote.getText() + "\n  " + author.getText());
        View widget = quote.getRootView();
        float dp = widget.getResources().getDisplayMetrics().density;
        layout(widget, (int) (250 * dp), (int) (110 * dp));
        save(widget, "widget.png");
    }

    private static void save(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
