/*
 * Renders a first-person flight over a height map that repeats every 256 cells: one ray per screen
 * column writes terrain and sky colours into frameBuffer and depths into depthBuffer, and paint
 * copies that buffer to the screen under the dashboard and cockpit images with radar, status, ammo
 * and messages on top. When display.resetRequested is set, setData runs resetGame, which drops the
 * old buffers, loads the map, colour map and sky for MainScreen.currentLevel, then builds that
 * level's sprites and start position. Each update turns the flags set by keyPressed and cleared by
 * keyReleased into heading, tilt, throttle and altitude changes. castRays then moves the camera,
 * redraws half the columns and calls update and render on the sprites far to near, and
 * checkLevelEnd decides win or loss. Positions and ray angles are fixed-point numbers with ten
 * fraction bits, and the sprites receive this screen and share its public fields.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import root.PetMIDlet;

/**
 * Silnik gry 2.5D oparty na ray-castingu, rysujący wysokościową mapę terenu,
 * przewijane niebo oraz obiekty typu sprite. Ekran obsługuje sterowanie samolotem
 * wirtualnym (skręty, pitch, ruch) oraz mechanikę walki i radaru.
 */
public final class RaycastScreen extends BaseScreen
{
    /** referencja do głównego MIDletu — używana m.in. do zasobów */
    public PetMIDlet midlet;

    /** podstawowe rozmiary ekranu oraz poziom szczegolow */
    public int screenWidth = 240;
    public int screenHeight = 320;
    /**
     * detailLevel sets three things: the number of march steps per ray in castColumn, the divisor
     * of the fog blend in applyFog, and the range that scales radar blips in paint. While
     * detailCycle is set, update raises it by one per frame and wraps 100 back to 20.
     */
    public int detailLevel = 70;

    /** pozycja kamery / gracza w mapie (współrzędne w jednostkach mapy << 10) */
    public int camX;
    /**
     * camX and camY hold map cells times 1024; map lookups use (value >> 10) & 0xFF, so any int,
     * negative ones included, lands on a cell of the repeating 256 by 256 map.
     */
    public int camY = 0;
    /**
     * heading is in whole degrees; update adds turnVelocity / 3 to it each frame and keeps it
     * within 0..360, and castRays both moves the camera along it and centres the 90-degree fan of
     * rays on it.
     */
    public int heading = 90;

    /** uproszczone parametry lotu */
    public int fieldOfView = 90;
    /**
     * turnVelocity changes by 2 per frame while a turn key is held and falls back toward 0 by
     * turnStep otherwise; integer division in heading += turnVelocity / 3 means 12 turns 4 degrees
     * per frame while 1 or 2 does not turn at all.
     */
    public int turnVelocity = 0;
    /**
     * tilt changes by 2 per frame while a pitch key is held and drifts back toward 0 by turnStep
     * otherwise; update sets horizon to baseHorizon + 4 * tilt and subtracts tilt / 4 from
     * altitude each frame.
     */
    public int tilt = 0;
    public int maxTilt = 60;
    /**
     * Both limits are tested before adding 2, so a value left odd by the one-unit decay can pass
     * them by one: a turnVelocity of 11 is below 12 and becomes 13, and a tilt of 59 becomes 61.
     */
    public int maxTurnSpeed = 12;
    /**
     * turnStep is the per-frame decay used for both turnVelocity and tilt, and the amount
     * skyOffset scrolls per frame while a turn decays.
     */
    public int turnStep = 1;
    /**
     * altitude is added to every inverted terrain height before projection in castColumn, so
     * adding 4 (altitude key) moves every terrain row down the screen by the same amount per unit
     * of depth; a ground contact adds 5.
     */
    public int altitude;
    /**
     * health loses 15 per ground contact in castColumn; castRays sets crashed once it is 0 or
     * less, and paint picks one of three status frames from it at the 70 and 40 marks.
     */
    public int health = 100;
    /**
     * In this class ammo is set by resetGame and setupLevel and drawn as a number by paint.
     */
    public int ammo = 99;

    /** stan wstrzasu po trafieniu */
    public long hitStartTime = 0;
    /**
     * hitFlashDuration is in milliseconds, compared with System.currentTimeMillis differences; a
     * hitStartTime of 0 means the current flash has not been timed yet.
     */
    public int hitFlashDuration = 500;
    /**
     * hitFlash shakes the picture in paint by 0 to 4 pixels on each axis and is cleared by
     * castRays once more than 500 ms have passed since it was first seen.
     */
    public boolean hitFlash = false;
    /**
     * crashed blocks the movement, throttle, smoothing and fire keys in keyPressed, makes castRays
     * lower altitude by 4 per frame while not nearGround and bleed throttle to 0, and leads
     * checkLevelEnd to gameOver unless the mission was already complete.
     */
    public boolean crashed = false;

    /** liczba kolumn renderowanych na ekranie (szerokość widoku) */
    public int columnCount = screenWidth;

    /**  rozmiar pola renderowania poniżej panelu HUD */
    public int viewHeight = 188;

    /** pozycja celownika w pionie (piksele) */
    public int crosshairY = 50 * viewHeight / 100;

    /** rozmiar mapy wysokosci */
    public int mapSize = 256;

    /** szerokosc wiersza tablicy pikseli mapy */
    public int mapStride = 256;

    /** sila ciagu; 0..6 */
    public int throttle = 0;

    /** ray data */
    public int rayIndex;
    /**
     * rayAngle is in degrees times 1024; castRays starts it at (heading - 45) << 10 and adds
     * rayAngleStep per column, and castColumn uses rayAngle >> 10 as a whole degree.
     */
    public int rayAngle;
    public int rayAngleStep;
    /**
     * rayDx and rayDy are the per-step map displacement of the current ray, TrigMath cos and sin
     * of its whole-degree angle; from step 55 on, castColumn adds them twice per step.
     */
    public int rayDx;
    public int rayDy;
    /**
     * rayX and rayY are the ray's current map position in the same fixed point as camX and camY.
     */
    public int rayX;
    public int rayY;
    /**
     * focalLength scales heights by focalLength / rayDepth in every projection; with TrigMath
     * giving 1024 for tan 45 it is 120 * 1024 = 122880, and since rayDepth counts cells times 1024
     * the ratio is 120 divided by the depth in cells.
     */
    public int focalLength;
    /**
     * wallTop is the screen row, before the per-column bank offset, where the current sample
     * projects; wallBottom is the top of what the column already holds, so a sample draws only
     * when wallTop < wallBottom, and samples hidden behind nearer hills are skipped.
     */
    public int wallTop;
    public int wallBottom;
    /**
     * rayDepth is the distance along the view direction, not along the ray: each step adds
     * rayDepthStep, the cosine of the ray's angle off the heading, so edge rays gain depth more
     * slowly and flat ground at one depth projects to one row across the screen instead of bowing.
     */
    public int rayDepth;
    public int rayDepthStep;

    /** poziom horyzontu w pikselach ekranu */
    public int horizon;

    /** rzut terenu pod kamera, do sprawdzenia czy jestesmy nisko nad ziemia */
    public int projectedHeight = 0;

    /** assety graficzne */
    public Image colorMapImage;
    public Image skyImage;
    /**
     * These sprite images are copied into their pixel arrays in the constructor and set to null by
     * the first loadLevelAssets; only the arrays are kept.
     */
    public Image explosionImage;
    public Image waypointImage;
    public Image groundImage;
    public Image target3Image;
    public Image rocketImage;
    public Image brokenGlassImage;
    /**
     * statusImage holds three equal frames side by side; paint clips to one third of its width and
     * shifts the image left to show one of them.
     */
    public Image statusImage;
    public Image dashImage;
    public Image crosshairImage;

    /**
     * Read from statusImage in the constructor, these two size the clip window for the status
     * frame in paint.
     */
    public int statusImageWidth;
    public int statusImageHeight = 0;

    /** dane mapy i bufory pikseli */
    public byte[] heightData = null;
    /**
     * mapPixels is the 256 by 256 colour map copied from the colour image; castColumn overwrites
     * low cells with sky pixels, so the array changes while a level runs and in this class is
     * rebuilt only by loadLevelAssets.
     */
    public int[] mapPixels = null;

    /** bufor klatki */
    public int[] frameBuffer = null;

    /**
     * depthBuffer parallels frameBuffer pixel for pixel and stores (byte)(rayDepth >> 10), the
     * depth in whole cells; the cast keeps only the low eight bits, so depths from 128 up read
     * back as negative bytes.
     */
    public byte[] depthBuffer = null;

    /**
     * skyPixels is the sky image row by row with skyWidth pixels per row; column lookups add
     * rayIndex + skyOffset to a row start.
     */
    public int[] skyPixels = null;
    /**
     * columnOffsets holds one vertical shift per screen column, rebuilt by updateHorizon from
     * turnVelocity to bank the picture; loadLevelAssets allocates it zeroed, which gives a level
     * horizon.
     */
    public int[] columnOffsets = null;
    /**
     * The sprite pixel arrays are allocated and filled once in the constructor and are not dropped
     * by releaseBuffers.
     */
    public int[] targetPixels = null;
    public int[] rocketPixels = null;
    public int[] explosionPixels = null;
    public int[] groundPixels = null;
    public int[] waypointPixels = null;

    /**
     * waterLevel is compared with the raw height byte of each sampled cell: loadLevelAssets sets
     * 61 with map1 and 57 with map2, and cells below it take sky colour.
     */
    private int waterLevel = 0;
    /**
     * skyTiled picks how castColumn finds the reflected sky row: true reads row wallTop >> 2 from
     * the top of the sky image, false reads skyHeight - (wallTop >> 2).
     */
    private boolean skyTiled = false;
    /**
     * pixelColor, heightSample, fogAmount, skyPixel, texX and texY are per-sample working values
     * for the column being cast; applyFog rewrites pixelColor in place.
     */
    public int pixelColor = 0;
    public int heightSample = 0;
    public int fogAmount = 0;
    public int skyPixel = 0;
    public int texX;
    public int texY;
    /**
     * dashHeight is the height of the top dashboard image: paint draws frameBuffer starting at
     * this y, and the constructor subtracts it from the screen height when sizing the view.
     */
    public int dashHeight = 0;

    /**
     * The eight movement flags are set by keyPressed while not crashed and cleared by keyReleased;
     * update applies each one every frame for as long as it stays set.
     */
    public boolean turningLeft;
    public boolean pitchingUp;
    public boolean turningRight;
    public boolean pitchingDown;
    public boolean throttleUp;
    public boolean throttleDown;
    public boolean altitudeUp;
    public boolean altitudeDown;
    public boolean detailCycle = false;
    /**
     * castColumn calls applyFog only while fogEnabled is set, and fillColumnBackground draws sky
     * only while skyEnabled is set.
     */
    public boolean fogEnabled = true;
    public boolean skyEnabled = true;
    /**
     * nearGround is recomputed once per frame from the centre column in castColumn and stops the
     * crash descent in castRays while the terrain under the craft is close.
     */
    public boolean nearGround = false;

    /**
     * fogWeight is detailLevel minus fogAmount, the terrain share of the fog blend.
     */
    public int fogWeight = 0;
    /**
     * missionComplete and gameOver each start a 3-second wait in update, measured from
     * stateStartTime, after which update leaves for the main menu.
     */
    private boolean missionComplete = false;
    public long stateStartTime = 0;
    public boolean gameOver = false;

    /**
     * frameParity alternates 0 and 1 every update; castRays casts the even columns when it is 0
     * and the odd ones when it is 1, and the centre ground check uses it to pick a column cast in
     * that frame.
     */
    public int frameParity = 0;

    public int skyWidth;
    public int skyHeight = 0;
    /**
     * skyOffset scrolls the sky sideways with turning: 6 per frame with a turn key held and
     * turnStep per frame while a turn decays; update brings it back into 0..skyWidth in the
     * turn-key branches and the leftward decay.
     */
    public int skyOffset = 0;

    /**
     * horizonColor is the first pixel of the sky image's bottom row; fog blends toward it and
     * fillColumnBackground paints it where the sky image runs out.
     */
    public int horizonColor = 0;
    /**
     * baseHorizon is the horizon at zero tilt, set once in the constructor to -188, the initial
     * viewHeight negated; update sets horizon to baseHorizon + 4 * tilt each frame.
     */
    public int baseHorizon = 0;

    public Image cockpitImage = null;

    /** generator liczb losowych */
    public Random random;

    /** tablice sinus/cosinus co stopien */
    public double[] sinTable = new double[361];
    public double[] cosTable = new double[361];

    /** kat wskazowki radaru */
    public int radarAngle = 0;

    /** sprite'y poziomu i kolejnosc ich rysowania */
    public Sprite[] sprites = null;
    /**
     * spriteOrder holds sprite distances, not indices; castRays fills it from sprites[i].distance,
     * sorts it descending and matches each value back to the sprites to render farthest first.
     */
    public int[] spriteOrder;

    /**
     * Loads the fixed cockpit, HUD and sprite images, copies the sprite images into pixel arrays,
     * recomputes viewHeight from the image sizes and fills the angle tables; the map, sky, frame
     * and depth buffers and the sprites are created only later by resetGame.
     */
    public RaycastScreen(String name, Display display, PetMIDlet midlet)
    {
        super(name, display);

        this.midlet = midlet;

        /** ogniskowa */
        focalLength = columnCount / 2 * TrigMath.tan(fieldOfView / 2);
        // The projection in castColumn adds altitude to each terrain height, and every level in
        // setupLevel starts at -100 except levels 2 and 6, which use -110.
        altitude = -100;

        /** pozycja startowa gracza */
        camY = 250 * 1024;
        camX = 130 * 1024;

        // rayAngleStep = (90 << 10) / 240 = 92160 / 240 = 384, so columns are 0.375 degrees apart
        // and the 240 rays cover exactly 90 degrees.
        rayAngleStep = (fieldOfView << 10) / columnCount;

        // viewHeight is still the 188 from its initializer here, so horizon and baseHorizon start
        // at -188 even though the image block below changes viewHeight.
        horizon = -viewHeight;

        random = new Random();

        /** bazowy horyzont, do ktorego wraca pochylenie */
        baseHorizon = horizon;

        // An exception from any image load skips every later load and the viewHeight
        // recomputation, leaving viewHeight at 188 and the later images and pixel arrays null.
        try
        {
            cockpitImage = Image.createImage("/game/cockpit3.png");
            dashImage = Image.createImage("/game/dash.png");
            crosshairImage = Image.createImage("/game/target.png");
            brokenGlassImage = Image.createImage("/game/brokenglass.png");
            statusImage = Image.createImage("/game/status.png");
            rocketImage = Image.createImage("/game/rocket.png");

            target3Image = Image.createImage("/game/target3.png");
            groundImage = Image.createImage("/game/ground.png");
            waypointImage = Image.createImage("/game/waypoint.png");
            explosionImage = Image.createImage("/game/explosion.png");

            statusImageWidth = statusImage.getWidth();
            statusImageHeight = statusImage.getHeight();

            /** get dash height , from image */
            dashHeight = dashImage.getHeight();
            // Only 78 percent of the cockpit height is subtracted, so the bottom rows of the view
            // lie under the cockpit image. Example: a 30-pixel dash and a 100-pixel cockpit give
            // 320 - 30 - 78 = 212 rows, drawn from y 30 to 242 while the cockpit starts at 220.
            viewHeight = screenHeight - dashHeight - ((78 * cockpitImage.getHeight()) / 100);
            // Each pixel array is width times height, and readImagePixels passes the width as scan
            // length, so pixel (x, y) is at y * width + x.
            targetPixels = new int[target3Image.getWidth() * target3Image.getHeight()];
            groundPixels = new int[groundImage.getWidth() * groundImage.getHeight()];
            waypointPixels = new int[waypointImage.getWidth() * waypointImage.getHeight()];
            rocketPixels = new int[rocketImage.getWidth() * rocketImage.getHeight()];
            explosionPixels = new int[explosionImage.getWidth() * explosionImage.getHeight()];

            readImagePixels(target3Image, targetPixels, 0, target3Image.getWidth(), 0, 0, target3Image.getWidth(), target3Image.getHeight());
            readImagePixels(rocketImage, rocketPixels, 0, rocketImage.getWidth(), 0, 0, rocketImage.getWidth(), rocketImage.getHeight());
            readImagePixels(explosionImage, explosionPixels, 0, explosionImage.getWidth(), 0, 0, explosionImage.getWidth(), explosionImage.getHeight());
            readImagePixels(groundImage, groundPixels, 0, groundImage.getWidth(), 0, 0, groundImage.getWidth(), groundImage.getHeight());
            readImagePixels(waypointImage, waypointPixels, 0, waypointImage.getWidth(), 0, 0, waypointImage.getWidth(), waypointImage.getHeight());

        }
        catch (Exception ex)
        {
            ex.printStackTrace();

            System.out.println("BLAD LADOWANIA GRAFIKI STALEJ");
        }

        for (int i = 0; i <= 360; i++)
        {
            sinTable[i] = Math.sin(Math.toRadians(i));
            cosTable[i] = Math.cos(Math.toRadians(i));
        }
    }

    /**
     * Inicjalizuje jednostki/sprite dla bieżącego poziomu (pozycje,
     * ustawienia amunicji, pozycja startowa gracza).
     */
    private void setupLevel()
    {
        // Dropping both arrays before System.gc lets the previous level's sprites be collected
        // before the new ones are allocated.
        sprites = null;
        spriteOrder = null;

        System.gc();

        // Only levels -1 to 8 have a case; for any other currentLevel sprites stays null and the
        // start position is left as it was. Every case puts KIND_ROCKET sprites in slots 0 and 1,
        // and each sprite gets this screen and its own slot index as its first two arguments.
        switch (MainScreen.currentLevel)
        {
            case -1:

                sprites = new Sprite[10];

                /** tworzymy tablice przechowujaca kolejnosc */
                spriteOrder = new int[sprites.length];

                sprites[0] = new Sprite(this, 0, 0, 0, 0, 100, 0, Sprite.KIND_ROCKET);
                sprites[1] = new Sprite(this, 1, 120, 200, 1, 100, 0, Sprite.KIND_ROCKET);
                sprites[2] = new Sprite(this, 2, 90, -590, 1, 100, 4, Sprite.KIND_AIRCRAFT);

                sprites[3] = new Sprite(this, 3, 0, 0, 1, 100, 4, Sprite.KIND_AIRCRAFT);
                sprites[4] = new Sprite(this, 4, -300, 150, 0, 100, 4, Sprite.KIND_AIRCRAFT);

                sprites[5] = new Sprite(this, 5, 192, 154, 0, 100, 0, Sprite.KIND_GROUND_UNIT);
                sprites[6] = new Sprite(this, 6, 0, 139, 0, 100, 0, Sprite.KIND_GROUND_UNIT);
                sprites[7] = new Sprite(this, 7, -100, 139, 0, 100, 0, Sprite.KIND_GROUND_UNIT);
                sprites[8] = new Sprite(this, 8, 120, -139, 0, 100, 0, Sprite.KIND_GROUND_UNIT);
                sprites[9] = new Sprite(this, 9, -120, -159, 0, 100, 0, Sprite.KIND_GROUND_UNIT);

                ammo = 99;

                /** losowa pozycja startowa */
                camX = (randomInt(200)) * 1024;
                // randomInt(n) returns 0..n inclusive, so the start cell is x 0..200 and y 0..300;
                // values above 255 wrap through the & 0xFF lookups, so y 300 lands on row 44.
                camY = (randomInt(300)) * 1024;
                heading = 90;
                altitude = -100;

                break;

            case 0:

                sprites = new Sprite[3];
                spriteOrder = new int[sprites.length];

                sprites[0] = new Sprite(this, 0, 0, 0, 0, 100, 0, Sprite.KIND_ROCKET);
                sprites[1] = new Sprite(this, 1, 130, 276, 0, 80, 0, Sprite.KIND_ROCKET);

                sprites[2] = new Sprite(this, 2, 120, 200, 0, 100, 9, Sprite.KIND_WAYPOINT);
                // Each spawnPoints row holds three numbers, read here as x, y and height; the last
                // row also gives the waypoint's start position and height below, its first two
                // multiplied by 1024 into map fixed point.
                sprites[2].spawnPoints = new int[][]
                {
                    {
                        0, 0, 120
                    },
                    {
                        -120, -630, 150
                    },
                    {
                        -100, -450, 130
                    },
                    {
                        -50, -300, 130
                    },
                    {
                        0, -120, 130
                    },
                    {
                        50, -50, 130
                    },
                    {
                        56, 3, 120
                    },
                    {
                        43, 56, 130
                    },
                    {
                        69, 150, 130
                    },
                    {
                        142, 134, 100
                    }
                };

                /** pozycja startowa z ostatniego punktu w spawnPoints */
                sprites[2].posX = sprites[2].spawnPoints[sprites[2].spawnPoints.length - 1][0] << 10;
                // With the last row {142, 134, 100}, posX becomes 142 << 10 = 145408, posY 134 <<
                // 10 = 137216 and height 100.
                sprites[2].posY = sprites[2].spawnPoints[sprites[2].spawnPoints.length - 1][1] << 10;
                sprites[2].height = sprites[2].spawnPoints[sprites[2].spawnPoints.length - 1][2];

                // Level 0 gives no ammo, and checkLevelEnd ends it on the waypoint sprite alone,
                // when sprites[2].state is 0.
                ammo = 0;
                /** PRAWO LEWO */
                camX = 196 * 1024;
                /** DOL GORA */
                camY = 131 * 1024;
                heading = 180;
                altitude = -100;

                break;

            case 1:

                sprites = new Sprite[5];
                spriteOrder = new int[sprites.length];

                sprites[0] = new Sprite(this, 0, 0, 0, 0, 100, 0, Sprite.KIND_ROCKET);
                sprites[1] = new Sprite(this, 1, 120, 200, 1, 100, 0, Sprite.KIND_ROCKET);
                sprites[2] = new Sprite(this, 2, 90, 190, 1, 100, 1, Sprite.KIND_AIRCRAFT);

                sprites[3] = new Sprite(this, 3, 192, 154, 0, 100, 0, Sprite.KIND_GROUND_UNIT);
                sprites[4] = new Sprite(this, 4, 77, 139, 0, 100, 0, Sprite.KIND_GROUND_UNIT);

                ammo = 99;
                /** PRAWO LEWO */
                camX = 120 * 1024;
                /**  DOL GORA */
                camY = 146 * 1024;
                heading = 180;
                altitude = -100;

                break;

            case 2:

                sprites = new Sprite[3];
                spriteOrder = new int[sprites.length];

                sprites[0] = new Sprite(this, 0, 0, 0, 0, 100, 0, Sprite.KIND_ROCKET);
                sprites[1] = new Sprite(this, 1, 120, 200, 1, 100, 0, Sprite.KIND_ROCKET);
                sprites[2] = new Sprite(this, 2, 90, 390, 1, 100, 4, Sprite.KIND_AIRCRAFT);
                ammo = 99;
                /**  PRAWO LEWO */
                camX = 100 * 1024;
                /**  DOL GORA */
                camY = 126 * 1024;
                heading = 10;
                altitude = -110;

                break;

            case 3:

                sprites = new Sprite[7];
                spriteOrder = new int[sprites.length];

                sprites[0] = new Sprite(this, 0, 0, 0, 0, 100, 0, Sprite.KIND_ROCKET);
                sprites[1] = new Sprite(this, 1, 120, 200, 1, 100, 0, Sprite.KIND_ROCKET);
                sprites[2] = new Sprite(this, 2, 30, 160, 0, 100, 0, Sprite.KIND_GROUND_UNIT);
                sprites[3] = new Sprite(this, 3, 120, 98, 0, 100, 0, Sprite.KIND_GROUND_UNIT);
                sprites[4] = new Sprite(this, 4, 150, 245, 0, 100, 0, Sprite.KIND_GROUND_UNIT);
                sprites[5] = new Sprite(this, 5, 183, 19, 0, 100, 0, Sprite.KIND_GROUND_UNIT);
                sprites[6] = new Sprite(this, 6, 229, 156, 0, 100, 0, Sprite.KIND_GROUND_UNIT);

                ammo = 10;
                /**  PRAWO LEWO */
                camX = (130 * 1024) * -1;
                /**  DOL GORA */
                camY = 126 * 1024;
                // camX just above is negative; lookups still work, since (-130 << 10) >> 10 is
                // -130 and -130 & 0xFF is 126.
                heading = 90;
                altitude = -100;

                break;

            case 4:

                sprites = new Sprite[7];
                spriteOrder = new int[sprites.length];

                sprites[0] = new Sprite(this, 0, 0, 0, 0, 100, 0, Sprite.KIND_ROCKET);
                sprites[1] = new Sprite(this, 1, 120, 200, 1, 100, 0, Sprite.KIND_ROCKET);
                sprites[2] = new Sprite(this, 2, 140, 130, 0, 100, 0, Sprite.KIND_AIRCRAFT);
                sprites[3] = new Sprite(this, 3, 46, 10, 0, 100, 0, Sprite.KIND_AIRCRAFT);
                sprites[4] = new Sprite(this, 4, -110, -420, 0, 100, 0, Sprite.KIND_AIRCRAFT);
                sprites[5] = new Sprite(this, 5, -120, -680, 0, 100, 0, Sprite.KIND_GROUND_UNIT);
                // Slot 6 is the waypoint in this level, so its spawnPoints and start position are
                // set on sprites[6] rather than slot 2 as in level 0.
                sprites[6] = new Sprite(this, 6, 120, 200, 0, 100, 8, Sprite.KIND_WAYPOINT);
                sprites[6].spawnPoints = new int[][]
                {
                    {
                        0, 0, 120
                    },
                    {
                        -120, -630, 150
                    },
                    {
                        -100, -450, 130
                    },
                    {
                        -50, -300, 130
                    },
                    {
                        0, -120, 130
                    },
                    {
                        50, -50, 130
                    },
                    {
                        56, 3, 120
                    },
                    {
                        69, 150, 130
                    },
                    {
                        142, 134, 100
                    }
                };

                /** pozycja startowa z ostatniego punktu w spawnPoints */
                sprites[6].posX = sprites[6].spawnPoints[sprites[6].spawnPoints.length - 1][0] << 10;
                sprites[6].posY = sprites[6].spawnPoints[sprites[6].spawnPoints.length - 1][1] << 10;
                sprites[6].height = sprites[6].spawnPoints[sprites[6].spawnPoints.length - 1][2];

                ammo = 10;
                /**  PRAWO LEWO */
                camX = (130 * 1024) * -1;
                /**  DOL GORA */
                camY = 126 * 1024;
                heading = 90;
                altitude = -100;

                break;

            case 5:

                sprites = new Sprite[8];
                spriteOrder = new int[sprites.length];
                sprites[0] = new Sprite(this, 0, 0, 0, 0, 100, 0, Sprite.KIND_ROCKET);
                sprites[1] = new Sprite(this, 1, 120, 200, 1, 100, 0, Sprite.KIND_ROCKET);
                sprites[2] = new Sprite(this, 2, 90, 190, 1, 100, 0, Sprite.KIND_AIRCRAFT);

                sprites[3] = new Sprite(this, 3, 0, 0, 1, 100, 0, Sprite.KIND_AIRCRAFT);
                sprites[4] = new Sprite(this, 4, -100, -50, 0, 100, 0, Sprite.KIND_AIRCRAFT);
                sprites[5] = new Sprite(this, 5, 192, 154, 0, 100, 0, Sprite.KIND_GROUND_UNIT);
                sprites[6] = new Sprite(this, 6, 0, 139, 0, 100, 0, Sprite.KIND_GROUND_UNIT);
                sprites[7] = new Sprite(this, 7, -100, 139, 0, 100, 0, Sprite.KIND_GROUND_UNIT);

                ammo = 99;
                camX = 120 * 1024;
                /**  DOL GORA */
                camY = 146 * 1024;
                heading = 180;
                altitude = -100;

                break;

            case 6:

                sprites = new Sprite[3];
                spriteOrder = new int[sprites.length];

                sprites[0] = new Sprite(this, 0, 0, 0, 0, 100, 0, Sprite.KIND_ROCKET);
                sprites[1] = new Sprite(this, 1, 120, 200, 1, 100, 0, Sprite.KIND_ROCKET);
                sprites[2] = new Sprite(this, 2, 90, 390, 1, 100, 2, Sprite.KIND_AIRCRAFT);
                ammo = 6;
                /**  PRAWO LEWO */
                camX = 100 * 1024;
                /**  DOL GORA */
                camY = 126 * 1024;
                heading = 30;
                altitude = -110;
                break;

            case 7:

                sprites = new Sprite[7];
                spriteOrder = new int[sprites.length];

                sprites[0] = new Sprite(this, 0, 0, 0, 0, 100, 0, Sprite.KIND_ROCKET);
                sprites[1] = new Sprite(this, 1, 120, 200, 1, 100, 0, Sprite.KIND_ROCKET);
                sprites[2] = new Sprite(this, 2, 10, 160, 0, 100, 0, Sprite.KIND_GROUND_UNIT);
                sprites[3] = new Sprite(this, 3, 120, 98, 0, 100, 0, Sprite.KIND_GROUND_UNIT);
                sprites[4] = new Sprite(this, 4, 150, 245, 0, 100, 0, Sprite.KIND_GROUND_UNIT);
                sprites[5] = new Sprite(this, 5, 183, -19, 0, 100, 0, Sprite.KIND_GROUND_UNIT);
                sprites[6] = new Sprite(this, 6, -50, -80, 0, 100, 0, Sprite.KIND_GROUND_UNIT);

                ammo = 5;
                /**  PRAWO LEWO */
                camX = 100 * -1024;
                /**  DOL GORA */
                camY = 126 * 1024;
                heading = 90;
                altitude = -100;

                break;

            case 8:

                sprites = new Sprite[10];

                /** tworzymy tablice przechowujaca kolejnosc */
                spriteOrder = new int[sprites.length];

                sprites[0] = new Sprite(this, 0, 0, 0, 0, 100, 0, Sprite.KIND_ROCKET);
                sprites[1] = new Sprite(this, 1, 120, 200, 1, 100, 0, Sprite.KIND_ROCKET);
                sprites[2] = new Sprite(this, 2, 90, 190, 1, 100, 2, Sprite.KIND_AIRCRAFT);

                sprites[3] = new Sprite(this, 3, 0, 0, 1, 100, 2, Sprite.KIND_AIRCRAFT);
                sprites[4] = new Sprite(this, 4, -100, -50, 0, 100, 2, Sprite.KIND_AIRCRAFT);

                sprites[5] = new Sprite(this, 5, 192, 154, 0, 100, 0, Sprite.KIND_GROUND_UNIT);
                sprites[6] = new Sprite(this, 6, 0, 139, 0, 100, 0, Sprite.KIND_GROUND_UNIT);
                sprites[7] = new Sprite(this, 7, -100, 139, 0, 100, 0, Sprite.KIND_GROUND_UNIT);
                sprites[8] = new Sprite(this, 8, 120, -139, 0, 100, 0, Sprite.KIND_GROUND_UNIT);
                sprites[9] = new Sprite(this, 9, -120, -159, 0, 100, 0, Sprite.KIND_GROUND_UNIT);

                ammo = 99;

                camX = 120 * 1024;
                /**  DOL GORA */
                camY = 146 * 1024;

                heading = 90;

                altitude = -100;
                break;
        }
    }

    /** resetuje stan gry */
    private void resetGame()
    {
        // The 99 here is a default; setupLevel below sets ammo again for each level from -1 to 8.
        ammo = 99;

        /** zwolnienie buforow poprzedniego poziomu */
        releaseBuffers();
        // Order matters: releaseBuffers drops the old arrays, loadLevelAssets allocates and fills
        // the new map, colour, sky, frame and depth buffers, and only then does setupLevel create
        // the sprites, which receive this screen. Both read MainScreen.currentLevel.
        loadLevelAssets();

        setupLevel();

        // Throttle is set after setupLevel, so every level starts moving at 4 of the 0..6 range.
        throttle = 4;

        health = 100;
        turnVelocity = 0;
        tilt = 0;
        hitFlash = false;
        crashed = false;
        missionComplete = false;
        gameOver = false;
        turningLeft = false;
        turningRight = false;
        pitchingUp = false;
        pitchingDown = false;
        throttleUp = false;
        throttleDown = false;
        altitudeUp = false;
        altitudeDown = false;
    }

    /**
     * Picks and loads the height map, colour map and sky for MainScreen.currentLevel and allocates
     * the per-level buffers. Map and colour image always come as a pair: map1 with bigc and
     * waterLevel 61, map2 with bigc2 and 57. Levels 4 to 7 and above 8 use map2, levels 0 to 3 and
     * 8 use map1, and negative levels use the one chosen by mapRand.
     */
    private void loadLevelAssets()
    {
        // heightData must exist before loadHeightMap, which writes into it cell by cell.
        heightData = new byte[mapSize * mapSize];

        // Levels below 0 pick one of two map and colour pairs at random. waterLevel must match
        // the chosen map.
        int mapRand = randomInt(1);

        if (MainScreen.currentLevel < 0)
        {
            if (mapRand == 0)
            {
                loadHeightMap("/game/map1.h");

                waterLevel = 61;
            }
            else
            {
                loadHeightMap("/game/map2.h");

                waterLevel = 57;
            }
        }
        else if (MainScreen.currentLevel >= 4 && MainScreen.currentLevel != 8)
        {
            loadHeightMap("/game/map2.h");

            waterLevel = 57;
        }
        else
        {
            loadHeightMap("/game/map1.h");

            waterLevel = 61;
        }

        /** ustawiamy tablice na piksele mapy */
        mapPixels = new int[mapSize * mapSize];

        /** przesuniecia kolumn ekranu */
        columnOffsets = new int[columnCount];

        /** frame buffer */
        frameBuffer = new int[columnCount * viewHeight];

        /** bufor odleglosci dla sprite'ow */
        depthBuffer = new byte[columnCount * viewHeight];

        // A failed image load in this block skips the rest of it, including the sky selection; the
        // inner try below covers only the two getRGB copies.
        try
        {
            if (MainScreen.currentLevel < 0)
            {
                if (mapRand == 0)
                {
                    colorMapImage = Image.createImage("/game/bigc.png");
                }
                else
                {
                    colorMapImage = Image.createImage("/game/bigc2.png");
                }
            }
            else if (MainScreen.currentLevel >= 4 && MainScreen.currentLevel != 8)
            {
                colorMapImage = Image.createImage("/game/bigc2.png");
            }
            else
            {
                colorMapImage = Image.createImage("/game/bigc.png");
            }

            /** wybor nieba dla poziomu */
            if (MainScreen.currentLevel < 0)
            {
                // randomInt(2) gives 0, 1 or 2, one per sky image; sky5 is the only one marked
                // tiled.
                int rndSkyTn;

                if ((rndSkyTn = randomInt(2)) == 0)
                {
                    skyImage = Image.createImage("/game/sky5.jpg");
                    skyTiled = true;
                }
                else if (rndSkyTn == 1)
                {
                    skyImage = Image.createImage("/game/sky6.jpg");
                    skyTiled = false;
                }
                else if (rndSkyTn == 2)
                {
                    skyImage = Image.createImage("/game/sky7.jpg");
                    skyTiled = false;
                }
            }
            else if (MainScreen.currentLevel >= 0 && MainScreen.currentLevel < 3)
            {
                // Fixed levels: 0 to 2 use sky5, 3 uses sky6, 4 and 5 sky7, 6 and 7 sky6, and 8
                // and above sky5.
                skyImage = Image.createImage("/game/sky5.jpg");
                skyTiled = true;
            }
            else if (MainScreen.currentLevel >= 3 && MainScreen.currentLevel < 4)
            {
                skyImage = Image.createImage("/game/sky6.jpg");
                skyTiled = false;
            }
            else if (MainScreen.currentLevel >= 4 && MainScreen.currentLevel < 6)
            {
                skyImage = Image.createImage("/game/sky7.jpg");
                skyTiled = false;
            }
            else if (MainScreen.currentLevel >= 6 && MainScreen.currentLevel < 8)
            {
                skyImage = Image.createImage("/game/sky6.jpg");
                skyTiled = false;
            }
            else if (MainScreen.currentLevel >= 8)
            {
                skyImage = Image.createImage("/game/sky5.jpg");
                skyTiled = true;
            }

            skyWidth = skyImage.getWidth();
            skyHeight = skyImage.getHeight();

            // skyPixels is sized from the image, so the sky may have any size; castColumn and
            // fillColumnBackground index it with skyWidth as the row length.
            skyPixels = new int[skyWidth * skyHeight];

            try
            {
                readImagePixels(skyImage, skyPixels, 0, skyWidth, 0, 0, skyWidth, skyHeight);
                // The colour image is copied with its own width as scan length into the 256 by 256
                // mapPixels, so its rows line up with map cells only for an image 256 pixels wide
                // and at most 256 tall.
                readImagePixels(colorMapImage, mapPixels, 0, colorMapImage.getWidth(), 0, 0, colorMapImage.getWidth(), colorMapImage.getHeight());
            }
            catch (Exception ex)
            {
                System.out.println("blad ladowania grafik do tablic");

                ex.printStackTrace();

            }

            // Only the pixel arrays are kept; nulling the images here also drops the sprite images
            // the constructor loaded, whose pixel arrays stay.
            skyImage = null;
            colorMapImage = null;
            rocketImage = null;
            target3Image = null;
            explosionImage = null;
            waypointImage = null;
            groundImage = null;

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // Index (skyHeight - 1) * skyWidth is column 0 of the sky's last row.
        horizonColor = skyPixels[(skyHeight - 1) * skyWidth + 0];

    }

    /**
     * Called by update only while neither missionComplete nor gameOver is set. A crash before
     * completion sets gameOver and its timer; the level switch still runs afterwards, so a win
     * found in the same call also sets missionComplete. Negative levels and levels above 8 have no
     * case and never end by winning.
     */
    private boolean checkLevelEnd()
    {
        if (crashed && !missionComplete)
        {
            stateStartTime = System.currentTimeMillis();
            gameOver = true;
        }

        switch (MainScreen.currentLevel)
        {
            case 0:
                // Level 0 ends when the waypoint in slot 2 reports state 0.
                if (sprites[2].state == 0)
                {
                    advanceLevel();

                    return true;
                }
                break;

            case 1:
                // Levels 1 to 3 and 5 to 8 end when allTargetsDestroyed holds.
                if (allTargetsDestroyed())
                {
                    advanceLevel();
                    return true;
                }
                break;
            case 2:
                if (allTargetsDestroyed())
                {
                    advanceLevel();
                    return true;
                }
                break;
            case 3:
                if (allTargetsDestroyed())
                {
                    advanceLevel();
                    return true;
                }
                break;
            case 4:
                // Level 4 needs both the waypoint in slot 6 at state 0 and the ground unit in slot
                // 5 at state 2.
                if (sprites[6].state == 0 && sprites[5].state == 2)
                {
                    advanceLevel();
                    return true;
                }
                break;
            case 5:
                if (allTargetsDestroyed())
                {
                    advanceLevel();
                    return true;
                }
                break;
            case 6:
                if (allTargetsDestroyed())
                {
                    advanceLevel();
                    return true;
                }
                break;
            case 7:
                if (allTargetsDestroyed())
                {
                    advanceLevel();
                    return true;
                }
                break;

            case 8:
                if (allTargetsDestroyed())
                {
                    advanceLevel();
                    return true;
                }
                break;

        }

        return false;
    }

    private boolean allTargetsDestroyed()
    {
        // Returns true only if at least one aircraft or ground unit exists and every such sprite
        // has state 2 and no spawns left. With none of them present, it returns false.
        boolean win = false;

        // Example: two rockets, an aircraft with state 2 and spawns 0, then a ground unit with
        // state 1: the aircraft sets win to true, the ground unit sets it to false and breaks, so
        // the result is false. Rockets and waypoints are skipped.
        for (int i = 0; i < sprites.length; i++)
        {
            if (sprites[i].kind == Sprite.KIND_AIRCRAFT || sprites[i].kind == Sprite.KIND_GROUND_UNIT)
            {
                if (!(sprites[i].state == 2 && sprites[i].spawns == 0))
                {
                    win = false;
                    break;
                }
                else
                {
                    win = true;
                }
            }
        }

        if (win)
        {
            return true;
        }

        return false;
    }

    private void advanceLevel()
    {
        // stateStartTime starts the 3-second wait in update before returning to the menu.
        stateStartTime = System.currentTimeMillis();

        // missionComplete stops further checkLevelEnd calls, makes paint show
        // Messages.levelComplete and starts update's timed return to the menu; currentLevel
        // changes at once, so the next resetGame builds the following level.
        missionComplete = true;

        // The unlocked level count rises only when the highest unlocked level is finished, and
        // stops at the last level, 8. A replayed earlier level does not raise it.
        if (MainScreen.currentLevel == MainScreen.maxLevel && MainScreen.maxLevel < 8)
        {
            MainScreen.maxLevel++;
        }

        // currentLevel never goes past 9, which follows the last level and ends the game.
        if (MainScreen.currentLevel < 9)
        {
            MainScreen.currentLevel++;
        }
    }

    /**
     * Resets the whole game only when display.resetRequested is set, then clears the flag, so one
     * request causes one reset; it always returns true.
     */
    public final boolean setData(Object data)
    {
        if (display.resetRequested)
        {
            /** restart all game */
            resetGame();

            display.resetRequested = false;
            
            System.out.println("resetuje");
        }

        return true;
    }

    /** drop cache from previous level */
    private void releaseBuffers()
    {
        // Only the per-level arrays are dropped; the sprite pixel arrays and HUD images from the
        // constructor stay. System.gc afterwards asks the VM to reclaim them before
        // loadLevelAssets allocates replacements.
        heightData = null;
        mapPixels = null;
        columnOffsets = null;
        frameBuffer = null;
        depthBuffer = null;

        skyPixels = null;

        System.gc();

        System.out.println("clean memory");
    }

    public final void onStart()
    {

    }

    public final void onStop()
    {

    }

    /**
     * Aktualizacja logiki gry w kazdej klatce.
     */
    public final void update(int dt)
    {
        // Flipping frameParity each update makes castRays redraw every other column per frame; the
        // other half of frameBuffer keeps the previous frame's pixels.
        if (frameParity == 0)
        {
            frameParity = 1;

        }
        else
        {
            frameParity = 0;
        }

        if (turningLeft)
        {
            // Holding left scrolls the sky 6 pixels per frame and builds turnVelocity in steps of
            // 2; updateHorizon runs only when the velocity changes.
            skyOffset -= 6;

            if (turnVelocity > -maxTurnSpeed)
            {
                turnVelocity -= 2;
                updateHorizon(turnVelocity);
            }

            // Below 1 the offset jumps to skyWidth, not 0, so leftward scrolling runs from
            // skyWidth down to 1 and round again; rightward scrolling wraps past skyWidth - 1 to
            // 0.
            if (skyOffset < 1)
            {
                skyOffset = skyWidth;
            }
        }
        if (turningRight)
        {
            skyOffset += 6;

            if (turnVelocity < maxTurnSpeed)
            {
                turnVelocity += 2;
                updateHorizon(turnVelocity);
            }

            /** zawijanie przesuniecia nieba */
            if (skyOffset > skyWidth - 1)
            {
                skyOffset = 0;
            }
        }

        if (!turningLeft && !turningRight)
        {
            // With no turn key held the velocity returns toward 0 by one turnStep per frame,
            // scrolling the sky by the same amount and rebanking the horizon each time; from 12 it
            // takes 12 frames.
            if (turnVelocity >= turnStep)
            {
                skyOffset += turnStep;

                turnVelocity -= turnStep;

                updateHorizon(turnVelocity);
            }
            if (turnVelocity <= -turnStep)
            {
                skyOffset -= turnStep;

                if (skyOffset < 1)
                {
                    skyOffset = skyWidth;
                }

                turnVelocity += turnStep;

                updateHorizon(turnVelocity);
            }
        }
        heading += turnVelocity / 3;

        /** zawijanie kursu */
        if (heading > 360)
        {
            // The wrap sets the ends instead of subtracting 360: a heading of 363 becomes 0 and -2
            // becomes 360, while 360 itself is kept.
            heading = 0;
        }
        else if (heading < 0)
        {
            heading = 360;
        }

        if (pitchingUp)
        {
            /** max tilt */
            if (tilt < maxTilt)
            {
                tilt += 2;
            }
        }
        if (pitchingDown)
        {
            if (tilt > -maxTilt)
            {
                tilt -= 2;
            }
        }

        /** automatyczny powrot pochylenia */
        if (!pitchingUp && !pitchingDown)
        {
            // horizon still holds last frame's baseHorizon + 4 * tilt here, so these tests follow
            // the sign of tilt, and each frame moves tilt one turnStep toward 0; a tilt of 60
            // levels out in 60 frames.
            if (horizon >= baseHorizon)
            {
                if (tilt > 0)
                {
                    tilt -= turnStep;
                }
            }

            if (horizon <= baseHorizon)
            {
                if (tilt < 0)
                {
                    tilt += turnStep;
                }
            }
        }

        /** aktualizacja horyzontu */
        horizon = baseHorizon + (4 * tilt);

        // A tilt of 60 subtracts 15 per frame, while tilts from -3 to 3 subtract 0 after integer
        // division.
        altitude -= (tilt / 4);

        // Throttle moves one step per frame while its key is held and stays within 0..6.
        if (throttleUp)
        {
            if (throttle < 6)
            {
                throttle++;
            }
        }
        if (throttleDown)
        {
            if (throttle > 0)
            {
                throttle--;
            }
        }

        // The altitude keys add or subtract 4 per frame on top of the tilt change above.
        if (altitudeUp)
        {
            altitude += 4;
        }

        if (altitudeDown)
        {
            altitude -= 4;
        }

        /** set detail level */
        if (detailCycle)
        {
            if (detailLevel < 100)
            {
                detailLevel++;
            }
            else
            {
                detailLevel = 20;
            }
        }

        /** do ray */
        castRays();

        /** if game run , check game state */
        if (!missionComplete && !gameOver)
        {
            // checkLevelEnd runs only while the game is live, so the end timers are set once.
            checkLevelEnd();
        }

        // After level 8 is finished advanceLevel has already raised currentLevel to 9, so 9 here
        // requests the ending; any other level returns to the menu with needsRefresh set.
        if (missionComplete && System.currentTimeMillis() - stateStartTime > 3000)
        {
            if (MainScreen.currentLevel == 9)
            {
                /** koniec gry*/
                MainScreen.showEnding = true;

            }
            else
            {
                MainScreen.needsRefresh = true;
            }

            MainScreen.gameStarted = false;

            display.changeState("MainMenu");

        }

        // Loss takes the same 3-second wait and always sets needsRefresh before leaving.
        if (gameOver && System.currentTimeMillis() - stateStartTime > 3000)
        {
            MainScreen.needsRefresh = true;
            MainScreen.gameStarted = false;

            display.changeState("MainMenu");
        }
    }

    /**
     * Główna pętla renderingu i fizyki: rzutuje promienie raycastingowe,
     * aktualizuje sprite'y i kamerę, obsługuje kolizje oraz flagę flasha
     * trafienia.
     */
    private void castRays()
    {
        // Any exception from the rays or the sprites is printed and ends this step early, skipping
        // the hit-flash timer and crash handling below for this frame.
        try
        {
            // The names follow the 90 - heading angle: sinHeading, sin(90 - heading), is
            // cos(heading) and cosHeading is sin(heading), so the camera moves by cos on x and sin
            // on y, the same directions as rayDx and rayDy in castColumn.
            int cosHeading = TrigMath.cos(90 - heading);
            int sinHeading = TrigMath.sin(90 - heading);

            // The shift applies to the product, so the step is (throttle * value) >> 2. At heading
            // 90 and throttle 4, with TrigMath giving 1024 for one, camY gains 4 * 1024 >> 2 =
            // 1024, one map cell per frame, and camX gains 0.
            camX += throttle * sinHeading >> 2;
            camY += throttle * cosHeading >> 2;

            // The loop visits every column even when castColumn is skipped, so rayAngle keeps
            // advancing by rayAngleStep and each cast column gets its own angle; at heading 90
            // column 0 starts at 45 << 10 = 46080.
            for (rayIndex = 0, rayAngle = ((heading - (fieldOfView / 2)) << 10); rayIndex < columnCount; rayIndex++, rayAngle += rayAngleStep)
            {
                /** co druga kolumna, zaleznie od parzystosci klatki */
                if (frameParity == 0)
                {
                    if (rayIndex % 2 == 0)
                    {
                        castColumn();
                    }
                }
                else if (rayIndex % 2 != 0)
                {
                    castColumn();
                }
            }

            // Sprites are updated and rendered only after every column of this frame is cast, so
            // frameBuffer and depthBuffer already hold this frame's terrain when render is called.
            for (int i = 0; i < sprites.length; i++)
            {
                sprites[i].update();

                spriteOrder[i] = sprites[i].distance;
            }

            // sortDescending sorts spriteOrder in place and returns the same array.
            spriteOrder = sortDescending(spriteOrder);

            /** rysowanie sprite'ow od najdalszego */
            for (int i = 0; i < sprites.length; i++)
            {
                // For each sorted distance every sprite with that exact distance is rendered, so
                // farther sprites are drawn first and nearer ones land on top.
                for (int j = 0; j < sprites.length; j++)
                {
                    if (spriteOrder[i] == sprites[j].distance)
                    {
                        sprites[j].render();
                    }
                }
            }

            if (hitFlash)
            {
                /** od chwili gdy jestesmy trafieni */
                if (hitStartTime == 0)
                {
                    // The clock starts on the first frame after hitFlash is set; a hit during a
                    // running flash does not restart it, since hitStartTime is then nonzero.
                    hitStartTime = System.currentTimeMillis();
                }
                /** koniec wstrzasu po uplywie czasu */
                if (System.currentTimeMillis() - hitStartTime > hitFlashDuration)
                {
                    hitFlash = false;
                    hitStartTime = 0;
                }
            }

            // Ground contacts earlier in this same call can take health to 0, so the crash starts
            // in that frame; from 100, six contacts leave 10 and the seventh gives -5.
            if (health <= 0)
            {
                crashed = true;
            }

            if (crashed)
            {
                // While crashed, altitude drops by 4 per frame until the centre check reports
                // nearGround, and throttle drops one step per frame to 0.
                if (!nearGround)
                {
                    altitude -= 4;
                }

                if (throttle > 0)
                {
                    throttle--;
                }
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Rzutuje jeden promień raycastingu i render'uje kolumnę ekranu; obejmuje
     * wykrywanie kolizji i mieszanie kolorów/fog.
     */
    private void castColumn()
    {
        // Every ray starts at the camera position.
        rayX = camX;
        rayY = camY;

        /** kierunek promienia */
        rayDx = TrigMath.cos(rayAngle >> 10);
        // rayAngle >> 10 drops the fraction, so neighbouring columns can share a direction: at
        // heading 90, columns 0, 1 and 2 (45, 45.375 and 45.75 degrees) all march along 45.
        rayDy = TrigMath.sin(rayAngle >> 10);

        // At the centre column this is cos 0, a full step of depth, and at the edges cos 45, about
        // 0.71 of a step; rayDepth starts one step out.
        rayDepthStep = TrigMath.cos((rayAngle >> 10) - heading);
        rayDepth = rayDepthStep;

        // Rows are tracked without the bank offset and shifted by columnOffsets[rayIndex] only
        // when written, so wallBottom + columnOffsets[rayIndex] starts at viewHeight, the bottom
        // edge of the view.
        wallBottom = viewHeight - columnOffsets[rayIndex];

        /** teren pod kamera - wykrywanie zderzenia z ziemia */
        // Checked once a frame, in the centre column that this frame casts, so one contact costs
        // health, lifts the craft and vibrates once.
        if (rayIndex == (columnCount >> 1) + frameParity)
        {
            // The centre column is 240 >> 1 = 120 plus frameParity, so 120 is checked on even
            // frames and 121 on odd ones, each a column cast in that frame; the cell under the
            // camera is projected at one step of depth, as wallTop is below.
            projectedHeight = ((255 - (heightData[(rayY >> 10 & 0xFF) * mapSize + (rayX >> 10 & 0xFF)] & 0xFF) + altitude) * focalLength / rayDepth - horizon) >> 2;

            if (projectedHeight < 500)
            {
                nearGround = true;

                // While not crashed, a contact costs 15 health, levels the tilt, adds 5 to
                // altitude and vibrates, and it repeats on every frame that the centre sample
                // stays below the limit.
                if (!crashed)
                {
                    hitFlash = true;

                    health -= 15;

                    tilt = 0;

                    altitude += 5;

                    PetMIDlet.vibrate(250);
                }
            }
            else
            {
                nearGround = false;
            }
        }

        // Steps 0 to 9 only advance the ray; drawing starts at step 10, 11 steps of depth out.
        for (int step = 0; step < detailLevel; step++)
        {
            /** pierwsze kroki promienia sa pomijane */
            if (step >= 10)
            {
                // Masking with 0xFF wraps the ray onto the 256 by 256 map, so the terrain repeats
                // in both directions.
                texX = (rayX >> 10) & 0xFF;
                texY = (rayY >> 10) & 0xFF;

                /** interpolacja tylko dla blizszej polowy zasiegu */
                if (Settings.smoothTerrain && (step < (detailLevel >> 1) + 10))
                {
                    // With smoothTerrain on, steps from 10 up to detailLevel / 2 + 9 use
                    // interpolated height and colour; at detailLevel 70 that is steps 10 to 44,
                    // while steps 45 to 69 read single cells and averaged colours.
                    heightSample = sampleTerrainHeight(rayX, rayY);

                    // Example with focalLength 122880: raw byte 100 gives heightSample 155; with
                    // altitude -100, depth 11264 (step 10, centre column) and horizon -188, (55 *
                    // 122880 / 11264 + 188) >> 2 = (600 + 188) >> 2 = 197. A higher raw byte gives
                    // a smaller sample, a smaller row, and so is drawn higher.
                    wallTop = (((heightSample + altitude) * focalLength) / rayDepth - horizon) >> 2;
                }
                else
                {
                    // Subtraction binds before &, so this is (255 - byte) & 0xFF, which equals 255
                    // minus the unsigned byte: the signed byte -56 (unsigned 200) gives 311 & 0xFF
                    // = 55, and -1 (unsigned 255) gives 0.
                    heightSample = 255 - heightData[texY * mapSize + texX] & 0xFF;
                    
                    wallTop = (((heightSample & 0xFF) + altitude) * focalLength / rayDepth - horizon) >> 2;
                }

                /** fragment widoczny ponad dotychczas narysowanym */
                if (wallTop < wallBottom)
                {
                    // skyIndex takes sky row wallTop >> 2 at this column's scrolled position, for
                    // the tiled case below.
                    int skyIndex = skyOffset + rayIndex + (skyWidth * (wallTop >> 2));

                    /** niski teren przyjmuje kolor nieba (odbicie) */
                    if (255 - heightSample < waterLevel)
                    {
                        // 255 - heightSample recovers the raw height byte (interpolated on smooth
                        // steps), so cells below waterLevel count as water: a sky pixel is written
                        // into mapPixels for that cell and the colour sampling below reads it
                        // back, so water shows the sky. Out-of-range sky indices fall back to the
                        // sky's last pixel.
                        if (skyTiled)
                        {
                            if (skyIndex >= 0 && skyIndex < skyPixels.length)
                            {
                                skyPixel = skyPixels[skyIndex];

                            }
                            else
                            {
                                /** ostatni piksel nieba */
                                skyPixel = skyPixels[(skyWidth * skyHeight) - 1];
                            }
                        }
                        else
                        {

                            // The untiled sky is read at row skyHeight - (wallTop >> 2), so rows
                            // lower on screen take rows higher in the sky image, turning the
                            // reflection upside down.
                            if (skyOffset + rayIndex + (skyWidth * (skyHeight - (wallTop >> 2))) < skyPixels.length)
                            {
                                skyPixel = skyPixels[skyOffset + rayIndex + (skyWidth * (skyHeight - (wallTop >> 2)))];
                            }
                            else
                            {
                                skyPixel = skyPixels[(skyWidth * skyHeight) - 1];
                            }
                        }

                        /** write directly to pixel table */
                        mapPixels[texY * mapSize + texX] = skyPixel;
                    }

                    // The colour is sampled after the water write above, so the current sample
                    // already includes it.
                    if (Settings.smoothTerrain && (step < (detailLevel >> 1) + 10))
                    {
                        pixelColor = sampleColorBilinear(rayX, rayY, mapPixels);
                    }
                    else
                    {
                        // Far steps average the four surrounding cells equally, ignoring where in
                        // the cell the ray is.
                        pixelColor = sampleColorAverage(rayX, rayY, mapPixels);
                    }

                    /** fog effect */
                    if (fogEnabled)
                    {
                        applyFog(step);
                    }

                    // The run covers rows wallTop to wallBottom - 1, each shifted by the bank
                    // offset; rows that land outside 1..viewHeight - 1 are skipped.
                    for (int k = 0; k < (wallBottom - wallTop); k++)
                    {
                        if (((wallTop + k + columnOffsets[rayIndex]) > 0) && ((wallTop + k + columnOffsets[rayIndex]) < viewHeight))
                        {
                            /** write to frame buffer rendered column */
                            frameBuffer[((wallTop + k + columnOffsets[rayIndex]) * columnCount) + rayIndex] = pixelColor;

                            /** zapis odleglosci dla sprite'ow */
                            depthBuffer[((wallTop + k + columnOffsets[rayIndex]) * columnCount) + rayIndex] = (byte) (rayDepth >> 10);
                        }
                    }

                    // Raising wallBottom to wallTop is the occlusion: rays march near to far, so a
                    // later sample draws only the part that rises above everything nearer.
                    wallBottom = wallTop;
                }
            }

            /** krok promienia; dalej dwukrotnie dluzszy */
            if (step < 55)
            {
                // Steps 0 to 54 move one unit and later steps two, reaching farther with the same
                // step count: at detailLevel 70 the last sample lies 1 + 55 + 2 * 14 = 84 units
                // out along the view.
                rayX += rayDx;
                rayY += rayDy;

                rayDepth += rayDepthStep;
            }
            else
            {
                rayX += rayDx << 1;
                rayY += rayDy << 1;

                rayDepth += rayDepthStep << 1;
            }
        }

        // After the march, the part of the column above the terrain is filled with sky.
        fillColumnBackground();

    }

    /**
     * Fills the current column above wallBottom with sky, shifted by the column's bank offset and
     * by tilt, paints horizonColor where the sky image runs out, and fills the top rows for
     * negative tilt; it reads wallBottom and rayDepth as castColumn left them.
     */
    private void fillColumnBackground()
    {
        // i is the frameBuffer index of row wallBottom + columnOffsets[rayIndex] - tilt; each
        // write goes k rows above it, and with k starting at -tilt the writes run from row
        // wallBottom + offset up to row 0. Example with wallBottom 50 and no offset: tilt 0 fills
        // rows 50 to 0 from sky rows 50 to 0, tilt 10 fills them from sky rows 60 to 10.
        int i = (((((wallBottom + columnOffsets[rayIndex])) - tilt)) * columnCount) + rayIndex;

        /** niebo ponad terenem */
        if (skyEnabled)
        {
            for (int k = -tilt; k <= (wallBottom + columnOffsets[rayIndex] - tilt); k++)
            {
                int skyPos = (((wallBottom - k) * skyWidth) + rayIndex + skyOffset);

                if ((wallBottom - k + columnOffsets[rayIndex]) > 0
                        && ((wallBottom - k + columnOffsets[rayIndex]) - tilt) * columnCount + rayIndex < frameBuffer.length
                        && skyPos > 0 && skyPos < skyPixels.length
                        && ((wallBottom - k + columnOffsets[rayIndex]) - tilt) * columnCount + rayIndex > 0)
                {
                    // Sky pixels get the column's final rayDepth in depthBuffer, the farthest
                    // depth the ray reached.
                    frameBuffer[i - (k * columnCount)] = skyPixels[skyPos];

                    /** zapis odleglosci dla sprite'ow */
                    depthBuffer[i - (k * columnCount)] = (byte) (rayDepth >> 10);
                }

                /** line at border horizon and sky */
                if ((wallBottom - k + 1) > (skyHeight - 2)
                        && ((wallBottom + 1 + columnOffsets[rayIndex] - k) - tilt) * columnCount + rayIndex < frameBuffer.length)
                {
                    // Once the sky row wallBottom - k reaches skyHeight - 2 or beyond, the row
                    // below the current one gets horizonColor, filling the gap between the sky
                    // image and the terrain with one flat colour.
                    frameBuffer[(((wallBottom + 1 + columnOffsets[rayIndex] - k) - tilt) * columnCount) + rayIndex] = horizonColor;

                }

                /** uzupelnienie gory kolumny przesunietej przez przechylenie */
                if (columnOffsets[rayIndex] > 0)
                {
                    // With a positive bank offset, rows near the top whose unshifted position is
                    // above the offset take the sky image's first row at this column.
                    if ((wallBottom - k + columnOffsets[rayIndex]) < Math.abs(columnOffsets[rayIndex]))
                    {
                        frameBuffer[(((wallBottom - k + columnOffsets[rayIndex]) - tilt) * columnCount) + rayIndex] = skyPixels[rayIndex + skyOffset];
                    }
                }

            }

            /** gorne wiersze wypelniane niebem, gdy tilt < 0 */
            for (int k = 0; k <= -(tilt); k++)
            {
                // For tilt < 0, rows 0 to -tilt take the sky's first row; at tilt 0 only row 0 is
                // written, and for positive tilt the loop does not run.
                try
                {
                    if ((k * columnCount) + rayIndex <
                            frameBuffer.length - 1 &&
                            rayIndex + skyOffset > 0 && rayIndex + skyOffset < skyPixels.length - 1)
                    {
                        frameBuffer[(k * columnCount) + rayIndex] = skyPixels[rayIndex + skyOffset];
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    System.out.println("WYJEBALO SIE: " + "Ray: " + rayIndex + " :k: " + k + " skyRot: " + skyOffset);

                }
            }

        }

    }

    /**
     * Blends pixelColor toward horizonColor for steps past 50: fogAmount = (step - 50) * 3, capped
     * at 70, is the horizon share and detailLevel - fogAmount the terrain share, both out of
     * detailLevel. At detailLevel 70 and step 60 that is 30 parts horizon to 40 parts terrain; at
     * detailLevel 51 or lower no step passes 50, so there is no fog.
     */
    private void applyFog(int step)
    {
        if (step > 50)
        {
            fogAmount = (step - 50) * 3;

            if (fogAmount > 70)
            {
                fogAmount = 70;
            }

            fogWeight = (detailLevel - fogAmount);

            // Each byte channel is blended separately and repacked in the same bit positions; the
            // top byte is dropped, which paint's drawRGB ignores since it passes processAlpha
            // false.
            int horizonR = horizonColor & 0xFF;
            int horizonG = horizonColor >> 8 & 0xFF;
            int horizonB = horizonColor >> 16 & 0xFF;

            int pixelR = pixelColor & 0xFF;
            int pixelG = pixelColor >> 8 & 0xFF;
            int pixelB = pixelColor >> 16 & 0xFF;

            // Example for one channel, detailLevel 70 and fogAmount 30: horizon 200 and terrain 60
            // give (200 * 30 + 60 * 40) / 70 = 8400 / 70 = 120.
            int fogR = (horizonR * fogAmount + pixelR * fogWeight) / detailLevel;
            int fogG = (horizonG * fogAmount + pixelG * fogWeight) / detailLevel;
            int fogB = (horizonB * fogAmount + pixelB * fogWeight) / detailLevel;

            pixelColor = (fogB << 16) + (fogG << 8) + fogR;
        }
        if (fogAmount > detailLevel)
        {
            fogAmount = detailLevel;

        }
    }

    /**
     * Aktualizuje tablicę przesunięć kolumn (columnOffsets) dla efektu
     * przechylenia horyzontu.
     */
    private void updateHorizon(int turnVelocity)
    {

        // The step below equals tan(turnVelocity), since total / columnCount gives the tangent
        // back; offsets grow by that step from the centre out, positive on the left half and
        // negative on the right, and the tangent's sign flips them for left turns. With a tangent
        // value of 217, column 0 gets 119 * 217 >> 10 = 25 and column 239 gets -(119 * 217) >> 10
        // = -26.
        int tan = TrigMath.tan(turnVelocity);

        int total = columnCount * tan;
        int offset = 0;
        int step = total / columnCount;

        if (turnVelocity > 0)
        {
            for (int j = columnCount / 2; j < columnCount; j++)
            {
                // Unary minus applies before the shift, so this is (-offset) >> 10, which rounds
                // toward negative infinity: -25.2 becomes -26.
                columnOffsets[j] = -offset >> 10;
                offset += step;
            }

            offset = 0;

            for (int j = columnCount / 2 - 1; j >= 0; j--)
            {
                columnOffsets[j] = offset >> 10;
                offset += step;
            }
        }
        else
        {
            for (int j = columnCount / 2 - 1; j >= 0; j--)
            {
                columnOffsets[j] = offset >> 10;
                offset += step;
            }

            offset = 0;

            for (int j = columnCount / 2; j < columnCount; j++)
            {
                columnOffsets[j] = -offset >> 10;
                offset += step;
            }

        }
    }

    /**
     * Rysuje klatkę na ekranie: framebuffer, HUD, radar, statusy, crosshair i
     * komunikaty misji/gameover.
     */
    public final void paint(Graphics g)
    {

        // The whole screen is cleared to black first, since frameBuffer covers only rows
        // dashHeight to dashHeight + viewHeight.
        g.setColor(0);
        g.fillRect(0, 0, columnCount, screenHeight);

        g.setClip(0, 0, screenWidth, screenHeight);

        /** wstrzas po trafieniu */
        if (hitFlash)
        {
            // The shake moves everything drawn afterwards by 0 to 4 pixels on each axis; the last
            // line of paint undoes it.
            g.translate(randomInt(4), randomInt(4));
        }

        // frameBuffer is drawn at y = dashHeight with columnCount as scan length, columnCount by
        // viewHeight pixels; processAlpha false draws every pixel opaque.
        g.drawRGB(frameBuffer, 0, columnCount, 0, dashHeight, columnCount, viewHeight, false);

        /** rozbita szyba po zniszczeniu */
        if (crashed)
        {
            // The broken glass is centred on the screen and then raised by 10 percent of its
            // height, 32 pixels on a 320-pixel screen.
            g.drawImage(brokenGlassImage, (screenWidth >> 1) - (brokenGlassImage.getWidth() / 2), (screenHeight >> 1) - (brokenGlassImage.getHeight() / 2) - ((10 * (screenHeight)) / 100), 0);
        }
        /** top*/
        g.drawImage(dashImage, 0, 0, 0);
        /** bottom*/
        g.drawImage(cockpitImage, 0, screenHeight - cockpitImage.getHeight(), 0);

        /** obrot wskazowki radaru */
        if (radarAngle < 350)
        {
            // The radar sweep advances 10 degrees per paint, 36 paints per turn, wrapping from 350
            // to 0.
            radarAngle += 10;
        }
        else
        {
            radarAngle = 0;
        }

        /** draw  radar */
        int r = 0;
        int radarY;
        int radarX;
        // Only sprites with state 1 get a radar blip.
        for (int k = 0; k < sprites.length; k++)
        {
            if (sprites[k].state == 1)
            {
                // A sprite whose distance is 0 or less keeps r as the previous sprite in this loop
                // set it, 0 for the first.
                if (sprites[k].distance > 0)
                {
                    // Nearer sprites use two integer divisions, giving coarse radii: with
                    // detailLevel 70, distance 50 gives 70 / 50 = 1 and r 20, 30 gives 2 and r 10,
                    // 20 gives 3 and r 6. Distance is below detailLevel here, so detailLevel /
                    // distance is at least 1 and the outer division is never by 0.
                    if (sprites[k].distance < detailLevel)
                    {
                        r = 20 / (detailLevel / sprites[k].distance);
                    }
                    else
                    {
                        /** max length */
                        r = 20;
                    }
                }

                // Blips sit around the radar centre at 34 percent of the width and 77 of the
                // height, (81, 246) on 240 by 320, using sin for x and cos for y of radarBearing,
                // with the 1024 scale shifted out.
                radarX = 34 * screenWidth / 100 + ((r * TrigMath.sin(sprites[k].radarBearing)) >> 10);
                radarY = 77 * screenHeight / 100 + ((r * TrigMath.cos(sprites[k].radarBearing)) >> 10);

                if (sprites[k].kind == Sprite.KIND_ROCKET || sprites[k].kind == Sprite.KIND_MISSILE)
                {
                    g.setColor(0xFF, 0, 0);
                    g.fillRect(radarX, radarY, 2, 2);
                }
                else if (sprites[k].kind == Sprite.KIND_AIRCRAFT)
                {
                    g.setColor(0, 0xFF, 0);
                    g.fillRect(radarX, radarY, 3, 3);

                }
                else if (sprites[k].kind == Sprite.KIND_GROUND_UNIT)
                {
                    g.setColor(0xFF, 0xFF, 0);
                    g.fillRect(radarX, radarY, 3, 3);
                }
                else if (sprites[k].kind == Sprite.KIND_WAYPOINT)
                {
                    g.setColor(0, 0xFF, 0xFF);
                    g.fillRect(radarX, radarY, 3, 3);

                }
            }
        }

        /** wskaznik stanu (jedna z trzech klatek obrazka) */
        g.setClip(55 * screenWidth / 100, 71 * screenHeight / 100,
                statusImageWidth / 3, statusImageHeight);

        // The clip window at (132, 227) on 240 by 320 shows one third of statusImage; shifting the
        // image left by 0, 1 or 2 thirds shows the first frame for health 70 to 100, the second
        // for 41 to 69 and the third for 40 and below.
        if (health <= 100 && health >= 70)
        {
            g.drawImage(statusImage, 55 * screenWidth / 100, 71 * screenHeight / 100, 0);

        }
        else if (health < 70 && health > 40)
        {
            g.drawImage(statusImage, 55 * screenWidth / 100 - statusImageWidth / 3, 71 * screenHeight / 100, 0);
        }
        else if (health <= 40)
        {
            g.drawImage(statusImage, 55 * screenWidth / 100 - 2 * (statusImageWidth / 3), 71 * screenHeight / 100, 0);
        }

        g.setClip(0, 0, screenWidth, screenHeight);

        // The sweep line uses cos for x and sin for y, the reverse of the blips above, around the
        // same centre.
        g.setColor(0, 150, 0);

        /** radar */
        g.drawLine(34 * screenWidth / 100,
                77 * screenHeight / 100,
                34 * screenWidth / 100 + ((20 * TrigMath.cos(radarAngle)) >> 10),
                77 * screenHeight / 100 + ((20 * TrigMath.sin(radarAngle)) >> 10));

        // Ammo is printed at (12, 272) on a 240 by 320 screen.
        FontRenderer.getInstance().drawString(g, 5 * screenWidth / 100, 85 * screenHeight / 100, new StringBuffer("" + ammo));
        // crosshairY is 94, computed by its field initializer from the initial viewHeight of 188
        // before the constructor recomputed viewHeight, and it is a screen row, not a frameBuffer
        // row.
        g.drawImage(crosshairImage, screenWidth / 2 - (crosshairImage.getWidth() / 2), crosshairY, 0);

        if (missionComplete)
        {
            // Both messages are centred using the width measureWidth returns for the message
            // length, at half the screen height.
            FontRenderer.getInstance().drawString(g, (screenWidth / 2) - (FontRenderer.getInstance().measureWidth(Messages.levelComplete.length()) / 2), screenHeight / 2, Messages.levelComplete);
        }

        /** koniec gry */
        if (gameOver)
        {
            FontRenderer.getInstance().drawString(g, (screenWidth / 2) - (FontRenderer.getInstance().measureWidth(Messages.gameOver.length()) / 2), screenHeight / 2, Messages.gameOver);
        }

        /** cofniecie przesuniecia */
        g.translate(-(g.getTranslateX()), -(g.getTranslateY()));
    }

    /** sterowanie */
    public final void keyPressed(int keyCode)
    {
        // The -7 key leaves for the main menu even after a crash.
        if(keyCode == -7 /**  prawy klawisz funkcyjny */)
        {
            display.changeState("MainMenu");
        }
        
        // While crashed, presses are ignored, but keyReleased still clears the flags, so a key
        // held at the moment of the crash stays in effect until it is released.
        if (!crashed)
        {
            if (keyCode == -3 /**  LEFT */
                     || keyCode == Canvas.KEY_NUM4)
            {
                turningLeft = true;
            }
            if (keyCode == -4 /**  RIGHT */
                     || keyCode == Canvas.KEY_NUM6)
            {
                turningRight = true;
            }
            if (keyCode == -1 /**  UP */
                     || keyCode == Canvas.KEY_NUM2)
            {
                pitchingUp = true;
            }
            if (keyCode == -2 /**  DOWN */
                     || keyCode == Canvas.KEY_NUM8)
            {
                pitchingDown = true;
            }
            if (keyCode == Canvas.KEY_NUM1)
            {
                throttleUp = true;
            }
            if (keyCode == Canvas.KEY_NUM3)
            {
                throttleDown = true;
            }
            // The star key flips Settings.smoothTerrain once per press, switching castColumn
            // between interpolated and single-cell sampling for near steps.
            if (keyCode == Canvas.KEY_STAR)
            {
                if (Settings.smoothTerrain )
                {
                    Settings.smoothTerrain = false;
                }
                else
                {
                    Settings.smoothTerrain = true;
                }
            }
            if (keyCode == Canvas.KEY_NUM7)
            {
                altitudeUp = true;
            }
            if (keyCode == Canvas.KEY_NUM9)
            {
                altitudeDown = true;
            }
            // Fire always calls launch on slot 0, the KIND_ROCKET sprite every level puts there;
            // ammo is not checked in this method.
            if (keyCode == Canvas.KEY_NUM5 || keyCode == -5 /**  FIRE */)
            {
                /** fire rocket */
                sprites[0].launch();
            }
        }

    }

    /**
     * Releases clear their flags whether or not the craft has crashed; releasing the star key
     * clears detailCycle.
     */
    public final void keyReleased(int keyCode)
    {
        if (keyCode == -3 /**  LEFT */
                 || keyCode == Canvas.KEY_NUM4)
        {
            turningLeft = false;
        }
        if (keyCode == -4 /**  RIGHT */
                 || keyCode == Canvas.KEY_NUM6)
        {
            turningRight = false;
        }
        if (keyCode == -1 /**  UP */
                 || keyCode == Canvas.KEY_NUM2)
        {
            pitchingUp = false;
        }
        if (keyCode == -2 /**  DOWN */
                 || keyCode == Canvas.KEY_NUM8)
        {
            pitchingDown = false;
        }
        if (keyCode == Canvas.KEY_NUM1)
        {
            throttleUp = false;
        }
        if (keyCode == Canvas.KEY_NUM3)
        {
            throttleDown = false;
        }
        if (keyCode == Canvas.KEY_STAR)
        {
            detailCycle = false;
        }
        if (keyCode == Canvas.KEY_NUM7)
        {
            altitudeUp = false;
        }
        if (keyCode == Canvas.KEY_NUM9)
        {
            altitudeDown = false;
        }

    }

    public final void onVisibilityChanged(boolean visible)
    {

    }

    private static void readImagePixels(Image image, int[] buffer, int offset, int scanlength, int x, int y, int w, int h)
            throws Exception
    {

        // getRGB writes w * h pixels from offset on, with scanlength entries between row starts;
        // with scanlength equal to the image width the array is row-major.
        image.getRGB(buffer, offset, scanlength, x, y, w, h);

    }

    /**
     * Bubble sort in place, descending: each pass swaps neighbours whose left value is smaller,
     * pushing the smallest remaining value to the end, and z shrinks by one so the settled tail is
     * not revisited. [3, 7, 5] becomes [7, 3, 5] and then [7, 5, 3] in the first pass; the second
     * pass swaps nothing.
     */
    private static int[] sortDescending(int[] arr)
    {
        int temp = 0;
        int z = arr.length - 1;

        for (int i = 0; i < arr.length - 1; i++)
        {
            for (int j = 0; j < z; j++)
            {
                if (arr[j] < (arr[j + 1]))
                {
                    temp = arr[j];
                    arr[j] = arr[j + 1];
                    arr[j + 1] = temp;
                }
            }

            z--;
        }

        return arr;
    }

    /**
     * Bilinear interpolation of the inverted height at a fixed-point position: lx, ly are the cell
     * and u, v the fractions in 0..1023. The shift floors negative input, so x = -100 gives lx =
     * -1 and u = 924, and the & 0xFF masks wrap cell -1 to 255.
     */
    private int sampleTerrainHeight(int x, int y)
    {
        int lx = x >> 10;
        int ly = y >> 10;
        int u = x - (lx << 10);
        int v = y - (ly << 10);
        int uv = u * v >> 10;
        // The four weights always sum to 1024: with u = 512 and v = 256, uv = 128 and the weights
        // are 384, 384, 128 and 128, so the result stays within 0..255 after the shift.
        int yHeight = /** (c00 * (1 - u) + c10 * u) * (1-v) + (c01 * (1 - u) + c11 * u) * v */

                ((255 - heightData[(mapSize * (ly & 0xFF) + (lx & 0xFF))] & 0xFF) * (1024 - v - u + uv))
                + ((255 - heightData[(mapSize * (ly & 0xFF) + ((lx + 1) & 0xFF))] & 0xFF) * ((u - uv)))
                + ((255 - heightData[(mapSize * ((ly + 1) & 0xFF) + ((lx + 1) & 0xFF))] & 0xFF) * uv)
                + ((255 - heightData[(mapSize * ((ly + 1) & 0xFF) + ((lx) & 0xFF))] & 0xFF) * ((v - uv)));

        return yHeight >> 10;

    }

    /**
     * Uses the same weights as sampleTerrainHeight on each byte channel of the four surrounding
     * colour-map pixels; since the weights sum to 1024, each channel stays within 0..255, and the
     * top byte is not carried over.
     */
    private int sampleColorBilinear(int x, int y, int[] mapBuffer)
    {
        int lx = x >> 10;
        int ly = y >> 10;

        int u = x - (lx << 10);
        int v = y - (ly << 10);
        int uv = u * v >> 10;

        int c00 = mapBuffer[(mapSize * (ly & 0xFF) + (lx & 0xFF))];
        int c10 = mapBuffer[(mapSize * (ly & 0xFF) + ((lx + 1) & 0xFF))];
        int c11 = mapBuffer[(mapSize * ((ly + 1) & 0xFF) + ((lx + 1) & 0xFF))];
        int c01 = mapBuffer[(mapSize * ((ly + 1) & 0xFF) + ((lx) & 0xFF))];

        int blue = (((c00 & 0xFF) * (1024 - v - u + uv))
                + ((c10 & 0xFF) * (u - uv))
                + ((c11 & 0xFF) * uv)
                + ((c01 & 0xFF) * (v - uv))) >> 10;

        int green = (((c00 >> 8 & 0xFF) * (1024 - v - u + uv))
                + ((c10 >> 8 & 0xFF) * (u - uv))
                + ((c11 >> 8 & 0xFF) * uv)
                + ((c01 >> 8 & 0xFF) * (v - uv))) >> 10;

        int red = (((c00 >> 16 & 0xFF) * (1024 - v - u + uv))
                + ((c10 >> 16 & 0xFF) * (u - uv))
                + ((c11 >> 16 & 0xFF) * uv)
                + ((c01 >> 16 & 0xFF) * (v - uv))) >> 10;

        return (red << 16) | (green << 8) | blue;
    }

    /**
     * Equal-weight mean of the four surrounding pixels per channel, rounded down: channel values
     * 10, 20, 30 and 41 give 101 >> 2 = 25. The position inside the cell is ignored.
     */
    private int sampleColorAverage(int x, int y, int[] mapBuffer)
    {
        int lx = x >> 10;
        int ly = y >> 10;

        int c00 = mapBuffer[(mapSize * (ly & 0xFF) + (lx & 0xFF))];
        int c10 = mapBuffer[(mapSize * (ly & 0xFF) + ((lx + 1) & 0xFF))];
        int c11 = mapBuffer[(mapSize * ((ly + 1) & 0xFF) + ((lx + 1) & 0xFF))];
        int c01 = mapBuffer[(mapSize * ((ly + 1) & 0xFF) + ((lx) & 0xFF))];

        int blue = (((c00 & 0xFF) + (c10 & 0xFF) + (c11 & 0xFF) + (c01 & 0xFF))) >> 2;

        int green = (((c00 >> 8 & 0xFF) + (c10 >> 8 & 0xFF) + (c11 >> 8 & 0xFF) + (c01 >> 8 & 0xFF))) >> 2;

        int red = (((c00 >> 16 & 0xFF) + (c10 >> 16 & 0xFF) + (c11 >> 16 & 0xFF) + (c01 >> 16 & 0xFF))) >> 2;

        return (red << 16) | (green << 8) | blue;
    }

    /** return random int */
    public final int randomInt(int num)
    {
        // The bound passed to nextInt is num + 1, so the result runs from 0 to num inclusive;
        // randomInt(0) always gives 0, and a negative num makes nextInt throw.
        return random.nextInt(num + 1);
    }

    /**
     * Reads 256 * 256 bytes into the already allocated heightData. The outer index is x and the
     * inner y, so the file stores one 256-byte run per map column, and byte n lands at x = n /
     * 256, y = n % 256. If the stream fails or ends early, the exception is printed and unread
     * cells keep their previous values, zero in the array loadLevelAssets just created.
     */
    private void loadHeightMap(String fileName)
    {
        DataInputStream dis = null;
        InputStream in = null;

        try
        {
            in = midlet.getClass().getResourceAsStream(fileName);

            dis = new DataInputStream(in);

            for (int i = 0; i < 256; i++)
            {
                for (int j = 0; j < 256; j++)
                {
                    heightData[j * 256 + i] = dis.readByte();
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                // Closing the data stream closes the resource stream under it.
                dis.close();
            }
            catch (Exception e)
            {
            }
        }
    }
}
