package com.teltalio.deviceservice;

/**
 * Stands in for the terminal's printer service (a device); the app only keeps a reference to it.
 */
public class PrinterService {
}
