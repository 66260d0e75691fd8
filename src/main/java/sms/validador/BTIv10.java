/*
 * Validator for BTI version 1.0; ValidaDocumento also requires numero-referencia.
 */
package sms.validador;

public class BTIv10 extends ValidaDocumento {
	public BTIv10(String file, String doc){
		super(file, doc, "BTI", "1.0");
	}
}
