// Stand-in for the app's web service, which can't be had here: a small HTTP server on the JDK's
// com.sun.net.httpserver. It reads its data from cines.tsv beside it and computes each answer from
// that data. Start it from the project's root: java stubs/server/CinesServer.java [port]
// (8080 by default). Tests start it in-process on a free port.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeSet;
import javax.imageio.ImageIO;

public class CinesServer {
    static final int PAGE = 5;

    final Map<String, String> cines = new LinkedHashMap<>();
    final List<String[]> banners = new ArrayList<>(), cartelera = new ArrayList<>(), estrenos = new ArrayList<>();

    CinesServer(List<String> lines) {
        for (String line : lines) {
            String[] f = line.split("\t");
            switch (f[0]) {
                case "cine": cines.put(f[1], f[2]); break;
                case "banner": banners.add(f); break;
                case "cartelera": cartelera.add(f); break;
                case "estreno": estrenos.add(f); break;
                default: // a comment
            }
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("CinesServer on http://localhost:" + server.getAddress().getPort() + "/");
    }

    /** Serves the data of stubs/server/cines.tsv on localhost; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        CinesServer data = new CinesServer(Files.readAllLines(Paths.get("stubs/server/cines.tsv"), StandardCharsets.UTF_8));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", data::answer);
        server.start();
        return server;
    }

    void answer(HttpExchange exchange) throws IOException {
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String param = query == null ? null : query.substring(query.indexOf('=') + 1);
        String json = null;
        if (path.startsWith("/img/")) {
            send(exchange, "image/png", poster(path.substring(5)));
            return;
        } else if (path.equals("/banners")) {
            StringJoiner list = new StringJoiner(",", "[", "]");
            for (String[] b : banners) {
                list.add(object("image_header", text(base + "img/" + b[1]), "body", text("<p>" + base + b[2] + "</p>")));
            }
            json = object("data", list.toString());
        } else if (path.equals("/cartelera") || path.equals("/estrenos")) {
            List<String[]> movies = path.equals("/cartelera") ? cartelera : estrenos;
            int from = param == null ? 0 : Integer.parseInt(param);
            int to = param == null ? movies.size() : Math.min(from + PAGE, movies.size());
            json = movies(movies.subList(Math.min(from, to), to), base, null);
        } else if (path.equals("/cines")) {
            StringJoiner list = new StringJoiner(",", "[", "]");
            for (Map.Entry<String, String> cine : cines.entrySet()) {
                TreeSet<String> cas = new TreeSet<>(), sub = new TreeSet<>();
                for (String[] movie : cartelera) {
                    String[] times = times(movie, cine.getKey());
                    if (times != null) {
                        cas.addAll(words(times[0]));
                        sub.addAll(words(times[1]));
                    }
                }
                list.add(object("id", cine.getKey(), "cine", text(cine.getValue()),
                        "horario", text(String.join(" ", cas)), "horario_subtitulada", text(String.join(" ", sub))));
            }
            json = object("data", object("cine", list.toString()));
        } else if (path.equals("/salas")) {
            List<String[]> showing = new ArrayList<>();
            for (String[] movie : cartelera) {
                if (times(movie, param) != null) {
                    showing.add(movie);
                }
            }
            json = movies(showing, base, param);
        }
        if (json == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        } else {
            send(exchange, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** {"data":{"movies":[...]}}, or data without movies when there are none; at a cinema, with its times. */
    String movies(List<String[]> movies, String base, String cine) {
        if (movies.isEmpty()) {
            return object("data", "{}");
        }
        StringJoiner list = new StringJoiner(",", "[", "]");
        for (String[] m : movies) {
            List<String> movie = new ArrayList<>(List.of("titulo", text(m[1]), "argumento", text(m[2]),
                    "detalles", text(m[3]), "fecha_estreno", text(m[4]), "trailer", text(m[5]),
                    "imagen", text(base + "img/" + m[6])));
            if (m[0].equals("cartelera")) {
                StringJoiner showings = new StringJoiner(",", "[", "]");
                for (int i = 7; i < m.length; i++) {
                    String id = m[i].substring(0, m[i].indexOf('='));
                    String[] times = times(m, id);
                    showings.add(object("id", id, "cine", text(cines.get(id)),
                            "horario", text(times[0]), "horario_subtitulada", text(times[1])));
                }
                movie.addAll(List.of("cines", showings.toString()));
            }
            if (cine != null) {
                String[] times = times(m, cine);
                movie.addAll(List.of("horario", text(times[0]), "horario_subtitulada", text(times[1])));
            }
            list.add(object(movie.toArray(new String[0])));
        }
        return object("data", object("movies", list.toString()));
    }

    /** The Castellano and Subtitulada times of a Cartelera movie at a cinema, or null where it isn't shown. */
    static String[] times(String[] movie, String cine) {
        for (int i = 7; i < movie.length; i++) {
            if (movie[i].startsWith(cine + "=")) {
                return movie[i].substring(cine.length() + 1).split("\\|", -1);
            }
        }
        return null;
    }

    static List<String> words(String times) {
        return times.isEmpty() ? List.of() : List.of(times.split(" "));
    }

    /** A JSON object of keys and values that are already JSON. */
    static String object(String... keysAndValues) {
        StringJoiner members = new StringJoiner(",", "{", "}");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            members.add(text(keysAndValues[i]) + ":" + keysAndValues[i + 1]);
        }
        return members.toString();
    }

    static String text(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < ' ') {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    /** A placeholder poster: one solid colour, taken from the name. */
    static byte[] poster(String name) throws IOException {
        BufferedImage image = new BufferedImage(120, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 120, 180);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
