/*
 * Wraps an existing SoapObject so its nested properties can be read and written by dotted path,
 * while the rest of the SoapObject API is forwarded to the wrapped object. The typed get and set
 * methods hand original to SoapObjectPath. The other overrides pass their arguments straight
 * through and return original's result, so the wrapper and original see the same data. The one
 * override that does more is attributesAreEqual, which reaches the protected comparison through
 * reflection.
 */
package de.bradetor.mobil.commons.sync.test;

import de.velvorio.external_jarjar_lib.ksoap.ksoap2.serialization.AttributeContainer;
import de.velvorio.external_jarjar_lib.ksoap.ksoap2.serialization.AttributeInfo;
import de.velvorio.external_jarjar_lib.ksoap.ksoap2.serialization.PropertyInfo;
import de.velvorio.external_jarjar_lib.ksoap.ksoap2.serialization.SoapObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

public class SoapObjectDelegate extends SoapObject {

   /**
    * Every override below reads or changes this object, and none of them touches the state
    * inherited from SoapObject itself. It must be non-null, because each method dereferences it at
    * once.
    */
   private final SoapObject original;

   /**
    * The superclass gets its no-argument constructor. The wrapper keeps a reference rather than a
    * copy, so a change made through either one is seen through both.
    */
   public SoapObjectDelegate(SoapObject original) {
      this.original = original;
   }

   /**
    * Paths use dots between property names and name[n] for the n-th property of a name, for
    * example a.item[1].c. The value at the last segment is replaced with the given object, and a
    * missing segment throws PathNotFoundException.
    */
   public void setBoolean(String path, Boolean value) throws SoapObjectPath.PathNotFoundException {
      SoapObjectPath.setBoolean(original, path, value);
   }

   public void setLong(String path, Long value) throws SoapObjectPath.PathNotFoundException {
      SoapObjectPath.setLong(original, path, value);
   }

   public void setInteger(String path, Integer value) throws SoapObjectPath.PathNotFoundException {
      SoapObjectPath.setInteger(original, path, value);
   }

   public void setString(String path, String value) throws SoapObjectPath.PathNotFoundException {
      SoapObjectPath.setString(original, path, value);
   }

   /**
    * Returns true only for the exact text "true", and null when the target value is null or a
    * nested SoapObject.
    */
   public Boolean getBoolean(String path) throws SoapObjectPath.PathNotFoundException {
      return SoapObjectPath.getBoolean(original, path);
   }

   /**
    * Text that is not a decimal integer makes Integer.valueOf throw NumberFormatException, which
    * propagates to the caller.
    */
   public Integer getInteger(String path) throws SoapObjectPath.PathNotFoundException {
      return SoapObjectPath.getInteger(original, path);
   }

   /**
    * Works like getInteger but parses with Long.valueOf, so values beyond the int range are
    * accepted.
    */
   public Long getLong(String path) throws SoapObjectPath.PathNotFoundException {
      return SoapObjectPath.getLong(original, path);
   }

   /**
    * Returns the value's toString text, or null for a null value or a nested SoapObject.
    */
   public String getString(String path) throws SoapObjectPath.PathNotFoundException {
      return SoapObjectPath.getString(original, path);
   }

   /**
    * Compares original, not this wrapper, with obj, so the result is whatever original's equals
    * decides.
    */
   @Override
   public boolean equals(Object obj) {
      return original.equals(obj);
   }

   @Override
   public boolean isPropertyEqual(Object soapObject, int j) {
      return original.isPropertyEqual(soapObject, j);
   }

   @Override
   public String getName() {
      return original.getName();
   }

   @Override
   public String getNamespace() {
      return original.getNamespace();
   }

   /**
    * index runs from 0 to original.getPropertyCount() - 1.
    */
   @Override
   public Object getProperty(int index) {
      return original.getProperty(index);
   }

   @Override
   public String getPropertyAsString(int index) {
      return original.getPropertyAsString(index);
   }

   /**
    * Name- and namespace-based lookups from here on forward unchanged, so their defaults, results
    * and exceptions are those of original.
    */
   @Override
   public Object getProperty(String name) {
      return original.getProperty(name);
   }

   @Override
   public Object getProperty(String nameSpace, String name) {
      return original.getProperty(nameSpace, name);
   }

   @Override
   public Object getPropertyByNamespaceSafely(String namespace, String name) {
      return original.getPropertyByNamespaceSafely(namespace, name);
   }

   @Override
   public String getPropertyByNamespaceSafelyAsString(String namespace, String name) {
      return original.getPropertyByNamespaceSafelyAsString(namespace, name);
   }

   @Override
   public Object getPropertySafely(String nameSpace, String name, Object defaultValue) {
      return original.getPropertySafely(nameSpace, name, defaultValue);
   }

   @Override
   public String getPropertySafelyAsString(String namespace, String name, Object defaultValue) {
      return original.getPropertySafelyAsString(namespace, name, defaultValue);
   }

   @Override
   public Object getPrimitiveProperty(String nameSpace, String name) {
      return original.getPrimitiveProperty(nameSpace, name);
   }

   @Override
   public String getPrimitivePropertyAsString(String namespace, String name) {
      return original.getPrimitivePropertyAsString(namespace, name);
   }

   @Override
   public Object getPrimitivePropertySafely(String namespace, String name) {
      return original.getPrimitivePropertySafely(namespace, name);
   }

   @Override
   public String getPrimitivePropertySafelyAsString(String namespace, String name) {
      return original.getPrimitivePropertySafelyAsString(namespace, name);
   }

   @Override
   public boolean hasProperty(String nameSpace, String name) {
      return original.hasProperty(nameSpace, name);
   }

   @Override
   public String getPropertyAsString(String namespace, String name) {
      return original.getPropertyAsString(namespace, name);
   }

   @Override
   public String getPropertyAsString(String name) {
      return original.getPropertyAsString(name);
   }

   @Override
   public boolean hasProperty(String name) {
      return original.hasProperty(name);
   }

   @Override
   public Object getPropertySafely(String name) {
      return original.getPropertySafely(name);
   }

   @Override
   public String getPropertySafelyAsString(String name) {
      return original.getPropertySafelyAsString(name);
   }

   @Override
   public Object getPropertySafely(String name, Object defaultValue) {
      return original.getPropertySafely(name, defaultValue);
   }

   @Override
   public String getPropertySafelyAsString(String name, Object defaultValue) {
      return original.getPropertySafelyAsString(name, defaultValue);
   }

   @Override
   public Object getPrimitiveProperty(String name) {
      return original.getPrimitiveProperty(name);
   }

   @Override
   public String getPrimitivePropertyAsString(String name) {
      return original.getPrimitivePropertyAsString(name);
   }

   @Override
   public Object getPrimitivePropertySafely(String name) {
      return original.getPrimitivePropertySafely(name);
   }

   @Override
   public String getPrimitivePropertySafelyAsString(String name) {
      return original.getPrimitivePropertySafelyAsString(name);
   }

   @Override
   public int getPropertyCount() {
      return original.getPropertyCount();
   }

   /**
    * Fills the caller's PropertyInfo from original's property at index; the path helpers read
    * names this way.
    */
   @Override
   public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
      original.getPropertyInfo(index, properties, info);
   }

   @Override
   public void getPropertyInfo(int index, PropertyInfo info) {
      original.getPropertyInfo(index, info);
   }

   @Override
   public PropertyInfo getPropertyInfo(int index) {
      return original.getPropertyInfo(index);
   }

   /**
    * Returns original's new instance, not a new wrapper, so the result has no path methods.
    */
   @Override
   public SoapObject newInstance() {
      return original.newInstance();
   }

   /**
    * Overwrites by position. The path setters end in this same call, made on whichever parent
    * object the path leads to.
    */
   @Override
   public void setProperty(int index, Object value) {
      original.setProperty(index, value);
   }

   /**
    * The returned object is what original returns, not this wrapper, so chained calls after it
    * bypass the wrapper.
    */
   @Override
   public SoapObject addProperty(String name, Object value) {
      return original.addProperty(name, value);
   }

   @Override
   public SoapObject addProperty(String nameSpace, String name, Object value) {
      return original.addProperty(nameSpace, name, value);
   }

   @Override
   public SoapObject addPropertyIfValue(String nameSpace, String name, Object value) {
      return original.addPropertyIfValue(nameSpace, name, value);
   }

   @Override
   public SoapObject addPropertyIfValue(String name, Object value) {
      return original.addPropertyIfValue(name, value);
   }

   @Override
   public SoapObject addPropertyIfValue(PropertyInfo pi, Object value) {
      return original.addPropertyIfValue(pi, value);
   }

   @Override
   public SoapObject addProperty(PropertyInfo pi) {
      return original.addProperty(pi);
   }

   @Override
   public SoapObject addPropertyIfValue(PropertyInfo pi) {
      return original.addPropertyIfValue(pi);
   }

   /**
    * Like addProperty, this returns original's result rather than this wrapper.
    */
   @Override
   public SoapObject addSoapObject(SoapObject soapObject) {
      return original.addSoapObject(soapObject);
   }

   /**
    * Logging a wrapper prints original's text.
    */
   @Override
   public String toString() {
      return original.toString();
   }

   /**
    * Inner text is kept on original, like the properties.
    */
   @Override
   public Object getInnerText() {
      return original.getInnerText();
   }

   @Override
   public void setInnerText(Object text) {
      original.setInnerText(text);
   }

   @Override
   public void removePropertyInfo(Object pi) {
      original.removePropertyInfo(pi);
   }

   /**
    * Attribute methods from here on also forward to original. The path helpers only walk
    * properties, so they never reach attributes.
    */
   @Override
   public void getAttributeInfo(int index, AttributeInfo attributeInfo) {
      original.getAttributeInfo(index, attributeInfo);
   }

   @Override
   public Object getAttribute(int i) {
      return original.getAttribute(i);
   }

   @Override
   public String getAttributeAsString(int index) {
      return original.getAttributeAsString(index);
   }

   @Override
   public Object getAttribute(String name) {
      return original.getAttribute(name);
   }

   @Override
   public Object getAttribute(String nameSpace, String name) {
      return original.getAttribute(nameSpace, name);
   }

   @Override
   public String getAttributeAsString(String name) {
      return original.getAttributeAsString(name);
   }

   @Override
   public String getAttributeAsString(String namespace, String name) {
      return original.getAttributeAsString(namespace, name);
   }

   @Override
   public boolean hasAttribute(String name) {
      return original.hasAttribute(name);
   }

   @Override
   public boolean hasAttribute(String nameSpace, String name) {
      return original.hasAttribute(nameSpace, name);
   }

   @Override
   public Object getAttributeSafely(String name) {
      return original.getAttributeSafely(name);
   }

   @Override
   public Object getAttributeSafely(String namespace, String name) {
      return original.getAttributeSafely(namespace, name);
   }

   @Override
   public Object getAttributeSafelyAsString(String name) {
      return original.getAttributeSafelyAsString(name);
   }

   @Override
   public Object getAttributeSafelyAsString(String namespace, String name) {
      return original.getAttributeSafelyAsString(namespace, name);
   }

   @Override
   public int getAttributeCount() {
      return original.getAttributeCount();
   }


   /**
    * Calls the protected attribute comparison of the original object via reflection.
    *
    * @param obj the attribute container to compare with
    * @return the result of the original's comparison, false if it could not be called
    */
   @Override
   protected boolean attributesAreEqual(AttributeContainer obj) {

      try {
         // Looked up on AttributeContainer because the method is protected there: Java lets this
         // subclass call it only on references of its own type, and original is a plain
         // SoapObject.
         Method m = AttributeContainer.class.getDeclaredMethod("attributesAreEqual", AttributeContainer.class);
         // Lifts the protected access check for this reflective call; without it, invoke would
         // throw IllegalAccessException from this package.
         m.setAccessible(true);
         // invoke dispatches on original's runtime class, so an override there runs; the returned
         // Boolean is unboxed.
         return (boolean) m.invoke(original, obj);

      } catch (NoSuchMethodException e) {
         return false;
      } catch (IllegalAccessException e) {
         return false;
      } catch (InvocationTargetException e) {
         // InvocationTargetException wraps an exception thrown inside the comparison itself, and
         // that is also reported as not equal.
         return false;
      } catch (ClassCastException e) {
         return false;
      }
   }

   /**
    * Like the property adders, attributes added here land on original.
    */
   @Override
   public void addAttribute(String name, Object value) {
      original.addAttribute(name, value);
   }

   @Override
   public void addAttribute(String nameSpace, String name, Object value) {
      original.addAttribute(nameSpace, name, value);
   }

   @Override
   public void addAttributeIfValue(String name, Object value) {
      original.addAttributeIfValue(name, value);
   }

   @Override
   public void addAttributeIfValue(String nameSpace, String name, Object value) {
      original.addAttributeIfValue(nameSpace, name, value);
   }

   @Override
   public void addAttribute(AttributeInfo attInfo) {
      original.addAttribute(attInfo);
   }

   @Override
   public void addAttributeIfValue(AttributeInfo attInfo) {
      original.addAttributeIfValue(attInfo);
   }

   @Override
   public void setAttribute(AttributeInfo attInfo) {
      original.setAttribute(attInfo);
   }

   @Override
   public void getAttribute(int index, AttributeInfo info) {
      original.getAttribute(index, info);
   }
}
