/*
 * Unchecked wrapper that carries another throwable as its cause.
 */
package com.brilazo.cloundcoin.picture;

public class PictureException extends RuntimeException {
	public PictureException(Throwable e) {
		super(e);
	}
}
