/*
 * Validator for BL version 1.0; ValidaDocumento also requires numero-referencia.
 */
package sms.validador;

public class BLv10 extends ValidaDocumento {
	public BLv10(String file, String doc){
		super(file, doc, "BL", "1.0");
	}
}
