/*
 * Validator for MFTO version 1.0; ValidaDocumento also requires numero-referencia.
 */
package sms.validador;

public class MFTOv10 extends ValidaDocumento {
	public MFTOv10(String file, String doc){
		super(file, doc, "MFTO", "1.0");
	}
}
