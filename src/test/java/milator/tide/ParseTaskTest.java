/*
 * Parses tide-prediction replies with ParseTask. A good reply gives a StationSource of Prediction
 * items. An error reply gives a failure code and the server's text. The parse helper writes the
 * XML to a temporary file, and the callback records all four outputs.
 */
package milator.tide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A tide-prediction reply as the store server sends it, parsed as PredictionLoader does. */
public class ParseTaskTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private StationSource result;
	private boolean failed;
	private String message;
	private int code;

	/**
	 * finish parses the file on this thread and calls back with the result, the error flag, the
	 * message and the code.
	 */
	private void parse(String xml) throws Exception {
		File f = tmp.newFile("weather.tmp");
		Files.write(f.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		new ParseTask(f.getPath(), (r, err, msg, c) -> { result = r; failed = err; message = msg; code = c; }).finish();
	}

	@Test
	public void predictionsGiveHighAndLowItems() throws Exception {
		// The two item dates use different separators, and both must parse.
		parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?><tideprediction>"
				+ "<stationname>Boston</stationname><state>MA</state><stationid>8443970</stationid>"
				+ "<stationtype>Harmonic</stationtype><dataUnits>feet</dataUnits><Timezone>LST/LDT</Timezone><Datum>MLLW</Datum>"
				+ "<data><item><date>2025-01-05</date><day>Sun</day><time>10:42 AM</time><pred>9.8</pred><highlow>H</highlow></item>"
				+ "<item><date>2025/01/05</date><day>Sun</day><time>4:55 PM</time><pred>-0.4</pred><highlow>L</highlow></item></data>"
				+ "</tideprediction>");
		assertFalse(message, failed);
		// A successful parse reports code -1.
		assertEquals(-1, code);
		List<Prediction> items = Collections.list(result.elements());
		assertEquals(2, items.size());
		Prediction high = items.get(0), low = items.get(1);
		// Month and day come out as two digits. "10:42 AM" loses its space and becomes "10:42AM".
		assertEquals("01/05 Sun 10:42AM", high.getMonth() + "/" + high.getDay() + " " + high.getDayName() + " " + high.getTime());
		assertEquals(9.8f, high.getHeight(), 0.001f);
		assertFalse(high.isLow());
		assertEquals("4:55PM", low.getTime());
		assertEquals(-0.4f, low.getHeight(), 0.001f);
		// highlow "L" marks a low, and "H" a high.
		assertTrue(low.isLow());
	}

	@Test
	public void expiredTrialGivesCodeTwoWithServerText() throws Exception {
		// An error element with reason trial_expired gives code 2 and the element's text as the
		// message, with no result.
		parse("<?xml version=\"1.0\"?><response><error reason=\"trial_expired\">Your trial has expired.</error></response>");
		assertTrue(failed);
		assertEquals(2, code);
		assertEquals("Your trial has expired.", message);
		assertNull(result);
	}
}
