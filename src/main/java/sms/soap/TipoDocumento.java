/*
 * Builds a document-type descriptor from a configuration item: its code, version, description,
 * active flag, containers of authorized roles and an optional list of extra attribute names. It
 * also issues sequential numbers per server and type code, kept as a Java-serialized Hashtable in
 * a file under the configuration home. Numbering reads conf, so it needs an object built with the
 * Config-taking constructor.
 */
package sms.soap;

import ProcesadorDocumentos.XMLHelpers.AttrContainer;
import ProcesadorDocumentos.XMLHelpers.ContainerItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import sms.util.Util;

    public class TipoDocumento {
	private Config conf;
	private String codigo;
	private String version;
	private String descripcion;
	private boolean activo;
	private AttrContainer digitadores;
	private AttrContainer modificadores;
	private AttrContainer aclaradores;
	private AttrContainer anuladores;
	private AttrContainer visadores;
	private ContainerItem item;
	/**
	 * Stays null when the item has no "atributos-extra" container, so getAtributosExtra can return
	 * null rather than an empty Vector.
	 */
	private Vector atributosExtra = null;

	/**
	 * Leaves conf unset, so an instance built here cannot call siguienteNumero.
	 */
	public TipoDocumento(ContainerItem item) {
	    this.item = item;
	    this.codigo = item.getAttribute("codigo");
	    this.version = item.getAttribute("version");
	    this.descripcion = item.getAttribute("descripcion");
	    // Only the exact value "si" marks the type active; "Si" or "no" both give false.
	    this.activo = item.getAttribute("activo").equals("si");
	    this.digitadores = item.getContainer("digitadores-autorizados");
	    this.modificadores = item.getContainer("modificadores-autorizados");
	    this.aclaradores = item.getContainer("aclaradores-autorizados");
	    this.anuladores = item.getContainer("anuladores-autorizados");
	    this.visadores = item.getContainer("visadores-autorizados");
	    AttrContainer cntExtras = item.getContainer("atributos-extra");
	    // Keeps the "nombre-atributo" of each child in container order.
	    if (cntExtras!=null) {
		atributosExtra = new Vector();
		for (int i=0; i<cntExtras.size(); i++)
		    atributosExtra.add(cntExtras.getItem(i).getAttribute("nombre-atributo"));
	    }
	    
	}
	
	public TipoDocumento(Config conf, ContainerItem item) {
	    this.conf = conf;
	    this.item = item;
	    this.codigo = item.getAttribute("codigo");
	    this.version = item.getAttribute("version");
	    this.descripcion = item.getAttribute("descripcion");
	    this.activo = item.getAttribute("activo").equals("si");
	    this.digitadores = item.getContainer("digitadores-autorizados");
	    this.modificadores = item.getContainer("modificadores-autorizados");
	    this.aclaradores = item.getContainer("aclaradores-autorizados");
	    this.anuladores = item.getContainer("anuladores-autorizados");
	    this.visadores = item.getContainer("visadores-autorizados");
	    AttrContainer cntExtras = item.getContainer("atributos-extra");
	    if (cntExtras!=null) {
		atributosExtra = new Vector();
		for (int i=0; i<cntExtras.size(); i++)
		    atributosExtra.add(cntExtras.getItem(i).getAttribute("nombre-atributo"));
	    }
	    
	}

	public String getCodigo() {
	    return this.codigo;
	}

	public String getVersion() {
	    return this.version;
	}

    /**
     * Keys the counter as server name, "-", type code; for server "A" and code "F1" the key is
     * "A-F1". A missing key yields 1 and a stored 5 yields 6. With actualiza false the next number
     * is only computed, not saved, so repeated calls return the same value.
     */
    public long siguienteNumero(boolean actualiza) throws Exception {
    	String nombreArchivo = conf.getHome() + Util.getSEPARADOR() +
    	"servidor-numeros.xml";

    	File f = new File(nombreArchivo);
    	Hashtable numeros = null;
    	// Without the file the map starts empty, so every key begins at 1.
    	if (f.exists()) {
    	    FileInputStream istream = new FileInputStream(f);
    	    ObjectInputStream ois = new ObjectInputStream(istream);
    	    numeros = (Hashtable)ois.readObject();
    	    istream.close();
    	} else {
    	    numeros = new Hashtable();
    	}

    	Long n = (Long)numeros.get(conf.getNombreServidor() + "-" + codigo);
    	if (n==null) {
    	    n = new Long(1);
    	} else {
    	    numeros.remove(conf.getNombreServidor() + "-" + codigo);
    	    n = new Long(n.longValue() + 1);
    	}
    	// The whole map is rewritten, keeping counters for all other servers and type codes.
    	// Despite the .xml name, the content is Java object serialization, not XML.
    	if (actualiza) {
    	    numeros.put(conf.getNombreServidor() + "-" + codigo, n);
    	    FileOutputStream ostream = new FileOutputStream(f);
    	    ObjectOutputStream oos = new ObjectOutputStream(ostream);
    	    oos.writeObject(numeros);
    	    oos.flush();
    	    ostream.close();
    	}

    	return n.longValue();
        }

    /**
     * Always saves the new number.
     */
    public long siguienteNumero()  throws Exception {
        return siguienteNumero(true);
    }

	public Vector getAtributosExtra() {
	    return atributosExtra;
	}
    }
