package eu.valrozo.casetool.core;

import eu.valrozo.casetool.core.ext.ISensoriaModelHandler;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This is the class responsible for handling the various hosted model
 * handlers. In order to have maximum flexibility, content, label and
 * UI representation handling is handled by a Chain-of-responsibility
 * mechanism among the hosted model handlers.<br>
 * <br>
 * It is natural to have this class as the central point for this.
 * The ModelControl is represented by a singleton, but it is possible
 * that in future multiple instances (registry style) are used to
 * support multiple core instances and each core instance has its
 * own ModelControl.<br>
 * <b>It will then be possible to register a handler with multiple
 * ModelControls, which basically means that the model handler is
 * globally activated for two SDE Core instances.</b>
 * 
 */
public class ModelControl implements ISensoriaModelHandler {
	
	/**
	 * The (singleton instance of the) ModelControl provided with this
	 * SDE Core instance. ModelControl is a singleton - it must not be handled
	 * by the extension mechanism!
	 * 
	 * @return model control instance for this SDE Core instance
	 */
	public static ModelControl getModelControl() {
		// Created lazily on first use. The public constructor still allows separate instances
		// outside this accessor.
		if (sfInstance == null) {
			sfInstance = new ModelControl();
		}
		return sfInstance;
	}
	
	/**
	 * The sole ModelControl instance - there can be only one, I guess...
	 */
	private static ModelControl sfInstance;

	/**
	 * The model handlers known to this control - handlers
	 * are tried in the order in which they are contained
	 * in this list
	 */
	private List<ISensoriaModelHandler> fModelHandlers;
	
	/**
	 * This map maps handled classes to the model handlers that offer to handle
	 * that class.<br>
	 * If this map contains a key, then it is guaranteed that this key as
	 * value a non-null, non-empty list containing all the classes that
	 * register an ability to handle that class.
	 */
	private Map<Class<?>, List<ISensoriaModelHandler>> fHandlerMap;
	
	/**
	 * Create a new and empty ModelControl
	 */
	public ModelControl() {
		fModelHandlers = new ArrayList<ISensoriaModelHandler>();
		fHandlerMap = new HashMap<Class<?>, List<ISensoriaModelHandler>>();
	}
	
	/**
	 * Add a model handler to the the central model control.
	 * Only when a model handler was added, its model and view methods can be
	 * used from within the SDE Core framework.
	 * 
	 * @param handler The handler to add.
	 */
	public void addModelHandler(ISensoriaModelHandler handler) {
		// The same handler added twice is listed twice, both here and under each of its classes.
		fModelHandlers.add(handler);
		
		// getHandledModelObjectClasses must return the same classes later at removal; otherwise
		// map entries are left behind or looked up wrongly.
		for (Class<?> handledClass: handler.getHandledModelObjectClasses()) {
			List<ISensoriaModelHandler> list = fHandlerMap.get(handledClass);
			if (list == null) {
				list = new ArrayList<ISensoriaModelHandler>();
				fHandlerMap.put(handledClass, list);
			}
			list.add(handler);
		}
	}
	
	/**
	 * Remove the given model handler from the model control.
	 * After removing the handler, it will no longer
	 * have access to getContent, getLabel or openInUI
	 * calls of this class.
	 * 
	 * @param handler handler to remove
	 */
	public void removeModelHandler(ISensoriaModelHandler handler) {
		// List.remove drops only the first occurrence. An emptied list removes its key, which
		// keeps every map value non-empty.
		fModelHandlers.remove(handler);
		
		for (Class<?> handledClass: handler.getHandledModelObjectClasses()) {
			List<ISensoriaModelHandler> list = fHandlerMap.get(handledClass);
			list.remove(handler);
			
			if (list.isEmpty()) {
				fHandlerMap.remove(handledClass);
			}
		}
	}
	
	/**
	 * Get the content associated with the given model object.<br>
	 * <br>
	 * Calling this method is a central point for getting any content
	 * for a given object. If this ModelControl does not have any
	 * content handler at all that understands the object, <code>null</code>
	 * will be returned.
	 * 
	 * @see eu.valrozo.casetool.core.ext.ISensoriaModelHandler#getContent(java.lang.Object)
	 * @return the content or <code>null</code>, if no handler was able to represent the model object.
	 */
	@Override
	public String getContent(Object modelObject) {
		// A null object gets placeholder text rather than null, so callers can display the result
		// directly.
		if (modelObject == null) {
			return "(no content)";
		}
		
		List<ISensoriaModelHandler> handlers = getHandlersFor(modelObject.getClass());
		if (handlers == null) {
			// no handlers, so we return null.
			return null;
		}
		
		// now cycle through available handlers, until one can display
		// the content
		for (ISensoriaModelHandler h: handlers) {
			// Handlers are tried in the order they were added, and the first non-null result wins.
			String result = h.getContent(modelObject);
			if (result != null) {
				return result;
			}
		}
		
		// if we get here, then no handler could find content
		// somebody may show an error anywhere
		return null;
	}
	
	/**
	 * Get the classes handled by this control.<br>
	 * This will return all the classes that were handled at the time of calling this method -
	 * the returned list therefore does not get updated as soon as handled classes are added.
	 * 
	 * @return collection of handled model object Java class
	 */
	@Override
	public List<Class<?>> getHandledModelObjectClasses() {
		// Returns a snapshot copy; later registrations do not show up in it.
		List<Class<?>> list = new ArrayList<Class<?>>();
		list.addAll(fHandlerMap.keySet());
		return list;
	}

	@Override
	public String getLabel(Object modelObject) {
		if (modelObject == null) {
			return "(no label)";
		}
		
		List<ISensoriaModelHandler> handlers = getHandlersFor(modelObject.getClass());
		if (handlers == null) {
			// no handlers, so we return null.
			return null;
		}
		
		// now cycle through available handlers, until one can display
		// the content
		for (ISensoriaModelHandler h: handlers) {
			String result = h.getLabel(modelObject);
			if (result != null) {
				return result;
			}
		}
		
		// if we get here, then no handler could find a label
		// somebody may show an error anywhere
		return null;
	}
	
	@Override
	public boolean openInUI(Object modelObject) {
		if (modelObject == null) {
			return false;
		}
		
		List<ISensoriaModelHandler> handlers = getHandlersFor(modelObject.getClass());
		if (handlers == null) {
			// no handlers, so we return false.
			return false;
		}
		
		// now cycle through available handlers, until one can open
		// the object
		for (ISensoriaModelHandler h: handlers) {
			if (h.openInUI(modelObject)) {
				return true;
			}
		}
		
		// if we get here, then no handler could open the object
		return false;
	}
	
	/**
	 * This will return a list of the model handlers known to the given class.
	 * The list contains all known instances that promise via the {@link #getHandledModelObjectClasses()}
	 * method that the given class is being understood.<br>
	 * <br>
	 * The list also contains all handlers that registered an abstract class
	 * that can handle the given class.<br>
	 * If clazz <i>clazz</i> is specified, then this will return all the handlers for objects of class
	 * <i>clazz</i>, i.e. all the handlers for <instanceof>clazz</instanceof>.
	 * 
	 * @param clazz The class for which to return a list of handlers.
	 * 
	 * @return a list of model handlers that guarantee understanding the given object, or <code>null</code>, if no handler was found.
	 */
	private List<ISensoriaModelHandler> getHandlersFor(Class<?> clazz) {
		// fetch all classes for which we have handlers
		Set<Class<?>> handlerClasses = fHandlerMap.keySet();
		List<ISensoriaModelHandler> handlers = new ArrayList<ISensoriaModelHandler>();
		
		// now check if the given class is a subclass of any of the other classes; the handlers
		// under every matching key are collected, in the order in which they were added
		for (Class<?> thisClazz: handlerClasses) {
			if (thisClazz.isAssignableFrom(clazz)) {
				for (ISensoriaModelHandler handler: fHandlerMap.get(thisClazz)) {
					if (!handlers.contains(handler)) {
						handlers.add(handler);
					}
				}
			}
		}
		handlers.sort(Comparator.comparingInt(fModelHandlers::indexOf));
		
		// null if no handlers were found
		return handlers.isEmpty() ? null : handlers;
	}

	/**
	 * Builds a display label: a handler label, or else toString truncated to 30 characters. A
	 * 45-character string becomes 30 characters plus "...". The simple class name is appended in
	 * every case.
	 */
	public static String getStandardLabel(Object object) {
		String label = SensoriaCore.getDefault().getModelControl().getLabel(object);
		if (label == null) {			
			if (object instanceof Collection<?> || object.getClass().isArray()) {
				// use a predefined label
				label = "Collection/Array";
			} else {
				// attempt to show information - a nice toString is always better than nothing
				label = object.toString();
				if (label.length() > 30) {
					label = label.substring(0, 30) + "...";
				}
			}
		}
		
		// now decorate the label
		Class<?> clazz = object != null ? object.getClass() : null;
		if (clazz != null) {
			label = label + " ("+clazz.getSimpleName()+")";
		}
		
		return label;
	}

	/**
	 * Falls back to toString when no handler supplies content.
	 */
	public static String getStandardContent(Object object) {
		String content = SensoriaCore.getDefault().getModelControl().getContent(object);
		if (content == null) {
			if (object instanceof Collection<?>) {
				return getCollectionContents((Collection<?>) object);
			} else if (object.getClass().isArray()) {
				Collection<Object> collection = new ArrayList<Object>();
				for (int i = 0; i < Array.getLength(object); i++) {
					collection.add(Array.get(object, i));
				}
				return getCollectionContents(collection);
			} else {
				return object.toString();
			}
		} else {
			return content;
		}
	}

	/**
	 * Output is a header line, then "= Item 0 =", "= Item 1 =" and so on, each followed by its
	 * item's content. An empty collection yields only the header.
	 */
	public static String getCollectionContents(Collection<?> c) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("== Collection/Array ==\n");
		
		int i = 0;
		for (Object object: c) {
			String content = SensoriaCore.getDefault().getModelControl().getContent(object);
			if (content == null) {
				content = object.toString();
			}
			buffer.append("= Item ").append(i).append(" =\n");
			buffer.append(content);
			buffer.append("\n");
			i++;
		}
		
		return buffer.toString();
	}
}
