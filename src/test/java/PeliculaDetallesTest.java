/*
 * Opens PeliculaDetalles as the app does, from the first row of a MainActivity list. It checks the
 * texts, poster, trailer and showtimes by cinema for a Cartelera movie, and the release date for
 * an Estreno. It also checks which trailer addresses give a video id.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.opentech.py.cines.paraguay.R;
import com.py.opentech.cines.paraguay.MainActivity;
import com.py.opentech.cines.paraguay.PeliculaDetalles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PeliculaDetallesTest extends AppTest {

    /** Taps the first movie of a MainActivity list and opens the details it asks for. */
    static PeliculaDetalles openFirst(MainActivity main, int list) {
        // Clicks the row view, which ArrayAdapterCartelera wires to its detalles intent.
        tapRow(main.findViewById(list), 0);
        // The started intent is replayed into a fresh PeliculaDetalles.
        return start(PeliculaDetalles.class, started(main, PeliculaDetalles.class));
    }

    @Test
    public void carteleraMovieShowsTextsShowtimesPosterAndTrailer() {
        PeliculaDetalles screen = openFirst(start(MainActivity.class, null), R.id.lvCartelera);
        View root = screen.getWindow().getDecorView();
        assertEquals("El Ultimo Tren", text(root, R.id.movieTitle));
        assertEquals("Un maquinista lleva a un grupo de pasajeros a traves del Chaco.", text(root, R.id.textView1));
        assertEquals("Drama - 118 min - Director: Ana Benitez", text(root, R.id.textView2));
        // A Cartelera movie hides its release date.
        assertEquals(View.GONE, root.findViewById(R.id.fecha_de_estreno).getVisibility());
        assertEquals("tren0000001", text(root, R.id.youtube_view));
        // 180 is the height the test server draws, so the poster really loaded.
        assertEquals(180, ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.movieImage)).getDrawable()).getBitmap().getHeight());

        ViewGroup horarios = screen.findViewById(R.id.horarios_cines);
        // One child per cinema showing this movie: Centro and Shopping.
        assertEquals(2, horarios.getChildCount());
        View centro = horarios.getChildAt(0), shopping = horarios.getChildAt(1);
        assertEquals("Cine Centro", text(centro, R.id.nombre_cine));
        assertEquals("14:00 18:30", text(centro, R.id.hora_cas));
        assertEquals("21:00", text(centro, R.id.hora_sub));
        assertEquals(View.VISIBLE, centro.findViewById(R.id.castellano).getVisibility());
        // Shopping has no Castellano times, so both its label and its times are gone, while its
        // subtitled time stays.
        assertEquals(View.GONE, shopping.findViewById(R.id.castellano).getVisibility());
        assertEquals(View.GONE, shopping.findViewById(R.id.hora_cas).getVisibility());
        assertEquals("20:15", text(shopping, R.id.hora_sub));

        ListView cines = screen.findViewById(R.id.horario_pelicula);
        // horario_pelicula lists every cinema, three in the test data.
        assertEquals(3, cines.getCount());
        View costanera = cines.getAdapter().getView(2, null, cines);
        assertEquals("Cine Costanera", text(costanera, R.id.nombre_cine));
        // Costanera has no subtitled times here, so that label is hidden.
        assertEquals(View.GONE, costanera.findViewById(R.id.subtitulada).getVisibility());

        screen.findViewById(R.id.buttonBack).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void estrenoMovieShowsItsReleaseDateAndNoShowtimes() {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.btnestrenos).performClick();
        idle();
        PeliculaDetalles screen = openFirst(main, R.id.lvEstreno);
        assertEquals("Lluvia de Verano", ((TextView) screen.findViewById(R.id.movieTitle)).getText().toString());
        TextView fecha = screen.findViewById(R.id.fecha_de_estreno);
        assertEquals(View.VISIBLE, fecha.getVisibility());
        assertEquals("2027-01-08", fecha.getText().toString());
        // An Estreno carries no cines extra, so the showtime block and its title are hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.horarios_cines).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.titulo3).getVisibility());
    }

    static String cued(String trailer) {
        // Only the trailer extra is set, so the screen starts with every other extra absent.
        Intent intent = new Intent().putExtra("trailer", trailer);
        PeliculaDetalles screen = start(PeliculaDetalles.class, intent);
        return ((TextView) screen.findViewById(R.id.youtube_view)).getText().toString();
    }

    @Test
    public void trailerIdIsCuedOnlyWhenTheAddressNamesOne() {
        // A youtu.be path and an embed path both give the id, with the query dropped.
        assertEquals("guarania002", cued("https://youtu.be/guarania002"));
        assertEquals("islaperd003", cued("https://www.youtube.com/embed/islaperd003?autoplay=1"));
        // Another host gives no id, and a missing extra reads as empty too.
        assertEquals("", cued("https://example.org/trailer.mp4"));
        assertEquals("", cued(null));
    }
}
