/*
 * Keeps the Application passed to jump in a static field, which getAppScope and getApplicationId
 * read, so jump has to run first; getApplicationId throws a NullPointerException before it.
 * createViewModel picks a public constructor whose first parameter is a Scope, passes the app
 * scope there, and fills every later parameter from the Bundle through its @Bundled annotation.
 */
package de.velvorio.ms.util.trampolin;

import android.app.Application;
import android.os.Bundle;

import de.velvorio.ms.util.trampolin.args.BundledBoolean;
import de.velvorio.ms.util.trampolin.args.BundledLong;
import de.velvorio.ms.util.trampolin.args.BundledString;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;

import toothpick.Scope;
import toothpick.Toothpick;
import toothpick.config.Module;

/**
 * Opens the app's Toothpick scope and builds view models in it.
 */
public final class Trampolin {
    private static Application application;

    private Trampolin() {
    }

    /**
     * Opens the app scope, binds the Application in it and installs the given modules.
     */
    public static void jump(final Application app, Module... modules) {
        application = app;
        // The scope is keyed by the Application instance, and getAppScope opens the same key
        // again.
        Scope scope = Toothpick.openScope(app);
        // Application is bound before the caller's modules are installed.
        scope.installModules(new Module() {
            {
                bind(Application.class).toInstance(app);
            }
        });
        scope.installModules(modules);
    }

    public static Scope getAppScope() {
        return Toothpick.openScope(application);
    }

    public static String getApplicationId() {
        return application.getPackageName();
    }

    /**
     * Calls the view model's constructor (Scope, then @Bundled* values) with the app scope and the
     * given arguments; a missing argument takes the annotation's default.
     */
    static <VM> VM createViewModel(Class<VM> viewModelClass, Bundle args) {
        // With no arguments, every @Bundled parameter takes its default.
        Bundle bundle = args == null ? Bundle.EMPTY : args;
        // getConstructors returns no fixed order, so among several constructors starting with a
        // Scope any one may be used.
        for (Constructor<?> constructor : viewModelClass.getConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            if (types.length == 0 || types[0] != Scope.class) {
                continue;
            }
            Object[] values = new Object[types.length];
            values[0] = getAppScope();
            Annotation[][] annotations = constructor.getParameterAnnotations();
            for (int i = 1; i < types.length; i++) {
                // Parameter 0 is the Scope and needs no annotation; annotations[i] belongs to
                // types[i].
                values[i] = bundledValue(annotations[i], bundle);
            }
            try {
                return viewModelClass.cast(constructor.newInstance(values));
            } catch (ReflectiveOperationException e) {
                // An exception thrown by the constructor itself is rethrown as the cause,
                // unwrapped from its InvocationTargetException.
                throw new RuntimeException("Could not create " + viewModelClass.getName(), e.getCause() != null ? e.getCause() : e);
            }
        }
        throw new IllegalArgumentException(viewModelClass.getName() + " has no public constructor starting with a Scope");
    }

    private static Object bundledValue(Annotation[] annotations, Bundle bundle) {
        // The first @Bundled annotation on the parameter decides, and other annotations are
        // skipped.
        for (Annotation annotation : annotations) {
            if (annotation instanceof BundledBoolean) {
                BundledBoolean a = (BundledBoolean) annotation;
                // Bundle getters return the default when the key is absent.
                return bundle.getBoolean(a.key(), a.defaultValue());
            } else if (annotation instanceof BundledLong) {
                BundledLong a = (BundledLong) annotation;
                return bundle.getLong(a.key(), a.defaultValue());
            } else if (annotation instanceof BundledString) {
                BundledString a = (BundledString) annotation;
                return bundle.getString(a.key(), a.defaultValue());
            }
        }
        throw new IllegalArgumentException("A view model constructor parameter lacks a @Bundled annotation");
    }
}
