/*
 * Validator for GR version 1.0; its required reference attribute is numero-guia.
 */
package sms.validador;

public class GRv10 extends ValidaDocumento {
	public GRv10(String file, String doc){
		super(file, doc, "GR", "1.0");
	}
}
