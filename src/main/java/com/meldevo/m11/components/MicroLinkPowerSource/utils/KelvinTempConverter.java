package com.meldevo.m11.components.MicroLinkPowerSource.utils;

import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;

/**
 * A simple converter used for converting between Kelvin temperature values and Celcius ones.
 *
 */
public class KelvinTempConverter extends FloatConverter {

    /**
     * Offset between Kelvin and Celcius values.
     */
    public static final float cKelvinOffset = 273.1F;

    /**
     * Constructor.
     * @param anExponent value scale for conversion
     */
    public KelvinTempConverter(Integer anExponent) {
        super(anExponent);
    }

    /**
     * Convert to format used in user level.
     * @param anObject object to be converted.
     * @return object that's good for using in user level.
     */
    public Object convertToComponentFormat(IUsageData anObject)
    			throws InvalidValueException {
        // The parent scales first and the offset is then subtracted, e.g. device 2981 with
        // exponent -1 gives 298.1 K, about 25.0 C.
        Object value = super.convertToComponentFormat(anObject);
        if ((anObject != null) && (value instanceof Float)) {
            float kelvin_value = ((Float)value).floatValue();
            Float celcius_value = new Float(kelvin_value - cKelvinOffset);
            return celcius_value;
        }
        else {
            throw new InvalidValueException();
        }
    }
    
    /**
     * Convert to format that can be accepted by the device.
     * @param anObject object to be converted to device friendly format.
     * @return object that's good for sending to the device.
     * @throws InvalidValueException is thrown if anObject is not a valid value.
     */
    public Object convertToDeviceFormat(Object anObject)
    			throws InvalidValueException {
        if ((anObject != null) && (anObject instanceof Float)) {
            // First change to Kelvin value...
            float celcius_value = ((Float)anObject).floatValue();
            // The offset is added before the parent scales back to device units.
            Float kelvin_value = new Float(celcius_value + cKelvinOffset);

            // Change into device format...
            return super.convertToDeviceFormat(kelvin_value);
        }
        else {
            throw new InvalidValueException();
        }
    }

}
