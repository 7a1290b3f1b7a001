/*
 * Maps the build's package name to a region index, a display title, store and device-family flags,
 * a region ordering list and an encoded key string. Every query starts from getPackageName or
 * getBasePackage, each of which returns a fixed string, and compares it against literal package
 * names with String.equals. A name that matches nothing falls through to a default: -1, an empty
 * title suffix, false, or the key on the final return. getAllowedIndices combines variantIndex and
 * isUsOrCaribbeanCar with the lifelong flag read from AppSettings and caches its list in static
 * fields, and isPlaybookHd caches its flag the same way. All members are static, so the four
 * fields below are shared by every caller in the process.
 */
package milator.storage;

import milator.util.IntList;

/**
 * Carries no instance data; callers use the static methods directly, and the cached fields are
 * shared process-wide with no locking.
 */
public class ProductVariant {

    /**
     * Result of the isPlaybookHd package test, meaningful only once flagsComputed is true; until
     * then it keeps its initial false.
     */
    private static boolean playbookFlag = false;
    /**
     * Set by the first isPlaybookHd call and never cleared in this class, so the package test runs
     * at most once per process and later calls only read playbookFlag.
     */
    private static boolean flagsComputed = false;
    /**
     * The lifelong setting value that allowedIndices was last built under. It starts false, so a
     * first call with the setting false builds the list with no reset, while a first call with it
     * true flips this field and clears the list, which is still null anyway.
     */
    private static boolean cachedSetting = false;
    /**
     * Cached region order returned by getAllowedIndices; null means the next call rebuilds it.
     * Callers get this same instance back, not a copy.
     */
    private static IntList allowedIndices = null;

    // Returns the region index for the given package name, or -1 if it has none
    private static int variantIndex(String packageName) {
        // -1 is the "no region" result shared by the base package, the _lite_pb name and any
        // unlisted name; getAllowedIndices treats -1 as "offer every region 0 to 21".
        int index = -1;
        // The base name returns -1 explicitly here, the same value it would reach by falling
        // through to the final return; the _lite_pb name below does the same.
        if (packageName.equals("com.milator.gpsnauticalcharts")) return index;
        // Several names share one index. For example, the _us_vzw_android and _us_car_android
        // carrier names, the _playbook_us name and the _astore_us name all return 0, so an index
        // does not identify a single package.
        if (packageName.equals("com.milator.nauticalcharts_us_vzw_android")) return 0;
        if (packageName.equals("com.milator.nauticalcharts_uk_car_android")) return 3;
        if (packageName.equals("com.milator.nautical_carrier_nl")) return 4;
        if (packageName.equals("com.milator.nautical_carrier_de")) return 7;
        if (packageName.equals("com.milator.nautical_carrier_dk")) return 20;
        if (packageName.equals("com.milator.nautical_carrier_be")) return 5;
        if (packageName.equals("com.milator.nautical_carrier_hr")) return 11;
        if (packageName.equals("com.milator.nautical_carrier_es")) return 15;
        if (packageName.equals("com.milator.nautical_carrier_br")) return 17;
        if (packageName.equals("com.milator.nautical_carrier_ar")) return 13;
        if (packageName.equals("com.milator.nautical_carrier_om")) return 10;
        if (packageName.equals("com.milator.nautical_carrier_ee")) return 12;
        if (packageName.equals("com.milator.nautical_carrier_za")) return 9;
        if (packageName.equals("com.milator.nautical_carrier_mt")) return 14;
        if (packageName.equals("com.milator.nautical_carrier_nz")) return 2;
        if (packageName.equals("com.milator.nauticalcharts_us_car_android")) return 0;
        if (packageName.equals("com.milator.nauticalcharts_ca_car_android")) return 1;
        if (packageName.equals("com.milator.nauticalcharts_cb_car_android")) return 8;
        // The _playbook name with no country suffix returns 3, the same index as the
        // _uk_car_android and _astore_uk names.
        if (packageName.equals("com.milator.gpsnauticalcharts_playbook")) return 3;
        if (packageName.equals("com.milator.gpsnauticalcharts_lite_pb")) return index;
        if (packageName.equals("com.milator.gpsnauticalcharts_playbook_us")) return 0;
        if (packageName.equals("com.milator.gpsnauticalcharts_playbook_nl")) return 4;
        if (packageName.equals("com.milator.gpsnauticalcharts_playbook_be")) return 5;
        if (packageName.equals("com.milator.gpsnauticalcharts_playbook_is")) return 6;
        if (packageName.equals("com.milator.gpsnauticalcharts_playbook_ca")) return 1;
        if (packageName.equals("com.milator.gpsnauticalcharts_playbook_de")) return 7;
        if (packageName.equals("com.milator.gpsnauticalcharts_playbook_cb")) return 8;
        if (packageName.equals("com.milator.gpsnauticalcharts_playbook_za")) return 9;
        if (packageName.equals("com.milator.gpsnauticalcharts_playbook_hr")) return 11;
        if (packageName.equals("com.milator.gpsnauticalcharts_playbook_om")) return 10;
        if (packageName.equals("com.milator.gpsnauticalcharts_playbook_ee")) return 12;
        if (packageName.equals("com.milator.gpsnauticalcharts_playbook_ar")) return 13;
        if (packageName.equals("com.milator.gpsnauticalcharts_playbook_mt")) return 14;
        if (packageName.equals("com.milator.gpsnauticalcharts_playbook_es")) return 15;
        if (packageName.equals("com.milator.gpsnauticalcharts_playbook_pt")) return 16;
        if (packageName.equals("com.milator.gpsnauticalcharts_playbook_br")) return 17;
        if (packageName.equals("com.milator.gpsnauticalcharts_playbook_lv")) return 18;
        if (packageName.equals("com.milator.gpsnauticalcharts_playbook_at")) return 19;
        // Store names reuse the index of the carrier and _playbook names for the same country
        // code; for example, _astore_de, _carrier_de and _playbook_de all give 7.
        if (packageName.equals("com.milator.nautical_astore_uk")) return 3;
        if (packageName.equals("com.milator.nautical_astore_de")) return 7;
        if (packageName.equals("com.milator.nautical_astore_cb")) return 8;
        if (packageName.equals("com.milator.nautical_astore_us")) return 0;
        if (packageName.equals("com.milator.nautical_astore_nl")) return 4;
        if (packageName.equals("com.milator.nautical_astore_be")) return 5;
        // Both spellings give 6. getDisplayName also accepts both and labels them with the same
        // suffix, so either form behaves the same in these two methods.
        if (packageName.equals("com.milator.nautical_astore_isl") ||
                packageName.equals("com.milator.nautical_astore_is")) return 6;
        if (packageName.equals("com.milator.nautical_astore_can")) return 1;
        if (packageName.equals("com.milator.nautical_astore_za")) return 9;
        if (packageName.equals("com.milator.nautical_astore_hrv")) return 11;
        if (packageName.equals("com.milator.nautical_astore_om")) return 10;
        if (packageName.equals("com.milator.nautical_astore_ee")) return 12;
        if (packageName.equals("com.milator.nautical_astore_ar")) return 13;
        if (packageName.equals("com.milator.nautical_astore_mt")) return 14;
        if (packageName.equals("com.milator.nautical_astore_es")) return 15;
        if (packageName.equals("com.milator.nautical_astore_pt")) return 16;
        if (packageName.equals("com.milator.nautical_astore_br")) return 17;
        if (packageName.equals("com.milator.nautical_astore_lv")) return 18;
        if (packageName.equals("com.milator.nautical_astore_at")) return 19;
        if (packageName.equals("com.milator.nautical_astore_dk")) return 20;
        // The two New Zealand spellings share index 2, which is also the index of the _carrier_nz
        // name.
        if (packageName.equals("com.milator.nautical_astore_nzd") ||
                packageName.equals("com.milator.nautical_astore_nz")) return 2;
        // 21 is the highest index any name returns, so every result lies in -1..21 and stays below
        // the loop bound of 22 in getAllowedIndices.
        if (packageName.equals("com.milator.nautical_astore_ii")) return 21;
        // Any name not listed returns -1, including names that differ only in case or spacing,
        // since equals compares exactly.
        return index;
    }

    /**
     * True only for a non-carrier build whose package name is in the store list below; every other
     * case keeps the initial false.
     */
    public static boolean isAstore() {
        boolean result = false;
        // The carrier test reads getBasePackage while the store test below reads getPackageName,
        // so the two checks can look at different strings if those methods ever return different
        // values.
        if (!isCarrierBuild()) {
            String packageName = getPackageName();
            // Only the exact spellings listed count. The _isl and _nzd forms are included, but the
            // short _is and _nz forms that variantIndex and getDisplayName also accept are not, so
            // for those this returns false.
            result = packageName.equals("com.milator.nautical_astore_uk") ||
                packageName.equals("com.milator.nautical_astore_us") ||
                packageName.equals("com.milator.nautical_astore_nl") ||
                packageName.equals("com.milator.nautical_astore_be") ||
                packageName.equals("com.milator.nautical_astore_isl") ||
                packageName.equals("com.milator.nautical_astore_de") ||
                packageName.equals("com.milator.nautical_astore_cb") ||
                packageName.equals("com.milator.nautical_astore_can") ||
                packageName.equals("com.milator.nautical_astore_za") ||
                packageName.equals("com.milator.nautical_astore_hrv") ||
                packageName.equals("com.milator.nautical_astore_om") ||
                packageName.equals("com.milator.nautical_astore_ee") ||
                packageName.equals("com.milator.nautical_astore_ar") ||
                packageName.equals("com.milator.nautical_astore_mt") ||
                packageName.equals("com.milator.nautical_astore_es") ||
                packageName.equals("com.milator.nautical_astore_pt") ||
                packageName.equals("com.milator.nautical_astore_br") ||
                packageName.equals("com.milator.nautical_astore_lv") ||
                packageName.equals("com.milator.nautical_astore_at") ||
                packageName.equals("com.milator.nautical_astore_dk") ||
                packageName.equals("com.milator.nautical_astore_nzd") ||
                packageName.equals("com.milator.nautical_astore_ii");
        }
        // A carrier build skips the store test entirely and returns false here.
        return result;
    }


    /**
     * Source of the package name for variantIndex, getDisplayName, isPlaybookHd, isPlaybookFamily,
     * isBaseVariant, getAllowedIndices and isUsOrCaribbeanCar. With the string returned here,
     * variantIndex gives -1, the title gets no suffix, and isPlaybookFamily and isBaseVariant
     * return true.
     */
    public static String getPackageName() {
        return "com.milator.gpsnauticalcharts";
    }


    public static String getDisplayName() {
        // The empty default means any unmatched name gets the bare title with nothing appended.
        String variant = "";
        String packageName = getPackageName();
        // Suffix style depends on the name family. Carrier names add a "Carrier Specific" form
        // with a country code, _playbook and _lite_pb names add an HD form with a country or Lite
        // label, store names add a short code, and the _ii store name adds a rivers and waterways
        // label.
        if (packageName.equals("com.milator.gpsnauticalcharts")) variant = "";
        else if (packageName.equals("com.milator.nauticalcharts_us_vzw_android")) variant = " - Carrier Specific(US)";
        else if (packageName.equals("com.milator.nauticalcharts_uk_car_android")) variant = " - Carrier Specific(UK)";
        else if (packageName.equals("com.milator.nautical_carrier_nl")) variant = " - Carrier Specific(NL)";
        else if (packageName.equals("com.milator.nautical_carrier_de")) variant = " - Carrier Specific(DE)";
        else if (packageName.equals("com.milator.nautical_carrier_dk")) variant = " - Carrier Specific(DK)";
        else if (packageName.equals("com.milator.nautical_carrier_be")) variant = " - Carrier Specific(BE)";
        else if (packageName.equals("com.milator.nautical_carrier_hr")) variant = " - Carrier Specific(HR)";
        else if (packageName.equals("com.milator.nautical_carrier_es")) variant = " - Carrier Specific(ES)";
        else if (packageName.equals("com.milator.nautical_carrier_br")) variant = " - Carrier Specific(BR)";
        else if (packageName.equals("com.milator.nautical_carrier_ar")) variant = " - Carrier Specific(AR)";
        else if (packageName.equals("com.milator.nautical_carrier_om")) variant = " - Carrier Specific(OM)";
        else if (packageName.equals("com.milator.nautical_carrier_ee")) variant = " - Carrier Specific(EE)";
        else if (packageName.equals("com.milator.nautical_carrier_za")) variant = " - Carrier Specific(ZA)";
        else if (packageName.equals("com.milator.nautical_carrier_mt")) variant = " - Carrier Specific(MT)";
        else if (packageName.equals("com.milator.nautical_carrier_nz")) variant = " - Carrier Specific(NZ)";
        else if (packageName.equals("com.milator.nauticalcharts_us_car_android")) variant = " - Carrier Specific(US)";
        else if (packageName.equals("com.milator.nauticalcharts_ca_car_android")) variant = " - Carrier Specific(CA)";
        else if (packageName.equals("com.milator.nauticalcharts_cb_car_android")) variant = " - Carrier Specific(CB)";
        else if (packageName.equals("com.milator.gpsnauticalcharts_playbook")) variant = " HD - (UK)";
        else if (packageName.equals("com.milator.gpsnauticalcharts_lite_pb")) variant = " HD - (Lite)";
        else if (packageName.equals("com.milator.gpsnauticalcharts_playbook_us")) variant = " HD - (US)";
        else if (packageName.equals("com.milator.gpsnauticalcharts_playbook_nl")) variant = " HD - (Netherlands)";
        else if (packageName.equals("com.milator.gpsnauticalcharts_playbook_be")) variant = " HD - (Belgium)";
        else if (packageName.equals("com.milator.gpsnauticalcharts_playbook_is")) variant = " HD - (Iceland)";
        else if (packageName.equals("com.milator.gpsnauticalcharts_playbook_ca")) variant = " HD - (Canada)";
        else if (packageName.equals("com.milator.gpsnauticalcharts_playbook_de")) variant = " HD - (Germany)";
        else if (packageName.equals("com.milator.gpsnauticalcharts_playbook_cb")) variant = " HD - (Caribbean)";
        else if (packageName.equals("com.milator.gpsnauticalcharts_playbook_za")) variant = " HD - (South Africa)";
        else if (packageName.equals("com.milator.gpsnauticalcharts_playbook_hr")) variant = " HD - (Croatia)";
        else if (packageName.equals("com.milator.gpsnauticalcharts_playbook_om")) variant = " HD - (Oman)";
        else if (packageName.equals("com.milator.gpsnauticalcharts_playbook_ee")) variant = " HD - (Estonia)";
        else if (packageName.equals("com.milator.gpsnauticalcharts_playbook_ar")) variant = " HD - (Argentina)";
        else if (packageName.equals("com.milator.gpsnauticalcharts_playbook_mt")) variant = " HD - (Malta)";
        else if (packageName.equals("com.milator.gpsnauticalcharts_playbook_es")) variant = " HD - (Spain)";
        else if (packageName.equals("com.milator.gpsnauticalcharts_playbook_pt")) variant = " HD - (Portugal)";
        else if (packageName.equals("com.milator.gpsnauticalcharts_playbook_br")) variant = " HD - (Brazil)";
        else if (packageName.equals("com.milator.gpsnauticalcharts_playbook_lv")) variant = " HD - (Latvia)";
        else if (packageName.equals("com.milator.gpsnauticalcharts_playbook_at")) variant = " HD - (Austria)";
        else if (packageName.equals("com.milator.nautical_astore_uk")) variant = " - UK";
        else if (packageName.equals("com.milator.nautical_astore_de")) variant = " - DE";
        else if (packageName.equals("com.milator.nautical_astore_cb")) variant = " - CB";
        else if (packageName.equals("com.milator.nautical_astore_us")) variant = " - US";
        else if (packageName.equals("com.milator.nautical_astore_nl")) variant = " - NL";
        else if (packageName.equals("com.milator.nautical_astore_be")) variant = " - BE";
        else if (packageName.equals("com.milator.nautical_astore_isl") ||
                packageName.equals("com.milator.nautical_astore_is")) variant = " - IS";
        else if (packageName.equals("com.milator.nautical_astore_can")) variant = " - CA";
        else if (packageName.equals("com.milator.nautical_astore_za")) variant = " - ZA";
        else if (packageName.equals("com.milator.nautical_astore_hrv")) variant = " - HR";
        else if (packageName.equals("com.milator.nautical_astore_om")) variant = " - OM";
        else if (packageName.equals("com.milator.nautical_astore_ee")) variant = " - EE";
        else if (packageName.equals("com.milator.nautical_astore_ar")) variant = " - AR";
        else if (packageName.equals("com.milator.nautical_astore_mt")) variant = " - MT";
        else if (packageName.equals("com.milator.nautical_astore_es")) variant = " - ES";
        else if (packageName.equals("com.milator.nautical_astore_pt")) variant = " - PT";
        else if (packageName.equals("com.milator.nautical_astore_br")) variant = " - BR";
        else if (packageName.equals("com.milator.nautical_astore_lv")) variant = " - LV";
        else if (packageName.equals("com.milator.nautical_astore_at")) variant = " - AT";
        else if (packageName.equals("com.milator.nautical_astore_dk")) variant = " - DK";
        else if (packageName.equals("com.milator.nautical_astore_nzd") ||
                packageName.equals("com.milator.nautical_astore_nz")) variant = " - NZ";
        else if (packageName.equals("com.milator.nautical_astore_ii")) variant = " - Europe Rivers & Waterways";
        // Example: the _playbook_de name gives the fixed title followed by " HD - (Germany)",
        // while the base name gives the title alone, because concatenating the empty suffix adds
        // nothing.
        return "Gps Nautical Charts" + variant;
    }

    /**
     * Computes the flag on the first call and caches it; later calls return playbookFlag without
     * comparing any strings.
     */
    public static boolean isPlaybookHd() {
        if (!flagsComputed) {
            // Reset before the test so every name that is not listed leaves the flag false.
            playbookFlag = false;
            String packageName = getPackageName();
            // The list holds the _playbook names plus _lite_pb but not the base name.
            // isPlaybookFamily is the reverse on those two: it includes the base name and leaves
            // out _lite_pb.
            if (packageName.equals("com.milator.gpsnauticalcharts_playbook") ||
                packageName.equals("com.milator.gpsnauticalcharts_playbook_us") ||
                packageName.equals("com.milator.gpsnauticalcharts_playbook_nl") ||
                packageName.equals("com.milator.gpsnauticalcharts_playbook_be") ||
                packageName.equals("com.milator.gpsnauticalcharts_playbook_ca") ||
                packageName.equals("com.milator.gpsnauticalcharts_playbook_de") ||
                packageName.equals("com.milator.gpsnauticalcharts_playbook_cb") ||
                packageName.equals("com.milator.gpsnauticalcharts_playbook_za") ||
                packageName.equals("com.milator.gpsnauticalcharts_playbook_hr") ||
                packageName.equals("com.milator.gpsnauticalcharts_playbook_om") ||
                packageName.equals("com.milator.gpsnauticalcharts_playbook_ee") ||
                packageName.equals("com.milator.gpsnauticalcharts_playbook_is") ||
                packageName.equals("com.milator.gpsnauticalcharts_playbook_ar") ||
                packageName.equals("com.milator.gpsnauticalcharts_playbook_mt") ||
                packageName.equals("com.milator.gpsnauticalcharts_playbook_es") ||
                packageName.equals("com.milator.gpsnauticalcharts_playbook_pt") ||
                packageName.equals("com.milator.gpsnauticalcharts_playbook_br") ||
                packageName.equals("com.milator.gpsnauticalcharts_playbook_lv") ||
                packageName.equals("com.milator.gpsnauticalcharts_playbook_at") ||
                packageName.equals("com.milator.gpsnauticalcharts_lite_pb")) {
                // Set only when one of the listed names matched.
                playbookFlag = true;
            }
            // Marked as computed even when nothing matched, so a false result is cached as well
            // and the test is not repeated.
            flagsComputed = true;
        }
        return playbookFlag;
    }

    /**
     * Not cached, unlike isPlaybookHd; it re-reads the package name and repeats the comparisons on
     * every call.
     */
    public static boolean isPlaybookFamily() {
        String packageName = getPackageName();
        // True for the base name and each _playbook name; false for _lite_pb and for every carrier
        // and store name.
        return packageName.equals("com.milator.gpsnauticalcharts") ||
            packageName.equals("com.milator.gpsnauticalcharts_playbook") ||
            packageName.equals("com.milator.gpsnauticalcharts_playbook_us") ||
            packageName.equals("com.milator.gpsnauticalcharts_playbook_nl") ||
            packageName.equals("com.milator.gpsnauticalcharts_playbook_be") ||
            packageName.equals("com.milator.gpsnauticalcharts_playbook_ca") ||
            packageName.equals("com.milator.gpsnauticalcharts_playbook_cb") ||
            packageName.equals("com.milator.gpsnauticalcharts_playbook_za") ||
            packageName.equals("com.milator.gpsnauticalcharts_playbook_hr") ||
            packageName.equals("com.milator.gpsnauticalcharts_playbook_om") ||
            packageName.equals("com.milator.gpsnauticalcharts_playbook_ee") ||
            packageName.equals("com.milator.gpsnauticalcharts_playbook_ar") ||
            packageName.equals("com.milator.gpsnauticalcharts_playbook_mt") ||
            packageName.equals("com.milator.gpsnauticalcharts_playbook_es") ||
            packageName.equals("com.milator.gpsnauticalcharts_playbook_pt") ||
            packageName.equals("com.milator.gpsnauticalcharts_playbook_br") ||
            packageName.equals("com.milator.gpsnauticalcharts_playbook_lv") ||
            packageName.equals("com.milator.gpsnauticalcharts_playbook_at") ||
            packageName.equals("com.milator.gpsnauticalcharts_playbook_de") ||
            packageName.equals("com.milator.gpsnauticalcharts_playbook_is");
    }


    /**
     * True only when the package name is exactly the base name with no suffix, the same name that
     * variantIndex maps to -1 through its first test.
     */
    public static boolean isBaseVariant() {
        return getPackageName().equals("com.milator.gpsnauticalcharts");
    }


    public static boolean isAstoreUkOrCa() {
        // Short-circuits on isAstore, so the comparisons after && run only when isAstore is true.
        return isAstore() &&
            ("com.milator.gpsnauticalcharts".equals("com.milator.nautical_astore_uk") ||
             "com.milator.gpsnauticalcharts".equals("com.milator.nautical_astore_can"));
    }


    // Cached list of region indices, rebuilt whenever the lifelong setting changes
    public static IntList getAllowedIndices() {
        // Read on every call so a change made through AppSettings since the last call is noticed.
        // isUsOrCaribbeanCar reads the same setting, so the rebuilt list and that check agree.
        boolean currentSetting = AppSettings.getInstance().isLifelongValue();
        // A change in either direction discards the cached list. The new value is stored first, so
        // later calls with the same setting keep the rebuilt list.
        if (cachedSetting != currentSetting) {
            cachedSetting = currentSetting;
            allowedIndices = null;
        }

        // The rebuild runs on the first call and again after each reset above; otherwise the
        // cached instance is returned as is.
        if (allowedIndices == null) {
            allowedIndices = new IntList();
            String packageName = getPackageName();
            // Yields -1 or an index in 0..21; see variantIndex.
            int packageIndex = variantIndex(packageName);
            // No region for this package: the list becomes 0..21 in ascending order, 22 entries.
            if (packageIndex == -1) {
                for (int i = 0; i < 22; i++) allowedIndices.add(i);
            } else {
                // When the package has a region, that index always comes first.
                allowedIndices.add(packageIndex);
                // For the US or Caribbean car names with lifelong off, the list stops at the
                // single own index. Otherwise the remaining indices follow in ascending order,
                // skipping the own index so nothing appears twice. Example: index 7 gives
                // 7,0,1,2,3,4,5,6,8,…,21 (22 entries); _us_car_android with lifelong off gives
                // just 0.
                if (!isUsOrCaribbeanCar())
                    for (int i = 0; i < 22; i++) { if (i != packageIndex) allowedIndices.add(i); }
            }
        }
        // Returns the cached instance itself, so any change a caller makes to it stays visible to
        // other callers until the next rebuild.
        return allowedIndices;
    }


    /**
     * Picks a hard-coded encoded key string by exact match on the package name; each listed store
     * name has its own string, and every other name gets the one on the final return.
     */
    public static String getPublicKey() {
        // Keyed on getBasePackage, not getPackageName, like isCarrierBuild and getMarketUrl.
        String packageName = getBasePackage();
        if (packageName.equals("com.milator.nautical_astore_ee"))
            return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkETjnXK9tYpb5hWzR9G0ZKVV/CaTwl20tnfwE5yNl/EXNJEZWaqr1nZb3Ycny3TRvpVpUcnhvFxmdU3afO3C/lcPb0Q+7WaMU6ZAOrGCHiTz5WW8F1F1uAQGTORIslHmRpmqd3k/4tNozWuLdh5swPUV+xx3A3lIpRzwCOT4ACxVlDb+CrndxnyX4TaainOc9v7VKPkXM8f1BbvlYpVMV7QO2gY4M1m6IAqDw4yueuPRUiz1+AKugmg0MMH/xgoA+I6SQxO+Aan1onQJLf7qzsnWghhTIb7GLAAoJIrrlEo0P03A/v9BH/F/FgN6mSQvbq9EI4AM+qyngK90ZJGyHQIDAQAB";
        if (packageName.equals("com.milator.nautical_astore_om"))
            return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxfl4/DNMMQhM7214qaJ/DMdbN4xxmMtBFElZPyYBM3G75DfnyeLT4loo/+tEXVYtgQuCzDT9TyS4RvvkMSlwgNu181dr+LPnJhVWlcF4th2YTJECwIWaBcQSfuqebhIXiJ+QTSq6msx5SB+T7dAsc07/v310hGtKR3KYgbwK3LEnhLGEbps3PxPc6KynfhzsE+/aGFzMakKak6yLXi9IJlNnqnKGvZCYi3rQ0fdLLlnRbn3EepodCqD73VlsMSFDRRx9/mzNfuBaDTnYt8px20RbNElpBWGWbjFn63c/rF7tcV0bqli/7wy1dMPE44rB7A+c73e+bBg5rvNUggkjXQIDAQAB";
        if (packageName.equals("com.milator.nautical_astore_hrv"))
            return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqPE5vEaLXTl2BpK5aRBhbnWdwjeJ0m1NdxiMJti8MgFtRqV8ZhA1QUNCb77zzGTVjMT6RGu9HTCk9nsdgzQgTUQ912IimQTIVCJ+PjL69fB2jDttRsV5rWgmTtUyg6tpp3oNVfi0jaZIoOJJvThChZ0Mmiv9hb3h8nXfSp3nl/UGpFbpTqu6CtN6mKsYeCrsGYfcJJfUx2p/1k9Fp1dkxZ1nzi6YE63qD/8RrplskGk0rtWDpIF7U0vbG0tzJ102wgS1vP2/RAo8MBFfCDT4jaLJa/2qNooy9ulEc6IgJPv6XJ/qmjSxfDnkCrzbAKf6aR91SA5qtoG3ZjGK3SBzyQIDAQAB";
        if (packageName.equals("com.milator.nautical_astore_can"))
            return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA3flbYliq21Hho7Vtajw6criGkBpbIJD8uQjjuZUuil25u1/dFYlK1iWEmHZ3jSudsdGM6Lzx4j839p72e/up+em/gYt99aJsjMVxBhufTKy/yHkyWj7ovv2IkByoftSGlhXvChZRr4kwG5yYr3XpVSt228M+xtvKRbD8TrqIVbUPjxP9XTX7jN0qdlvtbTJ0SgBaPSkRA0lPLo4GBajhOj9+mdQEF57pDtaBO/KxDQG11wYm20blrNOxhVZ4OXxkpAs7scxsCfJeRX62K6wEXlw7uSb4hrh/7edzt6Um8bN2X2SUgLkz15iNf2TLcMjfTIYISTosPtEcMiM+IHNjywIDAQAB";
        if (packageName.equals("com.milator.nautical_astore_ar"))
            return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkWDbIUIhDnGD5DrkdcPQrRKHWYKz6sMIbMvW4ECtki+kS8RzmKug3NTaLgHDHkoL0AMdl1lKos7xku52Ghb8fN6ZNa8A7pHOOmevzz27qq2IzwbqiWi07M0rWNor6mNFBugAof1qPE2Hkv+eTjtRcHtB9fcq6cY0fXn5YYM4IYiQ6EedfpA6TnOPsO6c0uaoSGTU9DZ/k57C6i66rIb2yBNAFVg4W0sKEuUiIYA75/IqvdEjN+I53BQVGFo9a/5w0fhfJsoaSUvxCu7vUnTl6tdq0gNf18giHDsNO2Gu/HjzxJBOK64kVpfJcYDRp2mcnylikyJna5HdY8ZPY7oyUQIDAQAB";
        if (packageName.equals("com.milator.nautical_astore_mt"))
            return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAq0vUJYRvoK1RH79oIkZHxJMI9O9EA3UdN1o+8JHo/jJO5OY6FxxwPhSP/iTEGx0xAxSuXEdrbkNLWPoi8iKMM49v21kdEoSosWT4Y690SvsmYRjH7aWUsHpwi2nJuLGJPri13PJWmHCzuh4Pcd3KtCtHf9rIFcj1NXrvMtdLOdbAUdeZ7N2tmo5u8P71qcacnFtF7+XbZIj5W3wMVwA7l6L+NoEVqezTST3j6dXodckwG7joJ5cXntcokDB79pGkwdTMXq8VfqGf43smz/Xq1X70rXQZto745nPULRVj8rHNCWLs6DtptRKuR12jzYEHZHaUBXoXCNxmrN/zLKd6FwIDAQAB";
        if (packageName.equals("com.milator.nautical_astore_es"))
            return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkj89OIrYTnKNa55B5Oo43kn6qPzgj/rO8WpZSgday7Y4IN+qlorH6RSp54aWfYIHMFAPvFRLww1Kr19PwJnrkm8+jH8qFPxTh1qiAi5thfJmb67LL57gwX6Tl1i7/QonIcQ4rNrN5oiiaYCgq5zs8Ldxk1iO7fI+lX+pL0vRYuFBlQDqXKHyuLpJCBO/QboO70P7oYyMhSfyyyH2yZ48k0d7IJ3d8qN20pk8fbF6ZHVhfzUle9gutZrtCmCF5sKKca1X8Et9Dy0HzciGMbE24iHhpMyfrm6vV0Q7zDWy+92HZtGtxag4fE64wZ35ebRPOe5S2+GiguQiF2O/AiDFuwIDAQAB";
        if (packageName.equals("com.milator.nautical_astore_pt"))
            return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA6EHbUre/+8TtO0SP0mojvV6P8k+5jPY+urzO6oQPpGzMxasGN51kEKd7ZHbsg9HZfThmazErFg49cwUnlBXmeiZKuwmmYpevLtNskgHYAdvEhhntKeb+iY7tDVZ4FVbP3bxgZXxsjr7thpJLs2ur7WEM1JDv4zjA5t+4rJOp6op1Dkcxm7/CdpIqj81VPrgbL4GsXPnwurQ2LLlJFfLnzrNb2BWOizzVJpHxridOnATTljSsiUMJkRfzCQWslMOzW10RXs0qroWlDZOvNm1qcXNRn756698L00F5q7tH6o7LDHsr0XfI6aBjZadYsWuVpKChbemxe4QWcO3XMPqvpQIDAQAB";
        if (packageName.equals("com.milator.nautical_astore_br"))
            return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAn5ZruMn+3+nkoyPXdIgzZK5s2bOi1dLGIt2C5VRLdJyyxgUdFTVwBtt4t4XsCvMpf2/1Azbd09RNexdEa0Giav2t7eu/qtnUjnKlS1ZgX4PsC1vkupq4uo6Gp0tPXrITZus4n1q4CN0BN2Tb9p0KuSFxOSEbfcWB7oEyD64PF3YnyMrH6DeaDDR/Qor0PCS1YDIThan+mOabZZpfAn8+m+KoH1pbIrY1l1cr/zu4rBrcnS7N0GqNaclgeNCjyqZW+9q221aSeOA+NZiiVDLw6C7Ut8YCt4fPigcf2PUtujPH/5+72UDYKdmz4srW4TWM7lPrPMApcp2PfrDRSrnTMQIDAQAB";
        if (packageName.equals("com.milator.nautical_astore_lv"))
            return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyp+lVu0VIurl/5HTvyEWWhs7lwyBtgp87KHU1kJQZ1Q46cpkqDlJM6O02lc/RJxV6VE+LnHnxNB4C9GV1jppOTrmbrmv2tN0Z0W6zHAI4dmGzee1bhpjjHNLW2ealHyNVhf+JrLwkCIt91ui+Fwd3ThBpbU0/rzJxLR1rMDw2QuBu+8rrg3D7MR09+svswa3/IgfuuvlPjtmTsDl2UA8U8bRmevSqOr6IRL3RzE2lr0X6RB5bmGjKhkOKph8AjVtGDoWBZ6iZH8XZvD5ErlbmTPZSPxO6tnN/LcAYnDQFDpAREQaU3KHSANhSoXA1lPCEWqZgdymMfKuSEkO8CD6ZQIDAQAB";
        if (packageName.equals("com.milator.nautical_astore_at"))
            return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgjbTXrBVCGc3i9lV1jBnjzz/bUuy1yAVhlHSQxXXOHJtTcboY9/IBR4+qpVRLevStDIGCClpl4jRf9Fhz7tjz5Gd5S2QirzzA/YbzohKpJbHo7qaPaF4j/20ezCKrH6rhy/YYVs0DXfud/rG3L3WvCWr9PVNnNPn12iDuP+kwNAUoNSnCojxBUVBh60AgC494DabzCaAVy72p0BAy97AKw2qBjbiRXVFbc2KW8zTaJmcqZ8BSpEZCEUKP8fR26XjmZBGSHzgwhp8gXLTqpLUOZhKi0dqdgHGxK4o4vJXoUVO/JwcPflShURupbJnFLQ2Kphnwsw5ePAnZKwKgCL0cQIDAQAB";
        if (packageName.equals("com.milator.nautical_astore_dk"))
            return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxQm0gAqokCgvMpgZFKZ9Vw4mOqTLDLkqRqJg+1Bh8p5fbnO6kyDvlbCYAhfqa8GuFGBC8YQtghU5i3s2poi85/Myrd9mGlcOUwdtYeziqMmNUkNj8MqGIvOIyRXKW8rPlvHajOyNX1rB/4G0aPrcV5prgeLYGovwp7Ul659vZrss/KuPfSL0hWxGI7JSKesxpuJVXeFUCjJaYflYmE70r84o0CUOrrQgDs0ddgX9mcFKK/B9h7VtgxolUQYAepMAWoNjsDvnMshhvEzi8ZYlscLIlnkctlyMIPmmYW3xzpJf0KPi7Hgo8aub+/kgKu/Va8O0D6Ptjew4lkJ8oSf1swIDAQAB";
        // Only the _nzd spelling has an entry, so the _nz form gets the final default string.
        if (packageName.equals("com.milator.nautical_astore_nzd"))
            return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEArEcudHw5RX7q4xJ7TfSnSG4W42qmn5ZdcUVinCcOYXvVLzPOOql/4KMpNPlUNcx4/1bRK6U+pWoi8lpvk4YkBj9L2JY4YAQdzv8lFwHuV0i6pygJdgNsdz++XQzHisFJ0APwqPKQts8LAyWq2xEiU3Rb2UddvtaAmmM2JLDbDcqXmtX4v8CEfrU473u6PtZWas/pfujMPa319Tl6QJ+VZ7KjpMS0M8CNSkddLjeXkGj88/2PW7srn+bAV6/5iLq6BJfVJxuJPeJ+WfvnWDe2GGW6oPjIhfmIfkTWeKS2TNdkbxfBsRzt/hnkr/+ZtaZd8pLWs80JXXz48O731w4vEQIDAQAB";
        if (packageName.equals("com.milator.nautical_astore_ii"))
            return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAlOnpjAxc1LnKpH7Im/Drz+uia3Fkgt0+NToWsInVcOpZOUgsCwlKhrhtISrXeVEabWw/VY8fzpz1tW4h3v7qSN7CBKoqy7oIbQ2wcO+SBfJI4Igdd6gQbPIkUTzI7bHtvgQD2yRLrAPayfcWFOrk9weKaPd1jYn4HJZ2dTmvkZKgx9lDvYOjYGclnPQr0ks3qsZ5vOugirUiAs/+aEICUBSEZ0vR1aBEzeu79+IX8HZh0sVfcPZNgJj22O53sFFDlS+RDL0akTmCyvdRmAQ9SCpHD0MCZoQ0OOhPfM/hYCaWVvHjOYlOCdbA0fA8omZNnSu7bJvlH0crUtJRCvf5RwIDAQAB";
        // Only the _isl spelling has an entry, so the _is form gets the final default string.
        if (packageName.equals("com.milator.nautical_astore_isl"))
            return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtEHthDnEkQ8LCnln1LB6tWZurNAFzqhnvay6DgeJMSvWgyhGe4WrxNXMekiFXQCMfPXnTcMMxYy9OGpx6t6lUlm/HnMvBDqGTTiHFKIk044M3/kAVtkWqunEL8NBMag9tMYWac69EYw7xN7uYU7p4owPPB722qQkTuJn8QUpJw+X3jhGSYeuUjTNEs4qr3jpPj1D9UriDVy1oxeausMj/dO1RwToUhEiJCwngFTYKtq0c8AubOm9z3sWInZq3pczUJDSjiYBPSqHS1BUe5MEF6ebHbwtLBCw5nasxH6CIYDEsgXsIQkc1wGcM70V8B7lhubdjTV60CFnR3Onw+wuQQIDAQAB";
        // Default for every name not matched above: the base, carrier, _playbook and _lite_pb
        // names, and store names with no entry of their own such as _uk, _us, _de, _nl, _be, _cb
        // and _za.
        return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAng4aBK5o+JhYeyn5bxD592CzjIegmlULNSIPT4jGHwbLiPD6dAwUw7HXR6eKdsVISac31BVSEBsG+3+mi8kf4BToAeMBhEjhY3n52j+mW8ZRMDqDuYj4eee0qAzVnUJpMWB/LhGvwOGIyEqLK4ScqqfYCIlfFl1rVXujKOAc2FOxrNiR6mlHPHwIGHAvpRSTPBwZlKBAb2BuI1g5TwST+ugBBr0n8YI/P8nd3kBGIDWCFqCmYAWQubSreQkwK1CwPGANKqj+DeMxoLzdPmlt3LUGYx7G50HK8Ge03aZpH6DmXrWNaRvacbThErxV86FDf53ogb2/M3KNS+5MLWus5wIDAQAB";
    }

    /**
     * Delegates directly, so it applies the same carrier-build exclusion and the same store list
     * as isAstore.
     */
    public static boolean isAstoreEnabled() {
        return isAstore();
    }


    public static String getMarketUrl() {
        // Builds a store details URI whose id query parameter is the getBasePackage string, so the
        // result depends only on that one value.
        return String.format("market://details?id=%s", getBasePackage());
    }

    /**
     * True only when getBasePackage equals one of the _carrier_xx names listed. The
     * _us_vzw_android, _uk_car_android, _us_car_android, _ca_car_android and _cb_car_android names
     * that variantIndex and getDisplayName treat as carrier names are not in this list, so they do
     * not count as carrier builds here.
     */
    private static boolean isCarrierBuild() {
        String baseVariant = getBasePackage();
        return baseVariant.equals("com.milator.nautical_carrier_nl") ||
            baseVariant.equals("com.milator.nautical_carrier_us") ||
            baseVariant.equals("com.milator.nautical_carrier_uk") ||
            baseVariant.equals("com.milator.nautical_carrier_de") ||
            baseVariant.equals("com.milator.nautical_carrier_dk") ||
            baseVariant.equals("com.milator.nautical_carrier_be") ||
            baseVariant.equals("com.milator.nautical_carrier_hr") ||
            baseVariant.equals("com.milator.nautical_carrier_es") ||
            baseVariant.equals("com.milator.nautical_carrier_br") ||
            baseVariant.equals("com.milator.nautical_carrier_ar") ||
            baseVariant.equals("com.milator.nautical_carrier_om") ||
            baseVariant.equals("com.milator.nautical_carrier_ee") ||
            baseVariant.equals("com.milator.nautical_carrier_za") ||
            baseVariant.equals("com.milator.nautical_carrier_mt") ||
            baseVariant.equals("com.milator.nautical_carrier_nz") ||
            baseVariant.equals("com.milator.nautical_carrier_ii") ||
            baseVariant.equals("com.milator.nautical_carrier_pt") ||
            baseVariant.equals("com.milator.nautical_carrier_is") ||
            baseVariant.equals("com.milator.nautical_carrier_lv");
    }

    /**
     * Decides whether getAllowedIndices should offer only the package's own region.
     */
    private static boolean isUsOrCaribbeanCar() {
        boolean result = false;
        // When the lifelong setting is on, this returns false without reading the package name, so
        // getAllowedIndices then lists every region.
        if (!AppSettings.getInstance().isLifelongValue()) {
            String packageName = getPackageName();
            // Only the US and Caribbean car names count. The _ca_car_android and _uk_car_android
            // names return false, so they still get the full region list.
            result = packageName.equals("com.milator.nauticalcharts_us_car_android") ||
                packageName.equals("com.milator.nauticalcharts_cb_car_android");
        }
        return result;
    }


    /**
     * Second source of the package name, used by getPublicKey, getMarketUrl and isCarrierBuild. It
     * returns the same string as getPackageName, but the two are separate methods, so changing one
     * does not change the other.
     */
    private static String getBasePackage() {
        return "com.milator.gpsnauticalcharts";
    }
}
