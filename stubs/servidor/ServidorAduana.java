/*
 * Stand-in del servidor SOAP de aduanas, que no se puede obtener: un servidor pequeno que atiende
 * en /soap/servlet/rpcrouter los metodos que llama sms.soap.ServidorSOAP. Responde a partir de
 * los documentos que recibe (en memoria, mientras corre) y de los archivos de datos de su carpeta
 * (usuarios.xml, software.xml, iata.xml).
 * Uso: java -cp target/sms-1.0.jar servidor.ServidorAduana <puerto> [carpeta de datos]
 */
package servidor;

import ProcesadorDocumentos.XMLHelpers.AttrContainer;
import ProcesadorDocumentos.XMLHelpers.ContainerItem;
import ProcesadorDocumentos.XMLHelpers.documentWrapper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.soap.Constants;
import org.apache.soap.Fault;
import org.apache.soap.SOAPException;
import org.apache.soap.encoding.SOAPMappingRegistry;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.Response;
import org.apache.soap.rpc.SOAPContext;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ServidorAduana implements HttpHandler {
  /** Campos de una fila que se toman del atributo del mismo nombre del documento guardado. */
  private static final String[] CAMPOS_DOC = {"nroRefOrig", "nmNave", "situacion", "codEstado",
      "fcEfectiva", "tpOperacion", "mfto", "fcAceptacionMF", "idServMF", "estadoMF"};
  private static final String[] CAMPOS_EMISOR = {"nombre", "nacionalidad", "tpId", "valorId",
      "direccion", "cdPais"};

  /** Un envio de un documento (tipo + referencia + usuario). */
  static class Imagen {
    String tipo, ref, usuario, fecha, estado, mensaje = "", fcAceptacion = "", tipoAccion;
    long idServ;
    int idImagen;
    documentWrapper doc;
  }

  private File datos;
  private Vector imagenes = new Vector();
  private HttpServer http;

  public static ServidorAduana inicia(int puerto, File datos) throws Exception {
    ServidorAduana s = new ServidorAduana();
    s.datos = datos;
    s.http = HttpServer.create(new InetSocketAddress(puerto), 0);
    s.http.createContext("/soap/servlet/rpcrouter", s);
    s.http.start();
    return s;
  }

  public int getPuerto() {
    return http.getAddress().getPort();
  }

  public void detiene() {
    http.stop(0);
  }

  public static void main(String[] args) throws Exception {
    ServidorAduana s = inicia(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs/datos"));
    System.out.println("Servidor de aduanas (stand-in) en http://localhost:" + s.getPuerto() + "/soap/servlet/rpcrouter");
  }

  public void handle(HttpExchange ex) {
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(true);
      Element body = (Element) f.newDocumentBuilder().parse(ex.getRequestBody())
          .getElementsByTagNameNS("*", "Body").item(0);
      Element llamada = primerHijo(body);
      Hashtable p = new Hashtable();
      for (Node n = llamada.getFirstChild(); n != null; n = n.getNextSibling()) {
        if (n instanceof Element) p.put(n.getLocalName(), n.getTextContent());
      }
      String metodo = llamada.getLocalName();
      SOAPContext ctx = new SOAPContext();
      Response resp;
      try {
        Object valor = atiende(metodo, p);
        resp = new Response(llamada.getNamespaceURI(), metodo, new Parameter("return",
            valor instanceof byte[] ? byte[].class : String.class, valor, null), null, null,
            Constants.NS_URI_SOAP_ENC, ctx);
      } catch (Exception e) {
        resp = new Response(llamada.getNamespaceURI(), metodo, new Fault(new SOAPException(
            Constants.FAULT_CODE_SERVER, e.getMessage())), null, null, Constants.NS_URI_SOAP_ENC, ctx);
      }
      StringWriter sw = new StringWriter();
      resp.buildEnvelope().marshall(sw, new SOAPMappingRegistry(), ctx);
      byte[] salida = sw.toString().getBytes("UTF-8");
      ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
      ex.sendResponseHeaders(200, salida.length);
      OutputStream os = ex.getResponseBody();
      os.write(salida);
      os.close();
    } catch (Exception e) {
      e.printStackTrace();
      ex.close();
    }
  }

  private static Element primerHijo(Element e) {
    Node n = e.getFirstChild();
    while (!(n instanceof Element)) n = n.getNextSibling();
    return (Element) n;
  }

  private static String hoy() {
    return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
  }

  /** El primer parametro presente de los nombres dados. */
  private static String param(Hashtable p, String... nombres) {
    for (int i = 0; i < nombres.length; i++) {
      if (p.get(nombres[i]) != null) return (String) p.get(nombres[i]);
    }
    return null;
  }

  /** Un parametro ausente o vacio no filtra. */
  private static boolean coincide(Hashtable p, String nombre, String valor) {
    String filtro = (String) p.get(nombre);
    return filtro == null || filtro.equals("") || filtro.equals(valor);
  }

  private Vector registros(String archivo) throws Exception {
    AttrContainer cnt = new documentWrapper(new File(datos, archivo)).getContainer("Registros");
    Vector v = new Vector();
    for (Enumeration e = cnt.getItems(); e.hasMoreElements(); ) v.add(e.nextElement());
    return v;
  }

  private ContainerItem usuario(String login) throws Exception {
    Vector us = registros("usuarios.xml");
    for (int i = 0; i < us.size(); i++) {
      ContainerItem u = (ContainerItem) us.get(i);
      if (u.getAttribute("login").equals(login)) return u;
    }
    return null;
  }

  /** El usuario de la llamada, o null si no existe, la clave no coincide o no esta vigente. */
  private ContainerItem valida(Hashtable p) throws Exception {
    ContainerItem u = usuario(param(p, "user", "login", "User"));
    if (u == null || !u.getAttribute("clave").equals(param(p, "pwd", "clave", "Pwd"))
        || !u.getAttribute("vigente").equals("si")) return null;
    return u;
  }

  private ContainerItem login(Hashtable p) throws Exception {
    ContainerItem u = valida(p);
    if (u == null) throw new Exception("Usuario o clave invalidos");
    return u;
  }

  private void fiscalizador(Hashtable p) throws Exception {
    if (!login(p).getAttribute("fiscalizador").equals("si")) throw new Exception("El usuario no es fiscalizador");
  }

  /** La ultima imagen del documento, de cualquier usuario cuando usuario es null. */
  private Imagen ultima(String tipo, String ref, String usuario) {
    for (int i = imagenes.size() - 1; i >= 0; i--) {
      Imagen im = (Imagen) imagenes.get(i);
      if (im.tipo.equals(tipo) && im.ref.equals(ref) && (usuario == null || im.usuario.equals(usuario))) return im;
    }
    return null;
  }

  private Imagen imagen(String idServ, String idImagen, boolean aprobada) {
    for (int i = imagenes.size() - 1; i >= 0; i--) {
      Imagen im = (Imagen) imagenes.get(i);
      if (String.valueOf(im.idServ).equals(idServ) && (idImagen == null || String.valueOf(im.idImagen).equals(idImagen))
          && (!aprobada || im.estado.equals("Aprobado"))) return im;
    }
    return null;
  }

  private Object atiende(String metodo, Hashtable p) throws Exception {
    if (metodo.equals("validaUser")) {
      ContainerItem u = usuario(param(p, "user"));
      if (u == null || !u.getAttribute("clave").equals(param(p, "pwd"))) return "false";
      return u.getAttribute("vigente").equals("si") ? "true" : "op_no_vigente";
    }
    if (metodo.equals("validaAlmacenista")) {
      ContainerItem u = valida(p);
      return u == null || u.getAttribute("almacen").equals("") ? "false" : u.getAttribute("almacen");
    }
    if (metodo.equals("validaFiscalizador")) {
      ContainerItem u = valida(p);
      return String.valueOf(u != null && u.getAttribute("fiscalizador").equals("si"));
    }
    if (metodo.equals("getDocQueueStatus")) return estado(p);
    String login = login(p).getAttribute("login");
    if (metodo.equals("enviaDocumento")) return recibe(login, param(p, "numeroReferencia"), param(p, "xml"));
    if (metodo.equals("getXMLDocumento")) {
      Imagen im = imagen(param(p, "Id"), null, false);
      if (im != null) return im.doc.toString();
      documentWrapper error = new documentWrapper("error", "1.0");
      error.setAttribute("Mensaje", "No existe el documento " + param(p, "Id"));
      return error.toString();
    }
    if (metodo.equals("getDocsTramitadosxFecha") || metodo.equals("getDocsTramitadosxEstado")
        || metodo.equals("getDocsTramitadosxMF")) return lista(p, login, null, false);
    if (metodo.equals("getDocTramitadoHist") || metodo.equals("getDocTramitadoxNro")) return lista(p, login, null, true);
    if (metodo.equals("getDocsTramitadosAlm") || metodo.equals("getDocsTramitadosALMxMF")) return lista(p, null, param(p, "idAlm"), false);
    if (metodo.equals("getDocsTramitadosFISCxFecha") || metodo.equals("getDocsTramitadosFISCxMF")) {
      fiscalizador(p);
      return lista(p, null, null, false);
    }
    if (metodo.equals("getXMLDocAprobado") || metodo.equals("getXMLDocAprobadoxId")) {
      Imagen im = imagen(param(p, "idServ"), param(p, "idDoc"), true);
      return im == null ? new byte[0] : comprime(im.doc);
    }
    if (metodo.equals("getLogDocRechazado") || metodo.equals("getLogDocRechazadoxUsuario")) {
      String usuario = p.get("usuario") != null ? param(p, "usuario") : login;
      StringBuffer log = new StringBuffer();
      for (int i = 0; i < imagenes.size(); i++) {
        Imagen im = (Imagen) imagenes.get(i);
        if (im.estado.equals("Rechazado") && im.usuario.equals(usuario) && coincide(p, "nroRef", im.ref) && coincide(p, "tpDoc", im.tipo)) {
          log.append(log.length() > 0 ? "###" : "").append(im.mensaje);
        }
      }
      return log.toString();
    }
    documentWrapper resp = new documentWrapper("consulta", "1.0");
    AttrContainer reg = resp.addContainer("Registros", "registro");
    if (metodo.equals("getInfoEmisor")) {
      ContainerItem u = usuario(login);
      ContainerItem fila = reg.addItem();
      for (int i = 0; i < CAMPOS_EMISOR.length; i++) fila.setAttribute(CAMPOS_EMISOR[i], u.getAttribute(CAMPOS_EMISOR[i]));
    } else if (metodo.equals("getVersionSMDT") || metodo.equals("getGlosasIATA")) {
      Vector datos = registros(metodo.equals("getVersionSMDT") ? "software.xml" : "iata.xml");
      String codigos = "," + (p.get("codigosIATA") == null ? "" : param(p, "codigosIATA").replace(" ", "")) + ",";
      for (int i = 0; i < datos.size(); i++) {
        ContainerItem d = (ContainerItem) datos.get(i);
        if (coincide(p, "codSoft", d.getAttribute("codSoft")) && coincide(p, "estado", d.getAttribute("estado"))
            && (p.get("codigosIATA") == null || codigos.indexOf("," + d.getAttribute("valor") + ",") >= 0)) {
          ContainerItem fila = reg.addItem();
          for (Enumeration e = d.getAttributes().keys(); e.hasMoreElements(); ) {
            String n = (String) e.nextElement();
            fila.setAttribute(n, d.getAttribute(n));
          }
        }
      }
    } else {
      throw new Exception("Metodo desconocido: " + metodo);
    }
    return comprime(resp);
  }

  /**
   * Guarda un envio. Se rechaza cuando el documento ya tiene una imagen aprobada y el nuevo no es
   * una modificacion (M) ni una anulacion (A); si no, se aprueba.
   */
  private String recibe(String login, String ref, String xml) throws Exception {
    Imagen im = new Imagen();
    im.doc = new documentWrapper(xml);
    im.tipo = im.doc.getDocType();
    im.ref = ref;
    im.usuario = login;
    im.fecha = hoy();
    im.idImagen = imagenes.size() + 1;
    im.tipoAccion = im.doc.existAttribute("tipo-accion") ? im.doc.getAttribute("tipo-accion") : "";
    Imagen anterior = ultima(im.tipo, ref, login);
    long docs = 0;
    int aprobadas = 0;
    boolean tieneAprobada = false;
    for (int i = 0; i < imagenes.size(); i++) {
      Imagen otra = (Imagen) imagenes.get(i);
      if (ultima(otra.tipo, otra.ref, otra.usuario) == otra) docs++;
      if (otra.estado.equals("Aprobado") && otra.tipo.equals(im.tipo)) {
        if (otra.usuario.equals(login)) aprobadas++;
        if (otra.ref.equals(ref)) tieneAprobada = true;
      }
    }
    im.idServ = anterior != null ? anterior.idServ : docs + 1;
    if (tieneAprobada && !im.tipoAccion.equals("M") && !im.tipoAccion.equals("A")) {
      im.estado = "Rechazado";
      im.mensaje = "El documento " + im.tipo + " " + ref + " ya fue aprobado; solo se acepta modificacion (M) o anulacion (A)";
    } else {
      im.estado = "Aprobado";
      im.fcAceptacion = hoy();
      im.doc.setLongAttribute("id-documento-servidor", new Long(im.idServ));
      im.doc.setAttribute("correlativo-parcial", String.valueOf(aprobadas + 1));
      im.doc.setAttribute("fecha-aceptacion", im.fcAceptacion);
    }
    imagenes.add(im);
    return String.valueOf(im.idImagen);
  }

  private String estado(Hashtable p) throws Exception {
    documentWrapper r = new documentWrapper("respuesta", "1.0");
    ContainerItem u = valida(p);
    Imagen im = u == null ? null : ultima(param(p, "DocType"), param(p, "Reference"), u.getAttribute("login"));
    if (u == null) {
      r.setAttribute("Estado", "Error");
      r.setAttribute("Mensaje", "Usuario o clave invalidos");
    } else if (im == null) {
      r.setAttribute("Estado", "Desconocido");
    } else {
      r.setAttribute("Estado", im.estado);
      ContainerItem detalle = r.addContainer("Detalles", "detalle").addItem();
      if (im.estado.equals("Aprobado")) {
        r.setLongAttribute("id-documento-servidor", new Long(im.idServ));
        r.setAttribute("correlativo-parcial", im.doc.getAttribute("correlativo-parcial"));
        detalle.setAttribute("tipo", "Instruccion");
        detalle.setAttribute("valor", "tipo:bajar-documento");
      } else {
        detalle.setAttribute("tipo", "Error");
        detalle.setAttribute("valor", im.mensaje);
      }
    }
    return r.toString();
  }

  private static long fecha(String f) throws Exception {
    return new SimpleDateFormat("dd/MM/yyyy").parse(f).getTime();
  }

  /**
   * Las filas de las imagenes del usuario (o de los usuarios del almacen) que pasan los filtros
   * de la llamada: todas las imagenes con historial, si no la ultima de cada documento.
   */
  private byte[] lista(Hashtable p, String usuario, String almacen, boolean historial) throws Exception {
    documentWrapper resp = new documentWrapper("consulta", "1.0");
    AttrContainer reg = resp.addContainer("Registros", "registro");
    String desde = param(p, "fcDesde"), hasta = param(p, "fcHasta"), mf = param(p, "nrDocDestino");
    for (int i = 0; i < imagenes.size(); i++) {
      Imagen im = (Imagen) imagenes.get(i);
      if ((!historial && ultima(im.tipo, im.ref, im.usuario) != im)
          || (usuario != null && !im.usuario.equals(usuario))
          || (almacen != null && !almacen.equals(usuario(im.usuario).getAttribute("almacen")))
          || !coincide(p, "tpDoc", im.tipo) || !coincide(p, "tpDocOrigen", im.tipo)
          || !coincide(p, "version", im.doc.getAttribute("version")) || !coincide(p, "versionDocOrigen", im.doc.getAttribute("version"))
          || !coincide(p, "tpEstado", im.estado) || !coincide(p, "nroRef", im.ref)
          || !coincide(p, "idImagen", String.valueOf(im.idImagen)) || !coincide(p, "tpAccion", im.tipoAccion)
          || (mf != null && !mf.equals(im.doc.getAttribute("numero-manifiesto")))
          || (desde != null && !desde.equals("") && fecha(im.fecha) < fecha(desde))
          || (hasta != null && !hasta.equals("") && fecha(im.fecha) > fecha(hasta))) continue;
      ContainerItem fila = reg.addItem();
      for (int c = 0; c < CAMPOS_DOC.length; c++) {
        String v = im.doc.getAttribute(CAMPOS_DOC[c]);
        fila.setAttribute(CAMPOS_DOC[c], v == null ? "" : v);
      }
      String[] campos = {"nroRef", im.ref, "estado", im.estado, "idServ", String.valueOf(im.idServ),
          "idImagen", String.valueOf(im.idImagen), "fecha", im.fecha, "fcAceptacion", im.fcAceptacion,
          "version", im.doc.getAttribute("version"), "usuario", im.usuario, "tipoAccion", im.tipoAccion};
      for (int c = 0; c < campos.length; c += 2) fila.setAttribute(campos[c], campos[c + 1]);
      Imagen manifiesto = mf == null ? null : ultima(param(p, "tpDocDestino"), mf, null);
      if (manifiesto != null) {
        fila.setAttribute("mfto", manifiesto.ref);
        fila.setAttribute("fcAceptacionMF", manifiesto.fcAceptacion);
        fila.setAttribute("idServMF", String.valueOf(manifiesto.idServ));
        fila.setAttribute("estadoMF", manifiesto.estado);
      }
    }
    return comprime(resp);
  }

  private static byte[] comprime(documentWrapper doc) throws Exception {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    DeflaterOutputStream dos = new DeflaterOutputStream(bos);
    dos.write(doc.toString().getBytes("UTF-8"));
    dos.close();
    return bos.toByteArray();
  }
}
