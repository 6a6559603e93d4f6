package com.teltalio.deviceservice.model.print;

/**
 * Stands in for the terminal's printer service: one printed line, a title or a name and value.
 */
public class PrintItem {

	private PrintItemType type;

	private String name;

	private String value;

	public PrintItem(PrintItemType type, String value) {
		this.type = type;
		this.value = value;
	}

	public PrintItem(String name, String value) {
		this.type = PrintItemType.TEXT;
		this.name = name;
		this.value = value;
	}
}
