/*
 * Runs one MIDP game screen where the player places weapons on a scrolling map to stop enemies
 * that enter from the map edges. startLevel needs mapImage assigned first: it probes the map's
 * edge pixels for up to 16 entry slots, builds one Route per found slot and sizes the enemy array.
 * keyPressed moves the cursor and a two-column weapon menu and drives the shared flags aiming,
 * placing, invading and phase. tick advances timers, pans the view, spawns one enemy every 40
 * ticks, lets each placed weapon pick and hit targets, and marks the level cleared, while paint
 * draws whatever those shared fields describe.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game-space positions (cursor, slots, placed weapons, base) are map pixels; every map-space draw
 * subtracts panX and panY to get a screen position, while panels, banners and text use fixed
 * screen positions. Enemy and route positions are kept 100 times larger, which is why paint and
 * tick divide enemy posX and posY by 100.
 */
public final class InvasionCanvas extends Canvas {
	RapidAction app;
    /**
     * paint tests paused, gameOver and levelCleared in that order and returns after the first that
     * is true, so only one of those screens is ever drawn; tick only repaints while any of the
     * three is set. aiming means the weapon menu is open, placing means a bought weapon follows
     * the cursor, and invading turns on spawning and firing.
     */
    boolean initialized, inProgress, paused, gameOver, invading, aiming, placing, levelCleared, eyeBlink, bomberAlert;
    /**
     * cursorX and cursorY are map coordinates moved in steps of 10 within 0–190 and 0–180. panX
     * and panY are the view offset, which only tick changes and which stays within -10–80 and
     * -10–40. weaponIndex 0–5 is a grid of two columns of three, and shellCount is how many
     * leading entries of projectiles are in use.
     */
    int menuTextX, startTextX, scanFrame, hintTimer, alertTimer, blinkTimer, level, stateTimer, phase, damage, panDirection, panX, panY, finalScore, cursorX, cursorY, spawnTimer, spawned, slotCount, nextSlot, weaponIndex, money, shellCount;
    /**
     * One-element buffer for Image.getRGB during scanSlots; startLevel allocates it just before
     * the scan and drops it right after.
     */
    int[] pixelBuffer;
    
    /**
     * Weapon sprites come in four base facings (suffix 0–3) and four alternate ones (Alt0–3),
     * chosen by drawTurret's variant. cursorIdle marks the cursor when nothing is being placed,
     * targetFrameA/B mark the cursor while placing and the cell under each placed weapon. mapImage
     * is the only image here that loadImages never assigns.
     */
    Image targetFrameA, targetFrameB, cursorIdle, 
    canonIcon0, canonIcon1, canonIcon2, canonIcon3, 
    gunIcon0, gunIcon1, gunIcon2, gunIcon3, 
    launcherIcon0, launcherIcon1, launcherIcon2, launcherIcon3, 
    mortarIcon0, mortarIcon1, mortarIcon2, mortarIcon3, 
    rpgIcon0, rpgIcon1, rpgIcon2, rpgIcon3, 
    mapImage, eyeOpen, eyeClosed, pointMarker, 
    canonAlt0, canonAlt1, canonAlt2, canonAlt3, 
    gunAlt0, gunAlt1, gunAlt2, gunAlt3, 
    launcherAlt0, launcherAlt1, launcherAlt2, launcherAlt3, 
    mortarAlt0, mortarAlt1, mortarAlt2, mortarAlt3, 
    rpgAlt0, rpgAlt1, rpgAlt2, rpgAlt3;
    /**
     * Twelve frames each, filled from resources numbered 1 to 12 by loadImages.
     */
    Image[] jeepFrames, tankerFrames, truckFrames;
    /**
     * smallFireFrames is drawn on a target while a weapon's fireFrame is 0–2, picked by fireFrame
     * / 2; fireFrames is the explosion strip picked by blastFrame / 4, so its seven loaded frames
     * cover blastFrame 0–27.
     */
    Image[] smallFireFrames, fireFrames;
    /**
     * Sized slotCount × (3 + level). Enemies of one entry slot occupy consecutive runs of 3 +
     * level indices in spawn order; an entry stays null until it is spawned, or for good if
     * spawnEnemy created nothing for it.
     */
    Enemy[] enemies;
    /**
     * One Vector per slot index 0–15; buildRoutes fills it through Route.addTo for slots that have
     * an entry point and leaves it null for the rest.
     */
    Vector[] slotRoutes;
    Random rng;
    Image moneyBackground, borderFrame, panelFrame, moneyIcon, selectFrame, starIcon, infoFrame;
    /**
     * shootFrame1–4 and shootAlt1–4 are muzzle flashes that go with the four base and the four
     * alternate facings.
     */
    Image planeIcon, shootFrame1, shootFrame2, shootFrame3, shootFrame4, shootAlt1, shootAlt2, shootAlt3, shootAlt4;
    /**
     * Digit sprites 0–9 for the five-digit money counter, indexed by the digit they show.
     */
    Image[] digitImages;
    /**
     * Entry pixel of each slot 0–15 on the map, or -1 in both arrays when scanSlots found none for
     * that slot.
     */
    int[] slotX, slotY;
    /**
     * Placed weapons in placement order, including jets; only indices below shellCount are read,
     * and the array holds 256 entries.
     */
    Projectile[] projectiles;

    /**
     * Only allocates the fixed-size arrays and keeps the app reference; images, map, routes and
     * enemies stay null until loadImages and startLevel run, and paint reads enemies.length, so
     * both must have run before the first paint.
     */
    public InvasionCanvas(RapidAction action) {
    	digitImages = new Image[10];
    	jeepFrames = new Image[12];
		tankerFrames = new Image[12];
		truckFrames = new Image[12];
		smallFireFrames = new Image[8];
		fireFrames = new Image[7];
    	slotX = new int[16];
		slotY = new int[16];
		projectiles = new Projectile[256];
        app = action;
        rng = new Random();
    }

    /**
     * Loads every sprite except mapImage from the application's resources. All loads share one try
     * block, so the first resource that fails stops the method and leaves that image and every
     * image loaded after it null, with no error reported.
     */
    final void loadImages() {
        try {
            cursorIdle = Image.createImage("/bnt.png");
            targetFrameA = Image.createImage("/bnt0.png");
            targetFrameB = Image.createImage("/bnt1.png");
            borderFrame = Image.createImage("/panel/brdr.png");
            moneyBackground = Image.createImage("/panel/moneybg.png");
            panelFrame = Image.createImage("/panel/panel1.png");
            moneyIcon = Image.createImage("/panel/mo.png");
            selectFrame = Image.createImage("/panel/select.png");
            starIcon = Image.createImage("/panel/star.png");
            infoFrame = Image.createImage("/panel/info.png");
            canonIcon0 = Image.createImage("/weapons/canon0.png");
            canonIcon1 = Image.createImage("/weapons/canon1.png");
            canonIcon2 = Image.createImage("/weapons/canon2.png");
            canonIcon3 = Image.createImage("/weapons/canon3.png");
            gunIcon0 = Image.createImage("/weapons/gun0.png");
            gunIcon1 = Image.createImage("/weapons/gun1.png");
            gunIcon2 = Image.createImage("/weapons/gun2.png");
            gunIcon3 = Image.createImage("/weapons/gun3.png");
            launcherIcon0 = Image.createImage("/weapons/launcher0.png");
            launcherIcon1 = Image.createImage("/weapons/launcher1.png");
            launcherIcon2 = Image.createImage("/weapons/launcher2.png");
            launcherIcon3 = Image.createImage("/weapons/launcher3.png");
            mortarIcon0 = Image.createImage("/weapons/mortar0.png");
            mortarIcon1 = Image.createImage("/weapons/mortar1.png");
            mortarIcon2 = Image.createImage("/weapons/mortar2.png");
            mortarIcon3 = Image.createImage("/weapons/mortar3.png");
            rpgIcon0 = Image.createImage("/weapons/rpg0.png");
            rpgIcon1 = Image.createImage("/weapons/rpg1.png");
            rpgIcon2 = Image.createImage("/weapons/rpg2.png");
            rpgIcon3 = Image.createImage("/weapons/rpg3.png");
            planeIcon = Image.createImage("/weapons/plane1.png");
            shootFrame1 = Image.createImage("/shoot1.png");
            shootFrame2 = Image.createImage("/shoot2.png");
            shootFrame3 = Image.createImage("/shoot3.png");
            shootFrame4 = Image.createImage("/shoot4.png");
            shootAlt1 = Image.createImage("/shoot1a.png");
            shootAlt2 = Image.createImage("/shoot2a.png");
            shootAlt3 = Image.createImage("/shoot3a.png");
            shootAlt4 = Image.createImage("/shoot4a.png");
            canonAlt0 = Image.createImage("/weapons/canon0a.png");
            canonAlt1 = Image.createImage("/weapons/canon1a.png");
            canonAlt2 = Image.createImage("/weapons/canon2a.png");
            canonAlt3 = Image.createImage("/weapons/canon3a.png");
            gunAlt0 = Image.createImage("/weapons/gun0a.png");
            gunAlt1 = Image.createImage("/weapons/gun1a.png");
            gunAlt2 = Image.createImage("/weapons/gun2a.png");
            gunAlt3 = Image.createImage("/weapons/gun3a.png");
            launcherAlt0 = Image.createImage("/weapons/launcher0a.png");
            launcherAlt1 = Image.createImage("/weapons/launcher1a.png");
            launcherAlt2 = Image.createImage("/weapons/launcher2a.png");
            launcherAlt3 = Image.createImage("/weapons/launcher3a.png");
            mortarAlt0 = Image.createImage("/weapons/mortar0a.png");
            mortarAlt1 = Image.createImage("/weapons/mortar1a.png");
            mortarAlt2 = Image.createImage("/weapons/mortar2a.png");
            mortarAlt3 = Image.createImage("/weapons/mortar3a.png");
            rpgAlt0 = Image.createImage("/weapons/rpg0a.png");
            rpgAlt1 = Image.createImage("/weapons/rpg1a.png");
            rpgAlt2 = Image.createImage("/weapons/rpg2a.png");
            rpgAlt3 = Image.createImage("/weapons/rpg3a.png");
            pointMarker = Image.createImage("/point.png");
            eyeOpen = Image.createImage("/eye0.png");
            eyeClosed = Image.createImage("/eye1.png");

            // Files /panel/0.png to /panel/9.png, so the array index equals the digit shown.
            for (int i = 0; i < digitImages.length; i++) {
                digitImages[i] = Image.createImage("/panel/" + i + ".png");
            }

            // Vehicle strips are numbered from 1 on disk, so array slot i takes file i + 1.
            for (int i = 0; i < 12; i++) {
                jeepFrames[i] = Image.createImage("/jeep/" + (i + 1) + ".png");
                tankerFrames[i] = Image.createImage("/tanker/" + (i + 1) + ".png");
                truckFrames[i] = Image.createImage("/truck/" + (i + 1) + ".png");
            }

            // Both fire strips have seven files, numbered 1 to 7.
            for (int i = 0; i < 7; i++) {
                smallFireFrames[i] = Image.createImage("/smallFire/" + (i + 1) + ".png");
                fireFrames[i] = Image.createImage("/fire/" + (i + 1) + ".png");
            }

        } catch (Exception e) {
            // images that failed to load stay null
        }
    }

    /**
     * Drops sprite, map, route and enemy references before control passes to the menu screen, so
     * they can be collected while that screen loads its own resources; it also resets blinkTimer.
     * Because paint reads enemies and these images, the canvas cannot be painted until they are
     * assigned again.
     */
    private void releaseImages() {
        enemies = null;
        slotRoutes = null;
        mapImage = null;
        cursorIdle = null;
        borderFrame = null;
        moneyBackground = null;
        panelFrame = null;
        moneyIcon = null;
        selectFrame = null;
        starIcon = null;
        infoFrame = null;
        blinkTimer = 0;
        canonIcon0 = null;
        canonIcon1 = null;
        canonIcon2 = null;
        canonIcon3 = null;
        gunIcon0 = null;
        gunIcon1 = null;
        gunIcon2 = null;
        gunIcon3 = null;
        launcherIcon0 = null;
        launcherIcon1 = null;
        launcherIcon2 = null;
        launcherIcon3 = null;
        mortarIcon0 = null;
        mortarIcon1 = null;
        mortarIcon2 = null;
        mortarIcon3 = null;
        rpgIcon0 = null;
        rpgIcon1 = null;
        rpgIcon2 = null;
        rpgIcon3 = null;
        planeIcon = null;
        shootFrame1 = null;
        shootFrame2 = null;
        shootFrame3 = null;
        shootFrame4 = null;
        shootAlt1 = null;
        shootAlt2 = null;
        shootAlt3 = null;
        shootAlt4 = null;
        canonAlt0 = null;
        canonAlt1 = null;
        canonAlt2 = null;
        canonAlt3 = null;
        gunAlt0 = null;
        gunAlt1 = null;
        gunAlt2 = null;
        gunAlt3 = null;
        launcherAlt0 = null;
        launcherAlt1 = null;
        launcherAlt2 = null;
        launcherAlt3 = null;
        mortarAlt0 = null;
        mortarAlt1 = null;
        mortarAlt2 = null;
        mortarAlt3 = null;
        rpgAlt0 = null;
        rpgAlt1 = null;
        rpgAlt2 = null;
        rpgAlt3 = null;
        pointMarker = null;

        for (int i = 0; i < digitImages.length; i++) {
            digitImages[i] = null;
        }

        for (int i = 0; i < 12; i++) {
            jeepFrames[i] = null;
            tankerFrames[i] = null;
            truckFrames[i] = null;
        }

        for (int i = 0; i < 7; i++) {
            smallFireFrames[i] = null;
            fireFrames[i] = null;
        }
    }

    /**
     * Loads the images again after the pause menu, which keeps the map, enemies and weapons, so
     * play goes on where it stood.
     */
    final void resume() {
        loadImages();
    }

    /**
     * Starts a new game at level 0 with 1200 money: every counter and flag is reset, then the edge
     * scan and route build run while app.gameScreen.loader.progress reports 30 after the scan, 30
     * + 4 per slot index during routes, and 100 at the end. mapImage must already be assigned,
     * because scanSlots reads its pixels.
     */
    public final void startLevel() {
        // -1 means no pan key is held, so tick leaves the cursor where it is.
        panDirection = -1;
        paused = false;
        finalScore = 0;
        bomberAlert = false;
        hintTimer = 0;
        invading = false;
        alertTimer = 0;
        aiming = false;
        levelCleared = false;
        placing = false;
        gameOver = false;
        spawned = 0;
        level = 0;
        spawnTimer = 0;
        menuTextX = 0;
        startTextX = 0;
        money = 1200;
        eyeBlink = false;
        nextSlot = 0;
        damage = 0;
        weaponIndex = 0;
        // panX and panY start at -10, so the map is drawn 10 px right of and below the screen
        // origin; tick's panning keeps them within -10–80 and -10–40 from here.
        panX = -10;
        phase = 0;
        stateTimer = 0;
        panY = -10;
        cursorX = 0;
        slotCount = 0;
        cursorY = 0;
        // scanSlots reads one pixel per getRGB call into this single slot; it is released right
        // after the scan.
        pixelBuffer = new int[1];
        scanSlots();

        // Progress shows 30 once the scan is done; buildRoutes then raises it per slot.
        app.gameScreen.loader.progress = 30;
        pixelBuffer = null;
        slotRoutes = new Vector[16];
        buildRoutes();
        // Three enemies per found slot on level 0; for example 4 slots give 12 enemies, and each
        // later level adds one more per slot.
        enemies = new Enemy[slotCount * (3 + level)];
        // A new game starts with no placed weapons: resetting shellCount hides any old projectiles
        // entries from paint and tick.
        shellCount = 0;
        scanFrame = 0;

        app.gameScreen.loader.progress = 100;
    }

    /**
     * Creates one Route per slot that has an entry point, with its start at the slot's pixel
     * position times 100 and step set to 100, points current at head after build has run, and
     * stores the route into that slot's Vector through addTo. Slots marked -1 get neither a route
     * nor a Vector.
     */
    private void buildRoutes() {
        for (int i = 0; i < 16; i++) {
            if (slotX[i] != -1) {
                // Progress climbs 4 per slot index from 30, so slot 15 reports 90; slots without
                // an entry report nothing.
                app.gameScreen.loader.progress = 30 + 4 * i;
                slotRoutes[i] = new Vector();

                Route route = new Route(app);
                route.startX = slotX[i] * 100;
                route.startY = slotY[i] * 100;
                route.step = 100;
                route.build();
                route.current = route.head;
                route.addTo(slotRoutes[i]);
            }
        }
    }

    // Probes the map edges for road pixels to find the entry point of each of the 16 slots.
    private void scanSlots() {
        // Each slot has a fixed probe path: a start pixel, a walk in one direction, then a jump to
        // a second leg. The first pixel equal to one of six listed ARGB values becomes the slot's
        // entry; running past the end of the path marks the slot -1 and leaves slotCount
        // unchanged. pixelBuffer and mapImage must be set before this runs.
        int scanX = 0, scanY = 0;
        for (int slot = 0; slot < 16; slot++) {
            boolean found = false;

            switch (slot) {
                // Slot 0, top edge at y = 2: probes x = 100 down to 80, then 101 up to 121.
                case 0: {
                    scanX = 100;
                    scanY = 2;

                    while (!found) {
                        mapImage.getRGB(pixelBuffer, 0, 1, scanX, scanY, 1, 1);

                        // A pixel different from all six values keeps the search going; a pixel
                        // equal to any one of them is a hit, handled in the else branch.
                        if (pixelBuffer[0] != -1165 && pixelBuffer[0] != -67213 && pixelBuffer[0] != -67214 && pixelBuffer[0] != -934365 && pixelBuffer[0] != -868572 && pixelBuffer[0] != -1421) {
                            if (scanX > 80 && scanX <= 100) {
                                scanX--;
                                continue;
                            }

                            // The pixel at 80 has already been tested when this runs, so the walk
                            // restarts just right of the start point instead of retesting x = 100.
                            if (scanX == 80) {
                                scanX = 101;
                                continue;
                            }

                            if (scanX > 100 && scanX <= 120) {
                                scanX++;
                                continue;
                            }

                            // The last pixel tried is x = 121, which fits none of the ranges
                            // above, so the slot is marked as having no entry.
                            scanY = -1;
                            slotY[slot] = -1;
                            scanX = -1;
                            slotX[slot] = -1;
                            found = true;
                        } else {
                            // Hit: the pixel coordinates are stored unchanged, for example (95, 2)
                            // for a match at x = 95, and slotCount grows by one.
                            slotX[slot] = scanX;
                            slotY[slot] = scanY;
                            slotCount++;
                            found = true;
                        }
                    }
                    break;
                }

                // Slot 1, top edge at y = 2: x = 60 down to 40, then 61 up to 81.
                case 1: {
                    scanX = 60;
                    scanY = 2;

                    while (!found) {
                        mapImage.getRGB(pixelBuffer, 0, 1, scanX, scanY, 1, 1);

                        if (pixelBuffer[0] != -1165 && pixelBuffer[0] != -67213 && pixelBuffer[0] != -67214 && pixelBuffer[0] != -934365 && pixelBuffer[0] != -868572 && pixelBuffer[0] != -1421) {
                            if (scanX > 40 && scanX <= 60) {
                                scanX--;
                                continue;
                            }

                            if (scanX == 40) {
                                scanX = 61;
                                continue;
                            }

                            if (scanX > 60 && scanX <= 80) {
                                scanX++;
                                continue;
                            }

                            scanY = -1;
                            slotY[slot] = -1;
                            scanX = -1;
                            slotX[slot] = -1;
                            found = true;
                        } else {
                            slotX[slot] = scanX;
                            slotY[slot] = scanY;
                            slotCount++;
                            found = true;
                        }
                    }
                    break;
                }

                // Slot 2, top edge at y = 2: x = 140 down to 120, then 141 up to 161.
                case 2: {
                    scanX = 140;
                    scanY = 2;

                    while (!found) {
                        mapImage.getRGB(pixelBuffer, 0, 1, scanX, scanY, 1, 1);

                        if (pixelBuffer[0] != -1165 && pixelBuffer[0] != -67213 && pixelBuffer[0] != -67214 && pixelBuffer[0] != -934365 && pixelBuffer[0] != -868572 && pixelBuffer[0] != -1421) {
                            if (scanX > 120 && scanX <= 140) {
                                scanX--;
                                continue;
                            }

                            if (scanX == 120) {
                                scanX = 141;
                                continue;
                            }

                            if (scanX > 140 && scanX <= 160) {
                                scanX++;
                                continue;
                            }

                            scanY = -1;
                            slotY[slot] = -1;
                            scanX = -1;
                            slotX[slot] = -1;
                            found = true;
                        } else {
                            slotX[slot] = scanX;
                            slotY[slot] = scanY;
                            slotCount++;
                            found = true;
                        }
                    }
                    break;
                }

                // Slot 3, top-left corner: walks right along y = 2 from x = 2 to 40, then down
                // column x = 5 from y = 31 to 41.
                case 3: {
                    scanX = 2;
                    scanY = 2;

                    while (!found) {
                        mapImage.getRGB(pixelBuffer, 0, 1, scanX, scanY, 1, 1);

                        if (pixelBuffer[0] != -1165 && pixelBuffer[0] != -67213 && pixelBuffer[0] != -67214 && pixelBuffer[0] != -934365 && pixelBuffer[0] != -868572 && pixelBuffer[0] != -1421) {
                            // The scanY == 2 test keeps this first leg from matching again once
                            // the second leg has moved y off the top row, since x = 5 would
                            // otherwise fit its range.
                            if (scanX >= 2 && scanX < 40 && scanY == 2) {
                                scanX++;
                                continue;
                            }

                            if (scanX == 40) {
                                scanX = 5;
                                scanY = 31;
                                continue;
                            }

                            if (scanY > 2 && scanY <= 40) {
                                scanY++;
                                continue;
                            }

                            scanY = -1;
                            slotY[slot] = -1;
                            scanX = -1;
                            slotX[slot] = -1;
                            found = true;
                        } else {
                            slotX[slot] = scanX;
                            slotY[slot] = scanY;
                            slotCount++;
                            found = true;
                        }
                    }
                    break;
                }

                // Slot 4, left edge at x = 2: y = 100 up the screen to 80, then 101 down to 121.
                case 4: {
                    scanX = 2;
                    scanY = 100;

                    while (!found) {
                        mapImage.getRGB(pixelBuffer, 0, 1, scanX, scanY, 1, 1);

                        if (pixelBuffer[0] != -1165 && pixelBuffer[0] != -67213 && pixelBuffer[0] != -67214 && pixelBuffer[0] != -934365 && pixelBuffer[0] != -868572 && pixelBuffer[0] != -1421) {
                            if (scanY > 80 && scanY <= 100) {
                                scanY--;
                                continue;
                            }

                            if (scanY == 80) {
                                scanY = 101;
                                continue;
                            }

                            if (scanY > 100 && scanY <= 120) {
                                scanY++;
                                continue;
                            }

                            scanY = -1;
                            slotY[slot] = -1;
                            scanX = -1;
                            slotX[slot] = -1;
                            found = true;
                        } else {
                            slotX[slot] = scanX;
                            slotY[slot] = scanY;
                            slotCount++;
                            found = true;
                        }
                    }
                    break;
                }

                // Slot 5, left edge at x = 2: y = 140 to 120, then 141 to 161.
                case 5: {
                    scanX = 2;
                    scanY = 140;

                    while (!found) {
                        mapImage.getRGB(pixelBuffer, 0, 1, scanX, scanY, 1, 1);

                        if (pixelBuffer[0] != -1165 && pixelBuffer[0] != -67213 && pixelBuffer[0] != -67214 && pixelBuffer[0] != -934365 && pixelBuffer[0] != -868572 && pixelBuffer[0] != -1421) {
                            if (scanY > 120 && scanY <= 140) {
                                scanY--;
                                continue;
                            }

                            if (scanY == 120) {
                                scanY = 141;
                                continue;
                            }

                            if (scanY > 140 && scanY <= 160) {
                                scanY++;
                                continue;
                            }

                            scanY = -1;
                            slotY[slot] = -1;
                            scanX = -1;
                            slotX[slot] = -1;
                            found = true;
                        } else {
                            slotX[slot] = scanX;
                            slotY[slot] = scanY;
                            slotCount++;
                            found = true;
                        }
                    }
                    break;
                }

                // Slot 6, left edge at x = 2: y = 60 to 40, then 61 to 81.
                case 6: {
                    scanX = 2;
                    scanY = 60;

                    while (!found) {
                        mapImage.getRGB(pixelBuffer, 0, 1, scanX, scanY, 1, 1);

                        if (pixelBuffer[0] != -1165 && pixelBuffer[0] != -67213 && pixelBuffer[0] != -67214 && pixelBuffer[0] != -934365 && pixelBuffer[0] != -868572 && pixelBuffer[0] != -1421) {
                            if (scanY > 40 && scanY <= 60) {
                                scanY--;
                                continue;
                            }

                            if (scanY == 40) {
                                scanY = 61;
                                continue;
                            }

                            if (scanY > 60 && scanY <= 80) {
                                scanY++;
                                continue;
                            }

                            scanY = -1;
                            slotY[slot] = -1;
                            scanX = -1;
                            slotX[slot] = -1;
                            found = true;
                        } else {
                            slotX[slot] = scanX;
                            slotY[slot] = scanY;
                            slotCount++;
                            found = true;
                        }
                    }
                    break;
                }

                // Slot 7, top-right corner; the last pixel it tries is (135, 41), after which the
                // slot is marked -1.
                case 7: {
                    scanX = 197;
                    scanY = 2;

                    while (!found) {
                        mapImage.getRGB(pixelBuffer, 0, 1, scanX, scanY, 1, 1);

                        if (pixelBuffer[0] != -1165 && pixelBuffer[0] != -67213 && pixelBuffer[0] != -67214 && pixelBuffer[0] != -934365 && pixelBuffer[0] != -868572 && pixelBuffer[0] != -1421) {
                            // This corner slot first walks left along the top row, y = 2, to
                            // x = 160. It then restarts at (135, 31) and walks down while y ≤ 40.
                            if (scanX > 160 && scanX <= 197 && scanY == 2) {
                                scanX--;
                                continue;
                            }

                            if (scanX == 160) {
                                scanX = 135;
                                scanY = 31;
                                continue;
                            }

                            if (scanY > 2 && scanY <= 40) {
                                scanY++;
                                continue;
                            }

                            scanY = -1;
                            slotY[slot] = -1;
                            scanX = -1;
                            slotX[slot] = -1;
                            found = true;
                        } else {
                            slotX[slot] = scanX;
                            slotY[slot] = scanY;
                            slotCount++;
                            found = true;
                        }
                    }
                    break;
                }

                // Slot 8, right edge at x = 197: y = 60 to 40, then 61 to 81.
                case 8: {
                    scanX = 197;
                    scanY = 60;

                    while (!found) {
                        mapImage.getRGB(pixelBuffer, 0, 1, scanX, scanY, 1, 1);

                        if (pixelBuffer[0] != -1165 && pixelBuffer[0] != -67213 && pixelBuffer[0] != -67214 && pixelBuffer[0] != -934365 && pixelBuffer[0] != -868572 && pixelBuffer[0] != -1421) {
                            if (scanY > 40 && scanY <= 60) {
                                scanY--;
                                continue;
                            }

                            if (scanY == 40) {
                                scanY = 61;
                                continue;
                            }

                            if (scanY > 60 && scanY <= 80) {
                                scanY++;
                                continue;
                            }

                            scanY = -1;
                            slotY[slot] = -1;
                            scanX = -1;
                            slotX[slot] = -1;
                            found = true;
                        } else {
                            slotX[slot] = scanX;
                            slotY[slot] = scanY;
                            slotCount++;
                            found = true;
                        }
                    }
                    break;
                }

                // Slot 9, right edge at x = 197: y = 140 to 120, then 141 to 161.
                case 9: {
                    scanX = 197;
                    scanY = 140;

                    while (!found) {
                        mapImage.getRGB(pixelBuffer, 0, 1, scanX, scanY, 1, 1);

                        if (pixelBuffer[0] != -1165 && pixelBuffer[0] != -67213 && pixelBuffer[0] != -67214 && pixelBuffer[0] != -934365 && pixelBuffer[0] != -868572 && pixelBuffer[0] != -1421) {
                            if (scanY > 120 && scanY <= 140) {
                                scanY--;
                                continue;
                            }

                            if (scanY == 120) {
                                scanY = 141;
                                continue;
                            }

                            if (scanY > 140 && scanY <= 160) {
                                scanY++;
                                continue;
                            }

                            scanY = -1;
                            slotY[slot] = -1;
                            scanX = -1;
                            slotX[slot] = -1;
                            found = true;
                        } else {
                            slotX[slot] = scanX;
                            slotY[slot] = scanY;
                            slotCount++;
                            found = true;
                        }
                    }
                    break;
                }

                // Slot 10, right edge at x = 197: y = 100 to 80, then 101 to 121.
                case 10: {
                    scanX = 197;
                    scanY = 100;

                    while (!found) {
                        mapImage.getRGB(pixelBuffer, 0, 1, scanX, scanY, 1, 1);

                        if (pixelBuffer[0] != -1165 && pixelBuffer[0] != -67213 && pixelBuffer[0] != -67214 && pixelBuffer[0] != -934365 && pixelBuffer[0] != -868572 && pixelBuffer[0] != -1421) {
                            if (scanY > 80 && scanY <= 100) {
                                scanY--;
                                continue;
                            }

                            if (scanY == 80) {
                                scanY = 101;
                                continue;
                            }

                            if (scanY > 100 && scanY <= 120) {
                                scanY++;
                                continue;
                            }

                            scanY = -1;
                            slotY[slot] = -1;
                            scanX = -1;
                            slotX[slot] = -1;
                            found = true;
                        } else {
                            slotX[slot] = scanX;
                            slotY[slot] = scanY;
                            slotCount++;
                            found = true;
                        }
                    }
                    break;
                }

                // Slot 11, bottom edge at y = 197: x = 140 to 120, then 141 to 161.
                case 11: {
                    scanX = 140;
                    scanY = 197;

                    while (!found) {
                        mapImage.getRGB(pixelBuffer, 0, 1, scanX, scanY, 1, 1);

                        if (pixelBuffer[0] != -1165 && pixelBuffer[0] != -67213 && pixelBuffer[0] != -67214 && pixelBuffer[0] != -934365 && pixelBuffer[0] != -868572 && pixelBuffer[0] != -1421) {
                            if (scanX > 120 && scanX <= 140) {
                                scanX--;
                                continue;
                            }

                            if (scanX == 120) {
                                scanX = 141;
                                continue;
                            }

                            if (scanX > 140 && scanX <= 160) {
                                scanX++;
                                continue;
                            }

                            scanY = -1;
                            slotY[slot] = -1;
                            scanX = -1;
                            slotX[slot] = -1;
                            found = true;
                        } else {
                            slotX[slot] = scanX;
                            slotY[slot] = scanY;
                            slotCount++;
                            found = true;
                        }
                    }
                    break;
                }

                // Slot 12, bottom edge at y = 197: x = 100 to 80, then 101 to 121.
                case 12: {
                    scanX = 100;
                    scanY = 197;

                    while (!found) {
                        mapImage.getRGB(pixelBuffer, 0, 1, scanX, scanY, 1, 1);

                        if (pixelBuffer[0] != -1165 && pixelBuffer[0] != -67213 && pixelBuffer[0] != -67214 && pixelBuffer[0] != -934365 && pixelBuffer[0] != -868572 && pixelBuffer[0] != -1421) {
                            if (scanX > 80 && scanX <= 100) {
                                scanX--;
                                continue;
                            }

                            if (scanX == 80) {
                                scanX = 101;
                                continue;
                            }

                            if (scanX > 100 && scanX <= 120) {
                                scanX++;
                                continue;
                            }

                            scanY = -1;
                            slotY[slot] = -1;
                            scanX = -1;
                            slotX[slot] = -1;
                            found = true;
                        } else {
                            slotX[slot] = scanX;
                            slotY[slot] = scanY;
                            slotCount++;
                            found = true;
                        }
                    }
                    break;
                }

                // Slot 13, bottom edge at y = 197: x = 60 to 40, then 61 to 81.
                case 13: {
                    scanX = 60;
                    scanY = 197;

                    while (!found) {
                        mapImage.getRGB(pixelBuffer, 0, 1, scanX, scanY, 1, 1);

                        if (pixelBuffer[0] != -1165 && pixelBuffer[0] != -67213 && pixelBuffer[0] != -67214 && pixelBuffer[0] != -934365 && pixelBuffer[0] != -868572 && pixelBuffer[0] != -1421) {
                            if (scanX > 40 && scanX <= 60) {
                                scanX--;
                                continue;
                            }

                            if (scanX == 40) {
                                scanX = 61;
                                continue;
                            }

                            if (scanX > 60 && scanX <= 80) {
                                scanX++;
                                continue;
                            }

                            scanY = -1;
                            slotY[slot] = -1;
                            scanX = -1;
                            slotX[slot] = -1;
                            found = true;
                        } else {
                            slotX[slot] = scanX;
                            slotY[slot] = scanY;
                            slotCount++;
                            found = true;
                        }
                    }
                    break;
                }

                // Slot 14, bottom-left corner: climbs column x = 2 from y = 197 to 160, then walks
                // right along y = 197 from x = 31 to 41.
                case 14: {
                    scanX = 2;
                    scanY = 197;

                    while (!found) {
                        mapImage.getRGB(pixelBuffer, 0, 1, scanX, scanY, 1, 1);

                        if (pixelBuffer[0] != -1165 && pixelBuffer[0] != -67213 && pixelBuffer[0] != -67214 && pixelBuffer[0] != -934365 && pixelBuffer[0] != -868572 && pixelBuffer[0] != -1421) {
                            // The scanX == 2 test separates the legs: on the second leg y is back
                            // at 197 and would fit this range, but x has moved off the column.
                            if (scanY > 160 && scanY <= 197 && scanX == 2) {
                                scanY--;
                                continue;
                            }

                            if (scanY == 160) {
                                scanY = 197;
                                scanX = 31;
                                continue;
                            }

                            if (scanX > 2 && scanX <= 40) {
                                scanX++;
                                continue;
                            }

                            scanY = -1;
                            slotY[slot] = -1;
                            scanX = -1;
                            slotX[slot] = -1;
                            found = true;
                        } else {
                            slotX[slot] = scanX;
                            slotY[slot] = scanY;
                            slotCount++;
                            found = true;
                        }
                    }
                    break;
                }

                // Slot 15, bottom-right corner: walks left along y = 197 from x = 197 to 160, then
                // climbs column x = 197 from y = 184 to 159.
                case 15: {
                    scanX = 197;
                    scanY = 197;

                    while (!found) {
                        mapImage.getRGB(pixelBuffer, 0, 1, scanX, scanY, 1, 1);

                        if (pixelBuffer[0] != -1165 && pixelBuffer[0] != -67213 && pixelBuffer[0] != -67214 && pixelBuffer[0] != -934365 && pixelBuffer[0] != -868572 && pixelBuffer[0] != -1421) {
                            // The scanY == 197 test separates the legs: on the second leg x is 197
                            // again but y is below 197.
                            if (scanX > 160 && scanX <= 197 && scanY == 197) {
                                scanX--;
                                continue;
                            }

                            if (scanX == 160) {
                                scanX = 197;
                                scanY = 184;
                                continue;
                            }

                            if (scanY >= 160 && scanY < 197) {
                                scanY--;
                                continue;
                            }

                            scanY = -1;
                            slotY[slot] = -1;
                            scanX = -1;
                            slotX[slot] = -1;
                            found = true;
                        } else {
                            slotX[slot] = scanX;
                            slotY[slot] = scanY;
                            slotCount++;
                            found = true;
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Draws one frame from the shared state. Paused, game-over and level-cleared screens each
     * return early; otherwise layers go map, placed weapons, enemies, shots and explosions, dying
     * enemies, base, cursor, bomber alert, then the weapon menu or the scrolling hint, and the
     * scan overlay on top. Later layers cover earlier ones, so this order decides what hides what.
     */
    public final void paint(Graphics graphics) {
        // Resets the clip to the whole screen so every layer below can draw anywhere on it.
        graphics.setClip(0, 0, app.screenWidth, app.screenHeight);

        // Only the pause box is drawn; no map or sprites are painted while paused.
        if (paused) {
            graphics.setColor(158, 158, 158);
            graphics.fillRect(10, 60, 108, 20);
            app.font.setStyle(2);
            app.font.drawString(graphics, "PAUSE", 64, 66, 17, 1);
            return;
        }

        // Level 7 is only reached by advancing past the last level, so it selects the win text;
        // every other game over shows the loss text. The score line shows money, not finalScore,
        // which is only computed when FIRE leaves this screen.
        if (gameOver) {
            app.font.setStyle(1);
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, app.screenWidth, app.screenHeight);

            if (level == 7) {
                app.font.drawString(graphics, "Well Done!", app.centerX, 60, 17, 2);
                app.font.drawString(graphics, "Invasion Averted!", app.centerX, 74, 17, 2);
            } else {
                app.font.drawString(graphics, "Game Over!", app.centerX, 50, 17, 2);
                app.font.drawString(graphics, "Target Seized", app.centerX, 64, 17, 2);
                app.font.drawString(graphics, "by enemy!", app.centerX, 78, 17, 2);
            }

            app.font.drawString(graphics, "Score: " + money, app.centerX, 120, 17, 2);
            return;
        }

        // Only the top and bottom bars and the border are drawn here, with no fill of the rest of
        // the screen. The labels match keyPressed: * continues to the next level and # ends the
        // game.
        if (levelCleared) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, 176, 20);
            app.font.setStyle(1);
            app.font.drawString(graphics, "Level Up!", 64, 8, 17, 1);
            app.font.setStyle(2);
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 140, app.screenWidth, 16);
            app.font.drawString(graphics, "(#)Leave", 100, 146, 17, 1);
            app.font.drawString(graphics, "Continue(*)", 36, 146, 17, 1);
            graphics.drawImage(borderFrame, 0, 0, 20);
            return;
        }

        app.font.setStyle(2);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, app.screenWidth, app.screenHeight);

        // Every phase value 0–3 draws the map in the same way; a phase outside 0–3 would leave
        // only the black fill.
        switch (phase) {
            case 0: {
                graphics.drawImage(mapImage, -panX, -panY, 20);
                break;
            }

            case 1: {
                graphics.drawImage(mapImage, -panX, -panY, 20);
                break;
            }

            case 2: {
                graphics.drawImage(mapImage, -panX, -panY, 20);
                break;
            }

            case 3: {
                graphics.drawImage(mapImage, -panX, -panY, 20);
                break;
            }
        }

        // First pass over placed weapons: draws those that are not removed and have no explosion
        // running (blastFrame < 0). Jets (type 5) show only while firing, every other type always;
        // for example a gun with blastFrame -1 is drawn, while a jet with firing false is not.
        if (shellCount != 0) {
            for (int i = 0; i < shellCount; i++) {
                if (!projectiles[i].removed && projectiles[i].blastFrame < 0 && (projectiles[i].type != 5 || (projectiles[i].type == 5 && projectiles[i].firing))) {
                    drawTurret(graphics, projectiles[i].x, projectiles[i].y, projectiles[i].type, projectiles[i].facing, projectiles[i].firing, projectiles[i].fireFrame);
                }
            }
        }

        // Enemies are drawn after the weapons, so vehicles cover weapon sprites where they
        // overlap; the pan offset is passed in for the screen conversion.
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i] != null && enemies[i].active) {
                enemies[i].drawBody(graphics, panX, panY);
            }
        }

        // Second pass: a running explosion (blastFrame ≥ 0) is drawn at the weapon's own position.
        // Otherwise, for a firing non-jet weapon whose fireFrame is 0–2, a small fire is drawn on
        // its target enemy, whose stored position is divided by 100 to get map pixels; fireFrame 0
        // and 1 show frame 0, and 2 shows frame 1.
        if (shellCount != 0) {
            for (int i = 0; i < shellCount; i++) {
                if (!projectiles[i].removed) {
                    if (projectiles[i].blastFrame >= 0) {
                        drawExplosion(graphics, projectiles[i].x, projectiles[i].y, projectiles[i].blastFrame);
                    } else if (projectiles[i].firing && projectiles[i].fireFrame < 3 && projectiles[i].type != 5 && projectiles[i].fireFrame < 4) {
                        graphics.drawImage(smallFireFrames[projectiles[i].fireFrame / 2], enemies[projectiles[i].target].posX / 100 - panX, enemies[projectiles[i].target].posY / 100 - panY, 20);
                    }
                }
            }
        }

        // Destroyed enemies keep drawing their dying animation while dyingFrame is below 25.
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i] != null && enemies[i].dyingFrame < 25 && enemies[i].destroyed) {
                enemies[i].drawDying(graphics, panX, panY);
            }
        }

        // While a blink runs, the base shows the closed-eye sprite on even blinkTimer values, so
        // it flickers over the 10 ticks that tick keeps eyeBlink set.
        if (eyeBlink && blinkTimer % 2 == 0) {
            graphics.drawImage(eyeClosed, 70 - panX, 70 - panY, 20);
        } else {
            graphics.drawImage(eyeOpen, 70 - panX, 70 - panY, 20);
        }

        // Base health bar at map (80, 58), 40 px wide: the red part is 40 − damage / 2 px, so
        // damage 0 fills it, damage 20 leaves 30 px red and damage 80 empties it.
        graphics.drawImage(pointMarker, 86 - panX, 63 - panY, 20);
        graphics.setColor(255, 255, 255);
        graphics.fillRect(80 - panX, 58 - panY, 40, 6);
        graphics.setColor(255, 0, 0);
        graphics.fillRect(80 - panX, 58 - panY, 40 - damage / 2, 6);
        graphics.setColor(0, 0, 0);
        graphics.drawRect(80 - panX, 58 - panY, 40, 6);

        // While placing, the chosen weapon's sprite and its range rings follow the cursor. Each
        // ring set is three circles one pixel apart, centred 5 px (jets 4 px) right of and below
        // the cursor, with radii 30–32 for the gun, 32–34 mortar, 50–52 launcher, 38–40 RPG, 46–48
        // cannon and 100–102 for jets, the same as drawTurret uses once the weapon is placed.
        if (placing) {
            switch (weaponIndex) {
                case 0: {
                    graphics.drawImage(gunIcon0, cursorX - panX + 3, cursorY - panY + 1, 20);
                    graphics.setColor(0, 153, 0);
                    graphics.drawArc(cursorX - 25 - panX, cursorY - 25 - panY, 60, 60, 0, 360);
                    graphics.drawArc(cursorX - 26 - panX, cursorY - 26 - panY, 62, 62, 0, 360);
                    graphics.drawArc(cursorX - 27 - panX, cursorY - 27 - panY, 64, 64, 0, 360);
                    break;
                }

                case 1: {
                    graphics.drawImage(mortarIcon0, cursorX - panX + 3, cursorY - panY, 20);
                    graphics.setColor(0, 153, 0);
                    graphics.drawArc(cursorX - 27 - panX, cursorY - 27 - panY, 64, 64, 0, 360);
                    graphics.drawArc(cursorX - 28 - panX, cursorY - 28 - panY, 66, 66, 0, 360);
                    graphics.drawArc(cursorX - 29 - panX, cursorY - 29 - panY, 68, 68, 0, 360);
                    break;
                }

                case 2: {
                    graphics.drawImage(launcherIcon0, cursorX - panX + 3, cursorY - panY, 20);
                    graphics.setColor(0, 153, 0);
                    graphics.drawArc(cursorX - 45 - panX, cursorY - 45 - panY, 100, 100, 0, 360);
                    graphics.drawArc(cursorX - 46 - panX, cursorY - 46 - panY, 102, 102, 0, 360);
                    graphics.drawArc(cursorX - 47 - panX, cursorY - 47 - panY, 104, 104, 0, 360);
                    break;
                }

                case 3: {
                    graphics.drawImage(rpgIcon0, cursorX - panX + 1, cursorY - panY, 20);
                    graphics.setColor(0, 153, 0);
                    graphics.drawArc(cursorX - 33 - panX, cursorY - 33 - panY, 76, 76, 0, 360);
                    graphics.drawArc(cursorX - 34 - panX, cursorY - 34 - panY, 78, 78, 0, 360);
                    graphics.drawArc(cursorX - 35 - panX, cursorY - 35 - panY, 80, 80, 0, 360);
                    break;
                }

                case 4: {
                    graphics.drawImage(canonIcon0, cursorX - panX + 3, cursorY - panY, 20);
                    graphics.setColor(0, 153, 0);
                    graphics.drawArc(cursorX - 41 - panX, cursorY - 41 - panY, 92, 92, 0, 360);
                    graphics.drawArc(cursorX - 42 - panX, cursorY - 42 - panY, 94, 94, 0, 360);
                    graphics.drawArc(cursorX - 43 - panX, cursorY - 43 - panY, 96, 96, 0, 360);
                    break;
                }

                case 5: {
                    graphics.setColor(0, 153, 0);
                    graphics.drawArc(cursorX - 96 - panX, cursorY - 96 - panY, 200, 200, 0, 360);
                    graphics.drawArc(cursorX - 97 - panX, cursorY - 97 - panY, 202, 202, 0, 360);
                    graphics.drawArc(cursorX - 98 - panX, cursorY - 98 - panY, 204, 204, 0, 360);
                    break;
                }
            }

            graphics.drawImage(targetFrameA, cursorX - panX, cursorY - panY, 20);
        } else {
            graphics.drawImage(cursorIdle, cursorX - panX, cursorY - panY, 20);
        }

        // The alert text blinks in short windows: it shows while alertTimer is 0–3, 7–9, 13–15,
        // 19–21 or 25–27 and is hidden in between, over the 30 ticks tick keeps bomberAlert set.
        if (bomberAlert) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, app.screenWidth, 20);

            if (alertTimer < 4 || (alertTimer > 6 && alertTimer < 10) || (alertTimer > 12 && alertTimer < 16) || (alertTimer > 18 && alertTimer < 22) || (alertTimer > 24 && alertTimer < 28)) {
                app.font.setStyle(1);
                app.font.drawString(graphics, "Bombers on the way!", 5, 9, 20, 1);
            }
        }

        app.font.setStyle(2);

        if (aiming) {
            // The bottom hint moves one pixel left per paint call, not per tick, and wraps from
            // -180 back to 130; it is hidden during an invasion and during the scan.
            if (!(invading || phase == 3)) {
                startTextX--;

                if (startTextX == -180) {
                    startTextX = 130;
                }

                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 140, app.screenWidth, 16);
                app.font.drawString(graphics, "Press 0 to start the invasion.", 20 + startTextX, 146, 20, 1);
            }

            graphics.drawImage(borderFrame, 0, 0, 20);
            graphics.drawImage(moneyBackground, 57, 54, 20);
            graphics.drawImage(moneyIcon, 67, 71, 20);

            // Money is drawn as five digit sprites with leading zeros, each digit parsed from one
            // character of the decimal string: 1200 becomes "1200" and is drawn 0, 1, 2, 0, 0. Any
            // value outside 0–99999 falls into the last branch and shows 99999.
            if (money >= 0 && money < 10) {
                graphics.drawImage(digitImages[0], 76, 72, 20);
                graphics.drawImage(digitImages[0], 84, 72, 20);
                graphics.drawImage(digitImages[0], 92, 72, 20);
                graphics.drawImage(digitImages[0], 100, 72, 20);
                graphics.drawImage(digitImages[money], 108, 72, 20);
            } else if (money >= 10 && money < 100) {
                String moneyString = "" + money;
                graphics.drawImage(digitImages[0], 76, 72, 20);
                graphics.drawImage(digitImages[0], 84, 72, 20);
                graphics.drawImage(digitImages[0], 92, 72, 20);
                graphics.drawImage(digitImages[Integer.parseInt(moneyString.substring(0, 1))], 100, 72, 20);
                graphics.drawImage(digitImages[Integer.parseInt(moneyString.substring(1))], 108, 72, 20);
            } else if (money >= 100 && money < 1000) {
                String moneyString = "" + money;
                graphics.drawImage(digitImages[0], 76, 72, 20);
                graphics.drawImage(digitImages[0], 84, 72, 20);
                graphics.drawImage(digitImages[Integer.parseInt(moneyString.substring(0, 1))], 92, 72, 20);
                graphics.drawImage(digitImages[Integer.parseInt(moneyString.substring(1, 2))], 100, 72, 20);
                graphics.drawImage(digitImages[Integer.parseInt(moneyString.substring(2))], 108, 72, 20);
            } else if (money >= 1000 && money < 10000) {
                String moneyString = "" + money;
                graphics.drawImage(digitImages[0], 76, 72, 20);
                graphics.drawImage(digitImages[Integer.parseInt(moneyString.substring(0, 1))], 84, 72, 20);
                graphics.drawImage(digitImages[Integer.parseInt(moneyString.substring(1, 2))], 92, 72, 20);
                graphics.drawImage(digitImages[Integer.parseInt(moneyString.substring(2, 3))], 100, 72, 20);
                graphics.drawImage(digitImages[Integer.parseInt(moneyString.substring(3))], 108, 72, 20);
            } else if (money >= 10000 && money < 100000) {
                String moneyString = "" + money;
                graphics.drawImage(digitImages[Integer.parseInt(moneyString.substring(0, 1))], 76, 72, 20);
                graphics.drawImage(digitImages[Integer.parseInt(moneyString.substring(1, 2))], 84, 72, 20);
                graphics.drawImage(digitImages[Integer.parseInt(moneyString.substring(2, 3))], 92, 72, 20);
                graphics.drawImage(digitImages[Integer.parseInt(moneyString.substring(3, 4))], 100, 72, 20);
                graphics.drawImage(digitImages[Integer.parseInt(moneyString.substring(4))], 108, 72, 20);
            } else {
                graphics.drawImage(digitImages[9], 76, 72, 20);
                graphics.drawImage(digitImages[9], 84, 72, 20);
                graphics.drawImage(digitImages[9], 92, 72, 20);
                graphics.drawImage(digitImages[9], 100, 72, 20);
                graphics.drawImage(digitImages[9], 108, 72, 20);
            }

            graphics.drawImage(panelFrame, 1, 54, 20);
            graphics.drawImage(infoFrame, 0, 0, 20);

            // Info panel for the highlighted weapon: the select frame marks its grid cell (x 6 for
            // indices 0–2, x 29 for 3–5; y 63, 84 and 105 by row), then come name, price, star
            // rating, range and reload texts. The prices shown are the amounts keyPressed checks
            // before placement and deducts on it.
            switch (weaponIndex) {
                case 0: {
                    graphics.drawImage(selectFrame, 6, 63, 20);
                    app.font.drawString(graphics, "MACHINE GUN", 5, 1, 20, 1);
                    app.font.drawString(graphics, "$ 120", 40, 14, 20, 1);
                    graphics.drawImage(starIcon, 35, 24, 20);
                    graphics.drawImage(starIcon, 43, 24, 20);
                    graphics.drawImage(starIcon, 51, 24, 20);
                    graphics.drawImage(starIcon, 59, 24, 20);
                    app.font.drawString(graphics, "350 m", 40, 34, 20, 1);
                    app.font.drawString(graphics, "1.6 sec", 40, 45, 20, 1);
                    break;
                }

                case 1: {
                    graphics.drawImage(selectFrame, 6, 84, 20);
                    app.font.drawString(graphics, "MORTAR", 5, 1, 20, 1);
                    app.font.drawString(graphics, "$ 200", 40, 14, 20, 1);
                    graphics.drawImage(starIcon, 35, 24, 20);
                    graphics.drawImage(starIcon, 43, 24, 20);
                    graphics.drawImage(starIcon, 51, 24, 20);
                    graphics.drawImage(starIcon, 59, 24, 20);
                    graphics.drawImage(starIcon, 67, 24, 20);
                    app.font.drawString(graphics, "380 m", 40, 34, 20, 1);
                    app.font.drawString(graphics, "1.6 sec", 40, 45, 20, 1);
                    break;
                }

                case 2: {
                    graphics.drawImage(selectFrame, 6, 105, 20);
                    app.font.drawString(graphics, "MISSILE LAUNCHER", 5, 1, 20, 1);
                    app.font.drawString(graphics, "$ 800", 40, 14, 20, 1);
                    graphics.drawImage(starIcon, 35, 24, 20);
                    graphics.drawImage(starIcon, 43, 24, 20);
                    graphics.drawImage(starIcon, 51, 24, 20);
                    graphics.drawImage(starIcon, 59, 24, 20);
                    graphics.drawImage(starIcon, 67, 24, 20);
                    graphics.drawImage(starIcon, 75, 24, 20);
                    graphics.drawImage(starIcon, 83, 24, 20);
                    graphics.drawImage(starIcon, 91, 24, 20);
                    app.font.drawString(graphics, "700 m", 40, 34, 20, 1);
                    app.font.drawString(graphics, "0.8 sec", 40, 45, 20, 1);
                    break;
                }

                case 3: {
                    graphics.drawImage(selectFrame, 29, 63, 20);
                    app.font.drawString(graphics, "RPG ROCKET", 5, 1, 20, 1);
                    app.font.drawString(graphics, "$ 300", 40, 14, 20, 1);
                    graphics.drawImage(starIcon, 35, 24, 20);
                    graphics.drawImage(starIcon, 43, 24, 20);
                    graphics.drawImage(starIcon, 51, 24, 20);
                    graphics.drawImage(starIcon, 59, 24, 20);
                    graphics.drawImage(starIcon, 67, 24, 20);
                    graphics.drawImage(starIcon, 75, 24, 20);
                    app.font.drawString(graphics, "480 m", 40, 34, 20, 1);
                    app.font.drawString(graphics, "1.6 sec", 40, 45, 20, 1);
                    break;
                }

                case 4: {
                    graphics.drawImage(selectFrame, 29, 84, 20);
                    app.font.drawString(graphics, "105MM CANON", 5, 1, 20, 1);
                    app.font.drawString(graphics, "$ 420", 40, 14, 20, 1);
                    graphics.drawImage(starIcon, 35, 24, 20);
                    graphics.drawImage(starIcon, 43, 24, 20);
                    graphics.drawImage(starIcon, 51, 24, 20);
                    graphics.drawImage(starIcon, 59, 24, 20);
                    graphics.drawImage(starIcon, 67, 24, 20);
                    graphics.drawImage(starIcon, 75, 24, 20);
                    graphics.drawImage(starIcon, 83, 24, 20);
                    app.font.drawString(graphics, "620 m", 40, 34, 20, 1);
                    app.font.drawString(graphics, "1.1 sec", 40, 45, 20, 1);
                    break;
                }

                case 5: {
                    graphics.drawImage(selectFrame, 29, 105, 20);
                    app.font.drawString(graphics, "FIGHTER JETS", 5, 4, 20, 1);
                    app.font.drawString(graphics, "$ 1200", 40, 14, 20, 1);
                    graphics.drawImage(starIcon, 35, 24, 20);
                    graphics.drawImage(starIcon, 43, 24, 20);
                    graphics.drawImage(starIcon, 51, 24, 20);
                    graphics.drawImage(starIcon, 59, 24, 20);
                    graphics.drawImage(starIcon, 67, 24, 20);
                    graphics.drawImage(starIcon, 75, 24, 20);
                    graphics.drawImage(starIcon, 83, 24, 20);
                    graphics.drawImage(starIcon, 91, 24, 20);
                    graphics.drawImage(starIcon, 99, 24, 20);
                    app.font.drawString(graphics, "-", 40, 34, 20, 1);
                    app.font.drawString(graphics, "0.5 sec", 40, 45, 20, 1);
                    break;
                }
            }
        } else {
            // Outside the menu a second banner scrolls with menuTextX and wraps from -130 to 130.
            // The level title shows while hintTimer is below 30, that is for the first 30
            // non-invasion ticks of a level, unless a weapon is being placed; level is 0-based, so
            // level 0 reads "Level 1".
            if (!(invading || phase == 3)) {
                menuTextX--;

                if (menuTextX == -130) {
                    menuTextX = 130;
                }

                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 140, app.screenWidth, 16);
                app.font.drawString(graphics, "Press 0 to activate menu", 20 + menuTextX, 146, 17, 1);

                if (!placing && hintTimer < 30) {
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, 176, 20);
                    app.font.setStyle(1);

                    app.font.drawString(graphics, "Level " + (level + 1), app.centerX, 8, 17, 1);
                }
            }

            graphics.drawImage(borderFrame, 0, 0, 20);
        }

        // Scan overlay for phase 3: ten box outlines at x = 11 + 11·i, with a lit window that
        // slides one box every 4 frames over a 50-frame cycle. For example scanFrame 20 gives 20 %
        // 50 = 20 and lights boxes 3, 4 and 5 at x 44, 55 and 66, while 48 and 49 light none. tick
        // ends the scan at scanFrame 175, three and a half cycles.
        if (phase == 3) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(4, 40, 120, 50);

            graphics.setColor(0x66ff00);

            if (scanFrame % 50 < 4) {
                graphics.fillRect(11, 45, 7, 9);
            } else if (scanFrame % 50 >= 4 && scanFrame % 50 < 8) {
                graphics.fillRect(11, 45, 7, 9);
                graphics.fillRect(22, 45, 7, 9);
            } else if (scanFrame % 50 >= 8 && scanFrame % 50 < 12) {
                graphics.fillRect(11, 45, 7, 9);
                graphics.fillRect(22, 45, 7, 9);
                graphics.fillRect(33, 45, 7, 9);
            } else if (scanFrame % 50 >= 12 && scanFrame % 50 < 16) {
                graphics.fillRect(22, 45, 7, 9);
                graphics.fillRect(33, 45, 7, 9);
                graphics.fillRect(44, 45, 7, 9);
            } else if (scanFrame % 50 >= 16 && scanFrame % 50 < 20) {
                graphics.fillRect(33, 45, 7, 9);
                graphics.fillRect(44, 45, 7, 9);
                graphics.fillRect(55, 45, 7, 9);
            } else if (scanFrame % 50 >= 20 && scanFrame % 50 < 24) {
                graphics.fillRect(44, 45, 7, 9);
                graphics.fillRect(55, 45, 7, 9);
                graphics.fillRect(66, 45, 7, 9);
            } else if (scanFrame % 50 >= 24 && scanFrame % 50 < 28) {
                graphics.fillRect(55, 45, 7, 9);
                graphics.fillRect(66, 45, 7, 9);
                graphics.fillRect(77, 45, 7, 9);
            } else if (scanFrame % 50 >= 28 && scanFrame % 50 < 32) {
                graphics.fillRect(66, 45, 7, 9);
                graphics.fillRect(77, 45, 7, 9);
                graphics.fillRect(88, 45, 7, 9);
            } else if (scanFrame % 50 >= 32 && scanFrame % 50 < 36) {
                graphics.fillRect(77, 45, 7, 9);
                graphics.fillRect(88, 45, 7, 9);
                graphics.fillRect(99, 45, 7, 9);
            } else if (scanFrame % 50 >= 36 && scanFrame % 50 < 40) {
                graphics.fillRect(88, 45, 7, 9);
                graphics.fillRect(99, 45, 7, 9);
                graphics.fillRect(110, 45, 7, 9);
            } else if (scanFrame % 50 >= 40 && scanFrame % 50 < 44) {
                graphics.fillRect(99, 45, 7, 9);
                graphics.fillRect(110, 45, 7, 9);
            } else if (scanFrame % 50 >= 44 && scanFrame % 50 < 48) {
                graphics.fillRect(110, 45, 7, 9);
            }

            // Outlines go on after the fill, so lit boxes keep a white border.
            graphics.setColor(255, 255, 255);

            for (int i = 0; i < 10; i++) {
                graphics.drawRect(11 + i * 11, 45, 7, 9);
            }

            app.font.setStyle(1);
            app.font.drawString(graphics, "Scanning possible", app.centerX, 60, 17, 1);
            app.font.drawString(graphics, "attack routes....", app.centerX, 73, 17, 1);
        }
    }

    /**
     * The explosion sprite is drawn 9 px up and left of the weapon position; each frame lasts 4
     * blastFrame steps, so blastFrame must stay within 0–27 to index the seven loaded frames.
     */
    private void drawExplosion(Graphics graphics, int x, int y, int frame) {
        graphics.drawImage(fireFrames[frame / 4], x - 9 - panX, y - 9 - panY, 20);
    }

    /**
     * variant 0–3 select the base sprites and 4–7 the "Alt" sprites. Muzzle flash offsets are
     * tuned per sprite. The flash shows while fireFrame < 3, and the cell marker alternates
     * on even fire frames while fired. Jets (type 5) draw only during an invasion, at
     * unpanned coordinates, and get no cell marker.
     */
    private void drawTurret(Graphics graphics, int x, int y, int type, int variant, boolean fired, int fireFrame) {
        // Within one type only the sprite offset and the flash position change between facings;
        // the three range rings depend on the type alone. The flash sits above the sprite for
        // facing 0, right for 1, below for 2 and left for 3, and at the up-right, down-right,
        // down-left and up-left corners for 4–7.
        switch (type) {
            // Machine gun, weaponIndex 0: rings of radius 30–32.
            case 0: {
                switch (variant) {
                    case 0: {
                        graphics.drawImage(gunIcon0, x - panX + 3, y - panY + 1, 20);
                        graphics.setColor(0, 153, 0);
                        graphics.drawArc(x - 25 - panX, y - 25 - panY, 60, 60, 0, 360);
                        graphics.drawArc(x - 26 - panX, y - 26 - panY, 62, 62, 0, 360);
                        graphics.drawArc(x - 27 - panX, y - 27 - panY, 64, 64, 0, 360);

                        if (fired && fireFrame < 3) {
                            graphics.drawImage(shootFrame1, x - panX + 3, y - panY - 15, 20);
                        }
                        break;
                    }

                    case 1: {
                        graphics.drawImage(gunIcon1, x - panX + 1, y - panY + 3, 20);
                        graphics.setColor(0, 153, 0);
                        graphics.drawArc(x - 25 - panX, y - 25 - panY, 60, 60, 0, 360);
                        graphics.drawArc(x - 26 - panX, y - 26 - panY, 62, 62, 0, 360);
                        graphics.drawArc(x - 27 - panX, y - 27 - panY, 64, 64, 0, 360);

                        if (fired && fireFrame < 3) {
                            graphics.drawImage(shootFrame2, x - panX + 11, y - panY + 3, 20);
                        }
                        break;
                    }

                    case 2: {
                        graphics.drawImage(gunIcon2, x - panX + 3, y - panY + 1, 20);
                        graphics.setColor(0, 153, 0);
                        graphics.drawArc(x - 25 - panX, y - 25 - panY, 60, 60, 0, 360);
                        graphics.drawArc(x - 26 - panX, y - 26 - panY, 62, 62, 0, 360);
                        graphics.drawArc(x - 27 - panX, y - 27 - panY, 64, 64, 0, 360);

                        if (fired && fireFrame < 3) {
                            graphics.drawImage(shootFrame3, x - panX + 3, y - panY + 11, 20);
                        }
                        break;
                    }

                    case 3: {
                        graphics.drawImage(gunIcon3, x - panX + 1, y - panY + 3, 20);
                        graphics.setColor(0, 153, 0);
                        graphics.drawArc(x - 25 - panX, y - 25 - panY, 60, 60, 0, 360);
                        graphics.drawArc(x - 26 - panX, y - 26 - panY, 62, 62, 0, 360);
                        graphics.drawArc(x - 27 - panX, y - 27 - panY, 64, 64, 0, 360);

                        if (fired && fireFrame < 3) {
                            graphics.drawImage(shootFrame4, x - panX - 15, y - panY + 3, 20);
                        }
                        break;
                    }

                    case 4: {
                        graphics.drawImage(gunAlt0, x + 2 - panX, y - panY + 2, 20);
                        graphics.setColor(0, 153, 0);
                        graphics.drawArc(x - 25 - panX, y - 25 - panY, 60, 60, 0, 360);
                        graphics.drawArc(x - 26 - panX, y - 26 - panY, 62, 62, 0, 360);
                        graphics.drawArc(x - 27 - panX, y - 27 - panY, 64, 64, 0, 360);

                        if (fired && fireFrame < 3) {
                            graphics.drawImage(shootAlt1, x - panX + 9, y - panY - 12, 20);
                        }
                        break;
                    }

                    case 5: {
                        graphics.drawImage(gunAlt1, x + 2 - panX, y + 2 - panY, 20);
                        graphics.setColor(0, 153, 0);
                        graphics.drawArc(x - 25 - panX, y - 25 - panY, 60, 60, 0, 360);
                        graphics.drawArc(x - 26 - panX, y - 26 - panY, 62, 62, 0, 360);
                        graphics.drawArc(x - 27 - panX, y - 27 - panY, 64, 64, 0, 360);

                        if (fired && fireFrame < 3) {
                            graphics.drawImage(shootAlt2, x - panX + 9, y - panY + 8, 20);
                        }
                        break;
                    }

                    case 6: {
                        graphics.drawImage(gunAlt2, x + 2 - panX, y + 2 - panY, 20);
                        graphics.setColor(0, 153, 0);
                        graphics.drawArc(x - 25 - panX, y - 25 - panY, 60, 60, 0, 360);
                        graphics.drawArc(x - 26 - panX, y - 26 - panY, 62, 62, 0, 360);
                        graphics.drawArc(x - 27 - panX, y - 27 - panY, 64, 64, 0, 360);

                        if (fired && fireFrame < 3) {
                            graphics.drawImage(shootAlt3, x - panX - 12, y - panY + 8, 20);
                        }
                        break;
                    }

                    case 7: {
                        graphics.drawImage(gunAlt3, x + 2 - panX, y + 2 - panY, 20);
                        graphics.setColor(0, 153, 0);
                        graphics.drawArc(x - 25 - panX, y - 25 - panY, 60, 60, 0, 360);
                        graphics.drawArc(x - 26 - panX, y - 26 - panY, 62, 62, 0, 360);
                        graphics.drawArc(x - 27 - panX, y - 27 - panY, 64, 64, 0, 360);

                        if (fired && fireFrame < 3) {
                            graphics.drawImage(shootAlt4, x - panX - 12, y - panY - 12, 20);
                        }
                        break;
                    }
                }

                break;
            }

            // Mortar, weaponIndex 1: rings of radius 32–34.
            case 1: {
                switch (variant) {
                    case 0: {
                        graphics.drawImage(mortarIcon0, x - panX + 3, y - panY, 20);
                        graphics.setColor(0, 153, 0);
                        graphics.drawArc(x - 27 - panX, y - 27 - panY, 64, 64, 0, 360);
                        graphics.drawArc(x - 28 - panX, y - 28 - panY, 66, 66, 0, 360);
                        graphics.drawArc(x - 29 - panX, y - 29 - panY, 68, 68, 0, 360);

                        if (fired && fireFrame < 3) {
                            graphics.drawImage(shootFrame1, x - panX + 3, y - panY - 16, 20);
                        }
                        break;
                    }

                    case 1: {
                        graphics.drawImage(mortarIcon1, x - panX, y - panY + 3, 20);
                        graphics.setColor(0, 153, 0);
                        graphics.drawArc(x - 27 - panX, y - 27 - panY, 64, 64, 0, 360);
                        graphics.drawArc(x - 28 - panX, y - 28 - panY, 66, 66, 0, 360);
                        graphics.drawArc(x - 29 - panX, y - 29 - panY, 68, 68, 0, 360);

                        if (fired && fireFrame < 3) {
                            graphics.drawImage(shootFrame2, x - panX + 10, y - panY + 3, 20);
                        }
                        break;
                    }

                    case 2: {
                        graphics.drawImage(mortarIcon2, x - panX + 3, y - panY, 20);
                        graphics.setColor(0, 153, 0);
                        graphics.drawArc(x - 27 - panX, y - 27 - panY, 64, 64, 0, 360);
                        graphics.drawArc(x - 28 - panX, y - 28 - panY, 66, 66, 0, 360);
                        graphics.drawArc(x - 29 - panX, y - 29 - panY, 68, 68, 0, 360);

                        if (fired && fireFrame < 3) {
                            graphics.drawImage(shootFrame3, x - panX + 3, y - panY + 10, 20);
                        }
                        break;
                    }

                    case 3: {
                        graphics.drawImage(mortarIcon3, x - panX, y - panY + 3, 20);
                        graphics.setColor(0, 153, 0);
                        graphics.drawArc(x - 27 - panX, y - 27 - panY, 64, 64, 0, 360);
                        graphics.drawArc(x - 28 - panX, y - 28 - panY, 66, 66, 0, 360);
                        graphics.drawArc(x - 29 - panX, y - 29 - panY, 68, 68, 0, 360);

                        if (fired && fireFrame < 3) {
                            graphics.drawImage(shootFrame4, x - panX - 16, y - panY + 3, 20);
                        }
                        break;
                    }

                    case 4: {
                        graphics.drawImage(mortarAlt0, x + 1 - panX, y - panY + 1, 20);
                        graphics.setColor(0, 153, 0);
                        graphics.drawArc(x - 27 - panX, y - 27 - panY, 64, 64, 0, 360);
                        graphics.drawArc(x - 28 - panX, y - 28 - panY, 66, 66, 0, 360);
                        graphics.drawArc(x - 29 - panX, y - 29 - panY, 68, 68, 0, 360);

                        if (fired && fireFrame < 3) {
                            graphics.drawImage(shootAlt1, x - panX + 9, y - panY - 12, 20);
                        }
                        break;
                    }

                    case 5: {
                        graphics.drawImage(mortarAlt1, x + 1 - panX, y - panY, 20);
                        graphics.setColor(0, 153, 0);
                        graphics.drawArc(x - 27 - panX, y - 27 - panY, 64, 64, 0, 360);
                        graphics.drawArc(x - 28 - panX, y - 28 - panY, 66, 66, 0, 360);
                        graphics.drawArc(x - 29 - panX, y - 29 - panY, 68, 68, 0, 360);

                        if (fired && fireFrame < 3) {
                            graphics.drawImage(shootAlt2, x - panX + 9, y - panY + 8, 20);
                        }
                        break;
                    }

                    case 6: {
                        graphics.drawImage(mortarAlt2, x + 1 - panX, y + 1 - panY, 20);
                        graphics.setColor(0, 153, 0);
                        graphics.drawArc(x - 27 - panX, y - 27 - panY, 64, 64, 0, 360);
                        graphics.drawArc(x - 28 - panX, y - 28 - panY, 66, 66, 0, 360);
                        graphics.drawArc(x - 29 - panX, y - 29 - panY, 68, 68, 0, 360);

                        if (fired && fireFrame < 3) {
                            graphics.drawImage(shootAlt3, x - panX - 12, y - panY + 8, 20);
                        }
                        break;
                    }

                    case 7: {
                        graphics.drawImage(mortarAlt3, x + 1 - panX, y - panY, 20);
                        graphics.setColor(0, 153, 0);
                        graphics.drawArc(x - 27 - panX, y - 27 - panY, 64, 64, 0, 360);
                        graphics.drawArc(x - 28 - panX, y - 28 - panY, 66, 66, 0, 360);
                        graphics.drawArc(x - 29 - panX, y - 29 - panY, 68, 68, 0, 360);

                        if (fired && fireFrame < 3) {
                            graphics.drawImage(shootAlt4, x - panX - 12, y - panY - 12, 20);
                        }
                        break;
                    }
                }

                break;
            }

            // Missile launcher, weaponIndex 2: rings of radius 50–52.
            case 2: {
                switch (variant) {
                    case 0: {
                        graphics.drawImage(launcherIcon0, x - panX + 3, y - panY, 20);
                        graphics.setColor(0, 153, 0);
                        graphics.drawArc(x - 45 - panX, y - 45 - panY, 100, 100, 0, 360);
                        graphics.drawArc(x - 46 - panX, y - 46 - panY, 102, 102, 0, 360);
                        graphics.drawArc(x - 47 - panX, y - 47 - panY, 104, 104, 0, 360);

                        if (fired && fireFrame < 3) {
                            graphics.drawImage(shootFrame1, x - panX + 3, y - panY - 16, 20);
                        }
                        break;
                    }

                    case 1: {
                        graphics.drawImage(launcherIcon1, x - panX, y - panY + 3, 20);
                        graphics.setColor(0, 153, 0);
                        graphics.drawArc(x - 45 - panX, y - 45 - panY, 100, 100, 0, 360);
                        graphics.drawArc(x - 46 - panX, y - 46 - panY, 102, 102, 0, 360);
                        graphics.drawArc(x - 47 - panX, y - 47 - panY, 104, 104, 0, 360);

                        if (fired && fireFrame < 3) {
                            graphics.drawImage(shootFrame2, x - panX + 10, y - panY + 3, 20);
                        }
                        break;
                    }

                    case 2: {
                        graphics.drawImage(launcherIcon2, x - panX + 3, y - panY, 20);
                        graphics.setColor(0, 153, 0);
                        graphics.drawArc(x - 45 - panX, y - 45 - panY, 100, 100, 0, 360);
                        graphics.drawArc(x - 46 - panX, y - 46 - panY, 102, 102, 0, 360);
                        graphics.drawArc(x - 47 - panX, y - 47 - panY, 104, 104, 0, 360);

                        if (fired && fireFrame < 3) {
                            graphics.drawImage(shootFrame3, x - panX + 3, y - panY + 10, 20);
                        }
                        break;
                    }

                    case 3: {
                        graphics.drawImage(launcherIcon3, x - panX, y - panY + 3, 20);
                        graphics.setColor(0, 153, 0);
                        graphics.drawArc(x - 45 - panX, y - 45 - panY, 100, 100, 0, 360);
                        graphics.drawArc(x - 46 - panX, y - 46 - panY, 102, 102, 0, 360);
                        graphics.drawArc(x - 47 - panX, y - 47 - panY, 104, 104, 0, 360);

                        if (fired && fireFrame < 3) {
                            graphics.drawImage(shootFrame4, x - panX - 16, y - panY + 3, 20);
                        }
                        break;
                    }

                    case 4: {
                        graphics.drawImage(launcherAlt0, x - panX, y - panY, 20);
                        graphics.setColor(0, 153, 0);
                        graphics.drawArc(x - 45 - panX, y - 45 - panY, 100, 100, 0, 360);
                        graphics.drawArc(x - 46 - panX, y - 46 - panY, 102, 102, 0, 360);
                        graphics.drawArc(x - 47 - panX, y - 47 - panY, 104, 104, 0, 360);

                        if (fired && fireFrame < 3) {
                            graphics.drawImage(shootAlt1, x - panX + 9, y - panY - 12, 20);
                        }
                        break;
                    }

                    case 5: {
                        graphics.drawImage(launcherAlt1, x - panX, y - panY, 20);
                        graphics.setColor(0, 153, 0);
                        graphics.drawArc(x - 45 - panX, y - 45 - panY, 100, 100, 0, 360);
                        graphics.drawArc(x - 46 - panX, y - 46 - panY, 102, 102, 0, 360);
                        graphics.drawArc(x - 47 - panX, y - 47 - panY, 104, 104, 0, 360);

                        if (fired && fireFrame < 3) {
                            graphics.drawImage(shootAlt2, x - panX + 9, y - panY + 8, 20);
                        }
                        break;
                    }

                    case 6: {
                        graphics.drawImage(launcherAlt2, x - panX, y - panY, 20);
                        graphics.setColor(0, 153, 0);
                        graphics.drawArc(x - 45 - panX, y - 45 - panY, 100, 100, 0, 360);
                        graphics.drawArc(x - 46 - panX, y - 46 - panY, 102, 102, 0, 360);
                        graphics.drawArc(x - 47 - panX, y - 47 - panY, 104, 104, 0, 360);

                        if (fired && fireFrame < 3) {
                            graphics.drawImage(shootAlt3, x - panX - 12, y - panY + 8, 20);
                        }
                        break;
                    }

                    case 7: {
                        graphics.drawImage(launcherAlt3, x - panX, y - panY, 20);
                        graphics.setColor(0, 153, 0);
                        graphics.drawArc(x - 45 - panX, y - 45 - panY, 100, 100, 0, 360);
                        graphics.drawArc(x - 46 - panX, y - 46 - panY, 102, 102, 0, 360);
                        graphics.drawArc(x - 47 - panX, y - 47 - panY, 104, 104, 0, 360);

                        if (fired && fireFrame < 3) {
                            graphics.drawImage(shootAlt4, x - panX - 12, y - panY - 12, 20);
                        }
                        break;
                    }
                }

                break;
            }

            // RPG, weaponIndex 3: rings of radius 38–40.
            case 3: {
                switch (variant) {
                    case 0: {
                        graphics.drawImage(rpgIcon0, x - panX + 1, y - panY, 20);
                        graphics.setColor(0, 153, 0);
                        graphics.drawArc(x - 33 - panX, y - 33 - panY, 76, 76, 0, 360);
                        graphics.drawArc(x - 34 - panX, y - 34 - panY, 78, 78, 0, 360);
                        graphics.drawArc(x - 35 - panX, y - 35 - panY, 80, 80, 0, 360);

                        if (fired && fireFrame < 3) {
                            graphics.drawImage(shootFrame1, x - panX + 1, y - panY - 16, 20);
                        }
                        break;
                    }

                    case 1: {
                        graphics.drawImage(rpgIcon1, x - panX, y - panY + 1, 20);
                        graphics.setColor(0, 153, 0);
                        graphics.drawArc(x - 33 - panX, y - 33 - panY, 76, 76, 0, 360);
                        graphics.drawArc(x - 34 - panX, y - 34 - panY, 78, 78, 0, 360);
                        graphics.drawArc(x - 35 - panX, y - 35 - panY, 80, 80, 0, 360);

                        if (fired && fireFrame < 3) {
                            graphics.drawImage(shootFrame2, x - panX + 10, y - panY + 1, 20);
                        }
                        break;
                    }

                    case 2: {
                        graphics.drawImage(rpgIcon2, x - panX + 1, y - panY, 20);
                        graphics.setColor(0, 153, 0);
                        graphics.drawArc(x - 33 - panX, y - 33 - panY, 76, 76, 0, 360);
                        graphics.drawArc(x - 34 - panX, y - 34 - panY, 78, 78, 0, 360);
                        graphics.drawArc(x - 35 - panX, y - 35 - panY, 80, 80, 0, 360);

                        if (fired && fireFrame < 3) {
                            graphics.drawImage(shootFrame3, x - panX + 1, y - panY + 10, 20);
                        }
                        break;
                    }

                    case 3: {
                        graphics.drawImage(rpgIcon3, x - panX, y - panY + 1, 20);
                        graphics.setColor(0, 153, 0);
                        graphics.drawArc(x - 33 - panX, y - 33 - panY, 76, 76, 0, 360);
                        graphics.drawArc(x - 34 - panX, y - 34 - panY, 78, 78, 0, 360);
                        graphics.drawArc(x - 35 - panX, y - 35 - panY, 80, 80, 0, 360);

                        if (fired && fireFrame < 3) {
                            graphics.drawImage(shootFrame4, x - panX - 16, y - panY + 1, 20);
                        }
                        break;
                    }

                    case 4: {
                        graphics.drawImage(rpgAlt0, x - panX, y - panY, 20);
                        graphics.setColor(0, 153, 0);
                        graphics.drawArc(x - 33 - panX, y - 33 - panY, 76, 76, 0, 360);
                        graphics.drawArc(x - 34 - panX, y - 34 - panY, 78, 78, 0, 360);
                        graphics.drawArc(x - 35 - panX, y - 35 - panY, 80, 80, 0, 360);

                        if (fired && fireFrame < 3) {
                            graphics.drawImage(shootAlt1, x - panX + 9, y - panY - 12, 20);
                        }
                        break;
                    }

                    case 5: {
                        graphics.drawImage(rpgAlt1, x - panX + 1, y - panY + 1, 20);
                        graphics.setColor(0, 153, 0);
                        graphics.drawArc(x - 33 - panX, y - 33 - panY, 76, 76, 0, 360);
                        graphics.drawArc(x - 34 - panX, y - 34 - panY, 78, 78, 0, 360);
                        graphics.drawArc(x - 35 - panX, y - 35 - panY, 80, 80, 0, 360);

                        if (fired && fireFrame < 3) {
                            graphics.drawImage(shootAlt2, x - panX + 9, y - panY + 8, 20);
                        }
                        break;
                    }

                    case 6: {
                        graphics.drawImage(rpgAlt2, x - panX, y - panY, 20);
                        graphics.setColor(0, 153, 0);
                        graphics.drawArc(x - 33 - panX, y - 33 - panY, 76, 76, 0, 360);
                        graphics.drawArc(x - 34 - panX, y - 34 - panY, 78, 78, 0, 360);
                        graphics.drawArc(x - 35 - panX, y - 35 - panY, 80, 80, 0, 360);

                        if (fired && fireFrame < 3) {
                            graphics.drawImage(shootAlt3, x - panX - 12, y - panY + 8, 20);
                        }
                        break;
                    }

                    case 7: {
                        graphics.drawImage(rpgAlt3, x - panX + 1, y - panY + 1, 20);
                        graphics.setColor(0, 153, 0);
                        graphics.drawArc(x - 33 - panX, y - 33 - panY, 76, 76, 0, 360);
                        graphics.drawArc(x - 34 - panX, y - 34 - panY, 78, 78, 0, 360);
                        graphics.drawArc(x - 35 - panX, y - 35 - panY, 80, 80, 0, 360);

                        if (fired && fireFrame < 3) {
                            graphics.drawImage(shootAlt4, x - panX - 12, y - panY - 12, 20);
                        }
                        break;
                    }
                }

                break;
            }

            // Cannon, weaponIndex 4: rings of radius 46–48.
            case 4: {
                switch (variant) {
                    case 0: {
                        graphics.drawImage(canonIcon0, x - panX + 3, y - panY, 20);
                        graphics.setColor(0, 153, 0);
                        graphics.drawArc(x - 41 - panX, y - 41 - panY, 92, 92, 0, 360);
                        graphics.drawArc(x - 42 - panX, y - 42 - panY, 94, 94, 0, 360);
                        graphics.drawArc(x - 43 - panX, y - 43 - panY, 96, 96, 0, 360);

                        if (fired && fireFrame < 3) {
                            graphics.drawImage(shootFrame1, x - panX + 3, y - panY - 16, 20);
                        }
                        break;
                    }

                    case 1: {
                        graphics.drawImage(canonIcon1, x - panX, y - panY + 3, 20);
                        graphics.setColor(0, 153, 0);
                        graphics.drawArc(x - 41 - panX, y - 41 - panY, 92, 92, 0, 360);
                        graphics.drawArc(x - 42 - panX, y - 42 - panY, 94, 94, 0, 360);
                        graphics.drawArc(x - 43 - panX, y - 43 - panY, 96, 96, 0, 360);

                        if (fired && fireFrame < 3) {
                            graphics.drawImage(shootFrame2, x - panX + 10, y - panY + 3, 20);
                        }
                        break;
                    }

                    case 2: {
                        graphics.drawImage(canonIcon2, x - panX + 3, y - panY, 20);
                        graphics.setColor(0, 153, 0);
                        graphics.drawArc(x - 41 - panX, y - 41 - panY, 92, 92, 0, 360);
                        graphics.drawArc(x - 42 - panX, y - 42 - panY, 94, 94, 0, 360);
                        graphics.drawArc(x - 43 - panX, y - 43 - panY, 96, 96, 0, 360);

                        if (fired && fireFrame < 3) {
                            graphics.drawImage(shootFrame3, x - panX + 2, y - panY + 10, 20);
                        }
                        break;
                    }

                    case 3: {
                        graphics.drawImage(canonIcon3, x - panX, y - panY + 3, 20);
                        graphics.setColor(0, 153, 0);
                        graphics.drawArc(x - 41 - panX, y - 41 - panY, 92, 92, 0, 360);
                        graphics.drawArc(x - 42 - panX, y - 42 - panY, 94, 94, 0, 360);
                        graphics.drawArc(x - 43 - panX, y - 43 - panY, 96, 96, 0, 360);

                        if (fired && fireFrame < 3) {
                            graphics.drawImage(shootFrame4, x - panX - 16, y - panY + 1, 20);
                        }
                        break;
                    }

                    case 4: {
                        graphics.drawImage(canonAlt0, x - panX, y - panY, 20);
                        graphics.setColor(0, 153, 0);
                        graphics.drawArc(x - 41 - panX, y - 41 - panY, 92, 92, 0, 360);
                        graphics.drawArc(x - 42 - panX, y - 42 - panY, 94, 94, 0, 360);
                        graphics.drawArc(x - 43 - panX, y - 43 - panY, 96, 96, 0, 360);

                        if (fired && fireFrame < 3) {
                            graphics.drawImage(shootAlt1, x - panX + 9, y - panY - 12, 20);
                        }
                        break;
                    }

                    case 5: {
                        graphics.drawImage(canonAlt1, x - panX, y - panY, 20);
                        graphics.setColor(0, 153, 0);
                        graphics.drawArc(x - 41 - panX, y - 41 - panY, 92, 92, 0, 360);
                        graphics.drawArc(x - 42 - panX, y - 42 - panY, 94, 94, 0, 360);
                        graphics.drawArc(x - 43 - panX, y - 43 - panY, 96, 96, 0, 360);

                        if (fired && fireFrame < 3) {
                            graphics.drawImage(shootAlt2, x - panX + 9, y - panY + 8, 20);
                        }
                        break;
                    }

                    case 6: {
                        graphics.drawImage(canonAlt2, x - panX, y - panY, 20);
                        graphics.setColor(0, 153, 0);
                        graphics.drawArc(x - 41 - panX, y - 41 - panY, 92, 92, 0, 360);
                        graphics.drawArc(x - 42 - panX, y - 42 - panY, 94, 94, 0, 360);
                        graphics.drawArc(x - 43 - panX, y - 43 - panY, 96, 96, 0, 360);

                        if (fired && fireFrame < 3) {
                            graphics.drawImage(shootAlt3, x - panX - 12, y - panY + 8, 20);
                        }
                        break;
                    }

                    case 7: {
                        graphics.drawImage(canonAlt3, x - panX, y - panY, 20);
                        graphics.setColor(0, 153, 0);
                        graphics.drawArc(x - 41 - panX, y - 41 - panY, 92, 92, 0, 360);
                        graphics.drawArc(x - 42 - panX, y - 42 - panY, 94, 94, 0, 360);
                        graphics.drawArc(x - 43 - panX, y - 43 - panY, 96, 96, 0, 360);

                        if (fired && fireFrame < 3) {
                            graphics.drawImage(shootAlt4, x - panX - 12, y - panY - 12, 20);
                        }
                        break;
                    }
                }

                break;
            }

            // Jets get no range rings and no muzzle flash, only the plane sprite.
            case 5: {
                if (invading) {
                    graphics.drawImage(planeIcon, x, y, 20);
                }
                break;
            }
        }

        if (type != 5) {
            if (fired && fireFrame % 2 == 0) {
                graphics.drawImage(targetFrameB, x - panX, y - panY, 20);
            } else {
                graphics.drawImage(targetFrameA, x - panX, y - panY, 20);
            }
        }
    }

    /**
     * Game-action keys are handled first and raw key codes in the default branch. With the menu
     * open (aiming), the arrow keys move over the two-column weapon grid; otherwise they set
     * panDirection, which tick applies every tick until keyReleased clears it. FIRE confirms a
     * purchase, places a weapon or leaves the end screens, while *, #, the soft keys and 0 are
     * read in the default branch.
     */
    public final void keyPressed(int keyCode) {
        switch (getGameAction(keyCode)) {
            case UP:
            case KEY_NUM2: {
                if (aiming) {
                    // Up stops at the top of each column, indices 0 and 3.
                    if (weaponIndex != 0 && weaponIndex != 3) {
                        weaponIndex--;
                    }
                } else {
                    panDirection = 0;
                }
                break;
            }

            case LEFT:
            case KEY_NUM4: {
                if (aiming) {
                    // Left moves from the right column (3–5) to the same row of the left column;
                    // right does the reverse, for example 4 ↔ 1.
                    if (weaponIndex >= 3) {
                        weaponIndex -= 3;
                    }
                } else {
                    panDirection = 3;
                }
                break;
            }

            case RIGHT:
            case KEY_NUM6: {
                if (aiming) {
                    if (weaponIndex < 3) {
                        weaponIndex += 3;
                    }
                } else {
                    panDirection = 2;
                }
                break;
            }

            case DOWN:
            case KEY_NUM8: {
                if (aiming) {
                    // Down stops at the bottom of each column, indices 2 and 5.
                    if (weaponIndex != 2 && weaponIndex != 5) {
                        weaponIndex++;
                    }
                } else {
                    panDirection = 1;
                }
                break;
            }

            case FIRE:
            case KEY_NUM5: {
                if (gameOver) {
                    // On game over, a first-level game with more than 400 money has its money cut
                    // to 400. Then finalScore = money + level·800; for example, 900 money on level
                    // 3 gives 3300.
                    if (level == 0 && money > 400) {
                        money = 400;
                    }
                    finalScore = money + level * 800;

                    // Returns to the menu screen with state 29; this canvas's images are released
                    // before gameScreen loads its own, so both sets are not held at the same time.
                    app.gameScreen.state = 29;
                    releaseImages();
                    app.gameScreen.loadResources();
                    app.gameScreen.menuIndex = 0;
                    app.engine.mode = 0;
                    app.display.setCurrent(app.gameScreen);
                    return;
                }

                // FIRE on the level-cleared screen moves to the next level: level goes up, 500
                // money is added and the enemy array is rebuilt for 3 + level per slot, so
                // clearing level 0 with 4 slots gives 16 enemies next. Reaching level 7 shows the
                // game-over screen instead. Unlike the * path, the scrolling banners keep their
                // offsets.
                if (levelCleared) {
                    level++;

                    if (level == 7) {
                        gameOver = true;
                    }

                    stateTimer = 0;
                    money += 500;
                    enemies = new Enemy[slotCount * (3 + level)];
                    spawned = 0;
                    spawnTimer = 0;
                    nextSlot = 0;

                    // Locks are cleared because each weapon's target indexes the enemies array
                    // that was just replaced.
                    for (int i = 0; i < shellCount; i++) {
                        projectiles[i].locked = false;
                    }

                    invading = false;
                    levelCleared = false;
                    aiming = false;
                    placing = false;
                    phase = 0;
                    hintTimer = 0;
                    scanFrame = 0;
                    return;
                }

                // FIRE while placing: for any weapon but jets, a cursor inside map x 70–129 and y
                // 70–129 is refused and nothing changes, placing stays on; for example (80, 100)
                // with the gun is refused, (60, 100) is accepted.
                if (placing) {
                    // weapons other than the fighter jets cannot be placed on the base itself
                    if (cursorX < 70 || cursorX >= 130 || cursorY < 70 || cursorY >= 130 || weaponIndex == 5) {
                        // A weapon already standing on exactly this cursor cell blocks the
                        // placement and the method returns with placing still on; with no weapons
                        // placed yet the check is skipped.
                        if (shellCount != 0) {
                            for (int i = 0; i < shellCount; i++) {
                                if (projectiles[i].x == cursorX && projectiles[i].y == cursorY) {
                                    return;
                                }
                            }

                            placing = false;
                            projectiles[shellCount] = new Projectile(cursorX, cursorY, weaponIndex, 0);
                            shellCount++;
                        } else {
                            placing = false;
                            projectiles[shellCount] = new Projectile(cursorX, cursorY, weaponIndex, 0);
                            shellCount++;
                        }

                        // After a placement the game is in phase 1 with the menu open again, ready
                        // for another purchase or for 0 to start the invasion.
                        phase = 1;
                        stateTimer = 0;

                        // The price is only deducted here; entering placement from the menu merely
                        // checked that money covered it. Buying jets also starts the 30-tick
                        // bomber alert.
                        switch (weaponIndex) {
                            case 0: {
                                money -= 120;
                                break;
                            }

                            case 1: {
                                money -= 200;
                                break;
                            }

                            case 2: {
                                money -= 800;
                                break;
                            }

                            case 3: {
                                money -= 300;
                                break;
                            }

                            case 4: {
                                money -= 420;
                                break;
                            }

                            case 5: {
                                money -= 1200;
                                bomberAlert = true;
                                break;
                            }
                        }

                        aiming = true;
                        return;
                    }
                } else if (aiming) {
                    // FIRE in the menu enters placement only if money covers the highlighted
                    // weapon's price, 120, 200, 800, 300, 420 or 1200 for indices 0–5; otherwise
                    // the menu stays open and nothing changes.
                    switch (weaponIndex) {
                        case 0: {
                            if (money >= 120) {
                                placing = true;
                                aiming = false;
                            }
                            break;
                        }

                        case 1: {
                            if (money >= 200) {
                                placing = true;
                                aiming = false;
                            }
                            break;
                        }

                        case 2: {
                            if (money >= 800) {
                                placing = true;
                                aiming = false;
                            }
                            break;
                        }

                        case 3: {
                            if (money >= 300) {
                                placing = true;
                                aiming = false;
                            }
                            break;
                        }

                        case 4: {
                            if (money >= 420) {
                                placing = true;
                                aiming = false;
                            }
                            break;
                        }

                        case 5: {
                            if (money >= 1200) {
                                placing = true;
                                aiming = false;
                            }
                            break;
                        }
                    }

                    return;
                }
                break;
            }

            default: {
                // -6 and -7 are the left and right soft keys. '0' is ignored during an invasion
                // and during the scan phase.
                if (keyCode != -6 && keyCode != KEY_STAR) {
                    if (keyCode != -7 && keyCode != KEY_POUND) {
                        if (keyCode != KEY_NUM0 || invading || phase == 3) {
                            return;
                        }

                        // Key 0 outside the menu: with nothing being placed it starts the scan
                        // (phase 3) when the level is still in phase 0 and only sets phase 1
                        // otherwise; while placing, it cancels the placement and reopens the menu
                        // with no money spent.
                        if (!aiming) {
                            if (!placing) {
                                if (phase == 0) {
                                    phase = 3;
                                    stateTimer = 0;
                                } else {
                                    phase = 1;
                                }

                                placing = false;
                            } else {
                                placing = false;
                                aiming = true;
                            }

                            return;
                        }

                        // Key 0 in the menu starts the invasion: the menu closes, placing is
                        // cancelled, and phase 2 begins with a fresh stateTimer, which tick runs
                        // up to 210 before returning to phase 0.
                        invading = true;
                        aiming = false;
                        placing = false;
                        phase = 2;
                        stateTimer = 0;
                    } else if (levelCleared) {
                        gameOver = true;
                    } else {
                        paused = !paused;
                    }
                } else if (levelCleared) {
                    // * on the level-cleared screen does the same level advance as FIRE and also
                    // restarts both scrolling banners from 0.
                    level++;

                    if (level == 7) {
                        gameOver = true;
                    }

                    stateTimer = 0;
                    money += 500;

                    startTextX = 0;
                    menuTextX = 0;

                    enemies = new Enemy[slotCount * (3 + level)];
                    spawned = 0;
                    spawnTimer = 0;
                    nextSlot = 0;

                    for (int i = 0; i < shellCount; i++) {
                        projectiles[i].locked = false;
                    }

                    invading = false;
                    levelCleared = false;
                    aiming = false;
                    placing = false;
                    phase = 0;
                    hintTimer = 0;
                    scanFrame = 0;
                } else {
                    // Otherwise * leaves for the menu screen in state 2 with paused set, after
                    // releasing this canvas's images, enemies, routes and map.
                    paused = true;
                    releaseImages();
                    app.gameScreen.loadResources();
                    app.gameScreen.menuIndex = 0;
                    app.gameScreen.state = 2;
                    app.engine.mode = 0;
                    app.display.setCurrent(app.gameScreen);
                }
            }
        }
    }

    /**
     * Creates enemy index on the current entry slot. Enemies come in runs of 3 + level per slot:
     * the first of a run first skips slots with no entry, and the last of a run moves nextSlot on.
     * On level 0, indices 0–2 share one slot, index 2 advances nextSlot, and index 3 starts the
     * next run on the next slot with an entry. Once nextSlot reaches 16 nothing is created and the
     * entry stays null.
     */
    private void spawnEnemy(int index) {
        if (nextSlot < 16) {
            if (index % (3 + level) != 0) {
                enemies[index] = new Enemy(app);
                enemies[index].routeIndex = nextSlot;
                enemies[index].init();
                enemies[index].active = true;

                // 2 + level is the last position in a run of 3 + level, for example position 3 of
                // 4 on level 1.
                if (index % (3 + level) == 2 + level) {
                    nextSlot++;
                }
            } else {
                // skip slots without an entry point
                while (slotX[nextSlot] == -1) {
                    if (nextSlot < 16) {
                        nextSlot++;

                        // Returning here leaves enemies[index] null; tick still counts it as
                        // spawned.
                        if (nextSlot == 16) {
                            return;
                        }
                    }
                }

                if (nextSlot < 16) {
                    enemies[index] = new Enemy(app);
                    enemies[index].routeIndex = nextSlot;
                    enemies[index].init();
                    enemies[index].active = true;
                }
            }
        }
    }

    /**
     * Releasing any direction stops panning, whichever direction was held; other keys leave
     * panDirection alone. LEFT has no return and falls into the RIGHT case, which sets the same
     * value.
     */
    public final void keyReleased(int keyCode) {
        switch (getGameAction(keyCode)) {
            case UP:
            case KEY_NUM2: {
                panDirection = -1;
                return;
            }

            case LEFT:
            case KEY_NUM4: {
                panDirection = -1;
            }

            case RIGHT:
            case KEY_NUM6: {
                panDirection = -1;
                return;
            }

            case DOWN:
            case KEY_NUM8: {
                panDirection = -1;
                return;
            }
        }
    }

    /**
     * One game step, always ending with a repaint request. Unless paused, cleared or over, it
     * advances the alert and blink timers, the phase timers and cursor panning, and during an
     * invasion it spawns enemies, lets weapons fire, updates enemies and checks for a cleared
     * level.
     */
    public final void tick() {
        if (!paused && !levelCleared && !gameOver) {
            if (bomberAlert) {
                alertTimer++;

                if (alertTimer == 30) {
                    alertTimer = 0;
                    bomberAlert = false;
                }
            }

            if (eyeBlink) {
                blinkTimer++;

                if (blinkTimer == 10) {
                    blinkTimer = 0;
                    eyeBlink = false;
                }
            }

            // Phase 3 is the scan: stateTimer climbs to 210 in steps of 10 and stops there, while
            // scanFrame keeps counting; at scanFrame 175 the game moves to phase 1 with the menu
            // open. Phase 2, entered when an invasion starts, lasts 21 ticks (stateTimer 10, 20,
            // …, 210) and then falls back to phase 0.
            if (phase == 3) {
                if (stateTimer < 210) {
                    stateTimer += 10;
                }

                scanFrame++;

                if (scanFrame >= 175) {
                    phase = 1;
                    aiming = true;
                }
            } else if (phase == 2) {
                stateTimer += 10;

                if (stateTimer >= 210) {
                    phase = 0;
                }
            }

            // The cursor moves 10 map pixels per tick while a direction is held, within 0–190
            // horizontally and 0–180 vertically. The view pans with it only when the new cursor
            // position lies in a middle band (x 60–150, y 80–130, open on the side it came from),
            // so panX stays within -10–80 and panY within -10–40. For example moving down from
            // cursorY 80 to 90 pans by 10, from 130 to 140 does not.
            switch (panDirection) {
                case 0: {
                    if (cursorY > 0) {
                        cursorY -= 10;

                        if (cursorY >= 80 && cursorY < 130) {
                            panY -= 10;
                        }
                    }
                    break;
                }

                case 1: {
                    if (cursorY < 180) {
                        cursorY += 10;

                        if (cursorY > 80 && cursorY <= 130) {
                            panY += 10;
                        }
                    }
                    break;
                }

                case 2: {
                    if (cursorX < 190) {
                        cursorX += 10;

                        if (cursorX > 60 && cursorX <= 150) {
                            panX += 10;
                        }
                    }
                    break;
                }

                case 3: {
                    if (cursorX > 0) {
                        cursorX -= 10;

                        if (cursorX >= 60 && cursorX < 150) {
                            panX -= 10;
                        }
                    }
                    break;
                }
            }

            // Spawns enemies[spawned] every 40 ticks until the array is full; with 12 enemies the
            // last one appears 480 ticks into the invasion.
            if (invading) {
                if (spawned < enemies.length) {
                    spawnTimer++;

                    if (spawnTimer == 40) {
                        spawnEnemy(spawned);
                        spawnTimer = 0;
                        spawned++;
                    }
                }

                // Each placed weapon that is neither firing nor removed looks for targets; any
                // other is handed to advance instead. An enemy is eligible when it is non-null,
                // active, not destroyed, not arrived and covered by the weapon at its position
                // divided by 100.
                if (shellCount != 0) {
                    for (int shotIndex = 0; shotIndex < shellCount; shotIndex++) {
                        if (!projectiles[shotIndex].firing && !projectiles[shotIndex].removed) {
                            Projectile proj = projectiles[shotIndex];

                            // Jets hit every eligible enemy in one pass from their home position,
                            // then move x to -50 unless passCount is 3, start firing and set
                            // blastFrame 0, which paint draws as an explosion at the jet's x, y.
                            if (proj.type == 5) {
                                proj.x = proj.homeX;
                                proj.y = proj.homeY;

                                for (int enemyIndex = 0; enemyIndex < spawned; enemyIndex++) {
                                    if (enemies[enemyIndex] != null && enemies[enemyIndex].active && !enemies[enemyIndex].destroyed && !enemies[enemyIndex].arrived && proj.covers(enemies[enemyIndex].posX / 100, enemies[enemyIndex].posY / 100)) {
                                        enemies[enemyIndex].health -= proj.damage;

                                        if (enemies[enemyIndex].health <= 0) {
                                            enemies[enemyIndex].destroyed = true;
                                        }
                                    }
                                }

                                if (proj.passCount != 3) {
                                    proj.x = -50;
                                }

                                proj.firing = true;
                                proj.blastFrame = 0;
                            } else if (proj.locked) {
                                if (enemies[proj.target] != null && enemies[proj.target].active && !enemies[proj.target].arrived && !enemies[proj.target].destroyed && proj.covers(enemies[proj.target].posX / 100, enemies[proj.target].posY / 100)) {
                                    proj.firing = true;
                                    proj.fireFrame = 0;
                                    enemies[proj.target].health -= proj.damage;

                                    if (enemies[proj.target].health <= 0) {
                                        enemies[proj.target].destroyed = true;
                                    }
                                } else {
                                    for (int enemyIndex = 0; enemyIndex < spawned; enemyIndex++) {
                                        if (enemies[enemyIndex] != null && enemies[enemyIndex].active && !proj.firing && !enemies[enemyIndex].destroyed && !enemies[enemyIndex].arrived && proj.covers(enemies[enemyIndex].posX / 100, enemies[enemyIndex].posY / 100)) {
                                            proj.target = enemyIndex;
                                            proj.firing = true;
                                            proj.fireFrame = 0;
                                            enemies[enemyIndex].health -= proj.damage;

                                            if (enemies[enemyIndex].health <= 0) {
                                                enemies[enemyIndex].destroyed = true;
                                            }
                                        }
                                    }
                                }
                            } else {
                                // An unlocked weapon locks onto the first eligible enemy in spawn
                                // order, damages it and starts firing; health at or below 0 marks
                                // that enemy destroyed.
                                for (int enemyIndex = 0; enemyIndex < spawned; enemyIndex++) {
                                    if (enemies[enemyIndex] != null && enemies[enemyIndex].active && !proj.firing && !enemies[enemyIndex].destroyed && !enemies[enemyIndex].arrived && proj.covers(enemies[enemyIndex].posX / 100, enemies[enemyIndex].posY / 100)) {
                                        proj.target = enemyIndex;
                                        proj.locked = true;
                                        proj.firing = true;
                                        proj.fireFrame = 0;
                                        enemies[enemyIndex].health -= proj.damage;

                                        if (enemies[enemyIndex].health <= 0) {
                                            enemies[enemyIndex].destroyed = true;
                                        }
                                    }
                                }
                            }
                        } else {
                            projectiles[shotIndex].advance();
                        }
                    }
                }

                // Updates every active enemy and counts them; the level is cleared once every
                // enemy slot has been spawned and none is still active. Destroyed enemies still
                // count for as long as they stay active.
                int activeEnemies = 0;

                for (int i = 0; i < enemies.length; i++) {
                    if (enemies[i] != null && enemies[i].active) {
                        if (enemies[i].active) {
                            enemies[i].update();
                            activeEnemies++;
                        } else {
                            enemies[i] = null;
                        }
                    }
                }

                if (spawned == enemies.length && activeEnemies == 0) {
                    levelCleared = true;
                }
            } else if (hintTimer < 30) {
                hintTimer++;
            }
        }

        repaint();
    }
}
