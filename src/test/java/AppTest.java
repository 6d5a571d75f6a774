/*
 * Base for the Robolectric tests. It starts one CinesServer per test class on a free port and
 * points the app at it through the cines.server property before each test. It also gives helpers
 * to start screens, read the intents they start and tap rows. AsyncTask work runs inline on the
 * calling thread, so only the onPostExecute posted to the main looper waits, until idle runs it.
 */
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The stand-in server on a free port for the app to ask, and AsyncTasks run as they start. */
public abstract class AppTest {
    static HttpServer server;
    static String address;

    @BeforeClass
    public static void startServer() throws IOException {
        server = CinesServer.start(0);
        // Port 0 lets the system pick, so the real port is read back from the bound address.
        address = "http://localhost:" + server.getAddress().getPort() + "/";
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void useServer() {
        // Reset before every test because some tests point it at port 1 to make fetches fail.
        System.setProperty("cines.server", address);
        // Background work runs on the calling thread, which leaves the order of events up to idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup runs create, start and resume, and idle then delivers the results of any fetch
        // those steps started.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    static Intent next(Activity activity) {
        // getNextStartedActivity removes what it returns, so repeated calls walk through the
        // started intents and end in null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** What the activity started last, checked to open the given screen. */
    static Intent started(Activity activity, Class<? extends Activity> screen) {
        Intent intent = next(activity);
        // The check compares class names of the component, which fails with a null pointer if
        // nothing was started.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps row i of a list, as a user would. */
    static void tapRow(ListView list, int i) {
        // The row is built with no convertView and clicked itself. This works for adapters that
        // put the click listener on the row, as ArrayAdapterCartelera does, not through the list's
        // item listener.
        list.getAdapter().getView(i, null, list).performClick();
        idle();
    }
}
