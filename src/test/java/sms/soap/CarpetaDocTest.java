/*
 * Checks CarpetaDoc.mueveDocumento with two origin files whose names are already taken in the
 * destination. The first is read and extended in memory, then moved with overwrite. The second is
 * never read and is moved without overwrite.
 */
package sms.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CarpetaDocTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void mueveElXmlEnMemoriaYRespetaLosNombresOcupados() throws Exception {
    File home = tmp.getRoot();
    CarpetaDoc origen = new CarpetaDoc("origen", home + "/origen");
    CarpetaDoc destino = new CarpetaDoc("destino", home + "/destino");
    HomePrueba.escribe(new File(home, "origen/X-GA-2.0-1.xml"), "<GA version=\"2.0\" numero-referencia=\"1\"/>");
    HomePrueba.escribe(new File(home, "origen/X-GA-2.0-2.xml"), "<GA version=\"2.0\" numero-referencia=\"2\"/>");
    HomePrueba.escribe(new File(home, "destino/X-GA-2.0-1.xml"), "<viejo/>");
    HomePrueba.escribe(new File(home, "destino/X-GA-2.0-2.xml"), "<viejo/>");
    // getDocumentos sorts by name, so docs[0] is X-GA-2.0-1.xml and docs[1] is X-GA-2.0-2.xml.
    Documento[] docs = origen.getDocumentos();

    // Loads the XML and adds a control item, so the move must write the in-memory document instead
    // of copying the file.
    docs[0].agregaItemControl("Enviado", "OK");
    destino.mueveDocumento(docs[0], true);
    // Without overwrite the taken name gets the prefix 1-, the old destination file stays as it
    // was, and the unread document is copied byte for byte.
    destino.mueveDocumento(docs[1]);

    assertEquals(0, origen.getDocumentos().length);
    assertTrue(HomePrueba.lee(new File(home, "destino/X-GA-2.0-1.xml")).contains("descripcion=\"Enviado\""));
    assertEquals("<viejo/>", HomePrueba.lee(new File(home, "destino/X-GA-2.0-2.xml")));
    assertTrue(HomePrueba.lee(new File(home, "destino/1-X-GA-2.0-2.xml")).contains("numero-referencia=\"2\""));
    assertEquals("1-X-GA-2.0-2.xml", docs[1].getNombreArchivo());
    // getFileSrc keeps the name from the origin folder, while getNombreArchivo follows the move.
    assertEquals("X-GA-2.0-2.xml", docs[1].getFileSrc());
    assertEquals(destino, docs[1].getCarpeta());
    assertFalse(new File(home, "origen/X-GA-2.0-2.xml").exists());
  }
}
