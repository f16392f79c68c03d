/*
 * SimbadException subclass thrown when a name resolves to no source, so callers can separate it
 * from other failures.
 */
package esa.isoc.simbad;

@SuppressWarnings("serial")
public class UnknownSourceException extends SimbadException {

	public UnknownSourceException() {
	}

	public UnknownSourceException(String msg) {
		super(msg);
	}

	public UnknownSourceException(Throwable cause) {
		super(cause);
	}

	public UnknownSourceException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
