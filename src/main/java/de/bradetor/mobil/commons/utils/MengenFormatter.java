/*
 * Parses user-typed amounts into doubles and formats doubles for display in German notation;
 * unparsable or null input parses to 0.
 */
package de.bradetor.mobil.commons.utils;

import android.text.Editable;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * New user input for "Mengen" has its own formatter.
 * The amount formatter uses English symbols, so "," is replaced with "."
 * so that the number can be parsed.
 */
public class MengenFormatter {

    private static final DecimalFormat amountFormatter = new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.ENGLISH));

    public static double parse(Editable mengeString) {
        if (mengeString == null) {
            return 0;
        }

        return parse(mengeString.toString());
    }

    public static double parse(String mengeString) {
        if (mengeString == null) {
            return 0;
        }

        // With a comma, dots count as thousands separators: "1.234,5" becomes "1234.5"; without
        // one, "1.234" parses as 1.234.
        String value = mengeString.contains(",") ? mengeString.replace(".", "").replace(",",".") : mengeString;
        double amount = 0;
        try {
            // Parsing stops at the first unusable character, so "12abc" gives 12; empty or
            // non-numeric text throws ParseException, leaving 0.
            amount = amountFormatter.parse(value).doubleValue();
        } catch (ParseException | NullPointerException e) {
            amount = 0;
        }

        return amount;
    }


    public static String getFormattedMengenDouble(Double menge) {
        String formattedMenge = "";
        if (menge != null) {
            // Example: 1234.5678 becomes "1.234,568" with at most three fraction digits, and 2.0
            // becomes "2"; null yields an empty string.
            NumberFormat nf = NumberFormat.getInstance(Locale.GERMANY);
            nf.setMinimumIntegerDigits(1);
            nf.setMaximumIntegerDigits(17);
            nf.setMinimumFractionDigits(0);
            nf.setMaximumFractionDigits(3);
            formattedMenge = nf.format(menge);
        }
        return formattedMenge;
    }


}
