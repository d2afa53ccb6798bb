// Stands in for ksoap2's SoapPrimitive: a SOAP element holding text only (null when it has none).
package de.velvorio.external_jarjar_lib.ksoap.ksoap2.serialization;

import java.util.Objects;

public class SoapPrimitive extends AttributeContainer {
    private final String namespace;
    private final String name;
    /**
     * The value is a String here, while ksoap2's SoapPrimitive holds an Object and its getValue
     * returns Object.
     */
    private final String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SoapPrimitive)) return false;
        SoapPrimitive other = (SoapPrimitive) o;
        return Objects.equals(name, other.name) && Objects.equals(namespace, other.namespace)
                && Objects.equals(value, other.value) && attributesAreEqual(other);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, name, value);
    }

    @Override
    public String toString() {
        return value;
    }
}
