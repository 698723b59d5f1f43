/*
 * Fills an eight-slot IntWriter frame and returns what finish yields. encode sets the count to 8
 * first, then writes each argument to its matching slot in order 7 down to 0 through private
 * one-line helpers, and finally calls finish; slot values pass through unchanged.
 */
package app.cellinfo;

public final class FrameEncoder extends BaseWriter {

	private static final void setSlot7(IntWriter writer, int slot7) {
		writer.setSlot(7, slot7);
	}

	private static final void setSlot3(IntWriter writer, int slot3) {
		writer.setSlot(3, slot3);
	}

	private static final int readResult(IntWriter writer) {
		return writer.finish();
	}

	private static final void setSlot4(IntWriter writer, int slot4) {
		writer.setSlot(4, slot4);
	}

	private static final void setSlot0(IntWriter writer, int slot0) {
		writer.setSlot(0, slot0);
	}

	private static final void setSlot5(IntWriter writer, int slot5) {
		writer.setSlot(5, slot5);
	}

	public static int encode(IntWriter writer, int slot0, int slot1, int slot2, int slot3, int slot4, int slot5, int slot6, int slot7) {
		// The count is fixed before any slot is written; each helper only forwards its index and
		// value to setSlot.
		writer.setCount(8);
		FrameEncoder.setSlot7(writer, slot7);
		setSlot6(writer, slot6);
		setSlot5(writer, slot5);
		setSlot4(writer, slot4);
		setSlot3(writer, slot3);
		setSlot2(writer, slot2);
		setSlot1(writer, slot1);
		FrameEncoder.setSlot0(writer, slot0);
		return FrameEncoder.readResult(writer);
	}

	private static final void setSlot1(IntWriter writer, int slot1) {
		writer.setSlot(1, slot1);
	}

	private static final void setSlot6(IntWriter writer, int slot6) {
		writer.setSlot(6, slot6);
	}

	private static final void setSlot2(IntWriter writer, int slot2) {
		writer.setSlot(2, slot2);
	}
}
