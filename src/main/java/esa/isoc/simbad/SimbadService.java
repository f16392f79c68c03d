/*
 * Resolves astronomical source names to positions, object ids and aliases by querying Simbad, and
 * keeps results in a bounded, insertion-ordered cache shared by all callers of an instance.
 * lookupSource answers from the cache or runs the ASCII HTTP query, which scans the reply line by
 * line and, once an object id is found, stores the bean under its name and each new alias through
 * updateCache. A SOAP path through the Sesame service parses an XML reply into the same bean type
 * and caches it the same way. getPosition and checkPosition build on lookupSource, so they share
 * its cache.
 */
package esa.isoc.simbad;

import esa.isoc.simbad.sesame.Sesame;
import esa.isoc.simbad.sesame.SesameService;
import esa.isoc.simbad.sesame.SesameServiceLocator;
import esa.isoc.util.sky.Position;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.rpc.ServiceException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.axis.client.Stub;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SimbadService implements ISimbadService {
	private static Log log = LogFactory.getLog(SimbadService.class);

	/**
	 * One locator for the whole class; the SOAP path asks it for a Sesame port on each call.
	 */
	private static SesameService locator = new SesameServiceLocator();

	/**
	 * Lazily created by getInstance; the constructor stays public, so other instances with their
	 * own caches can exist.
	 */
	private static SimbadService instance;

	/**
	 * Read by removeEldestEntry on every put, so the value set in the constructor is the limit
	 * actually used.
	 */
	private int maxCacheSize = 1;
	/**
	 * Insertion-ordered, so the entry evicted is the one put earliest, not the one read least
	 * recently. Every alias entry counts toward the limit, so a source with 10 aliases takes 11
	 * slots. The synchronized wrapper makes single calls atomic across threads.
	 */
	private final Map<String, SimbadInformationBean> sourceCache = Collections
			.synchronizedMap(new LinkedHashMap<String, SimbadInformationBean>() {
				@Override
				protected boolean removeEldestEntry(
						Map.Entry<String, SimbadInformationBean> eldest) {
					// Checked after each put: with maxCacheSize 500, the 501st entry causes the
					// oldest to be removed, keeping the size at 500.
					return this.size() > maxCacheSize;
				}
			});

	/**
	 * Configured once in the constructor; parseSesameXMLResult creates a new DocumentBuilder from
	 * it for each response.
	 */
	private final DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
			.newInstance();

	public SimbadService(int maxCachedEntries) {
		this.maxCacheSize = maxCachedEntries;

		// keep the parser from resolving external entities in remote responses
		docBuilderFactory.setExpandEntityReferences(false);
		// If the first setFeature throws, the second is not attempted; the failure is only logged
		// and construction still completes.
		try {
			docBuilderFactory.setFeature(
					"http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			log.warn("Could not disable external entities: " + e.getMessage());
		}
	}

	/**
	 * Synchronized so concurrent first calls create a single instance, which holds up to 500 cache
	 * entries.
	 */
	public static synchronized SimbadService getInstance() {
		if (instance == null) {
			instance = new SimbadService(500);
		}
		return instance;
	}

	/**
	 * Returns a {@link SimbadInformationBean} object for the given source name.
	 * For a more detailed description see {@link ISimbadService}
	 * 
	 * @param sourceName
	 * @return the bean
	 * @throws SimbadException
	 */
	public SimbadInformationBean lookupSource(String sourceName)
			throws SimbadException {
		// A hit returns the stored bean itself, so changes a caller makes to it are seen by later
		// lookups of that key. Aliases stored by updateCache are keys too, so any alias of a
		// cached source is also a hit.
		if (sourceCache.containsKey(sourceName)) {
			SimbadInformationBean info = sourceCache.get(sourceName);
			log.trace("returning cached position" + info.getPosition()
					+ " for " + sourceName);
			return info;
		} else {
			// Misses go to the ASCII HTTP query, which caches its result on success.
			return useRESTWebService(sourceName);
		}
	}

	/**
	 * Looks up the source through Simbad's ASCII query interface.
	 * 
	 * @param sourceName
	 * @return the bean
	 * @throws SimbadException
	 */

	private SimbadInformationBean useRESTWebService(String sourceName)
			throws SimbadException {
		HttpURLConnection hc = null;
		try {
			// The name is URL-encoded as UTF-8, so for example a space becomes '+' in the query
			// string.
			URL url = new URL(
					"http://simbad.u-strasbg.fr/simbad/sim-id?output.format=ASCII&Ident="
							+ URLEncoder.encode(sourceName, "UTF-8"));

			hc = (HttpURLConnection) url.openConnection();
			hc.setRequestMethod("GET");

			hc.setDoInput(true);
			hc.setDoOutput(true);
			hc.setUseCaches(false);
			hc.connect();

			// The content object is cast to InputStream; the reader decodes it with the platform
			// default charset.
			InputStreamReader in = new InputStreamReader(
					(InputStream) hc.getContent());
			BufferedReader buff = new BufferedReader(in);
			String line = "";
			String objectId = "";
			SimbadInformationBean info = new SimbadInformationBean();
			info.setName(sourceName);
			// the client checks the ASCII output line by line for the
			// required information
			while ((line = buff.readLine()) != null) {
				// get the objectId
				if (line.contains("OID=@")) {
					// Example: a line containing 'OID=@12345 more' gives objectId '12345', the
					// text up to the next space.
					line = line.substring(line.indexOf("OID=@")
							+ "OID=@".length());
					objectId = line.substring(0, line.indexOf(" "));
				}
				// check whether nothing is found for the sourceName
				else if (line.contains("No known catalog")
						|| line.contains("Identifier not found in the database")) {
					// Thrown even if an object id was already read; the SimbadException catch
					// below lets it leave unwrapped.
					throw new UnknownSourceException("Source '" + sourceName
							+ "' not found in Simbad, NED and VizieR");
				}
				// get the coordinates in galactic coordinates, matching output.
				else if (line.contains("Coordinates(Gal,ep=J2000,eq=2000):")) {
					log.info("line1  = " + line);
					// Example: for a line ending ': 123.4567 +45.6789 rest', skipping past ': '
					// leaves '123.4567 +45.6789 rest', l becomes 123.4567, and skipping two
					// characters past the space drops ' +', so b is read from '45.6789 rest' as
					// 45.6789.
					line = line.substring(line.lastIndexOf(":") + 2);
					log.info("line2  = " + line);
					String lString = line.substring(0, line.indexOf(" "));
					line = line.substring(line.indexOf(" ") + 2);
					log.info("line3  = " + line);

					log.info("The Simbad lString  = " + lString);
					double l = Double.valueOf(lString);

					String bString;
					// With no further space the whole remainder is taken as b.
					if (line.indexOf(" ") == -1)
						bString = line;
					else
						bString = line.substring(0, line.indexOf(" "));
					log.info("The Simbad bString  = " + bString);
					double b = Double.valueOf(bString);
					log.info("The Simbad b  = " + b);

					// Built from l and b with the flag true; a later matching line would replace
					// this position.
					info.setPosition(new Position(l, b, true));

				}
				// get all known aliases
				else if (line.contains("Identifiers")) {

					// With width 32 the second alias column starts at index 35 and the third at
					// 67.
					int length = 32; // length of the first alias element
					// This inner loop consumes the alias block up to the first empty line, then
					// the outer loop resumes with the line after it.
					while ((line = buff.readLine()) != null) {
						if (line.equals(""))
							break;
						// First column is characters 3 to 31, or to the end of a shorter line;
						// trailing spaces trimmed.
						String first = removeBlank(line.substring(3, Math.min(length, line.length())));
						info.getAliases().add(first);
						// Second and third columns are read only from lines at least 67 characters
						// long; shorter lines give one alias. For a 70-character line the second
						// alias is characters 35 to 66 and the third 67 to 69.
						if (line.length() >= 3 + 2 * length) {
							String second = removeBlank(line.substring(3 + length,
									3 + 2 * length));
							// removeBlank turns an all-space column into an empty string, which is
							// skipped here.
							if (second.length() > 0)
								info.getAliases().add(second);
							String third = removeBlank(line.substring(3 + 2 * length));
							if (third.length() > 0)
								info.getAliases().add(third);
						}
					}
				}
			}
			// Without an object id nothing is cached and the lookup fails, even when a position or
			// aliases were read.
			if (objectId == "") {
				throw new SimbadException(
						"The SIMBAD source resolution service was currently not able to\n"
								+ "provide information  for " + sourceName);
			} else {
				info.setObjectId(objectId);
				// The bean's name is the requested sourceName, so the next lookupSource with the
				// same string hits the cache.
				updateCache(info);
			}
			// The finally block disconnects, which also closes the stream on the paths that throw.
			buff.close();
			in.close();
			return info;

		} catch (SimbadException e) {
			// Caught first so SimbadException and UnknownSourceException pass through unchanged
			// instead of being wrapped by the generic handler below.
			throw e;
		} catch (MalformedURLException e) {
			throw new SimbadException(e);
		} catch (IOException e) {
			throw new SimbadException(e);
		}

		catch (Exception e) {
			// Anything else, such as a NumberFormatException from a coordinate that does not parse
			// or a StringIndexOutOfBoundsException from an unexpected line, is logged and wrapped
			// in a SimbadException.
			e.printStackTrace();
			log.error(e);
			throw new SimbadException("Unkwown Simbad problem", e);
		} finally {
			// Runs on every exit path, including the rethrows above.
			if (hc != null)
				hc.disconnect();
		}
	}

	/**
	 * removes the spaces at the end of line
	 * 
	 * @param st
	 * @return the trimmed string
	 */
	private static String removeBlank(String st) {
		// Only trailing spaces are stripped, one per recursive call: 'HD 1   ' becomes 'HD 1' and
		// '   ' becomes ''; leading spaces stay. This first check also returns an empty string
		// before the substring call below is reached.
		if (!st.contains(" "))
			return st;
		if (st.substring(st.length() - 1).startsWith(" ")) {
			return removeBlank(st.substring(0, st.length() - 1));
		}
		return st;
	}

	/**
	 * Looks up the source through the Sesame SOAP service and caches the
	 * result.
	 * 
	 * @param sourceName
	 * @return the bean
	 * @throws SimbadException
	 */
	private SimbadInformationBean useSOAPWebService(String sourceName)
			throws SimbadException, UnknownSourceException {
		try {
			log.trace("Creating Sesame service");

			Sesame sesame = locator.getSesame();

			// The cast assumes the locator returns an Axis Stub; the 15000 ms timeout bounds each
			// SOAP call.
			Stub s = (Stub) sesame;
			s.setTimeout(15000);

			log.trace("Calling sesameXML on sesame service for source '"
					+ sourceName + "'");
			String result = sesame.sesameXML(sourceName);
			// A null reply is reported as a service failure, kept apart from the unknown-source
			// case below.
			if (result == null) {
				throw new SimbadException(
						"Simbad did not return a result when asked for source \""
								+ sourceName + "\"");
			}
			log.trace("Simbad result: " + result);
			SimbadInformationBean info = parseSesameXMLResult(result);

			// parseSesameXMLResult returns null when no coordinates are found, which is reported
			// as an unknown source.
			if (info == null) {
				throw new UnknownSourceException("Source '" + sourceName
						+ "' not found in Simbad, NED and VizieR");
			}
			Position p = info.getPosition();

			log.trace("Found source '" + sourceName + "' at " + p.toString());
			// Cached under the name and every alias.
			updateCache(info);
			return info;
		} catch (RemoteException e) {
			throw new SimbadException(
					"Error while communicating with Simbad: " + e.getMessage(),
					e);
		} catch (ServiceException e) {
			throw new SimbadException("Error while contacting Simbad: "
					+ e.getMessage(), e);
		}

	}

	/**
	 * Takes the first jradeg and jdedeg values under any Resolver element for the position; if
	 * either is absent it returns null rather than throwing, and a non-numeric value gives a
	 * SimbadException. The first oid is used if present, and alias texts from all Resolver
	 * elements are deduplicated through a HashSet before being added, so their order is not kept.
	 */
	protected SimbadInformationBean parseSesameXMLResult(String result)
			throws SimbadException {
		try {
			DocumentBuilder reader = docBuilderFactory.newDocumentBuilder();
			log.trace("Creating Document object from Simbad result string");
			Document document = reader.parse(new InputSource(new StringReader(
					result)));

			XPath xpath = XPathFactory.newInstance().newXPath();
			NodeList raNodes = (NodeList) xpath.evaluate("//Resolver/jradeg",
					document, XPathConstants.NODESET);
			NodeList decNodes = (NodeList) xpath.evaluate("//Resolver/jdedeg",
					document, XPathConstants.NODESET);
			if (raNodes.getLength() == 0 || decNodes.getLength() == 0) {
				if (log.isTraceEnabled())
					log.trace("No coordinates found in result. Assuming unknown source");
				return null;
			}
			SimbadInformationBean info = new SimbadInformationBean();

			String raStr = raNodes.item(0).getTextContent();
			double ra = Double.parseDouble(raStr);
			String decStr = decNodes.item(0).getTextContent();
			double dec = Double.parseDouble(decStr);

			Position p = new Position(ra, dec);

			info.setPosition(p);

			// The name comes from the Sesame target rather than the caller's sourceName, so
			// updateCache keys the main entry by it.
			info.setName(xpath.evaluate("/Sesame/Target/name", document));

			NodeList oidNodes = (NodeList) xpath.evaluate("//Resolver/oid",
					document, XPathConstants.NODESET);
			if (oidNodes.getLength() > 0)
				info.setObjectId(oidNodes.item(0).getTextContent());

			NodeList aliasNodes = (NodeList) xpath.evaluate(
					"//Resolver/alias", document, XPathConstants.NODESET);
			Set<String> aliases = new HashSet<String>();
			for (int i = 0; i < aliasNodes.getLength(); i++) {
				aliases.add(aliasNodes.item(i).getTextContent());
			}
			info.getAliases().addAll(aliases);
			return info;
		} catch (NumberFormatException e) {
			throw new SimbadException(
					"Simbad returned unparseble coordinates: " + e.getMessage(), e);
		} catch (XPathExpressionException e) {
			throw new SimbadException("Invalid response from Simbad: "
					+ e.getMessage(), e);
		} catch (SAXException e) {
			throw new SimbadException("Invalid response from Simbad: "
					+ e.getMessage(), e);
		} catch (IOException e) {
			throw new SimbadException("Invalid response from Simbad: "
					+ e.getMessage(), e);
		} catch (ParserConfigurationException e) {
			log.error("What's wrong here, no XML parsing around?");
			throw new SimbadException("Could not initialize the XML handling: "
					+ e.getMessage(), e);
		}
	}

	/**
	 * Goes through lookupSource, so it both uses and fills the same cache.
	 */
	public Position getPosition(String sourceName) throws SimbadException {
		return lookupSource(sourceName).getPosition();
	}

	/**
	 * The main name is always overwritten, while an alias already in the cache keeps its existing
	 * bean. Each new alias bean gets the same object id, a new Position built from the source's
	 * position, and as aliases the main name plus the other aliases, with its own name removed.
	 */
	private void updateCache(SimbadInformationBean info) {
		sourceCache.put(info.getName(), info);
		List<String> aliases = new LinkedList<String>();
		aliases.addAll(info.getAliases());
		String name = info.getName();
		for (String alias : aliases) {
			if (!sourceCache.containsKey(alias)) {
				SimbadInformationBean aliasInfo = new SimbadInformationBean();
				aliasInfo.setObjectId(info.getObjectId());
				aliasInfo.setName(alias);
				aliasInfo.setPosition(new Position(info.position));
				sourceCache.put(alias, aliasInfo);
				aliasInfo.getAliases().add(name);
				aliasInfo.getAliases().addAll(info.getAliases());
				aliasInfo.getAliases().remove(alias);
			}
		}
	}
	
	/**
	 * Returns true when calcAngle gives at most maxDistance, so a distance exactly equal counts as
	 * a match; maxDistance must be in the unit calcAngle returns. An unknown name raises an
	 * exception instead of returning false.
	 */
	public boolean checkPosition(Position position, String sourceName, double maxDistance) throws SimbadException{

		Position simbadPos = getPosition(sourceName);
		if (simbadPos.calcAngle(position) > maxDistance)
			return false;
				
		return true;
	}
}
