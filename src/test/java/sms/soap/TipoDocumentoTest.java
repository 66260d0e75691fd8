/*
 * Checks that siguienteNumero(false) only reads the next number, while the no-argument form
 * returns it and then advances.
 */
package sms.soap;

import static org.junit.Assert.assertEquals;

import ProcesadorDocumentos.XMLHelpers.documentWrapper;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TipoDocumentoTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void siguienteNumeroSoloAvanzaAlActualizar() throws Exception {
    File home = HomePrueba.crea(tmp.getRoot(), "http://localhost:1/");
    documentWrapper tipos = new documentWrapper(new File(home, "conf/tipos-documento.xml"));
    TipoDocumento tipo = new TipoDocumento(new Config(home.getPath()), tipos.getContainer("tipos").getItem(0));

    // Trace: read 1, read 1, take 1, take 2, read 3, take 3.
    assertEquals(1, tipo.siguienteNumero(false));
    assertEquals(1, tipo.siguienteNumero(false));
    assertEquals(1, tipo.siguienteNumero());
    assertEquals(2, tipo.siguienteNumero());
    assertEquals(3, tipo.siguienteNumero(false));
    assertEquals(3, tipo.siguienteNumero());
  }
}
