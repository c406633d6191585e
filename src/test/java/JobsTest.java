/*
 * Checks the program's user-facing behaviour end to end through Phone, on a screen that is started
 * fresh before each test and stopped after it. Some tests pick Play and so run the shipped levels
 * file, while others load their own maps with Phone.play. The checks cover the state field (1 for
 * menu, 2 for a text box, 0 during play, as drawContent branches on it), the menu labels, the
 * record-0 bytes that saveProgress writes, and GameScreen fields such as keys, gemsLeft,
 * levelIndex and levelTime.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** One short test a job of ../shared/JOBS.md (2 to 17), through the real MIDlet. */
public class JobsTest {
    private Canvas screen;

    @Before
    public void start() {
        Phone.start();
        screen = Phone.screen();
    }

    @After
    public void stop() throws Exception {
        Phone.stop();
    }

    private int state() {
        return Phone.integer(screen, "state");
    }

    @Test
    public void startShowsTheMainMenu() {
        assertEquals(1, state());
        assertArrayEquals(new String[]{"Play", "Help", "Sound on", "Vibra on", "Exit"}, (String[]) Phone.get(screen, "itemLabels"));
    }

    @Test
    public void menuSelectionMovesAndSelectPicks() {
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.DOWN);
        assertEquals(2, Phone.integer(screen, "selectedIndex"));
        Phone.tap(Phone.UP);
        Phone.tap(Phone.SOFT_LEFT);
        assertEquals(2, state());
        assertEquals(1, Phone.integer(screen, "textCode"));
    }

    @Test
    public void helpScrollsAndFireReturnsToTheMenu() {
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.FIRE);
        assertEquals(2, Phone.call(screen, "scrollFlags"));
        Phone.tap(Phone.DOWN);
        assertEquals(3, Phone.call(screen, "scrollFlags"));
        Phone.tap(Phone.UP);
        assertEquals(2, Phone.call(screen, "scrollFlags"));
        Phone.tap(Phone.FIRE);
        assertEquals(1, state());
    }

    @Test
    public void soundAndVibraToggleKeepTheirRowAndAreSaved() {
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.FIRE);
        assertEquals("Sound off", ((String[]) Phone.get(screen, "itemLabels"))[2]);
        assertEquals(2, Phone.integer(screen, "selectedIndex"));
        assertEquals(0, Phone.integer(screen, "volume"));
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.FIRE);
        assertEquals("Vibra off", ((String[]) Phone.get(screen, "itemLabels"))[3]);
        assertEquals(3, Phone.integer(screen, "selectedIndex"));
        assertArrayEquals(new byte[]{0, 0, 0}, Phone.record());
        Phone.tap(Phone.FIRE);
        assertEquals(true, Phone.get(screen, "vibrationEnabled"));
        assertArrayEquals(new byte[]{0, 0, 1}, Phone.record());
    }

    @Test
    public void playStartsTheSavedLevelAndWallsStopThePlayer() {
        Phone.tap(Phone.FIRE);
        assertEquals(true, Phone.get(screen, "playing"));
        assertTrue(Phone.integer(screen, "levelTime") < 1500);
        Phone.walk(Phone.DOWN, "tileY", 4);
        Phone.press(Phone.LEFT);
        Phone.waitTicks(10);
        Phone.release(Phone.LEFT);
        assertEquals(1, Phone.integer(Phone.player(), "tileX"));
    }

    @Test
    public void crateFillsTheHole() {
        Phone.tap(Phone.FIRE);
        Phone.hold(Phone.RIGHT, () -> Phone.tile(5, 2) == 3);
        assertNull(Phone.actor(8));
    }

    @Test
    public void keyOpensTheDoor() {
        Phone.play("", "#######", "#@k.D.#", "#######");
        Phone.walk(Phone.RIGHT, "tileX", 2);
        Phone.waitFor(() -> Phone.integer(screen, "keys") == 1);
        assertEquals(0, Phone.tile(2, 1));
        Phone.hold(Phone.RIGHT, () -> Phone.tile(4, 1) == 0);
        assertEquals(0, Phone.integer(screen, "keys"));
    }

    @Test
    public void lanternShowsTheHiddenGemWhichIsTaken() {
        Phone.play("", "#######", "#@l?..#", "#######");
        Phone.hold(Phone.RIGHT, () -> Phone.integer(screen, "gemsLeft") == 0);
        assertEquals(true, Phone.call(screen, "isUnlocked", 0));
        assertNotNull(Phone.get(Phone.gameClass("Actor"), "overlay"));
    }

    @Test
    public void exitLeadsToTheNextLevelAndAfterTheLastToTheMenu() {
        Phone.play("", "######", "#@*x.#", "######", "-", "", "#####", "#@x.#", "#####");
        Phone.walk(Phone.RIGHT, "tileX", 3);
        Phone.waitFor(() -> Phone.integer(screen, "levelIndex") == 1);
        assertEquals(1, Phone.record()[0]);
        Phone.walk(Phone.RIGHT, "tileX", 2);
        Phone.waitFor(() -> state() == 1);
        assertEquals(0, Phone.integer(screen, "levelIndex"));
        assertEquals(0, Phone.record()[0]);
    }

    @Test
    public void fallingIntoAHoleVibratesAndRestartsTheLevel() {
        Phone.play("", "######", "#@O..#", "######");
        Phone.hold(Phone.RIGHT, () -> Phone.integer(Phone.player(), "state") >= 90);
        assertTrue((Long) Phone.get(Phone.gameClass("com.nokia.mid.ui.DeviceControl"), "vibraUntil") > 0);
        Phone.waitFor(() -> Phone.tile(2, 1) == 17 && Phone.integer(Phone.player(), "state") < 90);
        assertEquals(1, Phone.integer(Phone.player(), "tileX"));
    }

    @Test
    public void patrollerTurnsAndHopperHopsAway() {
        Phone.play("", "########", "#@.H#R.#", "#####..#", "########");
        Object patroller = Phone.actor(2);
        Phone.waitFor(() -> Phone.integer(patroller, "dir") != 2);
        assertEquals(3, Phone.integer(patroller, "dir"));
        Phone.call(screen, "paint", Image.createImage(176, 220).getGraphics());
        Phone.hold(Phone.RIGHT, () -> Phone.actor(7) == null);
    }

    @Test
    public void pressingUpAgainstTheHelperShowsTheHint() {
        Phone.tap(Phone.FIRE);
        Phone.hold(Phone.UP, () -> state() == 2);
        assertEquals(2, Phone.integer(screen, "textCode"));
        Phone.tap(Phone.SOFT_RIGHT);
        assertEquals(0, state());
    }

    @Test
    public void menuFromPlayAndPlayRestartsTheLevel() {
        Phone.tap(Phone.FIRE);
        Phone.walk(Phone.DOWN, "tileY", 4);
        Phone.tap(Phone.SOFT_RIGHT);
        assertEquals(1, state());
        assertEquals(false, Phone.get(screen, "playing"));
        Phone.tap(Phone.FIRE);
        assertEquals(2, Phone.integer(Phone.player(), "tileY"));
    }

    @Test
    public void hidingFreezesAndSavesShowingResumes() {
        Phone.tap(Phone.FIRE);
        Display display = Display.getDisplay(Phone.midlet());
        display.setCurrent(new Form("Call"));
        Phone.waitFor(() -> (Boolean) Phone.get(screen, "paused"));
        assertNotNull(Phone.record());
        int time = Phone.integer(screen, "levelTime");
        Phone.waitTicks(5);
        assertEquals(time, Phone.integer(screen, "levelTime"));
        display.setCurrent(screen);
        Phone.waitFor(() -> Phone.integer(screen, "levelTime") > time);
    }

    @Test
    public void progressAndSettingsSurviveARestart() {
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.FIRE);
        Phone.play("", "#####", "#@x.#", "#####", "-", "", "####", "#@.#", "####");
        Phone.walk(Phone.RIGHT, "tileX", 2);
        Phone.waitFor(() -> Phone.integer(screen, "levelIndex") == 1);
        Phone.restart();
        Canvas again = Phone.screen();
        assertEquals(1, Phone.integer(again, "levelIndex"));
        assertEquals("Sound off", ((String[]) Phone.get(again, "itemLabels"))[2]);
    }

    @Test
    public void exitClosesTheProgram() {
        Thread loop = (Thread) Phone.get(screen, "thread");
        Phone.tap(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.release(Phone.FIRE);
        Phone.waitFor(() -> !loop.isAlive());
    }
}
