/*
 * Exercises SimbadService end to end against a local SimbadStandIn HTTP server. Class setup finds
 * a free port once and points the JVM's HTTP proxy at it. Each test then gets its own server on
 * that port, so a test can stop the server or replace a handler without affecting the others. The
 * tests cover source lookups and their alias lists, the name cache, which exception is thrown
 * when, the distance check, and parsing of Sesame XML replies.
 */
package esa.isoc.simbad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import esa.isoc.simbad.sesame.SesameServiceLocator;
import esa.isoc.util.sky.Position;

import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import cds.SimbadStandIn;

import com.sun.net.httpserver.HttpServer;

/**
 * The library's jobs against the Simbad/Sesame stand-in, reached through the JVM's proxy settings.
 */
public class SimbadServiceTest {

	/**
	 * One port for every test, chosen once because the proxy properties that point at it are set
	 * only once.
	 */
	private static int port;

	private HttpServer standIn;

	@BeforeClass
	public static void pointAtStandIn() throws Exception {
		// Port 0 lets the system choose a free port. The probe server is stopped at once so that
		// each test's server can bind the same port.
		HttpServer probe = SimbadStandIn.start(0);
		port = probe.getAddress().getPort();
		probe.stop(0);
		// Axis reads these once, so they are set once for the whole JVM
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	@Before
	public void startStandIn() throws Exception {
		// A new server for every test, because several tests stop it or swap a handler partway
		// through.
		standIn = SimbadStandIn.start(port);
	}

	@After
	public void stopStandIn() {
		standIn.stop(0);
	}

	@Test
	public void lookupGivesIdPositionAndAliases() throws Exception {
		ISimbadService service = SimbadService.getInstance();
		// Uses the shared instance from getInstance, not a new service with its own cache size.
		SimbadInformationBean info = service.lookupSource("m77");
		assertEquals("m77", info.getName());
		assertEquals("2014551", info.getObjectId());
		// a full line of three identifiers, then a line of two
		assertEquals(Arrays.asList("M 77", "NGC 1068", "UGC 2188", "3C 71", "LEDA 10266"), info.getAliases());
		// The position is checked to within 0.001 degree by angle, not by comparing raw
		// coordinates.
		assertTrue(info.getPosition().calcAngle(new Position(40.669629, -0.013281)) < 0.001);

		// an identifier line shorter than one column
		standIn.removeContext("/simbad/sim-id");
		// Replaces the server's handler for this test only; the next test starts a new server with
		// the default handlers.
		standIn.createContext("/simbad/sim-id", ex -> SimbadStandIn.reply(ex, 200, "text/plain",
				"Object M 1  ---  OID=@1690252   (@@0,0)\nIdentifiers (1):\n   M 1\n"));
		assertEquals(Arrays.asList("M 1"), service.lookupSource("M 1").getAliases());
	}

	@Test
	public void cachedNamesAndAliasesNeedNoServer() throws Exception {
		// The constructor argument limits the cache; the one-entry case below depends on it.
		SimbadService service = new SimbadService(500);
		service.lookupSource("M31");
		// With the server down, the next lookups can succeed only from the cache.
		standIn.stop(0);
		assertEquals("1575544", service.lookupSource("M31").getObjectId());
		// NGC 224 was never looked up directly, so this passes only if the cache is also keyed by
		// the aliases returned for M31.
		assertEquals("1575544", service.lookupSource("NGC 224").getObjectId());

		standIn = SimbadStandIn.start(port);
		SimbadService small = new SimbadService(1);
		small.lookupSource("M31");
		standIn.stop(0);
		// With a one-entry cache, the test expects the alias still to be answered from cache. It
		// expects M31 itself to need the stopped server and so to throw.
		assertEquals("1575544", small.lookupSource("NAME Andromeda Galaxy").getObjectId());
		try {
			small.lookupSource("M31");
			fail("M31 should have left a cache of one entry");
		} catch (SimbadException expected) {
		}
	}

	@Test
	public void unknownNamesAndMissingServerThrow() throws Exception {
		SimbadService service = new SimbadService(500);
		// The empty name must also count as unknown rather than as a transport failure.
		for (String name : new String[] { "Foo", "" }) {
			try {
				service.lookupSource(name);
				fail("'" + name + "' should be unknown");
			} catch (UnknownSourceException expected) {
			}
		}
		standIn.stop(0);
		try {
			service.lookupSource("M 1");
			fail("no server should throw");
		} catch (SimbadException e) {
			// An unreachable server must raise a SimbadException other than
			// UnknownSourceException, so callers can tell an unknown name from an outage.
			assertFalse(e instanceof UnknownSourceException);
		}
	}

	@Test
	public void checkPositionComparesDistance() throws Exception {
		SimbadService service = new SimbadService(500);
		// Same RA as M 1 (83.633083, 22.0145) but 0.5 degree further north. A 0.6 degree radius
		// therefore includes M 1 and a 0.4 degree radius does not.
		Position near = new Position(83.633083, 22.5145);
		assertTrue(service.checkPosition(near, "M 1", 0.6));
		assertFalse(service.checkPosition(near, "M 1", 0.4));
		try {
			// A 180 degree radius covers the whole sky, so only the unknown name can cause the
			// exception.
			service.checkPosition(near, "Foo", 180);
			fail("an unknown name should throw");
		} catch (UnknownSourceException expected) {
		}
	}

	@Test
	public void sesameClientReplyIsParsed() throws Exception {
		SimbadService service = new SimbadService(500);
		// Calls the local server directly by URL instead of through the default CDS address.
		URL url = new URL("http://127.0.0.1:" + port + "/axis/services/Sesame");
		String xml = new SesameServiceLocator().getSesame(url).sesameXML("Crab Nebula");
		SimbadInformationBean info = service.parseSesameXMLResult(xml);
		// The name is expected to be the main identifier M 1, not the name that was asked for.
		assertEquals("M 1", info.getName());
		assertEquals("1690252", info.getObjectId());
		// Aliases are compared as sets, so their order does not matter.
		assertEquals(new HashSet<String>(Arrays.asList("M 1", "NGC 1952", "NAME Crab Nebula", "3C 144")),
				new HashSet<String>(info.getAliases()));
		assertTrue(info.getPosition().calcAngle(new Position(83.633083, 22.0145)) < 1e-6);

		// A nothing-found reply is expected to parse to null, not to raise UnknownSourceException.
		assertNull(service.parseSesameXMLResult(new SesameServiceLocator().getSesame(url).sesameXML("Foo")));
	}

	@Test
	public void sesameParseRules() throws Exception {
		SimbadService service = new SimbadService(500);
		// Two resolvers whose positions differ and whose alias lists share B.
		SimbadInformationBean info = service.parseSesameXMLResult("<Sesame><Target><name>X</name>"
				+ "<Resolver><jradeg>10</jradeg><jdedeg>20</jdedeg><alias>A</alias><alias>B</alias></Resolver>"
				+ "<Resolver><jradeg>30</jradeg><jdedeg>40</jdedeg><alias>B</alias><alias>C</alias></Resolver>"
				+ "</Target></Sesame>");
		// The position must come from the first resolver, (10, 20), not from the second, (30, 40).
		assertTrue(info.getPosition().calcAngle(new Position(10, 20)) < 1e-9);
		// A, B, B and C give three aliases, so the duplicate B is kept only once.
		assertEquals(3, info.getAliases().size());
		assertEquals(new HashSet<String>(Arrays.asList("A", "B", "C")), new HashSet<String>(info.getAliases()));

		// A non-numeric coordinate and truncated XML must both be reported as SimbadException.
		for (String bad : new String[] { "<Sesame><Resolver><jradeg>ten</jradeg><jdedeg>20</jdedeg></Resolver></Sesame>",
				"<Sesame><Resolver>" }) {
			try {
				service.parseSesameXMLResult(bad);
				fail("should not parse: " + bad);
			} catch (SimbadException expected) {
			}
		}
	}
}
