/*
 * Builds the launcher activity named in the manifest under Robolectric and waits for the first
 * dialog it shows. It then prints the dialog's message, clicks its accept button, and prints the
 * class of the activity started next.
 */
package com.prisania;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.widget.*;
import com.prisania.dpchinapipl.R;
import java.net.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app as a user would (README, "Start"); not part of the test suite. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // No policy server here: its requests go to a closed loopback port and fail.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Closing the socket frees the port, so connections to it are refused at once.
        closed.close();
        // OkHttp takes its proxy from the default ProxySelector, so every request goes to that
        // closed port.
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress(InetAddress.getLoopbackAddress(), closed.getLocalPort())));

        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        // This runs at most 400 rounds of 25 ms, about 10 seconds. The sleep lets network threads
        // finish, and idle runs what they posted to the main looper.
        for (int i = 0; i < 400 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
        Dialog popup = ShadowDialog.getLatestDialog();
        System.out.println(type.getSimpleName() + " shows: " + ((TextView) popup.findViewById(R.id.txtPopupMsg)).getText());
        Button accept = popup.findViewById(R.id.btnAccept);
        accept.performClick();
        System.out.println("Pressed " + accept.getText() + ", started: "
                + shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
