package eu.valrozo.casetool.core;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.osgi.framework.BundleContext;

/**
 * This utility class encapsulates everything needed to store values
 * that are persisted using OSGI calls.
 */
public class PersistentStorage {
	/**
	 * The one and only storage instance
	 */
	private static PersistentStorage sfInstance;
	
	/**
	 * The actual data values.
	 */
	private Properties fProperties;
	
	/**
	 * The context that backs this storage
	 */
	private BundleContext fContext;
	
	/**
	 * File in which the data is stored
	 */
	private File fDataFile;
	
	/**
	 * True, if the storage is active.
	 */
	private boolean fActive;
	
	/**
	 * Get the currently active persistent storage instance.
	 * 
	 * @param context The bundle context for backing the storage.
	 * 
	 * @return the currently active storage
	 */
	public static PersistentStorage getStorage(BundleContext context) {
		// The first caller's context fixes the instance; contexts passed in later calls are
		// ignored.
		if (sfInstance == null) {
			sfInstance = new PersistentStorage(context);
		}
		
		return sfInstance;
	}
	
	/**
	 * This will return the value of the data with the given key.
	 * 
	 * @param key The key for which to return the value.
	 * 
	 * @return the value
	 */
	public String getData(String key) {
		// Returns null for a key that has not been set.
		return (String) fProperties.get(key);
	}

	/**
	 * This will return the keys of all data with the given key prefix.
	 * 
	 * @param pKey The key prefix to look for.
	 * 
	 * @return the matching keys
	 */
	public List<String> getDatas(String pKey) {
		List<String> keys = new ArrayList<String>();
		
		for (Object key: fProperties.keySet()) {
			if (key instanceof String) {
				// This is a plain prefix match: "t1." matches "t1.a.b". With tool data stored as
				// toolId + "." + id, the prefix toolId + "." lists one tool's entries.
				if (((String)key).startsWith(pKey)) {
					keys.add((String)key);
				}
			}
		}
		
		return keys;
	}

	/**
	 * Set the data for the given key and store it.
	 * 
	 * @param key The key of the data to set.
	 * @param data The value of the data.
	 */
	public void setData(String key, String data) {
		fProperties.setProperty(key, data);
		
		// Each change rewrites the whole file while the storage is active. When it is inactive,
		// changes stay in memory only.
		save();
	}
	
	public String getToolData(String toolId, String id) {
		return getData(toolId+"."+id);
	}
	
	public void setToolData(String toolId, String id, String data) {
		setData(toolId+"."+id, data);
	}
	
	/**
	 * Remove the value for the given key
	 * 
	 * @param key key of the value to remove.
	 */
	public void removeData(String key) {
		fProperties.remove(key);
		
		save();
	}
	
	/**
	 * Try to save 
	 */
	private void save() {
		try {
			if (fActive) {
				store();
			}
		} catch (IOException e) {
			// A failed write is only logged; the in-memory value remains changed.
			SensoriaCore.logError(e);
		}
	}
	
	/**
	 * Simple constructor, only used to initialize the instance
	 * 
	 * @param context The bundle context for backing the storage.
	 */
	private PersistentStorage(BundleContext context) {
		super();
		
		fContext = context;
		fActive = false;
		
		// The storage stays inactive if no data file is available or if creating or loading the
		// file fails.
		fDataFile = fContext.getDataFile("SensoriaCoreToolOption");
		if (fDataFile == null) {
			SensoriaCore.logWarning("Could not get a hold of a persistent file in the SDE Core. Persistent options will be disabled");
		}
		
		fProperties = new Properties();
		if (fDataFile == null) {
			// no file available, so the storage stays inactive
			return;
		}
		try {
			if (!fDataFile.exists()) {
				// the file for the store does not exist yet.
				fDataFile.createNewFile();
				// Writes the empty properties file immediately so that it exists for later loads.
				store();
			} else {
				load();
			}

			// This is reached only after the file was created or loaded without error.
			fActive = true;
		} catch (IOException e) {
			SensoriaCore.logError(e, "Unable to open or create persistent file in SDE Core.");
		}			
	}

	/**
	 * Load from the data file in the bundle's data area.
	 * 
	 * @throws IOException if reading the file failed
	 * @throws FileNotFoundException If the given file does not exist
	 */
	private void load() throws IOException, FileNotFoundException {
		try (FileReader reader = new FileReader(fDataFile)) {
			fProperties.load(reader);
		}
	}
	
	/**
	 * Store to the data file in the bundle's data area.
	 * 
	 * @throws IOException if writing the file failed.
	 */
	private void store() throws IOException {
		try (FileWriter writer = new FileWriter(fDataFile)) {
			fProperties.store(writer, "SDE Tool Options");
		}
	}
}
