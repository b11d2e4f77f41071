package com.welrevex.ru.ab;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrevex.ru.ab.Elem.Books;
import com.welrevex.ru.ab.Elem.Fathers;
import com.welrevex.ru.ab.Elem.Groups;
import com.welrevex.ru.ab.Elem.Tags;
import com.welrevex.ru.ab.Elem.Updater;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import server.CommentsServer;

/**
 * Starts the app as a user does, against the comments server stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final int PORT = freePort();
    static {
        System.setProperty("comments.server", "http://127.0.0.1:" + PORT + "/");
    }
    static CommentsServer server;
    static Path data;

    @Before
    public void startServer() throws Exception {
        data = Files.createTempFile("comments", ".json");
        data.toFile().deleteOnExit();
        Files.copy(Paths.get("stubs/comments.json"), data, StandardCopyOption.REPLACE_EXISTING);
        serverUp();
        newProcess();
    }

    /** The app keeps what it loaded in static fields: this clears them as a new process would. */
    static void newProcess() throws Exception {
        for (Class<?> c : new Class<?>[]{Books.class, Groups.class, Tags.class, Fathers.class})
            set(c, c.getSimpleName().toLowerCase(), null);
        for (String f : new String[]{"this_groups", "this_fathers", "this_tags", "this_bibles"})
            set(Updater.class, f, "0");
        Interface.setCurrentActivity(null);
        Interface.setCurrentContext(null);
        MainActivity.app_is_run = false;
    }

    @After
    public void stopServer() {
        serverDown();
    }

    static void serverUp() throws IOException {
        if (server == null) {
            server = new CommentsServer(data, PORT);
            server.start();
        }
    }

    static void serverDown() {
        if (server != null) server.stop();
        server = null;
    }

    /** Takes the device's network away: no active network. */
    static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** The launcher's way in: CfarSplash, its 2 s timer, then MainActivity with the intent it sent. */
    static MainActivity start() {
        CfarSplash splash = Robolectric.buildActivity(CfarSplash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        drain();
        return main.get();
    }

    /** Waits for the background loads started so far (they run one after another) and their results. */
    static void drain() {
        idle();
        FutureTask<Void> after = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(after);
        try {
            after.get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        idle();
    }

    /** Runs the main looper until the condition holds; background loads run on their own threads. */
    static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static void idle() {
        waitUntil(() -> true);
    }

    /** The texts of the TextViews directly in a group, in order. */
    static List<String> texts(View group) {
        List<String> out = new ArrayList<>();
        ViewGroup g = (ViewGroup) group;
        for (int i = 0; i < g.getChildCount(); i++)
            if (g.getChildAt(i) instanceof TextView) out.add(((TextView) g.getChildAt(i)).getText().toString());
        return out;
    }

    /** Adds a comment (JSON, as in stubs/comments.json) to the stand-in's data. */
    static void addComment(String comment) throws IOException {
        String text = new String(Files.readAllBytes(data), StandardCharsets.UTF_8);
        int end = text.lastIndexOf(']');
        Files.write(data, (text.substring(0, end) + ", " + comment + text.substring(end)).getBytes(StandardCharsets.UTF_8));
    }

    /** Finds the view showing this text under root and taps it, or the row it stands in. */
    static void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull(text, v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    static View find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text) && root.isShown()) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }

    /** A field the app keeps to itself, read as its own code reads it. */
    static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static int freePort() {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
