/*
 * Validator for MFTOA version 2.0; ValidaDocumento also requires numero-referencia.
 */
package sms.validador;

public class MFTOAv20 extends ValidaDocumento {
	public MFTOAv20(String file, String doc){
		super(file, doc, "MFTOA", "2.0");
	}
}
