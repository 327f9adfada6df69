package eu.valrozo.casetool.core.ext;

import java.util.List;

/**
 * Interface for OSGi plugins that wish to provide new model types.
 *
 */
public interface ISensoriaModelHandler extends ISensoriaTool {

  /**
   * Returns a List containing all object-classes that this handler can open.
   * 
   * Any empty List might be returned, hereby disabling "open in" functionality for all objects.
   * 
   * When method {@link #openInUI(Object)} is called with a parameter X, X must be an instance of
   * one of the classes returned in the List.
   * 
   * @return {@link List} of all classes that this handler supports
   */
  List<Class<?>> getHandledModelObjectClasses();

  /**
   * Returns a label for a given handled model object, which can be shown in the UI.
   * 
   * <b>Warning:</b> Clients may call this method only with objects of the {@link Class}es provided
   * through method {@link #getHandledModelObjectClasses()}. All other objects might result in an
   * unchecked exception being thrown!
   * 
   * @param object
   *            the object to give the label
   * @return the resulting label
   */
  String getLabel(Object object);

  /**
   * Returns a content string for a given handled model object, which can be used to edit the object
   * (e.g. in a text editor inside the UI of the CaSE tool).
   * 
   * <b>Warning:</b> Clients may call this method only with objects of the {@link Class}es provided
   * through method {@link #getHandledModelObjectClasses()}. All other objects might result in an
   * unchecked exception being thrown!
   * 
   * @param object
   *            the object to give the content
   * @return the resulting content
   */
  String getContent(Object object);

  /**
   * Opens the given object in the CaSE tool UI. It is up to the implementation on how to open and
   * display the object.
   * 
   * <b>Warning:</b> Clients may call this method only with objects of the {@link Class}es provided
   * through method {@link #getHandledModelObjectClasses()}. All other objects might result in an
   * unchecked exception being thrown!
   * 
   * @param modelObject
   *            the object to open
   * @return {@code true} if the given object has been opened successfully, {@code false} otherwise
   */
  boolean openInUI(Object modelObject);
}
