/*
 * Runs Start end to end against a ServidorAduana on a temporary SMS home, logged in as agente. The
 * tests check which xml/ subfolder each file ends in and what was written into it. Each new
 * Start() here runs and returns, so a second call acts as a second cycle over what the first one
 * left behind.
 */
package sms.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import servidor.ServidorAduana;

public class StartTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private ServidorAduana aduana;
  private File home;

  @Before
  public void inicia() throws Exception {
    aduana = ServidorAduana.inicia(0, new File(HomePrueba.REPO, "stubs/datos"));
    home = HomePrueba.crea(tmp.getRoot(), "http://localhost:" + aduana.getPuerto() + "/");
    configura("usuario=\"usuario\"", "usuario=\"agente\"");
    configura("password=\"password\"", "password=\"agente\"");
    // time is set to -1 both in the file and in Start's static field; with that setting each new
    // Start() in these tests returns.
    configura("time=\"5\"", "time=\"-1\"");
    Start.sms_home = home.getPath();
    Start.time = -1;
    Start.use_proxy = false;
  }

  @After
  public void detiene() {
    aduana.detiene();
  }

  /**
   * The text must match privados.xml exactly, because String.replace silently changes nothing when
   * it finds no match.
   */
  private void configura(String antes, String despues) throws Exception {
    File privados = new File(home, "conf/privados.xml");
    HomePrueba.escribe(privados, HomePrueba.lee(privados).replace(antes, despues));
  }

  private String lee(String ruta) throws Exception {
    return HomePrueba.lee(new File(home, ruta));
  }

  private void deja(String ruta, String xml) throws Exception {
    HomePrueba.escribe(new File(home, ruta), xml);
  }

  @Test
  public void archivaCadaDocumentoEnDosCiclos() throws Exception {
    // Inputs: two valid documents, a .txt file, a file named GA that holds BL, and BL-4 both in
    // mensajes and in xml/pendientes.
    deja("mensajes/X-GA-2.0-1.xml", "<GA version=\"2.0\" numero-referencia=\"1\" nmNave=\"Aurora\"/>");
    deja("mensajes/X-GR-1.0-7.xml", "<GR version=\"1.0\" numero-guia=\"7\"/>");
    deja("mensajes/X-GA-2.0-2.txt", "<GA version=\"2.0\" numero-referencia=\"2\"/>");
    deja("mensajes/X-GA-2.0-3.xml", "<BL version=\"1.0\" numero-referencia=\"3\"/>");
    deja("mensajes/X-BL-1.0-4.xml", "<BL version=\"1.0\" numero-referencia=\"4\"/>");
    deja("xml/pendientes/X-BL-1.0-4.xml", "<BL version=\"1.0\" numero-referencia=\"4\"/>");
    new Start();

    assertTrue(lee("conf/emisor.xml").contains("valorId=\"76123456-7\""));
    // The approved GA is archived with the sender id, server id, correlativo, acceptance date,
    // control item, state and versiones added to its XML.
    String ga = lee("xml/terminados/X-GA-2.0-1.xml");
    assertTrue(ga.contains("id-sender=\"SMS_CL-1.0.0\""));
    assertTrue(ga.contains("id-documento-servidor=\"1\""));
    assertTrue(ga.contains("correlativo-parcial=\"1\""));
    assertTrue(ga.contains("fecha-aceptacion="));
    assertTrue(ga.contains("descripcion=\"Enviado al servidor SNA\""));
    assertTrue(ga.contains("estado=\"Aprobado\""));
    assertTrue(ga.contains("<versiones>"));
    assertTrue(lee("xml/respuestas/respuesta-1-X-GA-2.0-1.xml").contains("Estado=\"Aprobado\""));
    // After one cycle the GR is in enviados, with id-sender added.
    assertTrue(lee("xml/enviados/X-GR-1.0-7.xml").contains("id-sender="));
    // Only the .txt file and the GA-named file holding BL are invalid.
    assertEquals(2, new File(home, "xml/invalidos").list().length);
    assertTrue(new File(home, "xml/invalidos/X-GA-2.0-3.xml").exists());
    // The mensajes copy of BL-4 goes to duplicados, and the pending copy, not yet known to the
    // server, goes to desconocidos.
    assertTrue(new File(home, "xml/duplicados/X-BL-1.0-4.xml").exists());
    assertTrue(lee("xml/desconocidos/X-BL-1.0-4.xml").contains("Documento Desconocido"));
    assertEquals(0, new File(home, "xml/pendientes").list().length);

    // In the second cycle a resend of reference 1 is rejected, and the BL-4 left in desconocidos
    // ends in terminados.
    deja("mensajes/X-GA-2.0-1.xml", "<GA version=\"2.0\" numero-referencia=\"1\"/>");
    new Start();

    assertTrue(lee("xml/rechazados/X-GA-2.0-1.xml").contains("estado=\"Rechazado\""));
    assertTrue(lee("xml/respuestas/respuesta-2-X-GA-2.0-1.xml").contains("ya fue aprobado"));
    assertTrue(lee("xml/terminados/X-BL-1.0-4.xml").contains("id-documento-servidor="));
    assertEquals(0, new File(home, "xml/desconocidos").list().length);
  }

  @Test
  public void rechazaUnaClaveInvalida() throws Exception {
    // The server refuses this password, so Start prints the login error and never writes
    // emisor.xml; Util.creaEmisorConf also writes nothing for a vector holding error.
    configura("password=\"agente\"", "password=\"mala\"");
    PrintStream out = System.out;
    ByteArrayOutputStream salida = new ByteArrayOutputStream();
    // Captures System.out to read the message; the finally block restores it even if Start throws.
    System.setOut(new PrintStream(salida));
    try {
      new Start();
    } finally {
      System.setOut(out);
    }
    assertTrue(salida.toString().contains("Usuario o Password invalido"));
    assertFalse(new File(home, "conf/emisor.xml").exists());
  }

  @Test
  public void escribeElLogYEnviaPorElProxy() throws Exception {
    // A second server loaded with the same data acts as the proxy.
    ServidorAduana proxy = ServidorAduana.inicia(0, new File(HomePrueba.REPO, "stubs/datos"));
    try {
      configura("log=\"false\"", "log=\"true\"");
      configura("use-proxy=\"false\"", "use-proxy=\"true\" host-proxy=\"localhost\" port-proxy=\"" + proxy.getPuerto() + "\"");
      deja("mensajes/X-GA-2.0-1.xml", "<GA version=\"2.0\" numero-referencia=\"1\"/>");
      // Called through main, so the settings come from privados.xml, where use-proxy is now true.
      Start.main(new String[0]);

      assertTrue(lee("sms.log").contains("Sistema de Mensajeria por SOAP"));
      assertTrue(lee("sms.log").contains("Enviando a SNA archivo: X-GA-2.0-1.xml"));
      assertTrue(new File(home, "xml/terminados/X-GA-2.0-1.xml").exists());
      // The direct server has no rows and the proxy server has one, so the document went only
      // through the proxy.
      ServidorSOAP directo = new ServidorSOAP("http://localhost:" + aduana.getPuerto() + "/", false);
      assertEquals(1, directo.getDocsTramitados("agente", "agente", "", "", "", "").size());
      ServidorSOAP alProxy = new ServidorSOAP("http://localhost:" + proxy.getPuerto() + "/", false);
      assertEquals(2, alProxy.getDocsTramitados("agente", "agente", "", "", "", "").size());
    } finally {
      proxy.detiene();
    }
  }
}
