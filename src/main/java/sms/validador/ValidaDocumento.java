package sms.validador;

import ProcesadorDocumentos.XMLHelpers.documentWrapper;

import java.io.File;

import sms.soap.Start;
import sms.util.Util;

/**
 * Comprueba que el archivo se lea como un documento del tipo y version de su validador, con el
 * atributo de referencia que necesita el envio.
 */
public class ValidaDocumento {
	private String file;
	private String doc;
	private String tipo;
	private String version;

	public ValidaDocumento(String file, String doc, String tipo, String version){
		this.file = file;
		this.doc = doc;
		this.tipo = tipo;
		this.version = version;
	}

	public boolean isValid(){
		String razon = null;
		try{
			documentWrapper xml = new documentWrapper(new File(file));
			String marca = Util.getMarcaReferencia(tipo);
			if(!xml.getDocType().equals(tipo))
				razon = "El documento es de tipo " + xml.getDocType() + " y no " + tipo + ".-";
			else if(!version.equals(xml.getAttribute("version")))
				razon = "El documento tiene version " + xml.getAttribute("version") + " y no " + version + ".-";
			else if(xml.getAttribute(marca) == null || xml.getAttribute(marca).trim().equals(""))
				razon = "Falta el atributo " + marca + ".-";
		}catch(Exception e){
			razon = "Documento XML mal formado: " + e.getMessage();
		}
		if(razon != null)
			Start.pe("\t=> [" + doc + "]: " + razon);
		return razon == null;
	}
}
