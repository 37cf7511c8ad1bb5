package com.tms.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.Callable;

import tms.server.TmsServer;

/**
 * Runs each test against a fresh TMS server stand-in on 127.0.0.1, which the "server" setting names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected TmsServer server;
    protected int port;

    @Before
    public void startServer() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new TmsServer(port).start();
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("server", "http://127.0.0.1:" + port).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Fills the welcome screen and presses sign in.
     */
    protected static WelcomeScreenActivity clickSignIn(String user, String password) {
        WelcomeScreenActivity welcome = Robolectric.setupActivity(WelcomeScreenActivity.class);
        ((EditText) welcome.findViewById(R.id.userId)).setText(user);
        ((EditText) welcome.findViewById(R.id.password)).setText(password);
        welcome.findViewById(R.id.btn_sign_in).performClick();
        return welcome;
    }

    /**
     * Signs in through the welcome screen and gives the intent of the screen it opens.
     */
    protected static Intent signIn(String user) throws Exception {
        final WelcomeScreenActivity welcome = clickSignIn(user, "secret");
        return nextStarted(welcome);
    }

    protected static Intent nextStarted(final Activity activity) throws Exception {
        return waitFor(new Callable<Intent>() {
            public Intent call() {
                return shadowOf(activity).getNextStartedActivity();
            }
        });
    }

    /**
     * Starts the activity of the intent from a copy that went through a Parcel, as on a device.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent intent) throws Exception {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), copy).setup().get();
    }

    /**
     * Runs the main looper until the check gives a value other than null or false, for 10 s at most.
     */
    protected static <T> T waitFor(Callable<T> check) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            T value = check.call();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(25);
        }
        throw new AssertionError("Timed out waiting");
    }
}
