/*
 * Fills the unused tail of a body's capacity with a pad character, placed either after the written
 * bytes or in front of them, and reports how many pad bytes were added.
 */
package com.alnolix.lar.larlib.format.function;

import com.alnolix.lar.larlib.format.FormatDirection;
import com.alnolix.lar.larlib.format.FormatFunction;
import com.alnolix.lar.larlib.format.body.BodyData;

import java.nio.ByteBuffer;

public class FunctionPad implements FormatFunction {

	/**
	 * Defaults are the zero char, prepended.
	 */
	private char pad = '\0';
	private SideFunction side = SideFunction.PREFIX;

	/**
	 * Faz o 'pad' de dados formatados.
	 *
	 * @param output dados a completar.
	 * @return quantidade de dados adicionados ao pad.
	 */
	public int exec(BodyData output) {
		int availableSize = output.remaining(); // Tamanho disponivel
		byte[] newData = new byte[availableSize];
		// The cast keeps only the low 8 bits of the char.
		for (int i = 0; i < availableSize; i++) { newData[i] = (byte)pad; }
		if (SideFunction.SUFFIX == side) {
			output.putBytes(newData);
		} else {
			// Prefix: rebuilds the whole buffer as pad bytes followed by the written bytes, then
			// writes it from index 0. With capacity 6, '123' written and pad '0', the result is
			// '000123', while the suffix branch gives '123000'.
			ByteBuffer tmpBuffer = ByteBuffer.allocate(output.capacity());
			tmpBuffer.put(newData);
			tmpBuffer.put(output.returnBytes());
			output.overrideBytes(tmpBuffer.array());
		}

		return availableSize;
	}

	@Override
	public int exec(ByteBuffer input, FormatDirection pos, BodyData output) {
		return exec(output);
	}

	@Override
	public FormatFunction side(SideFunction side) {
		this.side = side;
		return this;
	}

	@Override
	public FormatFunction clone() {
		FormatFunction ret = null;
		try {
			ret = (FormatFunction) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public FunctionPad with(char pad) {
		this.pad = pad;
		return this;
	}

	public static FunctionPad pad(char pad) { return new FunctionPad().with(pad); }
	public static FunctionPad pad(int pad) { return new FunctionPad().with((char)pad); }

}
