/*
 * Reemplazo minimo de la biblioteca externa ProcesadorDocumentos.XMLHelpers, que no se puede
 * obtener: un elemento XML (DOM) cuyos atributos son los del item y cuyos hijos son sus
 * contenedores. Solo tiene los miembros que SMS usa.
 */
package ProcesadorDocumentos.XMLHelpers;

import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ContainerItem {
  protected Element elemento;

  ContainerItem(Element elemento) {
    this.elemento = elemento;
  }

  public String getAttribute(String nombre) {
    return elemento.hasAttribute(nombre) ? elemento.getAttribute(nombre) : null;
  }

  public boolean existAttribute(String nombre) {
    return elemento.hasAttribute(nombre);
  }

  public void setAttribute(String nombre, String valor) {
    if (valor == null) elemento.removeAttribute(nombre);
    else elemento.setAttribute(nombre, valor);
  }

  public Long getLongAttribute(String nombre) {
    String valor = getAttribute(nombre);
    return valor == null ? null : Long.valueOf(valor.trim());
  }

  public void setLongAttribute(String nombre, Long valor) {
    setAttribute(nombre, valor == null ? null : valor.toString());
  }

  public Properties getAttributes() {
    Properties prop = new Properties();
    NamedNodeMap atributos = elemento.getAttributes();
    for (int i = 0; i < atributos.getLength(); i++) {
      prop.setProperty(atributos.item(i).getNodeName(), atributos.item(i).getNodeValue());
    }
    return prop;
  }

  public boolean existContainer(String nombre) {
    return hijo(nombre) != null;
  }

  public AttrContainer getContainer(String nombre) {
    Element cnt = hijo(nombre);
    return cnt == null ? null : new AttrContainer(cnt, null);
  }

  public AttrContainer addContainer(String nombre, String nombreItem) {
    Element cnt = elemento.getOwnerDocument().createElement(nombre);
    elemento.appendChild(cnt);
    return new AttrContainer(cnt, nombreItem);
  }

  Element hijo(String nombre) {
    for (Node n = elemento.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && n.getNodeName().equals(nombre)) return (Element) n;
    }
    return null;
  }
}
