/*
 * Models one world object (aircraft, rocket, ground unit, missile or waypoint) over a heightmap
 * raycast view, and draws it into the shared frame buffer. Each update() moves the sprite in
 * 10-bit fixed point and measures its distance and angles from world's camera. It then steers it,
 * projects it to a screen column and size, runs hit tests across world.sprites, and plays the
 * explosion or respawns it. render() reads the screenX, screenY, scale, visible, animFrame and
 * facingLeft values that update() last set, so it shows the previous update's projection. State 0
 * is idle and skipped by update(), 1 is active, and 2 is exploding.
 */
package unnamed;

import root.PetMIDlet;

public final class Sprite {
    /**
     * Map position in fixed point with 10 fraction bits, so one heightmap cell is 1024 units;
     * distance and hit boxes shift by 10 to get whole cells.
     */
    public int posX = 0;
    public int screenY = 90;
    public int posY = 0;
    public int height = 100;
    public int targetHeight = 0;
    public int scale = 0;
    /**
     * Width and height in texels of one animation frame; render() scales it to scale by scale
     * screen pixels.
     */
    private int frameSize = 0;
    private int health = 100;
    /**
     * Kind codes are compared by value against kind; they are static but not final.
     */
    public static int KIND_AIRCRAFT = 0;
    public static int KIND_ROCKET = 1;
    public static int KIND_GROUND_UNIT = 2;
    public static int KIND_MISSILE = 3;
    public static int KIND_WAYPOINT = 4;
    public int damage = 50;
    public int penalty = 25;
    /**
     * Horizontal texel offset between frames in a strip, so frame n starts at column stepSize * n.
     */
    private int stepSize = 0;
    private int animFrame = 0;
    public int fadeDistance = 20;
    private int slot = 0;
    public RaycastScreen world;
    public int distance = -1;
    public int dx;
    public int dy;
    public int screenX = 0;
    public int heading = 90;
    public int angleDelta = 0;
    public int bearing = 0;
    public boolean visible = false;
    public boolean facingLeft = false;
    /**
     * Milliseconds each explosion frame is held before update() advances animFrame.
     */
    public int explosionFrameMs = 100;
    public long lastActionTime = 0L;
    private int speed = 0;
    public int state = 0;
    public int kind = 0;
    public int pixel;
    public int centerOffset = 0;
    public int turnAngle = 0;
    public int radarBearing = 0;
    public int angleToTarget = 0;
    public int groundLevel = 0;
    public int spawns = 0;
    /**
     * Minimum milliseconds between two shots from this sprite, checked against lastShotTime.
     */
    private int cooldownMs = 3000;
    private long lastShotTime = 0L;
    /**
     * ARGB texel strip with frameCount frames side by side, so one texel row is frameSize *
     * frameCount long.
     */
    public int[] frames = null;
    /**
     * Rows of {cell x, cell y, height} that respawn() reads for waypoints.
     */
    public int[][] spawnPoints = null;
    public int reach = 0;
    private int frameCount = 5;

    /**
     * Grid coordinates are shifted into fixed point here. Rockets start idle (state 0) until
     * launch(), and every other kind starts active.
     */
    public Sprite(RaycastScreen worldRef, int slotIdx, int initX, int initY, int speedVal, int initHeight, int maxSpawns, int unitKind) {
        this.world = worldRef;
        this.speed = speedVal;
        this.slot = slotIdx;
        this.posX = initX << 10;
        this.posY = initY << 10;
        this.height = initHeight;
        this.kind = unitKind;
        this.spawns = maxSpawns;
        this.stepSize = 50;
        this.frameSize = 50;
        this.health = 100;
        if (unitKind == KIND_ROCKET) {
            this.state = 0;
        } else {
            this.state = 1;
        }
        if (unitKind == KIND_GROUND_UNIT) {
            // Ground units sit 30 below the inverted terrain height at their cell, with
            // coordinates masked to 0..255. Their health of 50 means one hit of the default damage
            // 50 destroys them, while aircraft at 100 take two hits.
            this.height = 255 - (worldRef.heightData[(initY & 255) * worldRef.mapSize + (initX & 255)] & 255) - 30;
            this.health = 50;
        }
    }

    /**
     * Picks the texel strip for the kind, then, if the sprite is visible, draws a scale by scale
     * square by nearest-neighbour sampling. A scale of zero or less draws nothing.
     */
    public final void render() {
        if (kind != KIND_ROCKET && kind != KIND_MISSILE) {
            if (kind == KIND_WAYPOINT) {
                frames = world.waypointPixels;
                animFrame = 0;
                frameCount = 1;
            } else if (kind == KIND_GROUND_UNIT) {
                frames = world.groundPixels;
                // An intact ground unit has a single frame. Once exploding (state 2) it switches
                // to the five-frame layout so the explosion frames line up.
                if (state != 2) {
                    animFrame = 0;
                    frameCount = 1;
                } else {
                    frameCount = 5;
                    frames = world.targetPixels;
                }
            } else {
                frames = world.targetPixels;
                frameCount = 5;
            }
        } else {
            frames = world.rocketPixels;
            frameCount = 5;
        }

        if (visible) {
            for (int row = 0; row < scale; row++) {
                // Maps a screen row to a texel row. For example, scale 100 and frameSize 50 send
                // row 37 to texel row 18.
                int frameRowBase = row * frameSize / scale;
                // Shift binds looser than minus, so this is (scale - frameSize) >> 1. Scale 100
                // gives 25, which moves the sprite up by half its growth beyond the frame size.
                centerOffset = scale - frameSize >> 1;
                for (int col = 0; col < scale; col++) {
                    int colOffset = 0;
                    int frameIndex = col * frameSize / scale + stepSize * animFrame;
                    // columnOffsets is indexed by screen column; a sprite whose left edge lies off
                    // either side borrows the nearest edge column's offset.
                    if (screenX >= 0 && screenX <= world.columnOffsets.length - 1) {
                        colOffset = world.columnOffsets[screenX];
                    } else if (screenX < 0) {
                        colOffset = world.columnOffsets[0];
                    } else if (screenX > world.columnOffsets.length - 1) {
                        colOffset = world.columnOffsets[world.columnOffsets.length - 1];
                    }
                    drawPixel(col, row, frameIndex, frameRowBase, colOffset);
                }
            }
        }
    }

    /**
     * Writes one screen pixel for sprite cell (col, row). It skips the write unless the texel is
     * fully opaque (alpha 255), the target is inside the frame buffer and on a valid column, and
     * depthBuffer there is farther than this sprite's distance. Exploding sprites sample
     * explosionPixels at the same index instead of frames.
     */
    private void drawPixel(int col, int row, int frameIndex, int frameRowBase, int columnOffset) {
        int pixelOffset = 0;
        if (facingLeft) {
            // Mirrored sprites read texels left to right but place them from the right edge (scale
            // - col), flipping the image horizontally.
            pixelOffset = world.columnCount * (screenY + row - centerOffset + columnOffset) + scale - col + screenX;
            if (!((state != 2 && (frames[frameSize * frameCount * frameRowBase + frameIndex] >> 24 & 255) == 255 || state == 2 && (world.explosionPixels[frameSize * frameCount * frameRowBase + frameIndex] >> 24 & 255) == 255)
                    && pixelOffset < world.frameBuffer.length - 1 && pixelOffset > 0 && scale - col + screenX > 0 && scale - col + screenX < world.columnCount && world.depthBuffer[pixelOffset] > distance
                    && frameSize * frameCount * frameRowBase + frameIndex < frames.length - 1)) {
                return;
            }
        } else {
            pixelOffset = world.columnCount * (screenY + row - centerOffset + columnOffset) + col + screenX;
            if (!((state != 2 && (frames[frameSize * frameCount * frameRowBase + frameIndex] >> 24 & 255) == 255 || state == 2 && (world.explosionPixels[frameSize * frameCount * frameRowBase + frameIndex] >> 24 & 255) == 255)
                    && pixelOffset < world.frameBuffer.length - 1 && pixelOffset > 0 && col + screenX > 0 && col + screenX < world.columnCount && world.depthBuffer[pixelOffset] > distance
                    && frameSize * frameCount * frameRowBase + frameIndex < frames.length - 1)) {
                return;
            }
        }

        if (distance > fadeDistance) {
            if (state != 2) {
                // Beyond fadeDistance the texel is blended toward white (0xFFFFFF). The weight 300
                // - distance*3 is masked to 8 bits in blendColor. For example, distance 30 gives
                // 210, so the texel keeps about 210/256.
                pixel = blendColor(frames[frameSize * frameCount * frameRowBase + frameIndex], 0xFFFFFF, 300 - distance * 3);
            } else {
                pixel = blendColor(world.explosionPixels[frameSize * frameCount * frameRowBase + frameIndex], 0xFFFFFF, 300 - distance * 3);
            }
        } else {
            if (state != 2) {
                pixel = frames[frameSize * frameCount * frameRowBase + frameIndex];
            } else {
                pixel = world.explosionPixels[frameSize * frameCount * frameRowBase + frameIndex];
            }
        }
        // With a negative screenX the pixel goes to a row computed from columnOffsets[0], matching
        // the clamp render() used for that case.
        if (screenX >= 0 && pixelOffset < world.frameBuffer.length - 1) {
            world.frameBuffer[pixelOffset] = pixel;
        } else if (pixelOffset < world.frameBuffer.length - 1) {
            if (facingLeft) {
                world.frameBuffer[world.columnCount * (screenY + row - centerOffset + world.columnOffsets[0]) + scale - col + screenX] = pixel;
            } else {
                world.frameBuffer[world.columnCount * (screenY + row - centerOffset + world.columnOffsets[0]) + col + screenX] = pixel;
            }
        }
    }

    /**
     * Advances the position along heading, then refreshes the camera-relative values that
     * update(), chooseDirection() and checkHits() use.
     */
    private void move() {
        int cosV = TrigMath.cos(90 - heading);
        int sinV = TrigMath.sin(90 - heading);
        // The wrap runs after sin and cos were taken, so it only affects the next call's heading.
        if (heading > 360) {
            heading = 0;
        } else if (heading < 0) {
            heading = 360;
        }
        posX += speed * sinV >> 1;
        posY += speed * cosV >> 1;
        dx = posX - world.camX;
        dy = posY - world.camY;
        // Whole-cell Euclidean distance; shifting first drops sub-cell parts. Deltas of 3 and 4
        // cells give 5.
        distance = (int) Math.sqrt((dx >> 10) * (dx >> 10) + (dy >> 10) * (dy >> 10));
        angleDelta = world.heading - heading;
        angleToTarget = TrigMath.atan2(dy, dx);
        // Turn needed to face the camera. update() normalises it and steers to drive it toward
        // zero.
        turnAngle = heading - (angleToTarget - 90);
        radarBearing = world.heading - angleToTarget + 90;
    }

    /**
     * Per-frame logic. It moves, steers aircraft and ground units toward the camera, makes
     * missiles follow the camera height, and then projects and tests only within detail range.
     */
    public final void update() {
        if (state != 0) {
            move();
            if (kind != KIND_ROCKET && kind != KIND_MISSILE && kind != KIND_WAYPOINT) {
                // Brings turnAngle into roughly -90..270 so a value such as 350 reads as -10.
                if (turnAngle > 270) {
                    turnAngle = turnAngle - 360;
                }
                if (Math.abs(turnAngle) < 90) {
                    // Turns 2 degrees per update, with a dead band from -2 to 1 where heading
                    // holds.
                    if (turnAngle >= 2) {
                        heading -= 2;
                    } else if (turnAngle < -2) {
                        heading += 2;
                    }
                    // Height follows the camera's altitude plus 10, one unit per update. It climbs
                    // only while the target stays more than 30 below groundLevel.
                    targetHeight = Math.abs(world.altitude) + 10;
                    if (targetHeight > height) {
                        if (targetHeight < groundLevel - 30) height++;
                    } else if (targetHeight < height) {
                        height--;
                    }
                } else {
                    // When the camera is 90 degrees or more off the nose, the sprite circles 4
                    // degrees per update to come around.
                    heading -= 4;
                }
            }
            if (kind == KIND_MISSILE) {
                targetHeight = Math.abs(world.altitude) + 10;
                if (targetHeight > height) {
                    if (targetHeight < groundLevel - 30) height += 2;
                } else if (targetHeight < height) {
                    height -= 2;
                }
            }
            // Projection and hit tests run only within world.detailLevel cells. Outside it the
            // player-side shot (slot 0) or enemy shot (slot 1) is marked finished and stops.
            if (distance <= world.detailLevel) {
                bearing = world.heading + TrigMath.atan2(dx, dy) - 360;
                // Three screen columns per degree of bearing from the screen centre. For example,
                // columnCount 240 and bearing 10 give column 90.
                screenX = (world.columnCount >> 1) - bearing * 3;
                // Size shrinks 2 pixels per cell of distance. With frameSize 50, distance 10 gives
                // 65, and at distance 43 or more the result is negative and nothing is drawn.
                scale = (frameSize - distance) * 2 - 15;
                // Aircraft and ground units fire the shared projectile in slot 1 when close, facing
                // the camera (turnAngle within 4), past the 3000 ms cooldown, and only if that slot
                // is not already in flight. Level 1 never fires.
                if (MainScreen.currentLevel != 1 && state != 2 && distance <= world.detailLevel / 2 && Math.abs(turnAngle) < 4 && kind != KIND_ROCKET && kind != KIND_MISSILE && kind != KIND_WAYPOINT
                        && System.currentTimeMillis() - lastShotTime > cooldownMs && world.sprites[1].state != 1) {
                    lastShotTime = System.currentTimeMillis();
                    // The projectile copies the shooter's position, heading and height and flies 2
                    // faster. A ground unit's shot becomes a missile, which update() then steers
                    // by height only.
                    world.sprites[1].speed = speed + 2;
                    world.sprites[1].heading = heading;
                    world.sprites[1].posX = posX;
                    world.sprites[1].posY = posY;
                    world.sprites[1].height = height;
                    world.sprites[1].state = 1;
                    if (kind == KIND_GROUND_UNIT) {
                        world.sprites[1].kind = KIND_MISSILE;
                    }
                    world.sprites[1].animFrame = 0;
                }
                // Hit tests run before chooseDirection() so a hit that sets state 2 stops the
                // direction frame from overwriting the explosion frame.
                checkHits();
                facingLeft = false;
                chooseDirection();
                // screenX becomes the left edge of the scaled square, centring the sprite on its
                // projected column.
                screenX -= scale >> 1;
                if (state == 2) {
                    speed = 0;
                    // Explosion frames advance once per explosionFrameMs up to frame 4. After that the
                    // sprite hides and, if spawns remain, comes back through respawn.
                    if (System.currentTimeMillis() - lastActionTime > explosionFrameMs && animFrame < 4) {
                        animFrame++;
                        lastActionTime = System.currentTimeMillis();
                        return;
                    }
                    if (animFrame >= 4) {
                        visible = false;
                        if (spawns > 0 && kind != KIND_ROCKET && kind != KIND_MISSILE && kind != KIND_WAYPOINT) {
                            respawn();
                            return;
                        }
                    }
                }
            } else {
                if (slot == 0) {
                    world.sprites[0].state = 2;
                    world.sprites[0].speed = 0;
                    if (!world.gameOver && (MainScreen.currentLevel == 6 || MainScreen.currentLevel == 7)) {
                        world.stateStartTime = System.currentTimeMillis();
                        world.gameOver = true;
                        return;
                    }
                } else if (slot == 1) {
                    world.sprites[1].state = 2;
                    world.sprites[1].speed = 0;
                }
            }
        }
    }

    /**
     * Chooses one of five view frames from the angle between camera heading and sprite heading,
     * mirroring the side views by the sign of angleDelta. For example, -100 gives frame 2
     * unmirrored and +100 gives frame 2 mirrored. absA of 0 or 360 and above leaves animFrame as
     * it was.
     */
    private void chooseDirection() {
        if (state != 2) {
            int absA = Math.abs(angleDelta);

            if (absA > 0 && absA < 45) {
                animFrame = 0;
            } else if (absA >= 45 && absA < 90) {
                animFrame = 1;
                if (angleDelta >= 0) facingLeft = true;
            } else if (absA >= 90 && absA < 135) {
                animFrame = 2;
                if (angleDelta >= 0) facingLeft = true;
            } else if (absA >= 135 && absA < 170) {
                animFrame = 3;
                if (angleDelta >= 0) facingLeft = true;
            } else if (absA >= 170 && absA < 225) {
                animFrame = 4;
            } else if (absA >= 225 && absA < 270) {
                animFrame = 3;
                if (angleDelta < 0) facingLeft = true;
            } else if (absA >= 270 && absA < 315) {
                animFrame = 2;
                if (angleDelta < 0) facingLeft = true;
            } else if (absA >= 315 && absA < 360) {
                animFrame = 1;
                if (angleDelta < 0) facingLeft = true;
            }
        }
    }

    /**
     * Runs only when the sprite is within one scale of the screen horizontally and at a positive
     * distance. Otherwise it hides the sprite.
     */
    private void checkHits() {
        if (screenX > -scale && screenX < world.columnCount + scale && distance > 0) {
            // Vertical placement by perspective: the height above the camera times focalLength
            // over fixed-point distance, minus half the horizon, all shifted right by 2 (minus
            // binds before the shift).
            screenY = (height + world.altitude) * world.focalLength / (distance << 10) - world.horizon / 2 >> 2;
            visible = true;
            // groundLevel is the inverted heightmap byte, so a larger height value means higher
            // terrain.
            groundLevel = 255 - (world.heightData[(posY >> 10 & 255) * world.mapSize + (posX >> 10 & 255)] & 255);
            if (kind == KIND_GROUND_UNIT) {
                height = groundLevel - 8;
            }

            // reach is this sprite's height tolerance for the player-shot test below. Its value of
            // 0 for rockets and missiles makes that test never pass when they run it.
            if (kind != KIND_AIRCRAFT) {
                if (kind == KIND_GROUND_UNIT) {
                    reach = 40;
                } else if (kind == KIND_MISSILE || kind == KIND_ROCKET) {
                    reach = 0;
                } else {
                    reach = 15;
                }
            } else {
                reach = 15;
            }

            // Slot 0 is the player's shot and slot 1 the enemy projectile. A hit needs an active
            // target under 2 cells apart on each axis and a height gap under reach.
            for (int idx = 1; idx < world.sprites.length; idx++) {
                if (kind != KIND_WAYPOINT) {
                    if (world.sprites[idx].kind != KIND_ROCKET && world.sprites[idx].kind != KIND_MISSILE
                            && world.sprites[idx].state == 1 && world.sprites[0].state == 1
                            && Math.abs(world.sprites[0].posX - world.sprites[idx].posX) >> 10 < 2
                            && Math.abs(world.sprites[0].posY - world.sprites[idx].posY) >> 10 < 2
                            && Math.abs(world.sprites[0].height - world.sprites[idx].height) < reach) {
                        // Every caller uses its own damage field, which defaults to 50.
                        world.sprites[idx].health -= damage;
                        if (world.sprites[idx].health <= 0) {
                            // A destroyed target starts its explosion timer, and the player's shot
                            // goes back to idle and hidden so launch() can fire again. A target
                            // that survives makes the shot explode instead.
                            world.sprites[idx].state = 2;
                            world.sprites[0].state = 0;
                            world.sprites[0].visible = false;
                            world.sprites[idx].animFrame = 0;
                            world.sprites[idx].lastActionTime = System.currentTimeMillis();
                            System.out.println("trafilem w id: " + idx);
                        } else {
                            world.sprites[0].state = 2;
                        }
                    }
                    // The enemy projectile hits the camera inside a box of 4 cells on x, 2 on y
                    // and a height gap under 20. The check sits inside the loop but sets state 2
                    // on the first match, so damage is applied once.
                    if (world.sprites[1].state == 1 && Math.abs(world.sprites[1].posX - world.camX) >> 10 < 4
                            && Math.abs(world.sprites[1].posY - world.camY) >> 10 < 2
                            && Math.abs(world.sprites[1].height + world.altitude) < 20) {
                        PetMIDlet.vibrate(500);
                        world.health -= penalty;
                        world.sprites[1].state = 2;
                        world.hitFlash = true;
                    }
                } else {
                    // Waypoints are passed with the same camera box. The last one (spawns 0) is
                    // switched off before respawn.
                    if (state == 1 && Math.abs(posX - world.camX) >> 10 < 4
                            && Math.abs(posY - world.camY) >> 10 < 2
                            && Math.abs(height + world.altitude) < 20) {
                        PetMIDlet.vibrate(100);
                        visible = false;
                        if (spawns == 0) {
                            state = 0;
                        }
                        respawn();
                    }
                }
            }

            // Anything but ground units and missiles that drops within 10 of the ground explodes
            // and scars the terrain. Scars are drawn only while within detail range.
            if (kind != KIND_GROUND_UNIT && kind != KIND_MISSILE && groundLevel - height < 10) {
                state = 2;
                lastActionTime = System.currentTimeMillis();
                if (distance <= world.detailLevel) {
                    // The scar darkens the colour map and lowers the heightmap by 10 inside radius
                    // 3 around the impact cell.
                    darkenCircle(world.mapPixels, (posX >> 10) & 255, (posY >> 10) & 255, 3);
                    fadeCircle(world.heightData, (posX >> 10) & 255, (posY >> 10) & 255, 3, 10);
                }
                if (MainScreen.currentLevel == 6 || MainScreen.currentLevel == 7) {
                    world.stateStartTime = System.currentTimeMillis();
                    world.gameOver = true;
                    return;
                }
            }
        } else {
            visible = false;
        }
    }

    /**
     * Fires the player's shot from the camera. It is allowed whenever the shot is not active,
     * including while it is still exploding, and only with ammo left. It leaves 15 above the
     * camera's altitude at throttle + 2.
     */
    public final void launch() {
        if (state != 1 && world.ammo > 0) {
            speed = world.throttle + 2;
            heading = world.heading;
            posX = world.camX;
            posY = world.camY;
            height = Math.abs(world.altitude) + 15;
            state = 1;
            world.ammo--;
            animFrame = 0;
        }
    }

    /**
     * Acts on world.sprites[slot], so it reuses the entry at this sprite's slot. Kinds other than
     * aircraft and waypoint only lose one spawn here.
     */
    private void respawn() {
        if (world.sprites[slot].spawns > 0) {
            if (world.sprites[slot].kind == KIND_AIRCRAFT) {
                world.sprites[slot].state = 1;
                world.sprites[slot].health = 100;
                // Aircraft reappear 30 cells (30720 fixed-point units) plus world.randomInt(30)
                // cells away from the camera on both axes, with full health.
                world.sprites[slot].posX = world.camX + (30720 + (world.randomInt(30) << 10));
                world.sprites[slot].posY = world.camY + (30720 + (world.randomInt(30) << 10));
                world.sprites[slot].height = 100;
                world.sprites[slot].speed = 2;
                world.sprites[slot].animFrame = 0;
            } else if (world.sprites[slot].kind == KIND_WAYPOINT) {
                world.sprites[slot].state = 1;
                // Waypoints take their next position from spawnPoints indexed by the remaining count.
                // The count then drops, so spawnPoints needs at least spawns + 1 rows.
                world.sprites[slot].posX = (spawnPoints[spawns][0] << 10);
                world.sprites[slot].posY = (spawnPoints[spawns][1] << 10);
                world.sprites[slot].height = spawnPoints[spawns][2];
            }
            world.sprites[slot].spawns--;
        }
    }

    /**
     * Marks a disc of radius cells on the colour map, clipped to the map edges, by halving each
     * pixel toward black with blend weight 128 (a channel of 0xC8 becomes 0x64).
     */
    private void darkenCircle(int[] pixels, int cx, int cy, int radius) {
        int w = world.mapSize;
        int h = world.mapSize;
        int minX = (cx - radius);
        int minY = (cy - radius);
        int maxX = (cx + radius);
        int maxY = (cy + radius);
        if (minX < 0) minX = 0;
        if (minY < 0) minY = 0;
        if (maxX >= w) maxX = w - 1;
        if (maxY >= h) maxY = h - 1;
        for (int j = minY; j <= maxY; ++j) {
            for (int i = minX; i <= maxX; ++i) {
                int dx = i - cx;
                int dy = j - cy;
                if (Math.sqrt(dx * dx + dy * dy) <= radius) {
                    pixels[i + j * w] = blendColor(0, pixels[i + j * w], 128);
                }
            }
        }
    }

    /**
     * Lowers heightmap bytes in a clipped disc by step. Only bytes above step change, so values
     * never wrap: 15 becomes 5, while 10 stays 10.
     */
    private void fadeCircle(byte[] data, int cx, int cy, int radius, int step) {
        int w = world.mapSize;
        int h = world.mapSize;
        int minX = (cx - radius);
        int minY = (cy - radius);
        int maxX = (cx + radius);
        int maxY = (cy + radius);
        if (minX < 0) minX = 0;
        if (minY < 0) minY = 0;
        if (maxX >= w) maxX = w - 1;
        if (maxY >= h) maxY = h - 1;
        for (int j = minY; j <= maxY; ++j) {
            for (int i = minX; i <= maxX; ++i) {
                int dx = i - cx;
                int dy = j - cy;
                if (Math.sqrt(dx * dx + dy * dy) <= radius && (data[i + j * w] & 255) > step) {
                    data[i + j * w] -= step;
                }
            }
        }
    }

    /**
     * Mixes two ARGB colours channel by channel, with weight mix & 255 for a and the rest of 256
     * for b, then shifts right by 8. Weight 128 averages them, and weight 0 returns b.
     */
    private static int blendColor(int a, int b, int mix) {
        int wa = mix & 255;
        int wb = 256 - wa;
        return (((a >> 24 & 255) * wa + (b >> 24 & 255) * wb) >> 8) << 24
                | (((a >> 16 & 255) * wa + (b >> 16 & 255) * wb) >> 8) << 16
                | (((a >> 8 & 255) * wa + (b >> 8 & 255) * wb) >> 8) << 8
                | (((a >> 0 & 255) * wa + (b >> 0 & 255) * wb) >> 8);
    }
}
