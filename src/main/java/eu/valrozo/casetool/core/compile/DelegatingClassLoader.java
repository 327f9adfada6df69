/*
 * Lets classes and resources be found through several class loaders at once: each added delegate
 * is asked in the order it was added, and only then does this loader's own inherited lookup run.
 * For getResources, the results from every delegate and from the parent are combined instead.
 */
package eu.valrozo.casetool.core.compile;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Class loader implementation delegating to a list of added class loaders.
 * 
 *
 */
public class DelegatingClassLoader extends ClassLoader {

  /** list of delegates. */
  private List<ClassLoader> fClassLoaders = new ArrayList<ClassLoader>();

  /**
   * Add a single class loader delegate.
   * 
   * @param classLoader
   *            class loader to add
   */
  public void addClassLoader(ClassLoader classLoader) {
    // The list order is the lookup order. Adding the same loader twice keeps both entries, so it
    // is asked twice.
    fClassLoaders.add(classLoader);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Class<?> loadClass(String name) throws ClassNotFoundException {
    for (ClassLoader loader : fClassLoaders) {
      // A delegate's ClassNotFoundException is swallowed so the next delegate gets its turn. Only
      // when every delegate fails does the inherited lookup run, and it throws if it fails too.
      try {
        Class<?> clazz = loader.loadClass(name);
        if (clazz == null) {
          continue;
        }

        return clazz;
      } catch (ClassNotFoundException e) {
        /* ignore */
      }
    }
    // Since no parent was passed to the constructor, this resolves through the system class
    // loader.
    return super.loadClass(name);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public URL getResource(String name) {
    // The first non-null URL wins, so an earlier delegate hides the same resource in later ones
    // and in the parent.
    for (ClassLoader loader : fClassLoaders) {
      URL url = loader.getResource(name);
      if (url != null) {
        return url;
      }
    }

    return super.getResource(name);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public InputStream getResourceAsStream(String name) {
    for (ClassLoader loader : fClassLoaders) {
      InputStream is = loader.getResourceAsStream(name);
      if (is != null) {
        return is;
      }
    }

    return super.getResourceAsStream(name);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Enumeration<URL> getResources(String name) throws IOException {
    // The URLs are gathered delegate by delegate, then the parent's are appended. Duplicates are
    // not removed.
    List<URL> urls = new ArrayList<URL>();
    for (ClassLoader loader : fClassLoaders) {
      Enumeration<URL> lUrls = loader.getResources(name);
      while (lUrls.hasMoreElements()) {
        urls.add(lUrls.nextElement());
      }
    }

    Enumeration<URL> superUrls = super.getResources(name);
    while (superUrls.hasMoreElements()) {
      urls.add(superUrls.nextElement());
    }
    // Walks a fixed snapshot of the collected list by index.
    return new Enumeration<URL>() {
      private int i = 0;

      @Override
      public boolean hasMoreElements() {
        if (i < urls.size()) {
          return true;
        }
        return false;
      }

      @Override
      public URL nextElement() {
        URL returner = urls.get(i);
        i++;
        return returner;
      }
    };
  }
}
