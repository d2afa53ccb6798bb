/*
 * Checked exception thrown by NFCManager's tag writing. It carries an NFCError type saying why the
 * write failed and can wrap the lower-level exception as its cause.
 */
package de.bradetor.mobil.zeit.manager;

public class NFCWriteToTagException extends Exception {

    private static final long serialVersionUID = 4647185067874734143L;
    NFCError type;


    public NFCWriteToTagException(NFCError type) {
        this.type = type;
    }

    public NFCWriteToTagException(NFCError type, Exception e) {
        super(e);
        this.type = type;
    }

    public NFCError getType() {
        return type;
    }

    public enum NFCError {
        /**
         * unknownError is used when connecting to an NDEF tag fails.
         */
        ReadOnly, NoEnoughSpace, tagLost, formattingError, noNdefError, unknownError
    }
}
