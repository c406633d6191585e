/*
 * Drives the live game screen through Phone. Keys go through the emulator's display, and private
 * fields and methods of the Canvas and the game classes are reached by reflection. One emulator
 * runs for the whole class, so the screen state, the loaded levels and the record store carry over
 * from test to test. The level tests start their own maps with Phone.play and then tap the right
 * soft key.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** BaseScreen's machinery and GameScreen's answers to Actor, on the running game. */
public class ScreenTest {
    private static Canvas screen;
    private static Object font;

    @BeforeClass
    public static void start() {
        Phone.start();
        screen = Phone.screen();
        // Taken from the screen, so width() measures with the same font that layoutText is given.
        font = Phone.get(screen, "font");
    }

    @AfterClass
    public static void stop() throws Exception {
        Phone.stop();
    }

    private static Object call(String name, Object... args) {
        return Phone.call(screen, name, args);
    }

    private static int width(String s) {
        return (Integer) Phone.call(font, "measureString", s);
    }

    @Test
    public void digitKeysSetTheirLogicalBitsAndCommandsFollowTheirGroup() {
        Phone.press('2');
        // Key handling runs on the game loop thread, so the test polls until the held-key bits
        // show 0x404 instead of reading them right after the press.
        Phone.waitFor(() -> Phone.integer(screen, "heldKeys") == 0x404);
        Phone.release('2');
        Phone.waitTicks(2);
        assertEquals(0, Phone.integer(screen, "heldKeys"));
        assertEquals(4, Phone.integer(screen, "selectedIndex"));
        Phone.tap('8');
        assertEquals(0, Phone.integer(screen, "selectedIndex"));
        // Command 0 is found in state 0 and command 1 is not. After the state changes to 2, the
        // answers swap.
        assertEquals(0, call("commandIndexOf", 0));
        assertEquals(-1, call("commandIndexOf", 1));
        Phone.tap(Phone.SOFT_RIGHT);
        assertEquals(1, Phone.integer(screen, "state"));
        Phone.tap('8');
        Phone.tap('5');
        assertEquals(2, Phone.integer(screen, "state"));
        assertEquals(1, call("commandIndexOf", 1));
        assertEquals(-1, call("commandIndexOf", 0));
        Phone.tap(Phone.SOFT_RIGHT);
        assertEquals(1, Phone.integer(screen, "state"));
    }

    @Test
    public void textWrapsAtWordsBreaksOnBrkAndAligns() {
        int baseline = Phone.integer(font, "baseline");
        int[] data = new int[40];
        int w = width("aaa") + 2;
        call("layoutText", font, "aaa bbb", w, data, 0);
        // The layout comes back as a record of four ints per line, followed by -1. Here the
        // records are (0, 0, 0, 3) for "aaa" and (0, baseline, 4, 3) for "bbb", which starts after
        // the space at index 3.
        assertArrayEquals(new int[]{0, 0, 0, 3, 0, baseline, 4, 3, -1}, java.util.Arrays.copyOfRange(data, 1, 10));
        call("layoutText", font, "aaa<brk>bbb", 100, data, 0);
        assertEquals(2 * baseline, data[6]);
        // The second line starts at 8, just past the five characters of "<brk>" that follow "aaa".
        assertEquals(8, data[7]);
        call("layoutText", font, "aaaaaa", w, data, 0);
        // A single word wider than the line is cut, with 3 characters on the first line.
        assertEquals(3, data[4]);
        call("layoutText", font, "<hal=1;>aaa", 100, data, 0);
        // With the tag, x is (100 - width("aaa")) / 2, and the text starts at 8, the length of
        // "<hal=1;>".
        assertEquals((100 - width("aaa")) / 2, data[1]);
        assertEquals(8, data[3]);
        // This array holds index 0, two four-int records and the -1 marker with no spare slot, so
        // drawing it checks that the layout is used without room to spare. The call returns -1.
        int[] exact = new int[4 * 2 + 2];
        call("layoutText", font, "aaa bbb", w, exact, 0);
        Object[] args = {Image.createImage(50, 50).getGraphics(), font, "aaa bbb", exact, 0, 0, 0, true};
        assertEquals(-1, Phone.call(Phone.gameClass("BaseScreen"), "drawTextLayout", args));
    }

    @Test
    public void blocksAndImagesAreReadWholeFromShortReads() throws Exception {
        InputStream png = ScreenTest.class.getResourceAsStream("/shadow.png");
        byte[] image = new byte[200];
        int length = png.read(image);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(3);
        out.write(new byte[]{1, 2, 3});
        out.writeInt(1);
        out.writeInt(8);
        out.write(image, 0, 8);
        out.writeInt(length);
        out.write(image, 8, length - 8);
        // Each read hands back at most 2 bytes, so the readers must keep reading until every
        // length-prefixed block is filled.
        DataInputStream in = new DataInputStream(new FilterInputStream(new ByteArrayInputStream(bytes.toByteArray())) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 2));
            }
        });
        assertArrayEquals(new byte[]{1, 2, 3}, (byte[]) call("readBytes", in));
        assertEquals(1, ((Image[]) call("readImages", in)).length);
        // Nothing left in the stream shows that the 3 bytes, the image count and both PNG pieces
        // were each used up.
        assertEquals(0, in.available());
    }

    @Test
    public void replaceAllReplacesEveryMatch() {
        // Every '#' is replaced, not only the first, so "a#b#" becomes "a12b12".
        assertEquals("a12b12", Phone.call(Phone.gameClass("BaseScreen"), "replaceAll", "a#b#", "#", "12"));
    }

    @Test
    public void recordsAreOverwrittenInPlace() {
        Class<?> base = Phone.gameClass("BaseScreen");
        Phone.call(base, "saveRecord", 0, new byte[]{1});
        // The shorter first record is fully replaced rather than kept as a prefix, and an index
        // that was never saved loads as null.
        Phone.call(base, "saveRecord", 0, new byte[]{2, 3});
        assertArrayEquals(new byte[]{2, 3}, Phone.record());
        assertNull(Phone.call(base, "loadRecord", 5));
    }

    @Test
    public void levelsParseIntoTilesActorsAndGems() {
        Phone.play("hint", ".kx#,~:;=^DO", "@N*?cs......");
        Phone.tap(Phone.SOFT_RIGHT);
        // Row 0 lists one symbol per code. The cells at (12, 0) and (0, -1) are off the map and
        // read 5, the same code as '#'.
        int[] codes = {0, 1, 2, 5, 6, 7, 8, 9, 10, 11, 12, 17};
        for (int x = 0; x < codes.length; x++) {
            assertEquals(codes[x], Phone.tile(x, 0));
        }
        // The '*' cell reads 0, like '.', once the level is parsed.
        assertEquals(0, Phone.tile(2, 1));
        assertEquals(5, Phone.tile(12, 0));
        assertEquals(5, Phone.tile(0, -1));
        assertEquals(0, Phone.integer(Phone.player(), "tileX"));
        assertEquals(2, Phone.integer(screen, "gemsLeft"));
        int hidden = 0;
        for (Object a = Phone.get(Phone.gameClass("Actor"), "listHead"); a != null; a = Phone.get(a, "next")) {
            hidden += Phone.get(a, "highlighted").equals(true) ? 1 : 0;
        }
        assertEquals(1, hidden);
        assertEquals("hint", Phone.get(screen, "hint"));
    }

    @Test
    public void entering_leaving_andLineOfSight() {
        // Row 0 is "#...@", and row 1 has '#' at x 1 and 'D' at x 3.
        Phone.play("", "#...@", ".#.D.", ".....");
        Phone.tap(Phone.SOFT_RIGHT);
        // Off the map and '#' both give 1, 'D' gives 2, and an open cell gives 0.
        assertEquals(1, call("canEnter", null, -1, 0, 1, false));
        assertEquals(1, call("canEnter", null, 0, 0, 1, false));
        assertEquals(2, call("canEnter", null, 3, 1, 1, false));
        assertEquals(0, call("canEnter", null, 2, 1, 1, false));
        assertEquals(false, call("canLeave", 0, 1, 3));
        assertEquals(true, call("canLeave", 0, 1, 1));
        assertEquals(false, call("canLeave", 4, 2, 2));
        // Paths through the '#' at (1, 1) or the 'D' at (3, 1) are blocked. A wall on the end cell
        // itself, as at (1, 1) or (0, 0), does not block.
        assertEquals(false, call("clearPath", 0, 1, 2, 1));
        assertEquals(false, call("clearPath", 2, 1, 4, 1));
        assertEquals(true, call("clearPath", 0, 2, 2, 2));
        assertEquals(true, call("clearPath", 0, 2, 1, 1));
        assertEquals(true, call("clearPath", 2, 0, 0, 0));
    }

    @Test
    public void pickupsActOnceAndTheExitWaitsForTheGems() {
        Phone.play("", ".kx*@");
        Phone.tap(Phone.SOFT_RIGHT);
        call("onPickup", 1, 1, 0);
        // The second pickup at the same cell changes nothing, so the key count stays at 1.
        call("onPickup", 1, 1, 0);
        assertEquals(1, Phone.integer(screen, "keys"));
        // While the '*' gem is still in play, the 'x' cell at (2, 0) leaves the player's state at
        // 0.
        call("onPickup", 2, 2, 0);
        assertEquals(0, Phone.integer(Phone.player(), "state"));
    }
}
