/*
 * Loads per-glyph metrics and a PNG glyph atlas from a binary resource in the constructor, then
 * measures and draws text by finding each character in a hashed table. Every draw entry point
 * turns its text into a char array and moves the origin according to the anchor. It then blits
 * each glyph by narrowing the clip to the glyph's rectangle and drawing the whole atlas shifted so
 * that glyph's region shows through. The public charIndex is only ever incremented here, once per
 * drawn character, and it selects entries of xOffsets and yOffsets across calls.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap font loaded from a resource. Measures and draws text from a glyph atlas,
 * with optional per-character offsets and fixed-width cell alignment.
 */
public final class BitmapFont {

	public int charSpacing;
	public int spaceWidth;
	public int baseline;
	public int cellWidth;
	public int lineHeight;

	private char[] charMap;
	private short hashMask;
	private int charCount;

	private short[] srcX;
	private short[] srcY;
	private byte[] charWidths;
	private byte[] charHeights;
	private byte[] yBearings;

	private Image atlas;

	// 0: proportional; otherwise glyphs advance by cellWidth (2: centred in the cell, 3: right-aligned)
	public int alignMode = 0;

	// characters affected by alignMode; null means all characters
	public char[] fixedWidthChars = null;

	public int charIndex;
	public int[] xOffsets;
	public int[] yOffsets;

	public BitmapFont(String path) {
		try {
			DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));

			// The first byte is read and discarded, and the header fields follow in this order.
			in.readByte();

			charSpacing = in.readByte();
			spaceWidth = in.readByte();
			baseline = in.readByte();
			cellWidth = in.readByte();
			lineHeight = in.readByte();

			charMap = in.readUTF().toCharArray();
			// ANDed with a character code to give its first probe slot in charMap.
			hashMask = in.readShort();
			charCount = charMap.length;

			srcX = new short[charCount];
			srcY = new short[charCount];
			charWidths = new byte[charCount];
			charHeights = new byte[charCount];
			yBearings = new byte[charCount];

			// Each record is srcX, srcY, width, height, y bearing, in the same order as the
			// characters in charMap.
			for (int i = 0; i < charCount; i++) {
				srcX[i] = in.readShort();
				srcY[i] = in.readShort();
				charWidths[i] = in.readByte();
				charHeights[i] = in.readByte();
				yBearings[i] = in.readByte();
			}

			int pngLen = in.readShort();
			byte[] png = new byte[pngLen];

			in.readFully(png);

			atlas = Image.createImage(png, 0, png.length);

			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final int measureString(String s) {
		return measureChars(s.toCharArray(), 0, s.length());
	}

	/**
	 * Spacing follows each nonzero-width glyph except the last character. For example, widths 5
	 * and 6 with charSpacing 1 give 5+1+6=12.
	 */
	private int measureChars(char[] buf, int offset, int count) {
		int totalWidth = 0;
		int i = count;
		while (--i >= 0) {
			int w = charWidth(buf[offset++]);
			if (w != 0) {
				totalWidth += w;
				if (i != 0) {
					totalWidth += charSpacing;
				}
			}
		}
		return totalWidth;
	}

	/**
	 * Space returns spaceWidth before any cell rule applies. Unknown characters are 0 wide, but
	 * they still report cellWidth when alignMode covers them.
	 */
	public final int charWidth(char c) {
		if (c == ' ') {
			return spaceWidth;
		}
		int idx = findCharIndex(c);
		int w = (idx < 0) ? 0 : charWidths[idx];
		if (alignMode != 0) {
			if (fixedWidthChars == null) {
				w = cellWidth;
			} else {
				for (int j = fixedWidthChars.length; --j >= 0;) {
					if (fixedWidthChars[j] == c) {
						w = cellWidth;
						break;
					}
				}
			}
		}
		return w;
	}

	// hashed lookup into charMap with linear probing; -1 if the character has no glyph
	private int findCharIndex(int c) {
		// Probing wraps to slot 0 past the end and tries charCount+1 slots. For example, 'A' (65)
		// with hashMask 15 starts at slot 1.
		int idx = (c & hashMask);
		int remaining = charCount;
		do {
			if (idx >= charCount) {
				idx = 0;
			}
			if (charMap[idx] == c) {
				return idx;
			}
			idx++;
		} while (remaining-- != 0);
		return -1;
	}

	public final void drawString(Graphics g, String text, int x, int y, int anchor) {
		drawAligned(g, text.toCharArray(), x, y, anchor);
	}

	public final void drawInt(Graphics g, int num, int x, int y, int anchor) {
		drawAligned(g, Integer.toString(num).toCharArray(), x, y, anchor);
	}

	public final void drawSubstring(Graphics g, String text, int offset, int len, int x, int y, int anchor) {
		drawAligned(g, text.substring(offset, offset + len).toCharArray(), x, y, anchor);
	}

	private void drawAligned(Graphics g, char[] chars, int x, int y, int anchor) {
		// The width is measured only for right or centre anchors. RIGHT subtracts the full width
		// and HCENTER half, so width 12 moves x by 6. Vertical anchors use lineHeight, not glyph
		// heights.
		if ((anchor & (Graphics.RIGHT | Graphics.HCENTER | Graphics.BOTTOM | Graphics.VCENTER)) > 0) {
			int tw = measureChars(chars, 0, chars.length);
			if ((anchor & Graphics.RIGHT) > 0) {
				x -= tw;
			} else if ((anchor & Graphics.HCENTER) > 0) {
				x -= tw / 2;
			}
			if ((anchor & Graphics.BOTTOM) > 0) {
				y -= lineHeight;
			} else if ((anchor & Graphics.VCENTER) > 0) {
				y -= lineHeight / 2;
			}
		}
		drawChars(g, chars, x, y);
	}

	private void drawChars(Graphics g, char[] chars, int drawX, int drawY) {
		int savedClipX = g.getClipX();
		int savedClipY = g.getClipY();
		int savedClipW = g.getClipWidth();
		int savedClipH = g.getClipHeight();
		// A zero-size clip draws nothing and leaves charIndex unchanged.
		if (savedClipW == 0 || savedClipH == 0) {
			return;
		}
		int clipRight = savedClipX + savedClipW;
		int clipBottom = savedClipY + savedClipH;

		g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);

		int n = chars.length;
		for (int i = 0; i < n; i++) {
			char c = chars[i];

			// Stops once the pen passes the clip edge, but only without offsets, since offsets
			// could move later glyphs back inside.
			if (xOffsets == null && drawX >= clipRight) {
				break;
			}
			if (yOffsets == null && drawY >= clipBottom) {
				break;
			}

			if (c == ' ') {
				drawX += spaceWidth;
			} else {
				int idx = findCharIndex(c);

				if (idx < 0) {
					// cancels the spacing added below, so unknown characters take no room
					drawX -= charSpacing;
				} else {
					int sx = srcX[idx];
					int sy = srcY[idx];
					int actualX = drawX;
					int actualY = drawY + yBearings[idx];

					if (xOffsets != null) {
						// charIndex counts spaces and unknown characters too, so each offset array
						// must cover every character drawn since charIndex was last set.
						actualX += xOffsets[charIndex];
					}
					if (yOffsets != null) {
						actualY += yOffsets[charIndex];
					}

					int cw = charWidths[idx], ch = charHeights[idx];
					boolean aligned = alignMode != 0;
					int gap = cellWidth - cw;
					if (aligned && fixedWidthChars != null) {
						aligned = false;
						for (int j = fixedWidthChars.length; --j >= 0;) {
							if (fixedWidthChars[j] == c) {
								aligned = true;
								break;
							}
						}
					}
					if (aligned) {
						switch (alignMode) {
							case 2:
								// With cellWidth 8 and a 5-wide glyph, the gap is 3. Mode 2 shifts
								// right by 1, mode 3 by 3.
								actualX += (gap >> 1);
								break;
							case 3:
								actualX += gap;
								break;
						}
					}
					// Skips glyphs lying entirely left of or above the clip; the clip itself trims
					// the right and bottom.
					if (actualX + cw > savedClipX && actualY + ch > savedClipY) {
						g.clipRect(actualX, actualY, cw, ch);
						g.drawImage(atlas, actualX - sx, actualY - sy, Graphics.LEFT | Graphics.TOP);
						// Restores the clip that clipRect narrowed, so the next glyph starts from
						// the full area.
						g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
					}

					drawX += aligned ? cellWidth : cw;
				}
			}
			drawX += charSpacing;

			charIndex++;

		}
	}
}
