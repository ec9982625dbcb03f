/*
 * Keeps one app-wide Bluetooth LE scan and answers whether it has seen a beacon of the current
 * tour's site. startScan starts a scan through the system Bluetooth service and, when that
 * succeeds, stores its callback, which gathers device addresses as results arrive. isInSite
 * compares those addresses with the tour's site_beacons list. It does so only while the current
 * tour's id equals the one given to setCurrentTourId.
 */
package com.aldenor.orpheodroidui.menu.trigger.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.Tour;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Scans for BLE devices, to tell whether the visitor is on the current tour's site.
 */
public class BleTriggeringManager {

    private static final BleTriggeringManager instance = new BleTriggeringManager();

    private BleScan bleScan;
    private String currentTourId;

    public static BleTriggeringManager getInstance() {
        return instance;
    }

    /**
     * The running scan, or null until one runs.
     */
    public BleScan getBleScan() {
        return bleScan;
    }

    public void setCurrentTourId(String currentTourId) {
        this.currentTourId = currentTourId;
    }

    public void startScan(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        // With no Bluetooth service, adapter or LE scanner (for instance when Bluetooth is off),
        // the method returns without scanning and leaves any earlier scan in place.
        if (scanner == null) return;
        BleScan scan = new BleScan();
        scanner.startScan(scan);
        // bleScan is set only after startScan returns, so if startScan throws, getBleScan keeps
        // giving null or the previous scan.
        bleScan = scan;
    }

    /**
     * Records the addresses of the devices that Android's scanner reports.
     */
    public class BleScan extends ScanCallback {

        /**
         * Addresses accumulate for the life of the scan and are never removed, so a device seen
         * once still counts afterwards.
         */
        private final Set<String> devices = Collections.synchronizedSet(new HashSet<>());

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            devices.add(result.getDevice().getAddress());
        }

        /**
         * True when a device seen is one of the current tour's site_beacons.
         */
        public boolean isInSite() {
            Tour tour = TourMLManager.getInstance().getCurrentTour();
            // A missing current tour, or a tour other than the one set by setCurrentTourId, always
            // gives false, so a scan never vouches for another tour's site.
            if (tour == null || !tour.getId().equals(currentTourId)) return false;
            String beacons = TourMLManager.getInstance().getProperty(tour, "site_beacons", "");
            // site_beacons is a comma-separated list whose entries are trimmed and compared
            // exactly: "A, B" matches a seen address A or B.
            for (String beacon : Arrays.asList(beacons.split(",")))
                if (devices.contains(beacon.trim())) return true;
            return false;
        }
    }
}
