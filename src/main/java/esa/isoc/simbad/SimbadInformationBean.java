package esa.isoc.simbad;

import esa.isoc.util.sky.Position;

import java.util.ArrayList;
import java.util.List;

/**
 * What Simbad knows of a source: the name it was asked for, its object id, its position and its
 * aliases.
 */
public class SimbadInformationBean {

	private String name;

	private String objectId;

	/**
	 * Package-private, unlike the other fields, so classes in esa.isoc.simbad may set it without
	 * the setter.
	 */
	Position position;

	private final List<String> aliases = new ArrayList<String>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public Position getPosition() {
		return position;
	}

	public void setPosition(Position position) {
		this.position = position;
	}

	/**
	 * Returns the bean's own modifiable list of aliases.
	 * 
	 * @return the aliases
	 */
	public List<String> getAliases() {
		// This is the final field itself, so it is never null, and changes made through it change
		// the bean.
		return aliases;
	}

}
