/*
 * Keeps an ordered list of TLV entries and builds each entry's value bytes from Java values with
 * DataOutputStream, so numbers are big-endian. length() reports the encoded size assuming four
 * header bytes per entry, getTLV and removeTLV find an entry by type and occurrence, and clone
 * copies each non-null value array into a new array.
 */
package com.um.mplayer.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class TLVChain extends ArrayList {

	private static final long serialVersionUID = 1L;

	public TLVChain() {
		super(11);
	}

	public TLVChain(int size) {
		super(size);
	}

	/**
	 * writeBytes keeps only the low eight bits of each char, so the length equals value.length()
	 * and characters above 0xFF lose their high byte.
	 */
	public void addString(int type, String value) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(value.length());
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeBytes(value);
		addTLV(new TLV(type, value.length(), baos.toByteArray()));
	}

	public void addNull(int type) throws IOException {
		addTLV(new TLV(type, 0, null));
	}

	public void addByte(int type, int value) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(1);
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeByte(value);
		addTLV(new TLV(type, 1, baos.toByteArray()));
	}

	public void addBytes(int type, byte[] value) throws IOException {
		addTLV(new TLV(type, value.length, value));
	}

	/**
	 * Only the low 16 bits of value are written.
	 */
	public void addShort(int type, int value) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(2);
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeShort(value);
		addTLV(new TLV(type, 2, baos.toByteArray()));
	}

	public void addInt(int type, int value) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(4);
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeInt(value);
		addTLV(new TLV(type, 4, baos.toByteArray()));
	}

	public void addTLV(TLV tlv) {
		add(tlv);
	}

	public void addTLVChain(int type, TLVChain tlvchain) throws IOException {

	}

	/**
	 * Adds four header bytes per entry to the value lengths: entries of length 2 and 4 give 6 + 8
	 * = 14.
	 */
	public int length() {
		int i;
		int size = 0;
		int size2 = size();

		for (i = 0; i < size2; i++) {
			TLV tlv = (TLV) get(i);
			size = size + tlv.getLength();
		}

		return (size + (4 * size2));
	}

	public int size() {
		return super.size();
	}

	/**
	 * n counts matches from 1, so n = 2 returns the second entry of that type; an n of 0 or past
	 * the last match returns null.
	 */
	public TLV getTLV(int type, int n) {
		TLV dtlv = null;
		int size = size();
		int c = 0;

		for (int i = 0; i < size; i++) {
			TLV tlv = (TLV) get(i);
			if (tlv.getType() == type) {
				c++;
				if (c == n) {
					dtlv = tlv;
					break;
				}
			}

		}
		return dtlv;
	}

	public void removeTLV(int type, int n) {
		TLV tlv = getTLV(type, n);
		if (tlv != null) {
			remove(tlv);
		}
	}

	public Object clone() {
		TLVChain tlvchain = new TLVChain(size());

		byte[] b;
		for (Iterator i = this.iterator(); i.hasNext();) {
			TLV tlv = (TLV) i.next();

			TLV tlv2 = new TLV();
			tlv2.setType(tlv.getType());
			tlv2.setLength(tlv.getLength());
			b = tlv.getValue();
			if (b != null) {
				tlv2.setValue(new byte[b.length]);
				System.arraycopy(b, 0, tlv2.getValue(), 0, b.length);
			}
			tlvchain.addTLV(tlv2);
		}

		return tlvchain;
	}

	/**
	 * Derived from the text form, so two chains with the same printed entries hash alike.
	 */
	public int hashCode() {
		return toString().hashCode();
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (Iterator i = this.iterator(); i.hasNext();) {
			TLV tlv = (TLV) i.next();
			sb.append(tlv.toString());
			if (i.hasNext())
				sb.append(", ");
		}
		if (size() == 0) {
			sb.append("no TLV's present");
		}
		return sb.toString();
	}
}
