/*
 * Builds the URLs and form-parameter lists that the app sends to its map store server for
 * catalogs, tide and current station archives, map files, searches, track uploads, software checks
 * and status checks. Parallel country tables tie one numeric country index to names, codes, region
 * lists and archive file names. Most builders collect FormPart name/value pairs and add a
 * millisecond timestamp under "rand". They then either pass the pairs to UrlBuilder with the host
 * chosen by serverFor, or return the list for the caller to send. Signed lists go through
 * computeSignature, and the result is appended as "sig". The singleton from getInstance stores the
 * device key in static state that the builders read.
 */
package milator.storage;

import android.content.Context;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import milator.util.FileUtil;
import milator.util.FormPart;
import milator.util.HexEncoder;
import milator.util.UrlBuilder;

public class MapStoreClient {
	/**
	 * Lazily created by getInstance; it is static, so every caller shares one client.
	 */
	private static MapStoreClient instance = null;

	/**
	 * Filled once, on the first getInstance call. Until then, each "" + deviceId in the builders
	 * yields the text "null" rather than an empty value.
	 */
	private static String deviceId = null;

	/**
	 * Form-field names used as request parameter keys. Several are single letters, and platformKey
	 * and pathKey both use "p", so the server tells them apart only by which request carries them.
	 */
	private static String itemKey = "k";
	private static String deviceIdKey = "i";

	/**
	 * Default host for most URLs. serverFor can override it per call, and setHost replaces it for
	 * all callers because it is static.
	 */
	private static String host = "www.mapvendor.example";
	private static String backupHost = "www.mapvendor.example";

	private static String mapsStatusPath = "/stores/get_maps_status/";
	private static String valueKey = "v";
	private static String platformKey = "p";
	private static String platformValue = "android";
	private static String productKey = "t";
	private static String softwarePath = "/main/software/";

	/**
	 * Indexed by the sku passed to getStaticHtmlUrl; any index outside 0..2 falls back to the
	 * first name.
	 */
	private static final String[] mapFileNames = new String[] { "maps.t",
			"ca_maps.t", "nz_maps.t" };

	/**
	 * countryNames, countryCodes3 and countryCodes2 are parallel arrays of 22 entries that share
	 * one country index. For example, index 3 gives "United Kingdom", "GBR" and "GB". The bound in
	 * isValidRegionIndex and the index chains in getRegionNames and fetchCatalogFile depend on
	 * this order, so an insertion must be made in all three arrays at the same position.
	 */
	public static final String[] countryNames = new String[] { "USA", "Canada",
			"New Zealand", "United Kingdom", "Netherlands", "Belgium",
			"Iceland", "Germany", "Caribbean", "South Africa", "Oman",
			"Croatia", "Estonia", "Argentina", "Malta", "Spain", "Portugal",
			"Brazil", "Latvia", "Austria", "Denmark", "Europe Rivers(Inland)" };

	public static final String[] countryCodes3 = new String[] { "USA", "CAN",
			"NZL", "GBR", "NLD", "BEL", "ISL", "DEU", "CBN", "ZAF", "OMN",
			"HRV", "EST", "ARG", "MLT", "ESP", "PRT", "BRA", "LVA", "AUT",
			"DNK", "IEU" };

	public static final String[] countryCodes2 = new String[] { "US", "CA",
			"NZ", "GB", "NL", "BE", "IS", "DE", "CB", "ZA", "OM", "HR", "EE",
			"AR", "MT", "ES", "PT", "BR", "LV", "AT", "DK", "II" };

	private static String marineMapFilePath = "/stores/get_map_file_marine/";

	private static String fileKey = "f";
	private static String regionKey = "r";
	private static String randomKey = "rand";

	private static String appKey = "app";
	private static String marineValue = "marine";

	private static String levelKey = "s";
	private static String pathKey = "p";
	private static String nameKey = "n";

	private static String versionKey = "ver";
	private static String versionValue = "1";

	private static String packageKey = "package";

	private static String mapXmlName = "map.xml";

	private static String uploadTracksPath = "/stores/upload_tracks_nautical";

	/**
	 * Shared ordering used by computeSignature to sort parameters before hashing. Signer and
	 * verifier must agree on this order, so changing the comparator changes every signature.
	 */
	private static Comparator comparator = new EntryComparator();

	private static String searchPath = "/stores/search";

	/**
	 * Each region list starts with a prompt entry, so real regions begin at index 1. Most
	 * countries have a single "All ..." region.
	 */
	private static final String[] europeRegions = new String[] {
			"<pick Region>", "All Europe" };
	private static final String[] denmarkRegions = new String[] {
			"<pick Region>", "All Denmark" };
	private static final String[] austriaRegions = new String[] {
			"<pick Region>", "All Austria" };
	private static final String[] latviaRegions = new String[] {
			"<pick Region>", "All Latvia" };
	private static final String[] brazilRegions = new String[] {
			"<pick Region>", "All Brazil" };
	private static final String[] portugalRegions = new String[] {
			"<pick Region>", "All Portugal" };
	private static final String[] spainRegions = new String[] { "<pick Region>",
			"All Spain" };
	private static final String[] maltaRegions = new String[] {
			"<pick Region>", "All Malta" };
	private static final String[] argentinaRegions = new String[] {
			"<pick Region>", "All Argentina" };
	private static final String[] estoniaRegions = new String[] {
			"<pick Region>", "All Estonia" };
	private static final String[] omanRegions = new String[] { "<pick Region>",
			"All Oman" };
	private static final String[] croatiaRegions = new String[] {
			"<pick Region>", "All Croatia" };
	private static final String[] southAfricaRegions = new String[] {
			"<pick Region>", "All South Africa" };
	private static final String[] caribbeanRegions = new String[] {
			"<pick Region>", "All Caribbean" };
	private static final String[] germanyRegions = new String[] {
			"<pick Region>", "All Germany" };
	private static final String[] icelandRegions = new String[] {
			"<pick Region>", "All Iceland" };
	private static final String[] belgiumRegions = new String[] {
			"<pick Region>", "All Belgium" };
	private static final String[] netherlandsRegions = new String[] {
			"<pick Region>", "All Netherlands" };

	/**
	 * Returned by getRegionNames for country index 3; these are the only named sub-regions besides
	 * the US states.
	 */
	private static final String[] seaAreaRegions = new String[] {
			"<pick Region>", "BRISTOL CHANNEL & SOUTH IRELAND",
			"ENGLAND S COAST & SCILLIES", "IRELAND W C-KENMARE R-FORELAND",
			"IRISH SEA", "N&E SCOTLAND-LEWIS-FORTH-N ISLES",
			"NORTH SEA-FORTH-THAMES ENTRANCE", "SCOTLAND KINTYRE-LOCH BROOM",
			"THAMES-MEDWAY & APPROACHES", "OTHERS" };

	private static final String[] canadaRegions = new String[] {
			"<pick Region>", "All Canada" };

	private static final String[] nzRegions = new String[] { "<pick Region>",
			"All New Zealand" };

	/**
	 * Returned for country index 0, and also as the fallback for any index getRegionNames does not
	 * recognise.
	 */
	private static final String[] usStates = new String[] { "<pick state>",
			"Alabama", "Alaska", "California", "Connecticut", "Delaware",
			"Florida", "Georgia", "Hawaii", "Idaho", "Illinois", "Indiana",
			"Louisiana", "Maine", "Maine", "Maryland", "Massachusetts",
			"Michigan", "Mississippi", "Nevada", "New Hampshire", "New Jersey",
			"New York", "North Carolina", "Ohio", "Oregon", "Pacific Ocean",
			"Pennsylvania", "Puerto Rico", "Rhode Island", "South Carolina",
			"Texas", "Vermont", "Virgnia", "Washington", "Wisconsin" };

	private static String staticFilePath = "/stores/get_static_file/";

	private static String marineStationPath = "/stores/get_marine_station/";

	private static String catalogFileName = "catalog.xml";

	private static String emailKey = "emailaddr", emailOnlyKey = "emailonly";
	private static String propertyKey = "mproperyty";
	private static String appName = "mapvendor";
	private static String batchEndKey = "batchend";
	private static String trackSourceKey = "track_source";
	private static String trackSourceId = "TRACK_SOURCE_ID";
	private static String uuidKey = "uuid", deviceKey = "device";
	private static String platformTypeKey = "platform";
	private static String zeroValue = "0", oneValue = "1", gpxgzValue = "gpxgz", extensionKey = "extension";
	private static String mKey = "m";
	private static String forceReexportKey = "forcedreexport";

	private static String androidValue = "android", blackberryValue = "blackberry";

	/**
	 * Produces the hex "sig" value. It sorts the list, builds one string from the secret followed
	 * by each name and value in sorted order, then returns the MD5 hash of its UTF-8 bytes as hex.
	 * For example, pairs sorted as (a,1),(b,2) hash the string secret+"a1b2". Elements must be
	 * FormParts holding String name and value, or the casts fail.
	 */
	public static String computeSignature(String secret, Vector params)
			throws UnsupportedEncodingException, NoSuchAlgorithmException {

		// Sorts the caller's Vector in place, so after this call the list is in comparator order.
		// Builders append "sig" afterwards, which leaves it last and keeps it out of the hashed
		// string.
		Collections.sort(params, comparator);

		// do the signature base string
		StringBuffer signatureBaseStringBuffer = new StringBuffer();
		// The secret comes first and has no separator, so the verifier must build the string in
		// exactly the same way.
		signatureBaseStringBuffer.append(secret);
		for (Enumeration en = params.elements(); en.hasMoreElements();) {
			FormPart value = (FormPart) en.nextElement();

			String name = (String) value.name;
			String iv = (String) value.value;

			signatureBaseStringBuffer.append(name);
			signatureBaseStringBuffer.append(iv);
		}

		String signatureBaseString = signatureBaseStringBuffer.toString();

		// UTF-8 encoding is needed so that non-ASCII values such as search names hash the same way
		// on every device.
		byte[] signatureBaseBytes = signatureBaseString.getBytes("UTF-8");
		byte[] signature = md5Digest(signatureBaseBytes);

		return HexEncoder.toHex(signature);
	}

	/**
	 * Shared builder for the three station request kinds. It adds each subscribed item under "k",
	 * then the device key, the station fields, the timestamp, fixed app flags, the package name
	 * and optional orders. It signs the result and returns the list with "sig" last.
	 */
	private Vector buildStationParams(Vector items, String stationId,
			String startDate, String endDate, String stationInfo, String orders) {
		Vector params = new Vector();
		if (items != null) {
			for (Enumeration en = items.elements(); en.hasMoreElements();) {

				String item = (String) en.nextElement();
				params.addElement(new FormPart(itemKey, item));
			}
		}

		String idString = ("" + deviceId);
		params.addElement(new FormPart(deviceIdKey, idString));
		params.addElement(new FormPart("stationinfo", stationInfo));
		params.addElement(new FormPart("stationid", stationId));
		// stationInfo must not be null here. For "currentsactivestation" the date range is left
		// out, which is why buildCurrentStationParams passes empty dates.
		if (!stationInfo.equals("currentsactivestation")) {
			params.addElement(new FormPart("begindate", startDate));
			params.addElement(new FormPart("enddate", endDate));
		}
		// The millisecond timestamp makes each request, and so each signature, differ between
		// calls.
		String randomString = ("" + System.currentTimeMillis());
		params.addElement(new FormPart(randomKey, randomString));
		params.addElement(new FormPart(appKey, marineValue));
		params.addElement(new FormPart("inapp", "1"));
		String pkgName = ProductVariant.getPackageName();
		params.addElement(new FormPart(packageKey, pkgName));

		// Orders are added only when non-empty, so an absent or blank value does not change the
		// signed string.
		if (orders != null && !orders.equals("")) {
			params.addElement(new FormPart("orders", orders));
		}

		String sig;
		// If hashing fails, the request is still built, and "sig" carries the text "Signing error"
		// plus the exception text.
		try {
			sig = computeSignature("SIGNING_SECRET", params);
		} catch (Exception e) {
			sig = "Signing error " + e.toString();
		}

		params.addElement(new FormPart("sig", sig));

		return params;
	}

	/**
	 * The host a request goes to: the stand-in server named by the system property milator.server
	 * (host:port) when it is set, else ownHost.
	 */
	public static String serverFor(String ownHost) {
		String server = System.getProperty("milator.server");
		// An empty property value counts as unset, so the caller's own host is used.
		return server == null || server.length() == 0 ? ownHost : server;
	}

	/**
	 * Sets deviceId only when the instance is first created. Any later change to the device key is
	 * not picked up.
	 */
	public static MapStoreClient getInstance() {
		if (instance == null) {
			instance = new MapStoreClient();
			deviceId = DeviceInfo.getDeviceKey();
		}
		return instance;
	}

	public static boolean isValidRegionIndex(int regionIndex) {
		// The bound 22 matches the length of the country tables, so valid indices are 0..21.
		return (regionIndex >= 0 && regionIndex < 22);
	}

	/**
	 * Gets a fresh MD5 instance on each call, so no digest state is shared between signatures.
	 */
	private static byte[] md5Digest(byte[] data)
			throws NoSuchAlgorithmException {

		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.reset();
		md5.update(data);

		return md5.digest();

	}

	/**
	 * Skips null or empty values. The values of "fname" and "state" are wrapped in single quotes,
	 * so "Boston" is sent, and signed, as "'Boston'".
	 */
	private void addOptionalParam(Vector params, String name, String value) {
		if (value == null || value.equals("")) {
			return;
		}

		String paramValue = value;

		if (name.equals("fname") || name.equals("state")) {
			paramValue = "'" + value + "'";
		}

		params.addElement(new FormPart(name, paramValue));
	}

	/**
	 * Builds an unsigned static-file URL. An empty fileName is still sent as an empty "f" value,
	 * which is what callers get for countries with no archive.
	 */
	private String requestStaticFile(String fileName) {
		Vector params = new Vector();

		params.addElement(new FormPart(fileKey, fileName));
		params.addElement(new FormPart(appKey, marineValue));
		String randomString = ("" + System.currentTimeMillis());
		params.addElement(new FormPart(randomKey, randomString));

		String url = UrlBuilder.buildUrl(serverFor(host), -1, staticFilePath, params);
		// The URL string is already built, so clearing the list only discards this local copy.
		params.removeAllElements();

		System.out.println(url);

		return url;
	}

	/**
	 * Maps a country index to its region list. Index 3 gives the named sea areas, and every other
	 * known index gives a prompt plus an "All ..." entry.
	 */
	public static String[] getRegionNames(int countryIndex) {
		String[] regionNames = null;

		if ((countryIndex == 0)) {
			regionNames = usStates;
		} else if ((countryIndex == 3)) {
			regionNames = seaAreaRegions;
		} else if ((countryIndex == 4)) {
			regionNames = netherlandsRegions;
		} else if ((countryIndex == 5)) {
			regionNames = belgiumRegions;
		} else if ((countryIndex == 6)) {
			regionNames = icelandRegions;
		} else if ((countryIndex == 1)) {
			regionNames = canadaRegions;
		} else if ((countryIndex == 7)) {
			regionNames = germanyRegions;
		} else if ((countryIndex == 8)) {
			regionNames = caribbeanRegions;
		} else if ((countryIndex == 9)) {
			regionNames = southAfricaRegions;
		} else if ((countryIndex == 10)) {
			regionNames = omanRegions;
		} else if ((countryIndex == 11)) {
			regionNames = croatiaRegions;
		} else if ((countryIndex == 12)) {
			regionNames = estoniaRegions;
		} else if ((countryIndex == 13)) {
			regionNames = argentinaRegions;
		} else if ((countryIndex == 14)) {
			regionNames = maltaRegions;
		} else if ((countryIndex == 15)) {
			regionNames = spainRegions;
		} else if ((countryIndex == 16)) {
			regionNames = portugalRegions;
		} else if ((countryIndex == 17)) {
			regionNames = brazilRegions;
		} else if ((countryIndex == 18)) {
			regionNames = latviaRegions;
		} else if ((countryIndex == 19)) {
			regionNames = austriaRegions;
		} else if ((countryIndex == 20)) {
			regionNames = denmarkRegions;
		} else if ((countryIndex == 2)) {
			regionNames = nzRegions;
		} else if ((countryIndex == 21)) {
			regionNames = europeRegions;
		} else {
			regionNames = usStates;
		}

		return regionNames;
	}

	/**
	 * Tide archives exist only for country indices 0, 1, 2, 3 and 7. Every other index requests an
	 * empty file name.
	 */
	private String fetchTideStations(int countryIndex) {

		String fileName = "";

		if (countryIndex == 0) {
			fileName = "usatidestns.zip";
		} else if (countryIndex == 7) {
			fileName = "deutidestns.zip";
		} else if (countryIndex == 3) {
			fileName = "gbrtidestns.zip";
		} else if (countryIndex == 2) {
			fileName = "nzltidestns.zip";
		} else if (countryIndex == 1) {
			fileName = "cantidestns.zip";
		}

		return requestStaticFile(fileName);
	}

	/**
	 * Only indices 0 and 1 have current-station archives; other indices request an empty file
	 * name.
	 */
	private String fetchCurrentStations(int countryIndex) {
		String fileName = "";

		if (countryIndex == 0) {
			fileName = "usacurrstns.zip";
		} else if (countryIndex == 1) {
			fileName = "cancurrstns.zip";
		}

		return requestStaticFile(fileName);
	}

	private String fetchMarineStations() {
		return UrlBuilder.buildUrl(serverFor(host), -1, marineStationPath, null);
	}

	/**
	 * Null Build fields become empty strings, so the result always has the form "model, display,
	 * product".
	 */
	private static String deviceDescription() {
		String model = Build.MODEL == null ? "" : Build.MODEL;
		String display = Build.DISPLAY == null ? "" : Build.DISPLAY;
		String product = Build.PRODUCT == null ? "" : Build.PRODUCT;
		return model + ", " + display + ", " + product;
	}

	/**
	 * Reports "blackberry" only for the Playbook HD variant and "android" for everything else.
	 */
	private static String platformTypeName() {
		return ProductVariant.isPlaybookHd() ? blackberryValue : androidValue;
	}

	/**
	 * fileType 0 selects tide stations, 1 current stations and 2 active stations. Any other value
	 * returns an empty string instead of a URL.
	 */
	public String fetchDataFile(int countryIndex, int fileType) {
		if (fileType == 0) {
			return fetchTideStations(countryIndex);
		} else if (fileType == 1) {
			return fetchCurrentStations(countryIndex);
		} else if (fileType == 2) {
			return fetchActiveStations(countryIndex);

		} else {
			return "";
		}
	}

	/**
	 * The tile path is the lower-case two-letter code, then the level, x and y. For example,
	 * country 2, level 5, tile (10,12) gives /tiles/nz/5/10/12.png. A fixed numeric server is used
	 * unless milator.server is set.
	 */
	public String buildTileUrl(int countryIndex, int tileX, int tileY, int level) {
		return "http://" + serverFor("203.0.113.10") + "/tiles/"
				+ getCountryCode2(countryIndex).toLowerCase(
						java.util.Locale.ENGLISH) + "/" + level + "/" + tileX
				+ "/" + tileY + ".png";
	}

	/**
	 * Adds a slash only when getFilesDir does not already end with one, so the path never has a
	 * doubled separator.
	 */
	public String getCatalogFilePath(Context ctx) {
		String internalPath = ctx.getFilesDir().getAbsolutePath();
		if (!internalPath.endsWith("/")) {
			internalPath = internalPath + "/";
		}
		internalPath = internalPath + catalogFileName;
		return internalPath;
	}

	/**
	 * Unsigned request that reports the given version with platform "android" and product
	 * "marine".
	 */
	public String getSoftwareInfo(String version) {
		Vector params = new Vector();
		params.addElement(new FormPart(valueKey, version));
		params.addElement(new FormPart(platformKey, platformValue));
		params.addElement(new FormPart(productKey, marineValue));
		String randomString = ("" + System.currentTimeMillis());
		params.addElement(new FormPart(randomKey, randomString));
		String url = UrlBuilder.buildUrl(serverFor(host), -1, softwarePath, params);
		params.removeAllElements();

		return url;
	}

	/**
	 * Signed over the item, device key, app, timestamp and package. "sig" is added after signing
	 * and is the last query parameter.
	 */
	public String getMapsStatus(String iapSubsIndexString, String packageName) {
		Vector params = new Vector();

		params.addElement(new FormPart(itemKey, iapSubsIndexString));

		String idString = ("" + deviceId);
		params.addElement(new FormPart(deviceIdKey, idString));

		params.addElement(new FormPart(appKey, marineValue));

		String randomString = "" + System.currentTimeMillis();
		params.addElement(new FormPart(randomKey, randomString));

		params.addElement(new FormPart(packageKey, packageName));

		String sig;
		try {
			sig = computeSignature("SIGNING_SECRET", params);
		} catch (Exception e) {
			sig = "Signing error " + e.toString();
		}
		params.addElement(new FormPart("sig", sig));

		String url = UrlBuilder.buildUrl(serverFor(host), -1, mapsStatusPath, params);
		params.removeAllElements();

		return url;
	}

	/**
	 * Appends to the caller's Vector, so the same list grows with each call. The request is not
	 * signed.
	 */
	public String getUpdateEventUrl(Vector params) {
		params.addElement(new FormPart(platformKey, platformValue));

		String pkgName = ProductVariant.getPackageName();
		if (pkgName != null && !pkgName.equals("")) {
			params.addElement(new FormPart(packageKey, pkgName));
		}

		String idString = ("" + deviceId);
		// addOptionalParam never skips this value, because "" + deviceId is never empty; a null
		// deviceId is sent as "null".
		addOptionalParam(params, deviceIdKey, idString);

		String randomString = ("" + System.currentTimeMillis());
		params.addElement(new FormPart(randomKey, randomString));

		String url = UrlBuilder.buildUrl(serverFor(host), -1, "/main/update_event/",
				params);

		System.out.println(url);

		return url;
	}

	/**
	 * Each field is added only when non-empty. Because computeSignature sorts the list, the order
	 * of these calls does not affect the signature. Each map item is added under "k", once per
	 * entry.
	 */
	public Vector buildSearchParams(String fname, String state, String op,
			String cnty, String cell, String x1, String y1, String x2,
			String y2, String fid, String lat, String lon, String country,
			String region, Vector mapItems, String tlLon, String tlLat,
			String brLon, String brLat, String orders) {

		Vector vector = new Vector();
		addOptionalParam(vector, "fname", fname);
		addOptionalParam(vector, "state", state);
		addOptionalParam(vector, "op", op);
		addOptionalParam(vector, "cnty", cnty);
		addOptionalParam(vector, "cell", cell);
		addOptionalParam(vector, "x1", x1);
		addOptionalParam(vector, "y1", y1);
		addOptionalParam(vector, "x2", x2);
		addOptionalParam(vector, "y2", y2);
		addOptionalParam(vector, "fid", fid);
		addOptionalParam(vector, "lat", lat);
		addOptionalParam(vector, "lon", lon);
		addOptionalParam(vector, "country", country);
		addOptionalParam(vector, "tllon", tlLon);
		addOptionalParam(vector, "tllat", tlLat);
		addOptionalParam(vector, "brlon", brLon);
		addOptionalParam(vector, "brlat", brLat);
		// addOptionalParam is also used for constants, so a constant is sent only when it is
		// non-empty.
		addOptionalParam(vector, appKey, marineValue);
		addOptionalParam(vector, regionKey, region);

		if (mapItems != null) {
			for (Enumeration en = mapItems.elements(); en.hasMoreElements();) {
				String iapSubsIndexString = (String) en.nextElement();
				addOptionalParam(vector, itemKey, iapSubsIndexString);
			}
		}

		String pkgName = ProductVariant.getPackageName();

		addOptionalParam(vector, packageKey, pkgName);

		String randomString = "" + System.currentTimeMillis();
		addOptionalParam(vector, randomKey, randomString);

		String idString = ("" + deviceId);
		addOptionalParam(vector, deviceIdKey, idString);

		addOptionalParam(vector, "orders", orders);

		String sig;
		try {
			sig = computeSignature("SIGNING_SECRET", vector);
		} catch (Exception e) {
			sig = "Signing error " + e.toString();
		}

		// Added through addOptionalParam, so an empty signature would be dropped. A failure text
		// is non-empty, so it is always sent.
		addOptionalParam(vector, "sig", sig);

		return vector;
	}

	/**
	 * Signed map-download list. The level "s" is sent only when needsMapScale is set, taking its
	 * value from index. Path, name, package and orders are each included only when non-empty.
	 */
	public Vector buildMapDownloadParams(String region,
			Vector mapDownloadStatuses, String fileName,
			boolean needsMapScale, int index, String path, String name,
			String pkgName, String orders, boolean searchMode) {
		Vector params = new Vector();

		if (mapDownloadStatuses != null) {
			for (Enumeration en = mapDownloadStatuses.elements(); en
					.hasMoreElements();) {

				String iapSubsIndexString = (String) en.nextElement();
				params.addElement(new FormPart(itemKey, iapSubsIndexString));
			}
		}

		String idString = ("" + deviceId);
		params.addElement(new FormPart(deviceIdKey, idString));
		params.addElement(new FormPart(fileKey, fileName));

		params.addElement(new FormPart(regionKey, region));

		// For example, needsMapScale true with index 4 adds s=4; when the flag is false, index is
		// ignored.
		if (needsMapScale) {
			String val = "" + index;

			params.addElement(new FormPart(levelKey, val));
		}

		if (path != null && !path.equals("")) {
			params.addElement(new FormPart(pathKey, path));
		}

		if (name != null && !name.equals("")) {
			params.addElement(new FormPart(nameKey, name));
		}

		params.addElement(new FormPart(versionKey, versionValue));

		String randomString = ("" + System.currentTimeMillis());
		params.addElement(new FormPart(randomKey, randomString));
		params.addElement(new FormPart(appKey, marineValue));

		params.addElement(new FormPart("inapp", "1"));

		if (pkgName != null && !pkgName.equals("")) {
			params.addElement(new FormPart(packageKey, pkgName));
		}

		if (orders != null && !orders.equals("")) {
			params.addElement(new FormPart("orders", orders));
		}

		String sig;
		try {
			sig = computeSignature("SIGNING_SECRET", params);
		} catch (Exception e) {
			sig = "Signing error " + e.toString();
		}

		params.addElement(new FormPart("sig", sig));

		return params;
	}

	/**
	 * Requests map.xml with a null path, so the "p" field is always omitted.
	 */
	public Vector buildMapFileRequest(String region,
			Vector mapDownloadStatuses, boolean needsMapScale, int index,
			String name, String packageName, String orders, boolean searchMode) {
		return buildMapDownloadParams(region, mapDownloadStatuses, mapXmlName,
				needsMapScale, index, null, name, packageName, orders,
				searchMode);
	}

	/**
	 * Unsigned multipart field list for a track upload. It carries the email, the upload metadata,
	 * the device description and key, and a forced re-export flag sent as "1" or "0".
	 */
	public Vector buildUploadParams(String emailAddress,
			boolean forceReexport, String uuid) {

		Vector params = new Vector();

		params.addElement(new FormPart(mKey, zeroValue));
		// 2097152 equals 2 × 1024 × 1024, a 2 MiB limit.
		params.addElement(new FormPart("MAX_FILE_SIZE", "2097152"));
		params.addElement(new FormPart(emailKey, emailAddress));
		params.addElement(new FormPart(emailOnlyKey, oneValue));
		params.addElement(new FormPart(propertyKey, appName));
		params.addElement(new FormPart(batchEndKey, zeroValue));

		params.addElement(new FormPart(extensionKey, gpxgzValue));
		params.addElement(new FormPart("Action", "Upload"));
		params.addElement(new FormPart(trackSourceKey, trackSourceId));

		params.addElement(new FormPart(uuidKey, uuid));
		params.addElement(new FormPart(platformTypeKey, platformTypeName()));
		params.addElement(new FormPart(appKey, marineValue));

		String device = deviceDescription();
		params.addElement(new FormPart(deviceKey, device));

		String idString = ("" + deviceId);
		params.addElement(new FormPart(deviceIdKey, idString));

		String pkgName = ProductVariant.getPackageName();
		params.addElement(new FormPart(packageKey, pkgName));

		String randomString = "" + System.currentTimeMillis();
		params.addElement(new FormPart(randomKey, randomString));

		if (forceReexport) {
			params.addElement(new FormPart(forceReexportKey, oneValue));
		} else {
			params.addElement(new FormPart(forceReexportKey, zeroValue));
		}
		return params;
	}

	/**
	 * Current-station requests use empty dates, which buildStationParams leaves out for this
	 * station info value.
	 */
	public Vector buildCurrentStationParams(Vector statesSubscribed,
			String stationId, String orders) {
		return buildStationParams(statesSubscribed, stationId, "", "",
				"currentsactivestation", orders);
	}

	/**
	 * Tide-prediction requests include both begin and end dates.
	 */
	public Vector buildTidePredictionParams(Vector statesSubscribed,
			String stationId, String beginDate, String endDate, String orders) {
		return buildStationParams(statesSubscribed, stationId, beginDate,
				endDate, "tideprediction", orders);
	}

	/**
	 * Signs the combination of two lists without reordering either one. Parts from params are
	 * added as they are, and parts from secondParams are copied into new FormParts. Only this new
	 * combined Vector gets sorted. Returns just the "sig" part, which the caller must append
	 * itself.
	 */
	public FormPart signParamList(Vector params, Vector secondParams) {
		Vector extendedParams = new Vector();

		if (params != null) {
			for (Enumeration en = params.elements(); en.hasMoreElements();) {

				FormPart formPart = (FormPart) en.nextElement();
				extendedParams.addElement(formPart);

			}
		}

		if (secondParams != null) {
			for (Enumeration en = secondParams.elements(); en.hasMoreElements();) {
				FormPart formPart = (FormPart) en.nextElement();
				String name = (String) formPart.name;
				String value = (String) formPart.value;
				extendedParams.addElement(new FormPart(name, value));
			}
		}

		String sig;
		try {
			sig = computeSignature("SIGNING_SECRET",
					extendedParams);
		} catch (Exception e) {
			sig = "Signing error " + e.toString();
		}

		return new FormPart("sig", sig);
	}

	/**
	 * Linear search of the three-letter codes; for example, "CAN" gives 1. A code that does not
	 * match, including null, gives -1.
	 */
	public int findCountryIndex(String code) {
		for (int i = 0, sz = countryCodes3.length; i < sz; i++) {
			if (countryCodes3[i].equals(code)) {
				return i;
			}
		}
		return -1;
	}

	public String fetchMarineMapFile() {
		return UrlBuilder.buildUrl(serverFor(host), -1, marineMapFilePath, null);
	}

	/**
	 * The product code is sent under the region key "r", and only when it is non-empty; the same
	 * rule applies to the package name.
	 */
	public String requestUpgradeFromTrial(String productCode, String pkgName) {
		Vector params = new Vector();

		params.addElement(new FormPart(platformTypeKey, platformTypeName()));
		if (productCode != null && !productCode.equals("")) {
			params.addElement(new FormPart(regionKey, productCode));
		}

		if (pkgName != null && !pkgName.equals("")) {
			params.addElement(new FormPart(packageKey, pkgName));
		}

		String randomString = ("" + System.currentTimeMillis());
		params.addElement(new FormPart(randomKey, randomString));

		String url = UrlBuilder.buildUrl(serverFor(host), -1, "/main/upgrade_from_trial/",
				params);

		params.removeAllElements();

		System.out.println(url);

		return url;
	}

	public String getTestSubscriptionsUrl(Vector subscribedStates,
			String packageName, String secondPackageName) {
		// A fixed static XML address on the chosen server, with no query parameters.
		String url = "http://" + serverFor(host) + "/static_html/test_subscrs.xml";

		return url;

	}

	/**
	 * Same path as tide predictions, differing only in the station info value
	 * "currentsprediction".
	 */
	public Vector buildCurrentPredictionParams(Vector statesSubscribed,
			String stationId, String beginDate, String endDate, String orders) {
		return buildStationParams(statesSubscribed, stationId, beginDate,
				endDate, "currentsprediction", orders);
	}

	public String getMapsUrl() {
		return fetchMarineMapFile();
	}

	/**
	 * sku 1 gives ca_maps.t and sku 2 gives nz_maps.t. Any out-of-range sku falls back to maps.t,
	 * and a timestamp is added to each URL.
	 */
	public String getStaticHtmlUrl(int sku) {
		if (sku >= 0 && sku < mapFileNames.length) {
			return "http://" + serverFor(host) + "/static_html/" + mapFileNames[sku] + "?"
					+ randomKey + "=" + System.currentTimeMillis();
		}
		return "http://" + serverFor(host) + "/static_html/" + mapFileNames[0] + "?"
				+ randomKey + "=" + System.currentTimeMillis();
	}

	/**
	 * Out-of-range indices return the first entry, "USA", instead of throwing an exception.
	 */
	public String getCountryName(int index) {
		if (index >= 0 && index < countryNames.length) {
			return countryNames[index];
		} else {
			return countryNames[0];
		}
	}

	/**
	 * Changes the static host, which affects every URL built afterwards by any caller.
	 */
	public void setHost(String newHost) {
		host = newHost;
	}

	public String getSupportEmail() {
		return "support@mapvendor.example";
	}

	public String getCountryCode3(int index) {
		if (index >= 0 && index < countryCodes3.length) {
			return countryCodes3[index];
		} else {
			return countryCodes3[0];
		}
	}

	public String getTosUrl() {
		String url = "http://" + serverFor("www.mapvendor.example") + "/main/tos?"
				+ randomKey + "=" + System.currentTimeMillis();

		return url;
	}

	/**
	 * The range check uses countryCodes3 because the two code arrays have the same length and
	 * index order.
	 */
	public String getCountryCode2(int index) {
		if (index >= 0 && index < countryCodes3.length) {
			return countryCodes2[index];
		} else {
			return countryCodes2[0];
		}
	}

	public String getRenewUrl() {
		String url = "http://" + serverFor(host) + "/main/renew?" + randomKey + "="
				+ System.currentTimeMillis();

		return url;
	}

	/**
	 * Builds the lower-case two-letter code followed by "marine"; for example, index 3 gives
	 * "gbmarine". Out-of-range indices give "unknown".
	 */
	public String getMarineMapName(int index) {
		if (index < 0 || index >= countryCodes3.length) {
			return "unknown";
		}
		return countryCodes2[index].toLowerCase(java.util.Locale.ENGLISH)
				+ "marine";
	}

	/**
	 * The upload proxy setting is checked first, then FileUtil.overwriteAllowed; the nautical
	 * upload path is used only when both are off.
	 */
	public String getUploadTracksUrl() {
		if (AppSettings.getInstance().isUploadProxy()) {
			return "http://" + serverFor("www.trackupload.example") + "/en/ffupload.php";
		} else if (FileUtil.overwriteAllowed) {
			return "http://" + serverFor(host) + "/stores/upload_tracks_to_account";
		} else {
			return "http://" + serverFor(host) + uploadTracksPath;
		}
	}

	public String requestSearch() {
		return UrlBuilder.buildUrl(serverFor(host), -1, searchPath, null);
	}

	/**
	 * Every index from 0 to 21 has a catalog archive named from its three-letter code. Any other
	 * index requests an empty file name.
	 */
	public String fetchCatalogFile(int countryIndex) {
		String fileName = "";

		if (countryIndex == 0) {
			fileName = "usacatalog.zip";
		} else if (countryIndex == 1) {
			fileName = "cancatalog.zip";
		} else if (countryIndex == 3) {
			fileName = "gbrcatalog.zip";
		} else if (countryIndex == 4) {
			fileName = "nldcatalog.zip";
		} else if (countryIndex == 5) {
			fileName = "belcatalog.zip";
		} else if (countryIndex == 6) {
			fileName = "islcatalog.zip";
		} else if (countryIndex == 7) {
			fileName = "deucatalog.zip";
		} else if (countryIndex == 8) {
			fileName = "cbncatalog.zip";
		} else if (countryIndex == 9) {
			fileName = "zafcatalog.zip";
		} else if (countryIndex == 10) {
			fileName = "omncatalog.zip";
		} else if (countryIndex == 11) {
			fileName = "hrvcatalog.zip";
		} else if (countryIndex == 12) {
			fileName = "estcatalog.zip";
		} else if (countryIndex == 13) {
			fileName = "argcatalog.zip";
		} else if (countryIndex == 14) {
			fileName = "mltcatalog.zip";
		} else if (countryIndex == 15) {
			fileName = "espcatalog.zip";
		} else if (countryIndex == 16) {
			fileName = "prtcatalog.zip";
		} else if (countryIndex == 17) {
			fileName = "bracatalog.zip";
		} else if (countryIndex == 18) {
			fileName = "lvacatalog.zip";
		} else if (countryIndex == 19) {
			fileName = "autcatalog.zip";
		} else if (countryIndex == 20) {
			fileName = "dnkcatalog.zip";
		} else if (countryIndex == 2) {
			fileName = "nzlcatalog.zip";
		} else if (countryIndex == 21) {
			fileName = "ieucatalog.zip";
		}

		return requestStaticFile(fileName);
	}

	public String fetchMarineStationList() {
		return fetchMarineStations();
	}

	/**
	 * Only country index 0 has an active-station archive; other indices request an empty file
	 * name.
	 */
	public String fetchActiveStations(int countryIndex) {

		String fileName = "";

		if (countryIndex == 0) {
			fileName = "usaactistns.zip";
		}

		return requestStaticFile(fileName);
	}

	public String fetchMarineStationData() {
		return fetchMarineStations();
	}

	private static String globalAreaPrefix = "global_area_gen_";

	/**
	 * Uses the clamped three-letter code, so index 0 and any out-of-range index both give
	 * global_area_gen_usa.zip.
	 */
	public String getStaticZipUrl(int index) {
		String country = getCountryCode3(index).toLowerCase(
				java.util.Locale.ENGLISH);
		String mapFileName = globalAreaPrefix + country + ".zip";
		return "http://" + serverFor("203.0.113.10") + "/static_html/" + mapFileName;
	}

	public String fetchMarineStationInfo() {
		return fetchMarineStations();
	}

	/**
	 * Unsigned static-file request for catalog.xml that also carries the package name and device
	 * key.
	 */
	public String fetchCatalogXml() {
		Vector params = new Vector();
		String idString = ("" + deviceId);
		params.addElement(new FormPart(fileKey, "catalog.xml"));
		String pkgName = ProductVariant.getPackageName();
		params.addElement(new FormPart(packageKey, pkgName));
		String randomString = ("" + System.currentTimeMillis());
		params.addElement(new FormPart(randomKey, randomString));

		params.addElement(new FormPart(appKey, marineValue));
		params.addElement(new FormPart(deviceIdKey, idString));

		String url = UrlBuilder.buildUrl(serverFor(host), -1, staticFilePath, params);
		params.removeAllElements();

		return url;
	}
}
