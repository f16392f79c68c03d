/*
 * Checked exception for failed Simbad lookups; its four constructors only pass message and cause
 * to Exception.
 */
package esa.isoc.simbad;

@SuppressWarnings("serial")
public class SimbadException extends Exception {

	public SimbadException() {

	}

	public SimbadException(String msg) {
		super(msg);
	}

	public SimbadException(Throwable cause) {
		super(cause);
	}

	public SimbadException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
