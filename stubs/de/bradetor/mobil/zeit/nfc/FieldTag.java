// Stands in for an NFC tag held to the reader (a device): the platform's tag service keeping its NDEF message.
package de.bradetor.mobil.zeit.nfc;

import android.content.Intent;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;

public class FieldTag implements INfcTag {
	public NdefMessage message;
	private boolean present;

	/** The tag comes into the field: the intent the platform's foreground dispatch hands the activity. */
	public Intent tap() {
		present = true;
		Bundle ndef = new Bundle();
		ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, message);
		ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 888);
		ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
		ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
		Tag tag = new Tag(new byte[] {4, 1, 2, 3}, new int[] {TagTechnology.NDEF}, new Bundle[] {ndef}, 1, 1, this);
		tag.setConnectedTechnology(TagTechnology.NDEF); // Robolectric's BasicTagTechnology.connect() does not record it
		Intent intent = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, tag.getId());
		return message == null ? intent : intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[] {message});
	}

	public void remove() { present = false; }

	public int connect(int handle, int tech) { return present ? 0 : -5; }
	public int reconnect(int handle) { return connect(handle, 0); }
	public int[] getTechList(int handle) { return new int[] {TagTechnology.NDEF}; }
	public boolean isNdef(int handle) { return true; }
	public boolean isPresent(int handle) { return present; }
	/**
	 * Raw transceive always gets null here, where the platform's tag service answers with a
	 * TransceiveResult holding the tag's reply or an error.
	 */
	public TransceiveResult transceive(int handle, byte[] data, boolean raw) { return null; }
	/**
	 * Gives the stored message even after remove(), where the platform's tag service gives null
	 * once the tag has left the field.
	 */
	public NdefMessage ndefRead(int handle) { return message; }
	public int ndefWrite(int handle, NdefMessage msg) {
		if (!present) return -5;
		message = msg;
		return 0;
	}
	public int ndefMakeReadOnly(int handle) { return -1; }
	public boolean ndefIsWritable(int handle) { return true; }
	public int formatNdef(int handle, byte[] key) { return -1; }
	public Tag rediscover(int handle) { return null; }
	public int setTimeout(int tech, int timeout) { return 0; }
	public int getTimeout(int tech) { return 0; }
	public void resetTimeouts() {}
	public boolean canMakeReadOnly(int type) { return false; }
	public int getMaxTransceiveLength(int tech) { return 0; }
	public boolean getExtendedLengthApdusSupported() { return false; }
	public boolean isTagUpToDate(long cookie) { return true; }
	public IBinder asBinder() { return null; }
}
