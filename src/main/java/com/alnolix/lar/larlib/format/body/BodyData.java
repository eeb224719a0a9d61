/*
 * Keeps a field body in a fixed-capacity ByteBuffer that is written front to back. putBytes
 * appends at the position, returnBytes flips and copies out what was written, and overrideBytes
 * rewrites from index 0. The position marks how much is filled.
 */
package com.alnolix.lar.larlib.format.body;

import com.alnolix.lar.larlib.BytesUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class BodyData implements Cloneable {
	
	private ByteBuffer data;
	public BodyData(int capacity) {
		data = ByteBuffer.allocate(capacity);
	}

	public BodyData() {
		this(0);
	}

	// read input
	public void getBytes(byte[] dst) {
		data.get(dst);
	}

	// write
	public void putBytes(byte[] inData) {
		data.put(inData);
	}

	// write to the beginning
	public void overrideBytes(byte[] inData) {
		((Buffer) data).position(0);
		((Buffer) data).limit(data.capacity());
		data.put(inData);
	}
	
	public byte[] returnBytes() {
		((Buffer) data).flip();
		byte[] dataByte = new byte[data.limit()];
		getBytes(dataByte);
		return dataByte;
	}

	/**
	 * Measured against capacity, not limit: with capacity 8 and 3 bytes written, it gives 5.
	 */
	public int remaining() {
		return data.capacity() - data.position();
	}

	public int capacity() {
		return data.capacity();
	}
	
	public int output() {
		return data.capacity();
	}

	public int position() {
		return data.position();
	}

	public void position(int newPosition) {
		((Buffer) data).position(newPosition);
	}

	@Override
	public String toString() {
		return BytesUtil.fromBytes(data.array());
	}

	/**
	 * Gives the copy its own buffer holding the same bytes, position and limit, so later writes to
	 * one do not show in the other.
	 */
	@Override
	public BodyData clone() {
		BodyData ret = null;
		try {
			ret = (BodyData)super.clone();
			ret.data = ByteBuffer.allocate(data.capacity());
			ret.data.put(data.array());
			((Buffer) ret.data).position(data.position());
			((Buffer) ret.data).limit(data.limit());
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return ret;
	}
}
