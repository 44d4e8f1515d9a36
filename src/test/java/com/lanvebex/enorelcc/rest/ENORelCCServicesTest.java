/*
 * Starts Jetty on a free port with Jersey set up through ENORelCCConfig, then calls the
 * cc_services endpoints over real HTTP. Each test gets its own temporary page store, named by the
 * pages.dir property and seeded with the shipped relation-settings page. Setting onPremise to
 * false moves the services onto the tenant page PAGE + "_Tn". Tests check both the response body
 * and the page files on disk.
 */
package com.lanvebex.enorelcc.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.enorelnav.rest.ENORelNavigate;
import com.lanvebex.enorelnavfavorite.rest.JSON.FavJsonUtil;

import jakarta.json.JsonArray;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.server.Server;
import org.glassfish.jersey.servlet.init.JerseyServletContainerInitializer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The services on a servlet container that finds ENORelCCConfig as the host does. */
class ENORelCCServicesTest {

	private static final String PAGE = "ENORIPE_RelationSettings";
	/**
	 * This set has no applications key; getrelsettings is expected to add an empty one and turn it
	 * into SET_WITH_APPS.
	 */
	private static final String SET_WITHOUT_APPS = "{\"relation_sets\":[{\"name\":\"A\"}]}";
	private static final String SET_WITH_APPS = "{\"relation_sets\":[{\"name\":\"A\",\"applications\":[]}]}";

	private static Server server;
	private static final HttpClient http = HttpClient.newHttpClient();

	/**
	 * The field is not static, so each test gets a fresh folder and the seed copy never finds an
	 * existing file.
	 */
	@TempDir
	Path pages;

	@BeforeAll
	static void start() throws Exception {
		// Port 0 lets the system choose a free port; call() reads the real address back from
		// server.getURI().
		server = new Server(0);
		ServletContextHandler context = new ServletContextHandler();
		// ENORelCCConfig is handed to Jersey's initializer as the found class set, the same way
		// container scanning would supply it.
		context.addServletContainerInitializer(new JerseyServletContainerInitializer(), ENORelCCConfig.class);
		server.setHandler(context);
		server.start();
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	@BeforeEach
	void seedPageStore() throws Exception {
		// MqlUtil.pageFile reads pages.dir on every command, so setting it here sends all page
		// reads and writes to this test's folder.
		System.setProperty("pages.dir", pages.toString());
		Files.copy(Path.of("src/main/resources/pages", PAGE), pages.resolve(PAGE));
	}

	/**
	 * Clearing both properties stops an off-premise test from leaking into the next one.
	 */
	@AfterEach
	void clearProperties() {
		System.clearProperty("pages.dir");
		System.clearProperty("onPremise");
	}

	private HttpResponse<String> call(String method, String path, String body) throws Exception {
		// The "user" header satisfies authenticate. No SecurityContext header is sent, so the
		// session role is null.
		HttpRequest request = HttpRequest.newBuilder(URI.create(server.getURI() + "resources/enorelcc/cc_services/" + path))
				.header("user", "alice")
				.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body))
				.build();
		return http.send(request, HttpResponse.BodyHandlers.ofString());
	}

	private String page(String name) throws Exception {
		return Files.readString(pages.resolve(name));
	}

	@Test
	void getRelSettingsAnswersMissingEmptyAndAddsApplications() throws Exception {
		// The seeded shipped page answers {} as it stands.
		assertEquals("{}", call("GET", "getrelsettings", null).body());

		Files.writeString(pages.resolve(PAGE), SET_WITHOUT_APPS);
		assertEquals(SET_WITH_APPS, call("GET", "getrelsettings", null).body());
		// The added applications key is also written back to the page, not only returned.
		assertEquals(SET_WITH_APPS, page(PAGE));

		Files.delete(pages.resolve(PAGE));
		// A missing page is reported in the body, not as an error status.
		assertEquals("{\"notexist\":\"true\"}", call("GET", "getrelsettings", null).body());
	}

	@Test
	void updateRelSettingsStoresJsonAndRefusesOtherText() throws Exception {
		assertEquals("{}", call("POST", "updaterelsettings", SET_WITH_APPS).body());
		assertEquals(SET_WITH_APPS, call("GET", "getrelsettings", null).body());

		// Text that is not JSON is refused with 500 and leaves the page untouched, so the body is
		// parsed before anything is written.
		HttpResponse<String> response = call("POST", "updaterelsettings", "not json");
		assertEquals(500, response.statusCode());
		assertTrue(response.body().startsWith("{\"error\":"));
		assertEquals(SET_WITH_APPS, page(PAGE));

		Files.delete(pages.resolve(PAGE));
		// modify opens the file with WRITE and without CREATE, so a missing page raises
		// NoSuchFileException and the call returns 500.
		assertEquals(500, call("POST", "updaterelsettings", SET_WITH_APPS).statusCode());
	}

	@Test
	void relSettingsInitWritesInitContentWithApplications() throws Exception {
		HttpResponse<String> response = call("POST", "relsettingsinit", null);
		assertEquals(200, response.statusCode());
		JsonArray sets = FavJsonUtil.parse(response.body()).getJsonArray("relation_sets");
		// Only the set counts are compared, because each returned set also gains an applications
		// key.
		assertEquals(FavJsonUtil.parse(ENORelNavigate.getInitContent()).getJsonArray("relation_sets").size(), sets.size());
		sets.forEach(set -> assertTrue(set.asJsonObject().containsKey("applications")));
		assertEquals(response.body(), page(PAGE));
	}

	@Test
	void relSettingsInitOffPremiseCopiesTheTenantPageFirst() throws Exception {
		System.setProperty("onPremise", "false");
		assertEquals("{\"notexist\":\"true\"}", call("GET", "getrelsettings", null).body());

		String settings = call("POST", "relsettingsinit", null).body();
		// Off premise, init first copies PAGE to PAGE_Tn and then writes into the copy, so the
		// base page keeps {}.
		assertEquals(settings, page(PAGE + "_Tn"));
		assertEquals("{}", page(PAGE));

		Files.delete(pages.resolve(PAGE + "_Tn"));
		Files.delete(pages.resolve(PAGE));
		// With both files gone, the copy hits NoSuchFileException on PAGE, which becomes "Page
		// ENORIPE_RelationSettings does not exist".
		HttpResponse<String> response = call("POST", "relsettingsinit", null);
		assertEquals(500, response.statusCode());
		assertEquals("{\"error\":\"Page " + PAGE + " does not exist\"}", response.body());
	}

	@Test
	void getRelAppsInitAnswersTheInitContent() throws Exception {
		assertEquals(ENORelNavigate.getInitContent(), call("GET", "getrelappsinit", null).body());
	}

	@Test
	void relSettingsDeleteRemovesThePageAndFailsOnAMissingOne() throws Exception {
		// Off premise, only the tenant page is deleted and the base page survives.
		System.setProperty("onPremise", "false");
		Files.writeString(pages.resolve(PAGE + "_Tn"), SET_WITH_APPS);
		assertEquals("{}", call("GET", "relsettingsdelete", null).body());
		assertFalse(Files.exists(pages.resolve(PAGE + "_Tn")));
		assertTrue(Files.exists(pages.resolve(PAGE)));
		System.clearProperty("onPremise");

		assertEquals("{}", call("GET", "relsettingsdelete", null).body());
		assertFalse(Files.exists(pages.resolve(PAGE)));
		// A second delete finds no file and answers 500.
		assertEquals(500, call("GET", "relsettingsdelete", null).statusCode());
	}

	@Test
	void aRequestWithoutUserIsRefused() throws Exception {
		// With no user header, authenticate throws. The service answers with its own message, not
		// the exception's.
		HttpRequest request = HttpRequest.newBuilder(URI.create(server.getURI() + "resources/enorelcc/cc_services/getrelsettings")).build();
		HttpResponse<String> response = http.send(request, HttpResponse.BodyHandlers.ofString());
		assertEquals(500, response.statusCode());
		assertEquals("{\"error\":\"Can not authenticate the session\"}", response.body());
	}
}
