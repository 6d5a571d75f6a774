/*
 * Fetches the cinemas on a background task and lists them through ArrayAdapterHorarios, one row
 * per cinema with its times. onCreate sets up the row tap and then starts HTTPConnect.
 * doInBackground stores the reply in mJSON and returns "ok", or null on failure. onPostExecute
 * runs on the main thread afterwards and either reads data.cine from mJSON or shows the connection
 * toast. A tap passes the cinema's cine and id fields to PorCines.
 */
package com.py.opentech.cines.paraguay;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.opentech.py.cines.paraguay.R;
import com.py.opentech.cines.paraguay.adapters.ArrayAdapterHorarios;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the cinemas from the server; a tap on one opens PorCines with its name and id.
 */
public class FiltrarPeliculas extends Activity {
	/**
	 * Written only by doInBackground and read only by onPostExecute when the result is non-null,
	 * so it is never read before a fetch has succeeded.
	 */
	private JSONObject mJSON;
	private ListView lista_cines;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.filtrar_peliculas);
		lista_cines = findViewById(R.id.lvCines);
		lista_cines.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's items are the cinema objects themselves, so the row's item is the
				// cinema JSONObject.
				JSONObject cine = (JSONObject) parent.getItemAtPosition(position);
				Intent intent = new Intent(FiltrarPeliculas.this, PorCines.class);
				intent.putExtra("nombre", cine.optString("cine"));
				// optInt gives 0 when id is missing or not a number.
				intent.putExtra("salaId", cine.optInt("id"));
				startActivity(intent);
			}
		});
		// doInBackground ignores its argument, so the empty string carries nothing.
		new HTTPConnect().execute("");
	}

	public class HTTPConnect extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... arg0) {
			try {
				mJSON = JSONManager.getCinesHorarios();
			} catch (JSONException e) {
				e.printStackTrace();
				// Null is the failure signal that onPostExecute checks. JSONManager also turns a
				// failed connection into JSONException, so both end here.
				return null;
			}
			return "ok";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					// A reply without data or cine, or with other types there, throws and only
					// prints the trace, leaving the list empty and showing no toast.
					JSONArray cines = mJSON.getJSONObject("data").getJSONArray("cine");
					lista_cines.setAdapter(new ArrayAdapterHorarios(FiltrarPeliculas.this,
							R.layout.lista_horarios, cines));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(FiltrarPeliculas.this,
						"Hubo un error. Verifica tu conexi\u00F3n a internet.",
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
