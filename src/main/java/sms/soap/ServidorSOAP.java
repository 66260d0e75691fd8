/*
 * Wraps a remote SOAP service for sending and querying documents. Each public method packs its
 * arguments into parallel name/value String arrays and passes them, with an operation name, to
 * invocaServicio. That method builds an Apache SOAP Call, routes it through the configured proxy
 * when one is set, and returns the raw return value. Many query methods expect a zlib-compressed
 * byte array: they inflate it with descomprimeDato, parse the XML with documentWrapper and flatten
 * each item of its "Registros" container into a Hashtable. The endpoint and proxy settings are
 * instance state read on every request; the query methods turn errors into sentinel values
 * ("error", "-1", 2), while the document send and fetch methods throw.
 */
package sms.soap;

import ProcesadorDocumentos.XMLHelpers.AttrContainer;
import ProcesadorDocumentos.XMLHelpers.ContainerItem;
import ProcesadorDocumentos.XMLHelpers.documentWrapper;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.Inflater;

import org.apache.soap.SOAPException;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.Response;
import org.apache.soap.transport.http.SOAPHTTPConnection;

import sms.util.Util;

public class ServidorSOAP 
{
	
	/**
	 * Proxy credentials and address stay null until set through the setters below, which refuse
	 * them unless useProxy is true; invocaServicio reads them on every request, so changes apply
	 * to the next call.
	 */
	private String proxyUserName = null;
    private String proxyPassword = null;
    private String proxyHost     = null;
    private String proxyPort     = null;
    /**
     * The full endpoint: the constructor's base URL with Util.getServiceName() appended. It is
     * parsed into a URL on each request, so a malformed value only fails at the first call, not at
     * construction.
     */
    private String strUrl        = null;
    /**
     * Fixed at construction; it gates both the proxy setters and whether invocaServicio applies
     * any proxy settings at all.
     */
    private boolean useProxy     = false;
    
    private Parameter sss = null;
    
	/**
	*    Constructor
	**/
	public ServidorSOAP(String strUrl, boolean useProxy) throws Exception
	{
		// A null base URL is rejected at once. Otherwise the service name is joined by plain
		// string concatenation, with no separator added.
		if (strUrl != null) 
		{
			this.strUrl   = strUrl + Util.getServiceName();
			this.useProxy = useProxy;
		}
		else
		{
			throw (new Exception("Parámetro strUrl no puede ser nulo"));	
		}
	}
	
	/**
	 * Asks getDocQueueStatus for a document, identified by its type code and its numero-referencia
	 * attribute, and wraps the returned XML text. Failures from invocaServicio propagate unchanged
	 * to the caller.
	 */
	public documentWrapper consultaDocumento(Documento documento, String user, String password) throws Exception
	{
		String[] nombreParametros = {"DocType",
									 "Reference",
									 "User", 
									 "Pwd"
									 };

		String[] valorParametros  = {documento.getTipoDocumento().getCodigo(),
									 documento.getDocXML().getAttribute("numero-referencia"),
									 user,
									 password
									 };

		// The return value is cast to String, so a reply of another type raises ClassCastException
		// here.
		String aux = ((String)this.invocaServicio("getDocQueueStatus", nombreParametros, valorParametros));
		return new documentWrapper(aux);
	}
	
	/**
	 * @param documento
	 * @param user
	 * @param password
	 * @throws Exception
	 */
	public void enviaDocumento(Documento documento, String user, String password) throws Exception
	{
		String marca = "";
		// Documents of type "GR" are keyed by their numero-guia attribute and all others by
		// numero-referencia; the chosen value travels as numeroReferencia. A null doc type throws
		// NullPointerException at this comparison.
		if (!documento.getDocXML().getDocType().equals("GR"))
		{
			marca = "numero-referencia";
		}
		else
		{
			marca = "numero-guia";
		}
		String[] nombreParametros = {"login",
									 "clave",
									 "numeroReferencia", 
									 "xml"
									 };

		// The xml parameter carries only the data form of the document (toXMLOnlyData), sent as a
		// single string alongside the credentials.
		String[] valorParametros  = {user,
									 password,
									 documento.getDocXML().getAttribute(marca),
									 documento.getDocXML().toXMLOnlyData()
									 };

		// The operation's return value is discarded; success means only that invocaServicio threw
		// nothing.
		this.invocaServicio("enviaDocumento", nombreParametros, valorParametros);
	}
	
	/**
	 * Downloads the server's copy of a document that already carries the server id in its
	 * id-documento-servidor attribute; without that attribute nothing is requested.
	 */
	public documentWrapper getXMLDocumento(String user, String password, Documento documento) throws Exception
	{
		String[] nombreParametros = {"login",
									 "clave",
									 "Id"
									 };

		documentWrapper ret = null;
		Long id = documento.getDocXML().getLongAttribute("id-documento-servidor");
		// This check sits before the try block, so its message reaches the caller as is rather
		// than being wrapped by the handler below.
		if (id == null)
		{
			throw(new Exception("El documento no tiene el atributo id-documento-servidor. No se puede " +
							    "descargar una nueva versión desde el servidor"));
		}
		
		// The id is sent in its decimal string form, e.g. 4711L becomes "4711".
		String[] valorParametros  = {user, password, id.toString()};
		try
		{
			String temp = ((String)this.invocaServicio("getXMLDocumento", nombreParametros, valorParametros));
			ret = new documentWrapper(temp);
			// A reply whose type, after trimming, differs from the local document's type is
			// treated as an error whose text is the reply's Mensaje attribute. Only the reply's
			// type is trimmed; the local type is compared as stored.
			if (!ret.getDocType().trim().equals(documento.getDocXML().getDocType()))
			{
				throw(new Exception(ret.getAttribute("Mensaje")));
			}
		}
		catch (Exception E) {
			E.printStackTrace();
			throw (new Exception("No se puede descargar una nueva versión del documento desde el servidor.\n" + "El error retornado es: "+ E.getMessage()));
		}
		return ret;
	}
	
    /**
     * Invokes the given SOAP method with string parameters and returns the response value.
     */
    private Object invocaServicio(String metodo, String[] nombreParametros, String[] valorParametros) 
            throws Exception, IllegalArgumentException
    {
		// faultMsg is declared outside the try so that the IllegalArgumentException handler can
		// read the fault text captured before the throw.
		Parameter result    = null;
		Response response   = null;
		String faultMsg     = null;
        
        try
        {
            // The trust store is set as JVM-wide system properties on every call, pointing at
            // conf/security/cacerts under Util.getPATH(). This affects every later SSL connection
            // in the process, not only this one.
            System.setProperty("javax.net.ssl.trustStore",Util.getPATH() + Util.getSEPARADOR() + "conf" + Util.getSEPARADOR() + "security" + Util.getSEPARADOR() + "cacerts");
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            // A malformed strUrl fails here with MalformedURLException, which the generic handler
            // reports as a local error.
            URL url = new URL(strUrl);
            
            Call call = new Call();
  
			// The target object URI, method name and SOAP encoding style are set on the call once;
			// the parameters added below are given no encoding of their own.
			call.setTargetObjectURI(Util.getUri());
			
			call.setMethodName(metodo);
			
			call.setEncodingStyleURI("http://schemas.xmlsoap.org/soap/encoding/");

			// This connection is attached to the call only when a proxy user name or host is set;
			// otherwise the Call keeps its own default transport.
			SOAPHTTPConnection HTTPTransport = new SOAPHTTPConnection();

			if (this.useProxy == true) 
			{
			    // When both a user name and a host are set, the user-name branch creates the
			    // connection and the host branch reuses it. Credentials and host therefore end up
			    // on the same transport, the one finally set on the call.
			    if (proxyUserName != null) 
			    {
					HTTPTransport = new SOAPHTTPConnection();
					HTTPTransport.setProxyUserName(proxyUserName);
					HTTPTransport.setProxyPassword(proxyPassword);
					call.setSOAPTransport(HTTPTransport);
			    }
    
			    if (proxyHost != null) 
			    {
				    if (HTTPTransport == null) 
				    {
				    	HTTPTransport = new SOAPHTTPConnection();
				    }
				    HTTPTransport.setProxyHost(proxyHost);
				    // The port is parsed from its string form on every request. A host without a
				    // port leaves the connection's default port in place.
				    if (proxyPort != null) 
				    {
				    	HTTPTransport.setProxyPort((new Integer(proxyPort)).intValue());
				    }
				    call.setSOAPTransport(HTTPTransport);
			    } 
			}
			
			// Each name is paired with the value at the same index as a String parameter.
			// valorParametros must be at least as long as nombreParametros, or the loop throws
			// ArrayIndexOutOfBoundsException, which is reported as a local error. A null
			// nombreParametros sends no parameters.
			Vector params = new Vector();
			
			call.setParams(params);
            
            if (nombreParametros != null) 
            {
			    for (int j = 0; j < nombreParametros.length; j++) 
			    {
				    params.addElement(new Parameter (nombreParametros[j], java.lang.String.class, valorParametros[j], null));
			    }
			}
			// Invoked with an empty SOAPAction value.
			response = call.invoke(url, "");
        
			// A SOAP fault is turned into an IllegalArgumentException so the dedicated handler
			// below can attach the fault string; the empty message given here is replaced there.
			if (response.generatedFault()) 
			{
				// getFaultString yields the readable fault text, saved for the handler.
				faultMsg = response.getFault().getFaultString();
				throw (new IllegalArgumentException(""));
			}
            else
            {
				// A missing return value yields null. Callers that decompress the result or call
				// methods on it then fail with NullPointerException inside their own handlers.
				result = response.getReturnValue();
				if (result == null) return null;
            	return(result.getValue());
            }
        }
        catch(IllegalArgumentException E)  // Los manejo por fuera
        {
            // Rethrown as IllegalArgumentException rather than plain Exception, so callers can
            // tell a server-side fault from a transport or local failure by its type.
            throw (new IllegalArgumentException("Error en la respuesta recibida desde el servidor :\n\t" + faultMsg));
        }        
        catch(SOAPException ESoap)
        {
        	// SOAPException is reported with the URL and a hint about network availability. It is
        	// caught before the generic handler, which would otherwise take it.
        	throw (new Exception(ESoap.getClass().getName() + "\n\t" + 
        			"usando url " + strUrl + "\n\t" + ESoap.getMessage() + "\n\t" +
        			"Posiblemente usted no tiene servicio de red en este momento. Inténtelo más tarde"));
        }
        catch (Exception E) 
        {
        	// Anything else is logged and rewrapped as a local error carrying only the original
        	// message, so callers no longer see the original exception type.
        	E.printStackTrace();
        	throw (new Exception("Error local invocando servicio usando " + strUrl + ":\n\t" + E.getMessage()));
        }
    }

	/**
	 * Each proxy setter stores its value only on instances built with useProxy true and throws
	 * otherwise; the value takes effect on the next invocaServicio call.
	 */
	public void setProxyHost(String proxyHost) throws Exception {
		if (this.useProxy == true)
		{
			this.proxyHost = proxyHost;
		}
		else
		{
			throw (new Exception("El servidor no usa Proxy"));	
		}
	}

	/**
	 * Kept as a string and parsed to an int only when a request is made.
	 */
	public void setProxyPort(String proxyPort) throws Exception {
		if (this.useProxy == true)
		{
			this.proxyPort = proxyPort;
		}
		else
		{
			throw (new Exception("El servidor no usa Proxy"));	
		}
	}
	
	/**
	 * The password is applied only together with a non-null user name, because invocaServicio sets
	 * it inside the user-name branch.
	 */
	public void setProxyPassword(String proxyPassword) throws Exception
	{
		if (this.useProxy == true)
		{
			this.proxyPassword = proxyPassword;
		}
		else
		{
			throw (new Exception("El servidor no usa Proxy"));	
		}
	}
	/**
	 * A non-null user name is what makes invocaServicio set both the user name and the password on
	 * the proxy connection.
	 */
	public void setProxyUserName(String proxyUserName) throws Exception
	{
		if (this.useProxy == true)
		{
			this.proxyUserName = proxyUserName;
		}
		else
		{
			throw (new Exception("El servidor no usa Proxy"));	
		}
	}
	
    /**
     * Maps the validaUser reply to a code: 1 for "true", 3 for "op_no_vigente", 0 for any other
     * string such as "false", and 2 when the call fails. A null reply throws NullPointerException
     * at the equals test and so also yields 2.
     */
    public int isUserValido(String user,String pwd)
    {       
        int valid = 0;
        String retValue = "false";
        String[] nmParam  = {"user", "pwd"};    
        String[] valParam = {user,pwd};
        
        try
        {
            retValue = (String)this.invocaServicio("validaUser", nmParam, valParam);            
            
            // The comparisons are exact and case-sensitive, so "True" or " true" gives 0.
            if(retValue.equals("true")){                                
                valid = 1;                
            } else if(retValue.equals("op_no_vigente")){                
                valid = 3;
            }
        }
        catch(Exception e)
        {
            valid = 2;    
            e.printStackTrace();
        }
        
        return valid;        
    }
	
    
    /**
     * Returns the raw validaAlmacenista reply, or "-1" when the call fails. A null reply is
     * returned as null, since casting null to String succeeds.
     */
    public String isUserAlmacenista(String user, String pwd) {
        String retValue = new String();
        String[] nmParam = {"user", "pwd"};
        String[] valParam = {user, pwd};
        
        try {  
            retValue = (String)this.invocaServicio("validaAlmacenista", nmParam, valParam);            
        } 
        catch(Exception e){            
            retValue = "-1";
            e.printStackTrace();
        }
        return retValue;
    }// END isUserAlmacenista
    
    /**
     * Same contract as isUserAlmacenista but against validaFiscalizador: the raw reply on success,
     * "-1" on any exception.
     */
    public String isUserFiscalizador(String user, String pwd) {
        String retValue = new String();
        String[] nmParam = {"user", "pwd"};
        String[] valParam = {user, pwd};
        
        try {  
            retValue = (String)this.invocaServicio("validaFiscalizador", nmParam, valParam);            
        } 
        catch(Exception e){            
            retValue = "-1";
            e.printStackTrace();
        }
        return retValue;
    }// END isUserFiscalizador 
    
    /**
     * Builds the list shape shared by every record query below: element 0 is the marker
     * "cabecera", and each following element is a Hashtable for one Registros item. Example: two
     * items give [cabecera, h1, h2]; an empty reply or one without Registros gives [cabecera]; a
     * failure before parsing gives [error].
     */
    public Vector getDocsTramitados(String user, String pwd, String fcDesde, String fcHasta, String tpDoc, String version) 
    {
    	Vector retValue = new Vector();
    	String[] nmParam  = {"user", "pwd", "fcDesde", "fcHasta", "tpDoc", "version"};    
    	String[] valParam = {user, pwd, fcDesde, fcHasta, tpDoc, version};
        try
        {
        	// The reply is cast to byte[] and inflated. A null reply makes descomprimeDato throw
        	// NullPointerException, which is caught below.
        	byte[] input = descomprimeDato((byte[])this.invocaServicio("getDocsTramitadosxFecha", nmParam, valParam));
			if( input.length>0)
            {
				retValue.add("cabecera");
                // The bytes are decoded with the platform default charset, so non-ASCII text
                // depends on the JVM's default encoding.
                String tmp = new String(input); 
                documentWrapper docW = new documentWrapper(tmp);
                if(docW.existContainer("Registros"))
                {
                    AttrContainer atc = docW.getContainer("Registros");
                    // Records follow the container's enumeration order, after the cabecera marker.
                    Enumeration enm = atc.getItems();
                    while(enm.hasMoreElements())
                    {
                        ContainerItem ci = (ContainerItem)enm.nextElement();
                        Properties prop = ci.getAttributes();
                        Hashtable reg = new Hashtable();
                        // Hashtable throws NullPointerException on a null value, so an item
                        // missing any of these attributes stops parsing. The catch then appends
                        // "error" after the records already added.
                        reg.put("nroRef",prop.get("nroRef"));
                        reg.put("estado",prop.get("estado"));
                        reg.put("idServ",prop.get("idServ"));
                        reg.put("fecha",prop.get("fecha"));
                        reg.put("nroRefOrig",prop.get("nroRefOrig"));
                        reg.put("fcAceptacion",prop.get("fcAceptacion"));
                        reg.put("version",prop.get("version"));
                        reg.put("nmNave",prop.get("nmNave"));
                        reg.put("tipoAccion",prop.get("tipoAccion"));
                        reg.put("situacion",prop.get("situacion"));
                        reg.put("idImagen",prop.get("idImagen")); 
                        reg.put("codEstado",prop.get("codEstado"));
                        retValue.add(reg);             
                    }
                }
            }
			else
			{
			    retValue.add("cabecera");
			}
        }
        catch(Exception e)
        {
        	// "error" is appended, not substituted: a failure mid-parse leaves [cabecera, h1, ...,
        	// error], so callers should check the last element as well as the first.
        	retValue.add("error");
            e.printStackTrace();
        }
        return retValue;
    }
    
    /**
     * Same list shape as getDocsTramitados, queried by origin version and type and by destination
     * number and type. Records carry the twelve common keys plus six more, fcEfectiva through
     * estadoMF.
     */
    public Vector getDocsTramitadosxMF(String user, String pwd, String versionDocOrigen, 
    		String tpDocOrigen, String nrDocDestino, String tpDocDestino)
    {
    	Vector retValue = new Vector();
    	String[] nmParam  = {"user", "pwd", "versionDocOrigen", "tpDocOrigen", "nrDocDestino", "tpDocDestino"};    
    	String[] valParam = {user, pwd, versionDocOrigen, tpDocOrigen, nrDocDestino, tpDocDestino};
        try
        {    		
        	byte[] input = descomprimeDato((byte[])this.invocaServicio("getDocsTramitadosxMF", nmParam, valParam));
    		if( input.length>0)
            {
                retValue.add("cabecera");
                String tmp = new String(input); 
                documentWrapper docW = new documentWrapper(tmp);
                if(docW.existContainer("Registros"))
                {
                    AttrContainer atc = docW.getContainer("Registros");
                    Enumeration enm = atc.getItems();
                    while(enm.hasMoreElements())
                    {
                        ContainerItem ci = (ContainerItem)enm.nextElement();
                        Properties prop = ci.getAttributes();
                        Hashtable reg = new Hashtable();
                        reg.put("nroRef",prop.get("nroRef"));
                        reg.put("estado",prop.get("estado"));
                        reg.put("idServ",prop.get("idServ"));
                        reg.put("fecha",prop.get("fecha"));
                        reg.put("nroRefOrig",prop.get("nroRefOrig"));
                        reg.put("fcAceptacion",prop.get("fcAceptacion"));
                        reg.put("version",prop.get("version"));
                        reg.put("nmNave",prop.get("nmNave"));
                        reg.put("tipoAccion",prop.get("tipoAccion"));
                        reg.put("situacion",prop.get("situacion"));
                        reg.put("idImagen",prop.get("idImagen")); 
                        reg.put("codEstado",prop.get("codEstado"));
                        // These six extra attributes must also be present on every item, under the
                        // same null rule, or the list ends in "error".
                        reg.put("fcEfectiva",prop.get("fcEfectiva"));
                        reg.put("mfto",prop.get("mfto"));
                        reg.put("fcAceptacionMF",prop.get("fcAceptacionMF"));
                        reg.put("tpOperacion",prop.get("tpOperacion"));
                        reg.put("idServMF",prop.get("idServMF"));
                        reg.put("estadoMF",prop.get("estadoMF"));
                        retValue.add(reg);            
                    }
                }
            }
			else
			{
			    retValue.add("cabecera");
			}
        }
        catch(Exception e){
            // Any failure is appended as "error", possibly after records already collected.
            retValue.add("error");
            e.printStackTrace();
        }
        return retValue;
    }
    
    /**
     * In this method tpDocDestino comes before nrDocDestino, the reverse of getDocsTramitadosxMF,
     * and both arrays follow this same order.
     */
    public Vector getDocsTramitadosALMxMF(String user, String pwd, String versionDocOrigen, 
    		String tpDocOrigen, String tpDocDestino, String nrDocDestino, String idAlm)
    {
    	Vector retValue = new Vector();
    	// idAlm is sent seventh, after the destination fields.
    	String[] nmParam  = {"user", "pwd", "versionDocOrigen", "tpDocOrigen", "tpDocDestino", "nrDocDestino", "idAlm"};
    	String[] valParam = {user, pwd, versionDocOrigen, tpDocOrigen, tpDocDestino, nrDocDestino, idAlm};
        try
        {    		
        	byte[] input = descomprimeDato((byte[])this.invocaServicio("getDocsTramitadosALMxMF", nmParam, valParam));
        	if( input.length>0)
            {
                retValue.add("cabecera");
                String tmp = new String(input); 
                documentWrapper docW = new documentWrapper(tmp);
                if(docW.existContainer("Registros"))
                {
                    AttrContainer atc = docW.getContainer("Registros");
                    Enumeration enm = atc.getItems();
                    while(enm.hasMoreElements())
                    {
                        ContainerItem ci = (ContainerItem)enm.nextElement();
                        Properties prop = ci.getAttributes();
                        Hashtable reg = new Hashtable();
                        reg.put("nroRef",prop.get("nroRef"));
                        reg.put("estado",prop.get("estado"));
                        reg.put("idServ",prop.get("idServ"));
                        reg.put("fecha",prop.get("fecha"));
                        reg.put("nroRefOrig",prop.get("nroRefOrig"));
                        reg.put("fcAceptacion",prop.get("fcAceptacion"));
                        reg.put("version",prop.get("version"));
                        reg.put("nmNave",prop.get("nmNave"));
                        reg.put("tipoAccion",prop.get("tipoAccion"));
                        reg.put("situacion",prop.get("situacion"));
                        reg.put("idImagen",prop.get("idImagen")); 
                        reg.put("codEstado",prop.get("codEstado"));
                        // Records add usuario to the twelve common keys, thirteen in all.
                        reg.put("usuario",prop.get("usuario"));
                        retValue.add(reg);            
                    }
                }
            }
    		else
    		{
    		    retValue.add("cabecera");
    		}
        }
        catch(Exception e){
            retValue.add("error");
            e.printStackTrace();
        }
        return retValue;
    }
    
    /**
     * Like getDocsTramitadosALMxMF without idAlm. Records carry eleven keys: the common set
     * without fcAceptacion and nmNave, plus usuario.
     */
    public Vector getDocsTramitadosFISCxMF(String user, String pwd, String versionDocOrigen, 
    		String tpDocOrigen, String tpDocDestino, String nrDocDestino)
    {
    	Vector retValue = new Vector();
    	String[] nmParam  = {"user", "pwd", "versionDocOrigen", "tpDocOrigen", "tpDocDestino", "nrDocDestino"};
    	String[] valParam = {user, pwd, versionDocOrigen, tpDocOrigen, tpDocDestino, nrDocDestino};
        try
        {    		
        	byte[] input = descomprimeDato((byte[])this.invocaServicio("getDocsTramitadosFISCxMF", nmParam, valParam));
        	if( input.length>0)
            {
                retValue.add("cabecera");
                String tmp = new String(input);
                documentWrapper docW = new documentWrapper(tmp);
                if(docW.existContainer("Registros"))
                {
                    AttrContainer atc = docW.getContainer("Registros");
                    Enumeration enm = atc.getItems();
                    while(enm.hasMoreElements())
                    {
                        ContainerItem ci = (ContainerItem)enm.nextElement();
                        Properties prop = ci.getAttributes();
                        Hashtable reg = new Hashtable();
                        reg.put("nroRefOrig",prop.get("nroRefOrig"));
                        reg.put("nroRef",prop.get("nroRef"));
                        reg.put("estado",prop.get("estado"));
                        reg.put("codEstado",prop.get("codEstado"));
                        reg.put("fecha",prop.get("fecha"));
                        reg.put("idServ",prop.get("idServ"));
                        reg.put("version",prop.get("version"));
                        reg.put("tipoAccion",prop.get("tipoAccion"));
                        reg.put("situacion",prop.get("situacion"));
                        reg.put("usuario",prop.get("usuario"));
                        reg.put("idImagen",prop.get("idImagen"));
                        retValue.add(reg);            
                    }
                }
            }
    		else
    		{
    		    retValue.add("cabecera");
    		}
        }
        catch(Exception e){
            retValue.add("error");
            e.printStackTrace();
        }
        return retValue;
    }//END getDocsTramitadosFISCxMF
    
    /**
     * Like getDocsTramitados with an extra tpEstado filter sent seventh, calling
     * getDocsTramitadosxEstado; records carry the same twelve common keys.
     */
    public Vector getDocsTramitadosPorEstado(String user, String pwd, String fcDesde, String fcHasta, 
    		String tpDoc, String version, String tpEstado)
    {
    	Vector retValue = new Vector();
    	String[] nmParam  = {"user", "pwd", "fcDesde", "fcHasta", "tpDoc", "version", "tpEstado"};    
    	String[] valParam = {user, pwd, fcDesde, fcHasta, tpDoc, version, tpEstado};
        try
        {
        	byte[] input = descomprimeDato((byte[])this.invocaServicio("getDocsTramitadosxEstado", nmParam, valParam));
			if( input.length>0)
            {
				retValue.add("cabecera");
                String tmp = new String(input); 
                documentWrapper docW = new documentWrapper(tmp);
                if(docW.existContainer("Registros"))
                {
                    AttrContainer atc = docW.getContainer("Registros");
                    Enumeration enm = atc.getItems();
                    while(enm.hasMoreElements())
                    {
                        ContainerItem ci = (ContainerItem)enm.nextElement();
                        Properties prop = ci.getAttributes();
                        Hashtable reg = new Hashtable();
                        reg.put("nroRef",prop.get("nroRef"));
                        reg.put("estado",prop.get("estado"));
                        reg.put("idServ",prop.get("idServ"));
                        reg.put("fecha",prop.get("fecha"));
                        reg.put("nroRefOrig",prop.get("nroRefOrig"));
                        reg.put("fcAceptacion",prop.get("fcAceptacion"));
                        reg.put("version",prop.get("version"));
                        reg.put("nmNave",prop.get("nmNave"));
                        reg.put("tipoAccion",prop.get("tipoAccion"));
                        reg.put("situacion",prop.get("situacion"));
                        reg.put("idImagen",prop.get("idImagen")); 
                        reg.put("codEstado",prop.get("codEstado"));
                        retValue.add(reg);             
                    }
                }
            }
			else
			{
			    retValue.add("cabecera");
			}
        }
        catch(Exception e)
        {
        	retValue.add("error");
            e.printStackTrace();
        }
        return retValue;
    }//END getDocsTramitadosPorEstado
    
    /**
     * Date-range query scoped by idAlm, which is sent third, right after the credentials. Records
     * carry the same eleven keys as getDocsTramitadosFISCxMF.
     */
    public Vector getDocsTramitadosAlm(String user, String pwd, String idAlm, String fcDesde, String fcHasta, String tpDoc, String version){    	
    	Vector retValue = new Vector();
    	String[] nmParam  = {"user", "pwd", "idAlm", "fcDesde", "fcHasta", "tpDoc", "version"};
    	String[] valParam = {user,pwd, idAlm, fcDesde, fcHasta, tpDoc, version};
        try
        {    		
        	byte[] input = descomprimeDato((byte[])this.invocaServicio("getDocsTramitadosAlm", nmParam, valParam));
    		if( input.length>0)
            {
                retValue.add("cabecera");
                String tmp = new String(input); 
                documentWrapper docW = new documentWrapper(tmp);
                if(docW.existContainer("Registros"))
                {
                    AttrContainer atc = docW.getContainer("Registros");
                    Enumeration enm = atc.getItems();
                    while(enm.hasMoreElements())
                    {
                        ContainerItem ci = (ContainerItem)enm.nextElement();
                        Properties prop = ci.getAttributes();
                        Hashtable reg = new Hashtable();
                        reg.put("nroRefOrig",prop.get("nroRefOrig"));
                        reg.put("nroRef",prop.get("nroRef"));                        
                        reg.put("estado",prop.get("estado"));
                        reg.put("codEstado", prop.get("codEstado"));
                        reg.put("fecha",prop.get("fecha"));
                        reg.put("idServ",prop.get("idServ"));
                        reg.put("version",prop.get("version"));
                        reg.put("tipoAccion",prop.get("tipoAccion"));
                        reg.put("situacion",prop.get("situacion"));
                        reg.put("usuario",prop.get("usuario"));
                        reg.put("idImagen",prop.get("idImagen"));
                        retValue.add(reg);             
                    }
                }
            }
    		else
    		{
    		    retValue.add("cabecera");
    		}
        }
        catch(Exception e){
            retValue.add("error");
            e.printStackTrace();
        }
        return retValue;       
    }
    
    /**
     * Date-range counterpart of getDocsTramitadosAlm without idAlm, calling
     * getDocsTramitadosFISCxFecha; the eleven record keys are the same.
     */
    public Vector getDocsTramitadosFISC(String user, String pwd, String fcDesde, String fcHasta, String tpDoc, String version){    	
    	Vector retValue = new Vector();
    	String[] nmParam  = {"user", "pwd", "fcDesde", "fcHasta", "tpDoc", "version"};
    	String[] valParam = {user,pwd, fcDesde, fcHasta, tpDoc, version};
        try
        {    		
        	byte[] input = descomprimeDato((byte[])this.invocaServicio("getDocsTramitadosFISCxFecha", nmParam, valParam));
    		if( input.length>0)
            {
                retValue.add("cabecera");
                String tmp = new String(input); 
                documentWrapper docW = new documentWrapper(tmp);
                if(docW.existContainer("Registros"))
                {
                    AttrContainer atc = docW.getContainer("Registros");
                    Enumeration enm = atc.getItems();
                    while(enm.hasMoreElements())
                    {
                        ContainerItem ci = (ContainerItem)enm.nextElement();
                        Properties prop = ci.getAttributes();
                        Hashtable reg = new Hashtable();
                        reg.put("nroRefOrig",prop.get("nroRefOrig"));
                        reg.put("nroRef",prop.get("nroRef"));                        
                        reg.put("estado",prop.get("estado"));
                        reg.put("codEstado", prop.get("codEstado"));
                        reg.put("fecha",prop.get("fecha"));
                        reg.put("idServ",prop.get("idServ"));
                        reg.put("version",prop.get("version"));
                        reg.put("tipoAccion",prop.get("tipoAccion"));
                        reg.put("situacion",prop.get("situacion"));
                        reg.put("usuario",prop.get("usuario"));
                        reg.put("idImagen",prop.get("idImagen"));
                        retValue.add(reg);             
                    }
                }
            }
    		else
    		{
    		    retValue.add("cabecera");
    		}
        }
        catch(Exception e){
            retValue.add("error");
            e.printStackTrace();
        }
        return retValue;       
    }    
    
    /**
     * Queries by reference, type and version. Records carry twelve keys: the common set without
     * situacion, plus fcEfectiva.
     */
    public Vector getDocTramitadoHist(String user, String pwd, String nroRef, String tpDoc, String version)
    {
    	Vector retValue = new Vector();
    	String[] nmParam  = {"user", "pwd", "nroRef", "tpDoc", "version"};    
    	String[] valParam = {user, pwd, nroRef, tpDoc, version};
        try
        {
        	byte[] input = descomprimeDato((byte[])this.invocaServicio("getDocTramitadoHist", nmParam, valParam));       	
			if( input.length>0)
            {
				retValue.add("cabecera");
                String tmp = new String(input); 
                documentWrapper docW = new documentWrapper(tmp);
                if(docW.existContainer("Registros"))
                {
                    AttrContainer atc = docW.getContainer("Registros");
                    Enumeration enm = atc.getItems();
                    while(enm.hasMoreElements())
                    {
                        ContainerItem ci = (ContainerItem)enm.nextElement();
                        Properties prop = ci.getAttributes();
                        Hashtable reg = new Hashtable();
                        reg.put("nroRef",prop.get("nroRef"));
                        reg.put("estado",prop.get("estado"));
                        reg.put("idServ",prop.get("idServ"));
                        reg.put("fecha",prop.get("fecha"));
                        reg.put("nroRefOrig",prop.get("nroRefOrig"));
                        reg.put("fcAceptacion",prop.get("fcAceptacion"));
                        reg.put("version",prop.get("version"));
                        reg.put("nmNave",prop.get("nmNave"));
                        reg.put("tipoAccion",prop.get("tipoAccion"));
                        reg.put("idImagen",prop.get("idImagen")); 
                        reg.put("codEstado",prop.get("codEstado"));
                        reg.put("fcEfectiva",prop.get("fcEfectiva"));
                        retValue.add(reg);
                    }
                }
     		}
			else
			{
			    retValue.add("cabecera");
			}
        }
        catch(Exception e)
        {
        	retValue.add("error");
            e.printStackTrace();
        }
        return retValue;
    }
    
    /**
     * Same record keys as getDocTramitadoHist, but the query also sends idImagen and tpAccion,
     * sixth and seventh, to getDocTramitadoxNro.
     */
    public Vector getDocTramitado(String user, String pwd, String nroRef, String tpDoc, String version, String idImagen, String tpAccion)
    {
    	Vector retValue = new Vector();
    	String[] nmParam  = {"user", "pwd", "nroRef", "tpDoc", "version", "idImagen", "tpAccion"};    
    	String[] valParam = {user, pwd, nroRef, tpDoc, version, idImagen, tpAccion};
        try
        {
        	byte[] input = descomprimeDato((byte[])this.invocaServicio("getDocTramitadoxNro", nmParam, valParam));       	
			if( input.length>0)
            {
				retValue.add("cabecera");
                String tmp = new String(input); 
                documentWrapper docW = new documentWrapper(tmp);
                if(docW.existContainer("Registros"))
                {
                    AttrContainer atc = docW.getContainer("Registros");
                    Enumeration enm = atc.getItems();
                    while(enm.hasMoreElements())
                    {
                        ContainerItem ci = (ContainerItem)enm.nextElement();
                        Properties prop = ci.getAttributes();
                        Hashtable reg = new Hashtable();
                        reg.put("nroRef",prop.get("nroRef"));
                        reg.put("estado",prop.get("estado"));
                        reg.put("idServ",prop.get("idServ"));
                        reg.put("fecha",prop.get("fecha"));
                        reg.put("nroRefOrig",prop.get("nroRefOrig"));
                        reg.put("fcAceptacion",prop.get("fcAceptacion"));
                        reg.put("version",prop.get("version"));
                        reg.put("nmNave",prop.get("nmNave"));
                        reg.put("tipoAccion",prop.get("tipoAccion"));
                        reg.put("idImagen",prop.get("idImagen")); 
                        reg.put("codEstado",prop.get("codEstado"));
                        reg.put("fcEfectiva",prop.get("fcEfectiva"));
                        retValue.add(reg);
                    }
                }
     		}
			else
			{
			    retValue.add("cabecera");
			}
        }
        catch(Exception e)
        {
        	retValue.add("error");
            e.printStackTrace();
        }
        return retValue;
    }
    
    /**
     * Returns the inflated reply of getXMLDocAprobado as one string instead of a record list, or
     * "error" on any failure.
     */
    public String getDocsAprobados(String user, String pwd, String idServ){    	
        
    	String retValue = "";
        String[] nmParam = {"user", "pwd", "idServ"};
        String[] valParam = {user, pwd, idServ};
        try {    		
        	// Corrupt compressed data is not reported here: descomprimeDato logs the
        	// DataFormatException and returns what it inflated so far. The result may therefore be
        	// a truncated string rather than "error".
        	byte[] input = descomprimeDato((byte[])this.invocaServicio("getXMLDocAprobado", nmParam, valParam));
            // A reply that inflates to nothing yields the empty string, which is distinct from
            // "error".
            if(input != null){
            	retValue = new String(input);
            }
        } 
        catch(Exception e){
            retValue = "error";
            e.printStackTrace();
        }
        return retValue;
    }
    
    /**
     * Same as getDocsAprobados, narrowed by idDoc and calling getXMLDocAprobadoxId.
     */
    public String getDocsAprobadosxId(String user, String pwd, String idServ, String idDoc){    	
        
    	String retValue = "";
        String[] nmParam = {"user", "pwd", "idServ","idDoc"};
        String[] valParam = {user, pwd, idServ, idDoc};        
        try 
        {    		
        	byte[] input = descomprimeDato((byte[])this.invocaServicio("getXMLDocAprobadoxId", nmParam, valParam));
            if(input != null)
            {
            	retValue = new String(input);
            }
        } 
        catch(Exception e){
            retValue = "error";
            e.printStackTrace();
        }
        return retValue;
    }
    
    /**
     * The log arrives as one uncompressed string and is split into entries. The list is [cabecera,
     * entry...], or [cabecera] for an empty string, or ends in "error" on failure, including a
     * null reply, which fails at length().
     */
    public Vector getDetLogDocsRechazados(String user, String pwd, String nroRef, String tpDoc)
    {    	
        Vector retValue = new Vector();
        String[] nmParam = {"user", "pwd", "nroRef","tpDoc"};
        String[] valParam = {user, pwd, nroRef, tpDoc};
        
        try {
        	String tmp = (String)this.invocaServicio("getLogDocRechazado", nmParam, valParam);            
            if(tmp.length() > 0) {
                retValue.add("cabecera");
                // StringTokenizer treats "###" as a set of delimiter characters, not a sequence:
                // every '#' separates, runs of them collapse, and empty tokens are dropped.
                // Example: "a###b#c" gives a, b and c.
                StringTokenizer st = new StringTokenizer(tmp,"###");
                while(st.hasMoreTokens()){
                    String token = st.nextToken();
                    retValue.add(token);
                }
            }
            else {
                retValue.add("cabecera");
            }
        }
        catch(Exception e){
            retValue.add("error");
            e.printStackTrace();
        }
        return retValue;
    }// END getDetLogDocsRechazados
    
    /**
     * Overload that adds a usuario filter, sent third, and calls getLogDocRechazadoxUsuario; the
     * splitting and list shape are the same.
     */
    public Vector getDetLogDocsRechazados(String user, String pwd, String usuario, String nroRef, String tpDoc)
    {    	
        Vector retValue = new Vector();
        String[] nmParam = {"user", "pwd","usuario", "nroRef","tpDoc"};
        String[] valParam = {user, pwd, usuario, nroRef, tpDoc};
        
        try {
        	String tmp = (String)this.invocaServicio("getLogDocRechazadoxUsuario", nmParam, valParam);            
            if(tmp.length() > 0) {
                retValue.add("cabecera");
                StringTokenizer st = new StringTokenizer(tmp,"###");
                while(st.hasMoreTokens()){
                    String token = st.nextToken();
                    retValue.add(token);
                }
            }
            else {
                retValue.add("cabecera");
            }
        }
        catch(Exception e){
            retValue.add("error");
            e.printStackTrace();
        }
        return retValue;
    }//Fin getDetLogDocsRechazados
    
    /**
     * Inflates zlib-format data (Inflater's default, which expects a header) in 1024-byte chunks
     * into a buffer first sized to the input length. Example: input that expands to 3000 bytes
     * typically arrives in chunks of 1024, 1024 and 952. A null input throws NullPointerException
     * from setInput, which the callers catch.
     */
    public byte[] descomprimeDato(byte[] bIn)
    {
        // Create the decompressor and give it the data to decompress
        Inflater decompressor = new Inflater();
        decompressor.setInput(bIn);
        // Create an expandable byte array to hold the decompressed data
        ByteArrayOutputStream bos = new ByteArrayOutputStream(bIn.length);
        // Decompress the data
        byte[] buf = new byte[1024];
        // The loop ends at the stream's end, or via the break below when nothing was produced and
        // more input is needed. Without that break, input cut short would keep finished() false
        // and the loop would never exit.
        while (!decompressor.finished())
        {
        	try
            {
        		// Malformed data makes inflate throw DataFormatException. It is logged and the
        		// loop stops, so the output gathered so far is returned instead of an error.
        		int count = decompressor.inflate(buf);
        		bos.write(buf, 0, count);
        		// Truncated input: no more data will arrive
        		if (count == 0 && decompressor.needsInput()) break;
            }
        	catch (Exception e) {e.printStackTrace(); break;}
        }
        // end() releases the native zlib resources held by the Inflater. It runs on every path,
        // because the loop exits only by completion or by break.
        decompressor.end();
        try {
			bos.close();
		} catch (Exception e) {e.printStackTrace();}
		// Get the decompressed data
		return bos.toByteArray();
    }
    
    /**
     * Reads getVersionSMDT records into the usual [cabecera, record...] list; each record holds
     * nivel, modificaciones, correcciones and estado.
     */
    public Vector getDatosSoftware(String user, String pwd, String codSoft, String estado)
    {
    	Vector retValue = new Vector();
    	String[] nmParam  = {"user", "pwd", "codSoft", "estado"};    
    	String[] valParam = {user, pwd, codSoft, estado};
        try
        {
        	byte[] input = descomprimeDato((byte[])this.invocaServicio("getVersionSMDT", nmParam, valParam));
			if( input.length>0)
            {
				retValue.add("cabecera");
                String tmp = new String(input); 
                documentWrapper docW = new documentWrapper(tmp);
                if(docW.existContainer("Registros"))
                {
                    AttrContainer atc = docW.getContainer("Registros");
                    Enumeration enm = atc.getItems();
                    while(enm.hasMoreElements())
                    {
                        ContainerItem ci = (ContainerItem)enm.nextElement();
                        Properties prop = ci.getAttributes();
                        Hashtable reg = new Hashtable();
                        reg.put("nivel",prop.get("nivel"));
                        reg.put("modificaciones",prop.get("modificaciones"));
                        reg.put("correcciones",prop.get("correcciones"));
                        reg.put("estado",prop.get("estado"));
                        retValue.add(reg);
                    }
                }
            }
			else
			{
			    retValue.add("cabecera");
			}
        }
        catch(Exception e)
        {
        	retValue.add("error");
            e.printStackTrace();
        }
        return retValue;
    }
    
    /**
     * codigosIATA is sent as a single string. Each record maps valor, descripcion, nombreciudad,
     * nombrepais and codigopais, and every one of these must be present on the item.
     */
    public Vector getGlosasLocacionesIATA(String user, String pwd, String codigosIATA)
    {
    	Vector retValue = new Vector();
    	String[] nmParam  = {"user", "pwd", "codigosIATA"};    
    	String[] valParam = {user, pwd, codigosIATA};
        try
        {
        	byte[] input = descomprimeDato((byte[])this.invocaServicio("getGlosasIATA", nmParam, valParam));
			if( input.length>0)
            {
				retValue.add("cabecera");
                String tmp = new String(input); 
                documentWrapper docW = new documentWrapper(tmp);
                if(docW.existContainer("Registros"))
                {
                    AttrContainer atc = docW.getContainer("Registros");
                    Enumeration enm = atc.getItems();
                    while(enm.hasMoreElements())
                    {
                        ContainerItem ci = (ContainerItem)enm.nextElement();
                        Properties prop = ci.getAttributes();
                        Hashtable reg = new Hashtable();
                        reg.put("valor",prop.get("valor"));
                        reg.put("descripcion",prop.get("descripcion"));
                        reg.put("nombreciudad", prop.get("nombreciudad"));
                        reg.put("descripcion",prop.get("descripcion"));
                        reg.put("nombreciudad",prop.get("nombreciudad"));
                        reg.put("nombrepais", prop.get("nombrepais"));   
                        reg.put("codigopais",prop.get("codigopais"));                        
                        retValue.add(reg);
                    }
                }
            }
			else
			{
			    retValue.add("cabecera");
			}
        }
        catch(Exception e)
        {
        	retValue.add("error");
            e.printStackTrace();
        }
        return retValue;
    }//END getGlosasLocacionesIATA
    
    /**
     * Calls getInfoEmisor with only the credentials and returns the usual [cabecera, record...]
     * list.
     */
    public Vector getDatosEmisor(String user, String pwd) 
    {
    	Vector retValue = new Vector();
    	String[] nmParam  = {"user", "pwd"};    
    	String[] valParam = {user, pwd};
        try
        {
        	byte[] input = descomprimeDato((byte[])this.invocaServicio("getInfoEmisor", nmParam, valParam));
			if( input.length>0)
            {
				retValue.add("cabecera");
                String tmp = new String(input); 
                documentWrapper docW = new documentWrapper(tmp);
                if(docW.existContainer("Registros"))
                {
                    AttrContainer atc = docW.getContainer("Registros");
                    Enumeration enm = atc.getItems();
                    while(enm.hasMoreElements())
                    {
                        ContainerItem ci = (ContainerItem)enm.nextElement();
                        Properties prop = ci.getAttributes();
                        Hashtable reg = new Hashtable();
                        reg.put("nombre",prop.get("nombre"));
                        reg.put("nacionalidad",prop.get("nacionalidad"));
                        reg.put("tpId",prop.get("tpId"));
                        reg.put("valorId",prop.get("valorId"));
                        // direccion is optional: it is left out of the record when missing or
                        // empty, so callers must expect the key to be absent. The other five keys
                        // are required, and a missing one ends parsing with "error".
                        if (prop.get("direccion") != null && !prop.get("direccion").equals(""))
                            reg.put("direccion",prop.get("direccion"));
                        reg.put("cdPais",prop.get("cdPais"));
                        retValue.add(reg);
                    }
                }
            }
			else
			{
			    retValue.add("cabecera");
			}
        }
        catch(Exception e)
        {
        	retValue.add("error");
            e.printStackTrace();
        }
        return retValue;
    }
    
}// class ServidorSOAP
