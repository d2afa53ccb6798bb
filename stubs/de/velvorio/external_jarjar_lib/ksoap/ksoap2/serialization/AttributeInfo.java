// Stands in for ksoap2's AttributeInfo: namespace, name and value of one XML attribute.
package de.velvorio.external_jarjar_lib.ksoap.ksoap2.serialization;

public class AttributeInfo extends PropertyInfo {
}
