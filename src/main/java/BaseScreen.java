/*
 * Abstract full-screen canvas that turns raw key codes into logical key bits and, once per tick,
 * into menu, text-scroll and command callbacks for a subclass. It also carries helpers for sounds,
 * vibration, length-prefixed resources, the record store and word-wrapped bitmap text. keyPressed
 * only records bits; tick has to be called regularly to act on them, first matching pending and
 * held bits against the queueKey table, then easing any smooth text scroll. The state field picks
 * the mode: setMenu sets 1, setText sets 2, hideMenu or hideText return to 0, and handlers ignore
 * input meant for another mode.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public abstract class BaseScreen extends FullCanvas implements CommandListener {
    public long lastTime;
    /**
     * Fixes the length of queuedKeys and queuedActions when the constructor runs, so at most this
     * many queueKey calls fit; changing it later does not resize the arrays.
     */
    public int queueSize = 16;
    /**
     * Tags OR-ed into stored queue keys: an entry tagged with keyTag matches a logical key bit,
     * one tagged with commandTag matches a command index (see dispatchQueued).
     */
    public int keyTag = 0x1000000;
    public int commandTag = 0x2000000;
    /**
     * 0 means neither menu nor text is active, 1 a menu from setMenu, 2 scrolling text from
     * setText.
     */
    public int state = 0;
    /**
     * One flag per action 0–7, cleared at the start of each tick; handleAction sets it after
     * reporting, so an action fires at most once per tick even when several keys map to it, and a
     * key handled as a press is not also repeated that tick.
     */
    private boolean[] repeatBlocked = new boolean[8];
    private int queueCount;
    private int[] queuedKeys;
    private int[] queuedActions;
    public int soundCount;
    public Sound[] sounds = null;
    public Sound currentSound;
    public int currentSoundId = -1;
    public int currentSoundLoops;
    public boolean soundPlaying;
    /**
     * Only zero matters here: startSound plays nothing while volume is 0.
     */
    public int volume = 255;
    public boolean vibrationEnabled = true;
    public boolean paused = true;
    /**
     * Raw key codes indexed 0–16: the digit codes 48–57 first, then seven negative device codes.
     */
    private static final int[] keyCodes;
    /**
     * Entry b is the set of keyCodes indices that set logical bit b, so one raw key can set
     * several bits: 0x404 makes bit 10 respond to index 2 (code 50) and index 10 (code -1).
     */
    private static final int[] keyBits;
    /**
     * Logical key bits: heldKeys while down, pressedKeys until takePressedKey consumes them,
     * pendingKeys until the next tick handles them.
     */
    public int heldKeys;
    public int pressedKeys;
    public int pendingKeys;
    private int repeatAction = -1;
    /**
     * Maps a command's entry in commandCodes to group 0 or 1; commandIndexOf looks up group 0 for
     * logical bit 15 and group 1 for bit 16, so codes must lie in 0–8.
     */
    private static final int[] keyGroups;
    /**
     * Bit n set means command n is active; only commands 0–30 are ever scanned.
     */
    private int activeMask;
    private int[] commandCodes;
    private int sequenceCount;
    /**
     * Each sequence is an array of key masks, one per step; sequencePositions holds the step each
     * one is waiting for.
     */
    private int[][] sequences;
    private int[] sequencePositions;
    public int menuCommandBase;
    public int menuWidth;
    public int menuHeight;
    public int itemCount;
    public String[] itemLabels;
    public int selectedIndex;
    private BitmapFont menuFont;
    private boolean wrapAround;
    private int[] itemWidths;
    /**
     * Row pitch: font line height plus the gap passed to setMenu.
     */
    private int itemSpacing;
    public int textCode;
    public int textWidth;
    public int textHeight;
    public int textTotalHeight;
    /**
     * Pixels per scroll step, taken from the font baseline so one step moves one text line.
     */
    public int scrollStep;
    private String text;
    private BitmapFont textFont;
    private int[] textLayout;
    /**
     * How far the text is scrolled down in pixels; scrollFlags compares it with 0 and with
     * textTotalHeight minus textHeight.
     */
    private int scrollOffset;
    /**
     * Set by setScrollParams: scrollMode 0 picks stepped scrolling, otherwise smooth; repeatStep
     * is the easing per tick and the stepped repeat interval; repeatDelay is the wait after a
     * first press; repeatCooldown counts down by tick's amount.
     */
    private int scrollMode;
    private int repeatStep;
    private int repeatCooldown;
    private int repeatDelay;
    /**
     * Pixels of smooth scroll still to play out; tick moves it toward 0 and paintText adds it to
     * the draw position.
     */
    private int textScrollPosition;
    private static Random random;

    static {
        // Runs once when the class loads, setting light 0 to level 100; keyPressed and keyReleased
        // repeat the same call on every key event.
        DeviceControl.setLights(0, 100);
        keyCodes = new int[]{48, 49, 50, 51, 52, 53, 54, 55, 56, 57, -1, -2, -3, -4, -6, -7, -5};
        keyBits = new int[]{0x1, 0x2, 0x4, 0x8, 0x10, 0x20, 0x40, 0x80, 0x100, 0x200, 0x404, 0x900, 0x1010, 0x2040, 0x10020, 0x4000, 0x8000};
        keyGroups = new int[]{0, 0, 1, 1, 0, 1, 1, 1, 0};
    }

    public BaseScreen(MIDlet midlet) {
        this.queuedKeys = new int[this.queueSize];
        this.queuedActions = new int[this.queueSize];
        Display.getDisplay(midlet);
    }

    public void paint(Graphics g) {
        this.drawContent(g);
    }

    public final void flush() {
        // repaint only requests a paint; serviceRepaints then blocks until paint, and so
        // drawContent, has finished, so flush returns with the frame drawn.
        Thread.yield();
        repaint();
        serviceRepaints();
    }

    public abstract void drawContent(Graphics g);

    /**
     * The stored key is tag OR value. Example: queueKey(keyTag, 0x400, 0) makes logical bit 10
     * trigger action 0, which moves the menu selection back one item.
     */
    public final void queueKey(int tag, int value, int action) {
        queuedKeys[queueCount] = tag | value;
        queuedActions[queueCount] = action;
        queueCount++;
    }

    public final void tick(int amount) {
        if (repeatCooldown >= 0) {
            repeatCooldown -= amount;
        }
        // Captured before any callback, so a callback that changes state cannot start queued
        // dispatch within this tick; in state 0 pressed keys still reach sequences and soft-key
        // commands but never the queue.
        int originalState = this.state;
        int i = 8;
        while (--i >= 0) {
            this.repeatBlocked[i] = false;
        }
        if (repeatAction >= 0) {
            this.onCommand(repeatAction);
            if (originalState != 0) {
                dispatchQueued(0, repeatAction, true);
            }
            repeatAction = -1;
        }
        // Sequences see all bits pressed since the last tick at once, before the loop below clears
        // them.
        if (pendingKeys != 0) {
            this.updateSequences(pendingKeys);
        }
        int keyFlag = 1;
        // Walks bits 0–30; the loop ends when the shift reaches the sign bit.
        while (keyFlag > 0) {
            if ((pendingKeys & keyFlag) != 0) {
                int commandIndex = -1;
                // Logical bits 15 and 16 first go to onCommand with the first active command in
                // group 0 or 1, which is -1 when none matches, and that index is also matched
                // against command-tagged queue entries.
                if (keyFlag == 32768) {
                    commandIndex = commandIndexOf(0);
                    this.onCommand(commandIndex);
                }
                if (keyFlag == 65536) {
                    commandIndex = commandIndexOf(1);
                    this.onCommand(commandIndex);
                }
                if (originalState != 0) {
                    dispatchQueued(keyFlag, commandIndex, true);
                }
                // Clearing the bit after handling means each press is dispatched exactly once.
                pendingKeys &= ~keyFlag;
            }
            keyFlag <<= 1;
        }
        keyFlag = 1;
        // Held bits are offered as repeats every tick whatever the state; handleRepeat itself acts
        // only in state 2.
        while (keyFlag > 0) {
            if ((heldKeys & keyFlag) != 0) {
                dispatchQueued(keyFlag, -1, false);
            }
            keyFlag <<= 1;
        }
        // Smooth scrolling: each tick moves textScrollPosition by repeatStep toward 0 without
        // overshooting and reports action 5 or 4 with textCode. Example: position 10 with step 4
        // becomes 6, 2, then 0 over three ticks.
        if (this.textScrollPosition > 0) {
            this.textScrollPosition -= repeatStep;
            if (this.textScrollPosition < 0) {
                this.textScrollPosition = 0;
            }
            onAction(5, this.textCode, 0);
        }
        if (this.textScrollPosition < 0) {
            this.textScrollPosition += repeatStep;
            if (this.textScrollPosition > 0) {
                this.textScrollPosition = 0;
            }
            onAction(4, this.textCode, 0);
        }
    }

    /**
     * Scans the table from newest entry to oldest and stops as soon as a handler changes state, so
     * a menu closed by one action gets none of the rest. An entry matches the command-tagged
     * commandIndex (only when 0 or more) or the key-tagged keyFlag.
     */
    private void dispatchQueued(int keyFlag, int commandIndex, boolean allowBlocked) {
        int originalState = this.state;
        int queueIndex = this.queueCount;
        while (--queueIndex >= 0 && originalState == this.state) {
            boolean matches = false;
            if ((commandIndex >= 0 && (commandIndex | this.commandTag) == this.queuedKeys[queueIndex]) || (keyFlag | this.keyTag) == this.queuedKeys[queueIndex]) {
                matches = true;
            }
            if (!matches) {
                continue;
            }
            int action = this.queuedActions[queueIndex];
            if (this.repeatBlocked[action]) {
                continue;
            }
            if (allowBlocked) {
                this.handleAction(action);
            } else {
                this.handleRepeat(action);
            }
        }
    }

    /**
     * Repeats a held scroll key in text mode once repeatCooldown has run out and scrollFlags
     * allows that direction. With scrollMode 0 it jumps a whole step and waits repeatStep before
     * the next repeat. Otherwise it moves scrollOffset and textScrollPosition by the same amount,
     * leaving the drawn position unchanged, and tick then eases textScrollPosition back to 0 so
     * the text glides; step 12 with repeatStep 3 takes four ticks.
     */
    private void handleRepeat(int action) {
        switch (action) {
            case 4:
                if (this.state != 2 || this.repeatCooldown > 0 || (this.scrollFlags() & 1) <= 0) {
                    return;
                }
                if (scrollMode == 0) {
                    this.scrollOffset -= scrollStep;
                    repeatCooldown += repeatStep;
                    onAction(4, textCode, 0);
                    return;
                }
                // A new step starts only when the previous one has at most repeatStep left to
                // play, so steps do not pile up.
                if (this.textScrollPosition >= -repeatStep) {
                    this.scrollOffset -= scrollStep;
                    this.textScrollPosition -= scrollStep;
                    return;
                }
                return;
            case 5:
                if (this.state != 2 || this.repeatCooldown > 0 || (this.scrollFlags() & 2) <= 0) {
                    return;
                }
                if (scrollMode == 0) {
                    this.scrollOffset += scrollStep;
                    repeatCooldown += repeatStep;
                    onAction(5, this.textCode, 0);
                    return;
                }
                if (this.textScrollPosition <= repeatStep) {
                    this.scrollOffset += scrollStep;
                    this.textScrollPosition += scrollStep;
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Handles one press and reports it through onAction(action, code, value): 0 and 1 move the
     * menu selection and report menuCommandBase with the new index, 2 reports the current index, 3
     * reports menuCommandBase with 0, 4 and 5 scroll text, 6 reports textCode. Any other number
     * skips every case and is reported with 0 and 0 in any state.
     */
    private void handleAction(int action) {
        int index = 0;
        int code = 0;
        switch (action) {
            case 0:
                if (this.state != 1) {
                    return;
                }
                --this.selectedIndex;
                if (this.selectedIndex < 0) {
                    if (this.wrapAround) {
                        this.selectedIndex = this.itemCount - 1;
                    } else {
                        // Without wrapping the selection stays at the end and action becomes -1,
                        // so nothing is reported and the action is not blocked.
                        this.selectedIndex = 0;
                        action = -1;
                    }
                }
                index = this.selectedIndex;
                code = this.menuCommandBase;
                break;
            case 1:
                if (this.state != 1) {
                    return;
                }
                ++this.selectedIndex;
                if (this.selectedIndex >= this.itemCount) {
                    if (this.wrapAround) {
                        this.selectedIndex = 0;
                    } else {
                        this.selectedIndex = this.itemCount - 1;
                        action = -1;
                    }
                }
                index = this.selectedIndex;
                code = this.menuCommandBase;
                break;
            case 2:
                if (this.state != 1) {
                    return;
                }
                index = this.selectedIndex;
                code = this.menuCommandBase;
                break;
            case 3:
                if (this.state != 1) {
                    return;
                }
                code = this.menuCommandBase;
                break;
            case 4:
                if (this.state != 2) {
                    return;
                }
                if ((this.scrollFlags() & 1) > 0) {
                    // A press moves a full step only when no smooth scroll is running, and sets
                    // repeatCooldown to repeatDelay so a held key waits that long before
                    // repeating; the press is reported either way.
                    if (this.textScrollPosition == 0) {
                        this.scrollOffset -= this.scrollStep;
                        this.repeatCooldown = this.repeatDelay;
                    }
                } else {
                    return;
                }
                break;
            case 5:
                if (this.state != 2) {
                    return;
                }
                if ((this.scrollFlags() & 2) > 0) {
                    if (this.textScrollPosition == 0) {
                        this.scrollOffset += this.scrollStep;
                        this.repeatCooldown = this.repeatDelay;
                    }
                } else {
                    return;
                }
                break;
            case 6:
                if (this.state != 2) {
                    return;
                }
                code = this.textCode;
                break;
        }
        // Marking the action keeps other keys for it from firing again until the next tick.
        if (action >= 0) {
            this.onAction(action, code, index);
            this.repeatBlocked[action] = true;
        }
    }

    public abstract void onAction(int action, int code, int value);

    /**
     * Reads count length-prefixed sound blocks into consecutive slots from startIndex. The sounds
     * array is sized from soundIds.length only on first use, while soundCount is reset to that
     * length on every call and bounds the ids playSound accepts.
     */
    public final void readSounds(DataInputStream dataInputStream, int[] soundIds, int startIndex, int count) throws IOException {
        this.soundCount = soundIds.length;
        if (this.sounds == null) {
            this.sounds = new Sound[this.soundCount];
        }
        int index = startIndex;

        while (--count >= 0) {
            this.sounds[index] = new Sound(this.readBytes(dataInputStream), 1);
            ++index;
        }
    }

    public final void loadSoundFile(String filename, int[] soundIds) throws IOException {
        DataInputStream stream = openResource(filename);
        this.readSounds(stream, soundIds, 0, soundIds.length);
        stream.close();
    }

    protected final void playSound(int soundid, int loop) {
        // Ignores the request only when the same sound is already marked playing and neither the
        // current nor the new loop count is above 0; otherwise selectSound stops the current sound
        // and this one starts.
        if (this.currentSoundId != soundid || !this.soundPlaying || this.currentSoundLoops > 0 || loop > 0) {
            if (soundid >= 0 && soundid < this.soundCount) {
                this.selectSound(soundid, loop);
                if (this.currentSound == null) {
                    return;
                }
                this.startSound();
            }
        }
    }

    public final void selectSound(int soundid, int loop) {
        if (this.sounds == null) {
            return;
        }
        if (soundid >= 0 && soundid < this.soundCount) {
            stopAndClearSound();
            this.currentSound = this.sounds[soundid];
            this.currentSoundId = soundid;
            this.currentSoundLoops = loop;
        }
    }

    protected final void startSound() {
        if (this.volume != 0 && this.currentSound != null) {
            // A failed play is swallowed and leaves soundPlaying false.
            try {
                this.currentSound.play(this.currentSoundLoops);
                this.soundPlaying = true;
            } catch (Exception exception) {
            }

        }
    }

    public final void stopAndClearSound() {
        if (this.currentSound == null) {
            return;
        }
        stopSound();
        this.currentSound = null;
        this.currentSoundId = -1;
    }

    protected final void stopSound() {
        if (this.currentSound == null) {
            return;
        }
        this.soundPlaying = false;
        this.currentSound.stop();
    }

    public final void vibrate(int duration) {
        if (!this.vibrationEnabled) {
            return;
        }
        try {
            // Frequency 20 and the given duration go straight to DeviceControl; any exception is
            // swallowed.
            DeviceControl.startVibra(20, duration);
        } catch (Exception exception) {
        }
    }

    public void hideNotify() {
        // Clearing keys on both hide and show means no key state from before the switch is acted
        // on afterwards.
        this.clearKeys();
        this.onPause();
        this.paused = true;
    }

    public void showNotify() {
        // paused is cleared before onResume so input is accepted from the moment the subclass
        // resumes.
        this.paused = false;
        this.clearKeys();
        this.onResume();
    }

    public abstract void onPause();

    public abstract void onResume();

    public void keyPressed(int key) {
        // While paused, presses are dropped; a code not in keyCodes maps to 0 and changes nothing.
        if (this.paused) {
            return;
        }
        int bit = keyToBits(key);
        this.heldKeys |= bit;
        this.pressedKeys |= bit;
        this.pendingKeys |= bit;
        DeviceControl.setLights(0, 100);
    }

    public void keyReleased(int key) {
        // Release is not gated by paused, so a held bit is cleared in every case.
        int bit = keyToBits(key);
        this.heldKeys &= ~bit;
        DeviceControl.setLights(0, 100);
    }

    // Maps a key code to every logical key bit that includes it
    private static int keyToBits(int keyCode) {
        // Example: code 50 sits at index 2, so codeBit is 0x4; keyBits[2] and keyBits[10] contain
        // it, giving bits 2 and 10, that is 0x404.
        int result = 0;
        int codeIndex = 17;

        while (--codeIndex >= 0) {
            if (keyCode == keyCodes[codeIndex]) {
                int codeBit = 1 << codeIndex;
                int bitIndex = 17;

                while (--bitIndex >= 0) {
                    if ((keyBits[bitIndex] & codeBit) > 0) {
                        result |= 1 << bitIndex;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns the lowest bit still in pressedKeys and clears it, or 0 when none remain; calling it
     * repeatedly drains presses one at a time in bit order.
     */
    public final int takePressedKey() {
        int flag = 1;

        while (this.pressedKeys != 0) {
            if ((this.pressedKeys & flag) > 0) {
                this.pressedKeys &= ~flag;
                return flag;
            }

            flag <<= 1;
        }

        return 0;
    }

    public final void clearKeys() {
        this.pendingKeys = 0;
        this.pressedKeys = 0;
        this.heldKeys = 0;
        this.repeatAction = -1;
    }

    public final void setCommandKeys(int index, int[] commandCodes) {
        // commandCodes[n] is the keyGroups index for command n, read by commandIndexOf for every
        // active command.
        this.commandCodes = commandCodes;
    }

    /**
     * Makes the active set equal to the non-negative entries of commands: active commands 0–30
     * absent from it are deactivated, then each listed command is activated; negative entries are
     * skipped.
     */
    public final void setActiveCommands(int[] commands) {
        int bit = 1;

        int command;
        int idx;
        for (command = 0; bit >= 0; ++command) {
            if ((this.activeMask & bit) > 0) {
                boolean found = false;
                idx = commands.length;

                while (--idx >= 0) {
                    if (commands[idx] == command) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    this.deactivateCommand(command);
                }
            }

            bit <<= 1;
        }

        idx = commands.length;
        while (--idx >= 0) {
            command = commands[idx];
            if (command >= 0) {
                this.activateCommand(command);
            }
        }
    }

    public final void activateCommand(int command) {
        this.activeMask |= 1 << command;
    }

    public final void deactivateCommand(int command) {
        this.activeMask &= ~(1 << command);
    }

    public void commandAction(Command command, Displayable displayable) {
    }

    /**
     * Returns the lowest active command whose code belongs to keyGroup, or -1. Example: active
     * commands 2 and 5 with codes 3 and 0 give 2 for group 1, since keyGroups[3] is 1, and 5 for
     * group 0.
     */
    public final int commandIndexOf(int keyGroup) {
        int bit = 1;

        for (int command = 0; bit >= 0; ++command) {
            if ((this.activeMask & bit) > 0 && (keyGroup == keyGroups[this.commandCodes[command]])) {
                return command;
            }
            bit <<= 1;
        }

        return -1;
    }

    public abstract void onCommand(int command);

    public final void setSequences(int[][] sequences) {
        this.sequenceCount = sequences.length;
        this.sequences = sequences;
        this.sequencePositions = new int[this.sequenceCount];
    }

    // Advances each key sequence; a completed sequence reports action 7
    private void updateSequences(int keys) {
        // A step matches when any pending bit overlaps its mask; a miss resets to step 0 without
        // testing the same keys against step 0. Ticks without pressed keys never get here, so they
        // leave positions unchanged.
        int index = this.sequenceCount;

        while (--index >= 0) {
            int[] sequence = this.sequences[index];
            int position = this.sequencePositions[index];
            if ((keys & sequence[position]) > 0) {
                if (++position == sequence.length) {
                    this.onAction(7, index, keys);
                    this.sequencePositions[index] = 0;
                } else {
                    ++this.sequencePositions[index];
                }
            } else {
                this.sequencePositions[index] = 0;
            }
        }
    }

    public static DataInputStream openResource(String name) {
        // name.getClass() is String's class, so a name without a leading '/' is looked up inside
        // the java/lang package; resource names here must be absolute.
        return new DataInputStream(name.getClass().getResourceAsStream(name));
    }

    /**
     * Skips count length-prefixed blocks by reading and discarding each.
     */
    public final void skipBlocks(DataInputStream dataInputStream, int count) throws IOException {
        while (--count >= 0) {
            this.readBytes(dataInputStream);
        }

    }

    public final Image readImage(DataInputStream dataInputStream) throws IOException {
        byte[] image = this.readBytes(dataInputStream);
        return Image.createImage(image, 0, image.length);
    }

    // Images share a common header; each one stores only the bytes after it
    public final Image[] readImages(DataInputStream dataInputStream) throws IOException {
        // Layout: image count, shared header length, header bytes, then per image its full length
        // and the bytes after the header. Example: header 40 and length 300 copy 40 header bytes
        // and read 260 more.
        int imageCount = dataInputStream.readInt();
        Image[] images = new Image[imageCount];
        int headerLength = dataInputStream.readInt();
        byte[] dataBuffer = new byte[headerLength];
        readFully(dataInputStream, dataBuffer);
        int index = imageCount;

        // The array fills from the last slot down, so the first image stored becomes
        // images[imageCount - 1].
        while (--index >= 0) {
            int dataLength = dataInputStream.readInt();
            int remaining = dataLength - headerLength;
            byte[] imageData = new byte[dataLength];
            System.arraycopy(dataBuffer, 0, imageData, 0, headerLength);
            readBytesAt(dataInputStream, imageData, headerLength, remaining);
            images[index] = Image.createImage(imageData, 0, dataLength);
        }

        return images;
    }

    /**
     * Format: an int count followed by that many readUTF strings.
     */
    public final String[] readStrings(String resourceName) throws IOException {
        DataInputStream dataInputStream = openResource(resourceName);
        int count = dataInputStream.readInt();
        String[] arrayStrings = new String[count];
        int index = 0;

        while (index < count) {
            arrayStrings[index] = dataInputStream.readUTF();
            ++index;
        }

        dataInputStream.close();
        return arrayStrings;
    }

    /**
     * Skips the count and reads strings 0 through index, keeping the last; returns null on a read
     * error.
     */
    public final String readStringAt(String resourceName, int index) {
        String result = null;
        DataInputStream dataInputStream = openResource(resourceName);

        try {
            dataInputStream.readInt();
            for (int remaining = index; remaining >= 0; remaining--) {
                result = dataInputStream.readUTF();
            }
        } catch (IOException ex) {
            result = null;
        }

        try {
            dataInputStream.close();
        } catch (IOException ex) {
        }

        return result;
    }

    /**
     * Block format: an int length followed by that many bytes.
     */
    public final byte[] readBytes(DataInputStream dataInputStream) throws IOException {
        int length = dataInputStream.readInt();
        byte[] byteArray = new byte[length];
        readFully(dataInputStream, byteArray);
        return byteArray;
    }

    public static void readBytesAt(DataInputStream dataInputStream, byte[] dataBuffer, int offset, int length) throws IOException {
        dataInputStream.readFully(dataBuffer, offset, length);
    }

    public static void readFully(DataInputStream dataInputStream, byte[] dataBuffer) throws IOException {
        dataInputStream.readFully(dataBuffer);
    }

    /**
     * Example: replaceWithInt("Lv #", "#", 3) returns "Lv 3".
     */
    public final String replaceWithInt(String text, String target, int value) {
        return replaceAll(text, target, Integer.toString(value));
    }

    /**
     * Each pass rebuilds the string around the first remaining match and searches again from the
     * start, until indexOf finds none.
     */
    public static String replaceAll(String original, String target, String replacement) {
        int index;
        String result = original;

        while ((index = result.indexOf(target)) >= 0) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(result.substring(0, index));
            buffer.append(replacement);
            buffer.append(result.substring(index + target.length()));
            result = buffer.toString();
        }

        return result;
    }

    /**
     * Record IDs start at 1, so index 0 is record 1. Returns null when index is not below the
     * record count or on any error; the store is closed in every case.
     */
    public static byte[] loadRecord(int index) {
        byte[] record = null;
        RecordStore storage = null;

        try {
            storage = RecordStore.openRecordStore("RS", true);
            if (storage.getNumRecords() > index) {
                record = storage.getRecord(index + 1);
            }
        } catch (Exception exception) {
        }

        if (storage != null) {
            try {
                storage.closeRecordStore();
            } catch (Exception exception) {
            }
        }

        collectGarbage();
        return record;
    }

    /**
     * Overwrites record index + 1 when it exists; otherwise appends if the store has room, and the
     * appended record takes the ID the store assigns rather than index + 1. Returns whether either
     * write happened.
     */
    public static boolean saveRecord(int index, byte[] data) {
        boolean saved = false;
        RecordStore storage = null;

        try {
            storage = RecordStore.openRecordStore("RS", true);
            if (storage.getNumRecords() > index) {
                storage.setRecord(index + 1, data, 0, data.length);
                saved = true;
            }

            if (!saved && storage.getSizeAvailable() >= data.length) {
                storage.addRecord(data, 0, data.length);
                saved = true;
            }
        } catch (Exception exception) {
        }

        if (storage != null) {
            try {
                storage.closeRecordStore();
            } catch (Exception exception) {
            }
        }

        collectGarbage();
        return saved;
    }

    /**
     * Measures every label to find menuWidth and counts no gap below the last row. Example: 3
     * items, line height 10 and spacing 4 give pitch 14 and menuHeight 38. Resets the selection to
     * 0 and enters state 1.
     */
    public final void setMenu(int baseCmd, String[] itemLabels, BitmapFont menuFont, int spacing, boolean wrapAround) {
        this.menuCommandBase = baseCmd;
        this.itemLabels = itemLabels;
        this.menuFont = menuFont;
        this.wrapAround = wrapAround;
        this.itemCount = itemLabels.length;
        this.itemWidths = new int[this.itemCount];
        this.menuWidth = 0;

        int index = this.itemCount;
        while (--index >= 0) {
            int itemWidth = menuFont.measureString(itemLabels[index]);
            if (itemWidth > this.menuWidth) {
                this.menuWidth = itemWidth;
            }
            this.itemWidths[index] = itemWidth;
        }

        this.itemSpacing = menuFont.lineHeight + spacing;
        this.menuHeight = this.itemCount * this.itemSpacing - spacing;
        this.selectedIndex = 0;
        this.state = 1;
    }

    public final void hideMenu() {
        this.state = 0;
    }

    /**
     * Returns {x offset inside the menu box, y offset, width, height} for one row: alignMode
     * HCENTER centres the label in menuWidth, RIGHT right-aligns it, any other value keeps x 0.
     * Example: menuWidth 60 and label 40 centred give x 10.
     */
    public final int[] getItemLayout(int itemIndex, int alignMode) {
        int offsetX = 0;
        int[] layout = new int[4];
        switch (alignMode) {
            case Graphics.HCENTER:
                offsetX = (this.menuWidth - this.itemWidths[itemIndex]) >> 1;
                break;
            case Graphics.RIGHT:
                offsetX = this.menuWidth - this.itemWidths[itemIndex];
        }
        layout[0] = offsetX;
        layout[1] = this.itemSpacing * itemIndex;
        layout[2] = this.itemWidths[itemIndex];
        layout[3] = this.menuFont.lineHeight;
        return layout;
    }

    public final void paintMenu(Graphics graphics, int x, int y, int alignMode) {
        // x moves to the box's right edge for RIGHT or its centre for HCENTER, matching the row
        // positions from getItemLayout; TOP is added to the anchor passed to drawString.
        if ((alignMode & Graphics.RIGHT) > 0) x += this.menuWidth;
        else if ((alignMode & Graphics.HCENTER) > 0) x += this.menuWidth >> 1;
        alignMode |= Graphics.TOP;
        int i = 0;
        while (i < this.itemCount) {
            this.menuFont.drawString(graphics, this.itemLabels[i], x, y, alignMode);
            i++;
            y += this.itemSpacing;
        }
    }

    public final void selectItem(String itemName) {
        // Compares by reference, so itemName must be the very String object held in itemLabels.
        // Scans from the last item down to 1; with no match the loop stops at 0 and the first item
        // is selected.
        this.selectedIndex = this.itemLabels.length;

        while (--this.selectedIndex > 0 && itemName != this.itemLabels[this.selectedIndex]) {
        }

    }

    public final void setScrollParams(int scrollMode, int repeatStep, int repeatDelay) {
        this.scrollMode = scrollMode;
        this.repeatStep = repeatStep;
        this.repeatDelay = repeatDelay;
    }

    /**
     * Lays out text into data, which must hold every line entry, and sizes the window to len
     * lines: 4 lines with baseline 12 and line height 10 give 46. textTotalHeight is data[0], the
     * laid-out height; scrolling restarts at the top in state 2.
     */
    public final void setText(int code, String text, int[] data, BitmapFont bitmapfont, int textWidth, int len) {
        this.textCode = code;
        this.text = text;
        this.textFont = bitmapfont;
        this.textLayout = layoutText(bitmapfont, text, textWidth, data, 0);
        this.scrollStep = bitmapfont.baseline;
        this.textWidth = textWidth;
        this.textHeight = (len - 1) * this.scrollStep + bitmapfont.lineHeight;
        this.textTotalHeight = data[0];
        this.scrollOffset = 0;
        this.textScrollPosition = 0;
        this.state = 2;
    }

    public final void paintText(Graphics graphics, int x, int y) {
        graphics.setClip(x, y, this.textWidth, this.textHeight);
        // The text is drawn shifted up by scrollOffset and by any remaining smooth scroll;
        // clipping mode draws lines that are only partly inside the window.
        drawTextLayout(graphics, this.textFont, this.text, this.textLayout, 0, x, y + this.textScrollPosition - this.scrollOffset, true);
    }

    /**
     * Bit 1: the text is scrolled down and can go back up; bit 2: text continues below the window.
     * Example: total 100, window 46, offset 54 give only bit 1.
     */
    public final int scrollFlags() {
        int flags = 0;

        if (this.scrollOffset > 0) {
            flags = 1;
        }

        if (this.scrollOffset + this.textHeight < this.textTotalHeight) {
            flags |= 2;
        }

        return flags;
    }

    public final void hideText() {
        this.state = 0;
    }

    public final void drawTextLines(Graphics g, BitmapFont bitmapfont, String text, int[] data, int x, int y) {
        // Without clipping mode, drawing stops at the first line that would cross the clip bottom.
        drawTextLayout(g, bitmapfont, text, data, 0, x, y, false);
    }

    // Returns the layout index of the first line that did not fit, or -1
    public static int drawTextLayout(Graphics graphics, BitmapFont bitmapfont, String text, int data[], int dataOffset, int x, int y, boolean clipping) {
        // Reads entries of four ints (x offset, y offset, start, length) from dataOffset, treating
        // 0 or less as 1 to skip the height slot. Lines wholly above the clip are skipped. Without
        // clipping, lines cut by the clip top are skipped too and the first line cut by the clip
        // bottom ends drawing, its index returned for a later call's dataOffset; with clipping,
        // drawing ends at the first line starting at or below the clip bottom.
        int clipY = graphics.getClipY();
        int clipHeight = graphics.getClipHeight();
        int resumeIndex = -1;
        int clipBottom = clipHeight + clipY;
        int i = dataOffset;

        while (i < data.length) {
            if (i <= 0) {
                i = 1;
            }

            int lineX = x + data[i++];
            if (lineX < x) {
                // a negative offset marks the end of the layout
                break;
            }
            int lineY = y + data[i++];

            int textBegin = data[i++];
            int textLength = data[i++];
            int lineBottom = lineY + bitmapfont.lineHeight;
            if (lineBottom >= clipY && (clipping || lineY >= clipY)) {
                if (lineY < clipBottom && (clipping || lineBottom < clipBottom)) {
                    bitmapfont.drawSubstring(graphics, text, textBegin, textLength, lineX, lineY, Graphics.TOP | Graphics.LEFT);
                } else {
                    resumeIndex = i - 4;
                    break;
                }
            }
        }

        return resumeIndex;
    }

    /**
     * Looks for name between fromIndex and the next '>', then returns the text after the following
     * '=' up to the next ';'. Example: in "<hal=1;>" it returns "1"; it returns
     * null when name is absent from that tag.
     */
    private static String findAttribute(String text, String name, int fromIndex) {
        String attributeValue = null;
        int tagEnd = text.indexOf(">", fromIndex);
        int attrStart = text.indexOf(name, fromIndex);
        if (attrStart >= 0 && attrStart < tagEnd) {
            attrStart = text.indexOf('=', attrStart);
            attributeValue = text.substring(attrStart + 1, text.indexOf(';', attrStart));
        }
        return attributeValue;
    }

    // Fills result with [height, (x, y, start, length)*, -1], wrapping at textWidth
    public final int[] layoutText(BitmapFont bitmapfont, String text, int textWidth, int result[], int alignMode) {
        // Tracks lineStart, the last non-space character (charBreakPos), the last character before
        // a space (textBreakPos) and the width up to it (breakWidth). When a character pushes
        // lineWidth past textWidth the line is cut after the last word, or before that character
        // when the line has no space. Each cut writes an entry and advances lineY by baseline;
        // alignMode 1 centres and 2 right-aligns by the unused width. result needs four ints per
        // line plus two.
        int i = 1;
        char[] textData = text.toCharArray();
        boolean forceBreak = false;
        boolean lineReady = false;
        boolean textEnded = false;

        int lineStart = 0;
        int lineBreakPoint = 0;
        int textBreakPos = 0;
        int charBreakPos = 0;
        int breakWidth = 0;
        int maxBottom = 0;
        int lineWidth = 0;
        int lineY = 0;
        int charPos = 0;
        do {
            if (forceBreak) {
                forceBreak = false;
                boolean isOverflow = textBreakPos <= lineStart;

                // No break point inside this line: the word is cut just before the character that
                // overflowed.
                if (isOverflow) {
                    textBreakPos = charPos - 1;
                    lineBreakPoint = charPos;
                }

                int offset = 0;
                switch (alignMode) {
                    case 2:
                        offset = textWidth - breakWidth;
                        break;
                    case 1:
                        offset = textWidth - breakWidth >> 1;
                        break;
                }
                result[i++] = offset;
                result[i++] = lineY;
                result[i++] = lineStart;
                result[i++] = 1 + textBreakPos - lineStart;
                lineStart = lineBreakPoint;
                int lineBottomY = lineY + bitmapfont.lineHeight;
                if (lineBottomY > maxBottom) {
                    maxBottom = lineBottomY;
                }

                lineY += bitmapfont.baseline;
                lineReady = true;
                continue;
            }

            if (lineReady) {
                lineReady = false;
                // Restarting the scan at lineStart measures the next line from scratch, including
                // characters already scanned past the cut.
                charPos = lineStart;
                lineWidth = 0;
                breakWidth = 0;
            }

            if (textEnded) {
                result[0] = maxBottom;
                result[i] = -1;
                return result;
            }

            char currentChar = textData[charPos];
            if (lineStart != charPos) {
                lineWidth += bitmapfont.charSpacing;
            }

            // A tag ends any text before it on the line; at the start of a line the three letters
            // after '<' are read, brk adding one more baseline of vertical space and hal setting
            // alignMode for the lines after it, and everything up to '>' is skipped.
            if (currentChar == '<') {
                if (lineStart < charPos) {
                    forceBreak = true;
                    lineBreakPoint = charPos;
                    textBreakPos = charBreakPos;
                    breakWidth = lineWidth;
                    continue;
                }

                String parsedTag = new String(textData, charPos + 1, 3);
                if (parsedTag.equals("brk")) {
                    lineY += bitmapfont.baseline;
                } else if (parsedTag.equals("hal")) {
                    alignMode = parseIntAttribute(text, "hal", charPos);
                }
                while (textData[charPos] != '>') {
                    ++charPos;
                }
                lineStart = charPos + 1;
            } else if (currentChar == ' ') {
                // Records the preceding word's end as the break point once per run of spaces; a
                // space at the start of a line is dropped by moving lineStart past it.
                if (textBreakPos != charBreakPos) {
                    textBreakPos = charBreakPos;
                    breakWidth = lineWidth;
                }

                if (lineStart == charPos) {
                    textBreakPos = ++lineStart;
                } else {
                    lineWidth += bitmapfont.spaceWidth;
                }
            } else {
                charBreakPos = charPos;
                int charWidth = bitmapfont.charWidth(currentChar);
                lineWidth += charWidth;
                if (lineWidth > textWidth) {
                    forceBreak = true;
                    // Example: textWidth 20, letters 5 wide, spacing 1, space 3: in "ab cd" the
                    // letter c brings the width to 21, so "ab" (start 0, length 2) is written and
                    // the next line restarts at the space, which is then dropped.
                    lineBreakPoint = textBreakPos + 1;
                    if (textBreakPos <= lineStart) {
                        breakWidth = lineWidth - charWidth;
                    }
                    continue;
                }
            }

            ++charPos;

            // End of text: the last line is written through forceBreak, then textEnded stores the
            // height in result[0] and the -1 terminator on the following pass.
            if (charPos >= textData.length) {
                forceBreak = true;
                textEnded = true;
                textBreakPos = charBreakPos;
                breakWidth = lineWidth;
            }
        } while (true);
    }

    private int parseIntAttribute(String text, String name, int fromIndex) {
        // Returns 0 when the attribute is absent; a value that is not a number makes
        // Integer.parseInt throw NumberFormatException.
        int value = 0;
        String attributeValue = findAttribute(text, name, fromIndex);
        if (attributeValue != null) {
            value = Integer.parseInt(attributeValue);
        }
        return value;
    }

    public static int randomInt(int limit) {
        // One shared Random is seeded from the clock on first use; negative draws are negated
        // before taking the remainder by limit, and limit 0 returns 0.
        if (random == null) {
            random = new Random(System.currentTimeMillis());
        }

        if (limit == 0) {
            return 0;
        }
        int nextInt = random.nextInt();
        if (nextInt < 0) {
            nextInt = -nextInt;
        }
        return nextInt % limit;
    }

    public static void collectGarbage() {
        System.gc();
    }
}
