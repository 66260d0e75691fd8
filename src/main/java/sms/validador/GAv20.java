/*
 * Validator for GA version 2.0; ValidaDocumento also requires numero-referencia.
 */
package sms.validador;

public class GAv20 extends ValidaDocumento {
	public GAv20(String file, String doc){
		super(file, doc, "GA", "2.0");
	}
}
