/*
 * End-to-end tests against a server started once on a free port, backed by an in-memory H2
 * database. The database is seeded with three buildings, three inspections of building 1, one
 * video and one configuration row. Most tests first sign in through /resident-login, then check
 * pages, redirects and files by substring or regex. All tests share one server and database, so
 * changes such as new reservations or a deleted inspection stay visible to later tests.
 */
package com.ei.inspect;

import static com.ei.inspect.templates.USDateTime.format;
import static org.junit.Assert.*;

import com.emergentideas.webhandle.ExampleHost;

import java.io.File;
import java.net.*;
import java.net.http.*;
import java.sql.DriverManager;
import java.util.Date;

import org.eclipse.jetty.server.ServerConnector;
import org.junit.*;

public class InspectTest {
	
	/**
	 * Read from the connector, because start(0) asks the system for any free port.
	 */
	protected static int port;
	
	/**
	 * JUnit makes a new instance for each test, so each test gets a fresh cookie store and a
	 * sign-in lasts only within that test. Redirects are followed, so a response holds the final
	 * page.
	 */
	protected HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).followRedirects(HttpClient.Redirect.NORMAL).build();
	
	@BeforeClass
	public static void start() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections. The inserts
		// below run after the server starts, so they rely on the tables already existing.
		System.setProperty("javax.persistence.jdbc.url", "jdbc:h2:mem:inspect;DB_CLOSE_DELAY=-1");
		port = ((ServerConnector)ExampleHost.start(0).getConnectors()[0]).getLocalPort();
		// Only building 2 has a supplementary login. Inspection 1 has an IMPROPER roof drain,
		// inspections 2 and 3 have no answers, and the configuration enables lateral inspection.
		DriverManager.getConnection("jdbc:h2:mem:inspect").createStatement().execute(
				"INSERT INTO Building(id, sanitationAccount, supplementaryLogin, password, street1) VALUES (1, '111', NULL, 'pw', '1 Elm'), (2, '222', 'S-2', 'pw', '2 Elm'), (3, '333', NULL, 'pw', '3 Elm');"
				+ "INSERT INTO Inspection(id, building_id, roofDrain) VALUES (1, 1, 'IMPROPER'), (2, 1, NULL), (3, 1, NULL);"
				+ "INSERT INTO Inspection_videos VALUES (1, 'walk.mp4');"
				+ "INSERT INTO Configuration(amazonS3Bucket, amazonS3AccessKey, amazonS3SecretKey, useLateralInspection, inspectionConfiguration) VALUES ('videos', 'k', 'k', TRUE, 'var c;')");
		// Folder for the bucket named in the seeded configuration; the video test checks for
		// uploads here.
		new File("data/s3/videos").mkdirs();
	}
	
	/**
	 * A body starting with -- is sent as multipart with boundary x, and any other body as a
	 * URL-encoded form. A null body sends a GET.
	 */
	protected HttpResponse<String> send(String path, String body) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path));
		if(body != null) {
			request.POST(HttpRequest.BodyPublishers.ofString(body)).header("Content-Type",
					body.startsWith("--") ? "multipart/form-data; boundary=x" : "application/x-www-form-urlencoded");
		}
		return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}
	
	protected String get(String path) throws Exception {
		return send(path, null).body();
	}
	
	protected String signIn(String account) throws Exception {
		// The admin account has its own password and every resident account shares one. The text
		// returned is the page reached after redirects.
		return send("/resident-login", "sanitationAccount=" + account + "&password=" + (account.equals("admin") ? "admin-password" : "pw")).body();
	}
	
	protected String schedule(String path, int hoursAhead) throws Exception {
		// Times are epoch milliseconds and every booking lasts two hours. The expected start,
		// formatted, is appended to the page so that a regex backreference can match it; for
		// example, 100 hours ahead is just over four days from now.
		long start = System.currentTimeMillis() + hoursAhead * 3600000L;
		return get(path + "?allSectors=on&start=" + start + "&end=" + (start + 7200000)) + format(new Date(start));
	}
	
	@Test
	public void staffViewInspection() throws Exception {
		signIn("admin");
		// (?s) lets . match line breaks. The page must show building 1's street before the
		// IMPROPER value.
		assertTrue(get("/inspection/1").matches("(?s).*1 Elm.*data-value=\"IMPROPER\".*"));
	}
	
	@Test
	public void staffDeleteInspectionOnlyWithApple() throws Exception {
		signIn("admin");
		// A word other than apple is refused with a message. Apple with a capital letter must be
		// accepted and then lead to building 1's page, which no longer links to inspection 2.
		assertTrue(send("/inspection/2/delete", "confirmation=pear").body().contains("other than apple"));
		HttpResponse<String> building = send("/inspection/2/delete", "confirmation=Apple");
		assertTrue(building.uri().getPath().equals("/building/1") && !building.body().contains("/inspection/2\""));
	}
	
	@Test
	public void staffEditInspectionWithVideoCleansedAndUploadedToS3() throws Exception {
		signIn("admin");
		String part = "--x\r\nContent-Disposition: form-data; name=";
		// The multipart body carries a new roofDrain answer, a photo and a video whose file name
		// includes a Windows path. The stored video name is expected to start with 3-1-, followed
		// by hex digits and dashes, and end with only clip.mp4.
		String page = send("/inspection/3/edit", part + "\"roofDrain\"\r\n\r\nPROPER\r\n" + part + "\"photo1\"; filename=\"a.jpg\"\r\n\r\np\r\n" + part + "\"video1\"; filename=\"C:\\\\videos\\\\clip.mp4\"\r\n\r\nv\r\n--x--").body();
		String video = page.replaceAll("(?s).*<li>(3-1-[-0-9a-f]+-clip.mp4).*", "$1");
		// The video must reach the bucket folder, and the photo's name must not appear as a list
		// item.
		assertTrue(page.contains("data-value=\"PROPER\"") && !page.contains("<li>a.jpg") && new File("data/s3/videos/" + video).exists());
		// The video must not also be kept in the local image folder.
		assertFalse(new File("data/inspection-images/" + video).exists());
	}
	
	@Test
	public void staffScheduleForBuilding() throws Exception {
		signIn("admin");
		assertTrue(get("/schedule-inspection/2").contains("allSectors"));
		// The backreference requires the time in the scheduled-for message to equal the requested
		// start appended after the page, with building 2's street in between.
		assertTrue(schedule("/schedule-inspection/2/schedule", 100).matches("(?s).*scheduled for (.*)</p>.*2 Elm.*\\1"));
	}
	
	@Test
	public void residentScheduleRefusedOverlapAndReschedule() throws Exception {
		// Building 2 signs in with its supplementary login and books 300 hours ahead. Building 1's
		// request at 301 hours overlaps and is refused. Its bookings at 400 and then 500 hours
		// must succeed, and the message must show the 500-hour start.
		signIn("S-2");
		assertTrue(get("/schedule-inspection").contains("/schedule-inspection/schedule"));
		schedule("/schedule-inspection/schedule", 300);
		signIn("111");
		assertTrue(schedule("/schedule-inspection/schedule", 301).contains("snuck in"));
		schedule("/schedule-inspection/schedule", 400);
		assertTrue(schedule("/schedule-inspection/schedule", 500).matches("(?s).*scheduled for (.*)\\.</p>.*\\1"));
	}
	
	@Test
	public void signInRules() throws Exception {
		// A supplementary login works, and so does a sanitation account whose building has no
		// supplementary login. The account of building 2, which has one, is refused, as are an
		// empty account and a wrong password.
		assertTrue(signIn("S-2").contains("2 Elm") && signIn("111").contains("1 Elm"));
		assertTrue(signIn("222").contains("could not be found") && signIn("").contains("could not be found"));
		assertTrue(send("/resident-login", "sanitationAccount=333&password=no").body().contains("could not be found"));
		assertTrue(signIn("admin").contains("signed in as admin"));
	}
	
	@Test
	public void residentHome() throws Exception {
		// Building 3 has no reservation and lateral inspection is on, so its home page must say it
		// needs scheduling and link to the video page.
		assertTrue(signIn("333").matches("(?s).*3 Elm.*needs scheduling.*/lateral-inspection-video.*"));
	}
	
	@Test
	public void residentNotesCleaned() throws Exception {
		signIn("111");
		// The notes hold a script element followed by a bold element. The saved notes must be
		// exactly the bold element, shown escaped and with the script gone.
		send("/schedule/edit-notes", "notes=%3Cscript%3Ealert()%3C/script%3E%3Cb%3EDog%3C/b%3E");
		assertTrue(get("/schedule/edit-notes").contains(">&lt;b&gt;Dog&lt;/b&gt;<"));
	}
	
	@Test
	public void residentReport() throws Exception {
		signIn("111");
		// %PDF starts every PDF file, so the response must be a PDF.
		assertTrue(get("/resident-inspection-report").startsWith("%PDF"));
	}
	
	@Test
	public void residentVideos() throws Exception {
		signIn("111");
		// The video seeded for inspection 1 must be listed for its building's resident.
		assertTrue(get("/lateral-inspection-video").contains("walk.mp4"));
	}
	
	@Test
	public void residentSignOutAndRolesRequired() throws Exception {
		signIn("111");
		// A resident asking for a staff page gets the sign-in page, and after logout the schedule
		// page also asks for sign-in.
		assertTrue(get("/inspection/1").contains("Sign in"));
		assertTrue(get("/resident-logout").contains("You have logged out"));
		assertTrue(get("/schedule").contains("Sign in"));
	}
	
	@Test
	public void inspectionConfiguration() throws Exception {
		// The script must be exactly the stored inspectionConfiguration text, with nothing added.
		assertEquals("var c;", get("/js/configuration.js"));
	}
}
