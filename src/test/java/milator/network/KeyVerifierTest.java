package milator.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import milator.storage.DeviceInfo;
import milator.storage.MapStore;

/** Register: the store refuses the activation key; the refusal is the message and no key is kept. */
@RunWith(RobolectricTestRunner.class)
public class KeyVerifierTest {
	private Boolean verified;
	private String message;

	@Test
	public void refusedKeyIsReportedAndNotKept() throws Exception {
		TestStore.resetApp();
		DeviceInfo.initialize(Robolectric.buildActivity(Activity.class).get());
		try (TestStore store = new TestStore()) {
			store.reply("/stores/get_maps_status/", "-1\nKey not known.\n");
			new KeyVerifier(MapStore.getInstance(), "ABCD-1234", (v, m) -> { verified = v; message = m; }).run();
			assertFalse(verified);
			assertEquals("Key ABCD-1234 is invalid or is in use on a different device.", message);
			assertEquals("ABCD-1234", store.params.get(0).get("k"));
			assertEquals(0, MapStore.getInstance().getFavorites().size());
		}
	}
}
