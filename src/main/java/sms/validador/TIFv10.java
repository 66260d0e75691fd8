/*
 * Validator for TIF version 1.0; ValidaDocumento also requires numero-referencia.
 */
package sms.validador;

public class TIFv10 extends ValidaDocumento {
	public TIFv10(String file, String doc){
		super(file, doc, "TIF", "1.0");
	}
}
