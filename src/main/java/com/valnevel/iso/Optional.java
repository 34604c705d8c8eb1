/*
 * Holds a value flagged present once a non-null value is set; setting null changes nothing.
 */
package com.valnevel.iso;

public class Optional<T> {
	private T mValue;
	private boolean mPresent;
	public boolean isPresent() {
		return mPresent;
	}
	
	public void setValue(T value){
		if(value != null){
			this.mValue = value;
			this.mPresent = true;
		}
	}
}
