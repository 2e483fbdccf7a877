/*
 * An IOException that carries only a message string, for use by the XModem transfer code.
 */
package com.obmenix.microlink.fwtool.xmodem;

import java.io.IOException;

public class ExTransferStart extends IOException
{
	/**
	 * serial version id
	 */
	private static final long serialVersionUID = -3003483459657636939L;

	public ExTransferStart(String s)
	{
		super(s);
	}
}
