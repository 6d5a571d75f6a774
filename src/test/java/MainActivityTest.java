/*
 * Checks the main flow against the test server. It covers the splash hand-off, paging the
 * Cartelera list to its end, and switching to Estrenos with its button styles and banner address.
 * It also covers the banner's browser intent, the screen with no server, the full Cartelera reload
 * and the about screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.opentech.py.cines.paraguay.R;
import com.py.opentech.cines.paraguay.AboutOpen;
import com.py.opentech.cines.paraguay.MainActivity;
import com.py.opentech.cines.paraguay.fragments.FRCartelera;
import com.py.opentech.cines.paraguay.fragments.FREstrenos;
import com.py.opentech.cines.paraguay.splash.SplashCines;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    /**
     * Builds the row fresh and reads its title.
     */
    static String title(ListView list, int i) {
        return text(list.getAdapter().getView(i, null, list), R.id.tituloPelicula);
    }

    static Intent tapBanner(MainActivity main) {
        // Returns the intent the banner tap started, or null when none was recorded.
        main.findViewById(R.id.bannerView).performClick();
        return next(main);
    }

    @Test
    public void splashOpensMainActivityAfterItsDelayAndFinishes() throws InterruptedException {
        SplashCines splash = Robolectric.buildActivity(SplashCines.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, splash.getRequestedOrientation());
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // Polls in 100 ms steps for up to ten seconds, since the hand-off is waited for on real
        // time rather than by idling the looper.
        for (int i = 0; i < 100 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
            Thread.sleep(100);
        }
        started(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void carteleraListsPagesOfFiveUntilTheEnd() {
        MainActivity main = start(MainActivity.class, null);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragmentContent) instanceof FRCartelera);
        ListView list = main.findViewById(R.id.lvCartelera);
        // One page of five movies plus the footer row that loads more.
        assertEquals(5 + 1, list.getCount());
        assertEquals("El Ultimo Tren", title(list, 0));
        View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
        assertEquals(View.VISIBLE, footer.getVisibility());

        // The footer asks for the next page. The test data has seven Cartelera movies, so this
        // page adds the last two, making 7 plus the footer.
        footer.performClick();
        idle();
        assertEquals(7 + 1, list.getCount());
        assertEquals("El Partido", title(list, 6));

        // The third request gets no movies, so the count stays the same, the footer hides and a
        // toast says the list is over.
        footer.performClick();
        idle();
        assertEquals(7 + 1, list.getCount());
        assertEquals(View.GONE, footer.getVisibility());
        assertEquals("No hay más peliculas para mostrar.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void estrenosButtonSwapsListButtonsAndBanner() {
        MainActivity main = start(MainActivity.class, null);
        Button cartelera = main.findViewById(R.id.btncartelera);
        Button estrenos = main.findViewById(R.id.btnestrenos);

        estrenos.performClick();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragmentContent) instanceof FREstrenos);
        // Exactly one child means the Estrenos fragment replaced Cartelera's rather than being
        // added beside it.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.fragmentContent)).getChildCount());
        ListView list = main.findViewById(R.id.lvEstreno);
        // Three estrenos in the test data, plus the footer.
        assertEquals(3 + 1, list.getCount());
        assertEquals("Lluvia de Verano", title(list, 0));
        // getCreatedFromResId names the drawable resource each background was built from, so
        // active and inactive styles can be told apart.
        assertEquals(R.drawable.botonestrenosactivo, shadowOf(estrenos.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.botoncartelerainactivo, shadowOf(cartelera.getBackground()).getCreatedFromResId());
        assertEquals(Color.WHITE, estrenos.getCurrentTextColor());
        assertEquals(Color.BLACK, cartelera.getCurrentTextColor());
        // The banner follows the shown list: estrenos here, cartelera again after switching back.
        assertEquals(address + "estrenos", tapBanner(main).getDataString());

        cartelera.performClick();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragmentContent) instanceof FRCartelera);
        assertEquals(5 + 1, ((ListView) main.findViewById(R.id.lvCartelera)).getCount());
        assertEquals(R.drawable.botoncarteleraactivo, shadowOf(cartelera.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.botonestrenosinactivo, shadowOf(estrenos.getBackground()).getCreatedFromResId());
        assertEquals(address + "cartelera", tapBanner(main).getDataString());
    }

    @Test
    public void bannerTapOpensTheBrowserOnItsBodyWithoutTags() {
        MainActivity main = start(MainActivity.class, null);
        Intent browser = tapBanner(main);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(address + "cartelera", browser.getDataString());
        // Once activities are checked, the browser intent resolves to nothing here, so the next
        // tap records no start.
        shadowOf(main.getApplication()).checkActivities(true);
        assertNull(tapBanner(main));
    }

    @Test
    public void withoutServerTheConnectionToastShowsAndTheBannerStaysInert() {
        // Nothing listens on port 1, so every fetch of this start fails.
        System.setProperty("cines.server", "http://localhost:1/");
        MainActivity main = start(MainActivity.class, null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Parece que no estas conectado a internet."));
        // Only the footer row is left.
        assertEquals(1, ((ListView) main.findViewById(R.id.lvCartelera)).getCount());
        // With no banner fetched, no click listener is ever set on the banner view.
        assertFalse(main.findViewById(R.id.bannerView).hasOnClickListeners());
    }

    @Test
    public void loadExtrasListsTheWholeCartelera() {
        MainActivity main = start(MainActivity.class, null);
        FRCartelera fragment = (FRCartelera) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContent);
        // loadExtras is an inner class of the fragment, so it is created through the fragment
        // instance. It loads the unpaged Cartelera, all seven movies.
        fragment.new loadExtras().execute();
        idle();
        assertEquals(7 + 1, ((ListView) main.findViewById(R.id.lvCartelera)).getCount());
    }

    @Test
    public void aboutButtonOpensAboutOpen() {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.aboutButton).performClick();
        AboutOpen screen = start(AboutOpen.class, started(main, AboutOpen.class));
        // The about layout's first child is its text, compared with the string resource.
        TextView text = (TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(screen.getString(R.string.about_text), text.getText().toString());
    }
}
