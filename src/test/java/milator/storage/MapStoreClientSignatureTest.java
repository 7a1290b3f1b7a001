package milator.storage;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Vector;

import org.junit.Test;

import milator.util.FormPart;

/** The request signature does not depend on the order the parameters were added in. */
public class MapStoreClientSignatureTest {

	private static Vector params(String... nameValues) {
		Vector v = new Vector();
		for (int i = 0; i < nameValues.length; i += 2) {
			v.addElement(new FormPart(nameValues[i], nameValues[i + 1]));
		}
		return v;
	}

	@Test
	public void sameParametersInTwoOrdersGiveOneSignature() throws Exception {
		String a = MapStoreClient.computeSignature("SIGNING_SECRET",
				params("stationid", "8443970", "k", "usmarine", "app", "marine", "k", "camarine"));
		String b = MapStoreClient.computeSignature("SIGNING_SECRET",
				params("k", "camarine", "app", "marine", "k", "usmarine", "stationid", "8443970"));
		assertEquals(a, b);

		// by name, then by value; lower-case hex of the MD5
		byte[] md5 = MessageDigest.getInstance("MD5").digest(
				"SIGNING_SECRETappmarinekcamarinekusmarinestationid8443970".getBytes("UTF-8"));
		assertEquals(String.format("%032x", new BigInteger(1, md5)), a);
	}
}
