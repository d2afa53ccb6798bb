/*
 * Headless fragment that lets an activity read and write text on NFC tags. getManagerForActivity
 * attaches one instance under the tag NFC_MANAGER. While the fragment is resumed, foreground
 * dispatch routes matching tags to the activity, and callers pass those intents to handleIntent
 * with an NFCMode. A read reports the first record's text, then polls the tag every 250 ms until
 * it is gone. A write needs writeToNfcTag first, which stores the text and shows a blocking dialog
 * that the write attempt dismisses. All outcomes go to one NfcTagListener, which is a no-op until
 * replaced.
 */
package de.bradetor.mobil.zeit.manager;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.data.nfc.NFCMode;

import java.io.IOException;

public class NFCManager extends Fragment {

    /**
     * Milliseconds between checks in startTagAttachedTimer, which gives four checks per second.
     */
    public static final int CHECKFORATTACHEDTAG_INTERVAL = 250;
    /**
     * MIME type that the foreground-dispatch intent filter matches.
     */
    public static final String MIME_TEXT_PLAIN = "text/plain";

    /**
     * Null on devices without NFC. onResume and onPause then skip dispatch entirely.
     */
    NfcAdapter mNfcAdapter;

    NfcTagListener nfcTagListener;
    /**
     * Pending text. A non-null value means the next WRITE intent writes it. It is cleared after
     * each write attempt and by undoWriteToNfcTag.
     */
    String toBeWrittenOnTag = null;
    /**
     * Created by showWaitingDialog and dismissed by handleIntent after a write attempt, so
     * writeToNfcTag must run before a WRITE intent is handled.
     */
    ProgressDialog mProgressDialog;
    /**
     * The tag from the latest read or write intent.
     */
    Tag mCurrentTag;

    /**
     * Initializes a new Manager with the default listener.
     */
    public NFCManager() {
        // Starts with the no-op listener so that callbacks have a target before a real listener is
        // set.
        setNfcTagListener(NfcTagListener.DEFAULT);
    }

    /**
     * Shows a waiting dialog and keeps the given data to be written on the next NFC-Tag.
     *
     * @param data the data to be written on the tag.
     */
    public void writeToNfcTag(String data) {
        // The text stays pending until a WRITE-mode intent arrives or the dialog's cancel button
        // calls undoWriteToNfcTag.
        showWaitingDialog();
        toBeWrittenOnTag = data;
    }

    /**
     * Stops the waiting for an NFC-Tag.
     */
    public void undoWriteToNfcTag() {
        // Only clears the pending text. Any WRITE intent that arrives afterwards is ignored.
        toBeWrittenOnTag = null;
    }

    /**
     * Checks if the device has NFC.
     * @param context Context
     * @return does device has NFC
     */
    public static boolean deviceHasNFC(Context context) {
        // getDefaultAdapter returns null when the device has no NFC hardware.
        return NfcAdapter.getDefaultAdapter(context) != null;
    }

    /**
     * Checks if NFC on the device is enabled.
     * @param context Context
     * @return NFC enabled
     */
    public static boolean nfcIsEnabled(Context context) {
        // The adapter is checked first because a device without NFC returns null. isEnabled
        // reflects the user's NFC switch.
        if (NfcAdapter.getDefaultAdapter(context) != null) {
            return NfcAdapter.getDefaultAdapter(context).isEnabled();
        } else {
            return false;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the fragment to be attached to an activity, because getActivity is dereferenced
        // here.
        mNfcAdapter = NfcAdapter.getDefaultAdapter(getActivity().getApplicationContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Dispatch is enabled only while resumed, so tags reach this activity while it is in the
        // foreground.
        if (mNfcAdapter != null) {
            setupForegroundDispatch(getActivity(), mNfcAdapter);
        }
    }

    @Override
    public void onPause() {
        // Dispatch is disabled before super.onPause, because Android requires foreground dispatch
        // to be turned off before the activity pauses.
        if (mNfcAdapter != null) {
            stopForegroundDispatch(getActivity(), mNfcAdapter);
        }
        super.onPause();
    }

    public void setNfcTagListener(NfcTagListener nfcTagListener) {
        this.nfcTagListener = nfcTagListener;
    }

    /**
     * The three reading modes all go through readFromIntent. WRITE writes the pending text only if
     * writeToNfcTag set it. Every other mode is ignored.
     */
    public void handleIntent(Intent intent, NFCMode mode) {

        switch (mode) {
            case READ:
            case SPECIAL_BOOKING:
            case READ_LOG:
                readFromIntent(intent);
                break;
            case WRITE:
                // Without pending text, a WRITE intent is dropped without any callback.
                if (toBeWrittenOnTag != null) {

                    mCurrentTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                    // On success the listener receives onNfcTagHasBeenWritten. On
                    // NFCWriteToTagException it receives onWriteNfcErrorListener with the typed
                    // error. In both cases the finally block clears the pending text, so each
                    // writeToNfcTag call allows one attempt.
                    try {
                        writeTag(mCurrentTag, toBeWrittenOnTag);
                        mProgressDialog.dismiss();
                        nfcTagListener.onNfcTagHasBeenWritten();
                    } catch (NFCWriteToTagException e) {
                        nfcTagListener.onWriteNfcErrorListener(e);
                    } finally {
                        mProgressDialog.dismiss();
                        toBeWrittenOnTag = null;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Writes tagText as one well-known text record. An NDEF tag is connected, checked for
     * writability and capacity, then written. A non-NDEF tag is formatted with the message
     * instead. Each failure becomes an NFCWriteToTagException with a type.
     */
    private void writeTag(Tag tag, String tagText) throws NFCWriteToTagException {
        // The payload is the string's bytes in the platform default charset.
        NdefRecord record = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, null, tagText.getBytes());
        NdefMessage message = new NdefMessage(new NdefRecord[]{record});
        Ndef ndef = Ndef.get(tag);
        if (ndef != null) {
            try {
                ndef.connect();
            } catch (IOException e) {
                // A failed connect is reported as unknownError, and it happens before the try
                // block whose finally closes the tag.
                throw new NFCWriteToTagException(NFCWriteToTagException.NFCError.unknownError);
            }
            try {
                if (!ndef.isWritable()) {
                    throw new NFCWriteToTagException(NFCWriteToTagException.NFCError.ReadOnly);
                }
                // Compares the serialized message size with the tag's capacity. For example, a
                // 60-byte message on a 48-byte tag gives NoEnoughSpace.
                int size = message.toByteArray().length;
                if (ndef.getMaxSize() < size) {
                    throw new NFCWriteToTagException(NFCWriteToTagException.NFCError.NoEnoughSpace);
                }
                try {
                    ndef.writeNdefMessage(message);
                } catch (TagLostException e) {
                    throw new NFCWriteToTagException(NFCWriteToTagException.NFCError.tagLost, e);
                } catch (IOException e) {
                    // General I/O errors and malformed-message errors both map to formattingError,
                    // and the cause is kept.
                    throw new NFCWriteToTagException(NFCWriteToTagException.NFCError.formattingError, e);
                } catch (FormatException e) {
                    throw new NFCWriteToTagException(NFCWriteToTagException.NFCError.formattingError, e);
                }
            } finally {
                closeQuietly(ndef);
            }
        } else { // TAG is not NDEF format, try to format it
            // Tags that are neither NDEF nor formattable raise noNdefError.
            NdefFormatable formatable = NdefFormatable.get(tag);
            if (formatable == null) {
                throw new NFCWriteToTagException(NFCWriteToTagException.NFCError.noNdefError);
            }
            try {
                formatable.connect();
                // format writes the message while formatting, so no separate write follows.
                formatable.format(message);
            } catch (TagLostException e) {
                throw new NFCWriteToTagException(NFCWriteToTagException.NFCError.tagLost, e);
            } catch (IOException e) {
                throw new NFCWriteToTagException(NFCWriteToTagException.NFCError.formattingError, e);
            } catch (FormatException e) {
                throw new NFCWriteToTagException(NFCWriteToTagException.NFCError.formattingError, e);
            } finally {
                closeQuietly(formatable);
            }
        }

    }

    /**
     * Close failures are only logged, so in a finally block they cannot replace the write's
     * outcome.
     */
    private static void closeQuietly(TagTechnology tech) {
        try {
            tech.close();
        } catch (IOException e) {
            Log.e("PDS", "Exception at closeQuietly(): " + e.getMessage());
        }
    }

    /**
     * Static so that any activity can use it. A matching tag re-launches the same activity class,
     * and SINGLE_TOP delivers the intent to an activity already on top instead of creating a new
     * instance.
     */
    public static void setupForegroundDispatch(final Activity activity, NfcAdapter adapter) {
        final Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        final PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, 0);
        final IntentFilter[] filters = new IntentFilter[1];
        // The tech list requires Ndef, and the filter listens for ACTION_TECH_DISCOVERED with the
        // text/plain type.
        final String[][] techList = new String[][]{{Ndef.class.getName()}};
        filters[0] = new IntentFilter();
        filters[0].addAction(NfcAdapter.ACTION_TECH_DISCOVERED);
        filters[0].addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filters[0].addDataType(MIME_TEXT_PLAIN);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // Reached only if the constant MIME string were malformed.
            throw new RuntimeException("Check your mime type.");
        }
        try {
            // A SecurityException is logged, and dispatch stays off.
            adapter.enableForegroundDispatch(activity, pendingIntent, filters, techList);
        } catch (SecurityException e) {
            Log.e("PDS", "SecurityException at setupForegroundDispatch(): "+e.getMessage());
        }
    }

    public static void stopForegroundDispatch(final Activity activity, NfcAdapter adapter) {
        try {
            adapter.disableForegroundDispatch(activity);
        } catch (SecurityException e) {
            Log.e("PDS", "SecurityException at stopForegroundDispatch(): "+e.getMessage());
        }
    }

    /**
     * Handles only NDEF_DISCOVERED and TECH_DISCOVERED intents. It starts watching the tag for
     * removal, then reports the payload of the first record of the first NDEF message. When the
     * intent carries no messages, it reports an empty string.
     */
    private void readFromIntent(Intent intent) {
        String action = intent.getAction();
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action) || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
            mCurrentTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            // Started before the read callback so that onNfcTagRemoved can fire after the tag
            // leaves the reader.
            startTagAttachedTimer(mCurrentTag);
            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            if (rawMsgs != null) {
                // Only record 0 of message 0 is read; any further records or messages are ignored.
                String tagData = ndefRecordToString(((NdefMessage) rawMsgs[0]).getRecords()[0]);
                nfcTagListener.onReadNfcTag(tagData);
            } else {
                nfcTagListener.onReadNfcTag("");
            }
        }
    }

    /**
     * Constantly checks if the NFC is still attached.
     *
     * @param tag the tag
     */
    private void startTagAttachedTimer(final Tag tag) {

        // The Handler binds to the calling thread's looper, so every check runs on that thread.
        final Handler handler = new Handler();
        final Ndef ndef = Ndef.get(tag);
        try {
            // After an IOException, execution continues with an unconnected ndef. The first check
            // 250 ms later then reports removal. Only a SecurityException stops the watch before
            // it starts.
            ndef.connect();
        } catch (IOException e) {
            Log.e("PSD", "Exception at startTagAttachedTimer(): " + e.getMessage());
        } catch (SecurityException e) {
            Log.e("PSD", "SecurityException at startTagAttachedTimer(): " + e.getMessage());
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reschedules itself every 250 ms while the connection is open. The first
                // disconnect fires onNfcTagRemoved once and ends the loop.
                if (ndef.isConnected()) {
                    handler.postDelayed(this, CHECKFORATTACHEDTAG_INTERVAL);
                } else {
                    nfcTagListener.onNfcTagRemoved();
                }
            }
        }, CHECKFORATTACHEDTAG_INTERVAL);
    }

    public String ndefRecordToString(NdefRecord record
    ) {
        // Decodes the whole payload with the platform default charset.
        byte[] payload = record.getPayload();
        return new String(payload);
    }

    public void showWaitingDialog() {

        // Replaces any earlier dialog reference. The dialog cannot be cancelled by back or outside
        // taps, so only its cancel button, which drops the pending text, closes it early.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getResources().getString(R.string.please_attach_tag));
        mProgressDialog.setTitle(getResources().getString(R.string.please_wait));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (dialog, which) -> undoWriteToNfcTag());
        mProgressDialog.show();
    }

    public static NFCManager getManagerForActivity(FragmentActivity activity) {
        // Looks up the fragment by tag so that repeated calls reuse one manager per activity.
        // commit schedules the add, so onCreate and onResume run later.
        NFCManager fragment = (NFCManager) activity.getSupportFragmentManager().findFragmentByTag("NFC_MANAGER");
        if (fragment == null) {
            fragment = new NFCManager();
            activity.getSupportFragmentManager().beginTransaction().add(fragment, "NFC_MANAGER").commit();
        }
        return fragment;
    }

    public interface NfcTagListener {

        /**
         * No-op listener used until setNfcTagListener supplies another.
         */
        NfcTagListener DEFAULT = new NfcTagListener() {
            @Override
            public void onReadNfcTag(String value) {

            }

            @Override
            public void onNfcTagHasBeenWritten() {

            }

            @Override
            public void onWriteNfcErrorListener(NFCWriteToTagException error) {

            }

            @Override
            public void onNfcTagRemoved() {

            }
        };

        void onReadNfcTag(String value);

        void onNfcTagHasBeenWritten();

        void onWriteNfcErrorListener(NFCWriteToTagException error);

        void onNfcTagRemoved();
    }
}
