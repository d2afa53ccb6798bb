package de.velvorio.ms.util.microwave.lang;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * markiert einen nicht eindeutigen Index mit dem Spaltennamen
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Index {

}
