/*
 * Writes big-endian integers of 8 to 32 bits, and raw blobs, into an Exporter one byte at a time.
 */
package com.valnevel.iso;

import com.valnevel.ut.Exporter;

public class ISOExporter {

	public ISOExporter(Exporter m){
		this.exporter = m;
	}
	
	Exporter exporter;

	public void push(byte [] s) {
		exporter.blob(s);
	}

	public void push_8(short s) {
		exporter.i8(s);
	}

	public void push_16(int s) {
		// High byte first: 0x1234 writes 0x12 then 0x34, and bits above the width are dropped.
		exporter.i8((short)((s >> 8) & 0xff));
		exporter.i8((short)(s & 0xff));
	}
	
	public void push_24(int s) {
		exporter.i8((short)((s >> 16) & 0xff));
		exporter.i8((short)((s >> 8) & 0xff));
		exporter.i8((short)(s & 0xff));
	}

	public void push_32(long s) {
		exporter.i8((short)((s >> 24) & 0xff));
		exporter.i8((short)((s >> 16) & 0xff));
		exporter.i8((short)((s >> 8) & 0xff));
		exporter.i8((short)(s & 0xff));	
	}
}
