/*
 * Tests the radio sync against a local RadioServer. startUp starts the app's start-up work through
 * BillingViewModel, then waits until the writes queued on the database executor have finished. The
 * tests cover a first sync and a later one that applies the server's edits, favourites of another
 * country updated through RadiosUpdater, the upload of listening times and its refusal under
 * another API key, and a gzip-encoded request body. All reads go through onDb, and checks on
 * writes that may land later are polled with waitFor.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.alarm.dao.RadioDaoImpl;
import app.alarm.dao.RadioTimeDao;
import app.alarm.model.Radio;
import app.alarm.model.RadioCountry;
import app.alarm.model.RadioProgram;
import app.alarm.repository.RadioRepository;
import app.network.RadioApi;
import app.testing.AppTest;
import app.testing.RadioServer;
import app.ui.state.ListLoadState;
import app.viewmodel.BillingViewModel;

import app.util.AppHelpers;

import com.cylerex.dailytunes.Database.Database;
import com.cylerex.dailytunes.Network.RequestPOJO.CountryRadiosPOJO;
import com.cylerex.dailytunes.Network.ResponsePOJO.RadiosToUpdatePOJO;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

public class SyncTest extends AppTest {

    /** Starts the app's start-up work (sync, purchases, cleanup) and waits until it is done. */
    void startUp() throws Exception {
        // Creating the view model starts the start-up work; waitFor moves the main clock on by 50
        // ms per try until loadState reaches isLoaded.
        BillingViewModel viewModel = new BillingViewModel(app);
        waitFor(() -> viewModel.loadState.getValue() == ListLoadState.isLoaded, Duration.ofMillis(50));
        // the sync's writes are queued on the database executor's four threads: once all four
        // meet here, every write queued before has finished
        CyclicBarrier meeting = new CyclicBarrier(4);
        List<Future<?>> all = new ArrayList<>();
        for (int i = 0; i < 4; i++) all.add(Database.executor.submit(() -> meeting.await()));
        // get rethrows a failed await as an ExecutionException, so a broken barrier fails the test
        // instead of passing silently.
        for (Future<?> one : all) one.get();
    }

    List<String> favourites(RadioRepository radios) throws Exception {
        List<String> names = new ArrayList<>();
        // Each favourite becomes its name and country code, as "Jazz Harbor US", in the order
        // getFavouriteRadios returns them.
        for (RadioCountry rc : onDb(radios::getFavouriteRadios)) names.add(rc.radio.name + " " + rc.country.code);
        return names;
    }

    @Test
    public void firstSyncFillsTheCountryAndALaterOneAppliesTheServersChanges() throws Exception {
        RadioRepository radios = new RadioRepository(app);
        try (RadioServer server = new RadioServer()) {
            startUp();
            // findRadio is called on RadioDaoImpl, so the repository's dao is cast; the cast
            // throws if radioDao has another class.
            RadioDaoImpl dao = (RadioDaoImpl) radios.radioDao;
            long us = onDb(() -> radios.getCountryByCode("US")).id;
            assertEquals(Arrays.asList("Morning Coast FM US", "Jazz Harbor US"), favourites(radios));
            Radio cityTalk = onDb(() -> dao.findRadio(us, "City Talk"));
            assertFalse(cityTalk.isFavourite);
            assertEquals("http://localhost:8321/stream/city-talk/hq.mp3", cityTalk.urlHq);
            assertEquals("city talk", cityTalk.filterString);

            // The first edit changes Jazz Harbor's stream path; the second renames City Talk, so
            // after the next sync the old name must be gone.
            server.edit("/stream/jazz-harbor/hq.mp3", "/stream/jazz-harbor/hq2.mp3");
            server.edit("{\"name\": \"City Talk\"", "{\"name\": \"Sunset Radio\"");
            startUp();
            // The deletion can land after startUp returns, so it is polled.
            waitFor(() -> onDb(() -> dao.findRadio(us, "City Talk")) == null);
            assertEquals("http://localhost:8321/stream/jazz-harbor/hq2.mp3", onDb(() -> dao.findRadio(us, "Jazz Harbor")).urlHq);
            assertFalse(onDb(() -> dao.findRadio(us, "Sunset Radio")).isFavourite);
            // The favourites keep their names and order through the stream edit and the rename.
            assertEquals(Arrays.asList("Morning Coast FM US", "Jazz Harbor US"), favourites(radios));
        }
    }

    @Test
    public void favouritesOfOtherCountriesAreEditedOrDeleted() throws Exception {
        RadioRepository radios = new RadioRepository(app);
        // getCountryByCode returns null until the country rows are written, so it is polled first.
        waitFor(() -> onDb(() -> radios.getCountryByCode("CZ")) != null);
        long cz = onDb(() -> radios.getCountryByCode("CZ")).id;
        // Both CZ radios are stored with old stream addresses; the sync must edit Vltava Klasik
        // and delete Gone Czech.
        onDb(() -> { radios.insertRadios(Arrays.asList(
                new Radio(0, cz, "Vltava Klasik", "http://old/lq", "http://old/hq", "", true, false, 0, false, 5),
                new Radio(0, cz, "Gone Czech", "http://gone/lq", "http://gone/hq", "", true, false, 0, false, 6))); return null; });
        try (RadioServer server = new RadioServer()) {
            // RadiosUpdater runs on a thread of its own and is waited for, yet its writes go
            // through the database, so the checks below poll.
            Executors.newSingleThreadExecutor().submit(new RadiosUpdater(null, app, 0, false)).get();
            RadioDaoImpl dao = (RadioDaoImpl) radios.radioDao;
            waitFor(() -> onDb(() -> dao.findRadio(cz, "Gone Czech")) == null);
            // The hq address is polled because it changes only once the edit is applied; lq is
            // then read from the same row.
            waitFor(() -> onDb(() -> dao.findRadio(cz, "Vltava Klasik")).urlHq.endsWith("/stream/vltava-klasik/hq.mp3"));
            Radio vltava = onDb(() -> dao.findRadio(cz, "Vltava Klasik"));
            assertEquals("http://localhost:8321/stream/vltava-klasik/lq.mp3", vltava.urlLq);
            // The edit keeps the radio a favourite.
            assertTrue(vltava.isFavourite);
        }
    }

    @Test
    public void listeningTimesAreUploadedAfterTenListensAndResetOnSuccess() throws Exception {
        RadioRepository radios = new RadioRepository(app);
        waitFor(() -> onDb(() -> radios.getCountryByCode("US")) != null);
        long us = onDb(() -> radios.getCountryByCode("US")).id;
        RadioTimeDao times = Database.getDatabase(app).radioTimeDao();
        try (RadioServer server = new RadioServer()) {
            for (int i = 0; i < 9; i++) listen(times, us);
            // Below ten listens nothing is uploaded: the server's record stays "[]" and the local
            // total is 9.
            assertEquals("[]", server.get("/api/v2/radio_time"));
            assertEquals(9, listenCount());

            // The tenth call uploads, and the upload is done when the call returns, since the
            // checks below do not wait.
            listen(times, us);
            String uploaded = server.get("/api/v2/radio_time");
            assertTrue(uploaded, uploaded.contains("\"country_code\": \"US\""));
            assertTrue(uploaded, uploaded.contains("\"radio_name\": \"Jazz Harbor\""));
            assertTrue(uploaded, uploaded.contains("\"time\": 600"));
            // The installation id must be 36 hex digits and dashes, the length of a UUID in text
            // form.
            assertTrue(uploaded, uploaded.matches("(?s).*\"id_installation\": \"[0-9a-f-]{36}\".*"));
            assertEquals(0, listenCount());
        }
    }

    @Test
    public void aRefusedUploadKeepsTheCounts() throws Exception {
        RadioRepository radios = new RadioRepository(app);
        waitFor(() -> onDb(() -> radios.getCountryByCode("US")) != null);
        long us = onDb(() -> radios.getCountryByCode("US")).id;
        RadioTimeDao times = Database.getDatabase(app).radioTimeDao();
        // The server expects another API key, so the app's upload is refused.
        try (RadioServer server = new RadioServer("--api-key", "another key")) {
            for (int i = 0; i < 10; i++) listen(times, us);
            // After the refused tenth-listen upload the ten listens are still counted.
            assertEquals(10, listenCount());
        }
    }

    void listen(RadioTimeDao times, long country) throws Exception {
        // Each call records one listen of Jazz Harbor; get waits for it on the database executor
        // before the next one starts.
        onDb(() -> new RadioTimesUploader(app, times, new RadioProgram(0, country, "Jazz Harbor", "2412", 60, 1)).call());
    }

    int listenCount() throws Exception {
        return onDb(() -> {
            // SUM adds the listens of all radios; over no rows it yields NULL.
            android.database.Cursor c = Database.getDatabase(app).query("SELECT SUM(listenCount) FROM radio_times", null);
            c.moveToFirst();
            int count = c.getInt(0);
            c.close();
            return count;
        });
    }

    @Test
    public void gzipEncodedBodyReachesTheServerIntact() throws Exception {
        // A one-element array lets the interceptor lambda hand its finding back.
        String[] encoding = new String[1];
        Retrofit retrofit = AppHelpers.createRetrofit(true);
        // A network interceptor sees the request as it is sent, after the client's own
        // interceptors, so it records the body's encoding and length; a length of -1 means
        // unknown.
        OkHttpClient client = ((OkHttpClient) retrofit.callFactory()).newBuilder().addNetworkInterceptor(chain -> {
            encoding[0] = chain.request().header("Content-Encoding") + " " + chain.request().body().contentLength();
            return chain.proceed(chain.request());
        }).build();
        // The API is rebuilt on the client that holds the interceptor, with the rest of the
        // Retrofit setup kept.
        RadioApi api = retrofit.newBuilder().client(client).build().create(RadioApi.class);
        try (RadioServer server = new RadioServer()) {
            Radio known = new Radio(0, null, "Morning Coast FM", "http://localhost:8321/stream/morning-coast/lq.mp3",
                    "http://localhost:8321/stream/morning-coast/hq.mp3", "http://localhost:8321/site/morning-coast", false, true, 1, false, 0);
            RadiosToUpdatePOJO reply = api.fetchRadios("YOUR_API_KEY", new CountryRadiosPOJO("US", Collections.singletonList(known))).execute().body();
            // Passes only for a gzip body of known length: "gzip 312" passes, "gzip -1" fails.
            assertTrue(encoding[0], encoding[0].startsWith("gzip ") && !encoding[0].endsWith(" -1"));
            // Given one radio the server already knows, the server answers with three radios to
            // add and none to edit or delete.
            assertEquals(3, reply.add.size());
            assertTrue(reply.edit.isEmpty());
            assertTrue(reply.delete.isEmpty());
        }
    }
}
