/*
 * Prints the start-up state of a set-up MainActivity without asserting anything. It shows the URL
 * the WebView last loaded, the object registered as BindingJs, whether the float view is visible
 * and whether a dialog is showing.
 */
package meng52;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.sgzmzz.gb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app in its host (Robolectric) and prints what the screen holds: mvn test -Dtest=Start */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.web_view);
        System.out.println("WebView loaded: " + shadowOf(web).getLastLoadedUrl());
        System.out.println("JavaScript interfaces: " + shadowOf(web).getJavascriptInterface("BindingJs"));
        System.out.println("float view shows: " + (activity.findViewById(R.id.demo_floatview).getVisibility() == View.VISIBLE));
        // getLatestDialog is null when no dialog was ever shown, hence the check before isShowing.
        System.out.println("SDK login dialog shows: " + (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
    }
}
