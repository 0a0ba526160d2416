package com.zalravo.blackbox.camera.compat;

import android.os.Build;

import com.zalravo.blackbox.util.Logger;

/**
 * Picks one implementation of an interface by API level. It starts with a default; each
 * registered class name whose minimum API level the device meets, and that loads and implements
 * the interface, replaces it. Register from the lowest level to the highest.
 */
public abstract class ImplementationRegistry<T> {

	private static final Logger logger = new Logger(ImplementationRegistry.class);

	private final Class<T> type;
	protected T implementation;

	protected ImplementationRegistry(Class<T> type, T defaultImplementation) {
		this.type = type;
		this.implementation = defaultImplementation;
	}

	protected void registerImplementation(int minApiLevel, String className) {
		if (Build.VERSION.SDK_INT < minApiLevel) {
			return;
		}
		try {
			Class<? extends T> clazz = Class.forName(className).asSubclass(type);
			implementation = clazz.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException e) {
			logger.warn("no implementation %s", className);
		} catch (ClassCastException e) {
			logger.warn("%s does not implement %s", className, type.getName());
		} catch (ReflectiveOperationException e) {
			logger.warn("cannot create %s: %s", className, e.getMessage());
		}
	}
}
