/*
 * Holds a tile grid read from a packed map stream, a collision-flag grid derived from it, and the
 * camera, scroll and shake state used to draw it. load reads tiles, delayed tile writes and two
 * actor lists, skipping actors whose gate flag is set, then fixes the scroll and camera bounds
 * from viewWidth and viewHeight, so setViewport must come first. refresh then builds flags for
 * every tile, spawns mode-specific actors and applies any delayed writes whose flag is set.
 * stepTurn and flushDeferred re-check those writes each turn, canMove and getTile query the flag
 * grid in 24-pixel cells, and draw paints 48-pixel tiles from the camera origin before handing off
 * to actors. Flags up to 31 live in Game and higher ones in a per-map bitmask.
 */
import javax.microedition.lcdui.Graphics;

public final class TileMap implements GameData {
    /** Per-direction neighbor offsets in block units. */
    private static final int[] blockOffsetX = Actor.dirDx;
    private static final int[] blockOffsetY = Actor.dirDy;

    /** Direction axis tables used to compute push magnitudes. */
    private static final int[] dirX = Actor.axisA;
    private static final int[] dirY = Actor.axisB;
    /**
     * canMove tests bit blockBit[dir] on the destination cell and bit dir on the cell one step
     * back against dir.
     */
    private static final int[] blockBit = Actor.reverseDir;

    private Game game;
    private int mode;

    // Map geometry (in tiles)
    private int widthTiles;
    private int heightTiles;
    private int tileCount;
    private byte[] tiles;
    /**
     * Four bytes per tile, laid out as a grid twice as wide and twice as tall, indexed x/24 + y/24
     * * widthTiles*2; getTile reads the high nibble and canMove reads the low direction bits.
     */
    private byte[] tileFlags;
    /**
     * Tile coordinates get the inset added in load; flushDeferred zeroes the flag byte once the
     * write is applied, so each record fires at most once.
     */
    private byte[][] deferred = new byte[36][4];   // {value, tileX, tileY, flag}
    private int deferredCount;

    private int mapWidthPx;
    private int mapHeightPx;
    private int insetX;
    private int insetY;
    private int scrollMinX;
    private int scrollMinY;
    private int scrollMaxX;
    private int scrollMaxY;

    /**
     * One entry per direction, reset to -1 by load; canMove lets a move leave the scroll area in a
     * direction only while its entry is non-negative.
     */
    private int[] holdTicks = new int[4];
    private int startX;
    private int startY;
    private int extraFlags;
    /**
     * Recomputed by each draw: the count of in-map tiles painted and the sum of drawFrame's return
     * values.
     */
    private int visibleCount;
    private int shadeSum;

    /** Vertical shake offsets, consumed from the end of the table. */
    private static final int[] shakeOffsets = {1, -1, 1, -1, 2, -3, 3, -4, 4};
    /**
     * Counts down from 9, and stepTurn reads shakeOffsets[--shakeCount], so the offsets play from
     * 4 back to 1.
     */
    private int shakeCount;

    // Viewport / camera
    private int viewWidth;
    private int viewHeight;
    private int cameraX;
    private int cameraY;
    /**
     * Added to the camera's vertical target in centerOn; startScroll and stepScroll move it.
     */
    private int scrollOffset;

    // Vertical scroll animation
    private int scrollStep;
    private int scrollSteps;
    private int scrollTarget;
    private int scrollStart;

    // Camera clamp bounds
    private int clampMinX;
    private int clampMinY;
    private int clampMaxX;
    private int clampMaxY;

    public int shiftY;

    public TileMap(Game game) {
        this.game = game;
    }

    /**
     * Load a map file and populate actors. Map format:
     *   tiles[] bytes
     *   [count] deferred tile writes (4 bytes each)
     *   [count] resource actors (type, x, y, flag, value) : 5 bytes each
     *   [count] entity actors   (type, x, y, tag, value, flag, start) : 7 bytes each
     */
    public final void load(AppCanvas r, int mode, int w, int h, int offsetFlags) {
        this.mode = mode;
        deferredCount = 0;
        extraFlags = 0;
        int i = 4;
        while (--i >= 0) {
            holdTicks[i] = -1;
        }

        widthTiles = w;
        heightTiles = h;
        insetX = insetY = 0;
        // Bit 8 adds a one-tile inset on the left and bit 1 on the top; bits 2 and 4 only trim the
        // far edges further down.
        if ((offsetFlags & 8) > 0) {
            insetX++;
        }
        if ((offsetFlags & 1) > 0) {
            insetY++;
        }
        tileCount = w * h;
        tiles = new byte[tileCount];
        tileFlags = new byte[tileCount << 2];
        r.readFully(tiles);
        // The count is a byte length, not a record count, so the loop advances by 4 per record; 12
        // bytes give 3 writes.
        int j = r.readShort();
        i = 0;
        while (i < j) {
            r.readFully(deferred[deferredCount]);
            // The inset is still in tiles here and only becomes pixels below, so the write
            // coordinates stay tile indices.
            deferred[deferredCount][1] += insetX;
            deferred[deferredCount][2] += insetY;
            i += 4;
            deferredCount++;
        }
        insetX *= 48;
        insetY *= 48;

        // Resource actors: skipped when their gating flag is already set
        j = r.readShort();
        for (int k = 0; k < j; k += 5) {
            int type = r.readByte();
            int tx = r.readByte() & 0xFF;
            int ty = r.readByte() & 0xFF;
            // Map positions are in 6-pixel units with a fixed offset; tx 4 with no inset gives x
            // 40.
            int cx = tx * 6 + 16 + insetX;
            int cy = ty * 6 + 40 + insetY;
            // The low two bits give the facing and the rest pick the actor type; type 9 gives dir
            // 1 and actor 6.
            int dir = type % 4;
            int letter = type / 4 + 4;
            int gateFlag = r.readByte(), gateValue;
            // A positive gateValue decides alone whether the actor is skipped; gateFlag is only
            // checked when gateValue is zero or negative.
            if ((gateValue = r.readByte()) > 0) {
                if (isFlagSet(gateValue)) {
                    continue;
                }
            } else if (gateFlag > 0 && isFlagSet(gateFlag)) {
                continue;
            }
            Actor st = Actor.spawnActor(letter);
            st.setPosition(cx, cy);
            st.setDir(dir);
            st.setTarget(gateValue, gateFlag, 0);
        }

        // Entity actors: type 12 marks the start position
        j = r.readShort();
        for (int k = 0; k < j; k += 7) {
            int type = r.readByte();
            int tx = r.readByte() & 0xFF;
            int ty = r.readByte() & 0xFF;
            int cx = tx * 6 + 16 + insetX;
            int cy = ty * 6 + 40 + insetY;
            int obj = type + 10;
            int tag = r.readByte();
            int gateValue = r.readByte();
            int gateFlag = r.readByte();
            int start = r.readByte();
            // Actor type 13 is never skipped by its gate value.
            if (gateValue > 0 && obj != 13 && isFlagSet(gateValue)) {
                continue;
            }
            Actor st = Actor.spawnActor(obj);
            st.setPosition(cx, cy);
            st.setTag(tag);
            st.setTarget(gateValue, gateFlag, start);
            // Type 2 in the file becomes actor 12, and its position is kept as the arrival point
            // for placeSprite.
            if (obj == 12) {
                startX = cx;
                startY = cy;
            }
        }
        r.closePack();

        // Finalize scroll geometry
        mapWidthPx = w * 48;
        mapHeightPx = h * 48;
        scrollMinX = 0;
        scrollMinY = 0;
        scrollMaxX = mapWidthPx;
        scrollMaxY = mapHeightPx;
        clampMinX = 0;
        clampMinY = 0;
        // Depends on viewWidth from setViewport; a 10-tile map with a 240-pixel view gives a
        // maximum of 240.
        clampMaxX = w * 48 - viewWidth;
        clampMaxY = h * 48 - viewHeight;
        if ((offsetFlags & 1) > 0) {
            scrollMinY += 36;
            clampMinY += 36;
        }
        if ((offsetFlags & 2) > 0) {
            scrollMaxY -= 36;
            clampMaxY -= 36;
        }
        if ((offsetFlags & 8) > 0) {
            scrollMinX += 42;
            clampMinX += 42;
        }
        if ((offsetFlags & 4) > 0) {
            scrollMaxX -= 42;
            clampMaxX -= 42;
        }
        // When the view is wider than the allowed range, the camera is pinned to the midpoint; min
        // 42 and max -60 give -9.
        if (clampMaxX < clampMinX) {
            clampMinX = clampMaxX = (clampMaxX + clampMinX) >> 1;
        }
        if (clampMaxY < clampMinY) {
            clampMinY = clampMaxY = (clampMaxY + clampMinY) >> 1;
        }
    }

    /** Inject placeholder actors based on mode and flush deferred tile writes. */
    public final void refresh() {
        int tx = 0;
        int ty = 0;
        // Walks tiles in row order, tracking tx and ty alongside the flat index.
        for (int i = 0; i < tileCount; i++) {
            updateTileFlags(tx, ty);
            byte v = tiles[i];
            // Tile centre in pixels, measured without the inset.
            int cx = (tx * 48) + 24;
            int cy = (ty * 48) + 24;
            if (mode == 1 && v == 35) {
                Actor.spawnActor(31).placeAt(1, cx, cy, null);
            } else if (mode == 2 && v == 49) {
                Actor.spawnActor(31).placeAt(3, cx, cy, null);
            }
            if (++tx >= widthTiles) {
                tx = 0;
                ty++;
            }
        }
        // Runs after every tile's flags are built, so the flags written by a delayed tile replace
        // the ones just computed.
        flushDeferred();
        Actor.updateAll();
    }

    public final void setHold(int id, int value) {
        holdTicks[id] = value;
    }

    /** Deferred tile writes that fire when their condition flag gets set. */
    private void flushDeferred() {
        for (int i = 0; i < deferredCount; i++) {
            byte[] r;
            byte flag;
            if ((flag = (r = deferred[i])[3]) > 0 && isFlagSet(flag)) {
                byte value = r[0];
                byte bx = r[1];
                byte by = r[2];
                // bx and by already include the inset from load.
                int slot = bx + by * widthTiles;
                tiles[slot] = (byte) value;
                updateTileFlags(bx, by);
                r[3] = 0;
            }
        }
    }

    /** Rebuild this tile's 2x2 block flags from its current tile value. */
    private void updateTileFlags(int tx, int ty) {
        int tile = tx + ty * widthTiles;
        byte frame = tiles[tile];
        // Top-left cell of this tile in the doubled grid, whose rows are widthTiles*2 wide;
        // widthTiles 10 at tile (3,2) gives cells 86, 87, 106 and 107.
        int base = (tx << 1) + (ty * widthTiles << 2);
        tileFlags[base] = SpriteSheets.getTileRow(frame, 3);
        tileFlags[base + 1] = SpriteSheets.getTileRow(frame, 2);
        tileFlags[base + (widthTiles << 1)] = SpriteSheets.getTileRow(frame, 1);
        tileFlags[base + (widthTiles << 1) + 1] = SpriteSheets.getTileRow(frame, 0);
    }

    public final void placeSprite(DeckStats st) {
        Actor actor = Actor.spawnActor(st.getActorType());
        int x;
        int y;
        // Facing -1 places the actor 24 pixels below the recorded start; otherwise both axes start
        // at offset plus inset and the facing replaces one of them with a scroll edge (0 bottom, 1
        // top, 2 left, 3 right), kept one pixel inside.
        if (st.facing == -1) {
            x = startX;
            y = startY + 24;
        } else {
            x = st.offset + insetX;
            y = st.offset + insetY;
            switch (st.facing) {
                case 0:
                    y = scrollMaxY - 1;
                    break;
                case 1:
                    y = scrollMinY;
                    break;
                case 2:
                    x = scrollMinX;
                    break;
                case 3:
                    x = scrollMaxX - 1;
                    break;
                default:
                    break;
            }
        }
        actor.launch(st.facing, x, y);
        centerOn(actor.screenX, actor.screenY);
    }

    public final void push(int dir, int x, int y) {
        // Combines the position, measured from the inset origin, with the axis tables for this
        // direction before passing it to Game.
        int magnitude = dirX[dir] * (y - insetY) + dirY[dir] * (x - insetX);
        game.applyPush(dir, magnitude);
    }

    public final void stepTurn() {
        shiftY = 0;
        // shiftY drops back to 0 once the shake table is used up.
        if (shakeCount > 0) {
            shiftY = shakeOffsets[--shakeCount];
        }
        flushDeferred();
        Actor.tickAll();
    }

    public final void resetTurn() {
        shiftY = shakeCount = 0;
        Actor.addFlash();
    }

    public final boolean isOutside(int x, int y) {
        // The top edge sits 24 pixels inside scrollMinY, while the other edges use the bounds as
        // they are.
        if (x < scrollMinX || y < scrollMinY + 24
                || x >= scrollMaxX || y >= scrollMaxY) {
            return true;
        }
        return false;
    }

    public final boolean isOutsideMap(int x, int y) {
        if (x < 0 || y < 0 || x >= mapWidthPx || y >= mapHeightPx) {
            return true;
        }
        return false;
    }

    /** Clear a tile to the empty value of the current map mode. */
    public final void clearTile(int x, int y) {
        int idx = x + y * widthTiles;
        if (mode == 1) {
            tiles[idx] = 0;
        } else if (mode == 2) {
            tiles[idx] = 0x3A;
        }
        updateTileFlags(x, y);
    }

    public final boolean canMove(int x, int y, int dir, boolean allowHeld, boolean restrict) {
        if (isOutside(x, y)) {
            return allowHeld && holdTicks[dir] >= 0;
        }
        int aIdx;
        // Both indices are in 24-pixel cells; bIdx is the cell one step back against dir from the
        // destination aIdx.
        int bIdx = (aIdx = x / 24 + y / 24 * (widthTiles << 1)) - (blockOffsetX[dir] + blockOffsetY[dir]
                * (widthTiles << 1));
        byte fa = tileFlags[aIdx];
        byte fb = tileFlags[bIdx];
        // With restrict set, both cells must share the same high nibble.
        if (restrict && fa >> 4 != fb >> 4) {
            return false;
        }
        if ((fa & (1 << blockBit[dir])) != 0 || (fb & (1 << dir)) != 0) {
            return false;
        }
        return true;
    }

    public final int getTile(int x, int y) {
        // Off-map points give 0; the result is the cell's high nibble, not the tile value, and it
        // is negative when the flag byte is negative.
        if (x < 0 || x >= mapWidthPx || y < 0 || y >= mapHeightPx) {
            return 0;
        }
        int idx = x / 24 + y / 24 * (widthTiles << 1);
        return tileFlags[idx] >> 4;
    }

    public final boolean isFlagSet(int n) {
        // Flags up to 31 belong to Game; higher ones are bits of extraFlags, so flag 40 is bit 8,
        // and load clears them for each new map.
        if (n <= 31) {
            return game.isFlagSet(n);
        }
        if ((extraFlags & (1 << (n - 32))) != 0) {
            return true;
        }
        return false;
    }

    public final void setFlag(int n) {
        if (n <= 31) {
            game.setFlag(n);
        } else {
            extraFlags |= (1 << (n - 32));
        }
    }

    /** Render the visible tile region, then draw actors. */
    public final void draw(Graphics gc) {
        int startTx = cameraX / 48;
        int startTy = cameraY / 48;
        // Integer division rounds toward zero, so negative camera positions step back one tile;
        // cameraX -10 gives start tile -1 and fromX -38.
        if (cameraX < 0) {
            startTx--;
        }
        if (cameraY < 0) {
            startTy--;
        }
        int fromX = startTx * 48 - cameraX;
        int fromY = startTy * 48 - cameraY;
        visibleCount = shadeSum = 0;

        int x = fromX;
        // The shake offset moves every tile row.
        int y = fromY + shiftY;
        int col = 0;
        int row = 0;
        int rowBase = startTx + widthTiles * startTy;
        do {
            // When a row passes the view's right edge, drawing wraps to the next row, and it stops
            // once a row would start below the view.
            if (x >= viewWidth) {
                y += 48;
                if (y >= viewHeight) {
                    break;
                }
                x = fromX;
                col = 0;
                row++;
                rowBase += widthTiles;
            }
            // -1 marks cells outside the map, which are filled black like any tile with a negative
            // value.
            byte tile = -1;
            if (startTx + col >= 0 && startTy + row >= 0 && startTx + col < widthTiles
                    && startTy + row < heightTiles) {
                tile = tiles[rowBase + col];
            }
            if (tile < 0) {
                gc.setColor(0xFF000000);
                gc.fillRect(x, y, 48, 48);
            } else {
                shadeSum += SpriteSheets.drawFrame(gc, x, y, tile);
                visibleCount++;
            }
            col++;
            x += 48;
        } while (true);

        // The tile map is attached only while actors draw and detached afterward.
        Sprite.setTileMap(this);
        Actor.resetAll();
        Actor.drawOverlay(gc);
        Actor.drawAll(gc);
        Sprite.setTileMap(null);
    }

    public final int getPlayerColumn() {
        return (Actor.player.posX - insetX) / 48;
    }

    public final int getPlayerRow() {
        return (Actor.player.posY - insetY) / 48;
    }

    public final void setViewport(int w, int h) {
        viewWidth = w;
        viewHeight = h;
    }

    public final int toViewX(int x) {
        return x - cameraX;
    }

    public final int toViewY(int y) {
        return y + shiftY - cameraY;
    }

    public final void reset() {
        scrollOffset = scrollTarget = shiftY = shakeCount = 0;
    }

    public final void startScroll(int to) {
        scrollStart = scrollOffset;
        // The target is always -64; the step count is the distance divided by 6, so starting from
        // 0 gives 10 steps.
        scrollTarget = -64;
        int d = scrollTarget - scrollStart;
        if (d < 0) {
            d = -d;
        }
        scrollStep = 0;
        scrollSteps = d / 6;
    }

    public final void stepScroll() {
        scrollStep++;
        // Snapping at the end lands exactly on the target and avoids dividing by zero when the
        // distance was under 6 and scrollSteps is 0.
        if (scrollStep >= scrollSteps) {
            scrollOffset = scrollTarget;
            return;
        }
        // Linear interpolation: step 5 of 10 from 0 toward -64 gives -32.
        scrollOffset = scrollStart + (scrollTarget - scrollStart) * scrollStep / scrollSteps;
    }

    public final void centerOn(int targetX, int targetY) {
        // Centres the target horizontally and 20 pixels above the vertical middle, shifted by the
        // scroll offset, then clamps to the bounds set in load.
        cameraX = targetX - (viewWidth >> 1);
        cameraY = targetY + scrollOffset - ((viewHeight >> 1) + 20);
        if (cameraX < clampMinX) {
            cameraX = clampMinX;
        } else if (cameraX > clampMaxX) {
            cameraX = clampMaxX;
        }
        if (cameraY < clampMinY) {
            cameraY = clampMinY;
        } else if (cameraY > clampMaxY) {
            cameraY = clampMaxY;
        }
    }

    public final void startShake() {
        // Restarts the full nine-step shake unless one with nine steps is already pending.
        if (shakeCount < 9) {
            shakeCount = 9;
        }
    }

    public final boolean intersectsView(int ex, int ey, int ew, int eh) {
        // Removes the shake offset so the rectangle is tested in unshaken view coordinates;
        // rectangles that only touch an edge count as outside.
        ey -= shiftY;
        if (ex >= viewWidth || ex + ew <= 0 || ey >= viewHeight || ey + eh <= 0) {
            return false;
        }
        return true;
    }

    public final boolean isScrolling() {
        // Stays true until stepScroll has landed the offset exactly on the target.
        if (scrollOffset != scrollTarget) {
            return true;
        }
        return false;
    }
}
