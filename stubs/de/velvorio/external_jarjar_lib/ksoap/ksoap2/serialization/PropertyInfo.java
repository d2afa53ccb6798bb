// Stands in for ksoap2's PropertyInfo: namespace, name and value of one property of a SoapObject.
package de.velvorio.external_jarjar_lib.ksoap.ksoap2.serialization;

public class PropertyInfo {
    public String namespace;
    public String name;
    public Object value;

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
