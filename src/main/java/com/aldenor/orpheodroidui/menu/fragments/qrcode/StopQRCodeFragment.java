/*
 * Turns a stop into a live QR code scanner. onCreateView builds a QRCodeReaderView on the back
 * camera, with decoding on and this fragment as its read listener. refresh resets the invalid code
 * flag and starts the camera, and clear stops it. Subclasses implement the read callback, and
 * refresh must come after onCreateView because it uses the reader view.
 */
package com.aldenor.orpheodroidui.menu.fragments.qrcode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldenor.orpheodroidui.menu.fragments.BaseStopFragment;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

/**
 * A stop that reads QR codes with the back camera; subclasses handle what is read.
 */
public abstract class StopQRCodeFragment extends BaseStopFragment implements QRCodeReaderView.OnQRCodeReadListener {

    /**
     * Set while an invalid code dialog has been shown since the last refresh.
     */
    protected boolean showInvalidQrCodeDialog;
    protected QRCodeReaderView qrCodeReaderView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        qrCodeReaderView = new QRCodeReaderView(inflater.getContext());
        // Decoded codes reach onQRCodeRead, which the subclass implements.
        qrCodeReaderView.setOnQRCodeReadListener(this);
        qrCodeReaderView.setQRDecodingEnabled(true);
        qrCodeReaderView.setBackCamera();
        return qrCodeReaderView;
    }

    @Override
    public void refresh() {
        // Clearing the flag lets the next invalid code show its dialog again.
        showInvalidQrCodeDialog = false;
        qrCodeReaderView.startCamera();
    }

    @Override
    public void clear() {
        qrCodeReaderView.stopCamera();
    }
}
