/**
 * Cursor that steps through a byte sequence over time, looping at the end.
 * Tracks the position in the data array, the current value and the number of
 * completed cycles. Each step lasts either a constant delay or a per-step
 * duration given through setDataWithOffsets.
 */
public class LoopCursor {

	public byte[] data;
	public int index;
	public int current;
	public int loops;
	public int baseDelay;
	public int remaining;
	public int[] offsets;
	public int baseFrame;

	public final void setData(byte[] newData, int newDelay) {
		offsets = null;
		data = newData;
		baseDelay = newDelay;
		rewind();
	}

	public final void setDataWithOffsets(byte[] newData, int[] newOffsets) {
		data = newData;
		offsets = newOffsets;
		rewind();
	}

	public final void rewind() {
		index = 0;
		current = (data != null) ? data[index] : 0;
		if (offsets != null) {
			baseDelay = offsets[index];
		}
		remaining = baseDelay;
		loops = 0;
	}

	public final boolean step(int dt) {
		boolean advance = false;
		if (remaining > 0) {
			remaining -= dt;
		}
		if (data != null && remaining <= 0) {
			index++;
			advance = true;
			if (index == data.length) {
				index = 0;
				loops++;
			}
			if (offsets != null) {
				baseDelay = offsets[index];
			}
			remaining += baseDelay;
			if (remaining < 0) {
				remaining = 0;
			}
			current = data[index];
		}
		return advance;
	}
}
