/*
 * Runs every object of a level from one fixed pool of 80 Actor instances. bindHost fills the pool
 * once, initLevel clears the shared static state, and spawnActor or allocActor hands out the next
 * slot past poolCount. updateAll prepares freshly placed actors by kind, and resetAll links the
 * live ones into a draw list ordered by layer and y. Each tick, tickAll runs attackTick on the
 * player first and then on every other actor: a per-kind state machine driven by the state and
 * stateTimer fields. Movement goes through tryMove and probeMove against the TileMap, damage goes
 * through hitBy and knockback, and drawAll and drawOverlay walk the draw list to paint.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Actor extends Animator implements GameData {

    /**
     * The four axis directions, used by subtype 14 actors when their current animation frame is 0.
     */
    private static int[] straightDirs = {
            0, 1, 2, 3};
    /**
     * The four diagonal directions, used by subtype 14 actors when their current frame is not 0.
     */
    private static int[] diagonalDirs = {
            4, 5, 6, 7};
    /**
     * Maps a direction to a pose column for frame layout 5 in drawAll. For example, direction 3
     * gives pose 2 with poseFlip 1, so the rightward pose is drawn mirrored.
     */
    private static byte[] poseFrameMap = {
            0, 4, 2, 2, 1, 3, 3, 1};
    private static byte[] poseFlip = {
            0, 0, 0, 1, 0, 1, 0, 1};
    /**
     * Unit steps per direction: 0 is -y, 1 is +y, 2 is +x, 3 is -x, and 4 to 7 are the diagonals.
     * Every move, probe and facing test multiplies by these.
     */
    public static final int dirDx[] = {
            0, 0, 1, -1, 1, -1, 1, -1};
    public static final int dirDy[] = {
            -1, 1, 0, 0, -1, 1, 1, -1};
    public static final int axisA[] = {
            0, 0, 1, 1};
    public static final int axisB[] = {
            1, 1, 0, 0};
    /**
     * The two perpendicular directions of each axis direction. tryMove uses them to find its two
     * front corners and its slide direction. Only indices 0 to 3 are valid.
     */
    private static int[] clockwiseSide = {
            2, 3, 1, 0};
    private static int[] counterClockwiseSide = {
            3, 2, 0, 1};
    public static final int reverseDir[] = {
            1, 0, 3, 2};
    // spawner routes: groups of {subtype, offsetX, offsetY, delay}
    private static final int routeTable[][] = {
            {
                    5, 0, 120, 10, 5, 0, 72, 10, 5, 0, 24}, {
                    5, -72, 72, 10, 5, -48, 48, 10, 5, -24, 24}, {
                    5, 0, 72, 10, 5, -24, 48, 10, 5, 24, 48, 10, 5, -48, 24, 10, 5, 48,
                    24, 10, 6, 0, 32}, {
                    6, 0, 160, 10, 6, 0, 112, 10, 6, 0, 64, 10, 6, 0, 24}, {
                    6, 120, 48, 10, 6, -120, 48, 10, 6, 72, 48, 10, 6, -72, 48, 10, 5,
                    24, 48, 10, 5, -24, 48}, {
                    5, -72, 72, 10, 5, 72, 72, 10, 5, -24, 24, 10, 5, 24, 24, 10, 6,
                    48, 48}, {
                    5, 64, 72, 10, 5, -48, 72, 10, 5, 0, 72}, {
                    6, 120, 24, 10, 6, 72, 24, 10, 6, 24, 24}, {
                    6, 0, 72, 10, 6, 72, 24, 10, 6, 24, 24}, {
                    5, 0, 120, 10, 5, 0, 72, 10, 5, -24, 24, 10, 5, 24, 24, 10, 5, 0,
                    24}, {
                    6, 0, 120, 10, 5, 72, 24, 10, 6, 0, 72}, {
                    6, 0, 120, 10, 5, -72, 24, 10, 6, 0, 72}, {
                    6, 0, 72, 10, 6, 0, 24}, {
                    6, 48, 72, 10, 6, -48, 72, 10, 5, 0, 72}, {
                    5, 48, 72, 16, 5, 24, 72, 16, 5, 0, 48}, {
                    5, -48, 72, 16, 5, -24, 72, 16, 5, 0, 48}, {
                    8, 48, 72, 16, 8, 24, 72, 16, 8, 0, 48}, {
                    8, -48, 72, 16, 8, -24, 72, 16, 8, 0, 48}, {
                    7, -144, 24, 10, 7, -120, 24, 10, 7, -96, 24}, {
                    7, 0, 96, 10, 7, 0, 64, 10, 7, 0, 32}, {
                    7, 0, 96, 10, 7, 32, 72, 10, 7, 32, 48, 10, 7, 32, 72}, {
                    8, 0, 96, 10, 7, 0, 64, 10, 8, 0, 32}, {
                    8, -72, 32, 10, 7, -48, 32, 10, 8, -24, 32}, {
                    7, -48, 72, 10, 7, 0, 72, 10, 7, 48, 48, 10, 7, 0, 48}
    };
    /**
     * The game object, which receives damage, group, event and drawing callbacks. It is set once
     * by bindHost.
     */
    private static Game host;
    private static TileMap world;
    /**
     * Only slots below poolCount are live. Removed actors are swapped past poolCount in tickAll,
     * so their objects are reused by later spawns.
     */
    private static Actor pool[] = new Actor[80];
    /**
     * Head of a singly linked list through nextActor. Both drawAll and drawOverlay start from this
     * head.
     */
    private static Actor drawList;
    private static int poolCount;
    /**
     * One byte record per subtype, read by init, setFrame and spawnChild. It is only filled in
     * loadLevel(7), so no actor can be initialised before that step.
     */
    private static byte frameData[][];
    private static int delayTimer;
    /**
     * While positive, tickAll returns at once, freezing every actor and the camera. addFlash
     * raises it to 8.
     */
    private static int freezeTimer;
    private static int interactStep;
    /**
     * Per-tick input: [0] the primary direction, [1] a second direction, [2] fire when above 0.
     * tickAll resets all three to -1 after each tick, so input must be set again every tick.
     */
    private static int commands[] = new int[3];
    public static Actor player;
    /**
     * The subtype 12 actor found by updateAll. launch(-1) opens it when the player is placed
     * directly.
     */
    private static Actor entranceDoor;
    /**
     * Set by a usable spot the player is walking into during this tick, and cleared at the end of
     * each player tick. flee reads it on the next tick, and drawAll uses it to show a prompt.
     */
    private static Actor nearbyTarget;
    /**
     * The spot the player is currently using in states 12 to 14. It is removed and cleared when
     * state 14 ends.
     */
    private static Actor activeTarget;
    public static Actor boss;
    /**
     * The player's position from the previous tick. Trigger actors compare it with the current
     * position to detect a line being crossed. setPosition updates it too, so a teleport does not
     * look like a crossing.
     */
    private static int lastPlayerX;
    private static int lastPlayerY;
    private static int lastDir;
    /**
     * Ticks of invulnerability left after the player is hit. hitBy sets it to 8.
     */
    private static int hurtCooldown;
    private static int nextForm;
    private static boolean levelStarted;
    /**
     * Set when the player starts walking off a map edge. It stops enemies, hazards, pickups,
     * projectiles and the edge check.
     */
    private static boolean paused;
    /**
     * The result of host.damagePlayer. Once true, the player retreats instead of acting.
     */
    private static boolean playerDead;
    /**
     * While true, tickAll updates only the player. changeForm clears it.
     */
    private static boolean cutscene;
    private static boolean transforming;
    private static boolean interacting;
    /**
     * Recomputed on every player tick. Enemies and hazards only hurt the player, and only aim,
     * while it is true.
     */
    private static boolean vulnerable;
    /**
     * Compared with the player's subtype: a form whose subtype is below this value fires powered
     * attacks.
     */
    private static int upgradeLevel;
    /**
     * Becomes true on the first tick after the boss trigger's scroll finishes. The boss update
     * does nothing until then.
     */
    public static boolean bossActive;
    private static boolean bossTrigger;
    private static boolean bossEvading;
    private static boolean bossAttacking;
    private static boolean dodgeStep;
    /**
     * Index into bobHeights. It is shared statically and advanced only by advanceCycle.
     */
    private static int cycleIndex;
    private static int dodgeCount;
    private static int bossDeathTimer;
    /**
     * Sprite frame sets indexed by subtype 0 to 20, filled in stages by loadLevel. Higher subtypes
     * keep keyFrames null and draw with the shared sprites.
     */
    private static Sprite spriteSets[][] = new Sprite[21][];
    private static Sprite projectileSprite;
    private static Sprite itemSprite;
    /**
     * Indexed by the argument of setupFrame. Each entry plays as a one-off effect.
     */
    private static Sprite effectSprites[] = new Sprite[7];
    /**
     * Entry 0 is the player's death animation (retreat) and entry 1 is the form-change frames
     * (state 60).
     */
    private static Sprite warpSprites[] = new Sprite[2];
    /**
     * Extra distance per direction added to scripted walks in launch and to walking off an edge.
     * Only direction 0 gets 24 extra pixels here.
     */
    private static final int moveOffsets[] = {
            24, 0, 2, 2
    };
    /**
     * Centre of the subtype 1 player's attack box relative to the player, per facing direction.
     */
    private static final byte spawnOffsetX[] = {
            0, 0, 20, -20
    };
    private static final byte spawnOffsetY[] = {
            -20, 20, 5, 5
    };
    /**
     * Indexed by the player's direction, which is only 0 or 1 in this path. It gives the y
     * distance past the active target at which state 12 clears its tile.
     */
    private static final int fireRanges[] = {
            -24, -12
    };
    /**
     * Six positions around an explosion where explode places ring effects.
     */
    private static final int ringOffsetX[] = {
            20, 40, 20, -20, -40, -20
    };
    private static final int ringOffsetY[] = {
            -20, 0, 20, 20, 0, -20
    };
    private static Image images[];
    /**
     * Meaning depends on kind: route row for spawners, radius or line length for triggers, item
     * id, axis choice for usable spots, and firing pattern for subtype 14.
     */
    private int tag;
    private int groupId;
    /**
     * World flag that must be set before a hidden actor appears, or before a spawner or trigger
     * becomes active.
     */
    private int triggerKey;
    /**
     * Copied from the first byte of the data record and selects the branch of attackTick. Kind 12
     * is an effect that is removed once its animation ends.
     */
    private int kind;
    private int subtype;
    private byte data[];
    private Sprite keyFrames[];
    private int frameIndex;
    /**
     * Half extents of the collision box around posX/posY. Every overlap, probe and sweep test adds
     * the two actors' half sizes.
     */
    private int halfWidth;
    private int halfHeight;
    /**
     * First ordering key of the draw list. Higher layers come earlier in the list.
     */
    private int layer;
    public int screenX;
    public int screenY;
    public int dir;
    /**
     * Index into images for drawOverlay. A value of -1 draws nothing.
     */
    private int imageIndex;
    private int state;
    private int hitPower;
    public int health;
    /**
     * Distance left on a scripted walk in states 30 and 31, consumed by moveStep.
     */
    private int moveRemain;
    private int stateTimer;
    public int posX;
    public int posY;
    /**
     * Lifts the drawn sprite this many pixels above posY without changing collisions.
     */
    private int shadowOffset;
    /**
     * Tile value under the actor, recomputed at set points. Collisions and attacks between actors
     * at different values are skipped in several places.
     */
    private int zOrder;
    private int speed;
    private int velX;
    private int velY;
    /**
     * Set with every setPosition. Enemies wander at most 100 pixels from it, and spawned enemies
     * walk to it in state 30.
     */
    private int homeX;
    private int homeY;
    /**
     * Shots left in the current burst, for both enemies and the boss.
     */
    private int patrolCount;
    private int idleTimer;
    /**
     * Read position inside this spawner's routeTable row.
     */
    private int routeStep;
    /**
     * The last argument given to setFrame. The player and pickups use it to avoid restarting an
     * animation that is already playing.
     */
    private int animState;
    /**
     * While positive, the actor is neither animated nor drawn.
     */
    private int spawnDelay;
    private int jitterPhase;
    /**
     * For subtype 10 hazards, whether they are currently active and drawn with their middle
     * pieces.
     */
    private boolean visibleFlag;
    /**
     * Result of the last draw call. A projectile that was not drawn is removed once the player is
     * behind it.
     */
    private boolean drawnFlag;
    /**
     * Marks effects whose screen position was set by hand, so attackTick does not overwrite it
     * with syncPosition.
     */
    private boolean spawnedFlag;
    /**
     * Hidden actors are skipped by drawing, attacks, explosions and findFree until their trigger
     * flag appears.
     */
    private boolean hiddenFlag;
    private boolean removed;
    private Actor nextActor;
    /**
     * The actor that fired a projectile. findFree never returns the owner, and player shots are
     * told apart by owner == player.
     */
    private Actor owner;
    /**
     * Per-enemy tables, indexed by subtype minus 5. With four entries each, the enemy logic covers
     * subtypes 5 to 8.
     */
    private static final int pauseTimes[] = {
            25, 15, 10, 20
    };
    private static final int burstCounts[] = {
            1, 2, 1, 3
    };
    private static final int burstDelays[] = {
            0, 4, 0, 2
    };
    private static final int restTimes[] = {
            20, 30, 20, 30
    };
    private static final int aimTimes[] = {
            15, 15, 12, 15
    };
    /**
     * Ten hover offsets cycled through advanceCycle while the boss dodges or shoots.
     */
    private static final int bobHeights[] = {
            12, 11, 9, 7, 6, 6, 7, 9, 11, 12
    };
    /**
     * Shadow offsets stepped through backwards while the boss rises (state 42) and forwards while
     * it lands (state 43).
     */
    private static final int liftHeights[] = {
            0, 6, 9, 11
    };
    /**
     * Half sizes and position offsets used by placeAt, indexed by its one-based index minus one.
     */
    private static final int sizeW[] = {
            16, 4, 50
    };
    private static final int sizeH[] = {
            80, 8, 16
    };
    private static final int spawnX[] = {
            0, 0, 0
    };
    private static final int spawnY[] = {
            0, 18, 0
    };

    /**
     * Clears per-use state so a recycled pool slot carries nothing over. kind, subtype, data,
     * layer, position, speed and health are left for the caller to set.
     */
    private void reset() {
        tag = -1;
        groupId = 0;
        triggerKey = 0;
        keyFrames = null;
        halfWidth = 0;
        halfHeight = 0;
        state = 0;
        dir = 1;
        moveRemain = 0;
        stateTimer = 0;
        shadowOffset = 0;
        imageIndex = -1;
        velX = 0;
        velY = 0;
        idleTimer = 0;
        routeStep = 0;
        jitterPhase = 0;
        spawnDelay = 0;
        visibleFlag = true;
        drawnFlag = true;
        spawnedFlag = false;
        hiddenFlag = false;
        removed = false;
        owner = null;
    }

    /**
     * Reads the record header in order: kind, width, height, layer, image, speed, health and hit
     * power. Width and height are masked to 0..255 before halving, so a byte of 0xC8 gives a half
     * width of 100. Bytes 8 to 10 are read later by spawnChild, and animations start at byte 11.
     */
    private void init(int subtype) {
        reset();
        data = frameData[subtype];
        kind = data[0];
        this.subtype = subtype;
        if (subtype < 21) {
            keyFrames = spriteSets[subtype];
        }
        halfWidth = (data[1] & 0xff) >> 1;
        halfHeight = (data[2] & 0xff) >> 1;
        layer = data[3];
        imageIndex = data[4];
        speed = data[5];
        health = data[6];
        hitPower = data[7];
        // Registering player and boss here means any init of kind 0 or 2 replaces the previous
        // static reference, as a form change does.
        if (kind == 0) {
            player = this;
        } else if (kind == 2) {
            boss = this;
            shadowOffset = bobHeights[0];
        } else if (subtype == 9) {
            shadowOffset = 10;
        }
        setFrame(0);
    }

    /**
     * Turns this slot into a kind 12 effect that plays one animation from a subtype's frames and
     * is removed when that animation is done.
     */
    private void setupMinion(int subtype, int dir, int frame) {
        reset();
        data = frameData[subtype];
        kind = 12;
        this.subtype = subtype;
        this.dir = dir;
        keyFrames = spriteSets[subtype];
        layer = 0;
        setFrame(frame);
    }

    /**
     * Turns this slot into a kind 12 effect that plays every frame of effectSprites[frameIndex] in
     * play mode 1. Dying enemies and spent shots call it on themselves to become their own debris.
     */
    private void setupFrame(int frameIndex) {
        reset();
        kind = 12;
        subtype = -1;
        layer = 0;
        keyFrames = effectSprites;
        this.frameIndex = frameIndex;
        setFrameCount(keyFrames[this.frameIndex].getFrameCount());
        setPlayMode(1);
    }

    public final void setTag(int tag) {
        this.tag = tag;
    }

    /**
     * The index is one-based: tag keeps it, while the size tables use index minus one. placeAt(2,
     * x, y, o) therefore gives half sizes 4 by 8 and a position 18 pixels below y.
     */
    public final void placeAt(int index, int x, int y, Actor owner) {
        tag = index--;
        this.owner = owner;
        halfWidth = sizeW[index];
        halfHeight = sizeH[index];
        setPosition(x + spawnX[index], y + spawnY[index]);
    }

    public final void setTarget(int groupId, int triggerKey, int staTimer) {
        this.groupId = groupId;
        this.triggerKey = triggerKey;
        this.stateTimer = staTimer;
    }

    // inserts this actor into the draw list, ordered by layer and then by y
    private void linkIntoList() {
        Actor prev = null;
        Actor cur = drawList;
        // The walk stops before the first actor with a lower layer, or with the same layer and a y
        // at or below this one. So higher layers come first and y rises within a layer. An empty
        // list stops at once, since both differences stay 0.
        for (; ; prev = cur, cur = cur.nextActor) {
            int dy = 0;
            int dyLayer = 0;
            if (cur != null) {
                dy = cur.posY - posY;
                dyLayer = cur.layer - layer;
            }
            if (dyLayer < 0 || dyLayer == 0 && dy >= 0) {
                break;
            }
        }

        nextActor = cur;
        if (prev == null) {
            drawList = this;
        } else {
            prev.nextActor = this;
        }
    }

    private void idleState() {
        setFrame(0);
        state = 0;
    }

    /**
     * The multiply and divide by 48 cancel, so screen coordinates follow world coordinates one to
     * one.
     */
    private void syncPosition() {
        screenX = posX * 48 / 48;
        screenY = posY * 48 / 48;
    }

    /**
     * Also resets home, so a moved enemy wanders and walks back relative to its new spot.
     */
    public final void setPosition(int x, int y) {
        homeX = x;
        posX = x;
        homeY = y;
        posY = y;
        if (this == player) {
            lastPlayerX = x;
            lastPlayerY = y;
        }
        syncPosition();
    }

    private void copyPosition(Actor other) {
        setPosition(other.posX, other.posY);
        zOrder = other.zOrder;
    }

    public final void setDir(int dir) {
        this.dir = dir;
    }

    /**
     * moveRemain is clamped at zero, so a scripted walk ends exactly when the distance runs out.
     */
    private void advance(int d, int dist) {
        posX += dirDx[d] * dist;
        posY += dirDy[d] * dist;
        moveRemain -= dist;
        if (moveRemain < 0) {
            moveRemain = 0;
        }
    }

    private void moveStep() {
        int step;
        if ((step = moveRemain) > speed) {
            step = speed;
        }
        advance(dir, step);
    }

    /**
     * Probes the two front corners of the box after the move. Tile checks are made only when the
     * leading edge enters a new 24-pixel cell. The smaller allowance wins, and if both are blocked
     * but one corner is free and allowSlide is set, the actor slides toward that side at half
     * distance once without sliding again. For example, moving up at speed 6 with only the left
     * corner free tries 3 pixels left.
     */
    private boolean tryMove(int d, int dist, boolean strict, boolean allowSlide) {
        int tx0 = posX + dirDx[d] * halfWidth;
        int ty0 = posY + dirDy[d] * halfHeight;
        int curTx = tx0 / 24;
        int curTy = ty0 / 24;
        int x1 = tx0 + dirDx[d] * dist;
        int y1 = ty0 + dirDy[d] * dist;
        int tx1 = x1 / 24;
        int ty1 = y1 / 24;
        // Integer division truncates toward zero, so -5 / 24 would still read as cell 0. Forcing
        // -1 makes a move off the top or left edge count as entering a new cell.
        if (x1 < 0) {
            tx1 = -1;
        }
        if (y1 < 0) {
            ty1 = -1;
        }
        int x2 = posX + dirDx[d] * (dist + halfWidth);
        int y2 = posY + dirDy[d] * (dist + halfHeight);
        boolean moved = curTx != tx1 || curTy != ty1;
        int a1 = probeMove(x2, y2, d, counterClockwiseSide[d], dist, moved, strict);
        int a2 = probeMove(x2, y2, d, clockwiseSide[d], dist, moved, strict);
        // When both corners are fully clear but stand on different tile values, the corner on the
        // smaller value is cut back to the tile edge, so the move stops at the boundary.
        if (a1 == dist && a2 == dist) {
            int dA = distanceTo(x2, y2, counterClockwiseSide[d]);
            int dB = distanceTo(x2, y2, clockwiseSide[d]);
            if (dA < dB) {
                a1 = wallDistance(x2, y2, d) + dist;
            } else if (dA > dB) {
                a2 = wallDistance(x2, y2, d) + dist;
            }
        }
        int best;
        if ((best = a1 < a2 ? a1 : a2) > 0) {
            advance(d, best);
            return true;
        }
        if (a1 > 0) {
            if (allowSlide) {
                return tryMove(counterClockwiseSide[d], dist >> 1, false, false);
            }
        } else if (a2 > 0 && allowSlide) {
            return tryMove(clockwiseSide[d], dist >> 1, false, false);
        }
        return false;
    }

    // returns how far the edge at (x, y) may advance in direction d
    private int probeMove(int x, int y, int d, int side, int dist, boolean checkTiles, boolean strict) {
        Actor hit = null;
        int clear = dist;
        int px = x;
        int py = y;
        if (side >= 0) {
            px += dirDx[side] * halfWidth;
            py += dirDy[side] * halfHeight;
        }
        if (checkTiles && !world.canMove(px, py, d, strict, this != player)) {
            clear = wallDistance(x, y, d) + dist;
        }
        int n = poolCount;
        while (--n >= 0) {
            Actor other = pool[n];
            if ((1 << other.kind & 0x20) == 0) {
                continue;
            }
            if (px + other.halfWidth > other.posX && px < other.posX + other.halfWidth && py + other.halfHeight > other.posY &&
                    py < other.posY + other.halfHeight) {
                hit = other;
                break;
            }
        }

        // The limit is the gap between the probe and the blocking actor along d, measured with the
        // player's half size, minus one pixel. It only ever lowers the tile allowance.
        if (hit != null) {
            Actor hero = player;
            int cand = 0;
            int dx = x - hit.posX;
            int dy = y - hit.posY;
            switch (d) {
                case 0:
                    cand = dy - hero.halfHeight;
                    break;
                case 1:
                    cand = -(dy + hero.halfHeight);
                    break;
                case 2:
                    cand = -(dx + hero.halfWidth);
                    break;
                case 3:
                    cand = dx - hero.halfWidth;
                    break;
                default:
                    break;
            }
            int limit;
            if ((limit = cand - 1 + dist) < clear) {
                clear = limit;
            }
        }
        return clear;
    }

    /**
     * Returns the tile value under the given corner. tryMove compares these values for its two
     * corners.
     */
    private int distanceTo(int x, int y, int side) {
        if (side >= 0) {
            x += dirDx[side] * halfWidth;
            y += dirDy[side] * halfHeight;
        }
        return world.getTile(x, y);
    }

    private int distanceToActor(Actor other) {
        return approxDistance(other.posX - posX, other.posY - posY);
    }

    /**
     * Doubles the y difference, so range tests with it cover an ellipse half as tall as it is
     * wide. A target 20 pixels straight above measures 40.
     */
    private int distanceTwiceY(Actor other) {
        return approxDistance(other.posX - posX, other.posY - posY << 1);
    }

    /**
     * Ties go to the vertical directions. An offset of (10, -10) gives direction 0.
     */
    private int facingToward(Actor other) {
        int dx = other.posX - posX;
        int dy = other.posY - posY;
        int absX = dx > 0 ? dx : -dx;
        int absY = dy > 0 ? dy : -dy;
        int result = 0;
		if(absX > absY) {
			result = dx < 0 ? 3 : 2;
		}
		else {
			result = dy < 0 ? 0 : 1;
		}

        return result;
    }

    /**
     * Uses strict comparisons, so boxes that only touch at an edge do not overlap.
     */
    private boolean overlaps(Actor other) {
        boolean result = false;
        int w = halfWidth + other.halfWidth;
        int h = halfHeight + other.halfHeight;
        if (other.posX + w > posX && other.posX < posX +
				w && other.posY + h > posY && other.posY <
				posY + h) {
			result = true;
		}
        return result;
    }

    // whether this actor's movement this tick sweeps across the other actor
    private boolean canReach(Actor other) {
        if (zOrder >= 2 && other.zOrder < 2) {
            return false;
        }
        int dx = other.posX - posX;
        int reach = halfWidth + other.halfWidth;
        if (velX > 0) {
            int t1;
            if ((t1 = dx - reach) > 0) {
				return false;
			}
			int t2;
            if ((t2 = dx + velX + reach) < 0) {
				return false;
			}
        }
		else if (velX < 0) {
            int t1;
            if ((t1 = dx + reach) < 0) {
				return false;
			}
			int t2;
            if ((t2 = dx + velX - reach) > 0) {
				return false;
			}
        }
		else if (reach + dx < 0 || reach - dx < 0) {
			return false;
		}
        int dy = other.posY - posY;
        int reachY = halfHeight + other.halfHeight;
        if (velY > 0) {
            int t1;
            if ((t1 = dy - reachY) > 0) {
				return false;
			}
			int t2;
            if ((t2 = dy + velY + reachY) < 0) {
				return false;
			}
        }
		else if (velY < 0) {
            int t1;
            if ((t1 = dy + reachY) < 0) {
				return false;
			}
			int t2;
            if ((t2 = dy + velY - reachY) > 0) {
				return false;
			}
        }
		else if (reachY + dy < 0 || reachY - dy < 0) {
			return false;
		}

        return true;
    }

    /**
     * Scans from the highest slot down and returns the first live, visible, non-owner actor whose
     * kind bit is in the mask and that the sweep reaches. Mask 32 selects kind 5, and mask 34
     * selects kinds 1 and 5.
     */
    private Actor findFree(int mask) {
        Actor found = null;
        for (int n = poolCount; --n >= 0;) {
            Actor other;
            boolean f;
            if (!(other = pool[n]).removed && !other.hiddenFlag && other != owner && (1 << other.kind & mask) != 0 && (f = canReach(other))) {
                found = other;
                break;
            }
        }
        return found;
    }

    /**
     * Pushes out along the axis of smaller overlap only, and does nothing unless the boxes overlap
     * on both axes. An overlap of (3, -7) moves x by 3.
     */
    private void pushApart(Actor other) {
        int dx = posX - other.posX;
        int dy = posY - other.posY;
        int sumX = halfWidth + other.halfWidth;
        int sumY = halfHeight + other.halfHeight;
        int ox = 0;
        int oy = 0;
        if (dx >= 0 && dx < sumX) {
			ox = sumX - dx;
		}
		else if (dx < 0 && -dx < sumX) {
			ox = -(sumX + dx);
		}
        if (dy >= 0 && dy < sumY) {
			oy = sumY - dy;
		}
		else if (dy < 0 && -dy < sumY) {
			oy = -(sumY + dy);
		}
        if(ox == 0 || oy == 0) {
			return;
		}
        if((ox > 0 ? ox : -ox) < (oy > 0 ? oy : -oy)) {
			posX += ox;
		}
		else {
			posY += oy;
		}
        syncPosition();
    }

    /**
     * Returns how far, as a negative amount, an edge at (x, y) must move back to end just outside
     * the cell it entered. For side 1 at y = 50 it is 48 - 51 = -3, leaving the edge at 47. For
     * side 0 at y = 50 it is 50 - 72 = -22, leaving it at 72. probeMove adds it to the distance,
     * and projectiles multiply it by the direction step.
     */
    private static int wallDistance(int x, int y, int side) {
		int result = 0;
		switch(side) {
			case 0:
				result = y - (y / 24 + 1) * 24;
				break;
			case 1:
				int tile;
				result = (tile = y / 24) * 24 - (y + 1);
				break;
			case 2:
				result = (tile = x / 24) * 24 - (x + 1);
				break;
			case 3:
				result = x - (x / 24 + 1) * 24;
				break;
			default:
				break;
		}

        return result;
    }

    /**
     * Damage to the player goes to the host, while other actors lose health clamped at zero and
     * ignore hits once at zero. Knockback velocity of about 10 is only given to kinds 0 and 1:
     * away from the attacker, along a projectile's flight, or backwards against the facing when
     * there is no attacker. Every knocked actor enters state 80, which kind 5 objects use to wait
     * for their hurt animation.
     */
    private void hitBy(Actor attacker, int damage, boolean knock) {
        // An actor still walking in on a spawner route (state 30) loses all its health from any
        // hit, with no knockback.
        if (state == 30) {
            damage = health;
            knock = false;
        }
        if (this == player) {
            // Stays false until the next player tick recomputes it, so a second hit in the same
            // tick is not taken.
            vulnerable = false;
            playerDead = host.damagePlayer(damage);
            hurtCooldown = 8;
        }
		else {
			if (health <= 0) {
				return;
			}
			health -= damage;
			if (health < 0) {
				health = 0;
			}
        }
        if (!knock) {
            return;
        }
        int isMover;
        if ((isMover = kind == 0 || kind == 1 ? 1 : 0) != 0) {
			if (attacker == null) {
				velX = -(dirDx[dir] * 10);
				velY = -(dirDy[dir] * 10);
			}
			else if (attacker.kind == 10) {
				int d;
				d = approxDistance(attacker.velX, attacker.velY);
				velX = attacker.velX * 10 / d;
				velY = attacker.velY * 10 / d;
			}
			else {
				int dx = posX - attacker.posX;
				int dy = posY - attacker.posY;
				int d;
				if ((d = approxDistance(dx, dy)) == 0) {
					velY = 0;
					velX = 0;
				}
				else {
					velX = dx * 10 / d;
					velY = dy * 10 / d;
				}
			}
		}
        setFrame(this != player ? 1 : 0);
        stateTimer = this == boss ? 6 : 2;
        state = 80;
    }

    // starts animation number frame from this actor's data record; -1 clears it
    private void setFrame(int frame) {
		int x = frame;
        frameIndex = 0;
        byte[] bytes = null;
        byte mode = 0;
        byte b1 = 1;
        if (x >= 0) {
            int pos = 11;
            while (--x >= 0) {
                pos += data[pos];
            }

            if (pos >= data.length) {
                animState = frame;
                return;
            }
            int count;
            byte b2 = data[pos++];
            count = b2 - 4;
            frameIndex = data[pos++];
            mode = data[pos++];
            b1 = data[pos++];
            bytes = new byte[count];
            for (int k = 0; k < count; k++) {
                bytes[k] = data[pos++];
            }

        }
        play(bytes, b1, mode);
        animState = frame;
    }

    /**
     * Steps one actor by one tick according to its kind. It is not limited to attacking. Delayed
     * or hidden actors keep their animation frozen.
     */
    private void attackTick() {
        if (removed) {
            return;
        }
        if (spawnDelay == 0 && !hiddenFlag) {
            animate();
        }
        switch (kind) {
            case 0: { // player
                Actor self = this;
                int want = commands[0];
                int second;
                // When both keys are held, the one pressed longer keeps control. With lastDir 2
                // and keys 0 and 2 the player keeps moving in direction 2, while with lastDir 0 it
                // keeps moving in 0.
                int moveDir = (second = commands[1]) >= 0 && (want != lastDir || want < 0) ? second : want;
                int diagonal = want >= 0 && second >= 0 ? 1 : 0;
                int firePressed = commands[2] > 0 ? 1 : 0;
                // During a scripted walk the facing cannot change and fire is ignored.
                if (self.moveRemain > 0) {
                    moveDir = self.dir;
                	firePressed = 0;
                }
                if (hurtCooldown > 0) {
                	hurtCooldown--;
                }
                vulnerable = self.state != 60 && hurtCooldown <= 0 && !interacting && !playerDead;
                lastPlayerX = self.posX;
                lastPlayerY = self.posY;
                move: {
                    switch (self.state) {
                        case 0: // standing
                            if (playerDead) {
                                self.retreat();
                                break move;
                            }
                            if (firePressed != 0) {
                                self.flee();
                                break move;
                            }
                            if (moveDir == -1) {
                                break move;
                            }
                            // Uses break rather than break move, so a new walk falls through to
                            // the shared movement code after the switch, as state 2 does.
                            self.state = 2;
                            break;
                        case 2: // walking
                            break;
                        case 11: { // attacking
                            // The shot happens on the tick the timer reaches zero, set by flee to
                            // 1 or 3 ticks. Powered attacks add a second delayed shot for subtype
                            // 0, two angled shots for subtype 2, or more damage for subtype 1.
                            int powered = upgradeLevel > self.subtype ? 1 : 0;
                            if (self.stateTimer > 0 && --self.stateTimer <= 0) {
                                if (self.subtype == 1) {
                                    Actor shot;
                                    if ((shot = allocActor()) != null) {
                                        byte bx = GameData.shotOffsetX[self.dir];
                                        byte by = GameData.shotOffsetY[self.dir];
                                        shot.setupMinion(self.subtype, self.dir, powered != 0 ? 4 : 3);
                                        shot.setPosition(self.posX + bx, self.posY + by);
                                        if (self.dir != 1) {
                                            shot.layer = 2;
                                        }
                                    }
                                    int power = self.hitPower;
                                    if (powered != 0) {
                                        power = bossActive ? 2 : 3;
                                    }
                                    // Mask 38 covers kinds 1, 2 and 5. The box is centred in front
                                    // of the player, with reach 32 by 24.
                                    self.attackCheck(38, self.posX + spawnOffsetX[self.dir], self.posY + spawnOffsetY[self.dir], 32, 24, power);
                                    world.startShake();
                                }
                                else {
                                    self.spawnChild(self.dir);
                                    if (powered != 0) {
                                        if (self.subtype == 0) {
                                            Actor c1;
                                            if ((c1 = self.spawnChild(self.dir)) != null) {
                                                c1.spawnDelay = 3;
                                            }
                                        }
                                        else if (self.subtype == 2) {
                                            Actor c1 = self.spawnChild(self.dir);
                                            Actor c2 = self.spawnChild(self.dir);
                                            if (c1 != null) {
                                                int v0 = counterClockwiseSide[self.dir];
                                                // Adds 2 pixels per tick toward each perpendicular
                                                // side, so the two extra shots spread away from the
                                                // centre shot.
                                                c1.velX += dirDx[v0] << 1;
                                                c1.velY += dirDy[v0] << 1;
                                            }
                                            if (c2 != null) {
                                                int v1 = clockwiseSide[self.dir];
                                                c2.velX += dirDx[v1] << 1;
                                                c2.velY += dirDy[v1] << 1;
                                            }
                                        }
                                    }
                                }
                            }
                            if (self.animDone) {
                                self.idleState();
                            }
                            break move;
                        }
                        case 12: { // using the active target
                            if (self.subtype == 1) {
                                int dd;
                                // dd is the signed distance past the target along the facing. At
                                // 60 or more the pass is over and the landing animation starts.
                                if ((dd = dirDy[self.dir] * (self.posY - activeTarget.posY)) >= 60) {
                                    self.setFrame(self.dir == 0 ? 5 : 6);
                                    self.state = 14;
                                }
                                else {
                                    Actor me = self;
                                    self.posX += me.velX;
                                    me.posY += me.velY;
                                    int dd2 = dirDy[self.dir] * (self.posY - activeTarget.posY);
                                    int fr = fireRanges[self.dir];
                                    // The tile is cleared only on the tick that dd crosses the
                                    // fireRanges value. Facing down with -12, a step from -14 to
                                    // -2 triggers it once.
                                    if (dd <= fr && dd2 >= fr) {
                                        world.clearTile(activeTarget.posX / 48, activeTarget.posY / 48);
                                        Actor shot2;
                                        if ((shot2 = allocActor()) != null) {
                                            shot2.setupMinion(self.subtype, 1, 9);
                                            shot2.setPosition(activeTarget.posX, activeTarget.posY);
                                            shot2.layer = 1;
                                        }
                                        world.startShake();
                                    }
                                }
                                self.attackCheck(6, self.posX, self.posY, self.halfWidth, self.halfHeight, self.hitPower);
                                break move;
                            }
                            if (self.subtype == 2) {
                                // After the timer the host is told this group member is done and
                                // the target's owner switches to animation 2.
                                if (--self.stateTimer <= 0) {
                                    host.groupMemberDone(activeTarget.owner.groupId);
                                    activeTarget.owner.setFrame(2);
                                    self.setFrame(5);
                                    self.state = 14;
                                }
                                break move;
                            }
                            if (self.subtype == 3 && --self.stateTimer <= 0) {
                                world.clearTile(activeTarget.posX / 48, activeTarget.posY / 48);
                                self.state = 14;
                            }
                            break move;
                        }
                        case 13: // starting to use the active target
                            if (self.animDone) {
                                if (self.subtype == 1) {
                                    self.velX = 0;
                                    self.velY = dirDy[self.dir] * 12;
                                    self.setFrame(self.dir == 0 ? 7 : 8);
                                    int ddy = dirDy[self.dir];
                                    int py = activeTarget.posY;
                                    // Steps back from the target in 12-pixel strides until the
                                    // start lies behind the player, then starts one stride later.
                                    // With the target at 100 and the player at 70, this gives 76,
                                    // so later steps land exactly on 100.
                                    while (ddy * (py - self.posY) >= 0) {
                                        py -= self.velY;
                                    }
                                    self.posY = py + self.velY;
                                }
                                else if (self.subtype == 2) {
                                    activeTarget.owner.setFrame(1);
                                    self.setFrame(4);
                                    self.stateTimer = 28;
                                }
                                else if (self.subtype == 3) {
                                    Actor shot;
                                    if ((shot = allocActor()) != null) {
                                        shot.setupMinion(3, 1, 3);
                                        shot.copyPosition(activeTarget);
                                        self.stateTimer = 12;
                                    }
                                    else {
                                        // With no free slot, the timer of 0 makes state 12 clear
                                        // the tile on its first tick.
                                        self.stateTimer = 0;
                                    }
                                }
                                self.state = 12;
                            }
                            break move;
                        case 14: // finished using the active target
                            if (self.animDone) {
                                interactStep = 0;
                                activeTarget.removed = true;
                                activeTarget = null;
                                interacting = false;
                                self.idleState();
                            }
                            break move;
                        case 30: // walking in
                            self.moveStep();
                            // The end of the entry walk is what starts the level for every other
                            // kind.
                            if (self.moveRemain <= 0) {
                                self.idleState();
                                levelStarted = true;
                                host.onEntered();
                            }
                            break move;
                        case 31: // walking out
                            self.moveStep();
                            if (self.moveRemain <= 0) {
                                world.push(self.dir, self.posX, self.posY);
                            }
                            break move;
                        case 60: // changing form
                            // A timer of 8: at 5 the warp sprite shows the current form, at 2 it
                            // shows the next form, and at 0 init swaps the data record while
                            // keeping the position.
                            if (--self.stateTimer > 0) {
                                if (self.stateTimer == 5) {
                                    self.keyFrames = warpSprites;
                                    self.frameIndex = 1;
                                    self.play(GameData.singleIndices[self.subtype], 1, 0);
                                    break move;
                                }
                                if (self.stateTimer == 2) {
                                    self.play(GameData.singleIndices[nextForm], 1, 0);
                                }
                                break move;
                            }
                            self.init(nextForm);
                            transforming = false;
                            break move;
                        case 80: // knocked back
                            self.knockback();
                            break move;
                        case 82:
                            // Waits 8 ticks after retreat, then tells the host death has begun and
                            // waits 24 more ticks before reporting it finished.
                            if (--self.stateTimer <= 0) {
                                self.stateTimer = 24;
                                self.state = 83;
                                host.onDeathStarted();
                            }
                            break move;
                        case 83:
                            if (--self.stateTimer <= 0) {
                                host.onDeathFinished();
                            }
                            break move;
                        default:
                            break move;
                    }
                    if (playerDead) {
                        self.retreat();
                    }
                    else if (firePressed != 0) {
                        self.flee();
                    }
                    else if (moveDir == -1) {
                        self.idleState();
                    }
                    else {
                        if (moveDir != self.dir) {
                            self.dir = moveDir;
                            self.state = 2;
                        }
                        // A diagonal step loses 2 pixels on each axis, and only a single-axis move
                        // may slide around corners. At speed 6 a diagonal moves up to 4 and 4.
                        int dist = self.speed;
                        if (diagonal != 0) {
                            dist -= 2;
                        }
                        boolean moved = self.tryMove(self.dir, dist, true, diagonal == 0);
                        if (diagonal != 0) {
                            // The second axis is whichever held key was not used as the facing.
                            moved = self.tryMove(moveDir == want ? second : want, dist, true, false) || moved;
                        }
                        if (moved) {
                            if (self.animState != 1) {
                                self.setFrame(1);
                            }
                        }
                        else {
                            self.idleState();
                        }
                    }
                }
                lastDir = moveDir;
                // nearbyTarget is cleared after the player's own use of it. Usable spots tick
                // later in the same tickAll and set it again for the next tick.
                self.zOrder = world.getTile(self.posX, self.posY);
                nearbyTarget = null;
                break;
            }
            case 1: { // enemies
                Actor self = this;
                if (!paused && levelStarted) {
					if (self.hiddenFlag) {
						if (world.isFlagSet(self.triggerKey)) {
							Actor spawned = null;
							// The appear effect takes a pool slot directly. The enemy becomes
							// visible 4 ticks later and stays in state 70 until that effect has 4
							// frames left.
							if (poolCount < 80) {
								(spawned = pool[poolCount++]).setupFrame(1);
							}
							Actor sp2 = spawned;
							if (spawned != null) {
								sp2.setPosition(self.posX, self.posY);
								self.hiddenFlag = false;
								self.spawnDelay = 4;
								self.state = 70;
								self.stateTimer = effectSprites[sp2.frameIndex].getFrameCount() - 4;
							}
							self.zOrder = world.getTile(self.posX, self.posY);
						}
						break;
					}
					if (self.spawnDelay > 0 && --self.spawnDelay > 0) {
						break;
					}
					// Touching the player while vulnerable costs the enemy itself: it hurts
					// without knockback and becomes an effect.
					if (vulnerable && self.overlaps(player)) {
						if (self.groupId > 0) {
							host.groupMemberDone(self.groupId);
						}
						player.hitBy(self, self.hitPower, false);
						self.setupFrame(4);
						break;
					}
					if (self.state == 70) {
						if (--self.stateTimer <= 0) {
							self.zOrder = world.getTile(self.posX, self.posY);
							self.state = 0;
						}
						break;
					}
					if (self.state == 80) {
						self.knockback();
						break;
					}
					if (self.health <= 0) {
						// The stateTimer left over from the hit runs out first. Then the group is
						// told, a subtype 20 pickup is dropped unless the tile value is 3, and the
						// enemy turns into an effect.
						if (--self.stateTimer <= 0) {
							if (self.groupId > 0) {
								host.groupMemberDone(self.groupId);
							}
							self.zOrder = world.getTile(self.posX, self.posY);
							Actor drop;
							if (self.zOrder != 3 && (drop = spawnActor(20)) != null) {
								drop.copyPosition(self);
							}
							self.setupFrame(4);
						}
						break;
					}
					if (self.state == 81) {
						if (--self.stateTimer <= 0) {
							self.dir = self.facingToward(player);
							self.state = 0;
						}
						break;
					}
					int rel = self.subtype - 5;
					boolean isActive = false;
					int dist = player.distanceToActor(self);
					boolean facing = self.isFacingPlayer(self.dir);
					switch (self.state) {
						case 0: { // idle
							if (self.idleTimer > 0) {
								self.idleTimer--;
							}
							else if (facing) {
								isActive = true;
								break;
							}
							if (--self.stateTimer <= 0) {
								// A random offset is added to the facing and wrapped into 0..3 by
								// the two loops. Within 96 pixels the enemy faces the player
								// instead.
								int rnd = AppCanvas.random(3);
								int nd = self.dir + rnd;
								int wrapped;
								for (wrapped = nd; wrapped < 0; wrapped += 4) {
								}
								for (; wrapped >= 4; wrapped -= 4) {
								}
								self.dir = wrapped;
								if (dist < 96) {
									self.dir = self.facingToward(player);
								}
								self.stateTimer = 10 + AppCanvas.random(10);
								self.state = 2;
								self.setFrame(2);
							}
							break;
						}
						case 2: { // wandering
							if (self.idleTimer > 0) {
								self.idleTimer--;
							} else {
								if (facing) {
									isActive = true;
									break;
								}
								if (dist < 96 && self.isFacingPlayer(self.facingToward(player))) {
									isActive = true;
									break;
								}
							}
							int oldX = self.posX;
							int oldY = self.posY;
							boolean moved;
							if (moved = self.tryMove(self.dir, self.speed, false, false)) {
								// Enemies stay within 100 pixels of home along the axis they move
								// on. A step that goes further, such as reaching 101 below home
								// while moving down, is undone and counted as blocked.
								int dxh = self.posX - self.homeX;
								int dyh = self.posY - self.homeY;
								switch (self.dir) {
									case 0:
									moved = -dyh < 100;
									break;

									case 1:
									moved = dyh < 100;
									break;

									case 2:
									moved = dxh < 100;
									break;

									case 3:
									moved = -dxh < 100;
									break;

									default:
									break;
								}
								if (!moved) {
									self.posX = oldX;
									self.posY = oldY;
								}
							}
							if (--self.stateTimer <= 0) {
								self.stateTimer = pauseTimes[rel] + AppCanvas.random(10);
								self.idleState();
								break;
							}
							// A blocked or leashed enemy turns around and tries again for 10
							// ticks.
							if (!moved) {
								self.dir = reverseDir[self.dir];
								self.stateTimer = 10;
							}
							break;
						}
						case 10: // aiming
							if (--self.stateTimer <= 0) {
								self.state = 11;
								self.setFrame(4);
								self.stateTimer = 1;
							}
							break;

						case 11: // shooting
							if (self.stateTimer > 0 && --self.stateTimer <= 0) {
								self.spawnChild(self.dir);
							}
							if (self.animDone) {
								// After each shot animation the burst count drops. For subtype 8
								// that is 3 shots with 2 ticks between, then 30 ticks of rest.
								if (--self.patrolCount <= 0) {
									self.state = 0;
									self.idleTimer = restTimes[rel];
									break;
								}
								self.state = 10;
								self.stateTimer = burstDelays[rel];
								self.setFrame(3);
							}
							break;

						case 30: { // walking to the home position
							// reset leaves dir at 1, so a spawned enemy first walks down to homeY,
							// then sideways until it passes homeX, and finally snaps to home.
							self.advance(self.dir, self.speed);
							int done = 0;
							if (self.dir == 1) {
								if (self.posY >= self.homeY) {
									self.posY = self.homeY;
									if (self.posX != self.homeX) {
										self.dir = self.posX < self.homeX ? 2 : 3;
									} else {
										done = 1;
									}
								}
							} else {
								int dxs;
								if ((dxs = (self.homeX - self.posX) * dirDx[self.dir]) < 0) {
									self.posX = self.homeX;
									done = 1;
								}
							}
							if (done != 0) {
								self.dir = self.facingToward(player);
								self.stateTimer = pauseTimes[rel];
								self.idleState();
							}
							break;
						}
						default:
							break;
					}
					if (isActive) {
						self.patrolCount = burstCounts[rel];
						self.state = 10;
						self.stateTimer = aimTimes[rel];
						self.setFrame(3);
					}
				}
                break;
            }
            case 2: { // boss
                Actor self = this;
				if (bossActive) {
					if (bossDeathTimer > 0 && --bossDeathTimer <= 0) {
						host.onBossDefeated();
					}
					int dyp;
					// flag starts a hide whenever the player is less than 60 pixels below the boss
					// or anywhere above it, unless the boss is already evading or attacking.
					int flag = (dyp = player.posY - self.posY) < 60 && !bossEvading && !bossAttacking ? 1 : 0;
					int threat = self.threatScore(0);
					switch (self.state) {
						case 0: { // dodging
							self.advanceCycle();
							if (self.idleTimer > 0) {
								self.idleTimer--;
							}
							// Under threat the boss tries a step left or right. The right side is
							// chosen only if it scores better than both staying and the left side.
							// A dodge that cannot move makes the boss hide instead.
							if (threat < 0) {
								int pick = -1;
								int t1;
								if ((t1 = self.threatScore(-self.speed)) > threat) {
									threat = t1;
									pick = 3;
								}
								int t2;
								if ((t2 = self.threatScore(self.speed)) > threat) {
									pick = 2;
								}
								if (pick >= 0) {
									self.dir = pick;
									boolean ok;
									if (!(ok = self.tryMove(pick, self.speed, false, false))) {
										flag = 1;
									}
									self.idleTimer = 2;
									dodgeStep = true;
									break;
								}
							}
							else if (dodgeStep) {
								self.tryMove(self.dir, self.speed, false, false);
								dodgeCount++;
								dodgeStep = false;
							}
							if (self.idleTimer == 0) {
								self.setFrame(2);
								self.patrolCount = 5;
								self.state = 11;
								self.stateTimer = 8;
								break;
							}
							// After three dodges the boss rises, but only at the start of its
							// hover cycle.
							if (dodgeCount >= 3 && cycleIndex == 0) {
								self.stateTimer = liftHeights.length;
								self.setFrame(6);
								self.state = 42;
							}
							break;
						}
						case 11: { // shooting at the player
							self.advanceCycle();
							if (threat < 0) {
								self.idleTimer = 60;
								self.idleState();
								break;
							}
							if (--self.stateTimer <= 0) {
								Actor shot;
								if ((shot = self.spawnChild(1)) != null) {
									Actor hero = player;
									Actor sh = shot;
									int ddx = hero.posX - sh.posX;
									int ddy = hero.posY - sh.posY;
									int dd;
									// A shot that is already within one step of the player gets
									// the exact offset as its velocity. Otherwise the offset is
									// scaled to the shot's speed by the approximate distance.
									if ((dd = approxDistance(ddx, ddy)) <= sh.speed) {
										sh.velX = ddx;
										sh.velY = ddy;
									}
									else {
										sh.velX = ddx * sh.speed / dd;
										sh.velY = ddy * sh.speed / dd;
									}
								}
								self.setFrame(3);
								if (--self.patrolCount <= 0) {
									self.idleTimer = 60;
									self.idleState();
									break;
								}
								self.stateTimer = 10;
							}
							break;
						}
						case 40: // hiding
							if (!self.hiddenFlag) {
								if (self.animDone) {
									self.hiddenFlag = true;
									self.stateTimer = 30;
								}
								break;
							}
							if (self.stateTimer > 0) {
								self.stateTimer--;
								break;
							}
							// The boss reappears only when the player is at least 80 pixels below
							// it. It comes back 80 pixels beside the player, on the side away from
							// its home x.
							if (dyp >= 80) {
								int dxp;
                                if ((dxp = player.posX - self.homeX) > 0) {
                                	self.posX = player.posX - 80;
                                }
                                else
                                {
                                	self.posX = player.posX + 80;
                                }
								self.hiddenFlag = false;
								self.setFrame(5);
								self.state = 41;
							}
							break;
						case 41: // reappearing
							if (self.animDone) {
								bossEvading = false;
								self.idleTimer = 60;
								self.idleState();
							}
							break;
						case 42: // rising
							// stateTimer starts at 4, so the shadow offsets run 11, 9, 6 and 0
							// before the attack from above begins.
							if (--self.stateTimer < 0) {
								self.setFrame(8);
								dodgeCount = 0;
								bossAttacking = true;
								self.state = 44;
								self.stateTimer = 16;
								break;
							}
							self.shadowOffset = liftHeights[self.stateTimer];
							break;
						case 43: // landing
							// Counts up from 0, giving offsets 6, 9 and 11, then returns to idle
							// with a 60-tick rest.
							if (++self.stateTimer >= liftHeights.length) {
								self.idleTimer = 60;
								self.idleState();
								break;
							}
							self.shadowOffset = liftHeights[self.stateTimer];
							break;
						case 44: // attacking from above
							if (threat < 0) {
								bossAttacking = false;
								self.idleTimer = 60;
								self.idleState();
								break;
							}
							if (self.animDone) {
								bossAttacking = false;
								self.stateTimer = 0;
								self.state = 43;
								self.setFrame(7);
								break;
							}
							// Clearing flag stops the player's closeness from interrupting the
							// attack.
							flag = 0;
							break;
						case 80: // hit
							// Waits out the 6 ticks from hitBy. A dead boss then plays animation 9
							// and reports defeat 60 ticks later, while a living one hides.
							if (--self.stateTimer < 0) {
								if (self.health <= 0) {
									self.imageIndex = -1;
									self.setFrame(9);
									self.state = 83;
									bossDeathTimer = 60;
									break;
								}
								bossAttacking = false;
								flag = 1;
							}
							break;
						default:
							break;
					}
					if (flag != 0) {
						self.setFrame(4);
						bossEvading = true;
						self.state = 40;
						dodgeCount = 0;
						dodgeStep = false;
					}
				}
                break;
            }
            case 3: { // hazards
                Actor self = this;
				if (!paused && levelStarted) {
					if (self.hiddenFlag) {
						self.hiddenFlag = !world.isFlagSet(self.triggerKey);
						break;
					}
                	switch (self.subtype) {
						case 9: {
							Actor me = self;
							if (vulnerable && me.overlaps(player)) {
								Actor h2 = player;
								int sx = dirDx[h2.dir];
								int sy = dirDy[h2.dir];
								// Pushes the player out of the hazard along each axis the player
								// is facing on, by the overlap. With half widths summing to 30 and
								// dx 10, the player moves 20 pixels right.
								if (sx != 0) {
									int dx = h2.posX - me.posX;
									int sumW = h2.halfWidth + me.halfWidth;
									if (dx > 0) {
										h2.tryMove(2, sumW - dx, false, false);
									} else {
										h2.tryMove(3, sumW + dx, false, false);
									}
								}
								if (sy != 0) {
									int dy = h2.posY - me.posY;
									int sumH = h2.halfHeight + me.halfHeight;
									if (dy > 0) {
										h2.tryMove(1, sumH - dy, false, false);
									} else {
										h2.tryMove(0, sumH + dy, false, false);
									}
								}
								player.hitBy(me, me.hitPower, true);
								me.stateTimer = 10;
								me.state = 0;
								break;
							}
							switch (me.state) {
								case 0:
								// A speed of zero or less keeps the hazard in place. Otherwise it
								// waits 4 ticks after each reversal before moving again.
								if (me.stateTimer > 0 && --me.stateTimer > 0 || me.speed <= 0) {
									break;
								}
								me.state = 2;
								break;

								case 2:
								if (!me.tryMove(me.dir, me.speed, false, false)) {
									me.dir = reverseDir[me.dir];
									me.stateTimer = 4;
									me.state = 0;
								}
								break;

								default:
								break;
							}
							break;
						}
						case 10: {
							Actor me = self;
							int jt = self.jitterPhase;
							// jitterPhase takes a random walk kept in 0..3, which drawAll uses to
							// vary the pieces it draws.
							self.jitterPhase = jt + AppCanvas.random(4);
							if (me.jitterPhase >= 4) {
                        		me.jitterPhase -= 4;
							}
							// While the host reports its trigger key as triggered, the hazard
							// stays off.
							if (me.triggerKey > 0 && host.isTriggered(me.triggerKey)) {
								me.visibleFlag = false;
								break;
							}
							if (!me.visibleFlag) {
								if (--me.stateTimer <= 0) {
									me.stateTimer = 32;
									me.visibleFlag = true;
								}
							}
							else if (me.tag == 1 && --me.stateTimer <= 0) {
								me.stateTimer = 16;
								me.visibleFlag = false;
							}
							if (me.visibleFlag && vulnerable && me.overlaps(player)) {
								player.hitBy(null, me.hitPower, true);
							}
							break;
						}
						default:
							break;
					}
				}
                break;
            }
            case 10: { // projectiles
                Actor me = this;
                if (!paused && levelStarted && (me.spawnDelay <= 0 || --me.spawnDelay <= 0)) {
					// A shot that was not drawn last frame is removed once the player is behind
					// it, by the sign of the dot product with its direction.
					if (!me.drawnFlag) {
						int ddx = player.posX - me.posX;
						int ddy = player.posY - me.posY;
						me.removed = dirDx[me.dir] * ddx + dirDy[me.dir] * ddy <= 0;
						if (me.removed) {
							break;
						}
					}
					int moved = 1;
					int ax = me.velX < 0 ? -me.velX : me.velX;
					int ay = me.velY < 0 ? -me.velY : me.velY;
					int sxDir = me.velX < 0 ? 3 : 2;
					int syDir = me.velY < 0 ? 0 : 1;
					int offX = dirDx[sxDir] * me.halfWidth;
					int offY = dirDy[syDir] * me.halfHeight;
					// Moves along the faster axis first. Each axis is checked at the two corners
					// of the leading edge, and the shot is snapped back by wallDistance. Only
					// shots at zOrder 0 collide with tiles, and only with tile values above 1.
					if (ax > ay) {
						if (me.velX != 0) {
							me.posX += me.velX;
							int e1 = world.getTile(me.posX + offX, me.posY - me.halfHeight);
							int e2 = world.getTile(me.posX + offX, me.posY + me.halfHeight);
							int hitX;
							if ((hitX = me.zOrder == 0 && (e1 > 1 || e2 > 1) ? 1 : 0) != 0) {
								me.posX += dirDx[sxDir] * wallDistance(me.posX + offX, me.posY, sxDir);
								moved = 0;
							}
						}
                    	if (me.velY != 0) {
                    		me.posY += me.velY;
							int e1 = world.getTile(me.posX - me.halfWidth, me.posY + offY);
							int e2 = world.getTile(me.posX + me.halfWidth, me.posY + offY);
							int hitY;
							if ((hitY = me.zOrder == 0 && (e1 > 1 || e2 > 1) ? 1 : 0) != 0) {
								me.posY += dirDy[syDir] * wallDistance(me.posX, me.posY + offY, syDir);
								moved = 0;
							}
                    	}
					}
					else {
						if (me.velY != 0) {
							me.posY += me.velY;
								int e1 = world.getTile(me.posX - me.halfWidth, me.posY + offY);
								int e2 = world.getTile(me.posX + me.halfWidth, me.posY + offY);
								int hitY;
								if ((hitY = me.zOrder == 0 && (e1 > 1 || e2 > 1) ? 1 : 0) != 0) {
									me.posY += dirDy[syDir] * wallDistance(me.posX, me.posY + offY, syDir);
									moved = 0;
								}
						}

                    	if (me.velX != 0) {
                    		me.posX += me.velX;
							int e1 = world.getTile(me.posX + offX, me.posY - me.halfHeight);
							int e2 = world.getTile(me.posX + offX, me.posY + me.halfHeight);
							int hitX;
							if ((hitX = (me.zOrder == 0) && (e1 > 1 || e2 > 1) ? 1 : 0) != 0) {
								me.posX += dirDx[sxDir] * wallDistance(me.posX + offX, me.posY, sxDir);
								moved = 0;
							}
                    	}
					}

					boolean blocked = moved == 0;
					int notPlayers;
					// Shots not fired by the player hurt the player and are blocked by kind 5
					// actors. Player shots hit kinds 1 and 5, except subtypes 12 and 13, which
					// only block them.
					if ((notPlayers = me.owner != player ? 1 : 0) != 0) {
						if (!playerDead && me.canReach(player)) {
							if (vulnerable) {
								player.hitBy(me, me.hitPower, true);
							}
							me.setupFrame(3);
							break;
						}
						Actor other;
						if ((other = me.findFree(32)) != null) {
							me.pushApart(other);
							blocked = true;
						}
					}
					else {
						Actor other;
						if ((other = me.findFree(34)) != null) {
							if (other.subtype != 12 && other.subtype != 13) {
								other.hitBy(me, me.hitPower, true);
								me.setupFrame(2);
								break;
							}
							me.pushApart(other);
							blocked = true;
						}
					}

					if (blocked) {
						// Blocked shots become a plain effect playing animation 1, except subtypes
						// 36 and 37, which vanish at once.
						if (me.subtype != 36 && me.subtype != 37) {
							me.setFrame(1);
							me.kind = 12;
							me.subtype = -1;
							break;
						}
						me.removed = true;
						break;
					}

					if (world.isOutsideMap(me.posX, me.posY)) {
						me.removed = true;
						break;
					}

					int e;
					// An elevated shot's zOrder only rises, to the highest tile value it passes
					// over.
					if (me.zOrder > 0 && (e = world.getTile(me.posX, me.posY)) > me.zOrder) {
						me.zOrder = e;
					}
                }
                break;
            }
            case 11: { // spawner following a route
                Actor self = this;
                if (world.isFlagSet(self.triggerKey)) {
                    if (self.stateTimer > 0) {
                        self.stateTimer--;
                        break;
                    }
                    Actor spawned;
                    if ((spawned = allocActor()) != null) {
                        int[] route;
                        // Each route group is subtype, x offset, y offset, then a delay before the
                        // next group. The last group has no delay, so a row of 11 numbers holds 3
                        // groups. With no free slot nothing advances, and the spawn is retried
                        // next tick.
                        int sub = (route = routeTable[self.tag])[self.routeStep++];
                        int ox = route[self.routeStep++];
                        int oy = route[self.routeStep++];
                        spawned.init(sub);
                        spawned.setPosition(self.posX, self.posY - 10);
                        spawned.setFrame(2);
                        spawned.zOrder = 0;
                        spawned.groupId = self.groupId;
                        spawned.homeX = self.posX + ox;
                        spawned.homeY = self.posY + oy;
                        spawned.state = 30;
                        if (self.routeStep >= route.length) {
                            self.removed = true;
                            break;
                        }
                        self.stateTimer = route[self.routeStep++];
                    }
                }
                break;
            }
            case 12: { // one-shot effects
                Actor self = this;
                if (animDone) {
                    self.removed = true;
                }
                break;
            }
            case 5: { // destructible objects
                Actor self = this;
				// hitBy puts objects in state 80. When the hurt animation ends, a destroyed object
				// reports itself and explodes.
				if (state == 80 && self.animDone) {
					if (self.health == 0) {
						host.onObjectDestroyed(self.tag, self.groupId);
						self.explode();
						break;
					}
					self.idleState();
				}
				switch (self.subtype) {
					case 12:
						if (self.state == 0) {
							int dist;
							// Opens once when the player comes within 64 pixels on the same tile
							// value. When the opening animation finishes, the host is notified and
							// animation 2 plays.
							if ((dist = player.distanceToActor(self)) <= 64 && self.zOrder == player.zOrder) {
								self.state = 20;
								self.setFrame(1);
							}
							break;
						}
						if (self.animDone) {
							host.onSwitchPressed();
							self.setFrame(2);
						}
						break;

					case 14: {
						Actor me = self;
						if (self.triggerKey > 0 && !world.isFlagSet(me.triggerKey)) {
							break;
						}
						switch (me.state) {
							case 0:
								if (--me.stateTimer > 0) {
									break;
								}
								if (me.tag == 2 || me.tag == 3) {
									if (me.dir == 0) {
										me.setFrame(2);
									}
									else {
										me.setFrame(3);
									}
									me.dir = 1 - me.dir;
								}
								// Tags 0 and 1 wait 22 ticks between volleys and the other tags
								// wait 37. Tags 2 and 3 also switch animation and direction each
								// cycle, which flips between straight and diagonal volleys.
								me.stateTimer = (me.tag != 0 && me.tag != 1 ? 45 : 30) - 8;
								me.state = 10;
								break;

							case 10: {
								if (--me.stateTimer > 0) {
									break;
								}
								Actor h3 = player;
								int adx = me.posX - h3.posX;
								int ady = me.posY - h3.posY;
								int ax = adx < 0 ? -adx : adx;
								int absY = ady < 0 ? -ady : ady;
								int far;
								// The player must be within 160 pixels on both axes and on the
								// same tile value. Otherwise the volley is skipped and a short
								// wait follows.
								if ((far = ax > absY ? ax : absY) > 160 || me.zOrder != player.zOrder) {
									me.stateTimer = 8 + (me.tag != 0 && me.tag != 1 ? 8 : 0);
									me.state = 0;
									break;
								}
								int dirs[] = me.currentFrame == 0 ? straightDirs : diagonalDirs;
								int k3 = dirs.length;
								while (--k3 >= 0) {
									int sideIdx = dirs[k3];
									Actor spawnedSide;
									if ((spawnedSide = allocActor()) != null) {
										spawnedSide.setupMinion(me.subtype, sideIdx, 4);
										spawnedSide.copyPosition(me);
										byte bdx = GameData.sideEffectX[sideIdx];
										byte bdy = GameData.sideEffectY[sideIdx];
										// The flash effects are offset on screen only, and
										// spawnedFlag keeps syncPosition from undoing that.
										spawnedSide.screenX = me.screenX + bdx;
										spawnedSide.screenY = me.screenY + bdy;
										spawnedSide.spawnedFlag = true;
									}
								}
								me.stateTimer = 8;
								me.state = 11;
								break;
							}
							case 11: {
								if (--me.stateTimer > 0) {
									break;
								}
								int dirs[] = me.currentFrame == 0 ? straightDirs : diagonalDirs;
								int k4 = dirs.length;
								while (--k4 >= 0) {
									me.spawnChild(dirs[k4]);
								}
								me.stateTimer = me.tag != 0 && me.tag != 1 ? 8 : 0;
								me.state = 0;
								break;
							}
							default:
								break;
						}
						break;
					}
					default:
						break;
				}
                break;
            }
            case 6: { // mines
                Actor self = this;
				if (hiddenFlag) {
					self.hiddenFlag = !world.isFlagSet(self.triggerKey);
					break;
				}
				switch (self.subtype) {
					case 15: {
						Actor me = self;
						switch (self.state) {
							case 0: {
								int dc;
								// Arms when the player comes within 40 on the distance with y
								// doubled, then explodes 20 ticks later.
								if ((dc = player.distanceTwiceY(me)) <= 40) {
									me.setFrame(1);
									me.state = 20;
									me.stateTimer = 20;
								}
								break;
							}
							case 20:
								if (--me.stateTimer <= 0) {
									me.explode();
								}
								break;
							default:
								break;
						}
						break;
					}
					default:
						break;
				}
                break;
            }
            case 7: { // pickups
                Actor self = this;
				if (!paused) {
					if (self.hiddenFlag) {
						self.hiddenFlag = !world.isFlagSet(self.triggerKey);
						break;
					}
					if (self.state == 0) {
						if (self.overlaps(player)) {
							host.collectItem(self.subtype, self.tag);
							if (self.groupId > 0) {
								host.groupMemberDone(self.groupId);
							}
							self.setupFrame(6);
							break;
						}
						// An idle pickup waits on animation 0, plays animation 1 once, then waits
						// 20 or more ticks again.
						if (self.animState == 0) {
							if (--self.stateTimer <= 0) {
								self.setFrame(1);
							}
							break;
						}
						if (self.animDone) {
							self.setFrame(0);
							self.stateTimer = 20 + AppCanvas.random(20);
						}
					}
				}
                break;
            }
            case 8: { // triggers
                Actor self = this;
                // Triggers need the player on the same tile value and either no key or a set key.
                // They fire once and are then removed.
                if (zOrder == player.zOrder && (self.triggerKey <= 0 || world.isFlagSet(self.triggerKey))) {
					boolean hit = false;
					int ddx = player.posX - self.posX;
					int ddy = player.posY - self.posY;
					switch (self.subtype) {
						case 24: {
							int bd;
							hit = (bd = player.distanceToActor(self)) <= self.tag;
							break;
						}
                    	case 25:
                    	case 27:
                    	case 29: {
							int ax = ddx < 0 ? -ddx : ddx;
							int lastDy = player.posY - lastPlayerY;
							// Detects the player crossing the trigger's horizontal line by a sign
							// change of ddy between ticks. With the trigger at y 300 and the
							// player moving from 295 to 305, ddy is 5 and ddy - lastDy is -5,
							// which counts as a hit.
							if (ax <= (self.subtype != 27 && self.subtype != 29 ? self.tag * 48 : 96) && lastDy != 0) {
								hit = ddy >= 0 && ddy - lastDy < 0 || ddy <= 0 && ddy - lastDy > 0;
							}
							break;
                    	}
                    	case 26:
                    	case 28: {
							int ay = ddy < 0 ? -ddy : ddy;
							int lastDx = player.posX - lastPlayerX;
							if (ay <= (self.subtype == 28 ? 96 : self.tag * 48) && lastDx != 0) {
								hit = ddx >= 0 && ddx - lastDx < 0 || ddx <= 0 && ddx - lastDx > 0;
							}
							break;
                    	}
                    	default:
                    		break;
                    }
					if (hit) {
						if (self.subtype != 27 && self.subtype != 28) {
							if (self.subtype == 29) {
								player.idleState();
								world.startScroll(-64);
								bossTrigger = true;
							}
							else {
								world.setFlag(self.groupId);
							}
						}
						else if (host.checkEvent(self.tag) && levelStarted) {
							player.idleState();
						}
						self.removed = true;
					}
				}
                break;
            }
            case 9: { // usable spots
            	Actor self = this;
				if (activeTarget != self) {
					int lead;
					// Tag 3 spots respond to horizontal approach and others to vertical approach.
					// The player must be moving into the spot and overlapping it.
					if (self.tag == 3) {
						lead = (self.posX - player.posX) * dirDx[player.dir];
					}
					else {
						lead = (self.posY - player.posY) * dirDy[player.dir];
					}
					if (lead > 0 && player.overlaps(self) && (player.zOrder == 0 || self.tag == 2)) {
						nearbyTarget = self;
					}
				}
				break;
            }
			default:
				break;
        }
        // Skipped for effects whose screen offset was set by hand.
        if (!spawnedFlag) {
            syncPosition();
        }
    }

    // player death: plays the warp animation, then reports to the host
    private void retreat() {
        keyFrames = warpSprites;
        frameIndex = 0;
        setFrameCount(keyFrames[frameIndex].getFrameCount());
        setPlayMode(1);
        imageIndex = -1;
        stateTimer = 8;
        state = 82;
    }

    /**
     * Hits every live, visible actor whose kind bit is in kindMask and whose box meets a box of
     * half size reachX by reachY centred at (x, y). Each one is knocked away from this actor.
     */
    private boolean attackCheck(int kindMask, int x, int y, int reachX, int reachY, int damage) {
		boolean hit = false;
		int n = poolCount;
		do {
			if (--n < 0) {
				break;
			}
			Actor other;
			if (!(other = pool[n]).removed && !other.hiddenFlag && (1 << other.kind & kindMask) != 0) {
				int w2 = other.halfWidth + reachX;
				int h2 = other.halfHeight + reachY;
				if ((x + w2 > other.posX && x < other.posX + w2 && y + h2 > other.posY && y < other.posY + h2 ? 1 : 0) != 0) {
					other.hitBy(this, damage, true);
					hit = true;
				}
			}
		} while (true);
        return hit;
    }

    // uses the nearby target if it fits this form, otherwise attacks
    private void flee() {
        // The spot's tag must equal the current form's subtype, so each form can only use its own
        // kind of spot.
        if (nearbyTarget != null && nearbyTarget.tag == subtype) {
            Actor me = this;
            if (subtype == 1) {
                me.setFrame(me.dir == 0 ? 5 : 6);
            }
            else if (me.subtype == 2) {
                me.setFrame(3);
            }
            else {
                me.setFrame(0);
            }
            interacting = true;
            activeTarget = nearbyTarget;
            me.state = 13;
            return;
        }
        setFrame(2);
        state = 11;
        // Otherwise the attack starts, and the actual hit comes 1 tick later, or 3 ticks for
        // subtype 1.
        stateTimer = subtype != 1 ? 1 : 3;
    }

    /**
     * Byte 8 of the record is the child subtype, byte 9 its shadow and byte 10 its spawn distance.
     * A diagonal shot spawns at 3/4 distance and speed, so 16 and 8 become 12 and 6.
     */
    private Actor spawnChild(int d) {
        byte childType = data[8];
        int dist = data[10];
        Actor child;
        if ((child = spawnActor(childType)) != null) {
			if (d >= 4) {
				dist = dist * 3 >> 2;
			}
			child.posX = posX + dirDx[d] * dist;
			child.posY = posY + dirDy[d] * dist;
			child.syncPosition();
			int dd = d;
			Actor ch = child;
			child.dir = dd;
			int sp = ch.speed;
			if (dd >= 4) {
				sp = sp * 3 >> 2;
			}
			ch.velX = dirDx[dd] * sp;
			ch.velY = dirDy[dd] * sp;
			child.zOrder = zOrder;
			child.owner = this;
			child.shadowOffset = data[9];
			// Horizontal shots swap width and height so a long shape lies along its flight.
			// Diagonal shots become a square of the halved sum, so 4 by 8 becomes 6 by 6.
			if (d != 2 && d != 3) {
				if (d >= 4) {
					Actor c2 = child;
					int i3 = (child.halfWidth >> 1) + (c2.halfHeight >> 1);
					c2.halfWidth = i3;
					c2.halfHeight = i3;
				}
			}
			else {
				Actor c2 = child;
				int tmp = child.halfWidth;
				c2.halfWidth = c2.halfHeight;
				c2.halfHeight = tmp;
			}
			// Subtype 36 shots draw with the parent's own frames rotated, rather than the shared
			// projectile sprite.
			if (childType == 36) {
				child.keyFrames = keyFrames;
			}
        }
        return child;
    }

    /**
     * The player takes this actor's hit power within 50 on the y-doubled distance, and enemies
     * take 2. Six ring effects are placed while slots remain, then this actor becomes an effect
     * and the screen shakes.
     */
    private void explode() {
		int i = poolCount;
		do {
			if (--i < 0) {
				break;
			}
			Actor other;
			if (!(other = pool[i]).removed && !other.hiddenFlag) {
				if (other == player) {
					int dt;
					if ((dt = distanceTwiceY(other)) <= 50) {
						other.hitBy(this, hitPower, true);
					}
				}
				else {
					int dt;
					if (other.kind == 1 && (dt = distanceTwiceY(other)) <= 50) {
						other.hitBy(this, 2, true);
					}
				}
			}
		} while (true);
		for (int i1 = 0; i1 < 6 && poolCount < 80; i1++) {
			int i2 = posX + ringOffsetX[i1];
			int i3 = posY + ringOffsetY[i1];
			Actor ring;
			(ring = pool[poolCount++]).setupFrame(5);
			ring.setPosition(i2, i3);
		}
		setupFrame(4);
		world.startShake();
    }

    // places the player outside the entry edge (or at a point for -1) and walks in
    public final void launch(int m, int i, int i1) {
        if (m == -1) {
            setPosition(i, i1);
            moveRemain = 0;
            entranceDoor.state = 20;
            entranceDoor.setFrame(2);
        }
		else {
			int i2 = dirDx[m];
			int i3 = dirDy[m];
			int i4 = i2 * halfWidth;
			int i5 = i3 * halfHeight;
			setPosition(i - (i4 + i2 * moveOffsets[m]), i1 - (i5 + i3 * moveOffsets[m]));
			dir = m;
			moveRemain = 3 + i2 * (i4 << 1) + i3 * (i5 << 1) + moveOffsets[m];
			if (m == 1) {
				moveRemain += 24;
			}
			setFrame(1);
        }
        state = 30;
    }

    /**
     * True when the player is less than 120 pixels ahead and less than 20 to the side, on the same
     * tile value, and vulnerable. Facing down, fwd is the y offset and side is the absolute x
     * offset.
     */
    private boolean isFacingPlayer(int d) {
		if (zOrder != player.zOrder || !vulnerable) {
			return false;
        }
		int dxp = player.posX - posX;
        int dyp = player.posY - posY;
        int fwd = dirDx[d] * dxp + dirDy[d] * dyp;
        int side;
        if ((side = dirDy[d] * dxp + dirDx[d] * dyp) < 0) {
			side = -side;
		}
		return fwd > 0 && fwd < 120 && side < 20;
    }

    /**
     * Moves along the faster axis first. A blocked step or the end of the timer ends the
     * knockback: enemies then pause 10 ticks in state 81, a dead player retreats, and others go
     * idle.
     */
    private void knockback() {
        Actor self = this;
        int ax = self.velX < 0 ? -self.velX : self.velX;
        int ay = self.velY < 0 ? -self.velY : self.velY;
        int sx = self.velX < 0 ? 3 : 2;
        int sy = self.velY < 0 ? 0 : 1;
        boolean ok;
		if (ax > ay) {
            if (!self.tryMove(sx, ax, false, false) || !self.tryMove(sy, ay, false, false)) {
				ok = false;
			}
			else {
				ok = true;
			}
        }
		else if (!self.tryMove(sy, ay, false, false) || !self.tryMove(sx, ax, false, false)) {
			ok = false;
		}
		else
		{
			ok = true;
		}
        if (!ok || --stateTimer <= 0) {
			if (kind == 1) {
				stateTimer = 10;
				state = 81;
			}
			else if (playerDead) {
				retreat();
			}
			else {
				stateTimer = 0;
				idleState();
			}
		}
    }

    // negative when the player's shots would pass near this actor shifted by i
    private int threatScore(int i) {
        int result = 0;
        for (int n = poolCount; --n >= 0;) {
            Actor other;
            if (!(other = pool[n]).removed && !other.hiddenFlag && other.kind == 10 && other.owner == player) {
                int vx = other.velX;
                int vy;
                if ((vy = other.velY) != 0) {
                    int dy2 = posY - other.posY;
                    int dx2;
                    int absX;
                    int slack;
                    if ((slack = (absX = (dx2 = posX + i + dy2 / vy * vx - other.posX) < 0 ? -dx2 : dx2) - (halfWidth + other.halfWidth + 16)) < 0) {
                        result += slack;
                    }
                }
            }
        }
        return result;
    }

    private void advanceCycle() {
        if (++cycleIndex >= bobHeights.length) {
            cycleIndex = 0;
        }
        shadowOffset = bobHeights[cycleIndex];
    }

    /**
     * Resets every static flag for a new level and empties the pool logically. The Actor objects
     * themselves are kept for reuse.
     */
    public static void initLevel(TileMap i, int level) {
        world = i;
        player = null;
        entranceDoor = null;
        nearbyTarget = null;
        poolCount = 0;
        hurtCooldown = 0;
        lastDir = -1;
        freezeTimer = 0;
        delayTimer = 0;
        levelStarted = false;
        paused = false;
        playerDead = false;
        vulnerable = true;
        cutscene = false;
        transforming = false;
        interacting = false;
        upgradeLevel = level;
        bossActive = false;
        bossTrigger = false;
        bossEvading = false;
        bossAttacking = false;
        dodgeStep = false;
        cycleIndex = 0;
        dodgeCount = 0;
        bossDeathTimer = 0;
        for (int i1 = 3; --i1 >= 0;) {
            commands[i1] = -1;
        }

    }

    /**
     * Must run before any spawn, because it creates the 80 pool objects that all allocation
     * reuses.
     */
    public static void bindHost(Game i) {
        host = i;
        int i1 = 80;
        do {
            if (--i1 < 0) {
                break;
            }
            pool[i1] = new Actor();
        } while (true);
    }

    /**
     * Hands out the next slot without initialising it, so the caller must call a setup method. It
     * returns null when all 80 are in use.
     */
    private static Actor allocActor() {
		Actor result = null;
		if (poolCount < 80) {
			result = pool[poolCount++];
		}
        return result;
    }

    public static Actor spawnActor(int subtype) {
        Actor result = null;
        if (poolCount < 80) {
			(result = pool[poolCount++]).init(subtype);
        }
        return result;
    }

    // prepares all actors placed in a freshly loaded level
    public static void updateAll() {
        drawList = null;
        int i = poolCount;
        do {
            if (--i < 0) {
                break;
            }
            pool[i].linkIntoList();
        } while (true);
        do {
            if (drawList == null) {
                break;
            }
            Actor actor = drawList;
            actor.zOrder = world.getTile(actor.posX, actor.posY);
            if (actor.kind == 1) {
				if (actor.triggerKey > 0) {
					if (world.isFlagSet(actor.triggerKey)) {
						actor.removed = true;
					}
					else {
						actor.hiddenFlag = true;
					}
				}
            }
			else if (actor.subtype == 4) {
				actor.idleTimer = 20;
			}
			else if (actor.subtype == 10) {
				Actor a10 = actor;
				int tx = actor.posX / 48;
				int txr;
				// Snaps x to the nearest multiple of 48: 70 becomes 48 and 80 becomes 96.
				if ((txr = a10.posX - tx * 48) >= 24) {
					tx++;
				}
				a10.posX = tx * 48;
				a10.syncPosition();
				// Adds 32 ticks to the hazard's timer.
				actor.stateTimer += 32;
			}
			else if (actor.kind == 3) {
				if (actor.triggerKey > 0) {
					actor.hiddenFlag = !world.isFlagSet(actor.triggerKey);
				}
			}
			else if (actor.kind == 7) {
				if (actor.triggerKey > 0) {
					actor.hiddenFlag = !world.isFlagSet(actor.triggerKey);
				}
				actor.stateTimer = 20 + AppCanvas.random(20);
			}
			else if (actor.subtype == 15) {
				if (actor.triggerKey > 0) {
					actor.hiddenFlag = !world.isFlagSet(actor.triggerKey);
				}
			}
			else if (actor.subtype == 11) {
				if (host.isCollected(actor.tag)) {
					actor.removed = true;
				}
			}
			else if (actor.subtype == 12) {
				entranceDoor = actor;
			}
			else if (actor.subtype == 13) {
				if (host.isTriggered(actor.groupId)) {
					actor.setFrame(2);
				}
				else {
					Actor eff;
					(eff = spawnActor(31)).placeAt(2, actor.posX, actor.posY, actor);
				}
			}
			else if (actor.subtype == 14) {
				if (actor.tag != 0 && actor.tag != 2) {
					actor.setFrame(1);
					actor.dir = 1;
				}
				else {
					actor.dir = 0;
				}
				// Adds 30 ticks to the timer and starts the object in state 10.
				actor.stateTimer += 30;
				actor.state = 10;
			}
			else if (actor.subtype == 30) {
				Actor a30 = actor;
				a30.posX = actor.posX / 48 * 48 + 24;
				a30.syncPosition();
				Actor b30 = actor;
				int ty = actor.posY / 48;
				int tyr;
				if ((tyr = b30.posY - ty * 48) >= 24) {
					ty++;
				}
				b30.posY = ty * 48;
				b30.syncPosition();
			}

            if (!actor.removed && actor.groupId > 0) {
				int cnt = 1;
				if (actor.subtype == 30) {
					// A spawner counts one member per route group: (11 + 1) / 4 = 3 for an
					// 11-number row.
					cnt = (routeTable[actor.tag].length + 1) / 4;
				}
				host.registerGroup(actor.groupId, cnt);
            }
            drawList = drawList.nextActor;
        } while (true);
    }

    /**
     * Order within a tick: freeze check, scrolling (which replaces all actor updates), the boss
     * start once a scroll ends, the player, then the other actors unless in a cutscene, then the
     * map-edge exit check, the camera, and clearing input.
     */
    public static void tickAll() {
        if (freezeTimer > 0) {
            freezeTimer--;
            return;
        }
        if (delayTimer > 0) {
            delayTimer--;
        }
        if (world.isScrolling()) {
            world.stepScroll();
        }
        else {
            if (bossTrigger) {
                host.startBoss();
                bossTrigger = false;
                bossActive = true;
            }
            else {
                player.attackTick();
                if (!cutscene) {
                    int i = poolCount;
                    do {
                        if (--i < 0) {
                            break;
                        }
                        Actor actor;
                        if ((actor = pool[i]) != player) {
                            actor.attackTick();
                            if (actor.removed) {
                                // Swaps the removed actor past poolCount. The slot refills from
                                // the top, which was already ticked because the loop runs
                                // downward, so nothing is skipped or ticked twice.
                                pool[i] = pool[--poolCount];
                                pool[poolCount] = actor;
                            }
                        }
                    } while (true);
                }
                Actor hero = player;
                if (!paused && levelStarted) {
					int ox = hero.posX;
					int oy = hero.posY;
					Actor hh = hero;
					int dirFound = -1;
					int k2 = 4;
					do {
						if (--k2 < 0) {
							break;
						}
						int ddx = dirDx[k2] * hh.halfWidth;
						int ddy = dirDy[k2] * hh.halfHeight;
						// Finds the first box edge outside the map, checking left, right, down and
						// up in that order, and starts walking out that way. The walk covers the
						// full size plus moveOffsets of the opposite direction, with 24 more going
						// up.
						if (world.isOutside(ox + ddx, oy + ddy)) {
							dirFound = k2;
							break;
						}
					} while (true);
					int fd = dirFound;
					if (dirFound >= 0) {
						hero.dir = fd;
						int ex = dirDx[hero.dir] * (2 * hero.halfWidth + moveOffsets[reverseDir[hero.dir]]);
						int ey = dirDy[hero.dir] * (2 * hero.halfHeight + moveOffsets[reverseDir[hero.dir]]);
						hero.moveRemain = dirDx[hero.dir] * ex + dirDy[hero.dir] * ey;
						if (hero.dir == 0) {
							hero.moveRemain += 24;
						}
						hero.state = 31;
						hero.setFrame(1);
						paused = true;
					}
				}
            }
        }
        world.centerOn(player.screenX, player.screenY);
        int i = 3;
        do {
            if (--i < 0) {
                break;
            }
            commands[i] = -1;
        } while (true);
    }

    /**
     * Rebuilds the draw list from live actors only. It must follow any spawning before drawAll,
     * since updateAll leaves the list empty.
     */
    public static void resetAll() {
        drawList = null;
        int i = poolCount;
        do {
            if (--i < 0) {
                break;
            }
            Actor actor;
            if (!(actor = pool[i]).removed) {
                actor.linkIntoList();
            }
        } while (true);
    }

    public static void drawAll(Graphics g) {
        for (Actor actor = drawList; actor != null; actor = actor.nextActor) {
            Graphics g1 = g;
            Actor a1 = actor;
            // drawnFlag stays true unless a draw call below reports otherwise. Projectiles use it
            // to find shots that were not drawn.
            actor.drawnFlag = true;
            if (a1.spawnDelay <= 0 && !a1.hiddenFlag) {
                int sx = world.toViewX(a1.screenX);
                int sy0 = a1.screenY;
                if (a1.shadowOffset != 0) {
                    sy0 = (a1.posY - a1.shadowOffset) * 48 / 48;
                }
                int sy = world.toViewY(sy0);
                Sprite frame = a1.keyFrames == null ? null : a1.keyFrames[a1.frameIndex];
                int frameNo = a1.currentFrame;
                boolean flip = false;
				if (a1.subtype == 37) {
					// trail of fading copies behind the shot
					int i = 4;
					do {
						if (--i < 0) {
							break;
						}
						// Draws four copies with frames frameNo to frameNo+3, stepped back along
						// the velocity. When velX equals speed they sit 0, 4, 8 and 12 pixels
						// behind.
						int i1 = (i << 2) * a1.velX / a1.speed;
						int i2 = (i << 2) * a1.velY / a1.speed;
						projectileSprite.draw(g1, sx - i1, sy - i2, frameNo + i);
					} while (true);
				}
				else if (frame == null) {
					// Actors without frames draw with the shared projectile sprite rotated by
					// direction for kinds 10 and 12, with the item sprite for kind 7, and not at
					// all otherwise.
					if (a1.kind != 10 && a1.kind != 12) {
						if (a1.kind == 7) {
							a1.drawnFlag = itemSprite.draw(g1, sx, sy, frameNo);
						}
					} else {
						a1.drawnFlag = projectileSprite.drawRotated(g1, sx, sy, frameNo, a1.dir);
					}
				}
				else if (a1.subtype == 36) {
					a1.drawnFlag = frame.drawRotated(g1, sx, sy, frameNo, a1.dir);
					frame = null;
				}
            	else if (a1.keyFrames != effectSprites && a1.keyFrames != warpSprites) {
					// Draws three rows, 16 pixels apart, of pieces at the left end, the middle and
					// a mirrored right end. Frame 8 is always drawn at the ends, while frames 4 to
					// 7 and the middle are drawn only while the hazard is active.
					if (a1.subtype == 10) {
						int i = sx - 48;
						int i1 = sy - 48;
						int i2 = i + (frame.width >> 1);
						int i3 = i + 96;
						int i4 = 3;
						do {
							if (--i4 < 0) {
								break;
							}
							int i5 = i1 + i4 * 16;
							if (a1.visibleFlag) {
								int i6 = (a1.jitterPhase + GameData.rotationSteps[i4]) % 4;
								int i7 = (a1.jitterPhase + GameData.rotationOrder[i4]) % 4;
								int i8 = (a1.jitterPhase + GameData.mirrorOrder[i4]) % 4;
								frame.draw(g1, i, i5, i6 + 4);
								frame.draw(g1, i2, i5, i7);
								frame.drawMirrored(g1, i3, i5, i8 + 4, true);
							}
							frame.draw(g1, i, i5, 8);
							frame.drawMirrored(g1, i3, i5, 8, true);
						} while (true);
						frame = null;
					}
					else if (a1.subtype >= 0) {
						// The layout value is the number of poses per animation frame, so frameNo
						// = currentFrame * poses + pose. For example, with layout 4, direction 2
						// and currentFrame 1 this gives 6. Layouts 1, 2, 3 and 5 change the pose
						// and mirroring as coded.
						int i = GameData.frameLayouts[a1.subtype][a1.frameIndex];
						int pose = a1.dir;
						if (i == 1) {
							pose = 0;
						}
						else if (i == 2) {
							i = 1;
							flip = pose == 0 || pose == 3;
							pose = 0;
						} else if (i == 3 && pose == 3) {
							flip = true;
							pose = 2;
						} else if(i == 5) {
							flip = poseFlip[pose] != 0;
							pose = poseFrameMap[pose];
						}
						frameNo = a1.currentFrame * i + pose;
					}
				}
                if (frame != null) {
                    a1.drawnFlag = frame.drawMirrored(g1, sx, sy, frameNo, flip);
                }
                // Shows the host's prompt 30 pixels above the player while a usable spot is in
                // reach.
                if (a1.kind == 0 && nearbyTarget != null) {
                    host.paintOverlay(g1, nearbyTarget.tag, sx, sy - 30);
                }
            }
        }
    }

    public static void drawOverlay(Graphics g) {
        for (Actor actor = drawList; actor != null; actor = actor.nextActor) {
            Graphics g1 = g;
            Actor a1 = actor;
            if (actor.spawnDelay <= 0 && !a1.hiddenFlag && a1.imageIndex >= 0) {
                Image image;
                int width = (image = images[a1.imageIndex]).getWidth();
                int height = image.getHeight();
                int ix = world.toViewX(a1.screenX) - (width >> 1);
                // Centres the image on x and rests its bottom on the bottom of the actor's box.
                // Images outside the view are skipped.
                int iy = world.toViewY(a1.screenY) + a1.halfHeight * 48 / 48 - height;
                if (world.intersectsView(ix, iy, width, height)) {
                    g1.drawImage(image, ix, iy, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    public static void setCommand(int i, int i1) {
        commands[i] = i1;
    }

    public static void addFlash() {
        // Raises the freeze to at least 8 ticks without cutting a longer one short.
        if (8 > freezeTimer) {
			freezeTimer = 8;
		}
    }

    public static boolean canAct() {
		boolean result = false;
		if (!playerDead && levelStarted && !paused && !transforming) {
			result = true;
        }
        return result;
    }

    /**
     * Faces the player down and stops every other actor from ticking until changeForm clears the
     * flag.
     */
    public static void startCutscene() {
        player.dir = 1;
        player.idleState();
        cutscene = true;
    }

    // switches the player to the given form with a warp effect; false if already in it
    public static boolean changeForm(int form) {
        // Places two warp effects one pixel below and above the player, then runs 8 ticks of state
        // 60 before init switches the form. The cutscene flag is cleared even when the form is
        // unchanged.
        boolean changed;
        if (changed = form != player.subtype) {
            Actor h2 = player;
            nextForm = form;
            h2.imageIndex = -1;
            Actor sa;
            if ((sa = allocActor()) != null) {
                sa.setupFrame(0);
                sa.play(GameData.warpInAnim, 1, 1);
                sa.setPosition(h2.posX, h2.posY + 1);
                sa.layer = 1;
            }
            Actor sb;
            if ((sb = allocActor()) != null) {
                sb.setupFrame(0);
                sb.play(GameData.warpOutAnim, 1, 1);
                sb.setPosition(h2.posX, h2.posY - 1);
                sb.layer = 1;
            }
            h2.stateTimer = 8;
            h2.state = 60;
            transforming = true;
        }
        cutscene = false;
        return changed;
    }

    public static void setWave(int i) {
        upgradeLevel = i + 1;
    }

    /**
     * Returns null for a subtype with no frames, so its keyFrames stay null and drawing falls back
     * to the shared sprites.
     */
    private static Sprite[] loadSprites(int i) {
        int count;
        if ((count = GameData.frameCounts[i]) == 0) {
            return null;
        }
        Sprite frameSet[] = new Sprite[count];
        for (int i2 = 0; i2 < count; i2++) {
            Sprite frm;
            (frm = host.loadSprite(GameData.frameWidths[i][i2], GameData.frameHeights[i][i2])).setOrigin(GameData.frameOriginsX[i][i2], GameData.frameOriginsY[i][i2]);
            frameSet[i2] = frm;
        }

        return frameSet;
    }

    /**
     * Loads in three steps, 5, 6 and 7. Only step 7 reads frameData and the shared sprites, so no
     * actor can be set up before it.
     */
    public static void loadLevel(int i) {
        switch (i) {
			case 5:
				for (int i1 = 0; i1 < 4; i1++) {
					spriteSets[i1] = loadSprites(i1);
				}

				break;
			case 6:
				for (int i1 = 4; i1 < 10; i1++) {
					spriteSets[i1] = loadSprites(i1);
				}

				break;
			case 7:
				for (int i1 = 10; i1 < 21; i1++) {
					spriteSets[i1] = loadSprites(i1);
				}

				for (int i1 = 0; i1 < 2; i1++) {
					warpSprites[i1] = host.loadSprite(GameData.warpWidths[i1], GameData.warpHeights[i1]);
					warpSprites[i1].setOrigin(GameData.warpOriginsX[i1], GameData.warpOriginsY[i1]);
				}

				(projectileSprite = host.loadSprite(12, 12)).setOrigin(6, 6);
				(itemSprite = host.loadSprite(20, 20)).setOrigin(10, 16);
				for (int i1 = 0; i1 < 7; i1++) {
					effectSprites[i1] = host.loadSprite(GameData.bodyWidths[i1], GameData.bodyHeights[i1]);
					effectSprites[i1].setOrigin(GameData.offsetsX[i1], GameData.offsetsY[i1]);
				}

				images = new Image[2];
				for (int i1 = 0; i1 < 2; i1++) {
					images[i1] = host.nextImage();
				}

				frameData = host.readTable(38);
				break;
			default:
				break;
        }
    }

    // approximate distance: longer axis plus 5/16 of the shorter one
    private static int approxDistance(int i, int i1) {
        if (i < 0) {
            i = -i;
        }
        if (i1 < 0) {
            i1 = -i1;
        }
        if (i1 < i) {
            int i2 = i;
            i = i1;
            i1 = i2;
        }
        return i1 + ((5 * i) >> 4);
    }

}
