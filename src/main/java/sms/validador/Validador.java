/*
 * Sorts incoming message documents into those that pass type-specific XML validation and those
 * that fail, all during construction. The constructor stores the base path and documents, then
 * init checks each name stays inside the message folders, parses a type code and version from it,
 * asks existeTPDoc whether that pair is supported and isValid for the verdict. Passing documents
 * become the array returned by getValidos, while failing ones are copied into xml/invalidos and
 * deleted from mensajes.
 */
package sms.validador;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import sms.soap.Documento;
import sms.soap.Start;
import sms.util.Util;

public class Validador {

	private String path;
	private Documento[] docs = new Documento[0];
	/**
	 * Starts empty so getValidos returns an empty array rather than null when there are no
	 * documents or init throws before the array is rebuilt.
	 */
	private Documento[] validos = new Documento[0];
	
	
	public Validador(String path, Documento[] docs){
		this.path = path;
		this.docs = docs;
		init();
	}
	
	private void init(){
		Vector valid = new Vector();
		Vector invalid = new Vector();
		try{
			for(int i=0; i<docs.length; i++){
				// A name that resolves outside any of the three folders, such as "../a.xml", is
				// skipped entirely: it is neither validated nor moved.
				if(docs[i] != null
						&& dentroDe(path+Util.getSEPARADOR()+"mensajes", docs[i].getFileSrc())
						&& dentroDe(Util.getPATH()+Util.getSEPARADOR()+"mensajes", docs[i].getFileSrc())
						&& dentroDe(Util.getPATH()+Util.getSEPARADOR()+"xml"+Util.getSEPARADOR()+"invalidos", docs[i].getFileSrc())){
					String tpDoc = docs[i].getFileSrc();
					if(tpDoc.toLowerCase().endsWith(".xml")){
						// For "123-GA-2.0-x.xml" the text after the first dash is "GA-2.0-x.xml",
						// giving tpDoc "GA" and version "2.0".
						if(tpDoc.indexOf("-")!=-1){
							tpDoc = tpDoc.substring(tpDoc.indexOf("-")+1, tpDoc.length());
							String version = tpDoc;
							if(tpDoc.indexOf("-")!=-1){
								tpDoc = tpDoc.substring(0, tpDoc.indexOf("-"));
								version = version.substring(version.indexOf("-")+1, version.length());
								if(version.indexOf("-")!=-1){
									version = version.substring(0, version.indexOf("-"));
									// Names with fewer than three dashes, or an unsupported type
									// and version, land in neither list and are left in place.
									if(existeTPDoc(tpDoc, version)){
										if(isValid(path+Util.getSEPARADOR()+"mensajes"+Util.getSEPARADOR()+docs[i].getFileSrc(), docs[i].getFileSrc(), tpDoc, version))
											valid.add(docs[i]);
										else
											invalid.add(docs[i]);
									}
								}
							}
						}
					}else{
						invalid.add(docs[i]);
						Start.pe("\t=> ["+docs[i].getFileSrc()+"]: Documento con extension Invalida.-");
					}
				}
			}
			validos = new Documento[valid.size()];
			for(int j=0; j<valid.size(); j++)
				validos[j] = (Documento)valid.get(j);

			// Moves use Util.getPATH() as the root, while validation read the file under path.
			if(!invalid.isEmpty()){
				if(!new File(Util.getPATH()+Util.getSEPARADOR()+"xml"+Util.getSEPARADOR()+"invalidos").exists())
					(new File(Util.getPATH()+Util.getSEPARADOR()+"xml"+Util.getSEPARADOR()+"invalidos")).mkdirs();
				for(int k=0; k<invalid.size(); k++){
					Documento doc = (Documento)invalid.get(k);
					Util.newFile(Util.getPATH()+Util.getSEPARADOR()+"mensajes"+Util.getSEPARADOR()+doc.getFileSrc(),
                                                 Util.getPATH()+Util.getSEPARADOR()+"xml"+Util.getSEPARADOR()+"invalidos"+Util.getSEPARADOR()+doc.getFileSrc());
					Util.deleteFile(Util.getPATH()+Util.getSEPARADOR()+"mensajes"+Util.getSEPARADOR()+doc.getFileSrc());
				}
			}
		}catch(Exception e){e.printStackTrace();}
	}
	
	/**
	 * Resolves nombre against base canonically, so ".." segments and links are followed before
	 * comparing; any IOException counts as outside.
	 */
	private boolean dentroDe(String base, String nombre){
		try{
			String dir = new File(base).getCanonicalPath();
			String f = new File(dir, nombre).getCanonicalPath();
			// Appending the separator keeps a sibling such as "mensajes2" from matching the
			// "mensajes" prefix, and the folder itself never matches.
			return f.startsWith(dir.endsWith(File.separator) ? dir : dir + File.separator);
		}catch(IOException e){
			return false;
		}
	}
	
	/**
	 * Whitelist of accepted type and version pairs; anything else makes init ignore the document.
	 */
	private boolean existeTPDoc(String tpDoc, String version){
		if(tpDoc.equals("MFTOA") && version.equals("2.0"))
			return true;
		else if(tpDoc.equals("GA") && version.equals("2.0"))
			return true;	
		else if(tpDoc.equals("MFTO") && version.equals("1.0"))
			return true;		
		else if(tpDoc.equals("BL") && version.equals("1.0"))
			return true;		
		else if(tpDoc.equals("MIC") && version.equals("1.0"))
			return true;	
		else if(tpDoc.equals("MFTOC") && version.equals("1.0"))
			return true;	
		else if(tpDoc.equals("GTIME") && version.equals("1.0"))
			return true;	
		else if(tpDoc.equals("GR") && version.equals("1.0"))
			return true;
		else if(tpDoc.equals("BTI") && version.equals("1.0"))
			return true;
		else if(tpDoc.equals("TIF") && version.equals("1.0"))
			return true;
		else
			return false;
	}
	
	private boolean isValid(String file, String doc, String tpDoc, String version){
		if(tpDoc.equals("MFTOA") && version.equals("2.0")){
			MFTOAv20 mftoa = new MFTOAv20(file, doc);
			return mftoa.isValid();
		}else if(tpDoc.equals("GA") && version.equals("2.0")){
			GAv20 ga = new GAv20(file, doc);
			return ga.isValid();
		}else if(tpDoc.equals("MFTO") && version.equals("1.0")){
			MFTOv10 mfto = new MFTOv10(file, doc);
			return mfto.isValid();
		}else if(tpDoc.equals("BL")){
			BLv10 bl = new BLv10(file, doc);
			return bl.isValid();
		}else if(tpDoc.equals("MIC")){
			// MIC falls through to the final false, so these documents are counted invalid and
			// moved to invalidos.
			Start.pe("\t<<<Validación no Implementada para Documentos MIC>>>");
		}else if(tpDoc.equals("MFTOC") && version.equals("1.0")){
			MFTOCv10 mftoc = new MFTOCv10(file, doc);
			return mftoc.isValid();
		}else if(tpDoc.equals("GTIME") && version.equals("1.0")){
			GTIMEv10 gtime = new GTIMEv10(file, doc);
			return gtime.isValid();
		}else if(tpDoc.equals("GR") && version.equals("1.0")){
			GRv10 gr = new GRv10(file, doc);
			return gr.isValid();
		}else if(tpDoc.equals("BTI") && version.equals("1.0")){
			BTIv10 bti = new BTIv10(file, doc);
			return bti.isValid();
		}else if(tpDoc.equals("TIF") && version.equals("1.0")){
		    TIFv10 tif = new TIFv10(file, doc);
		    return tif.isValid();
		}
		return false;
	}
	
	/**
	 * Returns the internal array itself, not a copy.
	 */
	public Documento[] getValidos(){
		return validos;
	}
}
