/*
 * Holds an in-memory copy of one report row and lets it travel through an Android Parcel. It is
 * filled either from a ReportCursor positioned on a row or from a Parcel produced by
 * writeToParcel, and those two must handle the sixteen fields in the same order with the same
 * encodings. The copy is never changed after construction; changes go to the database through
 * edit(), which targets the row by id. Identity is the row id alone, so an instance equals any
 * Report with the same id.
 */
package de.bradetor.mobil.zeit.data.report;

import android.os.Parcel;
import android.os.Parcelable;

import de.bradetor.mobil.zeit.data.enums.ProjectType;
import de.bradetor.mobil.zeit.data.enums.SyncState;

import java.util.Date;

public class ReportParcelable implements Report,Parcelable{

    @Override
	public int describeContents() {
		return 0;
	}
	
	
	protected ReportParcelable(ReportCursor cursor){
       // Rejects a closed cursor, or one before the first or after the last row, because the
       // getters below would have no row to read.
       if ((cursor.isClosed()) || (cursor.isAfterLast()) || (cursor.isBeforeFirst())) {
           throw new IllegalArgumentException("Cursor is not at a valid position");
        }
       this.id = cursor.getId();
		this.reportTextServerId = cursor.getReportTextServerId();
		this.date = cursor.getDate();
		this.projectServerId = cursor.getProjectServerId();
		this.notes = cursor.getNotes();
		this.latitiude = cursor.getLatitiude();
		this.longitude = cursor.getLongitude();
		this.accuracy= cursor.getAccuracy();
		this.syncState =cursor.getSyncState();
		this.manuallyRecorded =cursor.isManuallyRecorded();
		this.driverId = cursor.getDriverId();
		this.nfcEmployeeServerId = cursor.getNfcEmployeeServerId();
		this.nfcProjectServerId = cursor.getNfcProjectServerId(); 
		this.nfcReportTextServerId = cursor.getNfcReportTextServerId();
		this.nfcProjectType = cursor.getNfcProjectType();
		this.isNFC = cursor.isNFC();
	}
	
	@Override
	public ReportParcelable getParcelableInstance(){
		return this;
	}

	private ReportParcelable(Parcel parcel){
    	this.id = parcel.readLong();
		this.reportTextServerId = parcel.readString();
		// Dates travel as epoch milliseconds, so the zero date comes back as new Date(0).
		this.date = new Date(parcel.readLong());
		this.projectServerId = parcel.readString();
		this.notes = parcel.readString();
		this.latitiude = parcel.readDouble();
		this.longitude = parcel.readDouble();
		this.accuracy= parcel.readInt();
		// Enums travel as their ids and are mapped back with getById; booleans travel as 1 or 0.
		this.syncState =SyncState.getById(parcel.readInt());
		this.manuallyRecorded =parcel.readInt()==1?true:false;
		this.driverId = parcel.readLong();
		this.nfcEmployeeServerId = parcel.readString();
		this.nfcProjectServerId = parcel.readString(); 
		this.nfcReportTextServerId = parcel.readString();
		this.nfcProjectType = ProjectType.getById(parcel.readInt());
		this.isNFC = parcel.readInt()==1?true:false;
    	
    	
    }
	@Override
	public void writeToParcel(Parcel dest, int flags) {
    	// Parcel values carry no names, so this order must match the Parcel constructor field for
    	// field. date, syncState and nfcProjectType must be non-null here because getTime and
    	// getId are called on them.
    	dest.writeLong(this.id);
		dest.writeString(this.reportTextServerId);
		dest.writeLong(this.date.getTime());
		dest.writeString(this.projectServerId);
		dest.writeString(this.notes);
		dest.writeDouble(this.latitiude);
		dest.writeDouble(this.longitude);
		dest.writeInt(this.accuracy);
		dest.writeInt(this.syncState.getId());
		dest.writeInt(this.manuallyRecorded?1:0);
		dest.writeLong(this.driverId);
		dest.writeString(this.nfcEmployeeServerId);
		dest.writeString(this.nfcProjectServerId); 
		dest.writeString(this.nfcReportTextServerId);
		dest.writeInt(this.nfcProjectType.getId());
		dest.writeInt(this.isNFC?1:0);
		
	}
	
	/**
	 * Android uses this to rebuild instances from a Parcel; it goes through the private Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<ReportParcelable> CREATOR = new Parcelable.Creator<ReportParcelable>() {
        public ReportParcelable createFromParcel(Parcel parcel) {
                return new ReportParcelable(parcel);
        }

        public ReportParcelable[] newArray(int size) {
                return new ReportParcelable[size];
        }
    };
	
	private long id;
	private String reportTextServerId;
	private Date date;
	private String projectServerId;
	private String notes;
	private double latitiude;
	private double longitude;
	private int accuracy;
	private SyncState syncState;
	private boolean manuallyRecorded;
	private long driverId;
	private String nfcEmployeeServerId;
	private String nfcProjectServerId; 
	private String nfcReportTextServerId;
	private ProjectType nfcProjectType;
	private boolean isNFC;


	@Override
	public long getId(){
		return id;
	}
	@Override
	public String getReportTextServerId() {
		return reportTextServerId;
	}
	@Override
	public Date getDate() {
		return date;
	}
	@Override
	public String getProjectServerId() {
		return projectServerId;
	}
	@Override
	public String getNotes() {
		return notes;
	}
	@Override
	public double getLatitiude() {
		return latitiude;
	}
	@Override
	public double getLongitude() {
		return longitude;
	}
	@Override
	public int getAccuracy() {
		return accuracy;
	}
	@Override
	public SyncState getSyncState() {
		return syncState;
	}
	@Override
	public boolean isManuallyRecorded() {
		return manuallyRecorded;
	}
	@Override
	public long getDriverId() {
		return driverId;
	}
	@Override
	public String getNfcEmployeeServerId() {
		return nfcEmployeeServerId;
	}
	@Override
	public String getNfcProjectServerId() {
		return nfcProjectServerId;
	}


	@Override
	public String getNfcReportTextServerId() {
		return nfcReportTextServerId;
	}

	@Override
	public ProjectType getNfcProjectType() {
		return nfcProjectType;
	}
	@Override
	public boolean isNFC() {
		return isNFC;
	}
	@Override
	public ReportEditor edit(){
		// Edits made through the returned editor change the stored row only; this object keeps its
		// old values.
		return ReportEditor.update(this.getId());
	}
	

	@Override
	public int hashCode() {
		// The id is truncated to an int, so id 4294967297 hashes to 1; equal ids still give equal
		// hashes, which keeps this consistent with equals.
		return (int) getId();
	}

	@Override
	public boolean equals(Object o) {
		if(this == o) return true;
		// Any Report implementation is accepted, and only the ids are compared.
		if(!(o instanceof Report)) return false;
		
		return getId()==( (Report) o).getId();
	}
}
