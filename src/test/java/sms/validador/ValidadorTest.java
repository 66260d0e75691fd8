/*
 * Runs Validador over eight files in mensajes and checks which come back as valid, which are moved
 * to xml/invalidos and which are left in place.
 */
package sms.validador;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sms.soap.CarpetaDoc;
import sms.soap.Documento;
import sms.soap.HomePrueba;

public class ValidadorTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void separaValidosDeInvalidosYDejaLosTiposDesconocidos() throws Exception {
    File home = HomePrueba.crea(tmp.getRoot(), "http://localhost:1/");
    File mensajes = new File(home, "mensajes");
    HomePrueba.escribe(new File(mensajes, "X-GA-2.0-1.xml"), "<GA version=\"2.0\" numero-referencia=\"1\"/>");
    // The .txt extension sends this file to invalidos even though its XML is fine.
    HomePrueba.escribe(new File(mensajes, "X-GA-2.0-2.txt"), "<GA version=\"2.0\" numero-referencia=\"2\"/>");
    // The name says GA but the content is BL.
    HomePrueba.escribe(new File(mensajes, "X-GA-2.0-3.xml"), "<BL version=\"1.0\" numero-referencia=\"3\"/>");
    // GR needs numero-guia, not numero-referencia.
    HomePrueba.escribe(new File(mensajes, "X-GR-1.0-4.xml"), "<GR version=\"1.0\" numero-referencia=\"4\"/>");
    HomePrueba.escribe(new File(mensajes, "X-GR-1.0-5.xml"), "<GR version=\"1.0\" numero-guia=\"5\"/>");
    // The tag is never closed, so the file cannot be parsed.
    HomePrueba.escribe(new File(mensajes, "X-BL-1.0-6.xml"), "<BL version=\"1.0\" numero-referencia=\"6\"");
    // Type ZZ is unknown, so the file is neither valid nor invalid and stays in mensajes.
    HomePrueba.escribe(new File(mensajes, "X-ZZ-1.0-7.xml"), "<ZZ version=\"1.0\"/>");
    // A file name with no extension is invalid.
    HomePrueba.escribe(new File(mensajes, "ga"), "<GA version=\"2.0\" numero-referencia=\"8\"/>");

    // getDocumentos sorts by name, so the valid documents come back in that order.
    Documento[] validos = new Validador(home.getPath(), new CarpetaDoc("mensajes", mensajes.getPath()).getDocumentos()).getValidos();

    assertEquals(2, validos.length);
    assertEquals("X-GA-2.0-1.xml", validos[0].getFileSrc());
    assertEquals("X-GR-1.0-5.xml", validos[1].getFileSrc());
    String[] restantes = mensajes.list();
    Arrays.sort(restantes);
    assertArrayEquals(new String[] {"X-GA-2.0-1.xml", "X-GR-1.0-5.xml", "X-ZZ-1.0-7.xml"}, restantes);
    String[] invalidos = new File(home, "xml/invalidos").list();
    Arrays.sort(invalidos);
    assertArrayEquals(new String[] {"X-BL-1.0-6.xml", "X-GA-2.0-2.txt", "X-GA-2.0-3.xml", "X-GR-1.0-4.xml", "ga"}, invalidos);
    // Invalid files are moved as they are, not rewritten.
    assertTrue(HomePrueba.lee(new File(home, "xml/invalidos/X-GA-2.0-3.xml")).contains("<BL"));
  }
}
