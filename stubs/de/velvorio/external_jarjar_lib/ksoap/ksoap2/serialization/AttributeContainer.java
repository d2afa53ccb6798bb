// Stands in for ksoap2's AttributeContainer: the XML attributes of a SOAP element; a null namespace matches any.
package de.velvorio.external_jarjar_lib.ksoap.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AttributeContainer {
    protected final List<AttributeInfo> attributes = new ArrayList<>();

    private AttributeInfo find(String namespace, String name) {
        for (AttributeInfo a : attributes) {
            if (name.equals(a.getName()) && (namespace == null || namespace.equals(a.getNamespace()))) return a;
        }
        return null;
    }

    public int getAttributeCount() {
        return attributes.size();
    }

    public void getAttributeInfo(int index, AttributeInfo info) {
        AttributeInfo a = attributes.get(index);
        info.setNamespace(a.getNamespace());
        info.setName(a.getName());
        info.setValue(a.getValue());
    }

    public void getAttribute(int index, AttributeInfo info) {
        getAttributeInfo(index, info);
    }

    public Object getAttribute(int index) {
        return attributes.get(index).getValue();
    }

    public String getAttributeAsString(int index) {
        return String.valueOf(getAttribute(index));
    }

    public Object getAttribute(String name) {
        return getAttribute(null, name);
    }

    public Object getAttribute(String namespace, String name) {
        AttributeInfo a = find(namespace, name);
        if (a == null) throw new RuntimeException("illegal attribute: " + name);
        return a.getValue();
    }

    public String getAttributeAsString(String name) {
        return String.valueOf(getAttribute(name));
    }

    public String getAttributeAsString(String namespace, String name) {
        return String.valueOf(getAttribute(namespace, name));
    }

    public boolean hasAttribute(String name) {
        return find(null, name) != null;
    }

    public boolean hasAttribute(String namespace, String name) {
        return find(namespace, name) != null;
    }

    public Object getAttributeSafely(String name) {
        return getAttributeSafely(null, name);
    }

    public Object getAttributeSafely(String namespace, String name) {
        AttributeInfo a = find(namespace, name);
        return a == null ? null : a.getValue();
    }

    public Object getAttributeSafelyAsString(String name) {
        return getAttributeSafelyAsString(null, name);
    }

    /**
     * A missing attribute gives null in this stub, where ksoap2 gives an empty string.
     */
    public Object getAttributeSafelyAsString(String namespace, String name) {
        Object value = getAttributeSafely(namespace, name);
        return value == null ? null : value.toString();
    }

    public void addAttribute(String name, Object value) {
        addAttribute(null, name, value);
    }

    public void addAttribute(String namespace, String name, Object value) {
        AttributeInfo a = new AttributeInfo();
        a.setNamespace(namespace);
        a.setName(name);
        a.setValue(value);
        attributes.add(a);
    }

    public void addAttributeIfValue(String name, Object value) {
        if (value != null) addAttribute(name, value);
    }

    public void addAttributeIfValue(String namespace, String name, Object value) {
        if (value != null) addAttribute(namespace, name, value);
    }

    public void addAttribute(AttributeInfo info) {
        attributes.add(info);
    }

    public void addAttributeIfValue(AttributeInfo info) {
        if (info.getValue() != null) attributes.add(info);
    }

    /** Replaces the value of the attribute of that namespace and name, or adds it. */
    public void setAttribute(AttributeInfo info) {
        AttributeInfo a = find(info.getNamespace(), info.getName());
        if (a == null) attributes.add(info);
        else a.setValue(info.getValue());
    }

    protected boolean attributesAreEqual(AttributeContainer other) {
        if (other.getAttributeCount() != attributes.size()) return false;
        for (AttributeInfo a : attributes) {
            if (!other.hasAttribute(a.getNamespace(), a.getName())
                    || !Objects.equals(a.getValue(), other.getAttribute(a.getNamespace(), a.getName()))) return false;
        }
        return true;
    }
}
