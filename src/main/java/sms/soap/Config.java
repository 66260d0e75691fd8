/*
 * Reads conf/privados.xml under the given SMS home once, in the constructor, and answers each
 * setting with the attribute of that name on the parsed document. Later edits to the file are not
 * seen by an existing instance. Whatever the documentWrapper constructor throws while opening the
 * file is passed on by this constructor, never by the getters.
 */
package sms.soap;

import ProcesadorDocumentos.XMLHelpers.documentWrapper;

import java.io.File;

import sms.util.Util;

/**
 * Los datos de conf/privados.xml del SMS home.
 */
public class Config {
  private String home;
  private documentWrapper privados;

  public Config(String home) throws Exception {
    this.home = home;
    this.privados = new documentWrapper(new File(home + Util.getSEPARADOR() + "conf" + Util.getSEPARADOR() + "privados.xml"));
  }

  public String getHome() {
    return home;
  }

  public String getUrl() {
    return privados.getAttribute("url");
  }

  public String getUsuario() {
    return privados.getAttribute("usuario");
  }

  public String getPassword() {
    return privados.getAttribute("password");
  }

  public String getNombreServidor() {
    return privados.getAttribute("nombre-servidor");
  }

  public String getHostProxy() {
    return privados.getAttribute("host-proxy");
  }

  public String getPortProxy() {
    return privados.getAttribute("port-proxy");
  }

  public String getUsuarioProxy() {
    return privados.getAttribute("usuario-proxy");
  }

  public String getPasswordProxy() {
    return privados.getAttribute("password-proxy");
  }
}
