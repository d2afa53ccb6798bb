/*
 * Adds a "column not in (...)" condition with one bound placeholder per value. For the values a
 * and b on column id it appends "id not in (?, ?)" with arguments [a, b], in the collection's
 * iteration order; an empty collection gives "id not in ()" with no arguments.
 */
package de.bradetor.mobil.zeit.util;

import de.velvorio.ms.util.microwave.rt.Query;
import de.velvorio.ms.util.microwave.rt.SafeCursor;

import java.util.Collection;
import java.util.Iterator;

public class QueryHelper {
    public static <C extends SafeCursor> Query<C> appendWhereNotIn(Query<C> query, String column, Collection<String> values) {
        StringBuilder whereStatement = new StringBuilder(column).append(" not in (");
        String[] whereArguments = new String[values.size()]; // Naming is a bit weird, this represents the "?" in the statement above.
        int index = 0;
        Iterator<String> iterator = values.iterator();
        while (iterator.hasNext()) {
            String id = iterator.next();
            whereArguments[index++] = id;
            whereStatement.append("?");
            if (iterator.hasNext()) {
                whereStatement.append(", ");
            }
        }
        whereStatement.append(")");
        query.appendWhere(whereStatement.toString(), whereArguments);
        return query;
    }
}
