/*
 * Passes card-read results to callers through reflection: a caller registers a Method and the
 * object it runs on, one pair for card numbers and one for progress. Completion is delivered only
 * while searchCardFlag is true, and stopCardSearch clears it. Progress updates are not gated by
 * the flag. Reflection errors are printed, not thrown.
 */
package com.talrero.parafaithhlibrary.card;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CardReader {

	// Declare the method used to inform card numbers that have been read
	Method cardNumberRetrievedMethod;
	// Object that has the method to be called
	Object	retrieveMethodObject;
	
	// Declare the method used to inform about progress of card number read
	Method cardNumberReadProgressMethod;
	// Object that has the method to be called
	Object	progressMethodObject;
	
	/**
	 * Only stopCardSearch writes this here, and only to false.
	 */
	protected boolean searchCardFlag = false;
	
	public static final int PROGRESS_CRITICALITY_STATUS_HIGH	=	1;
	public static final int PROGRESS_CRITICALITY_STATUS_LOW		=	0;
	
	public CardReader() {
	}

	/**
	 * The method is invoked with one argument, the card number String.
	 */
	public void setCardNumberRetrievedMethod( Method method, Object setterClass ) {
		cardNumberRetrievedMethod = method;
		retrieveMethodObject = setterClass;
	}

	/**
	 * The method is invoked with two arguments: the progress value and a criticality Integer.
	 */
	public void setCardNumberReadProgressMethod( Method method, Object setterClass ) {
		cardNumberReadProgressMethod = method;
		progressMethodObject = setterClass;
	}
	
	public int getCardNumberLength() {
		return 0;
	}

	public void startCardSearch() throws InvalidCardReaderRequestException {
	}
	
	public boolean getCardReaderStatus() {
		return searchCardFlag;
	}

	public void stopCardSearch() throws InvalidCardReaderRequestException {
		searchCardFlag = false;
	}
	
	/**
	 * args must hold at least one element, and any elements past the second are ignored; for
	 * example {p} becomes {p, 0}.
	 */
	public void handleProgressUpdateOfCardRead( Object[] args ) {
		Object[] readProgressArgs = new Object[ 2 ];
		readProgressArgs[ 0 ] = args[ 0 ];
				
		// Criticality defaults to LOW when the caller supplies none
		if( args.length > 1 )
			readProgressArgs[ 1 ] = args[ 1 ];
		else
			readProgressArgs[ 1 ] = PROGRESS_CRITICALITY_STATUS_LOW;
		
        // Errors are printed and swallowed, so the caller carries on.
        try {
        	cardNumberReadProgressMethod.invoke( progressMethodObject, readProgressArgs );
        } catch( IllegalArgumentException iae ) {
			iae.printStackTrace();
		} catch (IllegalAccessException iae) {
			iae.printStackTrace();
		} catch (InvocationTargetException iae) {
			iae.printStackTrace();
		}   	
	}

	public void handleCompletionOfCardRead( String cardNumber ) {
		
		Object[] args = new Object[ 1 ];

		args[ 0 ] = cardNumber;

		// Card numbers read while no search is active are dropped.
		if ( searchCardFlag ) {
	        try {
	        	cardNumberRetrievedMethod.invoke( retrieveMethodObject, args );
	        } catch( IllegalArgumentException iae ) {
				iae.printStackTrace();
			} catch (IllegalAccessException iae) {
				iae.printStackTrace();
			} catch (InvocationTargetException iae) {
				iae.printStackTrace();
			}   	
		}
	}
	
	public void releaseReader() {
	}
	
	public static class InvalidCardReaderRequestException extends Exception {

		private static final long serialVersionUID = 1L;

		public InvalidCardReaderRequestException() {
		}

		public InvalidCardReaderRequestException( String excepMessage ) {
			super( excepMessage );
		}
	}
}
