/*
 * Pooled game actors that move over a grid of 16-pixel tiles, each driven by a per-tick state
 * machine, collision probes against the level and a frame sequence inherited from LoopCursor.
 * initPool must run first: it stores the level and creates the 32 actors and the per-kind buckets.
 * obtain takes the next free actor, files it in its kind bucket for findAt, and links it into a
 * list sorted by pixelY that paintAll walks so lower actors draw later. release swap-removes an
 * actor so the live ones stay packed at the front of the pool. updateAll runs update on each live
 * actor, which moves, pushes chains of followers and reacts to tile codes, then relinkAll re-sorts
 * the actors that moved.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Actor extends LoopCursor {
    public static final int[] hopOffsetX;
    public static final int[] hopOffsetY;
    /**
     * Offset from pixelX/pixelY to the leading edge of the collision box, per direction, so the
     * box spans x-7..x+6 and y-4..y+4.
     */
    private static final int[] collideOffsetX;
    private static final int[] collideOffsetY;
    /**
     * Unit step per direction: 0 up, 1 right, 2 down, 3 left, so adding 1 (mod 4) turns clockwise
     * and adding 3 turns counter-clockwise.
     */
    public static final int[] dirDeltaX;
    public static final int[] dirDeltaY;

    private static GameScreen level;
    /**
     * Capacity of each kind bucket; obtain does not check it, so live actors of a kind must stay
     * within it.
     */
    private static final int[] poolSizes;
    /**
     * Maps each of the 23 types to its kind bucket: types 0, 1, 6 and 7 are kind 0, types 2 to 5
     * kind 2, types 8 to 10 kind 1, and the rest kind 3.
     */
    private static final int[] kindOfType;
    /**
     * Starting delay, the pixels moved per tick, for types 0 to 10; other types start with 0.
     */
    private static final int[] startTimers;

    /**
     * Live actors occupy pool[0..poolCount), and each actor's poolIndex equals its slot here.
     */
    private static Actor[] pool;
    /**
     * Per-kind arrays of live actors, packed in [0..poolKindCount[k]), with kindSlot giving each
     * actor's position.
     */
    private static Actor[][] poolByKind;
    private static int poolCount;
    private static int[] poolKindCount;
    /**
     * Head of the doubly linked draw list, in ascending pixelY; equal values keep insertion order.
     */
    public static Actor listHead;
    public static PointTween overlay;

    public int type;
    public int kind;
    public int poolIndex;
    public int kindSlot;
    public int state;
    public int tickCount;
    /**
     * Pixel position of the actor's centre; the tile is pixel / 16.
     */
    public int pixelX;
    public int pixelY;
    public int dir;
    public int facing;
    /**
     * Pixels moved per tick, passed as the step size to both advance overloads.
     */
    public int delay;
    /**
     * Set by moveBy and place, cleared by relinkAll; while set, the actor is re-sorted and
     * nearCount cannot grow.
     */
    public boolean dirty;
    public int tileCode;
    public int tileX;
    public int tileY;
    public int lastTileX;
    public int lastTileY;
    /**
     * Position inside the current tile, 0 to 15, recomputed by updateTile.
     */
    public int subX;
    public int subY;
    /**
     * True while tileCode is 10; such a tile keeps sliding movement going in states 3 and 4.
     */
    public boolean onPlate;
    public boolean visible;
    /**
     * Vertical pixel offset added at draw time, built by summing entries of animSeq.
     */
    private int animOffset;
    private int[] animSeq;
    /**
     * Bit 1 steps animSeq when the frame sequence moved, bit 2 steps it every 100 ms of delta, and
     * bit 4 loops it instead of stopping.
     */
    private int animFlags;
    private int animCountdown;
    private int animIndex;
    /**
     * Direction requested for this tick, -1 for none; update clears it at the end, so it must be
     * set before each call.
     */
    public int pendingDir;
    /**
     * Pixels still to travel in the current step; push adds 16 per tile and moveBy subtracts what
     * was moved.
     */
    public int stepProgress;
    /**
     * Kind-1 actor being pushed ahead; moveBy drags it along, and it may have a follower of its
     * own.
     */
    private Actor follower;
    /**
     * Tween that, while set, overrides the pixel position each tick until it finishes and the
     * actor is released.
     */
    public PointTween carried;
    public boolean locked;
    public boolean highlighted;
    public boolean hasTarget;
    public Actor prev;
    public Actor next;
    /**
     * Ticks spent in the same tile, and consecutive ticks resting near the tile centre; both reset
     * when tileCode changes.
     */
    public int stillCount;
    public int nearCount;

    /**
     * Sprite slot per type; loadSprite shares one Sprite among all types with the same slot.
     */
    private static final int[] typeSlot;
    private static final int[][] frameIndexTable;
    private static final boolean[][] frameFlipTable;
    public static Sprite[] spriteByType;
    public static Sprite largeSprite;
    public static Image shadowImage;
    /**
     * First frame of each type within its sprite, added before the sequence frame and baseFrame.
     */
    private static final int[] drawOffsets;
    private static final byte[][] modeFrames;
    private static final byte[] seqStep;
    private static final byte[] seqCycle;
    private static final byte[] deathFrames;
    private static final byte[] hitFrames;
    private static final byte[] goalFrames;
    private static final byte[] spawnFrames;
    private static final byte[] pushFrames;
    private static final byte[] fallFrames;
    private static final byte[] dashFrames;
    private static final byte[] bounceFrames;
    private static final byte[] warpFrames;
    private static final int[] shakeDelays;
    private static final int[] spinFrames;
    private static final int[] walkDelays;
    private static final int[] turnDelays;

    private Actor(int poolIndex) {
        this.poolIndex = poolIndex;
    }

    /**
     * Resets all per-use state so a recycled pool actor carries nothing from its last life;
     * setState at the end also notifies the level.
     */
    private void setType(int newType) {
        type = newType;
        kind = kindOfType[newType];
        pendingDir = -1;
        stepProgress = 0;
        onPlate = false;
        follower = null;
        carried = null;
        data = null;
        hasTarget = false;
        locked = false;
        highlighted = false;
        delay = 0;
        if (newType < 11) {
            delay = startTimers[newType];
        }
        setState(0);
    }

    /**
     * Centres the actor on the tile: tile (2, 3) gives pixel (40, 56) and sub position (8, 8).
     */
    private void snapToTile(int tx, int ty) {
        pixelX = tx * 16 + 8;
        pixelY = ty * 16 + 8;
        subX = 8;
        subY = 8;
    }

    /**
     * A changed tile code restarts the dwell counters that updateTile's tile rules check.
     */
    private void setTileCode(int code) {
        tileCode = code;
        onPlate = tileCode == 10;
        nearCount = stillCount = 0;
    }

    /**
     * lastTile is set equal to the tile so the first updateTile does not report a cell change, and
     * dirty makes relinkAll move the actor to its sorted place.
     */
    public final void place(int tx, int ty, int face) {
        snapToTile(tx, ty);
        dir = facing = face;
        tileX = lastTileX = tx;
        tileY = lastTileY = ty;
        setTileCode(level.tileCodeAt(tx, ty));
        dirty = true;
        stepProgress = 0;
        setState(0);
    }

    /**
     * Runs one tick: the state switch decides movement, then chase checks, the tween, tile rules,
     * animation and end-of-sequence transitions follow. Branches that change state and call update
     * again return right away so this tail runs once per tick.
     */
    private void update(int delta) {
        tickCount++;
        boolean isPlayer = this == level.playerActor;

        switch (state) {
            case 0:
                // Type 1 leaves state 0 at once; the player type 0 leaves only after more than 50
                // idle ticks. Both then continue into case 1.
                if (type == 1 || (type == 0 && isPlayer && tickCount > 50)) {
                    setState(1);
                }
                // fall through
            case 1:
                // A step in progress keeps going in its own direction, and non-player kind-2
                // actors other than type 5 always keep walking.
                if (stepProgress > 0) {
                    pendingDir = dir;
                }
                if (!isPlayer && kind == 2 && type != 5) {
                    pendingDir = dir;
                }
                // Starting the move in the same tick avoids a one-tick pause between input and
                // motion.
                if (pendingDir != -1) {
                    dir = facing = pendingDir;
                    setState(2);
                    update(delta);
                    return;
                }
                break;

            case 2:
                // On a plate tile a type-0 actor is aimed at the distance to the far edge minus 8;
                // moving right from subX 3 that is 13 - 8 = 5 pixels, ending at subX 8.
                if (onPlate && type == 0) {
                    stepProgress = distanceToEdge(dir) - 8;
                    setState(3);
                    update(delta);
                    return;
                }
                // The player only turns or stops at step boundaries, when stepProgress has run
                // out.
                if (isPlayer && stepProgress == 0) {
                    if (pendingDir == -1) {
                        setState(0);
                        break;
                    }
                    if (pendingDir != dir) {
                        dir = facing = pendingDir;
                        setState(2);
                    }
                }
                // advance returns true when the move went ahead, sideways slides and push starts
                // included. It can leave stepProgress negative after a shortened move, hence the
                // clamp.
                boolean blocked = advance(delay, true);
                if (stepProgress < 0) {
                    stepProgress = 0;
                }
                // Only a non-player whose move did not go ahead turns here: type 2 turns
                // clockwise, type 3 counter-clockwise, type 4 reverses, and other types keep their
                // direction.
                if (isPlayer || blocked) {
                    break;
                }
                switch (type) {
                    default:
                        break;

                    case 2:
                        dir += 1;
                        break;

                    case 3:
                        dir += 3;
                        break;

                    case 4:
                        dir += 2;
                }
                if (dir > 3) {
                    dir -= 4;
                }
                facing = dir;
                setState(2);
                break;

            case 3:
            case 4:
                // Kind-1 actors move a full tile at a time; the three-argument advance returns
                // true once the remaining step is used up. On a plate, a next cell that probes
                // free (outcome 0) adds another tile instead.
                if (kind == 1) {
                    blocked = advance(delay, onPlate, 0);
                    if (blocked) {
                        stepProgress = 0;
                        setState(0);
                    }
                } else {
                    // The player may face a new direction here without changing the movement
                    // direction; state 4 marks facing that differs from dir.
                    if (isPlayer) {
                        if (pendingDir == -1) {
                            setState(3);
                        } else if (pendingDir == dir) {
                            facing = pendingDir;
                            setState(3);
                        } else if (pendingDir != facing) {
                            facing = pendingDir;
                            setState(4);
                        }
                    }
                    // Sliding continues while on a plate or with distance left. When a step ends
                    // on a plate, 16 more pixels are queued, and a failed move ends the slide.
                    if (onPlate || stepProgress != 0) {
                        blocked = advance(delay, false);
                        if (blocked) {
                            if (stepProgress <= 0) {
                                if (onPlate) {
                                    stepProgress += 16;
                                } else {
                                    stepProgress = 0;
                                }
                            }
                        } else {
                            stepProgress = 0;
                            setState(0);
                        }
                    } else {
                        setState(0);
                    }
                }
                break;

            // State 10 holds the actor against an obstacle; the player must keep pressing the same
            // direction or it drops back to idle.
            case 10: {
                if (isPlayer && pendingDir != dir) {
                    setState(0);
                    break;
                }
                // Outcome 1 is a wall, 2 reports a blocked push after two ticks, 4 starts a push
                // after two ticks, and 0 or 3 mean the way is clear again.
                int blocker = probe(dir, delay, 0) & 7;
                switch (blocker) {
                    case 1:
                        if (this == level.playerActor) {
                            if (dir == 0) {
                                level.notifyCell(this, 2, tileX, tileY);
                            }
                        } else {
                            setState(2);
                        }
                        break;

                    case 2:
                        if (tickCount >= 2) {
                            setState(0);
                            level.notifyBlocked(tileX, tileY, dir);
                        }
                        break;

                    case 4:
                        if (tickCount >= 2) {
                            push(dir);
                            setState(11);
                            update(delta);
                            return;
                        }
                        break;

                    case 0:
                    case 3:
                        setState(2);
                        break;
                }
                break;
            }

            case 11: {
                // A non-player always keeps pushing, and the player only while holding the same
                // direction. Without that input the push ends at the next tile boundary, when
                // stepProgress reaches 0.
                boolean permissive = !isPlayer || pendingDir == dir;
                // Passing 4 as the push target lets the push carry on into the next tile when that
                // cell again probes as pushable.
                boolean done = (!permissive && stepProgress == 0) ? true : advance(delay, permissive, 4);
                if (done) {
                    stepProgress = 0;
                    // follower is expected to have been set by the push that entered state 11.
                    follower.stop();
                    follower = null;
                    setState(2);
                }
                break;
            }
        }

        // Uses the Manhattan pixel distance to startActor for queueChase. Being within 10 pixels
        // on both axes, such as dx 6 and dy 9, sends a live startActor to state 91.
        if (kind == 2 && state < 90 && this != level.playerActor) {
            Actor start = level.startActor;
            int dx = start.pixelX - pixelX;
            if (dx < 0) {
                dx = -dx;
            }
            int dy = start.pixelY - pixelY;
            if (dy < 0) {
                dy = -dy;
            }
            if (type != 5) {
                level.queueChase(this, dx + dy);
            }
            if (start.state < 90 && dx <= 10 && dy <= 10) {
                start.setState(91);
            }
        }

        // release may run here; updateAll then sees the slot change and updates the actor swapped
        // into it.
        if (carried != null) {
            carried.advance(delta);
            pixelX = carried.currentX;
            pixelY = carried.currentY;
            if (carried.finished) {
                release(this);
            }
        }

        updateTile();
        boolean moved = super.step(delta);

        // animSeq advances on a 100 ms timer when bit 2 is set, otherwise on each moved frame when
        // bit 1 is set. At the end it wraps if bit 4 is set, or all flags clear.
        int delayUsed = 0;
        if ((animFlags & 2) > 0) {
            animCountdown -= delta;
            if (animCountdown <= 0) {
                delayUsed = 1;
                animCountdown += 100;
            }
        } else if (moved && (animFlags & 1) > 0) {
            delayUsed = 1;
        }
        if (delayUsed != 0) {
            animOffset += animSeq[animIndex];
            animIndex++;
            if (animIndex >= animSeq.length) {
                if ((animFlags & 4) > 0) {
                    animIndex = 0;
                } else {
                    animFlags = 0;
                }
            }
        }
        // loops counts completed passes of the frame sequence, so these one-shot sequences lead to
        // their follow-up state or removal after one pass.
        if (loops > 0) {
            switch (state) {
                case 90:
                case 91:
                    setState(92);
                    break;

                case 93:
                case 94:
                    release(this);
                    break;

                case 95:
                    setState(96);
                    break;
            }
        }
        if (isPlayer) {
            level.flushPending();
        }
        pendingDir = -1;
    }

    /**
     * Moves base pixels along dir and returns true when the step ran out and was not extended. If
     * stepProgress 3 and base 5, it moves 3 and returns true. If the remaining step ends and the
     * next cell probes as pushTarget, push adds 16 and motion continues.
     */
    private boolean advance(int base, boolean permissive, int pushTarget) {
        boolean blocked = false;
        boolean skip = false;

        // With an exact fit the move happens first, so stepProgress is 0 when the extension check
        // below runs.
        if (stepProgress == base) {
            moveBy(dir, base);
            skip = true;
        }
        if (stepProgress < base) {
            blocked = true;
            if (permissive) {
                int probed = probe(dir, base, 1) & 7;
                if (probed == pushTarget) {
                    blocked = false;
                    push(dir);
                }
            }
            if (blocked) {
                base = stepProgress;
            }
        }
        if (!skip) {
            moveBy(dir, base);
        }
        return blocked;
    }

    /**
     * Moves up to base pixels with pixel collision and returns false only when the move is
     * refused. A blocked move snaps the collision edge flush with the current tile, then may slide
     * 1 pixel sideways or switch to state 10.
     */
    private boolean advance(int base, boolean permissive) {
        boolean newCell;
        boolean player = this == level.playerActor;
        boolean proceed = true;

        int result = probe(dir, base, 0);
        newCell = (result & 8) > 0;

        // Keeps the outcome bits and the slide side in bits 8 to 11, dropping the new-cell flag
        // read above.
        result &= 0xF07;
        if (result == 0) {
            int available = distanceToEdge(dir);
            // Next to a tile with code 17 (player) or 11 (type 0), the move stops 1 pixel short of
            // the edge: at subX 13 moving right with base 3, available is 3, so it moves 2 and
            // stays in the tile.
            if (available > 1 && available <= base) {
                int nx = tileX + dirDeltaX[dir];
                int ny = tileY + dirDeltaY[dir];
                int code = level.tileCodeAt(nx, ny);
                boolean stop = (code == 17 && player) || (code == 11 && type == 0);
                if (stop) {
                    base = available - 1;
                    stepProgress = 0;
                }
            }
            moveBy(dir, base);
            if (newCell) {
                level.notifyCell(this, 0, tileX + dirDeltaX[dir], tileY + dirDeltaY[dir]);
            }
        } else {
            // Each case puts the leading collision point on the tile's border pixel; moving up,
            // pixelY becomes tileY * 16 + 4, so pixelY - 4 lies on the tile's top row.
            switch (dir) {
                case 0:
                    pixelY = tileY * 16 - collideOffsetY[0];
                    break;

                case 1:
                    pixelX = (tileX + 1) * 16 - (1 + collideOffsetX[1]);
                    break;

                case 2:
                    pixelY = (tileY + 1) * 16 - (1 + collideOffsetY[2]);
                    break;

                case 3:
                    pixelX = tileX * 16 - collideOffsetX[3];
                    break;
            }
            int side = result >> 8;
            int code = result & 7;
            if (permissive && code == 5) {
                moveBy(side, 1);
            } else if (permissive && (player || code == 4)) {
                setState(10);
            } else {
                proceed = false;
            }
        }

        return proceed;
    }

    /**
     * Pixels needed to cross into the neighbouring tile: moving up from subY 0 takes 1, moving
     * right from subX 0 takes 16.
     */
    private int distanceToEdge(int d) {
        int result = 0;
        switch (d) {
            case 0:
                result = subY + 1;
                break;

            case 1:
                result = 16 - subX;
                break;

            case 2:
                result = 16 - subY;
                break;

            case 3:
                result = subX + 1;
        }
        return result;
    }

    /**
     * Derives tile and sub position from the pixel position, then applies tile-change and
     * tile-code rules. Actors in states 90 and above only get the coordinates.
     */
    private void updateTile() {
        tileX = pixelX / 16;
        tileY = pixelY / 16;
        subX = pixelX - tileX * 16;
        subY = pixelY - tileY * 16;

        if (state >= 90) return;

        // Counts consecutive ticks with the centre inside the 9x9 middle of the tile (sub
        // positions 4 to 12) while not moved since the last relink.
        nearCount = (subX >= 4 && subX <= 12 && subY >= 4 && subY <= 12 && !dirty) ? (nearCount + 1) : 0;

        if (lastTileX == tileX && lastTileY == tileY) {
            stillCount++;
        } else {
            // The level returns the code of the entered tile. The player also selects a kind-3
            // actor on the new tile, unless that actor is highlighted while unlocked flag 0 is
            // off.
            int newCode = level.cellChanged(this, lastTileX, lastTileY, tileX, tileY);
            if (this == level.playerActor) {
                Actor other = findAt(tileX, tileY, 3, null);
                if (other != null && !(other.highlighted && !level.isUnlocked(0))) {
                    level.select(other);
                }
            }
            setTileCode(newCode);
            lastTileX = tileX;
            lastTileY = tileY;
        }
        // cached holds a tile code to write back after the switch, both into the level and into
        // this actor's tileCode.
        int cached = -1;
        switch (tileCode) {
            default:
                break;

            case 1:
            case 2:
                // Pickups fire only for the player resting near the tile centre in state 0 or 1.
                if (this == level.playerActor && nearCount > 0 && (state == 0 || state == 1)) {
                    level.onPickup(tileCode, tileX, tileY);
                }
                break;

            // Code 8 becomes 9 and code 9 becomes 17 under a resting type 9, or under type 0 after
            // 10 ticks on the tile.
            case 8:
                if (type == 9 && state == 0 || type == 0 && stillCount >= 10) {
                    cached = 9;
                }
                break;

            case 9:
                if (type == 9 && state == 0 || type == 0 && stillCount >= 10) {
                    cached = 17;
                }
                break;

            case 11:
                if (kind == 1 && state == 0) {
                    if (type == 8) {
                        setState(93);
                    } else if (type == 10) {
                        level.setTile(tileX, tileY, 0);
                        setState(94);
                    }
                } else if (type == 0) {
                    if (state <= 90) {
                        setState(91);
                    }
                }
                break;

            // A resting kind-1 actor on code 17 is removed, reported through onGoal, and leaves
            // code 10, 3 or 4 by type. Other live types 0, 2 and 3 are centred and put in state
            // 90.
            case 17:
                if (kind == 1 && state == 0) {
                    release(this);
                    level.onGoal();
                    cached = type == 10 ? 10 : (type == 8 ? 3 : 4);
                    level.clearTile(tileX, tileY);
                } else if (state < 90) {
                    if (type == 0 || type == 2 || type == 3) {
                        snapToTile(tileX, tileY);
                        setState(90);
                    }
                    if (type == 0) {
                        level.clearTile(tileX, tileY);
                    }
                }
                break;
        }
        if (cached >= 0) {
            level.setTile(tileX, tileY, cached);
            setTileCode(cached);
        }
    }

    /**
     * Queues one tile (16 pixels) of movement in direction d. It finds the kind-1 actor in the
     * next cell once, keeps it as follower, and pushes it the same way, so a chain of followers
     * forms recursively.
     */
    private void push(int d) {
        int nx = tileX + dirDeltaX[d];
        int ny = tileY + dirDeltaY[d];
        level.notifyCell(this, 0, nx, ny);

        if (follower == null) {
            follower = findAt(nx, ny, 1, this);
        }
        if (follower != null) {
            follower.push(d);
            follower.setState(12);
        }
        dir = d;
        stepProgress += 16;
    }

    /**
     * Followers move by the same amount and refresh their tiles at once, so the whole chain stays
     * in step with the pusher.
     */
    private void moveBy(int d, int amount) {
        pixelX += dirDeltaX[d] * amount;
        pixelY += dirDeltaY[d] * amount;
        if (follower != null) {
            follower.moveBy(d, amount);
            follower.updateTile();
        }
        stepProgress -= amount;
        dirty = true;
    }

    /**
     * Ends the push for the whole follower chain; each actor on a plate stays in sliding state 3.
     */
    private void stop() {
        if (follower != null) {
            follower.stop();
            follower = null;
        }
        stepProgress = 0;
        setState(onPlate ? 3 : 0);
    }

    // Result: low 3 bits hold the cell outcome, bit 3 marks a move into a new cell,
    // and bits 8 and up hold the side direction to slide towards (outcome 5).
    private int probe(int d, int distance, int depth) {
        // Bit 3 is set only when the leading edge enters a new cell and no slide or block applies.
        // Kind-1 actors check whole cells and ignore distance, which is why callers can pass -1.
        int mx;
        int my;
        int nx;
        int ny;
        int cx;
        int cy;
        int fromX;
        int fromY;
        int cmpX;
        int cmpY;
        int toX;
        int toY;
        int sideA;
        int outcome;
        int code;

        if (kind == 1) {
            mx = tileX + dirDeltaX[d];
            my = tileY + dirDeltaY[d];
            if (!level.canLeave(tileX, tileY, d)) {
                return 1;
            }
            return checkCell(d, mx, my, depth) | 8;
        }

        outcome = 0;

        mx = dirDeltaX[d] * distance;
        my = dirDeltaY[d] * distance;
        nx = subX + mx;
        ny = subY + my;
        // Leaving the tile in sub coordinates first asks the level about the adjacent cell; a code
        // of 1 blocks before any corner checks.
        if (nx < 0 || nx >= 16 || ny < 0 || ny >= 16) {
            cx = tileX + dirDeltaX[d];
            cy = tileY + dirDeltaY[d];
            code = level.canEnter(this, cx, cy, d, onPlate);
            if (code == 1) {
                return 1;
            }
        }
        nx = pixelX + collideOffsetX[d];
        ny = pixelY + collideOffsetY[d];
        fromX = nx / 16;
        fromY = ny / 16;
        cmpX = nx + mx;
        cmpY = ny + my;
        toX = cmpX / 16;
        toY = cmpY / 16;
        // Integer division rounds toward zero, so -3 / 16 gives 0; negative coordinates are forced
        // to cell -1 to stay off grid.
        if (cmpX < 0) {
            toX = -1;
        }
        if (cmpY < 0) {
            toY = -1;
        }
        if (fromX != toX || fromY != toY) {
            if (!level.canLeave(fromX, fromY, d)) {
                return 1;
            }

            // sideA is the counter-clockwise neighbour of d and sideB the clockwise one; their
            // offsets give the two corners of the leading edge. Moving up, those are pixelX - 7
            // and pixelX + 6.
            sideA = d - 1;
            if (sideA < 0) {
                sideA = 3;
            }
            int sideB = d + 1;
            if (sideB > 3) {
                sideB = 0;
            }

            int sideAX = (cmpX + collideOffsetX[sideA]) / 16;
            int sideAY = (cmpY + collideOffsetY[sideA]) / 16;
            int sideBX = (cmpX + collideOffsetX[sideB]) / 16;
            int sideBY = (cmpY + collideOffsetY[sideB]) / 16;
            if (toX < 0) {
                sideBX = -1;
                sideAX = -1;
            }
            if (toY < 0) {
                sideBY = -1;
                sideAY = -1;
            }

            boolean singleTarget = (sideBX == sideAX && sideBY == sideAY);
            int codeA = checkCell(d, sideAX, sideAY, depth);
            int codeB = singleTarget ? codeA : checkCell(d, sideBX, sideBY, depth);

            boolean hitA = false;
            boolean hitB = false;
            boolean edge = false;

            // Both corners pushable: a push (4) is allowed only if both corners share the same
            // tile sum at the current position. Otherwise the edge rule below picks a slide side.
            if (codeA == 4 && codeB == 4) {
                code = (pixelX + collideOffsetX[sideA]) / 16 + (pixelY + collideOffsetY[sideA]) / 16
                        - ((pixelX + collideOffsetX[sideB]) / 16 + (pixelY + collideOffsetY[sideB]) / 16);
                if (code == 0) {
                    outcome = 4;
                } else {
                    edge = true;
                }
            } else if (codeA == codeB) {
                outcome = codeA;
                if (!singleTarget && outcome == 0) {
                    int tileA = level.tileCodeAt(sideAX, sideAY);
                    int tileB = level.tileCodeAt(sideBX, sideBY);
                    if (tileA == 31) {
                        hitA = true;
                    } else if (tileB == 31) {
                        hitB = true;
                    }
                }
                if (outcome == 3) {
                    outcome = 0;
                }
            } else if ((codeA == 0 || codeA == 2) && codeB == 1) {
                hitA = true;
            } else if (codeA == 1 && (codeB == 0 || codeB == 2)) {
                hitB = true;
            } else if ((codeA == 4 || codeA == 1) && codeB == 3) {
                hitA = true;
            } else if (codeA == 3 && (codeB == 4 || codeB == 1)) {
                hitB = true;
            } else if (codeA == 4 || codeB == 4) {
                edge = true;
            }

            // Picks the side that moves the centre toward the tile centre. Moving up (dx 0, dy -1)
            // at subX 12 gives -4 < 0, so it slides toward sideA, which is left.
            if (edge) {
                mx = subX - 8;
                my = subY - 8;
                if (mx * dirDeltaY[d] - my * dirDeltaX[d] < 0) {
                    hitA = true;
                } else {
                    hitB = true;
                }
            }
            if (hitA || hitB) {
                boolean blockedByPlayer = false;
                // A type-0 actor facing a type-1 actor in the target cell is blocked outright
                // instead of sliding.
                if (type == 0) {
                    Actor other = findAt(toX, toY, 0, this);
                    if (other != null && other.type == 1) {
                        blockedByPlayer = true;
                    }
                }
                if (blockedByPlayer) {
                    hitA = false;
                    hitB = false;
                    outcome = 1;
                }
            }
            if (hitA) {
                // The slide is refused on a plate when the other corner's blocked cell is the
                // target cell, and also when a 1-pixel probe toward that side is not free.
                if (onPlate && sideBX == toX && sideBY == toY && codeB == 1) {
                    outcome = 1;
                } else if ((probe(sideA, 1, -1) & 7) != 0) {
                    outcome = 1;
                } else {
                    outcome = 5 | (sideA << 8);
                }
            } else if (hitB) {
                if (onPlate && sideAX == toX && sideAY == toY && codeA == 1) {
                    outcome = 1;
                } else if ((probe(sideB, 1, -1) & 7) != 0) {
                    outcome = 1;
                } else {
                    outcome = 5 | (sideB << 8);
                }
            } else {
                outcome |= 8;
            }
        }
        return outcome;
    }

    /**
     * Combines the level's answer with actor rules to give 0 free, 1 blocked, 4 pushable, or what
     * the level or a pushed actor reports. depth limits how many resting actors can be pushed in a
     * line.
     */
    private int checkCell(int d, int cx, int cy, int depth) {
        int code = level.canEnter(this, cx, cy, d, onPlate);
        if (code == 0 && kind == 1) {
            // A kind-1 actor cannot leave code 17 at all, nor codes 8 or 9 when type 9, nor code
            // 11 when type 8 or 10.
            switch (tileCode) {
                case 8:
                case 9:
                    if (type == 9) {
                        code = 1;
                    }
                    break;

                case 11:
                    if (type == 8 || type == 10) {
                        code = 1;
                    }
                    break;

                case 17:
                    code = 1;
                    break;
            }
        }
        if (code == 0 && kind == 1) {
            Actor pad = findAt(cx, cy, 3, this);
            if (pad != null) {
                if (level.tileCodeAt(cx, cy) != 17) {
                    code = 1;
                }
            }
        }
        if (code == 0) {
            Actor blocker = findAt(cx, cy, 2, this);
            // A kind-2 actor in the cell blocks kind-1 movers, and type 5 blocks everyone.
            if (blocker != null && (kind == 1 || blocker.type == 5)) {
                code = 1;
            }
        }
        if (code == 0) {
            Actor heavy = findAt(cx, cy, 0, this);
            // A kind-0 actor in the cell blocks all movers except kind 2, which is blocked only by
            // type 1.
            if (heavy != null && (kind != 2 || heavy.type == 1)) {
                code = 1;
            }
        }
        if (code == 0 || code == 3) {
            Actor obstacle = findAt(cx, cy, 1, this);
            if (obstacle != null) {
                boolean block = false;
                // An obstacle already sliding away in the same direction is ignored, unless it is
                // this actor's follower.
                if (obstacle == follower || obstacle.state != 3 || obstacle.dir != d || obstacle.stepProgress <= 0) {
                    // Pushing needs the pusher off a plate or type 3. Type 0 cannot push type 9
                    // until unlocked flag 1 is on.
                    if ((!onPlate || type == 3) && (type != 0 || obstacle.type != 9 || level.isUnlocked(1))) {
                        if (obstacle == follower && (!obstacle.onPlate || type == 3)) {
                            block = true;
                        } else if (obstacle.state == 0 && depth < 1 && type != 4) {
                            block = true;
                        } else {
                            code = 1;
                        }
                    } else {
                        code = 1;
                    }
                }
                if (block) {
                    depth += 1;
                    // The obstacle probes ahead from its own cell; a free or pushable result makes
                    // this cell pushable (4), otherwise its blocking code is passed back.
                    code = obstacle.probe(d, -1, depth) & 7;
                    if (code == 0 || code == 4) {
                        code = 4;
                    }
                }
            }
        }
        return code;
    }

    /**
     * Kinds 0 and 2 also occupy a neighbouring tile when their collision box crosses into it. A
     * moving kind 1 claims the tile its remaining step reaches: subX 8 moving left with
     * stepProgress 10 gives 8 - 10 < 0, so it counts as the tile to the left.
     */
    private boolean isAt(int x, int y) {
        boolean result = false;
        if (tileX == x && tileY == y) {
            result = true;
        } else {
            int ax = tileX;
            int ay = tileY;
            if (kind == 0 || kind == 2) {
                if (ax > x && subX + collideOffsetX[3] < 0) {
                    --ax;
                } else if (ax < x && subX + collideOffsetX[1] >= 16) {
                    ++ax;
                }
                if (ay > y && subY + collideOffsetY[0] < 0) {
                    --ay;
                } else if (ay < y && subY + collideOffsetY[2] >= 16) {
                    ++ay;
                }
            } else if (kind == 1) {
                if (ax > x && stepProgress > 0 && dir == 3 && subX - stepProgress < 0) {
                    --ax;
                } else if (ax < x && stepProgress > 0 && dir == 1 && subX + stepProgress > 16) {
                    ++ax;
                }
                if (ay > y && stepProgress > 0 && dir == 0 && subY - stepProgress < 0) {
                    --ay;
                } else if (ay < y && stepProgress > 0 && dir == 2 && subY + stepProgress > 16) {
                    ++ay;
                }
            }
            if (ax == x && ay == y) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Reacts to an alert at a target tile: types 5 and 6 turn toward it and report through
     * notifyCell when within 2 tiles on each axis with a clear path, and type 7 starts a tween
     * within 1 tile.
     */
    private void chase(int targetX, int targetY) {
        if (state >= 90) {
            return;
        }
        int dxTile = targetX - tileX;
        int dyTile = targetY - tileY;
        int absX = (dxTile > 0) ? dxTile : -dxTile;
        int absY = (dyTile > 0) ? dyTile : -dyTile;

        switch (type) {
            case 5:
            case 6: {
                dir = facing = directionOf(dxTile, dyTile);
                setState(0);
                if (absX <= 2 && absY <= 2) {
                    if (level.clearPath(tileX, tileY, targetX, targetY)) {
                        level.notifyCell(this, 1, tileX, tileY);
                    }
                }
                break;
            }

            case 7: {
                int d = directionOf(dxTile, dyTile);
                if (absX <= 1 && absY <= 1) {
                    carried = level.makeTween(pixelX, pixelY, d);
                    setState(97);
                    hasTarget = true;
                }
                break;
            }
        }
    }

    /**
     * Chooses the frame sequence, base frame and offset animation for the new state and type, then
     * records the state and resets the tick counters. State 92 hides the actor.
     */
    public final void setState(int newState) {
        baseFrame = 0;
        byte[] newData = data;
        byte[] before = null;
        visible = true;
        animIndex = 0;
        animCountdown = 0;
        animOffset = 0;
        animFlags = 0;
        animSeq = null;
        if (newState == 92) {
            visible = false;
        } else {
            switch (type) {
                case 0:
                    switch (newState) {
                        case 1:
                            before = modeFrames[BaseScreen.randomInt(1)];
                            break;

                        case 2:
                        case 4:
                        case 10:
                        case 11:
                            before = seqCycle;
                            // Moving type 0 uses three frames per facing, cycling 0, 1, 2, 1 from
                            // facing * 3; at rest it shows the middle frame.
                            baseFrame += facing * 3;
                            break;

                        case 0:
                        case 3:
                            baseFrame += 1 + facing * 3;
                            break;

                        case 90:
                            before = deathFrames;
                            animFlags = 5;
                            animSeq = shakeDelays;
                            break;

                        case 91:
                            before = hitFrames;
                            break;

                        case 95:
                            before = goalFrames;
                            break;

                        case 96:
                            baseFrame = goalFrames[goalFrames.length - 1];
                            break;
                    }
                    break;

                default:
                    break;

                case 1:
                    before = spawnFrames;
                    break;

                case 2:
                case 3:
                case 4:
                    // Types 2 to 4 have two frames per facing, the second used at rest; type 4
                    // also bobs through walkDelays, whose entries sum to 0 so each loop returns to
                    // its start.
                    baseFrame += facing * 2;
                    if (newState == 0) {
                        baseFrame++;
                    } else if (newState == 2 || newState == 10 || newState == 11) {
                        before = seqStep;
                    }
                    if (type == 4) {
                        animFlags = 6;
                        animSeq = walkDelays;
                    }
                    break;

                case 5: {
                    baseFrame += facing * 2;
                    before = dashFrames;
                    break;
                }

                case 6: {
                    before = pushFrames;
                    break;
                }

                case 7: {
                    before = bounceFrames;
                    if (newState == 97) {
                        animFlags = 2;
                        animSeq = turnDelays;
                    }
                    break;
                }

                case 8:
                    if (newState == 93) {
                        before = warpFrames;
                    }
                    break;

                case 10:
                    if (newState == 94) {
                        before = warpFrames;
                    }
                    break;

                case 11:
                    before = fallFrames;
                    break;

                case 12:
                case 13:
                case 14:
                case 15: {
                    animFlags = 6;
                    animSeq = spinFrames;
                    break;
                }
            }
        }
        // setData is skipped when the same sequence array is already held, so re-entering a state
        // with the same sequence does not restart it.
        if (before != newData) {
            this.setData(before, 150);
        }
        state = newState;
        stillCount = nearCount = tickCount = 0;
        level.onStateChanged(this, state);
    }

    /**
     * Starts a move of exactly one tile in the given direction.
     */
    public final void launch(int newFacing) {
        facing = dir = newFacing;
        stepProgress = 16;
        setState(2);
    }

    private void draw(Graphics graphics) {
        int px = pixelX;
        int py = pixelY;
        // Highlighted actors stay hidden until unlocked flag 0 is on; drawAt further restricts
        // them to lit areas.
        boolean hidden = highlighted && !level.isUnlocked(0);
        if (!visible || hidden) {
            return;
        }
        // Bit `type` of the constant mask selects which types cast a shadow; none do on code 17 or
        // in states 90 and above.
        boolean hasShadow = tileCode != 17 && state < 90 && (8386720 >> type & 1) > 0;
        if (hasShadow && shadowImage != null) {
            int sx = px - 6;
            int sy = py - 2;
            graphics.setClip(sx, sy, 12, 5);
            graphics.drawImage(shadowImage, sx, sy, Graphics.TOP | Graphics.LEFT);
        }
        drawAt(graphics, px, py + animOffset, true);
    }

    /**
     * Draws the current frame at (x, y), which is drawOffsets plus the sequence entry plus
     * baseFrame. When clip is set, it skips sprites outside the view, and highlighted ones outside
     * the light.
     */
    public final void drawAt(Graphics graphics, int x, int y, boolean clip) {
        Sprite spr;
        int frame = 0;
        if (state == 93 || state == 94) {
            spr = largeSprite;
            x -= 8;
            y -= 15;
        } else {
            spr = spriteByType[type];
            frame += drawOffsets[type];
        }

        if (clip) {
            int x0 = x + spr.offsetX;
            int y0 = y + spr.offsetY;
            if (!level.inView(x0, y0, x0 + spr.width, y0 + spr.height)) {
                return;
            }
            if (highlighted && !level.inLight(x0, y0, x0 + spr.width, y0 + spr.height)) {
                return;
            }
        }

        if (data != null) {
            frame += data[index];
        }
        frame += baseFrame;

        // In state 90 the tile row is drawn first and the sprite clipped, unless the tile below
        // has code 17.
        boolean hideBelow = state == 90 && level.tileCodeAt(tileX, tileY + 1) != 17;
        if (hideBelow) {
            level.drawRow(graphics, tileY);
        }

        boolean isBelt = tileCode == 6 || tileCode == 7;
        if (highlighted) {
            level.drawShadowOverlay(graphics);
        } else if (isBelt) {
            GameScreen.drawTileGlow(graphics, tileX, tileY);
        }

        spr.drawFrameClipped(graphics, x, y, frame, highlighted || isBelt || hideBelow);

        // Tiles with code 6 or 7 are redrawn over the sprite, as is such a tile just below a
        // kind-1 actor in the lower half of its tile.
        if (isBelt) {
            level.drawTile(graphics, tileX, tileY, tileCode);
        } else if (kind == 1 && subY > 8) {
            int below = level.tileCodeAt(tileX, tileY + 1);
            if (below == 6 || below == 7) {
                level.drawTile(graphics, tileX, tileY + 1, below);
            }
        }
    }

    /**
     * Must run before obtain. It stores the level and builds the fixed 32 actors and each kind
     * bucket at its poolSizes capacity.
     */
    public static void initPool(GameScreen game) {
        level = game;

        int idx = 32;
        while (--idx >= 0) {
            pool[idx] = new Actor(idx);
        }
        for (int k = 4; --k >= 0; ) {
            int cap = poolSizes[k];
            poolByKind[k] = new Actor[cap];
        }
    }

    /**
     * Takes the first free pool slot and resets it to the type. It is linked by its old pixelY, so
     * callers follow with place, whose dirty flag makes the next relink sort it.
     */
    public static Actor obtain(int type) {
        Actor a = pool[poolCount++];
        a.setType(type);
        int k = kindOfType[type];
        if (k >= 0) {
            poolByKind[k][poolKindCount[k]] = a;
            a.kindSlot = poolKindCount[k]++;
        }
        insertSorted(a);
        return a;
    }

    private static void insertSorted(Actor a) {
        Actor prev = null;
        Actor cur = listHead;
        while (cur != null && cur.pixelY <= a.pixelY) {
            prev = cur;
            cur = cur.next;
        }
        a.prev = prev;
        a.next = cur;
        if (prev == null) {
            listHead = a;
        } else {
            prev.next = a;
        }
        if (cur != null) {
            cur.prev = a;
        }
    }

    private static void unlink(Actor a) {
        if (a.prev != null) {
            a.prev.next = a.next;
        } else {
            listHead = a.next;
        }
        if (a.next != null) {
            a.next.prev = a.prev;
        }
    }

    /**
     * Swap-removes from both the pool and the kind bucket: the last live actor moves into the
     * freed slot and takes over its index.
     */
    public static void release(Actor a) {
        int idx = a.poolIndex;
        int kidx = a.kindSlot;

        if (--poolCount != idx) {
            Actor last = pool[poolCount];
            pool[idx] = last;
            last.poolIndex = idx;
            pool[poolCount] = a;
            a.poolIndex = poolCount;
        }

        int k = kindOfType[a.type];
        int last = --poolKindCount[k];
        if (last != kidx) {
            Actor tail = poolByKind[k][last];
            poolByKind[k][kidx] = tail;
            tail.kindSlot = kidx;
        }
        unlink(a);
    }

    public static void updateAll(int delta) {
        for (int i = 0; i < poolCount; i++) {
            Actor a = pool[i];
            a.update(delta);
            if (pool[i] != a) {
                // a released itself and the last actor took its slot: update that one too
                i--;
            }
        }
        relinkAll();
    }

    /**
     * All dirty actors are unlinked before any is reinserted, so insertSorted never compares
     * against an actor still at its old position.
     */
    public static void relinkAll() {
        int i = poolCount;
        while (--i >= 0) {
            if (pool[i].dirty) {
                unlink(pool[i]);
            }
        }
        i = poolCount;
        while (--i >= 0) {
            if (pool[i].dirty) {
                insertSorted(pool[i]);
                pool[i].dirty = false;
            }
        }
    }

    /**
     * Walks the list in ascending pixelY. It draws the overlay once, before the first actor below
     * it, except when includeAlertFlag is set. It draws only actors whose hasTarget equals
     * includeAlertFlag, and only locked ones when includeUnhighlighted is set.
     */
    public static void paintAll(Graphics graphics, boolean includeUnhighlighted, boolean includeAlertFlag) {
        Actor cur = listHead;
        boolean drawnOverlay = false;
        while (cur != null) {
            if (overlay != null && cur.pixelY > overlay.currentY && !drawnOverlay && !includeAlertFlag) {
                level.drawOverlay(graphics, overlay);
                drawnOverlay = true;
            }
            if ((!includeUnhighlighted || cur.locked) && cur.hasTarget == includeAlertFlag && level.inView(cur)) {
                cur.draw(graphics);
            }
            cur = cur.next;
        }
    }

    /**
     * Only counts and links are reset; the actor objects stay in the pool and are reset by setType
     * on reuse.
     */
    public static void clearPool() {
        poolCount = 0;
        int i = 4;
        while (--i >= 0) {
            poolKindCount[i] = 0;
        }
        listHead = null;
        overlay = null;
    }

    /**
     * Searches a kind bucket from its end and returns the first live actor (state below 90), other
     * than skip, that covers the tile by isAt.
     */
    public static Actor findAt(int x, int y, int kind, Actor skip) {
        Actor found = null;
        Actor[] bucket = poolByKind[kind];
        int count = poolKindCount[kind];
        while (--count >= 0) {
            Actor other = bucket[count];
            if (other != skip && other.state < 90 && other.isAt(x, y)) {
                found = other;
                break;
            }
        }
        return found;
    }

    public static Actor getHead() {
        return listHead;
    }

    /**
     * Only a live type 0 raises the alert; every actor in the draw list then gets chase.
     */
    public static void alertAll(Actor actor, int tileX, int tileY) {
        if (actor.type == 0 && actor.state < 90) {
            Actor cur = listHead;
            while (cur != null) {
                cur.chase(tileX, tileY);
                cur = cur.next;
            }
        }
    }

    /**
     * Builds one 16x16-frame sprite for a slot. Kind-1 types get a 24-pixel-tall box anchored 16
     * above the centre, others an offset of 15, and every type with that slot shares it.
     */
    public static void loadSprite(Image image, int type) {
        Sprite sprite = new Sprite(image, 16, 16);
        sprite.setFrameTables(frameIndexTable[type], frameFlipTable[type]);
        boolean big = false;
        for (int i = 23; --i >= 0; ) {
            if (kindOfType[i] == 1 && typeSlot[i] == type) {
                big = true;
            }
        }
        if (big) {
            sprite.offsetX = -8;
            sprite.offsetY = -16;
            sprite.width = 16;
            sprite.height = 24;
        } else {
            sprite.offsetX = -8;
            sprite.offsetY = -15;
        }
        for (int i = 0; i < 23; i++) {
            if (typeSlot[i] == type) {
                spriteByType[i] = sprite;
            }
        }
    }

    /**
     * The larger axis wins and ties go vertical: dx 3, dy -3 gives 0, up.
     */
    private static int directionOf(int dx, int dy) {
        int ax = (dx < 0) ? -dx : dx;
        int ay = (dy < 0) ? -dy : dy;
        int d;
        if (ax > ay) {
            d = (dx > 0) ? 1 : 3;
        } else {
            d = (dy > 0) ? 2 : 0;
        }
        return d;
    }

    static {
        hopOffsetX = new int[]{0, 4, -1, -5};
        hopOffsetY = new int[]{-12, -10, -8, -10};
        collideOffsetX = new int[]{0, 6, 0, -7};
        collideOffsetY = new int[]{-4, 0, 4, 0};
        dirDeltaX = new int[]{0, 1, 0, -1};
        dirDeltaY = new int[]{-1, 0, 1, 0};
        poolSizes = new int[]{6, 16, 10, 15};
        kindOfType = new int[]{0, 0, 2, 2, 2, 2, 0, 0, 1, 1, 1, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3};
        startTimers = new int[]{3, 0, 3, 3, 3, 0, 0, 0, 5, 5, 5};
        pool = new Actor[32];
        poolByKind = new Actor[4][];
        poolKindCount = new int[4];
        typeSlot = new int[]{0, 1, 1, 1, 1, 1, 1, 1, 3, 3, 3, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
        frameIndexTable = new int[][]{
                {0, 1, 2, 3, 4, 5, 6, 7, 8, 3, 4, 5, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 23, 23},
                {0, 1, 2, 3, 4, 5, 2, 3, 6, 7, 8, 9, 10, 11, 8, 9, 12, 13, 14, 15, 16, 17, 14, 15, 18, 19, 20, 21, 22, 23, 20, 21, 24, 25, 26, 27, 28, 29, 30},
                null,
                null
        };
        frameFlipTable = new boolean[][]{
                {false, false, false, false, false, false, false, false, false, true, true, true, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false},
                {false, false, false, false, false, false, true, true, false, false, false, false, false, false, true, true, false, false, false, false, false, false, true, true, false, false, false, false, false, false, true, true, false, false, false, false, false, false, false},
                null,
                null
        };
        spriteByType = new Sprite[23];
        drawOffsets = new int[]{0, 32, 0, 8, 16, 24, 34, 36, 0, 1, 2, 3, 0, 0, 1, 2, 6, 7, 8, 9, 10, 11, 12};
        modeFrames = new byte[][]{
                {12, 13, 14, 15, 14, 15, 14, 15, 7, 7, 7, 7}
        };
        seqStep = new byte[]{0, 1};
        seqCycle = new byte[]{0, 1, 2, 1};
        deathFrames = new byte[]{16, 17, 18, 19, 19};
        hitFrames = new byte[]{20, 21, 22, 23, 23};
        goalFrames = new byte[]{24, 25, 26};
        spawnFrames = new byte[]{0, 0, 0, 0, 0, 0, 0, 1};
        pushFrames = new byte[]{0, 0, 0, 1, 1, 1};
        fallFrames = new byte[]{0, 1, 2};
        dashFrames = new byte[]{0, 0, 0, 1};
        bounceFrames = new byte[]{0, 1, 2, 1};
        warpFrames = new byte[]{3, 4, 5};
        shakeDelays = new int[]{4};
        spinFrames = new int[]{0, -1, -2, -1, 0, 1, 2, 1};
        walkDelays = new int[]{-1, 0, -1, 0, 0, 0, 1, 0, 1, 1, 0, 1, 0, 0, 0, -1, 0, -1};
        turnDelays = new int[]{-2, -5, -8};
    }
}
