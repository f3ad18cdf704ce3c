/*
 * Checks the app's default uncaught-exception handler: each crash handed to it is appended to
 * error.log in external storage, reported to the test backend, and followed by killing the
 * process. The first test sends two crashes in turn and waits for each report before the next, so
 * the log and the reports keep their order. The second test puts a directory where the log file
 * goes and checks that the process is still killed.
 */
package com.dorsarex.mishistore;

import static com.dorsarex.mishistore.TestSupport.backend;
import static com.dorsarex.mishistore.TestSupport.waitUntil;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.Process;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class WdtApplicationTest {
	private BackendServer server;

	@Before
	public void setUp() {
		server = backend();
		// Without this, a kill recorded by an earlier test would let wasKilled pass here whatever
		// this test's crash did.
		ShadowProcess.clearKilledProcesses();
	}

	@Test
	public void appendsEachCrashToErrorLogAndReportsIt() throws Exception {
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		handler.uncaughtException(Thread.currentThread(), new IllegalStateException("first crash"));
		// Waiting for the first report before the second crash fixes the order that the index
		// checks below rely on.
		waitUntil(() -> server.reportedLogs().size() == 1);
		handler.uncaughtException(Thread.currentThread(), new IllegalStateException("second crash"));
		waitUntil(() -> server.reportedLogs().size() == 2);

		String log = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "error.log")
				.toPath()), StandardCharsets.UTF_8);
		assertTrue(log.contains("currentVersion=1.0"));
		// indexOf returns -1 when the text is absent, so the >= 0 check proves the first crash is
		// logged before positions are compared.
		assertTrue(log.indexOf("first crash") >= 0 && log.indexOf("first crash") < log.indexOf("second crash"));
		List<String> reports = server.reportedLogs();
		assertTrue(reports.get(0).startsWith("1.0|") && reports.get(0).contains("IllegalStateException: first crash"));
		assertTrue(reports.get(1).contains("IllegalStateException: second crash"));
		// The kill is recorded by Robolectric's ShadowProcess, so the test JVM itself keeps
		// running.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void aCrashWhoseLogCannotBeWrittenStillEndsTheProcess() {
		File log = new File(Environment.getExternalStorageDirectory(), "error.log");
		log.delete();
		assertTrue(log.mkdirs()); // not a file the log can be appended to
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
