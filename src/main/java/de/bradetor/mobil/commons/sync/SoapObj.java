/*
 * SoapObject that builds nested request trees under one namespace. With the recursive flag on,
 * children and the properties added through this class carry the parent's namespace; with it off,
 * both get the empty namespace. newObject creates a child and, by default, attaches it as a
 * property under its own name.
 */
package de.bradetor.mobil.commons.sync;

import de.velvorio.external_jarjar_lib.ksoap.ksoap2.serialization.PropertyInfo;
import de.velvorio.external_jarjar_lib.ksoap.ksoap2.serialization.SoapObject;

public class SoapObj extends SoapObject {
    /**
     * Static and mutable; a change affects only objects built afterwards through the two-argument
     * constructor.
     */
    public static boolean IS_NAMESPACE_RECURSIVE_DEFAULT = true;

    private final String namespace;
    private final boolean isNamespaceRecursive;

    public SoapObj(String namespace, String name) {
        this(namespace, name, IS_NAMESPACE_RECURSIVE_DEFAULT);
    }

    public SoapObj(String namespace, String name, final boolean isNamespaceRecursive) {
        super(namespace, name);

        this.namespace = namespace;
        this.isNamespaceRecursive = isNamespaceRecursive;
    }

    public SoapObj newObject(String name) {
        return newObject(name, true);
    }

    public SoapObj newObject(String name, boolean addProperty) {
        // Children inherit the flag as well as the namespace, so a whole subtree follows the
        // root's choice.
        final SoapObj obj = new SoapObj(isNamespaceRecursive ? namespace : "", name, isNamespaceRecursive);
        if(addProperty) {
            addTopLevelProperty(name, obj);
        }

        return obj;
    }

    public void addProperty(String name, String value) {
        addTopLevelProperty(name, value);
    }

    public void addProperty(String name, SoapObj value) {
        addTopLevelProperty(name, value);
    }

    protected void addTopLevelProperty(String name, Object value) {
        final PropertyInfo p = new PropertyInfo();
        p.setNamespace(isNamespaceRecursive ? namespace : "");
        p.setName(name);
        p.setValue(value);
        addProperty(p);
    }
}
