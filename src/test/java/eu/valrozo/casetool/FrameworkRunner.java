package eu.valrozo.casetool;

import eu.valrozo.casetool.launcher.Launcher;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;

/**
 * Runs a test class inside the running program: one Equinox per test JVM, started by
 * {@link Launcher#start} with the built bundles, as the start command does. The test class is
 * loaded again so that the project's classes it names are those of the installed bundles.
 */
public class FrameworkRunner extends BlockJUnit4ClassRunner {

	private static Framework sfFramework;

	public FrameworkRunner(Class<?> testClass) throws InitializationError {
		super(reload(testClass));
	}

	/**
	 * @return the bundle context of the framework shared by all tests, started on first use
	 */
	public static synchronized BundleContext getContext() {
		if (sfFramework == null) {
			try {
				File storage = Files.createTempDirectory("casetool-test").toFile();
				sfFramework = Launcher.start(storage, new HashMap<String, String>());
			} catch (Exception e) {
				throw new IllegalStateException("Equinox did not start", e);
			}
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				try {
					sfFramework.stop();
					sfFramework.waitForStop(10000);
				} catch (Exception e) {
					// the JVM ends anyway
				}
			}));
		}
		return sfFramework.getBundleContext();
	}

	/**
	 * @param symbolicName a bundle's symbolic name
	 * @return that bundle of the shared framework
	 */
	public static Bundle getBundle(String symbolicName) {
		return Launcher.findBundle(getContext(), symbolicName);
	}

	private static Class<?> reload(Class<?> testClass) throws InitializationError {
		try {
			return new TestClassLoader(getContext()).loadClass(testClass.getName());
		} catch (ClassNotFoundException e) {
			throw new InitializationError(e);
		}
	}

	/**
	 * Defines the test classes itself and takes the project's classes, and the libraries they
	 * share with the tests, from the bundles.
	 */
	private static class TestClassLoader extends ClassLoader {

		private final BundleContext fContext;

		TestClassLoader(BundleContext context) {
			super(FrameworkRunner.class.getClassLoader());
			fContext = context;
		}

		@Override
		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			synchronized (getClassLoadingLock(name)) {
				Class<?> loaded = findLoadedClass(name);
				if (loaded != null) {
					return loaded;
				}
				URL test = getParent().getResource(name.replace('.', '/') + ".class");
				if (test != null && test.getPath().contains("/test-classes/")
						&& !name.startsWith(FrameworkRunner.class.getName())) {
					try (InputStream in = test.openStream()) {
						byte[] code = in.readAllBytes();
						return defineClass(name, code, 0, code.length);
					} catch (IOException e) {
						throw new ClassNotFoundException(name, e);
					}
				}
				Bundle bundle = Launcher.findBundle(fContext, bundleFor(name));
				return bundle != null ? bundle.loadClass(name) : super.loadClass(name, resolve);
			}
		}

		private static String bundleFor(String name) {
			if (name.startsWith("ch.ethz.iks.r_osgi.")) {
				return "ch.ethz.iks.r_osgi";
			}
			if (name.startsWith("eu.valrozo.casetool.remoteaccess.") || name.startsWith("org.osgi.service.event.")) {
				return "eu.valrozo.casetool.remoteaccess";
			}
			if (name.startsWith("eu.valrozo.casetool.example.")) {
				return "eu.valrozo.casetool.example";
			}
			if (name.startsWith("eu.valrozo.casetool.core.") || name.startsWith("org.eclipse.core.runtime.")) {
				return "eu.valrozo.casetool.core";
			}
			return "";
		}
	}
}
