/*
 * Describes the wizard's introduction panel. Moving forward from it loads a spreadsheet resource
 * that maps SKUs to firmware file names and stores that map on the shared serial adapter, then
 * returns the id of the license agreement panel. The workbook is opened with a password obtained
 * from UtilType.decrypt. Any failure while loading is logged and the wizard still moves on,
 * leaving the adapter's map unset by this call.
 */
package com.obmenix.microlink.fwtool.panel;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.UPSConnection;
import com.obmenix.microlink.fwtool.common.UtilType;
import com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class FWToolWelcomePanelDscr extends FWToolWizardPanelDescriptor
{
	/** The Unique identifier string for this panel */
	public static final String IDENTIFIER = "INTRODUCTION_PANEL";

	/**
	 * constructor
	 */
	public FWToolWelcomePanelDscr()
	{
		super( IDENTIFIER, new FWToolWelcomePanel() );
	}

	public Object getNextPanelDescriptor()
	{
		try
		{
			UPSConnection  up = AdapterFactory.getSerialAdapter();
			InputStream inputStream = FWToolApp.class.getResourceAsStream( "resources/skuEncMapSheet.xlsx" );
			XSSFWorkbook workbook = (XSSFWorkbook) WorkbookFactory.create( inputStream, UtilType.decrypt("o9aZNAPyYcxs86ysOpGUdg==", "<DECRYPTION_KEY>") );
			FWToolApp.theLogger.debugMsg("workbook created");
			Sheet sheet = workbook.getSheetAt( 0 );
			int lastRow = sheet.getLastRowNum();
			Map<String,String> skuEncMap = new HashMap<String,String>();
			// Row 0 is skipped. Each later row gives one entry keyed "sku:suffix" from columns 2
			// and 0, with the column 3 text as the value. For example, columns 0, 2 and 3 holding
			// "7", "AB12-X" and "fw.enc" give "AB12:7" -> "fw.enc". A later row with the same key
			// replaces the earlier one.
			for( int i = 1; i <= lastRow; i++ )
			{
				Row row = sheet.getRow( i );
				// DataFormatter returns cell text as it is displayed, so a numeric cell gives its
				// shown digits.
				DataFormatter formatter = new DataFormatter();
				String suffix = formatter.formatCellValue( row.getCell(0) );
				String key = formatter.formatCellValue( row.getCell(2) );
				String value = formatter.formatCellValue( row.getCell(3) );
				if( key != "" && key.contains("-") )
				{
					// Keeps only the part before the first hyphen as the SKU.
					String[]  skus = key.split("-");
					key = skus[0];
				}
				skuEncMap.put( key.trim()+":"+suffix.trim(), value.trim() );
			}
			workbook.close();
			
			// ImageFilter reads this map to choose among several matching firmware files.
			up.setSkuEncMap( skuEncMap );
			System.out.println( skuEncMap );
			FWToolApp.theLogger.debugMsg( skuEncMap.toString() );
		}
		catch(Exception e)
		{
			FWToolApp.theLogger.errorMsg( e.toString() );
			e.printStackTrace();
		}
		// Returned whether or not the map loaded.
		return "LICENSE_AGREEMENT_PANEL";
	}

	public Object getBackPanelDescriptor()
	{
		return null;
	}
}
