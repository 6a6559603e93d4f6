package com.teltalio.deviceservice.model;

import com.teltalio.deviceservice.model.print.PrintItem;

import java.util.List;

/**
 * Stands in for the terminal's printer service: one print job, the lines to print.
 */
public class PrintTask {

	private List<PrintItem> printItems;

	public void setPrintItems(List<PrintItem> printItems) {
		this.printItems = printItems;
	}
}
