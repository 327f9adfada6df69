/*
 * Scans the source for qualified names, resolves each through the given loader to a class file,
 * and groups the hits by package so that the forwarding file manager can add them to the
 * compiler's class-path listings. The compiler writes every class file into an in-memory map,
 * which a child loader of the given loader then turns into classes, asking its parent for
 * everything else. Nothing touches the disk, and every call starts with fresh maps and a fresh
 * file manager.
 */
package eu.valrozo.casetool.core.compile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.JavaFileObject.Kind;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardLocation;
import javax.tools.ToolProvider;

/**
 * {@link IJavaCompiler} on the JDK's own compiler, compiling in memory. Classes named with their
 * qualified name in the source that the given class loader finds outside the JDK are handed to
 * the compiler as class files read through that loader; the classes they use in turn are not.
 */
public class JdkJavaCompiler implements IJavaCompiler {

  /** A qualified name such as java.lang.Double. */
  private static final Pattern QUALIFIED_NAME =
      Pattern.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)+");

  /**
   * A class file of the class path read through a class loader.
   */
  private static class LoadedClassFile extends SimpleJavaFileObject {
    /** The binary name of the class. */
    private String fBinaryName;
    /** Where the class loader finds the class file. */
    private URL fUrl;

    /**
     * For binary name a.b.C the URI becomes classloader:/a/b/C.class.
     */
    LoadedClassFile(String binaryName, URL url) {
      super(URI.create("classloader:/" + binaryName.replace('.', '/') + Kind.CLASS.extension),
          Kind.CLASS);
      fBinaryName = binaryName;
      fUrl = url;
    }

    @Override
    public InputStream openInputStream() throws IOException {
      // The compiler reads the bytes through this method, and each call opens a new stream on the
      // URL.
      return fUrl.openStream();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Class<?> compileSource(String className, String source, ClassLoader classLoader)
      throws CompilationException {
    // The result is null when the runtime has no compiler module, as on a plain JRE.
    JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
    if (compiler == null) {
      throw new CompilationException("No Java compiler found: run the program on a JDK.");
    }
    // Class files found through the class loader, by package name.
    Map<String, List<JavaFileObject>> found = new HashMap<String, List<JavaFileObject>>();
    // The scan runs over the whole text, comments and strings included; a match such as obj.field
    // finds no resource and is passed over.
    Matcher matcher = QUALIFIED_NAME.matcher(source);
    while (matcher.find()) {
      String name = matcher.group();
      URL url = classLoader.getResource(name.replace('.', '/') + Kind.CLASS.extension);
      // The JDK's own classes (jrt URLs) the compiler knows already.
      if (url != null && !"jrt".equals(url.getProtocol())) {
        // For eu.valrozo.casetool.core.SensoriaCore the package is eu.valrozo.casetool.core, the
        // key that list is later asked with.
        String packageName = name.substring(0, name.lastIndexOf('.'));
        found.computeIfAbsent(packageName, k -> new ArrayList<JavaFileObject>())
            .add(new LoadedClassFile(name, url));
      }
    }

    // Maps each binary name the compiler writes, nested classes included, to its bytes; the loader
    // below reads it.
    Map<String, ByteArrayOutputStream> classes = new HashMap<String, ByteArrayOutputStream>();
    JavaFileManager fileManager =
        new ForwardingJavaFileManager<JavaFileManager>(
            compiler.getStandardFileManager(null, null, null)) {
          @Override
          public Iterable<JavaFileObject> list(Location location, String packageName,
              Set<Kind> kinds, boolean recurse) throws IOException {
            Iterable<JavaFileObject> listed = super.list(location, packageName, kinds, recurse);
            List<JavaFileObject> loaded = found.get(packageName);
            // Only class-path listings that ask for class files, in a package with hits, get the
            // loaded files; all other listings pass through unchanged.
            if (location != StandardLocation.CLASS_PATH || loaded == null
                || !kinds.contains(Kind.CLASS)) {
              return listed;
            }
            // The loaded files come ahead of those the standard manager listed.
            List<JavaFileObject> all = new ArrayList<JavaFileObject>(loaded);
            listed.forEach(all::add);
            return all;
          }

          @Override
          public String inferBinaryName(Location location, JavaFileObject file) {
            // The standard manager cannot name these file objects, so the stored binary name is
            // returned.
            if (file instanceof LoadedClassFile) {
              return ((LoadedClassFile) file).fBinaryName;
            }
            return super.inferBinaryName(location, file);
          }

          @Override
          public JavaFileObject getJavaFileForOutput(Location location, String name, Kind kind,
              FileObject sibling) {
            // Binary name a.B gives memory:/a/B.class.
            return new SimpleJavaFileObject(URI.create("memory:/" + name.replace('.', '/')
                + kind.extension), kind) {
              @Override
              public OutputStream openOutputStream() {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // The entry is made when the compiler opens the stream, so a second open for the
                // same name replaces the bytes.
                classes.put(name, bytes);
                return bytes;
              }
            };
          }
        };

    // The path ends in the class's simple name plus .java, which javac requires of a file
    // declaring a public class.
    JavaFileObject sourceFile = new SimpleJavaFileObject(URI.create("memory:/"
        + className.replace('.', '/') + Kind.SOURCE.extension), Kind.SOURCE) {
      @Override
      public CharSequence getCharContent(boolean ignoreEncodingErrors) {
        return source;
      }
    };
    DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
    boolean compiled;
    // Closing the file manager also closes the standard one; an IOException from the compile or
    // from the close is wrapped.
    try (JavaFileManager closing = fileManager) {
      // -proc:none turns off annotation processing.
      compiled = compiler.getTask(null, fileManager, diagnostics, List.of("-proc:none"), null,
          List.of(sourceFile)).call();
    } catch (IOException e) {
      throw new CompilationException("Compilation of " + className + " failed.", e);
    }
    if (!compiled) {
      // Example result: "Compilation of a.B failed:" followed by one line per diagnostic, such as
      // "ERROR: cannot find symbol".
      StringBuilder message = new StringBuilder("Compilation of " + className + " failed:");
      for (Diagnostic<? extends JavaFileObject> diagnostic : diagnostics.getDiagnostics()) {
        message.append("\n" + diagnostic.getKind() + ": " + diagnostic.getMessage(null));
      }
      throw new CompilationException(message.toString());
    }

    ClassLoader loader = new ClassLoader(classLoader) {
      @Override
      protected synchronized Class<?> loadClass(String name, boolean resolve)
          throws ClassNotFoundException {
        // Defining the same name twice would throw a LinkageError, so a class already defined is
        // returned.
        Class<?> loaded = findLoadedClass(name);
        if (loaded != null) {
          return loaded;
        }
        ByteArrayOutputStream bytes = classes.get(name);
        if (bytes != null) {
          return defineClass(name, bytes.toByteArray(), 0, bytes.size());
        }
        // The parent's public loadClass, the one a DelegatingClassLoader overrides.
        return getParent().loadClass(name);
      }
    };
    try {
      // If the source compiled but declares no such class and the parent has none either, the
      // ClassNotFoundException becomes a CompilationException.
      return loader.loadClass(className);
    } catch (ClassNotFoundException e) {
      throw new CompilationException("The source does not define " + className + ".", e);
    }
  }
}
