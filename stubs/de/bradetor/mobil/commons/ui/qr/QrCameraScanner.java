// Stands in for the camera QR scanner (a device): hands each text it reads to the screen that is scanning.
package de.bradetor.mobil.commons.ui.qr;

public final class QrCameraScanner {

    public interface Listener {
        void onQrCodeRead(String text);
    }

    private static Listener listener;

    private QrCameraScanner() {
    }

    /** The camera reads codes for listener until stop. */
    public static synchronized void start(Listener scanning) {
        listener = scanning;
    }

    public static synchronized void stop(Listener scanning) {
        if (listener == scanning) {
            listener = null;
        }
    }

    /** A code with this text comes before the camera; false when no screen is scanning. */
    public static synchronized boolean read(String text) {
        if (listener == null) {
            return false;
        }
        listener.onQrCodeRead(text);
        return true;
    }
}
