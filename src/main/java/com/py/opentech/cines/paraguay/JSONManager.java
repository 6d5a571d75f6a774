/*
 * Each public method builds one path, at most with a single query parameter, and hands it to get.
 * get reads the whole reply body as UTF-8 and parses it as a single JSON object.
 */
package com.py.opentech.cines.paraguay;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the app's web service and parses each answer into a JSONObject. A failed connection ends
 * in a JSONException too, so that callers report it as having no connection. The server's
 * address is http://localhost:8080/ unless the system property cines.server gives another.
 */
public class JSONManager {

	public static JSONObject getBanners() throws JSONException {
		return get("banners");
	}

	public static JSONObject getCartelera(int offset) throws JSONException {
		return get("cartelera?offset=" + offset);
	}

	// La cartelera completa, sin paginar.
	public static JSONObject getCarteleraII() throws JSONException {
		return get("cartelera");
	}

	public static JSONObject getEstrenos(int offset) throws JSONException {
		return get("estrenos?offset=" + offset);
	}

	public static JSONObject getCinesHorarios() throws JSONException {
		return get("cines");
	}

	public static JSONObject getSalas(String id) throws JSONException {
		return get("salas?id=" + id);
	}

	private static JSONObject get(String path) throws JSONException {
		// The property is read on every call, so a new value applies from the next request on; the
		// tests switch it between runs.
		String server = System.getProperty("cines.server", "http://localhost:8080/");
		try (InputStream input = new URL(server + path).openStream();
				Scanner scanner = new Scanner(input, "UTF-8")) {
			// Using the start-of-input pattern as delimiter makes next() return the whole body as
			// one token.
			return new JSONObject(scanner.useDelimiter("\\A").next());
		} catch (IOException e) {
			// Only the IOException's text goes into the message, because it is not attached as a
			// cause.
			throw new JSONException("Sin conexion con " + server + ": " + e);
		}
	}
}
