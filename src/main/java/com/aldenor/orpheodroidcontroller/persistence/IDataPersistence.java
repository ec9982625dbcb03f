/*
 * Contract for storing each tour's TourML by tour id and each downloaded source by uri. Loads
 * answer through a PersistenceHandler, while existence checks, lastModified reads and saves answer
 * directly.
 */
package com.aldenor.orpheodroidcontroller.persistence;

import java.io.IOException;

public interface IDataPersistence {

    /**
     * Answers the saved source of that uri, or null when it is not saved.
     */
    void getSourceByUri(String uri, PersistenceHandler handler);

    boolean isSourceSaved(String uri);

    void saveSource(String uri, byte[] data) throws IOException;

    void getTourById(String id, PersistenceHandler handler);

    boolean isTourSaved(String id);

    String getTourLastModified(String id);

    void saveTour(String id, byte[] tourML) throws IOException;
}
