package de.bradetor.mobil.zeit.data.project;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import de.velvorio.ms.util.microwave.rt.Query;
import de.bradetor.mobil.zeit.data.ContentUri;

/**
 * Query to get projects from the content provider.
 */
public class ProjectQuery extends Query<ProjectCursor> {

    /**
     * Rebuilds a query from a parcel by creating an empty one and letting loadFromParcel restore
     * its state.
     */
    public static final Parcelable.Creator<ProjectQuery> CREATOR = new Parcelable.Creator<ProjectQuery>() {
        @Override
        public ProjectQuery createFromParcel(Parcel parcel) {
            ProjectQuery result = new ProjectQuery();
            result.loadFromParcel(parcel);
            return result;
        }

        @Override
        public ProjectQuery[] newArray(int size) {
            return new ProjectQuery[size];
        }
    };

    /* Table column constants for shared definition between query builders and cursors. */
    public static final String IdColumn = "_id";
    public static final String ServerIdColumn = "serverId";
    public static final String RefTypeColumn = "refType";
    public static final String TitleColumn = "title";
    public static final String TypeColumn = "type";
    public static final String NumberColumn = "number";
    public static final String StateColumn = "state";
    public static final String ProjectNumberColumn = "projectNumber";
    public static final String AddressNameColumn = "addressName";
    public static final String AddressStreetColumn = "addressStreet";
    public static final String AddressZipColumn = "addressZip";
    public static final String AddressCityColumn = "addressCity";
    public static final String AddressLongitudeColumn = "addressLongitude";
    public static final String AddressLatitudeColumn = "addressLatitude";
    public static final String AddressRadiusColumn = "addressRadius";
    public static final String AddressLongSinColumn = "addressLongSin";
    public static final String AddressLongCosColumn = "addressLongCos";
    public static final String AddressLatSinColumn = "addressLatSin";
    public static final String AddressLatCosColumn = "addressLatCos";
    public static final String LastModifiedColumn = "lastModified";
    public static final String LastUsedColumn = "lastUsed";
    public static final String IsPermanentColumn = "isPermanent";


    /**
     * Gets a temporary query capable of finding all projects from the
     * content provider.
     *
     * @return The projects query.
     */
    public static Query<ProjectCursor> all() {
        // Selects every column listed above. A new column has to be added here and in byId.
        return new ProjectQuery()
                .select(IdColumn,
                        ServerIdColumn,
                        RefTypeColumn,
                        TitleColumn,
                        TypeColumn,
                        NumberColumn,
                        StateColumn,
                        ProjectNumberColumn,
                        AddressNameColumn,
                        AddressStreetColumn,
                        AddressZipColumn,
                        AddressCityColumn,
                        AddressLongitudeColumn,
                        AddressLatitudeColumn,
                        AddressRadiusColumn,
                        AddressLongSinColumn,
                        AddressLongCosColumn,
                        AddressLatSinColumn,
                        AddressLatCosColumn,
                        LastModifiedColumn,
                        LastUsedColumn,
                        IsPermanentColumn)
                .from(ContentUri.PROJECTS);
    }

    /**
     * Gets a temporary query capable of finding a single project from the
     * content provider with the given identifier.
     *
     * @param projectId The project identifier to look for;
     *                  must be valid.
     * @return The projects query.
     */
    public static Query<ProjectCursor> byId(long projectId) {
        // Keep this column list the same as in all(), so both queries return the same columns.
        // Only the source differs: the single project URI with the given id.
        return new ProjectQuery()
                .select(IdColumn,
                        ServerIdColumn,
                        RefTypeColumn,
                        TitleColumn,
                        TypeColumn,
                        NumberColumn,
                        StateColumn,
                        ProjectNumberColumn,
                        AddressNameColumn,
                        AddressStreetColumn,
                        AddressZipColumn,
                        AddressCityColumn,
                        AddressLongitudeColumn,
                        AddressLatitudeColumn,
                        AddressRadiusColumn,
                        AddressLongSinColumn,
                        AddressLongCosColumn,
                        AddressLatSinColumn,
                        AddressLatCosColumn,
                        LastModifiedColumn,
                        LastUsedColumn,
                        IsPermanentColumn)
                .from(ContentUri.PROJECT, projectId);
    }

    /**
     * Gets a temporary query capable of finding a single project from the
     * content provider with the given server identifier.
     *
     * @param serverId The project server identifier to look for;
     *                 must be valid.
     * @return The projects query.
     */
    public static Query<ProjectCursor> byServerId(String serverId) {
        // Builds on all(), so it returns the same columns, restricted to rows whose server id
        // equals the bound value.
        return all().where(ServerIdColumn + " = ? ", serverId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ProjectCursor wrap(Cursor cursor) {
        // Gives each result cursor the typed project getters.
        return new ProjectCursor(cursor);
    }
}
