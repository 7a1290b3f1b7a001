/*
 * Runs SubscriptionFetcher against a local TestStore. First it checks that a good reply is stored
 * unchanged in the subscription file. Then it checks that a reply with no body is reported as an
 * error whose message mentions 404. Both runs use the same callback fields.
 */
package milator.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import milator.network.TestStore;
import milator.storage.DeviceInfo;

/** The subscriptions fetch stores the store's list in rcsbus.db; a failed fetch reports its error. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionFetcherTest {
	private Boolean error;
	private String message;

	@Test
	public void fetchStoresTheListAndReportsAFailure() throws Exception {
		// sts is the current time in seconds, so the listed subscription is fresh.
		String list = "<subscriptions><subscr name=\"usamarine\" sts=\"" + System.currentTimeMillis() / 1000
				+ "\" disableexpiry=\"31536000\"/></subscriptions>";
		TestStore.resetApp();
		// the app's screens prepare the storage folder as they are created
		DeviceInfo.initialize(Robolectric.buildActivity(Activity.class).get());
		// Closing the TestStore at the end of the block ends its replies for later tests.
		try (TestStore store = new TestStore()) {
			store.reply("/static_html/test_subscrs.xml", list);
			new SubscriptionFetcher(RuntimeEnvironment.getApplication(), (e, m) -> { error = e; message = m; }).run();
			assertFalse(message, error);
			String path = ((DefaultSubscriptionManager) SubscriptionManager.getInstance()).getFilePath();
			// The file at the manager's path must hold the reply byte for byte.
			assertEquals(list, new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));

			// A handler that returns null gives no body. The fetch must then report an error whose
			// message carries 404.
			store.reply("/static_html/test_subscrs.xml", p -> null);
			new SubscriptionFetcher(RuntimeEnvironment.getApplication(), (e, m) -> { error = e; message = m; }).run();
			assertTrue(error);
			assertTrue(message, message.contains("404"));
		}
	}
}
