package com.teltalio.deviceservice.model.print;

/**
 * Stands in for the terminal's printer service: the kind of a printed line.
 */
public enum PrintItemType {
	TITLE, TEXT
}
