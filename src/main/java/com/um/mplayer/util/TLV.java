package com.um.mplayer.util;

/**
 * One type-length-value record.
 */
public class TLV {
	private int type;
	private int length;
	private byte[] value;

	public TLV() {
	}

	public TLV(int type, int length, byte[] value) {
		this.type = type;
		this.length = length;
		this.value = value;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public byte[] getValue() {
		return value;
	}

	public void setValue(byte[] value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "TLV[type=" + type + ", length=" + length + "]";
	}
}
