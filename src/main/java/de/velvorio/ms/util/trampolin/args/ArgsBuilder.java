/*
 * Fluent base for argument builders: each with overload writes one entry into the shared Bundle
 * and returns this builder cast to its subclass type SELF, so calls chain on the subclass. A
 * repeated key replaces the earlier value.
 */
package de.velvorio.ms.util.trampolin.args;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Collects the values that @Bundled* parameters of a view model read.
 */
abstract class ArgsBuilder<SELF extends ArgsBuilder<SELF>> {
    final Bundle args = new Bundle();

    @SuppressWarnings("unchecked")
    private SELF self() {
        return (SELF) this;
    }

    public SELF with(String key, boolean value) {
        args.putBoolean(key, value);
        return self();
    }

    public SELF with(String key, long value) {
        args.putLong(key, value);
        return self();
    }

    public SELF with(String key, String value) {
        args.putString(key, value);
        return self();
    }

    /**
     * A String value goes to the String overload, the more specific one.
     */
    public SELF with(String key, Serializable value) {
        args.putSerializable(key, value);
        return self();
    }

    public SELF with(String key, Parcelable value) {
        args.putParcelable(key, value);
        return self();
    }
}
