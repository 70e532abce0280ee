/*
 * Checks HttpsRequestTask and HttpsTaskLoader against the AedApiServer that ApiServerTest starts.
 * request runs the task and blocks in waitFor until its callback has recorded both the pre-execute
 * mark and the answer JSON. The loader tests call loadInBackground directly on the test thread,
 * with no LoaderManager involved.
 */
package jp.co.dalvaren.aedsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import jp.co.dalvaren.common.ReactiveAsyncResult;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpsTest extends ApiServerTest {
    static List<String> request(String... params) {
        final List<String> calls = new ArrayList<>();
        new HttpsRequestTask(new HttpsCallback() {
            public void onPreExecute() {
                calls.add("pre");
            }

            public void onProgressUpdate(int progress) {
            }

            public void onPostExecute(String resultJson) {
                calls.add(resultJson);
            }

            public void onCancelled() {
            }
        }).execute(params);
        // Exactly two entries are expected: "pre" from onPreExecute, then the JSON from
        // onPostExecute.
        waitFor(() -> calls.size() == 2);
        return calls;
    }

    @Test
    public void requestTaskHandsTheAnswerToItsCallback() throws Exception {
        List<String> around = request(HttpsRequestTask.API_SEARCH, "35.6812", "139.7671");
        assertEquals("pre", around.get(0));
        // An around search at this point answers four records; AedSearchActivityTest shows three
        // markers for them.
        assertEquals(4, new JSONArray(around.get(1)).length());
        JSONArray city = new JSONArray(request(HttpsRequestTask.API_AEDINFO, "大阪府", "大阪市北区").get(1));
        assertEquals("大阪駅 中央口", city.getJSONObject(0).getString("LocationName"));
        assertEquals(2, city.length());
    }

    static HttpsTaskLoader loader(int id, HttpsTaskLoader loader) {
        // registerListener sets the id that Loader.getId returns, which is how the loader learns
        // which kind of request it is.
        loader.registerListener(id, (l, data) -> { });
        return loader;
    }

    @Test
    public void finishedLoaderAnswersNoMoreData() {
        // The null is cast to ArrayList<String> so the compiler picks that constructor over the
        // LatLng one.
        HttpsTaskLoader loader = loader(HttpsTaskLoader.LOADER_ID_AEDGROUP,
                new HttpsTaskLoader(RuntimeEnvironment.getApplication(), (ArrayList<String>) null));
        assertEquals(3, loader.loadInBackground().getResult().length());
        assertTrue(loader.isComplete());
        // Once isComplete is true, a further load yields an error result instead of data.
        assertEquals("There is no more data.", loader.loadInBackground().getError().getMessage());
    }

    @Test
    public void failedRequestIsAskedAgain() throws Exception {
        HttpsTaskLoader loader = loader(HttpsTaskLoader.LOADER_ID_AEDSEARCH,
                new HttpsTaskLoader(RuntimeEnvironment.getApplication(), new LatLng(34.7025, 135.496)));
        server.stop(0);
        try {
            ReactiveAsyncResult<JSONArray> failed = loader.loadInBackground();
            // A failed load comes back as a result carrying an error.
            assertTrue(failed.hasError());
        } finally {
            server = serve();
        }
        // After the server restarts, the same loader instance loads again and gets data whose
        // first record has Id 7.
        assertEquals(7, loader.loadInBackground().getResult().getJSONObject(0).getInt("Id"));
    }
}
