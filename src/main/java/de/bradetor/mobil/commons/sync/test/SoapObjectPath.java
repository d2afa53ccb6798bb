/*
 * Reads and writes a single property deep inside a SoapObject tree, addressed by a dotted path
 * such as a.item[1].c. handle walks the path one segment per tree level and descends into the
 * matching child for every segment but the last. It then hands the last match to a Handler: set
 * stores a value there, and get turns its text into the requested type through a Converter. A
 * segment that matches nothing throws PathNotFoundException, naming the part already found and the
 * names present at that level.
 */
package de.bradetor.mobil.commons.sync.test;

import de.velvorio.external_jarjar_lib.ksoap.ksoap2.serialization.PropertyInfo;
import de.velvorio.external_jarjar_lib.ksoap.ksoap2.serialization.SoapObject;

public class SoapObjectPath {

   /**
    * Replaces the value of the property the path ends at; if the path is missing, nothing is
    * written and PathNotFoundException is thrown.
    */
   public static void setBoolean(SoapObject object, String path, Boolean value) throws PathNotFoundException {
      set(object, path, value);
   }

   public static void setInteger(SoapObject object, String path, Integer value) throws PathNotFoundException {
      set(object, path, value);
   }

   public static void setLong(SoapObject object, String path, Long value) throws PathNotFoundException {
      set(object, path, value);
   }

   public static void setString(SoapObject object, String path, String value) throws PathNotFoundException {
      set(object, path, value);
   }

   ////////////////////////////////////////////////////////////////////////////////////////
   //
   //     Gets
   //

   public static String getString(SoapObject object, String path) throws PathNotFoundException {
      return get(object, path, text -> text);
   }

   public static Boolean getBoolean(SoapObject object, String path) throws PathNotFoundException {
      // The exact, case-sensitive text "true" gives TRUE, any other text FALSE, and no text null.
      return get(object, path, text -> text == null ? null : "true".equals(text));
   }

   public static Integer getInteger(SoapObject object, String path) throws PathNotFoundException {
      // Non-numeric text throws NumberFormatException from Integer.valueOf.
      return get(object, path, text -> text == null ? null : Integer.valueOf(text));
   }

   public static Long getLong(SoapObject object, String path) throws PathNotFoundException {
      return get(object, path, text -> text == null ? null : Long.valueOf(text));
   }

   ////////////////////////////////////////////////////////////////////////////////////////
   //
   //      Utilities
   //

   private static void set(SoapObject object, String path, Object value) throws PathNotFoundException {
      // Writes on the parent object that holds the last segment, at that property's index.
      handle(object, path, new Handler<Void>() {
         @Override
         public Void handle(SoapObject object, int index, PropertyInfo info) {
            object.setProperty(index, value);
            return null;
         }
      });
   }

   private static <T> T get(SoapObject object, String path, Converter<T> converter) throws PathNotFoundException {
      return handle(object, path, new Handler<T>() {
         @SuppressWarnings("ConstantConditions")
         @Override
         public T handle(SoapObject object, int index, PropertyInfo info) {
            Object raw = info.getValue();
            // A nested SoapObject counts as no text, so reading a path that stops at an inner
            // object yields null rather than its contents.
            String value = raw == null || raw instanceof SoapObject ? null : raw.toString();
            return converter.convert(value);
         }
      });
   }

   private static <T> T handle(SoapObject object, String path,
                               Handler<T> handler) throws PathNotFoundException {
      // Example: "a.item[1].c" gives segments a, item[1] and c. A path of only dots splits into no
      // segments, and the method then returns null without calling the handler.
      String[] segments = path.split("\\.");
      StringBuilder found = new StringBuilder();

      for (int depth = 0; depth < segments.length; depth++) {
         String property = segments[depth];

         // a segment may select the n-th property of that name, e.g. "item[2]"
         int index = 0;
         // Example: item[1] splits on [ into item and 1], and removing ] leaves index 1. Bracket
         // text other than name[number] throws from the array access or Integer.valueOf, and a [
         // without a closing ] stays part of the name.
         if (property.endsWith("]")) {
            String[] line = property.split("\\[");
            index = Integer.valueOf(line[1].replace("]", ""));
            property = line[0];
         }

         boolean foundValue = false;

         // One PropertyInfo is refilled for each property, so when a match returns, it still holds
         // that property's info.
         PropertyInfo info = new PropertyInfo();
         StringBuilder available = new StringBuilder();
         int count = 0;

         // count tallies earlier properties of the same name, so index n picks occurrence n+1;
         // with item[1], the first item is skipped and the second is taken.
         for (int i = 0; i < object.getPropertyCount(); i++) {
            object.getPropertyInfo(i, info);

            if (i > 0)
               available.append(", ");
            available.append(info.name);

            if (property.equals(info.name)) {
               if (count == index) {
                  // For the last segment, the handler gets the current parent object and the
                  // match's index rather than the value itself.
                  if (depth >= segments.length - 1)
                     return handler.handle(object, i, info);

                  // Every segment but the last must name a SoapObject property; any other value
                  // makes this cast throw ClassCastException.
                  object = (SoapObject) object.getProperty(i);
                  foundValue = true;
                  break;
               } else {
                  count++;
               }
            }
         }

         // Reached when the name occurs no more than index times at this level.
         if (!foundValue) {
            // The index is added back only for the message.
            if (index != 0)
               property += "[" + index + "]";

            // Example message: Could not find item[1] in a. Only found: x, item
            throw new PathNotFoundException("Could not find " + property + " in " + found + ". Only found: " + available);
         }

         // found holds the matched names joined by dots, without their [n] suffixes, for later
         // error messages.
         if (found.length() > 0)
            found.append(".");
         found.append(property);
      }

      return null;
   }

   ///////////////////////////////////////////////////////////////////////////////////////
   //
   //      Handler / Converter
   //

   private interface Handler<T> {
      T handle(SoapObject object, int index, PropertyInfo propertyInfo);
   }

   private interface Converter<T> {
      T convert(String value);
   }

   ///////////////////////////////////////////////////////////////////////////////////////
   //
   //      Exceptions
   //

   public static class PathNotFoundException extends Exception {
      public PathNotFoundException(String message) {
         super(message);
      }
   }
}
