package com.evrerex.kinglocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.evrerex.kinglocker.sharedprefrence.SharedPrefManager;
import com.evrerex.kinglocker.sweetalert.SweetAlertDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import shopserver.ShopServer;

/**
 * Runs each test class against the shop's server stand-in on localhost:8080, and gives the tests
 * a fresh agent of their own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Seeded from the clock modulo 100000 and bumped once per newAgent, so each agent in a run
     * gets its own phone: a seed of 4211 gives 4212 and the phone "9800004212".
     */
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 100000));
    private static ShopServer server;
    /**
     * Non-null only between serverAnswers and restoreServer; it tells restoreServer that the
     * shared server was stopped and port 8080 must be handed back.
     */
    private static HttpServer replacement;

    /** The addresses off this machine that Glide was asked for, in order. */
    protected final List<String> glideRequests = new CopyOnWriteArrayList<>();
    /**
     * Set by newAgent from the login reply's data.id, not from the signup reply.
     */
    protected int agentId;
    protected String agentPhone;

    @BeforeClass
    public static void startServer() throws IOException {
        server = ShopServer.start(8080);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void keepGlideOnThisMachine() {
        // Tearing down first makes the registry below belong to a new Glide instance. Prepending
        // puts the recording loader ahead of Glide's own String loaders for every address its
        // handles method accepts.
        Glide.tearDown();
        Glide.get(RuntimeEnvironment.getApplication()).getRegistry()
                .prepend(String.class, InputStream.class, recordingLoader(glideRequests));
    }

    /** Each test has a data folder of its own, and FileProvider keeps the folders it saw first. */
    @Before
    public void forgetFileProviderFolders() throws Exception {
        // sCache is FileProvider's private static map, so it outlives a single test unless cleared
        // here.
        Field folders = FileProvider.class.getDeclaredField("sCache");
        folders.setAccessible(true);
        ((Map<?, ?>) folders.get(null)).clear();
    }

    @After
    public void resetGlide() {
        // Drops the Glide instance that holds this test's list, so the next test registers its
        // own.
        Glide.tearDown();
    }

    /** Brings the server stand-in back (with empty stores) after a test that replaced it. */
    @After
    public void restoreServer() throws IOException {
        if (replacement != null) {
            // Stopping with no delay frees port 8080 at once, so the new ShopServer can bind it.
            replacement.stop(0);
            replacement = null;
            server = ShopServer.start(8080);
        }
    }

    /** Until the test ends, a server answers every request with this status and body. */
    protected static void serverAnswers(int code, String body) throws IOException {
        serverAnswers(code, body, 0);
    }

    /** The same, each answer delay ms late. */
    protected static void serverAnswers(int code, String body, long delay) throws IOException {
        // The shared server must release port 8080 before the replacement binds it, on the
        // loopback address only.
        server.stop();
        replacement = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8080), 0);
        // The single context "/" matches every path, so each endpoint gets the same status and
        // body.
        replacement.createContext("/", exchange -> {
            try {
                // The sleep holds the reply back, so a test can look at the screen while a call is
                // still pending. An interruption is rethrown as IOException, the only checked
                // exception a handler may throw.
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // The length is the UTF-8 byte count, not the character count, so bodies with
            // non-ASCII text are sent whole.
            exchange.sendResponseHeaders(code, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        replacement.start();
    }

    /** Signs an agent up on the server and stores it as LoginActivity does after a login. */
    protected int newAgent(String name) throws IOException {
        agentPhone = "98" + String.format("%08d", PHONES.incrementAndGet());
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        body.addProperty("phone", agentPhone);
        body.addProperty("password", "secret");
        body.addProperty("agent_shop", name + " Mobiles");
        body.addProperty("pincode", "411001");
        body.addProperty("address", "1 Main Road");
        body.addProperty("city", "Pune");
        body.addProperty("state", "Maharashtra");
        // The signup reply is not read; the id comes from the login that follows.
        call("POST", "api/agent/agent_signup", body);
        JsonObject login = new JsonObject();
        login.addProperty("phone", agentPhone);
        login.addProperty("password", "secret");
        JsonObject data = call("POST", "api/agent/login", login).getAsJsonObject("data");
        agentId = data.get("id").getAsInt();
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).saveUserId(name, agentPhone,
                name + " Mobiles", agentId, "", "1 Main Road", "Pune", "Maharashtra", "411001");
        return agentId;
    }

    /** Sends one request to the server stand-in, as the app's other clients would. */
    protected static JsonObject call(String method, String path, JsonObject body) throws IOException {
        // path is given with no leading slash, for example "api/agent/login".
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:8080/" + path).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // Replies of 400 or more are read from the error stream, so error bodies still parse as
        // JSON; a body that is not a JSON object makes this call throw.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        // setup() takes the screen through create, start and resume, so its views and listeners
        // exist on return.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until done holds; replies and pictures arrive on other threads. */
    protected static void waitUntil(BooleanSupplier done) {
        // Gives up after ten seconds. Each round idles the main looper first, so replies posted
        // from other threads run before done is checked.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    /**
     * Types into the search box. On a device the filter's work runs on a thread of its own
     * (Robolectric runs it at once), so that work alone must leave the list's rows as they were.
     */
    protected static void search(Activity screen, String query) throws Exception {
        RecyclerView.Adapter<?> rows = ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter();
        int shown = rows.getItemCount();
        // performFiltering is protected, so reflection is needed to run the filter's background
        // half by itself.
        Method work = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        work.setAccessible(true);
        work.invoke(((Filterable) rows).getFilter(), query.toLowerCase());
        // An unchanged count shows that the background half did not touch the rows the adapter
        // shows; typing then runs the whole filter.
        assertEquals(shown, rows.getItemCount());
        type(screen, R.id.txtSearch, query);
    }

    protected static void click(View view) {
        view.performClick();
        // Idling runs the work the click posted to the main thread before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message dialog that is showing, once one is. */
    protected static SweetAlertDialog alert() {
        // The dialog may appear only after a reply arrives on another thread, hence the wait.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String alertText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    protected static Intent nextStarted(Activity activity) {
        // peek leaves the intent queued; get then takes it, so a later call sees the next one
        // started.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps a picture and answers the camera (writing to EXTRA_OUTPUT) or the gallery (a file Uri). */
    protected static void pickPicture(Activity screen, int view, boolean camera, int width) throws IOException {
        File png = File.createTempFile("pic", ".png");
        // The picture is width by 30 pixels, so a test picks the longer side through width.
        ImageIO.write(new BufferedImage(width, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        click(screen.findViewById(view));
        Dialog chooser = ShadowDialog.getLatestDialog();
        // The chooser may be the platform AlertDialog or the AppCompat one. Item 0 is the camera
        // and item 1 the gallery.
        ListView choices = chooser instanceof AlertDialog ? ((AlertDialog) chooser).getListView()
                : ((androidx.appcompat.app.AlertDialog) chooser).getListView();
        choices.performItemClick(null, camera ? 0 : 1, 0);
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        Intent data = null;
        if (camera) {
            // As a camera app would, the PNG is written into the Uri the screen passed as
            // EXTRA_OUTPUT, and the result carries no data.
            Uri out = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream stream = screen.getContentResolver().openOutputStream(out)) {
                stream.write(Files.readAllBytes(png.toPath()));
            }
        } else {
            // The gallery answer carries a file Uri to the PNG as the result's data.
            data = new Intent().setData(Uri.fromFile(png));
        }
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, data);
        // A condition that always holds idles the main looper once, so the result's handling runs.
        waitUntil(() -> true);
    }

    /** Glide's loader for addresses off this machine: records each and fails, so nothing leaves it. */
    private static ModelLoaderFactory<String, InputStream> recordingLoader(List<String> requested) {
        return new ModelLoaderFactory<String, InputStream>() {
            @Override
            public ModelLoader<String, InputStream> build(MultiModelLoaderFactory factory) {
                return new ModelLoader<String, InputStream>() {
                    @Override
                    public LoadData<InputStream> buildLoadData(String model, int width, int height, Options options) {
                        // Each address gets its own fetch, keyed by the address itself.
                        return new LoadData<>(new ObjectKey(model), new DataFetcher<InputStream>() {
                            @Override
                            public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
                                requested.add(model);
                                // Failing at once lets Glide take its failure path without going
                                // to the network.
                                callback.onLoadFailed(new IOException("offline: " + model));
                            }

                            @Override
                            public void cleanup() {
                            }

                            @Override
                            public void cancel() {
                            }

                            @Override
                            public Class<InputStream> getDataClass() {
                                return InputStream.class;
                            }

                            @Override
                            public DataSource getDataSource() {
                                return DataSource.REMOTE;
                            }
                        });
                    }

                    @Override
                    public boolean handles(String model) {
                        // Addresses on localhost are refused here, so Glide's other loaders fetch
                        // them.
                        return !model.startsWith("http://localhost");
                    }
                };
            }

            @Override
            public void teardown() {
            }
        };
    }
}
