/*
 * Reemplazo minimo de la biblioteca externa ProcesadorDocumentos.XMLHelpers, que no se puede
 * obtener: un documento XML cuyo elemento raiz da el tipo (nombre) y la version (atributo
 * "version"). Los contenedores "control" y "versiones" no son datos del documento.
 */
package ProcesadorDocumentos.XMLHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class documentWrapper extends ContainerItem {
  private boolean versionando = false;

  public documentWrapper(String xml) throws Exception {
    super(constructor().parse(new InputSource(new StringReader(xml))).getDocumentElement());
  }

  public documentWrapper(File archivo) throws Exception {
    super(constructor().parse(archivo).getDocumentElement());
  }

  public documentWrapper(String tipo, String version) throws Exception {
    super(constructor().newDocument().createElement(tipo));
    elemento.getOwnerDocument().appendChild(elemento);
    elemento.setAttribute("version", version);
  }

  private static DocumentBuilder constructor() throws Exception {
    return DocumentBuilderFactory.newInstance().newDocumentBuilder();
  }

  private static boolean esDato(Node n) {
    return !n.getNodeName().equals("control") && !n.getNodeName().equals("versiones");
  }

  public String getDocType() {
    return elemento.getNodeName();
  }

  public void activateVersionning() {
    versionando = true;
  }

  /**
   * El XML sin los contenedores control y versiones, o "" cuando el documento no tiene datos.
   */
  public String toXMLOnlyData() throws Exception {
    Element copia = (Element) elemento.cloneNode(true);
    boolean datos = elemento.getAttributes().getLength() > (existAttribute("version") ? 1 : 0);
    for (Node n = copia.getFirstChild(); n != null; ) {
      Node sig = n.getNextSibling();
      if (n instanceof Element) {
        if (esDato(n)) datos = true;
        else copia.removeChild(n);
      }
      n = sig;
    }
    return datos ? escribe(copia) : "";
  }

  /**
   * Reemplaza los datos de este documento por los de otro, conservando control y versiones.
   */
  public void setXMLOnlyData(documentWrapper otro) throws Exception {
    if (versionando) {
      AttrContainer versiones = getContainer("versiones");
      if (versiones == null) versiones = addContainer("versiones", "version");
      ContainerItem version = versiones.addItem();
      version.setAttribute("fecha", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()));
      version.setAttribute("xml", toXMLOnlyData());
    }
    while (elemento.getAttributes().getLength() > 0) {
      elemento.removeAttributeNode((org.w3c.dom.Attr) elemento.getAttributes().item(0));
    }
    for (Node n = elemento.getFirstChild(); n != null; ) {
      Node sig = n.getNextSibling();
      if (!(n instanceof Element) || esDato(n)) elemento.removeChild(n);
      n = sig;
    }
    Document doc = elemento.getOwnerDocument();
    Element fuente = otro.elemento;
    for (int i = 0; i < fuente.getAttributes().getLength(); i++) {
      elemento.setAttributeNode((org.w3c.dom.Attr) doc.importNode(fuente.getAttributes().item(i), true));
    }
    for (Node n = fuente.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && esDato(n)) elemento.appendChild(doc.importNode(n, true));
    }
  }

  public void saveToFile(File archivo) throws Exception {
    elemento.getOwnerDocument().setXmlStandalone(true);
    FileOutputStream salida = new FileOutputStream(archivo);
    try {
      transformador(false).transform(new DOMSource(elemento.getOwnerDocument()), new StreamResult(salida));
    } finally {
      salida.close();
    }
  }

  public String toString() {
    try {
      return escribe(elemento);
    } catch (Exception e) {
      return "";
    }
  }

  private static String escribe(Node nodo) throws Exception {
    StringWriter sw = new StringWriter();
    transformador(true).transform(new DOMSource(nodo), new StreamResult(sw));
    return sw.toString();
  }

  private static Transformer transformador(boolean sinDeclaracion) throws Exception {
    Transformer t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
    t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, sinDeclaracion ? "yes" : "no");
    return t;
  }
}
