package de.bradetor.mobil.commons.sync.changesets;

/**
 * This class represents a single Change. Each change can be linked to an update
 * of a specific dto by attaching its serverId
 */
public class Change<ChangeSubject extends Enum> {

    private final String serverId;
    private final int typeAndSubject;

    public Change(ChangeSubject subject, String serverId, ChangeType type){
        this.serverId = serverId;
        // The subject ordinal sits above the low two bits that hold the type. For example, subject
        // 3 and type 1 give 3<<2|1 = 13. ChangeType may have at most four values.
        this.typeAndSubject = (subject.ordinal() << 2 | type.ordinal());
    }

    /**
     * Expects "<typeAndSubject>,<serverId>". Only the text up to the next comma is kept as
     * serverId, and a non-numeric first field throws NumberFormatException.
     */
    public Change(String csv){
        String[] arr = csv.split(",");
        if (arr.length < 2) {
            throw new NumberFormatException("Missing serverId in line: " + csv);
        }
        typeAndSubject = Integer.valueOf(arr[0]);
        serverId = arr[1];
    }

    public String getAsCSVLine(){
        return Integer.toString(typeAndSubject)+ "," + serverId;
    }

    public String getServerId() {
        return serverId;
    }

    public ChangeType getType(){
        return ChangeType.values()[typeAndSubject & 0x3];
    }

    /**
     * enumValues must be values() of the enum used for encoding, in the same order. Reordering its
     * constants changes the meaning of stored lines.
     */
    public ChangeSubject getSubject(ChangeSubject[] enumValues) {
        return enumValues[typeAndSubject >> 2];
    }
}
