package esa.isoc.simbad;

import esa.isoc.util.sky.Position;

public interface ISimbadService {

	/**
	 * Returns a {@link SimbadInformationBean} object for
	 * the given source name.
	 * 
	 * @param sourceName
	 * @return the bean
	 * @throws SimbadException
	 */
	public abstract SimbadInformationBean lookupSource(String sourceName)
			throws SimbadException;

	/**
	 * Returns true when the named source lies within maxdistance of the given position, as
	 * measured by Position.calcAngle; throws when the name cannot be resolved.
	 */
	public abstract boolean checkPosition(Position position, String sourceName, double maxdistance) throws SimbadException;

}
