/*
 * Drives the cinema screens against the test server. It covers FiltrarPeliculas' list and its tap,
 * and PorCines with its movies, banner and empty state. It also covers SalasDetalles with one
 * movie's times at one cinema, and a fetch retried after a failure.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.opentech.py.cines.paraguay.R;
import com.py.opentech.cines.paraguay.FiltrarPeliculas;
import com.py.opentech.cines.paraguay.MainActivity;
import com.py.opentech.cines.paraguay.PorCines;
import com.py.opentech.cines.paraguay.SalasDetalles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CinesTest extends AppTest {

    /**
     * The two extras FiltrarPeliculas puts, so PorCines can start without going through that list.
     */
    static Intent porCines(String nombre, int salaId) {
        return new Intent().putExtra("nombre", nombre).putExtra("salaId", salaId);
    }

    @Test
    public void cinemasButtonListsTheCinemasAndATapOpensOne() {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.imageButton1).performClick();
        Intent filtrar = started(main, FiltrarPeliculas.class);
        // lanzar is called with a null view and must open the same screen as the button.
        main.lanzar(null);
        started(main, FiltrarPeliculas.class);

        // The recorded intent is fed back in, so the screen gets exactly what the app would pass.
        FiltrarPeliculas cines = start(FiltrarPeliculas.class, filtrar);
        ListView list = cines.findViewById(R.id.lvCines);
        // The test data has three cinemas, the third being Costanera.
        assertEquals(3, list.getCount());
        assertEquals("Cine Costanera", text(list.getAdapter().getView(2, null, list), R.id.nombre_cine));
        // performItemClick goes through the ListView's item listener, which FiltrarPeliculas sets,
        // unlike tapRow.
        shadowOf(list).performItemClick(1);
        Intent sala = started(cines, PorCines.class);
        assertEquals("Cine Shopping del Sol", sala.getStringExtra("nombre"));
        // The second row carries id 2, read back through getIntExtra with 0 as its default.
        assertEquals(2, sala.getIntExtra("salaId", 0));
    }

    @Test
    public void cinemaShowsItsMoviesAndAMovieOpensItsShowtimesThere() {
        PorCines sala = start(PorCines.class, porCines("Cine Centro", 1));
        assertEquals("Cine Centro", text(sala.getWindow().getDecorView(), R.id.nombreSala));
        ListView list = sala.findViewById(R.id.cines_sala);
        assertEquals(5, list.getCount());
        sala.findViewById(R.id.bannerSala).performClick();
        // The banner opens the address taken from the banner body.
        assertEquals(address + "cartelera", next(sala).getDataString());
        // With activity checks on, an intent that no installed activity resolves is not recorded,
        // so the second tap yields null.
        shadowOf(sala.getApplication()).checkActivities(true);
        sala.findViewById(R.id.bannerSala).performClick();
        assertNull(next(sala));

        // Row 0 of cinema 1's list is the movie whose texts are checked next.
        tapRow(list, 0);
        Intent detalles = started(sala, SalasDetalles.class);
        SalasDetalles screen = start(SalasDetalles.class, detalles);
        View root = screen.getWindow().getDecorView();
        assertEquals("Cine Centro", text(root, R.id.cineEnSala));
        assertEquals("El Ultimo Tren", text(root, R.id.movieTitle));
        assertEquals("Un maquinista lleva a un grupo de pasajeros a traves del Chaco.", text(root, R.id.textView1));
        assertEquals("Drama - 118 min - Director: Ana Benitez", text(root, R.id.textView2));
        assertEquals("14:00 18:30", text(root, R.id.hora_cas));
        assertEquals("21:00", text(root, R.id.hora_sub));
        assertEquals("tren0000001", text(root, R.id.youtube_view));
        // The test server draws every poster 180 pixels high, so this height shows the image
        // loader really filled the view.
        assertEquals(180, ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.movieImagen)).getDrawable()).getBitmap().getHeight());
        // Without the trailer extra, the cued id comes out empty.
        detalles.removeExtra("trailer");
        assertEquals("", text(start(SalasDetalles.class, detalles).getWindow().getDecorView(), R.id.youtube_view));

        screen.findViewById(R.id.Back).performClick();
        assertTrue(screen.isFinishing());
        sala.findViewById(R.id.buttonBackCines).performClick();
        assertTrue(sala.isFinishing());
    }

    @Test
    public void cinemaWithNoMoviesShowsTheEmptyStateUntilARetryFindsSome() {
        // Cinema 3 has no movies in the test data, so the salas reply holds data without movies.
        PorCines sala = start(PorCines.class, porCines("Cine Costanera", 3));
        assertEquals(View.GONE, sala.findViewById(R.id.cines_sala).getVisibility());
        assertEquals(View.VISIBLE, sala.findViewById(R.id.imagenVacia).getVisibility());
        assertEquals(View.VISIBLE, sala.findViewById(R.id.warning).getVisibility());
        assertEquals(View.VISIBLE, sala.findViewById(R.id.retap).getVisibility());

        // Switching the extra to cinema 1, which has movies, lets the retry find some.
        sala.getIntent().putExtra("salaId", 1);
        sala.findViewById(R.id.rlSalas).performClick();
        idle();
        assertEquals(View.VISIBLE, sala.findViewById(R.id.cines_sala).getVisibility());
        assertEquals(5, ((ListView) sala.findViewById(R.id.cines_sala)).getCount());
        assertEquals(View.GONE, sala.findViewById(R.id.imagenVacia).getVisibility());
        assertEquals(View.GONE, sala.findViewById(R.id.warning).getVisibility());
        assertEquals(View.GONE, sala.findViewById(R.id.retap).getVisibility());
    }

    @Test
    public void tapOnTheCinemaAreaAsksAgainAfterAFailure() {
        // Nothing listens on port 1, so the connection fails and the screen shows its connection
        // toast.
        System.setProperty("cines.server", "http://localhost:1/");
        PorCines sala = start(PorCines.class, porCines("Cine Centro", 1));
        assertEquals("Hubo un error. Verifica tu conexión a internet.", ShadowToast.getTextOfLatestToast());
        ListView list = sala.findViewById(R.id.cines_sala);
        // The failed fetch leaves the list empty.
        assertEquals(0, list.getCount());

        System.setProperty("cines.server", address);
        // With the address restored, a tap on rlSalas fetches again and fills the same ListView.
        sala.findViewById(R.id.rlSalas).performClick();
        idle();
        assertEquals(5, list.getCount());
    }
}
