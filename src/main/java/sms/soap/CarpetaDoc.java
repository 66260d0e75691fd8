package sms.soap;

import java.io.File;
import java.util.Arrays;

import sms.util.Util;

/**
 * Una carpeta de documentos de SMS; se crea si no existe.
 */
public class CarpetaDoc {
  private String path;

  public CarpetaDoc(String nombre, String path) {
    this.path = path;
    new File(path).mkdirs();
  }

  public String getPath() {
    return path;
  }

  /**
   * Un documento por archivo, ordenados por nombre.
   */
  public Documento[] getDocumentos() {
    File[] archivos = new File(path).listFiles();
    if (archivos == null) return new Documento[0];
    Arrays.sort(archivos);
    Documento[] docs = new Documento[archivos.length];
    int n = 0;
    for (int i = 0; i < archivos.length; i++) {
      if (archivos[i].isFile()) docs[n++] = new Documento(archivos[i], this);
    }
    return Arrays.copyOf(docs, n);
  }

  public void mueveDocumento(Documento doc) throws Exception {
    mueveDocumento(doc, false);
  }

  /**
   * Mueve el documento a esta carpeta con su nombre: el XML como esta en memoria si ya se leyo,
   * si no el archivo tal cual. Si el nombre esta ocupado se reemplaza cuando sobrescribe, si no
   * el documento toma el primer nombre libre "n-nombre".
   */
  public void mueveDocumento(Documento doc, boolean sobrescribe) throws Exception {
    File origen = doc.getArchivoOrigen().getCanonicalFile();
    File destino = new File(path, doc.getNombreArchivo()).getCanonicalFile();
    for (int n = 1; !sobrescribe && destino.exists() && !destino.equals(origen); n++) {
      destino = new File(path, n + "-" + doc.getNombreArchivo()).getCanonicalFile();
    }
    if (doc.estaLeido()) doc.getDocXML().saveToFile(destino);
    else if (!destino.equals(origen)) Util.newFile(origen.getPath(), destino.getPath());
    if (!destino.equals(origen)) origen.delete();
    doc.setUbicacion(destino, this);
  }
}
