/*
 * Test helpers that build a temporary SMS home from the repository's conf files and read or write
 * UTF-8 text files, creating parent folders as needed.
 */
package sms.soap;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Un SMS home temporario con la conf/ del repositorio; pasa a ser el directorio de trabajo.
 */
public class HomePrueba {
  /**
   * Set when the class loads, before any crea call changes user.dir, so it keeps pointing at the
   * repository.
   */
  static final String REPO = System.getProperty("user.dir");

  public static File crea(File home, String url) throws Exception {
    new File(home, "conf").mkdirs();
    String privados = new String(Files.readAllBytes(Paths.get(REPO, "conf", "privados.xml")), "UTF-8");
    // Points the copied settings at the temporary home and at the given server URL.
    escribe(new File(home, "conf/privados.xml"), privados.replace("SMS_HOME", home.getPath()).replace("http://localhost:8080/", url));
    Files.copy(Paths.get(REPO, "conf", "tipos-documento.xml"), new File(home, "conf/tipos-documento.xml").toPath());
    // Util.getPATH reads user.dir, so from here on tipos-documento.xml, emisor.xml and sms.log
    // resolve in the temporary home.
    System.setProperty("user.dir", home.getPath());
    return home;
  }

  public static void escribe(File f, String texto) throws Exception {
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), texto.getBytes("UTF-8"));
  }

  public static String lee(File f) throws Exception {
    return new String(Files.readAllBytes(f.toPath()), "UTF-8");
  }
}
