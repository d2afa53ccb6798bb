// Stands in for ksoap2's SoapObject: a SOAP element with ordered, named properties (SoapObject, SoapPrimitive or plain values) and attributes.
package de.velvorio.external_jarjar_lib.ksoap.ksoap2.serialization;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Objects;

/**
 * Lookups by name take the first property of that name; a null namespace matches any. The safe
 * getters give null (or the default given) where a property is missing, the others throw. The
 * primitive getters give null for a SoapObject value, the string getters the text of a value.
 */
public class SoapObject extends AttributeContainer {
    protected String namespace;
    protected String name;
    protected final List<PropertyInfo> properties = new ArrayList<>();
    protected Object innerText;

    public SoapObject() {
        this("", "");
    }

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getNamespace() {
        return namespace;
    }

    private PropertyInfo find(String namespace, String name) {
        for (PropertyInfo p : properties) {
            if (name.equals(p.getName()) && (namespace == null || namespace.equals(p.getNamespace()))) return p;
        }
        return null;
    }

    private PropertyInfo require(String namespace, String name) {
        PropertyInfo p = find(namespace, name);
        if (p == null) throw new RuntimeException("illegal property: " + name);
        return p;
    }

    private static String text(Object value) {
        if (value instanceof SoapPrimitive) return ((SoapPrimitive) value).getValue();
        return value == null ? null : value.toString();
    }

    private static Object primitive(Object value) {
        return value instanceof SoapObject ? null : value;
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public Object getProperty(int index) {
        return properties.get(index).getValue();
    }

    public String getPropertyAsString(int index) {
        return text(getProperty(index));
    }

    public Object getProperty(String name) {
        return require(null, name).getValue();
    }

    public Object getProperty(String namespace, String name) {
        return require(namespace, name).getValue();
    }

    public String getPropertyAsString(String name) {
        return text(getProperty(name));
    }

    public String getPropertyAsString(String namespace, String name) {
        return text(getProperty(namespace, name));
    }

    public boolean hasProperty(String name) {
        return find(null, name) != null;
    }

    public boolean hasProperty(String namespace, String name) {
        return find(namespace, name) != null;
    }

    /**
     * A missing property gives null in this stub, where ksoap2 gives a NullSoapObject.
     */
    public Object getPropertySafely(String name) {
        return getPropertySafely(null, name, null);
    }

    /**
     * A missing property, or one whose value is null, gives null in this stub, where ksoap2 gives
     * an empty string for both.
     */
    public String getPropertySafelyAsString(String name) {
        return getPropertySafelyAsString(null, name, null);
    }

    public Object getPropertySafely(String name, Object defaultValue) {
        return getPropertySafely(null, name, defaultValue);
    }

    public String getPropertySafelyAsString(String name, Object defaultValue) {
        return getPropertySafelyAsString(null, name, defaultValue);
    }

    public Object getPropertySafely(String namespace, String name, Object defaultValue) {
        PropertyInfo p = find(namespace, name);
        return p == null ? defaultValue : p.getValue();
    }

    public String getPropertySafelyAsString(String namespace, String name, Object defaultValue) {
        return text(getPropertySafely(namespace, name, defaultValue));
    }

    public Object getPropertyByNamespaceSafely(String namespace, String name) {
        return getPropertySafely(namespace, name, null);
    }

    public String getPropertyByNamespaceSafelyAsString(String namespace, String name) {
        return getPropertySafelyAsString(namespace, name, null);
    }

    public Object getPrimitiveProperty(String name) {
        return primitive(getProperty(name));
    }

    public Object getPrimitiveProperty(String namespace, String name) {
        return primitive(getProperty(namespace, name));
    }

    public String getPrimitivePropertyAsString(String name) {
        return text(getPrimitiveProperty(name));
    }

    public String getPrimitivePropertyAsString(String namespace, String name) {
        return text(getPrimitiveProperty(namespace, name));
    }

    public Object getPrimitivePropertySafely(String name) {
        return primitive(getPropertySafely(name));
    }

    public Object getPrimitivePropertySafely(String namespace, String name) {
        return primitive(getPropertySafely(namespace, name, null));
    }

    public String getPrimitivePropertySafelyAsString(String name) {
        return text(getPrimitivePropertySafely(name));
    }

    public String getPrimitivePropertySafelyAsString(String namespace, String name) {
        return text(getPrimitivePropertySafely(namespace, name));
    }

    public PropertyInfo getPropertyInfo(int index) {
        return properties.get(index);
    }

    public void getPropertyInfo(int index, PropertyInfo info) {
        PropertyInfo p = properties.get(index);
        info.setNamespace(p.getNamespace());
        info.setName(p.getName());
        info.setValue(p.getValue());
    }

    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        getPropertyInfo(index, info);
    }

    public void setProperty(int index, Object value) {
        properties.get(index).setValue(value);
    }

    public SoapObject addProperty(String name, Object value) {
        return addProperty(null, name, value);
    }

    public SoapObject addProperty(String namespace, String name, Object value) {
        PropertyInfo p = new PropertyInfo();
        p.setNamespace(namespace);
        p.setName(name);
        p.setValue(value);
        return addProperty(p);
    }

    public SoapObject addProperty(PropertyInfo info) {
        properties.add(info);
        return this;
    }

    public SoapObject addPropertyIfValue(String name, Object value) {
        return value == null ? this : addProperty(name, value);
    }

    public SoapObject addPropertyIfValue(String namespace, String name, Object value) {
        return value == null ? this : addProperty(namespace, name, value);
    }

    public SoapObject addPropertyIfValue(PropertyInfo info) {
        return addPropertyIfValue(info, info.getValue());
    }

    public SoapObject addPropertyIfValue(PropertyInfo info, Object value) {
        if (value == null) return this;
        info.setValue(value);
        return addProperty(info);
    }

    public SoapObject addSoapObject(SoapObject object) {
        return addProperty(object.getNamespace(), object.getName(), object);
    }

    public void removePropertyInfo(Object info) {
        properties.remove(info);
    }

    public Object getInnerText() {
        return innerText;
    }

    public void setInnerText(Object text) {
        innerText = text;
    }

    /** A copy with its own property and attribute entries; the values are shared. */
    public SoapObject newInstance() {
        // ksoap2 copies a nested SoapObject value by calling newInstance on it, while this stub
        // shares that object with the original.
        SoapObject copy = new SoapObject(namespace, name);
        for (int i = 0; i < getPropertyCount(); i++) {
            PropertyInfo p = new PropertyInfo();
            getPropertyInfo(i, p);
            copy.addProperty(p);
        }
        for (AttributeInfo a : attributes) copy.addAttribute(a.getNamespace(), a.getName(), a.getValue());
        copy.innerText = innerText;
        return copy;
    }

    /** Whether the property at this index has the same name and value in both objects. */
    public boolean isPropertyEqual(Object other, int index) {
        if (!(other instanceof SoapObject) || index >= ((SoapObject) other).getPropertyCount()) return false;
        PropertyInfo theirs = new PropertyInfo();
        ((SoapObject) other).getPropertyInfo(index, theirs);
        PropertyInfo mine = properties.get(index);
        return Objects.equals(mine.getName(), theirs.getName()) && Objects.equals(mine.getValue(), theirs.getValue());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SoapObject)) return false;
        SoapObject other = (SoapObject) o;
        if (!Objects.equals(name, other.getName()) || !Objects.equals(namespace, other.getNamespace())
                || other.getPropertyCount() != properties.size() || !attributesAreEqual(other)) return false;
        for (int i = 0; i < properties.size(); i++) {
            if (!isPropertyEqual(other, i)) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, name, properties.size());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (PropertyInfo p : properties) sb.append(p.getName()).append('=').append(p.getValue()).append("; ");
        return sb.append('}').toString();
    }
}
