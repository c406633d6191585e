/*
 * Tests the game's bitmap font, frame-table sprite, curved point tween and looping cursor inside
 * one headless emulator that is started before the tests and stopped after them. The font and
 * sprite are built by reflection from the emulator's class loader, and their members are reached
 * through Phone. PointTween and LoopCursor are created directly. All tests share one font, so a
 * test that changes its settings puts them back before it ends.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** BitmapFont, Sprite, PointTween and LoopCursor. */
public class PartsTest {
    /**
     * Shared by every test, so any field a test sets on it must be restored afterwards.
     */
    private static Object font;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        // Needs Phone.start first, because gameClass loads through the class loader of the running
        // screen.
        font = Phone.gameClass("BitmapFont").getConstructor(String.class).newInstance("/font.fnt");
    }

    @AfterClass
    public static void stop() throws Exception {
        Phone.stop();
    }

    private static int width(char c) {
        return (Integer) Phone.call(font, "charWidth", c);
    }

    /** {min x, max x, min y, max y} of the pixels drawn over black. */
    private static int[] drawn(Image image) {
        // Any pixel whose RGB bits are not zero counts, whatever its alpha. Index i maps to x = i
        // % w and y = i / w, so with w = 80, i = 165 is (5, 2). When nothing is drawn, the box
        // stays {w, -1, h, -1}, with each min above its max.
        int w = image.getWidth();
        int h = image.getHeight();
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        int[] box = {w, -1, h, -1};
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xffffff) != 0) {
                box[0] = Math.min(box[0], i % w);
                box[1] = Math.max(box[1], i % w);
                box[2] = Math.min(box[2], i / w);
                box[3] = Math.max(box[3], i / w);
            }
        }
        return box;
    }

    private static int[] drawString(String s, int x, int y, int anchor) {
        // Filling the 80x40 image with black first means drawn() finds only the pixels the font
        // adds.
        Image image = Image.createImage(80, 40);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 80, 40);
        Phone.call(font, "drawString", g, s, x, y, anchor);
        return drawn(image);
    }

    @Test
    public void fontMeasuresWithSpacingAndFixedCells() {
        int spacing = Phone.integer(font, "charSpacing");
        // The width of "aW" is both glyph widths plus one spacing, which falls only between the
        // two characters.
        assertEquals(width('a') + spacing + width('W'), Phone.call(font, "measureString", "aW"));
        assertEquals(Phone.integer(font, "spaceWidth"), width(' '));
        // In align mode 2, '1' is listed as fixed and takes the cell width while 'W' keeps its own
        // width. With a null list, 'W' takes the cell width too.
        Phone.set(font, "alignMode", 2);
        Phone.set(font, "fixedWidthChars", new char[]{'1'});
        assertEquals(Phone.integer(font, "cellWidth"), width('1'));
        assertTrue(width('W') != Phone.integer(font, "cellWidth"));
        Phone.set(font, "fixedWidthChars", null);
        assertEquals(Phone.integer(font, "cellWidth"), width('W'));
        // Restores the default mode, because the font is shared with the other tests.
        Phone.set(font, "alignMode", 0);
    }

    @Test
    public void fontAnchorsPlaceTheText() {
        int[] left = drawString("W", 10, 5, Graphics.LEFT | Graphics.TOP);
        // One pixel of slack on each anchored edge leaves room for glyph bearing. Left/top text
        // starts at x 10 or 11, right/bottom text ends at x 38 or 39, and bottom text stays above
        // y 30.
        assertTrue(left[0] >= 10 && left[0] <= 11 && left[2] >= 5);
        int[] right = drawString("W", 40, 30, Graphics.RIGHT | Graphics.BOTTOM);
        assertTrue(right[1] <= 39 && right[1] >= 38 && right[3] < 30);
        int[] centre = drawString("WW", 40, 5, Graphics.HCENTER | Graphics.TOP);
        // The left and right edges summing to about 80 puts the midpoint at x 40, within one
        // pixel.
        assertTrue(Math.abs(centre[0] + centre[1] - 80) <= 2);
    }

    @Test
    public void spriteFramesFollowTheTablesAndFlip() throws Exception {
        // The 2x2 strip has red and green in row 0 and blue and yellow in row 1, so each 2x1 frame
        // is one row.
        Image strip = Image.createRGBImage(new int[]{0xff0000, 0x00ff00, 0x0000ff, 0xffff00}, 2, 2, false);
        Object sprite = Phone.gameClass("Sprite").getConstructor(Image.class, int.class, int.class).newInstance(strip, 2, 1);
        // The expected pixels show the mapping. Logical frame 0 draws stored frame 1 unflipped
        // (blue, yellow), and logical frame 1 draws stored frame 0 mirrored (green, red).
        Phone.call(sprite, "setFrameTables", new int[]{1, 0}, new boolean[]{false, true});
        int[][] expected = {{0x0000ff, 0xffff00}, {0x00ff00, 0xff0000}};
        for (int frame = 0; frame < 2; frame++) {
            Image image = Image.createImage(2, 1);
            Phone.call(sprite, "drawFrame", image.getGraphics(), 0, 0, frame);
            int[] rgb = new int[2];
            image.getRGB(rgb, 0, 2, 0, 0, 2, 1);
            assertArrayEquals(expected[frame], new int[]{rgb[0] & 0xffffff, rgb[1] & 0xffffff});
        }
    }

    @Test
    public void tweenEndsOnItsPointAndPeaksHalfway() {
        PointTween tween = new PointTween();
        tween.start(0, 0, 100, 50, 200);
        tween.setCurveOffset(4, -8);
        // Halfway, the straight path gives (50, 25), and adding the full curve offset (4, -8)
        // gives (54, 17).
        tween.advance(100);
        assertEquals(54, tween.currentX);
        assertEquals(17, tween.currentY);
        assertFalse(tween.finished);
        // At 250 the tween runs past its duration of 200, so it lands exactly on (100, 50) with no
        // offset left.
        tween.advance(150);
        assertTrue(tween.finished);
        assertEquals(100, tween.currentX);
        assertEquals(50, tween.currentY);
    }

    @Test
    public void cursorLoopsWithItsDelays() {
        LoopCursor cursor = new LoopCursor();
        cursor.setData(new byte[]{1, 2}, 100);
        // Each entry lasts 100. 60 does not reach it, and 120 in total moves to 2 with 20 carried
        // over. Another 100 reaches 120 past entry 2, which wraps to 1 and counts a loop.
        assertFalse(cursor.step(60));
        assertTrue(cursor.step(60));
        assertEquals(2, cursor.current);
        assertTrue(cursor.step(100));
        assertEquals(1, cursor.current);
        assertEquals(1, cursor.loops);
        cursor.setDataWithOffsets(new byte[]{5, 6}, new int[]{10, 30});
        // The results match each entry lasting its own delay: 10 moves from 5 to 6, 20 of 6's 30
        // changes nothing, and 10 more wraps back to 5.
        assertTrue(cursor.step(10));
        assertFalse(cursor.step(20));
        assertTrue(cursor.step(10));
        assertEquals(5, cursor.current);
        assertEquals(1, cursor.loops);
    }
}
