/*
 * Reemplazo minimo de la biblioteca externa ProcesadorDocumentos.XMLHelpers, que no se puede
 * obtener: un contenedor es un elemento XML cuyos hijos son sus items, todos con el mismo nombre.
 */
package ProcesadorDocumentos.XMLHelpers;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AttrContainer {
  private Element elemento;
  private String nombreItem;

  AttrContainer(Element elemento, String nombreItem) {
    this.elemento = elemento;
    this.nombreItem = nombreItem;
  }

  private Vector items() {
    Vector items = new Vector();
    for (Node n = elemento.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element) items.add(new ContainerItem((Element) n));
    }
    return items;
  }

  public int size() {
    return items().size();
  }

  public ContainerItem getItem(int i) {
    return (ContainerItem) items().get(i);
  }

  public Enumeration getItems() {
    return items().elements();
  }

  public ContainerItem addItem() {
    if (nombreItem == null) {
      // Un contenedor leido toma el nombre de sus items existentes.
      nombreItem = size() > 0 ? getItem(0).elemento.getNodeName() : "item";
    }
    Element item = elemento.getOwnerDocument().createElement(nombreItem);
    elemento.appendChild(item);
    return new ContainerItem(item);
  }
}
