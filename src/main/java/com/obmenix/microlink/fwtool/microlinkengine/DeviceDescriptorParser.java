/*
 * Walks the descriptor bytes of a blob once, item by item, filling the usage map and the DOM in
 * the same pass. A stack of saved states (parent element, FQUN path, namespace) tracks the open
 * collections. A running data offset gives each usage the place of its value in the described
 * data.
 */
package com.obmenix.microlink.fwtool.microlinkengine;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Reads the device descriptor in a blob into usages, and into a DOM of collections and usages.
 *
 * <p>The blob: bytes 0-7 the header (row 0, see Row0); byte 8 the descriptor parsing version (1);
 * byte 9 reserved; bytes 10-11 the row and the offset in that row where the described data
 * starts; from byte 12 the descriptor, a list of items, each a code byte and its fields (one byte
 * each unless said):
 * <ul>
 * <li>0x01 namespace, id, index: a collection begins; index 0xFF when the collection is not one
 * of an array. Its items follow up to its 0x03.</li>
 * <li>0x02 namespace, id, size, flags, then min and max (size bytes each) if flags has 0x01, then
 * a bit mask (size bytes) if flags has 0x02: a usage. Values are big-endian.</li>
 * <li>0x03: the current collection ends.</li>
 * <li>0x00: the descriptor ends.</li>
 * </ul>
 * The described data holds each usage's value (size bytes, big-endian) one after the other, in
 * the order of the descriptor.
 *
 * <p>A FQUN is the path of ids (hex, upper case) from the outermost collection, joined by '.';
 * an id is preceded by its namespace and ':' where the namespace differs from the enclosing
 * collection's, and a collection of an array is followed by its index in brackets. For example
 * "2:4.9.3:10[0].2:4A" is usage 0x4A of namespace 2 in the first collection 0x10 (namespace 3) of
 * collection 9 of collection 4.
 *
 * <p>The DOM gets, below its root element and nested as in the descriptor, a
 * <code>collection</code> element per collection (attributes name and, in an array, index) and a
 * <code>usage</code> element per usage (attribute name), each holding a <code>fqun</code>
 * element. A collection's fqun has no index. Names come from the UsageNameDictionary.
 */
public class DeviceDescriptorParser {

	private static final Logger logger = Logger.getLogger(DeviceDescriptorParser.class);

	private static final int kParsingVersion = 1;
	private static final int kDescriptorOffset = 12;
	private static final int kEnd = 0x00;
	private static final int kCollectionBegin = 0x01;
	private static final int kUsage = 0x02;
	private static final int kCollectionEnd = 0x03;
	private static final int kNoIndex = 0xFF;
	private static final int kMinMaxPresent = 0x01;
	private static final int kBitMaskPresent = 0x02;

	public DeviceDescriptorParser() {
	}

	/**
	 * @return the usages keyed by FQUN, in the order of the descriptor; empty if the blob has no
	 *         descriptor this parser reads. A descriptor that breaks off gives the usages before.
	 */
	public Map<String, Usage> parse(Blob aBlob, UsageNameDictionary aDictionary, Document aDocument) {
		Map<String, Usage> usages = new LinkedHashMap<String, Usage>();
		// A missing blob or any other parsing version yields an empty map and leaves the document
		// untouched.
		if (aBlob == null || aBlob.getDescriptorParsingVersion() != kParsingVersion) {
			logger.error("no descriptor of version " + kParsingVersion + " in the blob");
			return usages;
		}
		char[] d = aBlob.copyDeviceDescriptorCharArray();
		int data_offset = aBlob.getDescribedDataOffset();
		if (d == null) {
			return usages;
		}

		Element parent = aDocument.getRootElement();
		if (parent == null) {
			// A document without a root gets one named Root, so parsing into a fresh document
			// works.
			parent = aDocument.addElement("Root");
		}
		String path = "";
		// No namespace read from a char equals -1, so the outermost item always carries its
		// namespace prefix: collection 4 of namespace 2 becomes "2:4".
		int namespace = -1;
		// for each open collection: its parent element, path and namespace
		Deque<Object[]> open = new ArrayDeque<Object[]>();

		int pos = kDescriptorOffset;
		try {
			while (d[pos] != kEnd) {
				if (d[pos] == kCollectionBegin) {
					int ns = d[pos + 1], id = d[pos + 2], index = d[pos + 3];
					pos += 4;
					// The collection's own FQUN never has its index; only the path its children
					// build on does.
					String fqun = path + prefix(ns, namespace) + Integer.toHexString(id).toUpperCase();
					Element collection = parent.addElement("collection");
					collection.addAttribute("name", aDictionary.getName(ns, id, UsageNameDictionary.kCollection));
					if (index != kNoIndex) {
						collection.addAttribute("index", Integer.toString(index));
					}
					collection.addElement("fqun").setText(fqun);
					// Saving the outer element, path and namespace here is what lets 0x03 restore
					// them exactly.
					open.push(new Object[] { parent, path, namespace });
					parent = collection;
					// Example: collection 0x10 of namespace 3, index 0, inside path "2:4.9." with
					// namespace 2 gets FQUN "2:4.9.3:10", and its children start from
					// "2:4.9.3:10[0]." with namespace 3.
					path = fqun + (index != kNoIndex ? "[" + index + "]" : "") + ".";
					namespace = ns;
				} else if (d[pos] == kUsage) {
					int ns = d[pos + 1], id = d[pos + 2], size = d[pos + 3], flags = d[pos + 4];
					pos += 5;
					// The usage gets the running data offset before it is advanced, so its value
					// starts where the previous usage's value ended.
					Usage usage = new Usage(new StringBuffer(path + prefix(ns, namespace)), (char) id, data_offset,
							aBlob.getRowSize());
					usage.setSize(size);
					if ((flags & kMinMaxPresent) != 0) {
						usage.setMinValue(copy(d, pos, size));
						usage.setMaxValue(copy(d, pos + size, size));
						// Min and max take size bytes each, so the position moves by twice the
						// size; the mask, if present, follows them.
						pos += 2 * size;
					}
					if ((flags & kBitMaskPresent) != 0) {
						usage.setBitMask(copy(d, pos, size));
						pos += size;
					}
					// Advanced whatever the flags, since only values sit in the described data:
					// sizes 2 then 1 from offset 40 put the values at 40 and 42, and the next at
					// 43.
					data_offset += size;
					// A repeated FQUN replaces the earlier usage but keeps its first place in the
					// map, while the DOM gets a second usage element.
					usages.put(usage.getFQUN(), usage);
					parent.addElement("usage").addAttribute("name",
							aDictionary.getName(ns, id, UsageNameDictionary.kUsage)).addElement("fqun")
							.setText(usage.getFQUN());
				} else if (d[pos] == kCollectionEnd && !open.isEmpty()) {
					pos++;
					Object[] outer = open.pop();
					parent = (Element) outer[0];
					path = (String) outer[1];
					namespace = (Integer) outer[2];
				} else {
					// Reached too by a 0x03 with no open collection; the usages read so far are
					// returned.
					logger.error("descriptor item " + MicroLinkTranslator.getPrintableChar(d[pos]) + " at " + pos
							+ " unknown");
					break;
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// Usages and DOM elements added before the overrun stay in the result.
			logger.error("descriptor runs past the end of the blob");
		}
		return usages;
	}

	private static String prefix(int aNamespace, int anEnclosingNamespace) {
		// Empty when the namespace matches the enclosing one; otherwise the namespace in
		// upper-case hex and a colon, such as "3:".
		return aNamespace == anEnclosingNamespace ? "" : Integer.toHexString(aNamespace).toUpperCase() + ":";
	}

	private static char[] copy(char[] aData, int anOffset, int aSize) {
		char[] value = new char[aSize];
		System.arraycopy(aData, anOffset, value, 0, aSize);
		return value;
	}
}
