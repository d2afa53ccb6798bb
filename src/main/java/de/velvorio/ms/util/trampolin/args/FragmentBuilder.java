/*
 * Creates an instance of the fragment class given to the constructor by reflection and sets the
 * bundle collected through ArgsBuilder as its arguments.
 */
package de.velvorio.ms.util.trampolin.args;

import androidx.fragment.app.Fragment;

/**
 * Creates a fragment with its arguments.
 */
public class FragmentBuilder<F extends Fragment> extends ArgsBuilder<FragmentBuilder<F>> {
    private final Class<F> fragmentClass;

    public FragmentBuilder(Class<F> fragmentClass) {
        this.fragmentClass = fragmentClass;
    }

    public F build() {
        try {
            // newInstance needs a public no-argument constructor; any reflective failure surfaces
            // as an unchecked RuntimeException naming the class.
            F fragment = fragmentClass.newInstance();
            fragment.setArguments(args);
            return fragment;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not create " + fragmentClass.getName(), e);
        }
    }
}
