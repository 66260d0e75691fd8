package sms.util;

import ProcesadorDocumentos.XMLHelpers.documentWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import sms.soap.Documento;

/**
 * Rutas, datos fijos del cliente y operaciones de archivos comunes a SMS.
 */
public class Util {

  /**
   * El directorio de trabajo, que es el SMS home desde donde se inicia el programa.
   */
  public static String getPATH() {
    return System.getProperty("user.dir");
  }

  public static String getSEPARADOR() {
    return File.separator;
  }

  public static String getServiceName() {
    return "soap/servlet/rpcrouter";
  }

  public static String getUri() {
    return "urn:sms";
  }

  public static String getNivel() {
    return "1";
  }

  public static String getMod() {
    return "0";
  }

  public static String getCorr() {
    return "0";
  }

  /**
   * Agrega la linea al final de sms.log.
   */
  public static void creaLog(String s) {
    try {
      FileWriter fw = new FileWriter(getPATH() + getSEPARADOR() + "sms.log", true);
      fw.write(s + System.getProperty("line.separator"));
      fw.close();
    } catch (Exception e) {
      System.err.println("Error escribiendo log: " + e.getMessage());
    }
  }

  public static void newFile(String origen, String destino) throws Exception {
    InputStream in = new FileInputStream(origen);
    OutputStream out = new FileOutputStream(destino);
    try {
      byte[] buf = new byte[4096];
      int n;
      while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
    } finally {
      in.close();
      out.close();
    }
  }

  public static boolean deleteFile(String path) {
    return new File(path).delete();
  }

  /**
   * Borra los archivos que quedan en la carpeta dir del SMS home.
   */
  public static void cleanDir(String dir) {
    File[] archivos = new File(getPATH() + getSEPARADOR() + dir).listFiles();
    if (archivos == null) return;
    for (int i = 0; i < archivos.length; i++) {
      if (archivos[i].isFile()) archivos[i].delete();
    }
  }

  /**
   * Escribe conf/emisor.xml con el primer registro de getDatosEmisor; sin registro, o ante un
   * error, el archivo queda como estaba.
   */
  public static void creaEmisorConf(Vector datos) throws Exception {
    if (datos == null || datos.contains("error") || datos.size() < 2) return;
    Hashtable reg = (Hashtable) datos.get(1);
    documentWrapper emisor = new documentWrapper("emisor", "1.0");
    for (Enumeration e = reg.keys(); e.hasMoreElements(); ) {
      String nombre = (String) e.nextElement();
      emisor.setAttribute(nombre, (String) reg.get(nombre));
    }
    emisor.saveToFile(new File(getPATH() + getSEPARADOR() + "conf" + getSEPARADOR() + "emisor.xml"));
  }

  /**
   * El atributo de referencia de un tipo de documento: numero-guia en los GR y
   * numero-referencia en los demas, como en el envio.
   */
  public static String getMarcaReferencia(String tipo) {
    return tipo.equals("GR") ? "numero-guia" : "numero-referencia";
  }

  /**
   * "SMS-" + tipo + "-" + version + "-" + referencia + ".xml".
   */
  public static String creaNmArchivo(Documento doc) throws Exception {
    documentWrapper xml = doc.getDocXML();
    return "SMS-" + xml.getDocType() + "-" + xml.getAttribute("version") + "-" + xml.getAttribute(getMarcaReferencia(xml.getDocType())) + ".xml";
  }
}
