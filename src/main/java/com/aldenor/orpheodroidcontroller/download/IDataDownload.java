/*
 * Contract for fetching a tour from a uri, saving it through the given persistence and reporting
 * the result to the handler.
 */
package com.aldenor.orpheodroidcontroller.download;

import android.content.Context;

import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;

public interface IDataDownload {

    void downloadTour(Context context, String uri, IDataPersistence persistence, DownloadHandler handler);
}
