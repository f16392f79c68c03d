import esa.isoc.simbad.SimbadInformationBean;
import esa.isoc.simbad.SimbadService;
import esa.isoc.simbad.sesame.SesameServiceLocator;
import esa.isoc.util.sky.Position;

/**
 * Looks up each name on the command line, says whether it lies within 1 degree of the first
 * name's position, then prints the first name's Sesame XML.
 */
public class Lookup {

	public static void main(String[] args) throws Exception {
		SimbadService service = SimbadService.getInstance();
		Position first = null;
		for (String name : args) {
			try {
				SimbadInformationBean info = service.lookupSource(name);
				System.out.println(info.getName() + ": OID " + info.getObjectId() + ", " + info.getPosition()
						+ ", aliases " + info.getAliases());
				if (first == null)
					first = info.getPosition();
				System.out.println("  within 1 degree of " + args[0] + ": "
						+ service.checkPosition(first, name, 1.0));
			} catch (Exception e) {
				// A failed lookup prints its message, and the loop goes on with the next name.
				System.out.println(name + ": " + e.getMessage());
			}
		}
		// Needs at least one argument, since with none args[0] throws here. This queries Sesame
		// directly rather than through SimbadService.
		System.out.println(new SesameServiceLocator().getSesame().sesameXML(args[0]));
	}
}
