/*
 * Drives Actor's rules through the running game by way of Phone. Each test loads small maps in the
 * form startLevel reads: a hint line, then map rows, with "-" between levels. It then holds or
 * taps keys until a condition holds and checks actor fields, tile codes and the player's state.
 * The screen is started once for the whole class, and after each test the right soft key leaves
 * play. Numbers passed to Phone.actor match the ACTOR_CHARS positions of the characters in these
 * maps: 2 'R', 3 'L', 4 'B', 5 'S', 8 'c', 9 's', 10 'i'.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.AfterClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Actor's rules of play on small maps, in the running game. */
public class ActorTest {
    private static Canvas screen;

    @BeforeClass
    public static void start() {
        Phone.start();
        screen = Phone.screen();
    }

    @AfterClass
    public static void stop() throws Exception {
        Phone.stop();
    }

    /**
     * The right soft key ends play through onCommand's menu branch, so the next test's map is
     * loaded from the menu rather than over a running level.
     */
    @After
    public void backToMenu() {
        Phone.tap(Phone.SOFT_RIGHT);
    }

    /**
     * Values from 90 up are the dying and level-ending states that GameScreen.onStateChanged
     * reacts to, and 91 is the one notifyCell sets on a deadly cell.
     */
    private static int playerState() {
        return Phone.integer(Phone.player(), "state");
    }

    @Test
    public void onlyOneBlockIsPushedAndStonesOnlyWithTheGlove() {
        // Two crates in a row: after 20 ticks of pushing, the player is still at x 1, so a push
        // moves at most one block.
        Phone.play("", "#######", "#@cc..#", "#######");
        Phone.holdTicks(Phone.RIGHT, 20);
        assertEquals(1, Phone.integer(Phone.player(), "tileX"));
        // Without the glove the stone stays at x 2. With 'g' on the way, the player takes it and
        // can then push the stone to x 4.
        Phone.play("", "#######", "#@s...#", "#######");
        Phone.holdTicks(Phone.RIGHT, 20);
        assertEquals(2, Phone.integer(Phone.actor(9), "tileX"));
        Phone.play("", "#######", "#@gs..#", "#######");
        Phone.hold(Phone.RIGHT, () -> Phone.integer(Phone.actor(9), "tileX") == 4);
    }

    @Test
    public void blocksFillHolesAndSlideOnIce() {
        // A stone pushed into 'O' (code 17) leaves code 4 there. An ice block leaves 10, the same
        // code '=' maps to.
        Phone.play("", "########", "#@gsO..#", "########");
        Phone.hold(Phone.RIGHT, () -> Phone.tile(4, 1) == 4);
        Phone.play("", "########", "#@iO...#", "########");
        Phone.hold(Phone.RIGHT, () -> Phone.tile(3, 1) == 10);
        // The ice block slides along the '=' run to x 6 and is still there 10 ticks later, so it
        // stops against the wall.
        Phone.play("", "########", "#@i===.#", "########");
        Phone.holdTicks(Phone.RIGHT, 8);
        Phone.waitFor(() -> Phone.integer(Phone.actor(10), "tileX") == 6);
        Phone.waitTicks(10);
        assertEquals(6, Phone.integer(Phone.actor(10), "tileX"));
    }

    @Test
    public void fireBurnsCratesAndIceBlocksPutItOut() {
        // The burnt crate is removed, but the tile keeps code 11 ('^'). An ice block pushed in
        // instead leaves floor code 0.
        Phone.play("", "#######", "#@c^..#", "#######");
        Phone.hold(Phone.RIGHT, () -> Phone.actor(8) == null);
        assertEquals(11, Phone.tile(3, 1));
        Phone.play("", "#######", "#@i^..#", "#######");
        Phone.hold(Phone.RIGHT, () -> Phone.actor(10) == null);
        assertEquals(0, Phone.tile(3, 1));
    }

    @Test
    public void crumblingFloorOpensUnderAStillPlayerAndUnderAStone() {
        // Standing on ':' (code 8) turns it into code 9 and then kills the player. A stone pushed
        // onto it also turns the tile into 4 and is removed.
        Phone.play("", "######", "#@:..#", "######");
        Phone.walk(Phone.RIGHT, "tileX", 2);
        Phone.waitFor(() -> Phone.tile(2, 1) == 9);
        Phone.waitFor(() -> playerState() >= 90);
        Phone.play("", "#######", "#@gs:.#", "#######");
        Phone.hold(Phone.RIGHT, () -> Phone.tile(4, 1) == 4);
        assertNull(Phone.actor(9));
    }

    @Test
    public void fireKillsThePlayer() {
        Phone.play("", "######", "#@^..#", "######");
        Phone.hold(Phone.RIGHT, () -> playerState() >= 90);
        assertEquals(91, playerState());
    }

    @Test
    public void patrollersTurnTheirWayAndOnlyTheFlyerCrossesHoles() {
        // 'L' and 'B' start with dir 2 and are waited on until they turn. Afterwards 'B' is still
        // alive above the holes at x 6 and 7, while 'R' reaches state 90.
        Phone.play("", "##########", "#@#L.#BR.#", "###..#OO.#", "##########");
        Object left = Phone.actor(3);
        Object flyer = Phone.actor(4);
        Object right = Phone.actor(2);
        Phone.waitFor(() -> Phone.integer(left, "dir") != 2 && Phone.integer(flyer, "dir") != 2);
        assertEquals(1, Phone.integer(left, "dir"));
        assertEquals(0, Phone.integer(flyer, "dir"));
        assertTrue(Phone.integer(flyer, "state") < 90);
        Phone.waitFor(() -> Phone.integer(right, "state") == 90);
    }

    @Test
    public void aPatrollerKillsOnlyWhenItReachesThePlayer() {
        // A patroller in a separate corridor leaves the player alive after 30 ticks. On the
        // player's row it kills with state 91.
        Phone.play("", "#######", "#@....#", "#######", "#R....#", "#######");
        Phone.waitTicks(30);
        assertTrue(playerState() < 90);
        Phone.play("", "#######", "#@..R.#", "#######");
        Phone.waitFor(() -> playerState() == 91);
    }

    @Test
    public void sentriesTurnToStepsAndSeeTwoClearTiles() {
        // The door at x 3 is code 12, which clearPath treats as blocking, so the sentry at x 4
        // turns to facing 3 without killing. With the door gone, walking up to it kills.
        Phone.play("", "######", "#@.DS#", "######");
        Phone.walk(Phone.RIGHT, "tileX", 2);
        assertEquals(3, Phone.integer(Phone.actor(5), "facing"));
        assertTrue(playerState() < 90);
        Phone.play("", "######", "#@..S#", "######");
        Phone.hold(Phone.RIGHT, () -> playerState() >= 90);
    }
}
