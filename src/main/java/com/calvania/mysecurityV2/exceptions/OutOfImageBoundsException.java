/*
 * A checked exception with no message or cause, so callers must declare or catch it.
 */
package com.calvania.mysecurityV2.exceptions;

public class OutOfImageBoundsException extends Exception {
	private static final long serialVersionUID = 5662146549197603146L;
	
	public OutOfImageBoundsException(){
	}
}
