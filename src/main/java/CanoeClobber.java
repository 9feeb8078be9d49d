/*
 * Runs a timed river game in which the player steers a canoe around fixed obstacles and drifting
 * floaters, and each hit changes the score. init requests four images, and imageUpdate records
 * their progress in loadedMask. start launches two threads that share run(): one loads the sounds,
 * and the other builds the obstacles, splashes and floater frames, then loops once per frame
 * through updateFloaters, water.tick, floaters.moveAll, readKeys and moveCanoe. Key presses reach
 * that loop through keyMove, which processEvent fills on the event thread and readKeys drains.
 * update composes each frame in backImage. initObstacles and initSplashes must run before
 * startGame, because startGame sets spriteStrip to null.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.net.URL;

public class CanoeClobber extends Applet implements Runnable {

  /**
   * backImage is the offscreen buffer created in update. The strips are source images for
   * cropping, and spriteStrip and shoreStrip are set to null once cropped, so only the first setup
   * can crop from them.
   */
  Image backImage, spriteStrip, shoreStrip, waterStrip, splashLeft, splashRight;
  Image sideBar, buttonImage;
  /**
   * Graphics of backImage, created together with it in update, so a null value also means the full
   * sidebar has not been drawn yet.
   */
  Graphics offscreen;

  Sprite canoe;
  ScrollStrip water;
  SpriteList obstacles, floaters;
  Font font = new Font("Helvetica", Font.PLAIN, 18);
  FontMetrics fontMetrics = getFontMetrics(font);
  URL documentBase;
  Thread soundThread;
  boolean soundsLoaded, playSounds = true;
  AudioClip hitSound, scoreSound, dieSound, winSound;
  int score;
  /**
   * Offsets collected by applyKey and drained once per frame by readKeys; both methods are
   * synchronized on the applet, so the two threads never interleave inside either of them.
   */
  Point keyMove = new Point();
  /**
   * run compares the current thread with gameThread and soundThread to pick its job, and the frame
   * loop exits as soon as gameThread no longer names the running thread.
   */
  Thread gameThread;
  /**
   * Frame period in milliseconds, which the Delay parameter can replace; spawnCountdown counts
   * frames between floater spawns.
   */
  int delay = 300,     // delay between animation frames
      spawnCountdown;  // wait until floaters countdown to 0 before adding another one

  /**
   * All in milliseconds: each unpaused frame sets remainingTime to gameTime + pausedTime - (now -
   * startTime).
   */
  long startTime, pausedTime, gameTime, pauseStart, remainingTime;
  boolean paused, stopped = true;

  // image loading stuff
  boolean loadError, loaded;
  /**
   * loadedMask holds one bit per fully loaded image, and each size field holds width times height
   * from that image's latest partial update. barScale is 296015 / 300 = 986 with integer division,
   * so the bar outline is 296015 / 986 = 300 pixels wide.
   */
  int loadedMask, sizeWater, sizeShore, sizeSprites, sizeButton,
      totalSize = 296015, barWidth = 300, barScale = totalSize / barWidth;

  /**
   * True until update has drawn the whole sidebar once; after that, update clips the sidebar
   * redraw to the score and time boxes.
   */
  boolean clipPending;

  boolean infoVisible;
  HelpFrame infoFrame;

  /**
   * CANOE_WIDTH works out to 30 and CANOE_HEIGHT to 80; clampMove uses them as the canoe's extent
   * when testing the edges.
   */
  static final int
      MAX_FLOATERS   = 8,
      MAX_MOVE_X     = 20,
      BUTTON_COUNT   = 5,
      MAX_MOVE_Y     = 20,
      DEFAULT_GAME_TIME = 2 * 60 * 1000,  // 2 minutes
      SPRITE_SIZE_STEP = 8,
      SPAWN_KINDS    = 4,
      CANOE_WIDTH    = SPRITE_SIZE_STEP * 4 - 2, // canoe width
      CANOE_HEIGHT   = SPRITE_SIZE_STEP * 10; // canoe height

  static final Point CANOE_STRIP_ORIGIN = new Point(-1, 0);

  /**
   * The scene is 360 by 400 pixels and each shore is 33 wide, so the river between the shores
   * spans x 33 to 327. The STATE values are frame indexes passed to canoe.setFrame.
   */
  static final int
      SCENE_WIDTH    = SPRITE_SIZE_STEP * 45, // width of the game drawing area
      SCENE_HEIGHT   = SPRITE_SIZE_STEP * 50, // height of the game drawing area
      SHORE_WIDTH    = SPRITE_SIZE_STEP * 4 + 1,  // width of the shore area
      SIDEBAR_WIDTH  = 100, // width of the side button bar
      KEY_STEP       = SPRITE_SIZE_STEP,  // keypress canoe move step
      STATE_RIGHT    = 0,    // enum: canoe frame when moving right
      STATE_CENTER   = 1,    // enum: canoe head-on
      STATE_LEFT     = 2,    // enum: canoe frame when moving left
      STATE_SUNK     = 3,    // enum: canoe sunk
      STATE_PADDLE_LEFT = 4,
      STATE_PADDLE_RIGHT = 5;

  static final int STATE_SPLASH = SPAWN_KINDS + 2;

  // chance of each floater kind being spawned
  double spawnWeights[] = {
      0.1, 0.2, 0.3, 0.1, 0.1, 0.2
  };

  /**
   * Indexed by floater kind, like spawnWeights. createFloater passes each kind's value as the last
   * Sprite argument, and showInfo hands the array to HelpFrame.
   */
  int spawnPoints[] = {
          -4,      -3,         1,        2,
          3,       4
  };

  /**
   * spriteFrames[kind] holds four animation frames for each of the six floater kinds.
   */
  Image spriteFrames[][];

  /**
   * The four buttons are 30 pixels tall and stacked from y 260 to 380, so their union has no gaps,
   * and processEvent treats any click in it that misses the first three as the info button.
   */
  static final Rectangle
      startButton  = new Rectangle(SCENE_WIDTH - 10, 260, 110, 30),
      pauseButton  = new Rectangle(SCENE_WIDTH - 10, 290, 110, 30),
      stopButton   = new Rectangle(SCENE_WIDTH - 10, 320, 110, 30),
      infoButton   = new Rectangle(SCENE_WIDTH - 10, 350, 110, 30),
      scoreBox     = new Rectangle(SCENE_WIDTH + 25, 148, 65, 25),
      timeBox      = new Rectangle(SCENE_WIDTH + 25, 220, 65, 25);

  /**
   * Creates or empties the floater list on every call, but crops frames only on the first call:
   * spriteFrames then stays set, and startGame sets spriteStrip to null right afterwards.
   */
  private void initSpriteFrames() {
    if (floaters == null)
      floaters = new SpriteList(this, null, false);
    else
      floaters.removeAllElements();

    if (spriteFrames == null && spriteStrip != null) {
      int treeWidth = 15,
          treeHeight = 47,
          floatieWidth = treeWidth,
          floatieHeight = treeHeight;
      Point treePos = new Point(0, 160),
            floatiePos = new Point(62, 160);
      int   duckWidth = 33,
            duckHeight = 35;
      Point duckPos = new Point(0, 80);
      int   canoeRWidth = 25,
            canoeRHeight = 25;
      Point canoeRPos = new Point(113, 120);
      int   canoeLWidth = 14,
            canoeLHeight = 28;
      Point canoeLPos = new Point(133, 80);
      int   gatorWidth = 28,
            gatorHeight = 28;
      Point gatorPos = new Point(0, 120);

      // Six kinds, indexed 0 to 5 like spawnWeights and spawnPoints.
      spriteFrames = new Image[SPAWN_KINDS + 2][];
      // These values map to spawnPoints indexes
      int objTree = 0,
          objFloatie = 1,
          objCanoeL = 2,
          objCanoeR = 3,
          objDuck = 4,
          objGator = 5;

      // Each kind gets four frames of its width and height, laid out horizontally from its
      // position in spriteStrip.
      spriteFrames[objTree] = Sprite.cropStrip(this, spriteStrip, treePos,
          treeWidth, treeHeight, 4, Sprite.HORIZONTAL, true);
      spriteFrames[objFloatie] = Sprite.cropStrip(this, spriteStrip, floatiePos,
          floatieWidth, floatieHeight, 4, Sprite.HORIZONTAL, true);
      spriteFrames[objCanoeL] = Sprite.cropStrip(this, spriteStrip, canoeLPos,
          canoeLWidth, canoeLHeight, 4, Sprite.HORIZONTAL, true);
      spriteFrames[objGator] = Sprite.cropStrip(this, spriteStrip, gatorPos,
          gatorWidth, gatorHeight, 4, Sprite.HORIZONTAL, true);
      spriteFrames[objCanoeR] = Sprite.cropStrip(this, spriteStrip, canoeRPos,
          canoeRWidth, canoeRHeight, 4, Sprite.HORIZONTAL, true);
      spriteFrames[objDuck] = Sprite.cropStrip(this, spriteStrip, duckPos,
          duckWidth, duckHeight, 4, Sprite.HORIZONTAL, true);
    }
  }

  /**
   * AWT calls this for each image prepared with this applet as observer.
   */
  public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h) {
    // Returning false stops updates for the failed image, and loadError lets waitForLoad return
    // and switches paint to the error screen.
    if ((flags & ERROR) != 0) {
      loadError = true;
      return false;
    }

    if ((flags & ALLBITS) != 0) {
          if (img == spriteStrip)
            loadedMask |= 0x1;
         else if (img == shoreStrip)
              loadedMask |= 0x2;
         else if (img == waterStrip)
              loadedMask |= 0x4;
         else if (img == buttonImage)
              loadedMask |= 0x8;
      // loaded turns true only when all four bits, 0x1 to 0x8, are set; images not tested here
      // leave the mask unchanged.
      if (loadedMask == 0xf)
         loaded = true;
    }

    // keep track of progress for progress indicator
    else if ((flags & SOMEBITS) != 0) {
      // Partial updates record the area received so far as w * h, which paint sums for the
      // progress bar.
      if (img == spriteStrip)
         sizeSprites = w * h;
      else if (img == shoreStrip)
         sizeShore = w * h;
      else if (img == waterStrip)
         sizeWater = w * h;
      else if (img == buttonImage)
         sizeButton = w * h;
    }
    // While loading, every notification repaints the progress bar; once loaded, returning false
    // tells AWT that no more updates are wanted.
    if (!loaded)
      repaint();
    return !loaded;
  }

  /**
   * Gives the per-step direction on each axis for sweepAgainst.
   */
  int sign(int d) {
    return (d < 0) ? -1 : ((d > 0) ? 1 : 0);
  }

  /**
   * Shortens move in place so that mover stops before overlapping obst, and returns true if any
   * tested position collided. A sunk mover keeps its move unchanged and reports no hit.
   */
  private boolean sweepAgainst(Sprite mover, Sprite obst, Point move) {
    boolean moveFailed = false;
    if (!mover.isSunk()) {
      // Bresenham algorithm for sweeping sprite along movement path
      int dx = move.x, adx = Math.abs(dx) << 1, sx = sign(dx),
          dy = move.y, ady = Math.abs(dy) << 1, sy = sign(dy);

      Point p = mover.getLocation();
      int x1 = p.x, y1 = p.y, x2 = x1 + dx, y2 = y1 + dy,
          newX = x1, newY = y1, err;
      boolean doX = true, doY = true;

      // sweep along the ray and keep the farthest unobstructed position;
      // after the first hit only one axis keeps moving, after the second
      // the sweep stops
      if (adx > ady) {
        // For a move of (6, 2): adx = 12, ady = 4, and err starts at 4 - 6 = -2. y steps up when
        // err reaches 0 or more, at x = 1 and x = 4, and the sweep ends exactly at (6, 2).
        for (err = ady - (adx >> 1); ; x1 += sx, err += ady) {
          // On the first hit, the sweep retries with only one axis advanced from the last free
          // position; the next hit on either axis ends it.
          if (mover.collidesWithAt(obst, x1, y1)) {
             if (moveFailed)
               break;  // hit again: stop here
             moveFailed = true;
             // try x direction only
             doX = !mover.collidesWithAt(obst, x1, newY);
             doY = !doX;
             if (doX)
                y1 = newY;
             else {
                // try y direction only
                doY = !mover.collidesWithAt(obst, newX, y1);
                x1 = newX;
             }
             // if neither direction succeeded, stop
             if (!doX && !doY)
                break;
          }
          if (doX)
            newX = x1;
          if (doY)
            newY = y1;
          // The major axis reaching its target ends the sweep. Its step is ±1, so the target is
          // always met exactly.
          if (x1 == x2)
            break;
          if (err >= 0) {
            y1 += sy;
            err -= adx;
          }
        }
      }
      else {
        // Same sweep with y as the major axis, for moves where |dy| >= |dx|.
        for (err = adx - (ady >> 1); ; y1 += sy, err += adx) {
          if (mover.collidesWithAt(obst, x1, y1)) {
            if (moveFailed)
               break;
            moveFailed = true;
            doY = !mover.collidesWithAt(obst, newX, y1);
            doX = !doY;
            if (doY)
               x1 = newX;
            else {
               doX = !mover.collidesWithAt(obst, x1, newY);
               if (doX)
                  y1 = newY;
            }
            if (!doX && !doY)
               break;
          }
          if (doX)
            newX = x1;
          if (doY)
            newY = y1;

          if (y1 == y2)
            break;

          if (err >= 0) {
            x1 += sx;
            err -= ady;
          }
        }
      }

      // The offset is rewritten relative to the start, so later calls in moveCanoe sweep from the
      // already shortened move.
      move.x = newX - p.x;
      move.y = newY - p.y;
    }
    return moveFailed;
  }

  /**
   * Turns the keys gathered since the last frame into this frame's offset and picks the canoe
   * frame from the horizontal direction.
   */
  private synchronized void readKeys(Point offset) {
    // Adds a downward push of 5 pixels every frame, so the canoe drifts down with no key held
    // until clampMove stops it at the bottom.
    applyKey(KeyEvent.VK_DOWN, 5);

    // Change canoe image based on direction of motion
    if (keyMove.x > 0)
      canoe.setFrame(STATE_RIGHT);
    else if (keyMove.x < 0)
      canoe.setFrame(STATE_LEFT);
    else
      canoe.setFrame(STATE_CENTER);
    // Copying and zeroing keyMove under the same lock means a press that arrives mid-frame counts
    // toward the next frame.
    offset.x = keyMove.x;
    offset.y = keyMove.y;
    keyMove.x = 0;
    keyMove.y = 0;
  }

  /**
   * Clamps the move, shortens it against each obstacle, places the canoe, and then checks it
   * against the floaters.
   */
  private void moveCanoe(Point offset) {
    Sprite over;

    clampMove(canoe, offset);

    // Each sweep starts from the offset left by the previous one, so the final offset is one that
    // all obstacles, tested in list order, allowed.
    for (int i = 0; i < obstacles.size(); i++) {
      if (sweepAgainst(canoe, (Sprite) obstacles.elementAt(i), offset)) {
        if (playSounds && hitSound != null)
          hitSound.play();
        // Each obstacle hit this frame costs its priority, and a score of 0 or less ends the game
        // before the canoe moves.
        score -= ((Sprite) obstacles.elementAt(i)).getPriority();
        if (score <= 0) {
          endGame(true);
          return;
        }
      }
    }

    // now move the canoe
    Point p = canoe.getLocation();
    p.x += offset.x;
    p.y += offset.y;
    canoe.placeAt(p);

    // if game over, skip floater check
    if (stopped)
      return;

    // The !stopped test stops the checks once hitFloater ends the game.
    for (int i = 0; i < floaters.size() && !stopped; i++) {
      over = ((Sprite) floaters.elementAt(i));
      if (canoe.collidesWith(over)) {
        hitFloater(over);
      }
    }
  }

  /**
   * Chooses a kind by weight and builds its sprite with a random starting frame from 0 to 3. Kind
   * 4 gets 2 instead of 1 in the fifth argument. Returns null if the frames were never cropped.
   */
  private Sprite createFloater() {
    if (spriteFrames != null) {
      int object = spawnKind();
      return new Sprite(this, spriteFrames[object], randomInt(4), 1,
                  object == 4 ? 2 : 1,
                  randomSpawnPosition(object),
                  randomSpawnVelocity(), object, spawnPoints[object]);
    }
    return null;
  }

  /**
   * Reuses one HelpFrame: it is created on the first request, and later requests show it again or
   * bring it to the front.
   */
  private void showInfo() {
    if (infoFrame == null)
      infoFrame = new HelpFrame("CanoeClobber Information ", "V1.1",
                                spriteFrames, spawnPoints, true);
    else if (!infoVisible)
      infoFrame.show();
    else
      infoFrame.requestFocus();
  }

  /**
   * Receives the key and mouse events switched on by enableEvents in init.
   */
  public void processEvent(AWTEvent e) {
    int id = e.getID(), x, y;

    // Arrow keys move the canoe KEY_STEP = 8 pixels per press, but only while a game is running.
    if (id == KeyEvent.KEY_PRESSED && !stopped)
      applyKey(((KeyEvent) e).getKeyCode(), KEY_STEP);
    else if (id == MouseEvent.MOUSE_CLICKED) {
      x = ((MouseEvent) e).getX();
      y = ((MouseEvent) e).getY();
      // Only clicks inside the button column are handled; other clicks fall through to
      // super.processEvent.
      if (startButton.union(infoButton).contains(x, y)) {
        Graphics g = getGraphics();
        if (startButton.contains(x, y)) {
          drawButton(g, startButton, false);
          // Start begins a new game when stopped, and otherwise only clears a pause; pausedTime
          // already holds the paused span, so no time is lost.
          if (stopped) {
            startTime = System.currentTimeMillis();
            startGame();
          }
          else if (paused) {
            paused = false;
          }
        }
        else if (pauseButton.contains(x, y)) {
          drawButton(g, pauseButton, true);
          if (!paused && !stopped) {
            paused = true;
            pauseStart = System.currentTimeMillis();
          }
        }
        else if (stopButton.contains(x, y)) {
          drawButton(g, stopButton, false);
          endGame(false);
        }
        else {
          drawButton(g, infoButton, true);
          showInfo();
        }
        // The Graphics from getGraphics is disposed here once the button has been drawn.
        g.dispose();
      }
    }
    super.processEvent(e);
  }

  /**
   * Adds offset to keyMove for the four arrow keys and ignores every other key code.
   */
  private synchronized void applyKey(int keyCode, int offset) {
    switch (keyCode) {
      case KeyEvent.VK_LEFT:
        keyMove.x -= offset;
        break;
      case KeyEvent.VK_RIGHT:
        keyMove.x += offset;
        break;
      case KeyEvent.VK_UP:
        keyMove.y -= offset;
        break;
      case KeyEvent.VK_DOWN:
        keyMove.y += offset;
        break;
    }
  }

  /**
   * Limits offset in place to the per-frame maximums and to the applet's bounds; a zero offset
   * returns at once.
   */
  private void clampMove(Sprite who, Point offset) {
    if (offset.x == 0 && offset.y == 0)
      return;

    // make sure canoe doesn't move too far at once
    if (Math.abs(offset.x) > MAX_MOVE_X) {
      // Horizontal moves beyond 20 pixels are cut to 20 in the same direction.
      if (offset.x > 0)
        offset.x = MAX_MOVE_X;
      else
        offset.x = -MAX_MOVE_X;
    }
    if (Math.abs(offset.y) > MAX_MOVE_Y) {
      if (offset.y > 0)
        offset.y = Math.min(25, offset.y);
      else
        offset.y = -MAX_MOVE_Y;
    }

    // Test canoe out of bounds.
    Point p = who.getLocation();
    // With a 400-pixel-high applet, a canoe at y 310 and an offset of 20, 310 + 20 + 80 = 410 is
    // not below 400, so the offset becomes 400 - 310 - 80 - 1 = 9.
    if (p.x + offset.x + CANOE_WIDTH >= size().width)
       offset.x = size().width - p.x - CANOE_WIDTH - 1;
    else if (p.x + offset.x < 0)
       offset.x = 0 - p.x;

    if (p.y + offset.y + CANOE_HEIGHT >= size().height)
       offset.y = size().height - p.y - CANOE_HEIGHT - 1;
    else if (p.y + offset.y < 0)
       offset.y = 0 - p.y;
  }

  /**
   * complete is false for the Stop button and for stop(), so those endings play no sound. A score
   * of 0 or less shows the sunk canoe frame.
   */
  private void endGame(boolean complete) {
    stopped = true;
    if (score > 0) {
      if (playSounds && complete && winSound != null)
        winSound.play();
    }
    else {
      if (playSounds && complete && dieSound != null)
        dieSound.play();
      canoe.setFrame(STATE_SUNK);
    }
    repaint();
  }

  /**
   * Draws the pressed-button image straight onto the screen, not into backImage.
   */
  private void drawButton(Graphics g, Rectangle r, boolean reset) {
    // unfortunate magic numbers.
    if (buttonImage != null)
      g.drawImage(buttonImage, r.x + 5, r.y - 1, this);
    // The repaint copies backImage, which has no button image, over the screen, so the press only
    // flashes. Pause and Info need this because a paused or stopped loop does not repaint.
    if (reset)
      // flush after a 1 ms. delay
      repaint(1);
  }

  /**
   * Releases the help window and the offscreen Graphics when the applet is discarded.
   */
  public void destroy() {
    if (infoFrame != null) {
      infoFrame.dispose();
      infoFrame = null;
    }
    if (offscreen != null) {
      offscreen.dispose();
      offscreen = null;
    }
  }

  /**
   * Walks the cumulative weights until the total reaches a random pick. For pick 0.35, the totals
   * are 0.1, 0.3 and then 0.6, so kind 2 is chosen. The which < 5 test caps the result at the last
   * kind.
   */
  int spawnKind() {
    int which = -1;
    double pick = Math.random(),
       total = 0;

    do {
       total += spawnWeights[++which];
    } while (total < pick && which < 5);

    return which;
  }

  /**
   * Removes sunk floaters and spawns a new one on a frame countdown.
   */
  private void updateFloaters() {
    // check and delete floaters that are ready to disappear
    for (int i = floaters.size() - 1; i >= 0; i--) {
      // Walking backwards keeps the remaining indexes valid after removeElementAt.
      if ( ((Sprite) floaters.elementAt(i)).isSunk() )
        floaters.removeElementAt(i);
    }

    // decide whether to add new floaters, once spawnCountdown reaches 0
    if (floaters.size() < MAX_FLOATERS) {
      // spawnCountdown resets to 8, so a floater appears every 8th frame while fewer than 8 are
      // alive; at the cap the countdown pauses.
      if (--spawnCountdown <= 0) {
        floaters.insertSorted(createFloater());
        spawnCountdown = SPRITE_SIZE_STEP;
      }
    }
  }

  /**
   * Reads the applet parameters, starts the image loads and turns on event delivery.
   */
  public void init() {
    String param;
    param = getParameter("Delay");

    if (param != null) {
      try {
        delay = Integer.parseInt(param);
      }
      catch (NumberFormatException n) {
        // ignore, and use default
      }
    }

    gameTime = DEFAULT_GAME_TIME;
    param = getParameter("GameTime");
    if (param != null) {
      try {
        // GameTime is given in seconds, so "90" gives 90000 ms; a non-numeric value keeps the
        // two-minute default.
        gameTime = Integer.parseInt(param) * 1000;
      }
      catch (NumberFormatException n) {
        // ignore, and use default
      }
    }

    param = getParameter("PlaySound");

    // Only "no", in any letter case, turns sound off.
    if (param != null && param.equalsIgnoreCase("no"))
      playSounds = false;

    documentBase = getDocumentBase();
    waterStrip = getImage(documentBase, "images/waterstrip.jpg");
    // Passing this as the observer makes AWT report progress to imageUpdate.
    prepareImage(waterStrip, this);
    buttonImage = getImage(documentBase, "images/button.gif");
    prepareImage(buttonImage, this);
    spriteStrip = getImage(documentBase, "images/spritestrip.gif");
    prepareImage(spriteStrip, this);
    shoreStrip = getImage(documentBase, "images/shorestrip.gif");
    prepareImage(shoreStrip, this);

    // The bitwise AND of all four status words with ALLBITS is nonzero only if every image was
    // already complete.
    loaded = (checkImage(waterStrip, this)	&
              checkImage(buttonImage, this) &
              checkImage(spriteStrip, this)	&
              checkImage(shoreStrip, this)	& ALLBITS) != 0;

    // draw the whole sidebar on the first update
    clipPending = true;
    // Without this, processEvent would get no key or mouse events, because no listeners are
    // registered.
    enableEvents(AWTEvent.KEY_EVENT_MASK|AWTEvent.MOUSE_EVENT_MASK);
    
  }

  /**
   * Shows the error screen, or the progress bar until loading is done and backImage exists, and
   * after that just copies backImage.
   */
  public void paint(Graphics g) {
    if (loadError) {
      // just give up.
      g.setColor(Color.black);
      g.fillRect(0, 0, this.size().width, this.size().height);
      g.setColor(Color.red);
      g.setFont(font);
      String errMsg = "Error Loading Images";
      g.drawString(errMsg, (size().width - fontMetrics.stringWidth(errMsg)) / 2,
                    size().height / 2);
      return;
    }

    if (!loaded || backImage == null) {
      String msg = "Loading images...";
      Dimension dim = size();

      g.setFont(font);
      g.drawString(msg, (dim.width - fontMetrics.stringWidth(msg))/2, dim.height/2);
      g.setColor(Color.blue);
      // The fill width is the summed area divided by 986, plus 1; a summed area of 148000 gives
      // 150 + 1 = 151 pixels.
      g.drawRect((dim.width - barWidth)/2, dim.height/2 + 5, totalSize / barScale, 15);
      g.fillRect((dim.width - barWidth)/2, dim.height/2 + 5,
                 (sizeWater+sizeButton+sizeShore+sizeSprites) / barScale + 1, 15);
      g.setColor(Color.black);
    }
    else  // sprites are ready, just drawImage backImg
      g.drawImage(backImage, 0, 0, this);
  }

  /**
   * The do-while always sleeps at least 100 ms, so every frame spends that long here; the
   * fixed-target sleep in run takes it into account.
   */
  private void waitForLoad() {
    // keep updating progress bar
    repaint();
    // wait until all images have loaded or one has failed
    do {
      try {
        Thread.sleep(100);
      } catch (InterruptedException ie)
      { }
    } while (!loaded && !loadError);
  }

  /**
   * Crops the two 32 by 30 splash frames, which sit side by side at x 130 and 162 in spriteStrip.
   */
  private void initSplashes() {
    if (spriteStrip != null) {
      int splashWidth = 32,
          splashHeight = 30,
          splashLeftX = 130,
          splashY = 160;
      Point splashLeftPos = new Point(splashLeftX, splashY);
      splashLeft = Sprite.cropFrame(this, spriteStrip, splashLeftPos,
                                    splashWidth, splashHeight, true);
      // A copy is made so that moving right does not alter splashLeftPos.
      Point splashRightPos = new Point(splashLeftPos);
      splashRightPos.x += splashWidth;
      splashRight = Sprite.cropFrame(this, spriteStrip, splashRightPos,
                                     splashWidth, splashHeight, true);
    }
  }

  /**
   * Both threads run this same object; run tells them apart by comparing against these fields.
   */
  public void start() {
    if (gameThread == null) {
      gameThread = new Thread(this);
      gameThread.start();
    }
    if (playSounds && !soundsLoaded && soundThread == null) {
      soundThread = new Thread(this);
      soundThread.start();
    }
  }

  /**
   * Ends the game silently, stops both threads and hides the help window.
   */
  public void stop() {
    if (gameThread != null) {
      endGame(false);
      gameThread.stop();
      gameThread = null;
      if (infoFrame != null)
        infoFrame.hide();
    }
    if (soundThread != null) {
      soundThread.stop();
      soundThread = null;
    }
  }

  Point randomSplash(int x) {
    return new Point(x, (int) (Math.random() * 10) + 3);
  }

  /**
   * Builds the fixed obstacles and the sidebar once; the obstacles == null check keeps later calls
   * from adding duplicates.
   */
  private void initObstacles() {
    if (shoreStrip != null && obstacles == null) {
      obstacles = new SpriteList(this, null, false);

      int turtleWidth = 30,
          turtleHeight = 78,
          otterWidth = 24,
          otterHeight = 78,
          canoeWidth = 28,
          canoeHeight = 52;
      Point turtlePos = new Point(120, 0),
          otterPos = new Point(150, 0),
          canoePos = new Point(175, 0);
      Image obstacleImg;

      // left shore
      obstacleImg = Sprite.cropFrame(this, shoreStrip, new Point(0, 0),
                                    SHORE_WIDTH, SCENE_HEIGHT, true);
      // Columns 0 to 32 of shoreStrip form the left shore, and columns 33 to 65 form the right
      // shore.
      obstacles.addElement(new Sprite(this, obstacleImg, new Point(0, 0),
                                      new Point(0, 0), 1));

      // right shore
      obstacleImg = Sprite.cropFrame(this, shoreStrip, new Point(SHORE_WIDTH, 0),
                                    SHORE_WIDTH, SCENE_HEIGHT, true);
      // The right shore is placed at x 360 - 33 = 327.
      obstacles.addElement(new Sprite(this, obstacleImg, new Point(SCENE_WIDTH -
                                      SHORE_WIDTH, 0), new Point(0, 0), 2));

      obstacleImg = Sprite.cropFrame(this, spriteStrip, turtlePos, turtleWidth, turtleHeight, true);
      obstacles.addElement(new Sprite(this, obstacleImg, new Point(258, 100),
                                      new Point(0, 0), 3));

      obstacleImg = Sprite.cropFrame(this, spriteStrip, otterPos, otterWidth, otterHeight, true);
      obstacles.addElement(new Sprite(this, obstacleImg, new Point(123,
            SCENE_HEIGHT - otterHeight - 10),
            new Point(0, 0), 4));

      obstacleImg = Sprite.cropFrame(this, spriteStrip, canoePos, canoeWidth, canoeHeight, true);
      obstacles.addElement(new Sprite(this, obstacleImg, new Point(78, 45),
                                      new Point(0, 0), 5));

      // right sidebar, drawn at (SCENE_WIDTH, 0)
      sideBar = Sprite.cropFrame(this, shoreStrip, new Point(2 * SHORE_WIDTH, 0),
                                 SIDEBAR_WIDTH, SCENE_HEIGHT, true);
      // The sidebar starts at column 66, the last crop taken from shoreStrip, so the reference is
      // dropped here.
      shoreStrip = null;
    }
  }

  public String getAppletInfo() {
    return "CanoeClobber v1.1 1998, by Alex Sample\n\n" +
           "CanoeClobber.java (May 1998)\n\n" + 
           "Copyright (c) 1998 by Alex Sample. All Rights Reserved.\n\n";

  }

  /**
   * Each clip that loads is played and stopped at once; a null clip is skipped, and every play
   * site checks for null as well.
   */
  public void loadSounds() {
    // load sounds
    hitSound = getAudioClip(documentBase, "sounds/hit.au");
    if (hitSound != null) {
      hitSound.play();
      hitSound.stop();
    }
    scoreSound = getAudioClip(documentBase, "sounds/score.au");
    if (scoreSound != null) {
      scoreSound.play();
      scoreSound.stop();
    }
    dieSound = getAudioClip(documentBase, "sounds/die.au");
    if (dieSound != null) {
      dieSound.play();
      dieSound.stop();
    }
    winSound = getAudioClip(documentBase, "sounds/win.au");
    if (winSound != null) {
      winSound.play();
      winSound.stop();
    }
  }

  /**
   * Resets the score, timers and keys. It relies on initObstacles and initSplashes having already
   * used spriteStrip, because it sets spriteStrip to null.
   */
  private void startGame() {
    // A game starts with 20 points; hits with a positive priority take points away.
    score = 20;
    stopped = false;
    paused = false;
    pausedTime = 0;
    pauseStart = 0;
    remainingTime = gameTime;
    spawnCountdown = SPRITE_SIZE_STEP;

    keyMove.x = 0;
    keyMove.y = 0;

    // The water window is 360 by 400 and scrolls vertically by 5 pixels on every tick.
    if (water == null && waterStrip != null)
      water = new ScrollStrip(this, waterStrip, SCENE_WIDTH, SCENE_HEIGHT, 0, 5, 1, ScrollStrip.VERTICAL);
    // The canoe is built once and only re-centred on later games.
    if (canoe == null && spriteStrip != null)
      canoe = new Sprite(this, spriteStrip, CANOE_STRIP_ORIGIN, CANOE_WIDTH, CANOE_HEIGHT, 4,
                         Sprite.HORIZONTAL, 0, 1, 1, new Point(SCENE_WIDTH / 2, SCENE_HEIGHT / 2),
                         new Point(0, 2), 100, 0);
    else
      canoe.placeAt(new Point(SCENE_WIDTH / 2, SCENE_HEIGHT / 2));

    // must run while spriteStrip is still available
    initSpriteFrames();

    // free memory that's not needed once sprites initialized
    spriteStrip = null;
  }

  /**
   * Returns 0 to limit - 1; if the product ever equals limit, limit - 1 is returned instead.
   */
  int randomInt(int limit) {
    int r = (int) (Math.random() * limit);
    return r == limit ? (limit - 1) : r;
  }

  /**
   * The horizontal speed is 2 to 7 with a random sign, and the vertical speed is 3 to 12, always
   * downward.
   */
  Point randomSpawnVelocity() {
    int speedX = (int) (Math.random() * 6) + 2,
        speedY = (int) (Math.random() * 10) + 3;

    speedX = Math.random() > 0.5 ? speedX : -speedX;

    return new Point(speedX, speedY);
  }

   /**
    * One body for both threads: the sound thread loads the clips, and the game thread builds the
    * scene and runs the frame loop.
    */
   public void run() {
    Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

    // loadSounds runs only on the sound thread; soundThread.stop then ends that thread.
    if (!soundsLoaded && Thread.currentThread() == soundThread) {
      loadSounds();
      soundsLoaded = true;
      soundThread.stop();
    }

    if (Thread.currentThread() != gameThread) {
      return;
    }

    showStatus("CanoeClobber v1.0 - Alex Sample");
    initObstacles();
    initSplashes();
    // startGame builds the scene so update can draw it, and setting stopped right after leaves the
    // game waiting for the Start button.
    startGame();
    stopped = true;
    requestFocus();

    long target = System.currentTimeMillis();
    Point velocity = new Point(0,0);

    while (Thread.currentThread() == gameThread) {
      // check to make sure images are loaded before beginning;
      // show active progress bar
      waitForLoad();

      if (!stopped && !paused) {
        // With gameTime 120000, startTime 1000, now 31000 and pausedTime 5000, remainingTime is
        // 95000, which update shows as 1:35.
        remainingTime = gameTime + pausedTime - System.currentTimeMillis()
                       + startTime;
        if (remainingTime < 0)
          endGame(true);
        else {
          updateFloaters();
          water.tick();
          floaters.moveAll(obstacles);
          readKeys(velocity);
          moveCanoe(velocity);
          if (!stopped)
            repaint();
        }
      }
      else if (paused) {
        // accumulate the time spent paused
        long now = System.currentTimeMillis();
        // Paused frames add the time since pauseStart in small pieces, so the clock stays frozen
        // while paused.
        pausedTime += now - pauseStart;
        pauseStart = now;
      }

      // delay between frames, to normalize animation
      try {
        // Sleeping until a fixed target, not for a fixed time, lets slow frames catch up; an
        // overrun gives a sleep of 0.
        target += delay;
        Thread.sleep(Math.max(0, target - System.currentTimeMillis()));
      } catch (InterruptedException e) {
        break;
      }
    }
  }

  /**
   * Returns a spawn point between the shores with the floater's bottom edge at y 0. For a floater
   * 33 wide, x runs from 38 to 288, so the right edge stays at or before 321, inside x 327.
   */
  Point randomSpawnPosition(int object) {
    // start just above the top edge, at a random x between the shores
    double limit = Math.random() * (294 - spriteFrames[object][0].getWidth(this) - 10);
    int xadj = 38 + (int) limit,
        yadj = -spriteFrames[object][0].getHeight(this);

     return new Point(xadj, yadj);
  }

  // perform side-effect that occurs when a floater gets hit:
  // -- reduce score by number of points floater is worth
  // -- show a splash image
  // -- sink the floater: it is removed next frame and a new one spawns
  // -- play sound
  private void hitFloater(Sprite collision) {
    // reduce score by number of points this floater makes you lose
    score -= collision.getPriority();

    // show a splash image
    collision.setSunkImage(Math.random() > 0.5 ? splashRight : splashLeft);

    // The sunk floater is removed by the next updateFloaters call.
    collision.sink();

    if (playSounds) {
      // A negative priority raises the score and plays scoreSound instead of hitSound.
      if (collision.getPriority() >= 0 && hitSound != null)
        hitSound.play();
      else if (scoreSound != null)
        scoreSound.play();
    }

    // if score used up, end game
    if (score <= 0)
      endGame(true);
  }

  /**
   * The back image is made on the first loaded update, and the full sidebar is drawn onto it once.
   * Until run() has built the scene (floaters come last), the loading screen shows.
   */
  public void update(Graphics g) {
    // Draws only after the images load and startGame has created floaters; until then paint shows
    // the progress bar or the error screen.
    if (!loadError && loaded && floaters != null) {
       // Created lazily at the first full draw, since createImage needs the applet to be
       // displayable.
       if (offscreen == null) {
         backImage = createImage(SCENE_WIDTH + SIDEBAR_WIDTH, SCENE_HEIGHT);
         offscreen = backImage.getGraphics();
         offscreen.drawImage(sideBar, SCENE_WIDTH, 0, this);
       }

       // draw sprites
       water.draw(offscreen);
       obstacles.paintAll(offscreen);
       floaters.paintAll(offscreen);
       canoe.draw(offscreen);

       // redraw only the score and time boxes of the sidebar, except the first time
       if (!clipPending)
         offscreen.setClip(scoreBox.union(timeBox));
       else
         clipPending = false;

       // This comes after the clip is set, because ScrollStrip.draw resets the clip to the whole
       // component; it also covers any sprite drawn past the scene edge.
       offscreen.drawImage(sideBar, SCENE_WIDTH, 0, this);

       // draw score and time to offscreen copy
       offscreen.setFont(font);
       // Negative scores are shown as 0.
       String msg = "" + (score < 0 ? 0 : score);
       offscreen.drawString(msg, scoreBox.x + (scoreBox.width - fontMetrics.stringWidth(msg))
                            / 2, scoreBox.y + scoreBox.height);

       // 125 seconds gives secondsPart = 5 and (125 - 5) / 60 = 2, shown as "2:05".
       int seconds = (int) (remainingTime / 1000);
       int secondsPart = seconds % 60;
       msg = "" + ((seconds - secondsPart) / 60) + (secondsPart < 10 ? ":0" : ":") + secondsPart;
       offscreen.drawString(msg, timeBox.x + (timeBox.width - fontMetrics.stringWidth(msg))
                            / 2, timeBox.y + timeBox.height);

       // reset the clip for the next draw
       offscreen.setClip(0, 0, SCENE_WIDTH + SIDEBAR_WIDTH, SCENE_HEIGHT);

       // if game over, show the result
       if (stopped && startTime > 0) {
         // startTime is still 0 before the first Start click, so the initial scene shows no end
         // message.
         String mesg;
         // Running out of time leaves seconds at 0 (a remainingTime of -200 gives -200 / 1000 =
         // 0), which brings the congratulations; stopping early leaves seconds above 0.
         if (score > 0)
           mesg = seconds != 0 ? "Game has been stopped." :
                 "Congratulations, you scored " + score + " points!";
         else
           mesg = "Oh, no! You're sunk!";
         offscreen.drawString(mesg,
                              (SCENE_WIDTH - fontMetrics.stringWidth(mesg)) / 2, SCENE_HEIGHT / 2);
       }
       // The finished frame is copied to the screen in one drawImage call.
       g.drawImage(backImage, 0, 0, this);
    }
    else 
       // show the progress indicator or the load error
       paint(g);
  }
}
