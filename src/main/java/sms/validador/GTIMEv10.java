/*
 * Validator for GTIME version 1.0; ValidaDocumento also requires numero-referencia.
 */
package sms.validador;

public class GTIMEv10 extends ValidaDocumento {
	public GTIMEv10(String file, String doc){
		super(file, doc, "GTIME", "1.0");
	}
}
