/*
 * Exercises ServidorSOAP against a ServidorAduana started for each test from stubs/datos, sending
 * documents from a temporary SMS home. The tests check login codes, query results and the replies
 * to errors. Result vectors hold their rows from index 1, and a failed call puts the string error
 * at index 0. Each expected size is therefore one more than the number of rows it counts.
 */
package sms.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ProcesadorDocumentos.XMLHelpers.documentWrapper;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import servidor.ServidorAduana;

public class ServidorSOAPTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private ServidorAduana aduana;
  private ServidorSOAP soap;
  private File home;

  @Before
  public void inicia() throws Exception {
    // Port 0 is passed, and the port the server reports is then used in every URL.
    aduana = ServidorAduana.inicia(0, new File(HomePrueba.REPO, "stubs/datos"));
    home = HomePrueba.crea(tmp.getRoot(), "http://localhost:" + aduana.getPuerto() + "/");
    // false sends directly; usaElProxy passes true and then sets the proxy host and port.
    soap = new ServidorSOAP("http://localhost:" + aduana.getPuerto() + "/", false);
  }

  @After
  public void detiene() {
    aduana.detiene();
  }

  private Documento envia(String usuario, String nombre, String xml) throws Exception {
    File f = new File(home, "mensajes/" + nombre);
    HomePrueba.escribe(f, xml);
    // No folder is given, since sending only needs the file.
    Documento doc = new Documento(f, null);
    soap.enviaDocumento(doc, usuario, usuario);
    return doc;
  }

  private static Object campo(Vector v, int fila, String nombre) {
    return ((Hashtable) v.get(fila)).get(nombre);
  }

  @Test
  public void validaUsuarios() {
    // Codes as the stub data answers them: 1 for a valid login, 0 for a wrong password and 3 for
    // the vencido account. The server-down test gets 2.
    assertEquals(1, soap.isUserValido("agente", "agente"));
    assertEquals(0, soap.isUserValido("agente", "otra"));
    assertEquals(3, soap.isUserValido("vencido", "vencido"));
    assertEquals("ALM-01", soap.isUserAlmacenista("almacen", "almacen"));
    assertEquals("false", soap.isUserAlmacenista("agente", "agente"));
    assertEquals("true", soap.isUserFiscalizador("fiscal", "fiscal"));
    assertEquals("false", soap.isUserFiscalizador("agente", "agente"));
  }

  @Test
  public void enviaYConsultaLosDocumentosDelUsuario() throws Exception {
    Documento ga = envia("agente", "X-GA-2.0-1.xml", "<GA version=\"2.0\" numero-referencia=\"1\" nmNave=\"Aurora\"/>");
    documentWrapper resp = soap.consultaDocumento(ga, "agente", "agente");
    assertEquals("Aprobado", resp.getAttribute("Estado"));
    assertEquals("tipo:bajar-documento", resp.getContainer("Detalles").getItem(0).getAttribute("valor"));
    // Copies the server id from the response into the in-memory XML, which getXMLDocumento needs
    // in order to fetch this document.
    ga.getDocXML().setLongAttribute("id-documento-servidor", resp.getLongAttribute("id-documento-servidor"));
    assertEquals("1", soap.getXMLDocumento("agente", "agente", ga).getAttribute("correlativo-parcial"));

    // A second plain send of reference 1, which is already approved, is rejected, and consulting
    // ga now reports that rejection.
    envia("agente", "X-GA-2.0-1.xml", "<GA version=\"2.0\" numero-referencia=\"1\"/>");
    resp = soap.consultaDocumento(ga, "agente", "agente");
    assertEquals("Rechazado", resp.getAttribute("Estado"));
    assertEquals("Error", resp.getContainer("Detalles").getItem(0).getAttribute("tipo"));
    envia("agente", "X-GA-2.0-1-M.xml", "<GA version=\"2.0\" numero-referencia=\"1\" tipo-accion=\"M\"/>");
    envia("agente", "X-BL-1.0-9.xml", "<BL version=\"1.0\" numero-referencia=\"9\"/>");
    // A GA sent by naviera is Desconocido when agente asks for it.
    assertEquals("Desconocido", soap.consultaDocumento(envia("naviera", "X-GA-2.0-5.xml",
        "<GA version=\"2.0\" numero-referencia=\"5\"/>"), "agente", "agente").getAttribute("Estado"));

    // Only one row comes back for GA 2.0 in this range: the approved M amendment.
    Vector v = soap.getDocsTramitados("agente", "agente", "01/01/2000", "31/12/2999", "GA", "2.0");
    assertEquals(2, v.size());
    assertEquals("Aprobado", campo(v, 1, "estado"));
    assertEquals("M", campo(v, 1, "tipoAccion"));
    // A range starting in 2999 holds no rows.
    assertEquals(1, soap.getDocsTramitados("agente", "agente", "01/01/2999", "", "", "").size());
    assertEquals(3, soap.getDocsTramitadosPorEstado("agente", "agente", "", "", "", "", "Aprobado").size());
    // The history of reference 1 holds three rows: first the send carrying nmNave, then the
    // rejected resend.
    v = soap.getDocTramitadoHist("agente", "agente", "1", "GA", "2.0");
    assertEquals(4, v.size());
    assertEquals("Aurora", campo(v, 1, "nmNave"));
    assertEquals("Rechazado", campo(v, 2, "estado"));
    v = soap.getDocTramitado("agente", "agente", "1", "GA", "2.0", "", "M");
    assertEquals("3", campo(v, 1, "idImagen"));
    assertTrue(soap.getDocsAprobados("agente", "agente", "1").contains("tipo-accion=\"M\""));
    assertTrue(soap.getDocsAprobadosxId("agente", "agente", "1", "1").contains("nmNave=\"Aurora\""));
    assertEquals("", soap.getDocsAprobadosxId("agente", "agente", "1", "2"));
    // The single rejection logged for reference 1 says it was already approved.
    v = soap.getDetLogDocsRechazados("agente", "agente", "1", "GA");
    assertEquals(2, v.size());
    assertTrue(((String) v.get(1)).contains("ya fue aprobado"));
    // naviera reads agente's rejections through the five-argument form, while its own
    // four-argument query holds no rows.
    assertEquals(2, soap.getDetLogDocsRechazados("naviera", "naviera", "agente", "", "").size());
    assertEquals(1, soap.getDetLogDocsRechazados("naviera", "naviera", "", "").size());
  }

  @Test
  public void consultasDeAlmacenFiscalizadorYManifiesto() throws Exception {
    envia("naviera", "X-MFTO-1.0-M1.xml", "<MFTO version=\"1.0\" numero-referencia=\"M1\"/>");
    envia("almacen", "X-GA-2.0-2.xml", "<GA version=\"2.0\" numero-referencia=\"2\" numero-manifiesto=\"M1\"/>");
    envia("agente", "X-GA-2.0-3.xml", "<GA version=\"2.0\" numero-referencia=\"3\" numero-manifiesto=\"M2\"/>");

    // ALM-01 is the code that isUserAlmacenista returns for almacen.
    Vector v = soap.getDocsTramitadosAlm("almacen", "almacen", "ALM-01", "", "", "GA", "");
    assertEquals(2, v.size());
    assertEquals("almacen", campo(v, 1, "usuario"));
    // The fiscalizador sees all three documents sent in this test; a user without that role gets
    // error.
    assertEquals(4, soap.getDocsTramitadosFISC("fiscal", "fiscal", "", "", "", "").size());
    assertEquals("error", soap.getDocsTramitadosFISC("agente", "agente", "", "", "", "").get(0));
    // Only the GA citing manifest M1 comes back, with the manifest's state and server id joined
    // in.
    v = soap.getDocsTramitadosxMF("almacen", "almacen", "2.0", "GA", "M1", "MFTO");
    assertEquals(2, v.size());
    assertEquals("M1", campo(v, 1, "mfto"));
    assertEquals("Aprobado", campo(v, 1, "estadoMF"));
    assertEquals("1", campo(v, 1, "idServMF"));
    // agente's GA cites M2, so agente gets no rows for M1.
    assertEquals(1, soap.getDocsTramitadosxMF("agente", "agente", "2.0", "GA", "M1", "MFTO").size());
    assertEquals("2", campo(soap.getDocsTramitadosALMxMF("almacen", "almacen", "2.0", "GA", "MFTO", "M1", "ALM-01"), 1, "nroRef"));
    // The fiscalizador finds agente's GA through M2 even though no M2 manifest was sent.
    assertEquals("3", campo(soap.getDocsTramitadosFISCxMF("fiscal", "fiscal", "2.0", "GA", "MFTO", "M2"), 1, "nroRef"));
  }

  @Test
  public void leeLosDatosDelServidor() {
    Vector v = soap.getDatosSoftware("agente", "agente", "SMS", "vigente");
    assertEquals(2, v.size());
    assertEquals("1", campo(v, 1, "nivel"));
    // Two IATA codes give two rows; LIM, the second code, is row 2.
    v = soap.getGlosasLocacionesIATA("agente", "agente", "SCL,LIM");
    assertEquals(3, v.size());
    assertEquals("Lima", campo(v, 2, "nombreciudad"));
    v = soap.getDatosEmisor("agente", "agente");
    assertEquals("76123456-7", campo(v, 1, "valorId"));
    // naviera's emisor record has no direccion, so the field reads null.
    assertEquals(null, campo(soap.getDatosEmisor("naviera", "naviera"), 1, "direccion"));
  }

  @Test
  public void respondeErrorConLoginInvalidoOSinServidor() throws Exception {
    assertEquals("error", soap.getDocsTramitados("agente", "mala", "", "", "", "").get(0));
    assertEquals("error", soap.getDocsAprobados("agente", "mala", "1"));
    Documento doc = envia("agente", "X-GA-2.0-1.xml", "<GA version=\"2.0\" numero-referencia=\"1\"/>");
    assertEquals("Error", soap.consultaDocumento(doc, "agente", "mala").getAttribute("Estado"));
    // With the server stopped, each call returns its own failure value instead of throwing.
    aduana.detiene();
    assertEquals(2, soap.isUserValido("agente", "agente"));
    assertEquals("-1", soap.isUserAlmacenista("almacen", "almacen"));
    assertEquals("error", soap.getDatosEmisor("agente", "agente").get(0));
  }

  @Test
  public void usaElProxy() throws Exception {
    // The .invalid domain is reserved and never resolves, so a successful login shows the request
    // went through the proxy at the test server's port.
    ServidorSOAP porProxy = new ServidorSOAP("http://aduana.invalid/", true);
    porProxy.setProxyHost("localhost");
    porProxy.setProxyPort(String.valueOf(aduana.getPuerto()));
    assertEquals(1, porProxy.isUserValido("agente", "agente"));
  }
}
