/*
 * Base for persistence load callbacks with empty defaults. Errors arrive through onFailure, and a
 * missing source arrives as a null success.
 */
package com.aldenor.orpheodroidcontroller.persistence;

import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.Tour;

/**
 * Answers of the persistence; each caller overrides those it waits for.
 */
public abstract class PersistenceHandler {

    public void onSuccessLoadSource(SourceDB source) {
    }

    public void onSuccessLoadTour(Tour tour) {
    }

    public void onFailure(Throwable e) {
    }
}
