package com.meldevo.m11.components.MicroLinkPowerSource.utils;

import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjectUtils;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IConverter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * This will be used to convert date values.
 * The value on the format internally will be
 * only the number of days since 1-Jan-2000
 * (which is stored as integer).
 *
 */
public class DateConverter extends BaseConverter implements IConverter {

	/**
	 * Converts date from internal device format to microlink/user format.
	 */
	public Object convertToComponentFormat(IUsageData anObject)
			throws InvalidValueException {
		int int_value = 0;

		if (null == anObject) {
			throw new InvalidValueException("Null Object");
		}

		// An integer value is preferred; the string form is parsed only when no integer is
		// available.
		if (anObject.toInteger() != null) {
			int_value = anObject.toInteger().intValue();
		}
		else if (anObject.toString() != null) {
			try {
				int_value = new Integer(anObject.toString()).intValue();
			}
			catch (NumberFormatException e) {
				throw new InvalidValueException("NumberFormatException " + anObject.toString() + ", " + e.toString(), e);

			}
		}
		else {
			throw new InvalidValueException("Invalid data type " + anObject.toString());
		}

		// GregorianCalendar months are zero-based, so 0 is January; e.g. a value of 31 gives 1 Feb
		// 2000 at local midnight, and a negative value gives a date before 2000.
		GregorianCalendar gc = new GregorianCalendar(2000, 0, 1);
		gc.add(Calendar.DATE, int_value);

		return gc.getTime();
	}

	/**
	 * Converts date from microlink format to
	 * the number of days since 1 Jan 2000.
	 */
	public Object convertToDeviceFormat(Object aDate)
			throws InvalidValueException {
		// Anything other than a Date, including null, is rejected.
		if (aDate instanceof Date) {
			return DataObjectUtils.daysSince1Jan2000((Date)aDate);
		}

		throw new InvalidValueException();
	}



}
