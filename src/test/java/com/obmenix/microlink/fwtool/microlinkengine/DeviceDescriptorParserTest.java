/*
 * Builds a blob of checksummed 8-byte rows around a hand-written descriptor and parses it,
 * checking the usage keys and their order, offsets, sizes, mask and ranges, and the DOM of named
 * collections and usages. A second test checks how a fully qualified usage name reduces to a
 * namespace and id pair.
 */
package com.obmenix.microlink.fwtool.microlinkengine;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.jupiter.api.Test;

class DeviceDescriptorParserTest {

	/** A blob of 8-byte rows holding the header, the descriptor and the described data. */
	private static Blob blob(int[] aDescriptor, int[] aData) {
		// The 12 header bytes come before the descriptor, and the data follows it. For the test's
		// 29-byte descriptor, data_start is 41; adding 6 data bytes gives 47, which rounds up to 6
		// rows of 8 bytes.
		int data_start = 12 + aDescriptor.length;
		int rows = (data_start + aData.length + 7) / 8;
		int[] bytes = new int[rows * 8];
		// The row count goes in byte 2 and series id 3 in bytes 4 and 5; the last two bytes give
		// data_start as a row and a byte within it, 5 and 1 for 41.
		int[] header = { 1, 8, rows, 0x01, 0, 3, 0, 0, 1, 0, data_start / 8, data_start % 8 };
		System.arraycopy(header, 0, bytes, 0, header.length);
		System.arraycopy(aDescriptor, 0, bytes, 12, aDescriptor.length);
		System.arraycopy(aData, 0, bytes, data_start, aData.length);
		Blob blob = new Blob();
		// Each 8-byte slice becomes a row numbered r with a valid checksum; row 0 initialises the
		// blob, and the rest are set into it.
		for (int r = 0; r < rows; r++) {
			int[] data = new int[8];
			System.arraycopy(bytes, r * 8, data, 0, 8);
			char[] raw = RowTest.row(r, data);
			if (r == 0) {
				blob.init(new Row0(raw));
			} else {
				blob.setRow(new Row(raw));
			}
		}
		return blob;
	}

	@Test
	void descriptorBecomesUsagesAndDom() {
		int[] descriptor = {
				0x01, 2, 0x04, 0xFF, // collection 2:4
				0x02, 2, 0x0A, 4, 0x02, 0x80, 0, 0, 0x01, // usage A, 4 bytes, mask
				0x01, 3, 0x10, 0, // collection 3:10[0]
				0x02, 2, 0x4A, 2, 0x01, 0, 10, 0, 250, // usage 2:4A, 2 bytes, min, max
				0x03, 0x03, 0x00 };
		Document dom = DocumentHelper.createDocument();
		UsageNameDictionary names = new UsageNameDictionary(Map.of("02:04:C", "UPS", "02:0A:U", "UPSStatus_BF"));

		// The first four data bytes are read as usage A, and the last two (0, 99) as usage 2:4A.
		Map<String, Usage> usages = new DeviceDescriptorParser().parse(blob(descriptor, new int[] { 0, 0, 0, 0x12, 0, 99 }),
				names, dom);

		// Keys come out in descriptor order; a nested usage's key joins its collection path with
		// dots and carries the collection index in brackets.
		assertEquals(List.of("2:4.A", "2:4.3:10[0].2:4A"), List.copyOf(usages.keySet()));
		Usage status = usages.get("2:4.A");
		assertEquals(4, status.getSize());
		// The first usage starts at data_start (41), and the second follows 4 bytes later at 45
		// because the first is 4 bytes long.
		assertEquals(12 + descriptor.length, status.getOffset());
		assertEquals(0x80000001L, status.getBitMask());
		Usage version = usages.get("2:4.3:10[0].2:4A");
		assertEquals(status.getOffset() + 4, version.getOffset());
		assertArrayEquals(new char[] { 0, 10 }, version.getMinValue());
		assertArrayEquals(new char[] { 0, 250 }, version.getMaxValue());

		// Names found in the dictionary replace ids; ids without a name appear zero-padded, such
		// as "03:10" and "02:4A".
		assertEquals("2:4.A", dom.selectSingleNode("//collection[@name='UPS']/usage[@name='UPSStatus_BF']/fqun").getText());
		assertEquals("2:4.3:10", dom.selectSingleNode("//collection[@name='03:10' and @index='0']/fqun").getText());
		assertEquals("2:4.3:10[0].2:4A", dom.selectSingleNode("//usage[@name='02:4A']/fqun").getText());
	}

	@Test
	void fqunReducesToItsLastNamespaceAndId() {
		// Only the last namespace and id are kept, both padded to two digits: "2:4.A" gives
		// "02:0A", kUsage adds ":U", an index such as "[1]" is dropped, and a name without a
		// namespace gives "".
		assertEquals("02:0A", UsageNameDictionary.createNamespaceUsageIDPairFromFQUN("2:4.A", null));
		assertEquals("03:D1:U", UsageNameDictionary.createNamespaceUsageIDPairFromFQUN("2:4.8.3:D1", UsageNameDictionary.kUsage));
		assertEquals("03:B8", UsageNameDictionary.createNamespaceUsageIDPairFromFQUN("2:4.3:B[1].B8", null));
		assertEquals("", UsageNameDictionary.createNamespaceUsageIDPairFromFQUN("4.A", null));
	}
}
