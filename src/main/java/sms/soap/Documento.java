package sms.soap;

import ProcesadorDocumentos.XMLHelpers.AttrContainer;
import ProcesadorDocumentos.XMLHelpers.ContainerItem;
import ProcesadorDocumentos.XMLHelpers.documentWrapper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import sms.util.Util;

/**
 * Un archivo XML de una carpeta de SMS. El XML se lee en la primera llamada a getDocXML y se
 * conserva en memoria, con lo que se le agregue, hasta que el documento se mueve.
 */
public class Documento {
  private String fileSrc;
  private File archivo;
  private CarpetaDoc carpeta;
  private documentWrapper docXML = null;

  public Documento(File archivo, CarpetaDoc carpeta) {
    this.fileSrc = archivo.getName();
    this.archivo = archivo;
    this.carpeta = carpeta;
  }

  /**
   * El nombre que tenia el archivo en la carpeta donde se leyo.
   */
  public String getFileSrc() {
    return fileSrc;
  }

  public String getNombreArchivo() {
    return archivo.getName();
  }

  public File getArchivoOrigen() {
    return archivo;
  }

  public CarpetaDoc getCarpeta() {
    return carpeta;
  }

  boolean estaLeido() {
    return docXML != null;
  }

  void setUbicacion(File archivo, CarpetaDoc carpeta) {
    this.archivo = archivo;
    this.carpeta = carpeta;
  }

  public documentWrapper getDocXML() throws Exception {
    if (docXML == null) docXML = new documentWrapper(archivo);
    return docXML;
  }

  /**
   * El item de conf/tipos-documento.xml cuyo codigo es el tipo del documento, o null.
   */
  public TipoDocumento getTipoDocumento() throws Exception {
    documentWrapper tipos = new documentWrapper(new File(Util.getPATH() + Util.getSEPARADOR() + "conf" + Util.getSEPARADOR() + "tipos-documento.xml"));
    AttrContainer cnt = tipos.getContainer("tipos");
    for (int i = 0; cnt != null && i < cnt.size(); i++) {
      if (getDocXML().getDocType().equals(cnt.getItem(i).getAttribute("codigo"))) return new TipoDocumento(cnt.getItem(i));
    }
    return null;
  }

  /**
   * Agrega un item al contenedor control y devuelve el contenedor de detalles de ese item.
   */
  public AttrContainer agregaItemControl(String descripcion, String estado) throws Exception {
    AttrContainer control = getDocXML().getContainer("control");
    if (control == null) control = getDocXML().addContainer("control", "item-control");
    ContainerItem item = control.addItem();
    item.setAttribute("fecha", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()));
    item.setAttribute("descripcion", descripcion);
    if (estado != null) item.setAttribute("estado", estado);
    return item.addContainer("detalles", "detalle");
  }
}
