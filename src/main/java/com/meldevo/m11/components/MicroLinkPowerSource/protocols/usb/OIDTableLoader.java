package com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb;

import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.components.MicroLinkPowerSource.utils.StringValidator;
import com.meldevo.m11.ds.powersource.identification.ModelName;
import com.meldevo.m11.ds.powersource.identification.SerialNumber;

import java.util.HashMap;

/**
 * Builds the tables used to describe the OID and other M11 specific items to the USB component
 */
public class OIDTableLoader
{
	/**
	 * Records built with this have no converter, so queryDevice returns the raw device value and
	 * writeToDevice sends the value's toString().
	 */
	private static final Object kNullConverter = null;

	private static final String kUsbUsage_Product = "0x84:0x04:0x84:0xFE";			// product name
	private static final String kUsbUsage_SerialNo = "0x84:0x04:0x84:0xFF";		// serial number

	/**
	 * Returns the table identifying all of the items, keyed by OID string.
	 */
	public static HashMap<String,USBRecord> loadTable( )
	{
		USBRecord usb_rec;
		HashMap<String,USBRecord> oid_table;
		ObjectId m11_oid;
		Object val_validator;

		oid_table = new HashMap<String,USBRecord>( );

		m11_oid = ModelName.kOid;
		val_validator = new StringValidator( 1, 32,
				0,
				null
				);
		usb_rec = new USBRecord( kUsbUsage_Product,
				0,
				val_validator,
				kNullConverter
				);
		// Keys are ObjectId.toString(), so callers of the translator must pass that same string
		// form. Any other OID gets InvalidObjectIdException.
		oid_table.put( m11_oid.toString( ), usb_rec );

		m11_oid = SerialNumber.kOid;
		val_validator = new StringValidator( 1, 16,
				8,
				null
				);
		usb_rec = new USBRecord( kUsbUsage_SerialNo,
				0,
				val_validator,
				kNullConverter
				);
		// Only these two OIDs are mapped.
		oid_table.put( m11_oid.toString( ), usb_rec );

		return oid_table;
	}
}
