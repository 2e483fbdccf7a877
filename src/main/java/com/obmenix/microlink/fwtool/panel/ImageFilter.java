/*
 * File chooser filter for firmware images. Directories are always shown so the user can navigate.
 * Other files must end in .enc or .img, in any case, and pass the serial adapter's compatibility
 * check. When a compatible file shares its directory with other firmware files carrying the same
 * microlink id, the SKU map loaded by the welcome panel decides which single file is shown. Any
 * exception or out-of-memory error during the checks hides the file.
 */
package com.obmenix.microlink.fwtool.panel;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.UPSConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * ImageFilter Class.
 *
 */
class ImageFilter extends FileFilter
{
	private	UPSConnection up;

	/**
	 * Constructor
	 */
	public ImageFilter()
	{
		up = AdapterFactory.getSerialAdapter();
	}


	/**
	 * @param f
	 * @return result
	 */
	public boolean accept( File f )
	{
		if(f.isDirectory())
		{
			return true;
		}

		if(!(f.getName().toLowerCase().endsWith(".enc") || f.getName().toLowerCase().endsWith(".img")))
		{

			return false;
		}
		try
		{
			boolean result;
			result = up.isFileCompatible( f, false );
			if( result )
			 {
			 	File parentDir = f.getParentFile();
			 	String[] fileList = parentDir.list();
			 	List<String> li = new ArrayList<String>();
			 	// Collects sibling names that contain .enc or .img and the adapter's microlink id.
			 	// This test is a case-sensitive substring match, unlike the suffix test above.
			 	for(int i=0; i<fileList.length; i++)
				{
					if( ((fileList[i].contains(".enc")
							|| fileList[i].contains(".img")
					)) && fileList[i].contains( up.kMicrolinkId+"" ) )
					{
						li.add( fileList[i] );
					}
				}
			 	// The map is consulted only when a SKU is set and more than one candidate exists.
			 	// The key uses the "sku:suffix" form the welcome panel builds; for example, SKU
			 	// "AB12" and id 7 give "AB12:7".
			 	if( ( up.kSkuStr != "" ) && li.size()>1 )
				{
					String mapKey = up.kSkuStr+":"+up.kMicrolinkId;
					String mappedEnc = up.getSkuEncMap().get( mapKey );
					FWToolApp.theLogger.debugMsg( up.kSkuStr+"... mapped enc :- "+mappedEnc+" mapKey:- "+mapKey );

					// With no mapping for the key, every compatible file stays visible. Otherwise
					// only the file whose name equals the mapped name, ignoring case, is accepted.
					if( mappedEnc != null )
					{
						if( !f.getName().equalsIgnoreCase( mappedEnc ) )
						{
							result = false;
						}
					}
				}
			 	FWToolApp.theLogger.debugMsg( "File IS Compatible." );
				return result;
			 }
			 else
			 {
			 	FWToolApp.theLogger.debugMsg( "File NOT Compatible." );
				return result;
			 }
		}
		catch(OutOfMemoryError e)
		{
			FWToolApp.theLogger.debugMsg( "File NOT Compatible." );
			return false;
		}
		catch(Exception e)
		{
			FWToolApp.theLogger.debugMsg( "File NOT Compatible." );
			return false;
		}
	}

	/**
	 * @return result
	 */
	public String getDescription()
	{
		return "Firmware files (*.enc) (*.img)";
	}

}
