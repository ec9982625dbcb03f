/*
 * Stores everything as files under the app's private files directory: tours/<id>.xml for TourML
 * and sources/<encoded uri> for sources. Existence checks are plain file tests, and loads run
 * synchronously on the caller's thread before the handler is called. Every write goes to a .part
 * file first and is then renamed into place.
 */
package com.aldenor.orpheodroidcontroller.persistence.files;

import android.content.Context;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.Tour;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

/**
 * Keeps each tour's TourML under the app's files dir by tour id, and each source's file by its uri.
 */
public class DataFilesPersistence implements IDataPersistence {

    private final File toursDir;
    private final File sourcesDir;

    public DataFilesPersistence(Context context) {
        toursDir = new File(context.getFilesDir(), "tours");
        sourcesDir = new File(context.getFilesDir(), "sources");
    }

    @Override
    public void getSourceByUri(String uri, PersistenceHandler handler) {
        // The handler is called synchronously, and a null SourceDB means the source is not saved.
        handler.onSuccessLoadSource(isSourceSaved(uri) ? new SourceDB(uri, sourceFile(uri).getPath()) : null);
    }

    @Override
    public boolean isSourceSaved(String uri) {
        return sourceFile(uri).isFile();
    }

    @Override
    public void saveSource(String uri, byte[] data) throws IOException {
        write(sourceFile(uri), data);
    }

    @Override
    public void getTourById(String id, PersistenceHandler handler) {
        try {
            // Any read or parse error goes to onFailure, and a missing file throws from the
            // stream's constructor.
            handler.onSuccessLoadTour(readTour(id));
        } catch (Exception e) {
            handler.onFailure(e);
        }
    }

    @Override
    public boolean isTourSaved(String id) {
        return tourFile(id).isFile();
    }

    @Override
    public String getTourLastModified(String id) {
        try {
            // Parses the whole saved TourML only to read its lastModified. A missing or unreadable
            // tour gives null.
            return readTour(id).getLastModified();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void saveTour(String id, byte[] tourML) throws IOException {
        write(tourFile(id), tourML);
    }

    private Tour readTour(String id) throws Exception {
        try (InputStream in = new FileInputStream(tourFile(id))) {
            return TourMLManager.parse(Tour.class, in);
        }
    }

    private File tourFile(String id) {
        return new File(toursDir, id + ".xml");
    }

    private File sourceFile(String uri) {
        try {
            return new File(sourcesDir, URLEncoder.encode(uri, "UTF-8"));
        } catch (IOException e) {
            // UTF-8 is always supported by Java, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    private static void write(File file, byte[] data) throws IOException {
        // Creates the tours or sources directory on first save. Its result is ignored, so a
        // failure shows up when the stream is opened.
        file.getParentFile().mkdirs();
        File part = new File(file.getPath() + ".part");
        try (FileOutputStream out = new FileOutputStream(part)) {
            out.write(data);
        }
        // Because of the rename, an existence check never sees a partly written file under the
        // final name.
        if (!part.renameTo(file)) throw new IOException("Cannot save " + file);
    }
}
