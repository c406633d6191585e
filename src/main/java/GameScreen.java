/*
 * The game's main screen: runs the loop thread, shows the main menu, the help text and the level
 * hint through BaseScreen, and during play holds the level map that Actor asks about. Tile codes
 * and actor types are Actor's raw numbers; progress and settings live in record 0.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameScreen extends BaseScreen implements Runnable {
    private static final String PLAY = "Play";
    private static final String HELP = "Help";
    private static final String SOUND_ON = "Sound on";
    private static final String SOUND_OFF = "Sound off";
    private static final String VIBRA_ON = "Vibra on";
    private static final String VIBRA_OFF = "Vibra off";
    private static final String EXIT = "Exit";
    private static final String HELP_TEXT = "Reach the exit of every level. The exit opens once no gem is left.<brk>"
            + "Walk with the arrows or 2, 4, 6 and 8. Fire or 5 picks in the menu, the right soft key goes back.<brk>"
            + "Walk against crates, stones and ice blocks to push them. A block pushed into a hole fills it. "
            + "Blocks slide on ice. Fire burns crates away; an ice block melts in it and puts it out.<brk>"
            + "A key opens a locked door. The lantern shows gems hidden in the dark, the glove lets you push stones.<brk>"
            + "Holes, fire and creatures are deadly. Sentries and watchers see two tiles far. "
            + "Crumbling floor gives way when you stand still on it.<brk>"
            + "Press up against a friend to hear a hint.";
    /**
     * The position of a character is the actor type startLevel spawns for it. '@' at 0 becomes the
     * player, 'N' at 1 is the helper notifyCell checks for, and 'l' (11) and 'g' (12) set the
     * unlocked flags in select. '*' and the digits give types 13 to 22, all of which count as
     * gems.
     */
    private static final String ACTOR_CHARS = "@NRLBSWHcsilg*123456789";
    private static final String TILE_CHARS = ".kx#,~:;=^DO";
    /**
     * Runs parallel to TILE_CHARS, so '#' is stored as 5, 'D' as 12 and 'O' as 17. Any character
     * not in TILE_CHARS, actor characters included, leaves floor code 0 under it.
     */
    private static final int[] TILE_CODES = {0, 1, 2, 5, 6, 7, 8, 9, 10, 11, 12, 17};

    public Actor playerActor;
    public Actor startActor;
    private MIDlet midlet;
    private Thread thread;
    private boolean running;
    private BitmapFont font;
    private Sprite tileSprite;
    /**
     * Every line of the levels file; levelFirstLine[n] indexes level n's hint line, and levelCount
     * is one more than the number of "-" lines.
     */
    private String[] levelLines;
    private int[] levelFirstLine;
    private int levelCount;
    private int levelIndex;
    private boolean playing;
    private int levelTime;
    private String hint;
    /**
     * Row-major tile codes, with cell (x, y) at y * mapWidth + x.
     */
    private byte[] tiles;
    private int mapWidth;
    private int mapHeight;
    private int keys;
    private int gemsLeft;
    private boolean[] unlocked = new boolean[2];
    /**
     * Smallest distance passed to queueChase since the last flushPending; Integer.MAX_VALUE means
     * none was queued.
     */
    private int chaseDistance = Integer.MAX_VALUE;
    /**
     * Both flags are set by onStateChanged while Actor.updateAll runs and are only acted on after
     * it in playStep, so the pool is not cleared in the middle of an update.
     */
    private boolean restartPending;
    private boolean nextPending;
    /**
     * The taken item that drawOverlay paints while Actor.overlay carries it towards the player.
     */
    private Actor overlayItem;
    private int camX;
    private int camY;
    /**
     * Work buffer handed to every setText call, for both the help and the hint.
     */
    private int[] textData = new int[400];

    public GameScreen(MIDlet midlet) {
        super(midlet);
        this.midlet = midlet;
        this.font = new BitmapFont("/font.fnt");
        // All resources load in one try, so the first IOException skips every later load,
        // /levels.txt included.
        try {
            this.tileSprite = new Sprite(Image.createImage("/tiles.png"), 16, 16);
            for (int i = 0; i < 4; i++) {
                Actor.loadSprite(Image.createImage("/actors" + i + ".png"), i);
            }
            Actor.largeSprite = new Sprite(Image.createImage("/large.png"), 32, 32);
            Actor.largeSprite.offsetX = -8;
            Actor.largeSprite.offsetY = -16;
            Actor.shadowImage = Image.createImage("/shadow.png");
            loadSoundFile("/sounds.bin", new int[7]);
            loadLevels();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Record 0 holds the three bytes saveProgress writes: level index, sound flag and
        // vibration flag. With no record, the defaults stay.
        byte[] saved = loadRecord(0);
        if (saved != null) {
            // The level index is stored as one signed byte, so it only round-trips for indices up
            // to 127.
            this.levelIndex = saved[0];
            this.volume = saved[1] != 0 ? 255 : 0;
            this.vibrationEnabled = saved[2] != 0;
        }
        Actor.initPool(this);
        queueKey(keyTag, 0x400, 0);
        queueKey(keyTag, 0x800, 1);
        queueKey(keyTag, 0x4000, 2);
        queueKey(commandTag, 0, 2);
        queueKey(keyTag, 0x400, 4);
        queueKey(keyTag, 0x800, 5);
        queueKey(keyTag, 0x4000, 6);
        queueKey(commandTag, 1, 6);
        setCommandKeys(0, new int[]{0, 2});
        setScrollParams(1, 3, 300);
        showMenu();
    }

    // Reads /levels.txt into lines; levels are separated by a line holding only "-"
    private void loadLevels() throws IOException {
        DataInputStream in = openResource("/levels.txt");
        StringBuffer buffer = new StringBuffer();
        int c;
        // Each byte becomes one char, and CRs are dropped so CRLF and LF files give the same
        // lines.
        while ((c = in.read()) >= 0) {
            if (c != '\r') {
                buffer.append((char) c);
            }
        }
        in.close();
        // trim drops blank lines at both ends, and the appended '\n' gives the last line an end
        // that both loops below can find.
        String data = buffer.toString().trim() + "\n";
        int lineCount = 0;
        for (int i = data.indexOf('\n'); i >= 0; i = data.indexOf('\n', i + 1)) {
            lineCount++;
        }
        this.levelLines = new String[lineCount];
        this.levelFirstLine = new int[lineCount];
        // Level 0 keeps start 0 from the new array. For "A", "r", "-", "B", "r" the starts become
        // {0, 3} and levelCount ends at 2.
        this.levelCount = 1;
        int start = 0;
        for (int line = 0; line < lineCount; line++) {
            int end = data.indexOf('\n', start);
            this.levelLines[line] = data.substring(start, end);
            start = end + 1;
            if (this.levelLines[line].equals("-")) {
                this.levelFirstLine[this.levelCount++] = line + 1;
            }
        }
    }

    public void start() {
        // Only one loop thread is started, however often start is called.
        if (this.thread == null) {
            this.running = true;
            this.thread = new Thread(this);
            this.thread.start();
        }
    }

    public void shutdown() {
        // The loop stops after its current frame.
        this.running = false;
        saveProgress();
        stopSound();
    }

    public void run() {
        this.lastTime = System.currentTimeMillis();
        while (this.running) {
            long now = System.currentTimeMillis();
            // dt is the real time since the previous frame, so game speed does not depend on frame
            // rate.
            int dt = (int) (now - this.lastTime);
            this.lastTime = now;
            tick(dt);
            if (this.playing && this.state == 0 && !this.paused) {
                playStep(dt);
            }
            flush();
            // Aims at 50 ms frames: a frame that took 12 ms sleeps 38 ms, and one that took 50 ms
            // or more does not sleep.
            long wait = 50 - (System.currentTimeMillis() - now);
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    private void playStep(int dt) {
        // The bits are tested in a fixed order, so with several keys held the first match wins and
        // the player never gets two directions at once. With none held, dir stays -1.
        int held = this.heldKeys;
        int dir = -1;
        if ((held & 0x400) != 0) {
            dir = 0;
        } else if ((held & 0x800) != 0) {
            dir = 2;
        } else if ((held & 0x1000) != 0) {
            dir = 3;
        } else if ((held & 0x2000) != 0) {
            dir = 1;
        }
        this.playerActor.pendingDir = dir;
        Actor.updateAll(dt);
        // The pickup tween from select advances only during play and is dropped once finished.
        if (Actor.overlay != null) {
            Actor.overlay.advance(dt);
            if (Actor.overlay.finished) {
                Actor.overlay = null;
            }
        }
        this.levelTime += dt;
        // A restart wins when both flags are set in the same frame.
        if (this.restartPending) {
            startLevel(this.levelIndex);
        } else if (this.nextPending) {
            this.levelIndex++;
            // After the last level, play wraps to level 0 and the menu. saveProgress stores the
            // new index either way.
            if (this.levelIndex >= this.levelCount) {
                this.levelIndex = 0;
                this.playing = false;
                showMenu();
            } else {
                startLevel(this.levelIndex);
            }
            saveProgress();
        }
        // Computed after any level change, so the camera follows the new level's player.
        this.camX = cameraOffset(this.playerActor.pixelX, getWidth(), this.mapWidth * 16);
        this.camY = cameraOffset(this.playerActor.pixelY, getHeight(), this.mapHeight * 16);
    }

    // Centres the view on the player inside the map; a map smaller than the view is centred
    private static int cameraOffset(int centre, int view, int size) {
        // Worked values with a 176 px view: a 112 px map gives -32, which centres it; on a 320 px
        // map, a player at x 40 gives 0 and a player at x 300 gives 144, the largest offset.
        if (size <= view) {
            return (size - view) / 2;
        }
        int offset = centre - view / 2;
        return offset < 0 ? 0 : (offset > size - view ? size - view : offset);
    }

    private void startLevel(int n) {
        // Returns the previous level's actors to the pool before any new ones are obtained.
        Actor.clearPool();
        int first = this.levelFirstLine[n];
        this.hint = this.levelLines[first++];
        // The width comes from the first map row, so every row must be at least that long or
        // charAt throws.
        this.mapWidth = this.levelLines[first].length();
        this.mapHeight = 0;
        // Rows run up to the next "-" line or to the end of the file.
        while (first + this.mapHeight < this.levelLines.length && !this.levelLines[first + this.mapHeight].equals("-")) {
            this.mapHeight++;
        }
        this.tiles = new byte[this.mapWidth * this.mapHeight];
        for (int y = 0; y < this.mapHeight; y++) {
            for (int x = 0; x < this.mapWidth; x++) {
                int t = TILE_CHARS.indexOf(this.levelLines[first + y].charAt(x));
                this.tiles[y * this.mapWidth + x] = (byte) (t >= 0 ? TILE_CODES[t] : 0);
            }
        }
        // Counters are reset before the actor pass, which increments gemsLeft.
        this.keys = 0;
        this.gemsLeft = 0;
        this.unlocked[0] = false;
        this.unlocked[1] = false;
        for (int y = 0; y < this.mapHeight; y++) {
            for (int x = 0; x < this.mapWidth; x++) {
                char c = this.levelLines[first + y].charAt(x);
                // '?' is a gem (type 13), marked as highlighted.
                int type = c == '?' ? 13 : ACTOR_CHARS.indexOf(c);
                if (type < 0) {
                    continue;
                }
                Actor actor = Actor.obtain(type);
                actor.highlighted = c == '?';
                actor.place(x, y, 2);
                if (type == 0) {
                    this.playerActor = actor;
                    this.startActor = actor;
                } else if (type >= 13) {
                    this.gemsLeft++;
                }
            }
        }
        this.restartPending = false;
        this.nextPending = false;
        this.overlayItem = null;
        this.levelTime = 0;
        this.playing = true;
        setActiveCommands(new int[]{1});
    }

    private void showMenu() {
        // The labels are these same String constants, so onAction can compare them with ==.
        setMenu(0, new String[]{PLAY, HELP, this.volume != 0 ? SOUND_ON : SOUND_OFF, this.vibrationEnabled ? VIBRA_ON : VIBRA_OFF, EXIT}, this.font, 4, true);
        setActiveCommands(new int[]{0});
    }

    private void saveProgress() {
        saveRecord(0, new byte[]{(byte) this.levelIndex, (byte) (this.volume != 0 ? 1 : 0), (byte) (this.vibrationEnabled ? 1 : 0)});
    }

    public void onAction(int action, int code, int value) {
        if (action == 2) {
            String label = this.itemLabels[value];
            if (label == PLAY) {
                hideMenu();
                startLevel(this.levelIndex);
            } else if (label == HELP) {
                setText(1, HELP_TEXT, this.textData, this.font, getWidth() - 24, (getHeight() - 40) / this.font.baseline);
                setActiveCommands(new int[]{1});
            } else if (label == SOUND_ON || label == SOUND_OFF) {
                // Picking the label that shows the current setting flips it: "Sound on" turns
                // sound off.
                this.volume = label == SOUND_ON ? 0 : 255;
                if (this.volume == 0) {
                    stopSound();
                }
                saveProgress();
                showMenu();
                // The rebuilt menu is re-highlighted on the toggled row.
                selectItem(this.volume != 0 ? SOUND_ON : SOUND_OFF);
            } else if (label == VIBRA_ON || label == VIBRA_OFF) {
                this.vibrationEnabled = label == VIBRA_OFF;
                saveProgress();
                showMenu();
                selectItem(this.vibrationEnabled ? VIBRA_ON : VIBRA_OFF);
            } else if (label == EXIT) {
                shutdown();
                this.midlet.notifyDestroyed();
            }
        } else if (action == 6) {
            hideText();
            if (code == 1) {
                showMenu();
            } else {
                setActiveCommands(new int[]{1});
            }
        }
    }

    public void onCommand(int command) {
        // Leaving play keeps levelIndex, so Play restarts the same level from scratch.
        if (command == 1 && this.playing && this.state == 0) {
            this.playing = false;
            showMenu();
        }
    }

    public void onPause() {
        stopSound();
        saveProgress();
    }

    public void onResume() {
        // The next dt counts from now.
        this.lastTime = System.currentTimeMillis();
    }

    public int tileCodeAt(int x, int y) {
        // Cells off the map read as 5, the '#' code, so the map edge acts as a wall.
        if (x < 0 || y < 0 || x >= this.mapWidth || y >= this.mapHeight) {
            return 5;
        }
        return this.tiles[y * this.mapWidth + x];
    }

    public void setTile(int x, int y, int code) {
        // There is no bounds check, so x and y must lie inside the map.
        this.tiles[y * this.mapWidth + x] = (byte) code;
    }

    public void clearTile(int x, int y) {
        setTile(x, y, 0);
    }

    public int canEnter(Actor actor, int x, int y, int dir, boolean onPlate) {
        // Returns 1 for walls and off-map cells, 2 for a door (12) and 0 for every other code.
        int code = tileCodeAt(x, y);
        if (code == 5) {
            return 1;
        }
        return code == 12 ? 2 : 0;
    }

    public boolean canLeave(int x, int y, int dir) {
        // True when the neighbour in direction dir lies inside the map.
        x += Actor.dirDeltaX[dir];
        y += Actor.dirDeltaY[dir];
        return x >= 0 && y >= 0 && x < this.mapWidth && y < this.mapHeight;
    }

    public int cellChanged(Actor actor, int oldX, int oldY, int x, int y) {
        return tileCodeAt(x, y);
    }

    public void onPickup(int code, int x, int y) {
        // Ignores a report whose code no longer matches the cell, for example a key that has
        // already been cleared.
        if (tileCodeAt(x, y) != code) {
            return;
        }
        if (code == 1) {
            this.keys++;
            clearTile(x, y);
            playSound(1, 0);
        } else if (code == 2 && this.gemsLeft == 0 && this.playerActor.state < 90) {
            this.playerActor.setState(95);
            playSound(4, 0);
        }
    }

    public void select(Actor item) {
        Actor.release(item);
        playSound(1, 0);
        // Types 11 and 12 set the unlocked flags. Every other type is counted as a gem.
        if (item.type == 11) {
            this.unlocked[0] = true;
        } else if (item.type == 12) {
            this.unlocked[1] = true;
        } else {
            this.gemsLeft--;
        }
        this.overlayItem = item;
        Actor.overlay = new PointTween();
        // Flies from the item to 16 px above the player in 300 ms. playStep advances it and clears
        // it when finished.
        Actor.overlay.start(item.pixelX, item.pixelY, this.playerActor.pixelX, this.playerActor.pixelY - 16, 300);
        Actor.overlay.setCurveOffset(0, -8);
    }

    public void notifyCell(Actor actor, int what, int x, int y) {
        if (what == 0) {
            if (actor == this.playerActor) {
                Actor.alertAll(actor, x, y);
            }
        } else if (what == 1) {
            if (this.playerActor.state < 90) {
                this.playerActor.setState(91);
            }
        } else if (what == 2) {
            // A hint shows only when the actor one cell above (x, y) is the helper, type 1. The
            // text box holds 4 lines.
            Actor helper = Actor.findAt(x, y - 1, 0, null);
            if (helper != null && helper.type == 1) {
                setText(2, this.hint, this.textData, this.font, getWidth() - 24, 4);
                setActiveCommands(new int[]{1});
            }
        }
    }

    public void notifyBlocked(int x, int y, int dir) {
        // Each blocked move with a key held spends one key and clears the cell one step in dir
        // from (x, y). With no keys, nothing happens.
        if (this.keys > 0) {
            this.keys--;
            clearTile(x + Actor.dirDeltaX[dir], y + Actor.dirDeltaY[dir]);
            playSound(5, 0);
        }
    }

    public void queueChase(Actor actor, int distance) {
        // Keeps only the smallest distance reported before the next flushPending.
        if (distance < this.chaseDistance) {
            this.chaseDistance = distance;
        }
    }

    public void flushPending() {
        // One sound for the whole batch, and only when the closest reported distance is under 40.
        // The reset starts the next batch empty.
        if (this.chaseDistance < 40) {
            playSound(6, 0);
        }
        this.chaseDistance = Integer.MAX_VALUE;
    }

    public boolean clearPath(int x0, int y0, int x1, int y1) {
        while (true) {
            int dx = x1 - x0;
            int dy = y1 - y0;
            if (dx == 0 && dy == 0) {
                return true;
            }
            // Each step moves along the axis with more distance left, with ties going to x. From
            // (0,0) to (3,1) it visits (1,0), (2,0), (3,0) and (3,1).
            if ((dx < 0 ? -dx : dx) >= (dy < 0 ? -dy : dy)) {
                x0 += dx > 0 ? 1 : -1;
            } else {
                y0 += dy > 0 ? 1 : -1;
            }
            int code = tileCodeAt(x0, y0);
            // Only cells before the target can block, and only walls or off-map cells (5) or doors
            // (12) do; the target itself is never tested.
            if ((x0 != x1 || y0 != y1) && (code == 5 || code == 12)) {
                return false;
            }
        }
    }

    public PointTween makeTween(int px, int py, int dir) {
        PointTween tween = new PointTween();
        // Moves 32 px, two tiles, in direction dir over 600 ms, bent by the direction's hop
        // offset.
        tween.start(px, py, px + Actor.dirDeltaX[dir] * 32, py + Actor.dirDeltaY[dir] * 32, 600);
        tween.setCurveOffset(Actor.hopOffsetX[dir], Actor.hopOffsetY[dir]);
        return tween;
    }

    public void onStateChanged(Actor actor, int newState) {
        // Only the player's state changes cause sounds, vibration or level changes.
        if (actor != this.playerActor) {
            return;
        }
        switch (newState) {
            case 11:
                playSound(0, 0);
                break;
            case 90:
            case 91:
                playSound(3, 0);
                vibrate(300);
                break;
            case 92:
                // Handled at the end of playStep.
                this.restartPending = true;
                break;
            case 96:
                this.nextPending = true;
                break;
        }
    }

    public boolean isUnlocked(int i) {
        return this.unlocked[i];
    }

    public void onGoal() {
        playSound(2, 0);
    }

    public boolean inView(Actor actor) {
        // The actor's box spans 16 px to each side, 32 px above and 16 px below its pixel
        // position.
        return inView(actor.pixelX - 16, actor.pixelY - 32, actor.pixelX + 16, actor.pixelY + 16);
    }

    public boolean inView(int x0, int y0, int x1, int y1) {
        // Compares the box with the camera rectangle in world pixels.
        return x1 > this.camX && y1 > this.camY && x0 < this.camX + getWidth() && y0 < this.camY + getHeight();
    }

    public boolean inLight(int x0, int y0, int x1, int y1) {
        int px = this.playerActor.pixelX;
        int py = this.playerActor.pixelY;
        // True when the box overlaps the 48x48 square centred on the player.
        return x1 > px - 24 && y1 > py - 24 && x0 < px + 24 && y0 < py + 24;
    }

    public void drawShadowOverlay(Graphics g) {
        g.setClip(this.playerActor.pixelX - 24, this.playerActor.pixelY - 24, 48, 48);
    }

    public static void drawTileGlow(Graphics g, int tx, int ty) {
        // Covers the tile and the tile above it.
        g.setClip(tx * 16, ty * 16 - 16, 16, 32);
    }

    public void drawTile(Graphics g, int tx, int ty, int code) {
        this.tileSprite.drawFrame(g, tx * 16, ty * 16, code);
    }

    public void drawRow(Graphics g, int ty) {
        // Clips from the camera top down to the bottom edge of row ty.
        g.setClip(this.camX, this.camY, getWidth(), (ty + 1) * 16 - this.camY);
    }

    public void drawOverlay(Graphics g, PointTween tween) {
        this.overlayItem.drawAt(g, tween.currentX, tween.currentY, false);
    }

    public void drawContent(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        g.setClip(0, 0, w, h);
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        if (this.playing) {
            drawLevel(g, w, h);
        }
        // With a level running, the level stays drawn beneath the menu or text box.
        if (this.state == 1) {
            int x = (w - this.menuWidth) / 2;
            int y = (h - this.menuHeight) / 2;
            // box is used as x, y, width and height relative to the menu's corner, padded by 3 px
            // sideways and 2 px vertically for the highlight.
            int[] box = getItemLayout(this.selectedIndex, Graphics.HCENTER);
            g.setColor(0x3050a0);
            g.fillRect(x + box[0] - 3, y + box[1] - 2, box[2] + 6, box[3] + 4);
            paintMenu(g, x, y, Graphics.HCENTER);
            this.font.drawString(g, "Select", 2, h - 2, Graphics.LEFT | Graphics.BOTTOM);
        } else if (this.state == 2) {
            int x = (w - this.textWidth) / 2;
            int y = (h - this.textHeight) / 2;
            g.setColor(0x202850);
            g.fillRect(x - 4, y - 4, this.textWidth + 8, this.textHeight + 8);
            g.setColor(0xffffff);
            g.drawRect(x - 4, y - 4, this.textWidth + 8, this.textHeight + 8);
            paintText(g, x, y);
            g.setClip(0, 0, w, h);
            // Bit 1 draws the arrow above the box and bit 2 the arrow below.
            int flags = scrollFlags();
            if ((flags & 1) != 0) {
                g.fillTriangle(w / 2 - 4, y - 6, w / 2 + 4, y - 6, w / 2, y - 10);
            }
            if ((flags & 2) != 0) {
                int bottom = y + this.textHeight;
                g.fillTriangle(w / 2 - 4, bottom + 6, w / 2 + 4, bottom + 6, w / 2, bottom + 10);
            }
            this.font.drawString(g, "Back", w - 2, h - 2, Graphics.RIGHT | Graphics.BOTTOM);
        } else if (this.playing) {
            this.font.drawString(g, "Menu", w - 2, h - 2, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }

    private void drawLevel(Graphics g, int w, int h) {
        // Tiles and actors are drawn in world pixels, and this shifts them to screen pixels.
        g.translate(-this.camX, -this.camY);
        // Limits the tile loop to the visible tiles inside the map, which also holds when
        // cameraOffset went negative for a small map.
        int firstX = Math.max(0, this.camX / 16);
        int firstY = Math.max(0, this.camY / 16);
        int lastX = Math.min(this.mapWidth - 1, (this.camX + w) / 16);
        int lastY = Math.min(this.mapHeight - 1, (this.camY + h) / 16);
        for (int ty = firstY; ty <= lastY; ty++) {
            for (int tx = firstX; tx <= lastX; tx++) {
                drawTile(g, tx, ty, tileCodeAt(tx, ty));
            }
        }
        // Two actor passes, with the last flag false and then true.
        Actor.paintAll(g, false, false);
        Actor.paintAll(g, false, true);
        // Undoes the shift so the counters are drawn in screen pixels.
        g.translate(this.camX, this.camY);
        g.setClip(0, 0, w, h);
        this.font.drawInt(g, this.keys, 2, 2, Graphics.LEFT | Graphics.TOP);
        this.font.drawInt(g, this.gemsLeft, w - 2, 2, Graphics.RIGHT | Graphics.TOP);
        // The 1-based level number shows for the level's first 1.5 seconds.
        if (this.levelTime < 1500) {
            this.font.drawString(g, replaceWithInt("Level #", "#", this.levelIndex + 1), w / 2, 2, Graphics.HCENTER | Graphics.TOP);
        }
    }
}
