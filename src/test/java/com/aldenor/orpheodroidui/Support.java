/*
 * Helpers shared by the UI tests. One starts the content server on port 8080 over the files under
 * stubs/content. Another writes the sample tour and the first source of each asset into app
 * storage. idleUntil pumps the main looper while giving other threads real time, and texts
 * flattens the visible text of a view tree into one string. saveTour reads the same files the
 * server serves, so saved and served content agree.
 */
package com.aldenor.orpheodroidui;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the content server stand-in, waiting for the app's threads, and the texts
 * on screen.
 */
public class Support {

    /**
     * This is a relative path, resolved against the working directory of the test run.
     */
    private static final File CONTENT = new File("stubs/content");

    public static HttpServer startContentServer() throws IOException {
        return ContentServer.start(8080, CONTENT);
    }

    /**
     * Saves the free tour and its sources as its download would, from the sample content.
     */
    public static Tour saveTour(Context context) throws Exception {
        DataFilesPersistence persistence = new DataFilesPersistence(context);
        byte[] tourML = Files.readAllBytes(new File(CONTENT, "tours/tour1.xml").toPath());
        persistence.saveTour("tour1", tourML);
        // The tour is parsed from the very bytes that were saved, so the returned Tour matches the
        // stored copy.
        Tour tour = TourMLManager.parse(Tour.class, new ByteArrayInputStream(tourML));
        for (Asset asset : tour.getAssetList())
            if (asset.getSourceList() != null) {
                String uri = asset.getSourceList().get(0).getUri();
                // Stripping the server prefix maps a URI to a file under CONTENT, so a source at
                // images/thumb.png on the server is read from stubs/content/images/thumb.png; a
                // URI with another prefix stays unchanged and the read throws.
                persistence.saveSource(uri, Files.readAllBytes(new File(CONTENT, uri.replace("http://localhost:8080/", "")).toPath()));
            }
        return tour;
    }

    /**
     * Runs the main looper, and gives the app's threads time, until the condition holds.
     */
    public static void idleUntil(BooleanSupplier condition) {
        // The loop runs for at most 400 rounds, each advancing the looper clock by 250 ms and
        // sleeping 20 ms of real time, so it gives up after at least 8 real seconds and 100 looper
        // seconds.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // The condition is checked again after the loop, so a condition met on the last round
        // still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static String texts(View view) {
        // Invisible and gone views contribute nothing, and neither do their children.
        if (view.getVisibility() != View.VISIBLE) return "";
        // A TextView, including subclasses such as Button, ends the recursion with its text on its
        // own line.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.append(texts(((ViewGroup) view).getChildAt(i)));
        return texts.toString();
    }
}
