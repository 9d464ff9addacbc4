/*
 * Mutable holder pairing an int with a String, which start as 0 and null.
 */
package com.bririzo.offer.data;

public final class IntStringPair {

	private int number;
	private String text;

	public final int getNumber() {
		return number;
	}

	public final void setNumber(int number) {
		this.number = number;
	}

	public final void setText(String string) {
		this.text = string;
	}

	public final String getText() {
		return text;
	}
}
