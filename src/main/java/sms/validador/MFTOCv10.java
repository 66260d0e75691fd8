/*
 * Validator for MFTOC version 1.0; ValidaDocumento also requires numero-referencia.
 */
package sms.validador;

public class MFTOCv10 extends ValidaDocumento {
	public MFTOCv10(String file, String doc){
		super(file, doc, "MFTOC", "1.0");
	}
}
