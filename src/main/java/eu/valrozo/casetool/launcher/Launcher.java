package eu.valrozo.casetool.launcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.CountDownLatch;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * Starts Equinox with the bundles in the bundles folder beside this class's jar (or classes
 * folder), then opens the SDE script shell on the terminal.
 * <p>
 * Usage: <code>java -jar target/casetool.jar [script.js]</code>. The framework keeps its storage
 * in the folder named by the system property <code>casetool.storage</code> (default
 * <code>casetool-storage</code>), so bundle data files last from one start to the next.
 * </p>
 */
public class Launcher {

	/**
	 * The system property naming the framework's storage folder.
	 */
	public static final String STORAGE_PROPERTY = "casetool.storage";

	/**
	 * The bundles of this project, started in this order after all the library bundles.
	 */
	private static final List<String> sfProjectBundles = Arrays.asList("ch.ethz.iks.r_osgi",
			"eu.valrozo.casetool.core", "eu.valrozo.casetool.remoteaccess", "eu.valrozo.casetool.example");

	public static void main(String[] args) throws Exception {
		Framework framework = start(new File(System.getProperty(STORAGE_PROPERTY, "casetool-storage")),
				new HashMap<String, String>());
		try {
			Bundle core = findBundle(framework.getBundleContext(), "eu.valrozo.casetool.core");
			core.loadClass("eu.valrozo.casetool.core.shell.ConsoleShellUI")
					.getMethod("run", InputStream.class, String.class)
					.invoke(null, System.in, args.length > 0 ? args[0] : null);
		} finally {
			framework.stop();
			framework.waitForStop(10000);
		}
		System.exit(0);
	}

	/**
	 * Starts Equinox with every bundle of the bundles folder: a bundle that is installed already is
	 * updated when its jar is newer. All bundles are resolved before any starts, so the extension
	 * registry holds every plugin.xml when the core loads its tools.
	 * 
	 * @param storage the framework's storage folder
	 * @param properties further framework properties
	 * @return the running framework
	 * @throws Exception if the framework or a bundle could not be started
	 */
	public static Framework start(File storage, Map<String, String> properties) throws Exception {
		Map<String, String> config = new HashMap<String, String>(properties);
		config.put(Constants.FRAMEWORK_STORAGE, storage.getAbsolutePath());
		// The JavaScript engine lies on the class path, where javax.script finds it; bundles
		// reach its classes through the system bundle.
		config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, "org.mozilla.javascript;version=1.7.15");
		// EventAdmin reports errors only: its warning that stopping interrupts event delivery would
		// end every session.
		config.putIfAbsent("org.apache.felix.eventadmin.LogLevel", "1");
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.init();
		BundleContext context = framework.getBundleContext();

		File[] jars = getBundlesFolder().listFiles((dir, name) -> name.endsWith(".jar"));
		Arrays.sort(jars);
		for (File jar : jars) {
			String location = jar.toURI().toString();
			Bundle bundle = context.getBundle(location);
			if (bundle == null) {
				context.installBundle(location);
			} else if (jar.lastModified() > bundle.getLastModified()) {
				try (InputStream in = new FileInputStream(jar)) {
					bundle.update(in);
				}
			}
		}
		try {
			framework.start();
			// Updated bundles keep their old revision until a refresh, which the new one clashes
			// with as a singleton.
			CountDownLatch refreshed = new CountDownLatch(1);
			framework.adapt(FrameworkWiring.class).refreshBundles(null, event -> refreshed.countDown());
			refreshed.await();
			framework.adapt(FrameworkWiring.class).resolveBundles(null);
			startBundles(context);
		} catch (Exception e) {
			framework.stop();
			throw e;
		}
		return framework;
	}

	/**
	 * Starts the library bundles, then the project's bundles in their order.
	 */
	private static void startBundles(BundleContext context) throws Exception {

		List<Bundle> order = new ArrayList<Bundle>();
		for (Bundle bundle : context.getBundles()) {
			if (bundle.getBundleId() != 0 && !sfProjectBundles.contains(bundle.getSymbolicName())) {
				order.add(bundle);
			}
		}
		for (String name : sfProjectBundles) {
			Bundle bundle = findBundle(context, name);
			if (bundle != null) {
				order.add(bundle);
			}
		}
		for (Bundle bundle : order) {
			bundle.start(Bundle.START_TRANSIENT);
		}
	}

	/**
	 * @param context a bundle context of the framework
	 * @param symbolicName the bundle's symbolic name
	 * @return the installed bundle of that name, or <code>null</code>
	 */
	public static Bundle findBundle(BundleContext context, String symbolicName) {
		for (Bundle bundle : context.getBundles()) {
			if (symbolicName.equals(bundle.getSymbolicName())) {
				return bundle;
			}
		}
		return null;
	}

	/**
	 * @return the bundles folder: beside the launcher's jar, or beside its classes folder
	 */
	private static File getBundlesFolder() throws Exception {
		File self = new File(Launcher.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		return new File(self.getParentFile(), "bundles");
	}
}
