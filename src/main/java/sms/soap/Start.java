/*
 * Runs a SOAP messaging client that is set up by main from conf/privados.xml and then does all its
 * work inside the constructor. The constructor checks the user's credentials with the server and
 * then loops forever. Each cycle first sends the XML documents in the mensajes folder, in up to
 * three rounds. It then asks the server for the status of every document in xml/pendientes and
 * moves each one to terminados, rechazados, desconocidos or enviados. Documents change state only
 * by being moved between CarpetaDoc folders under the configured home, so the folder a file is in
 * records its progress. main must set the static fields before the constructor runs, because the
 * constructor reads them.
 */
package sms.soap;

import ProcesadorDocumentos.XMLHelpers.AttrContainer;
import ProcesadorDocumentos.XMLHelpers.ContainerItem;
import ProcesadorDocumentos.XMLHelpers.documentWrapper;

import java.io.File;
import java.net.InetAddress;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import sms.util.Util;
import sms.validador.Validador;

public class Start extends Thread {
  /**
   * Created in the constructor; every remote call below goes through it with the user and password
   * from conf.
   */
  public ServidorSOAP serverSoap = null;
  private Config conf = null;
  /**
   * Minutes to sleep between cycles, set by main and defaulting to 1; for example time=5 gives
   * 5*1000*60 = 300000 ms.
   */
  public static int time = 0;
  public static int i = 0;
  /**
   * Handed to Config; main only constructs Start when this is present, non-empty and not the
   * literal SMS_HOME.
   */
  public static String sms_home = null;
  public static boolean use_proxy = false;
  /**
   * When true, p and pe also pass each line to Util.creaLog.
   */
  private static boolean log = false;

  /**
   * Does not return while the service runs: after a valid login it stays in the send/query loop
   * until an exception ends it. isUserValido returns 1 for accepted credentials, 0 for rejected
   * ones, and any other value is reported as a server or network failure.
   */
  public Start() {
    try {
      conf = new Config(sms_home);
      serverSoap = new ServidorSOAP(conf.getUrl(), use_proxy);
      int valid = isUserValido();
      if (valid == 1) {
        Util.creaEmisorConf(getDatosEmisor());
        // The proxy is applied only when use_proxy is set and both host and port are configured;
        // user name and password are passed as they are, even if null.
        if ((use_proxy) && (conf.getHostProxy()!=null) && (conf.getPortProxy()!=null)) {
          serverSoap.setProxyHost(conf.getHostProxy());
          serverSoap.setProxyPort(conf.getPortProxy());
          serverSoap.setProxyUserName(conf.getUsuarioProxy());
          serverSoap.setProxyPassword(conf.getPasswordProxy());
        }
        Util.creaEmisorConf(getDatosEmisor());
        try {
          p("========================================================================");
          p(" Sistema de Mensajeria por SOAP - SMS");
          p(" -----------------------------------------");
          p("  Servidor\t: " + conf.getUrl());
          p("  Usuario\t: " + conf.getUsuario());
          p("  SMS Home\t: " + conf.getHome());
          p("  Tiempo\t: " + time + " minuto(s)");
          if (use_proxy) {
            p("  Proxy\t\t: " + conf.getHostProxy());
            p("  Proxy Port\t: " + conf.getPortProxy());
          }
          p("========================================================================\n");
          int cont = 0;
          DateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm");
          while (true) {
            p("[>>>] Envio (" + (++cont) + "): " + df.format(new Date()));
            // Up to three send rounds per cycle. The rounds stop as soon as procesaMensajes
            // reports zero. After a round that found documents, mensajes is cleaned and the loop
            // waits 15 seconds. For example, rounds returning 4, 2, 0 give two waits and then the
            // query step.
            for (int i = 0; i < 3; i++) {
              int enviados = procesaMensajes();
              if (enviados <= 0) {
                p("\n");
                break;
              } else {
                p("\tEn espera...\n");
                Util.cleanDir("mensajes");
                Thread.sleep(15 * 1000);
              }
            }
            p("[<<<] Consulta (" + cont + "): " + df.format(new Date()));
            procesaPendientes();
            p("------------------------------------------------------------------------");
            // The cycle pause comes after the query step, so the first send happens right after
            // start-up.
            Thread.sleep(time * 1000 * 60);
          }
        } catch (Exception E) {
          System.err.println("Error: " + E.getMessage());
        }
      } else if (valid == 0) {
        p("Usuario o Password invalido");
      } else {
        p("Error en respuesta del Servidor. Posiblemente usted no tiene servicio de red en este momento. Intentelo mas tarde");
      }
    } catch (Exception E) {
      System.err.println("Error: " + E.getMessage());
    }
  }

  public int isUserValido() {
    return serverSoap.isUserValido(conf.getUsuario(), conf.getPassword());
  }

  public String isUserAlmacenista()  {
    return serverSoap.isUserAlmacenista(conf.getUsuario(), conf.getPassword());
  }

  /**
   * These accessors, down to getDatosEmisor, only forward to serverSoap and add the configured
   * user and password in front of the given arguments.
   */
  public Vector getDocsTramitados(String fcDesde, String fcHasta, String tpDoc, String version)  {
    return serverSoap.getDocsTramitados(conf.getUsuario(), conf.getPassword(),fcDesde, fcHasta, tpDoc, version);
  }

  public Vector getDocsTramitadosPorEstado(String fcDesde, String fcHasta, String tpDoc, String version, String tpEstado)  {
    return serverSoap.getDocsTramitadosPorEstado(conf.getUsuario(), conf.getPassword(),fcDesde, fcHasta, tpDoc, version, tpEstado);
  }

  public Vector getDocsTramitadosAlm(String idAlm, String fcDesde, String fcHasta, String tpDoc, String version)  {
    return serverSoap.getDocsTramitadosAlm(conf.getUsuario(), conf.getPassword(),idAlm, fcDesde, fcHasta, tpDoc, version);
  }

  public Vector getDocTramitadoHist(String nroRef, String tpDoc, String version)  {
    return serverSoap.getDocTramitadoHist(conf.getUsuario(), conf.getPassword(),nroRef, tpDoc, version);
  }

  public String getDocsAprobados(String idServ)  {
    return serverSoap.getDocsAprobados(conf.getUsuario(), conf.getPassword(),idServ);
  }

 public String getDocsAprobadosxId(String idServ, String idDoc)  {
    return serverSoap.getDocsAprobadosxId(conf.getUsuario(), conf.getPassword(),idServ, idDoc);
  }

  public Vector getDetLogDocsRechazados(String nroRef, String tpDoc)  {
    return serverSoap.getDetLogDocsRechazados(conf.getUsuario(), conf.getPassword(), nroRef, tpDoc);
  }

  /**
   * Overload that passes an extra user name after the configured credentials.
   */
  public Vector getDetLogDocsRechazados(String usuario, String nroRef, String tpDoc)  {
    return serverSoap.getDetLogDocsRechazados(conf.getUsuario(), conf.getPassword(), usuario, nroRef, tpDoc);
  }

  public Vector getDatosSoftware(String codSoft, String estado)  {
    return serverSoap.getDatosSoftware(conf.getUsuario(), conf.getPassword(), codSoft, estado);
  }

  public Vector getDatosEmisor()  {
    return serverSoap.getDatosEmisor(conf.getUsuario(), conf.getPassword());
  }

  /**
   * Returns the number of documents that passed validation. Documents that are later skipped or
   * moved to desconocidos after failed attempts are still counted, so a positive result means work
   * was found, not that it was delivered.
   */
  private int procesaMensajes() throws Exception {
    int enviados = 0;
    try {
      CarpetaDoc mensajes = new CarpetaDoc("mensajes",  conf.getHome() + Util.getSEPARADOR() + "mensajes");
      CarpetaDoc pendientes = new CarpetaDoc("pendientes", conf.getHome() + Util.getSEPARADOR() + "xml" + Util.getSEPARADOR() + "pendientes");
      CarpetaDoc desconocidos = new CarpetaDoc("desconocidos", conf.getHome() + Util.getSEPARADOR() + "xml" + Util.getSEPARADOR() + "desconocidos");
      CarpetaDoc duplicados = new CarpetaDoc("duplicados", conf.getHome() + Util.getSEPARADOR() + "xml" + Util.getSEPARADOR() + "duplicados");
      try {
        p("\tVerificando Desconocidos, por favor espere...");
        // Documents left in desconocidos by earlier failures are moved back into mensajes first,
        // so each round retries them. If one move throws, the remaining moves are abandoned.
        Documento[] docs = desconocidos.getDocumentos();
        if ((docs != null) && (docs.length > 0)) {
          for (int i = 0; i < docs.length; i++) {
            mensajes.mueveDocumento(docs[i], true);
            p("\t" + (i + 1) + ".- Moviendo documento " + docs[i].getFileSrc() + " desde Desconocidos a Mensajes");
          }
        } else p("\tNo se encontraron archivos en " + desconocidos.getPath());
      } catch (Exception e) {
        pe("Error moviendo documento desde Desconocidos a Mensajes. La copia de archivos a Mensajes se ha detenido");
      }
      p("\n\tVerificando Mensajes, por favor espere...");
      Documento[] documentos = mensajes.getDocumentos();
      try {
        for (int i = 0; i < documentos.length; i++) {
          if (documentos[i] != null) {
            String nmFile = Util.creaNmArchivo(documentos[i]);
            // A document counts as a duplicate when pendientes already holds a file named either
            // by Util.creaNmArchivo or by the document's own source name; it then goes to
            // duplicados instead of being resent.
            if ((new File(conf.getHome() + Util.getSEPARADOR() + "xml" + Util.getSEPARADOR() + "pendientes" + Util.getSEPARADOR() + nmFile)).exists() || (new File(conf.getHome() + Util.getSEPARADOR() + "xml" + Util.getSEPARADOR() + "pendientes" + Util.getSEPARADOR() + documentos[i].getFileSrc())).exists()) {
              p("\tEl documento " + documentos[i].getFileSrc() + " ya ha sido enviado y existe una respuesta pendiente");
              duplicados.mueveDocumento(documentos[i], true);
              p("\tMoviendo documento " + documentos[i].getFileSrc() + " desde Mensajes a Duplicados\n");
            }
          }
        }
        // The list is read again so the documents just moved to duplicados are left out of
        // validation.
        documentos = mensajes.getDocumentos();
      } catch (Exception e) {
        pe("Error en verificacion de Duplicados: " + e.getMessage());
      }
      try {
        // If validation throws, documentos keeps the unvalidated list and those documents are
        // still sent.
        Validador val = new Validador(Util.getPATH(), documentos);
        documentos = val.getValidos();
      } catch (Exception E) {
        pe("Error en proceso de validacion: " + E.getMessage());
      }
      if ((documentos != null) && (documentos.length > 0)) {
        enviados = documentos.length;
        for (int j = 0; j < documentos.length; j++) {
          // Documents whose data renders as an empty string are skipped without being sent or
          // moved.
          if ((documentos[j] != null) && (!documentos[j].getDocXML().toXMLOnlyData().equals(""))) {
            boolean action = false;
            int nr = j + 1;
            int k = 0;
            // hasta 4 intentos; si todos fallan el documento pasa a Desconocidos
            for (k = 1; k < 5; k++) {
              try {
            	  documentWrapper tmp = documentos[j].getDocXML();
            	  // Before each attempt the document is stamped with a sender id built from Util's
            	  // level, module and counter values and with the local host. It is then saved
            	  // back into mensajes, so the sent content and the file on disk match.
            	  tmp.setAttribute("id-sender","SMS_CL-"+Util.getNivel() + "." + Util.getMod() + "." + Util.getCorr());
            	  tmp.setAttribute("user-host-origen", InetAddress.getLocalHost().toString());
                tmp.saveToFile(new File(conf.getHome() + Util.getSEPARADOR() + "mensajes" + Util.getSEPARADOR() + documentos[j].getFileSrc()));
                // action is false only until the first save succeeds. A failure before that is
                // logged as a marking error, and any later failure as a sending error. The retry
                // message shows k-1, the number of earlier attempts.
                if (action) p("\n\t>>> Intento de reenvio (" + (k - 1) + ") archivo: " + documentos[j].getFileSrc());
                action=true;
                serverSoap.enviaDocumento(documentos[j], conf.getUsuario(), conf.getPassword());
                p("\t" + nr + ".- Enviando a SNA archivo: " + documentos[j].getFileSrc());
                documentos[j].agregaItemControl("Enviado al servidor " + conf.getNombreServidor(), null);
                // An exception at any step up to and including this move counts as a failed
                // attempt and leads to another attempt.
                pendientes.mueveDocumento(documentos[j], true);
              } catch (Exception E) {
                if (action) p("\t<<< Error enviando documento: " + documentos[j].getFileSrc() + "\n\t" + E.getMessage());
                else p("\t<<< Error marcando documento: " + documentos[j].getFileSrc() + "\n\t" + E.getMessage());
                continue;
              }
              break;
            }
            if (k==5) {
              desconocidos.mueveDocumento(documentos[j],true);
              p("\n\t>>> Moviendo documento " + documentos[j].getFileSrc() + " desde Mensajes a Desconocidos");
            }
          }
        }
      } else {
        p("\tNo se encontraron archivos en " + mensajes.getPath());
      }
    } catch (Exception E) {
      // Errors outside the per-document handlers are logged and the count reached so far is
      // returned.
      pe("Error en método procesaEntrada: " + E.getMessage());
    }
    return enviados;
  }

  /**
   * Takes each document out of pendientes according to the server's Estado. No Procesado and error
   * replies leave the file in place for the next cycle. Desconocido sends it to desconocidos,
   * where the next send round picks it up again. Aprobado moves it to terminados. Any other state
   * moves it to rechazados.
   */
  private void procesaPendientes() throws Exception {
    p("\tVerificando Pendientes, por favor espere...");
    CarpetaDoc pendientes = new CarpetaDoc("pendientes", conf.getHome() + Util.getSEPARADOR() + "xml" + Util.getSEPARADOR() + "pendientes");
    CarpetaDoc terminados = new CarpetaDoc("terminados", conf.getHome() + Util.getSEPARADOR() + "xml" + Util.getSEPARADOR() + "terminados");
    CarpetaDoc rechazados = new CarpetaDoc("rechazados", conf.getHome() + Util.getSEPARADOR() + "xml" + Util.getSEPARADOR() + "rechazados");
    CarpetaDoc desconocidos = new CarpetaDoc("desconocidos", conf.getHome() + Util.getSEPARADOR() + "xml" + Util.getSEPARADOR() + "desconocidos");
    CarpetaDoc enviados = new CarpetaDoc("enviados", conf.getHome() + Util.getSEPARADOR() + "xml" + Util.getSEPARADOR() + "enviados");
    Vector tmp = new Vector();
    int nro = 0;
    Documento[] documentos = pendientes.getDocumentos();
    // los documentos GR no se consultan; pasan directamente a Enviados
    for (int i = 0; i < documentos.length; i++) {
      try {
        // If reading a document's type throws, the trace is printed and that document is neither
        // moved nor queried in this cycle.
        if (documentos[i].getDocXML().getDocType().equals("GR")) {
          nro++;
          p("\t" + nro + ".- Moviendo documento " + documentos[i].getFileSrc() + " desde Pendientes hacia Enviados");
          enviados.mueveDocumento(documentos[i]);
        } else {
          tmp.add(documentos[i]);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // The Vector of non-GR documents is copied back into an array for the query loop.
    documentos = new Documento[tmp.size()];
    for (int h = 0; h < tmp.size(); h++) {
      documentos[h] = (Documento) tmp.get(h);
    }
    if ((documentos != null) && (documentos.length > 0)) {
      for (int j = 0; j < documentos.length; j++) {
        if (documentos[j] != null) {
          nro++;
          try {
            // Any exception while querying or handling one document is logged at the end of the
            // loop body, and the loop moves on to the next document.
            documentWrapper respuesta = serverSoap.consultaDocumento(documentos[j],
                conf.getUsuario(), conf.getPassword());
            String estado = respuesta.getAttribute("Estado");
            if (estado == null) {
              p(
                  "\tExiste un error consultando estado del documento " +
                  documentos[j].getFileSrc() +
                  ": No hay un estado en la respuesta: " + respuesta);
            } else if (estado.equals("Error")) {
              String mensaje = respuesta.getAttribute("Mensaje");
              p("\tEl servidor " + conf.getUrl() +
                " reporta un error consultando por el estado del documento " +
                documentos[j].getFileSrc() + ": " + mensaje);
            } else if (estado.equals("No Procesado")) {
              p("\t" + nro + ".- El documento " + documentos[j].getFileSrc() +
                " aun no ha sido procesado por el servidor");
            } else if (estado.equals("Desconocido")) {
              p("\t" + nro + ".- Moviendo documento " +
                documentos[j].getFileSrc() + " desde Pendientes hacia Desconocidos");
              documentos[j].agregaItemControl("Validacion Documento Enviado", "Documento Desconocido");
              desconocidos.mueveDocumento(documentos[j], true);
            } else {
              // A control item recording the reply and its state is added to the document, and the
              // reply's Detalles are copied into it as tipo/valor pairs.
              AttrContainer cntDetalles = documentos[j].agregaItemControl(
                  "Respuesta recibida desde el servidor " +
                  conf.getUrl(), estado);
              AttrContainer cntDetallesRecibidos = respuesta.getContainer(
                  "Detalles");
              AttrContainer cntInstrucciones = null;
              ContainerItem instruccion = null;
              if (cntDetallesRecibidos != null) {
                for (int k = 0; k < cntDetallesRecibidos.size(); k++) {
                  ContainerItem detalleRecibido = cntDetallesRecibidos.getItem(
                      k);
                  String tipoDetalle = detalleRecibido.getAttribute("tipo");
                  String valorDetalle = detalleRecibido.getAttribute("valor");
                  ContainerItem nuevoDetalle = cntDetalles.addItem();
                  nuevoDetalle.setAttribute("tipo", tipoDetalle);
                  nuevoDetalle.setAttribute("valor", valorDetalle);
                  // Each Instruccion detail holds a key:value pair that becomes an attribute of a
                  // single instruction item, created on first use. For example, the value
                  // tipo:bajar-documento sets tipo to bajar-documento. Values without a colon, or
                  // starting with one (idx 0), add nothing.
                  if (tipoDetalle.equals("Instruccion")) {
                    int idx = valorDetalle.indexOf(":");
                    if (idx > 0) {
                      if (instruccion == null) {
                        documentWrapper docInstrucciones = new
                            documentWrapper(
                            "instruccion", "1.0");
                        cntInstrucciones = docInstrucciones.addContainer(
                            "instrucciones",
                            "instruccion");
                        instruccion = cntInstrucciones.addItem();
                      }
                      instruccion.setAttribute(valorDetalle.substring(0, idx),
                                               valorDetalle.substring(idx + 1));
                    }
                  } else {
                    nuevoDetalle.setAttribute("tipo", tipoDetalle);
                    nuevoDetalle.setAttribute("valor", valorDetalle);
                  }
                }
              } else {
                pe("\tNo hay detalles en la respuesta:\n" + respuesta);
              }
              // An approved reply may carry a partial correlative and a server id. The partial
              // correlative is copied only when non-empty. The server id is stored on the document
              // with versioning turned on, and on the instruction as id-documento.
              if (estado.equals("Aprobado")) {
                String corr = respuesta.getAttribute("correlativo-parcial");
                if ((corr != null) && (!corr.equals(""))) {
                  documentos[j].getDocXML().setAttribute("correlativo-parcial",
                      corr);
                }
                Long idServidor = respuesta.getLongAttribute(
                    "id-documento-servidor");
                if (idServidor != null) {
                  documentos[j].getDocXML().activateVersionning();
                  documentos[j].getDocXML().setLongAttribute(
                      "id-documento-servidor",
                      idServidor);
                  if(instruccion != null) {
                    instruccion.setLongAttribute("id-documento",idServidor);
                  }
                }
                p("\t" + nro + ".- Moviendo documento " +
                                     documentos[j].getFileSrc() +
                                     " desde Pendientes a Terminados");
                // Instructions are applied and saved to the document's current file before it is
                // moved to terminados.
                procesaInstrucciones(conf, documentos[j], cntInstrucciones,
                                           "Confirmaci\u00f3n de recepci\u00f3n del documento " +
                                           documentos[j],documentos[j].getCarpeta());
                terminados.mueveDocumento(documentos[j]);
                // The raw reply is kept under xml/respuestas for both approved and rejected
                // documents.
                grabaRespuesta(conf, respuesta, documentos[j]);
              } else {
                p("\t" + nro + ".- Moviendo documento " +
                                     documentos[j].getFileSrc() +
                                     " desde Pendientes a Rechazados");
                rechazados.mueveDocumento(documentos[j]);
                grabaRespuesta(conf, respuesta, documentos[j]);
              }
            }
          } catch (Exception E) {
            pe("\tError en método procesaPendientes :" + E.getMessage());
          }
        }
      }
    } else {
      p("\tNo se encontraron archivos en " + pendientes.getPath());
    }
  }

  /**
   * Handles only the instruction types jscript, cambia-atributo, bajar-documento and
   * bajar-nuevo-documento; other types are passed over. Both return paths give false, and the
   * caller does not use the result.
   */
  private boolean procesaInstrucciones(Config conf, Documento documento,
      AttrContainer cntInstrucciones, String descNotificacion, CarpetaDoc enCarpeta) throws
      Exception {
    if ((cntInstrucciones != null) && (cntInstrucciones.size() > 0)) {
      for (int i = 0; i < cntInstrucciones.size(); i++) {
        ContainerItem instruccion = cntInstrucciones.getItem(i);
        Long idDocumento = instruccion.getLongAttribute("id-documento");
        if (idDocumento == null) {
          idDocumento = instruccion.getLongAttribute("id-documento-servidor");
        }
        String tipoInstruccion = instruccion.getAttribute("tipo");
        boolean puedeAplicar = true;
        if ((tipoInstruccion.equals("jscript")) ||
            (tipoInstruccion.equals("cambia-atributo")) ||
            (tipoInstruccion.equals("bajar-documento")) ||
            (tipoInstruccion.equals("bajar-nuevo-documento"))) {
          puedeAplicar = true;
        } else {
          puedeAplicar = false;
        }
        if (puedeAplicar) {
          if (documento != null) {
            documento.getDocXML().activateVersionning();
          }
          // A file name containing -M- or -A- after its first character sets tipo-accion to M or A
          // once the instruction has been applied. For example, factura-M-12.xml gives M. When
          // both markers appear, A is written last and is kept.
          String NombreArchivo = documento.getNombreArchivo();
          int sepM = NombreArchivo.lastIndexOf("-M-", NombreArchivo.length());
          int sepA = NombreArchivo.lastIndexOf("-A-", NombreArchivo.length());

          procesaInstruccion(conf, instruccion, documento, tipoInstruccion,
                             descNotificacion);
           if(sepM > 0){
              documento.getDocXML().setAttribute("tipo-accion", "M");
           }
           if(sepA > 0){
             documento.getDocXML().setAttribute("tipo-accion", "A");
           }
          if (documento != null) {
            // The updated document is written to its origin file.
            documento.getDocXML().saveToFile(documento.getArchivoOrigen());
            new CarpetaDoc("terminados",conf.getHome()+Util.getSEPARADOR()+"xml"+Util.getSEPARADOR()+"terminados");
          }

        }
      }
      return false;
    }
    return false;
  }

  /**
   * Only bajar-documento has an effect. It downloads the server's copy and replaces the document's
   * data with it. If the new data lacks id-documento-servidor, the id read beforehand is put back.
   * Exceptions are swallowed, so a failed download leaves the document as it was.
   */
  private void procesaInstruccion(Config conf, ContainerItem instruccion,
                                  Documento documento, String tipoInstruccion,
                                  String descNotificacion) throws Exception {
    if (tipoInstruccion.equals("bajar-documento")) {
      try {
        Long idDocumentoServidor = documento.getDocXML().getLongAttribute(
              "id-documento-servidor");
        documentWrapper nuevoDoc = serverSoap.getXMLDocumento(conf.getUsuario(),conf.getPassword(),documento);
        documento.getDocXML().setXMLOnlyData(nuevoDoc);
        if (documento.getDocXML().getLongAttribute("id-documento-servidor") == null) {
          if (idDocumentoServidor != null) {
            documento.getDocXML().setLongAttribute("id-documento-servidor",idDocumentoServidor);
          }
        }
      } catch (Exception e) { }
      return;
    }

  }

  private void grabaRespuesta(Config conf, documentWrapper respuesta, Documento documento) {
    File dir = new File(conf.getHome() + Util.getSEPARADOR() + "xml" + Util.getSEPARADOR() + "respuestas");
    if (!dir.exists()) {
      dir.mkdirs();
    }
    try {
      int i = 0;
      File f = null;
      do {
        i++;
        f = new File(conf.getHome() + Util.getSEPARADOR() + "xml" + Util.getSEPARADOR() + "respuestas" + Util.getSEPARADOR() + "respuesta-" + i + "-" + documento.getNombreArchivo());
      } while (f.exists());
      respuesta.saveToFile(f);
    } catch (Exception E) {
      E.printStackTrace();
    }
  }

  /**
   * Writes to standard output and, when log is set, to the log.
   */
  public static void p(String s) {
    System.out.println(s);
    if (log) Util.creaLog(s);
  }

  /**
   * Same as p but writes to standard error.
   */
  public static void pe(String s) {
    System.err.println(s);
    if (log) Util.creaLog(s);
  }

  /**
   * Reads conf/privados.xml under Util.getPATH() and sets the static fields from its attributes.
   * use-proxy and log are enabled only by the exact value true. A time value that is missing or
   * not an integer becomes 1. Start is constructed, and so runs in this thread, only when sms-home
   * was given.
   */
  public static void main(String[] args) {
    if ((new File(Util.getPATH() + Util.getSEPARADOR() + "conf" + Util.getSEPARADOR() + "privados.xml")).exists()) {
      try {
        File file =new File(Util.getPATH() + Util.getSEPARADOR() + "conf" + Util.getSEPARADOR() + "privados.xml");
        documentWrapper docW = new documentWrapper(file);
        int loop = 0;
        if (docW.existAttribute("use-proxy") && (docW.getAttribute("use-proxy").equals("true"))) {
          use_proxy = true;
        }
        if (docW.existAttribute("sms-home") && (!docW.getAttribute("sms-home").equals("SMS_HOME")) && (!docW.getAttribute("sms-home").equals(""))) {
          sms_home = docW.getAttribute("sms-home");
        } else {
          p("Debe ingresar sms-home");
          loop = 1;
        }
        if (docW.existAttribute("time")) {
          try {
            time = Integer.parseInt(docW.getAttribute("time"));
          } catch (Exception e) {
            time = 1;
          }
        } else time = 1;
        if (docW.existAttribute("log") && (docW.getAttribute("log").equals("true"))) {
          log = true;
        }
        if (loop == 0) new Start();
      } catch (Exception e) {
        p("Se ha detectado un error al iniciar SMS. Intentelo mas tarde");
      }
    } else {
      p("Estimado usuario, debe editar el archivo SMS_HOME/conf/privados.xml para iniciar SMS");
    }
  }
}
