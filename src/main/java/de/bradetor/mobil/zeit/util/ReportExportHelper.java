/*
 * Exports every logged report to a semicolon-delimited CSV file and opens a share chooser for it.
 * The old export directory is cleared and a timestamped name chosen first, then a header and one
 * row per report, newest first, are written, and the cursor and writer are closed in finally. Only
 * when writing and closing both succeeded is the file wrapped in a URI and sent with ACTION_SEND.
 * Text cells are quoted when needed, and report and project types become German labels.
 */
package de.bradetor.mobil.zeit.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.data.enums.ProjectType;
import de.bradetor.mobil.zeit.data.enums.ReportType;
import de.bradetor.mobil.zeit.data.loggedreport.LoggedReportCursor;
import de.bradetor.mobil.zeit.data.loggedreport.LoggedReportQuery;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ReportExportHelper {
    /**
     * Minute precision, so two exports within the same minute get the same name; the directory is
     * emptied before each export anyway.
     */
    private static final SimpleDateFormat DATE_FORMAT_FILE = new SimpleDateFormat("dd-MM-yyyy-HH-mm");
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy");
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");
    private static final String NEW_LINE = "\n";
    private static final String DELIMITER = ";";

    public static void generateAndCreateReportsShareIntent(Context context) {
        boolean successful;
        // Old exports are deleted before the query runs, even when there turn out to be no rows.
        File f = createNewExportFileClearingOld();

        OutputStreamWriter out = null;
        LoggedReportCursor cursor = null;
        try {
            out = new OutputStreamWriter(new FileOutputStream(f), Charset.forName("UTF-8").newEncoder());

            cursor = LoggedReportQuery.all().orderBy("date DESC").execute(context);

            // On an empty result the return still runs the finally block, closing cursor and
            // writer and leaving an empty file, but no share is started.
            if (cursor == null || cursor.getCount() == 0) {
                Toast.makeText(context, "Keine Daten für den Export vorhanden", Toast
                        .LENGTH_SHORT).show();
                return;
            }

            // Each of the ten header names is followed by the delimiter, so the header has a
            // trailing semicolon while data rows separate their ten values with nine.
            String title = "Datum" + DELIMITER
                           + "Uhrzeit" + DELIMITER
                           + "Buchungstyp" + DELIMITER
                           + "Meldungstext" + DELIMITER
                           + "Vorgangstyp" + DELIMITER
                           + "Vorgangsbezeichnung" + DELIMITER
                           + "Vorgangsnummer" + DELIMITER
                           + "Bemerkungen" + DELIMITER
                           + "Anzahl Mitarbeiter" + DELIMITER
                           + "Mitarbeiter" + DELIMITER;
            out.write(title + NEW_LINE);
            while (cursor.moveToNext()) {
                StringBuilder builder = new StringBuilder();
                // Date and time come from the same getDate value, split into two columns in the
                // default time zone.
                builder.append(DATE_FORMAT.format(cursor.getDate()));
                builder.append(DELIMITER);
                builder.append(TIME_FORMAT.format(cursor.getDate()));
                builder.append(DELIMITER);
                builder.append(getBeschreibungMeldungsTyp(cursor.getReportType()));
                builder.append(DELIMITER);
                builder.append(escapeCell(cursor.getReportText()));
                builder.append(DELIMITER);
                builder.append(getBeschreibungProjektTyp(cursor.getProjectType()));
                builder.append(DELIMITER);
                builder.append(escapeCell(cursor.getProjectTitle()));
                builder.append(DELIMITER);
                builder.append(escapeCell(cursor.getProjectNumber()));
                builder.append(DELIMITER);
                builder.append(escapeCell(cursor.getNotes()));
                builder.append(DELIMITER);
                builder.append(String.valueOf(cursor.getEmployeeCount()));
                builder.append(DELIMITER);
                // Line breaks between employees become ", " before escaping, so "A\nB" is written
                // as A, B and needs no quoting on that account.
                builder.append(escapeCell(cursor.getEmployees().replace("\n", ", ")));

                // No line break follows the last row, so the file does not end with one.
                if (!cursor.isLast()) {
                    builder.append(NEW_LINE);
                }
                out.write(builder.toString());
            }
            successful = true;
        } catch (IOException e) {
            successful = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // A failed close also counts as failure because written data may not have
                    // reached the file.
                    successful = false;
                }
            }
        }
        if (successful) {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("application/csv");
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context,
                        context.getApplicationContext().getPackageName() + ".provider",
                        f);
            } else {
                uri = Uri.fromFile(f);
            }
            i.putExtra(Intent.EXTRA_STREAM, uri);
            context.startActivity(Intent.createChooser(i, context.getString(R.string.export_reports)));
        } else {
            //Allenfalls sollte man da nochmal versuchen auf Details einzugehen.
            Toast.makeText(context, "Export fehlgeschlagen", Toast.LENGTH_SHORT).show();
        }
    }

    @NonNull
    private static File createNewExportFileClearingOld() {
        // Delete all old files
        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File(sdCard, "pds");
        dir = new File(dir, "reports");
        dir.mkdirs();
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            for (int i = 0; i < children.length; i++) {
                new File(dir, children[i].getName()).delete();
            }
        }

        // create new
        return new File(dir, getFileNameWithCurrentTimestamp());
    }

    private static String getFileNameWithCurrentTimestamp() {
        Date now = new Date(System.currentTimeMillis());
        return String.format("pdszeit-buchungen-%s.csv", DATE_FORMAT_FILE.format(now));
    }

    /**
     * Quotes the value when it contains the delimiter, a quote or a line break, doubling inner
     * quotes: a;"b becomes "a;""b""". A null value is written as the text null.
     */
    private static String escapeCell(Object value) {
        String text = String.valueOf(value);
        if (text.contains(DELIMITER) || text.contains("\"") || text.contains("\n") || text.contains("\r")) {
            return "\"" + text.replace("\"", "\"\"") + "\"";
        }
        return text;
    }

    /**
     * Constants not listed give an empty cell; a null type throws NullPointerException in the
     * switch.
     */
    private static String getBeschreibungMeldungsTyp(ReportType reportType) {
        switch (reportType) {
            case DRIVE:
                return "Fahrt";
            case START:
                return "Beginn";
            case PAUSE:
                return "Pause";
            case END:
                return "Ende";
        }
        return "";
    }

    /**
     * Constants not listed give an empty cell, and a null type throws as in
     * getBeschreibungMeldungsTyp.
     */
    private static String getBeschreibungProjektTyp(ProjectType projectType) {
        switch (projectType) {
            case PROJEKTAKTE:
                return "Projektakte";
            case AUFTRAG:
                return "Auftrag";
            case SERVICEAUFTRAG:
                return "Serviceauftrag";
            case BUCHUNGSKATEGORIE:
                return "Buchungskategorie";
            case AUFMASS:
                return "Aufmass";
            case ANGEBOT:
                return "Angebot";
        }
        return "";
    }
}
