/*
 * Turns namespace and id pairs into display names: getName builds the key from two numbers and
 * looks it up, and createNamespaceUsageIDPairFromFQUN builds the same pair text from an FQUN
 * string.
 */
package com.obmenix.microlink.fwtool.microlinkengine;

import java.util.HashMap;
import java.util.Map;

/**
 * Names of namespaces, collections and usages, keyed as in the master dictionary: the namespace
 * and id pair in two upper-case hex digits each, then the kind, for example "02:40:U" (usage),
 * "02:09:C" (collection), "02:__:NS" (namespace).
 */
public class UsageNameDictionary {

	public static final String kUsage = ":U";
	public static final String kCollection = ":C";

	private final Map<String, String> theNames;

	/**
	 * @param aUsageNameMap the names; null for none
	 */
	public UsageNameDictionary(Map<String, String> aUsageNameMap) {
		// The given map is used as is, not copied; with null every lookup misses and getName
		// returns the bare pair.
		theNames = aUsageNameMap == null ? new HashMap<String, String>() : aUsageNameMap;
	}

	/**
	 * @param aKind kUsage or kCollection
	 * @return the name, or the bare pair (for example "02:40") if the dictionary has none
	 */
	public String getName(int aNamespace, int anId, String aKind) {
		// %02X pads to two upper-case digits, so namespace 2 and id 0x40 give "02:40"; values over
		// 0xFF take more digits, so 0x100 gives "100".
		String pair = String.format("%02X:%02X", aNamespace, anId);
		String name = theNames.get(pair + aKind);
		return name == null ? pair : name;
	}

	/**
	 * Reduces a FQUN to the namespace and id of its last part: the namespace written last before
	 * it, and what follows the last '.'. Each is padded to two characters. For example "2:4.A"
	 * gives "02:0A" and "2:4.8.3:D1" gives "03:D1".
	 *
	 * @param aKind appended to the pair (kUsage, kCollection), or null for the bare pair
	 * @return the pair, or "" if the FQUN has no namespace
	 */
	public static String createNamespaceUsageIDPairFromFQUN(String aFqun, String aKind) {
		if (aFqun == null) {
			return "";
		}
		int last_namespace_separator = aFqun.lastIndexOf(':');
		// No ':' (index -1), a leading ':' or a trailing ':' all return "".
		if (last_namespace_separator <= 0 || last_namespace_separator == aFqun.length() - 1) {
			return "";
		}
		String before = aFqun.substring(0, last_namespace_separator);
		String after = aFqun.substring(last_namespace_separator + 1);
		// lastIndexOf gives -1 when there is no '.', so +1 takes the whole part: "2:4.8.3E" splits
		// at index 1 into "2" and "4.8.3E", giving namespace "2", id "3E" and pair "02:3E".
		String namespace_id = before.substring(before.lastIndexOf('.') + 1);
		String usage_id = after.substring(after.lastIndexOf('.') + 1);
		String pair = pad(namespace_id) + ":" + pad(usage_id);
		return aKind == null ? pair : pair + aKind;
	}

	private static String pad(String anId) {
		// Only a single character is padded: an empty id stays empty, and letters keep their case,
		// while getName's pairs are upper case.
		return anId.length() == 1 ? "0" + anId : anId;
	}
}
