/*
 * Drives a live CanoeClobber applet as a player would. start() opens it in a viewer frame and
 * waits until the game thread has finished set-up and sleeps between frames. It then swaps the
 * offscreen graphics for a Recorder and the sounds for counting Clips, so each test can check what
 * was drawn and played. Helpers click inside a button's rectangle, dispatch key presses, and move
 * the canoe from a placed point by resuming the loop and waiting one frame. Tests read and write
 * the game's fields directly, and close() ends the loop by clearing gameThread before disposing
 * the frame and destroying the applet.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import javax.swing.DebugGraphics;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test a job of ../shared/jobs.md, driving the game through the host stand-in as a player. */
class GameTest {
  CanoeClobber game;
  Frame frame;
  /**
   * Wraps game.offscreen once start() returns; its list is a CopyOnWriteArrayList because strings
   * are added while the test thread polls it.
   */
  Recorder shown;
  /**
   * Counting clips put in place of the game's sounds, so tests compare plays instead of listening.
   */
  Clip hit = new Clip(), score = new Clip(), die = new Clip(), win = new Clip();

  /** Records the strings drawn, for checking what the player is shown. */
  static class Recorder extends DebugGraphics {
    List<String> strings;
    Recorder(Graphics g, List<String> strings) { super(g); this.strings = strings; }
    /**
     * Records first, then passes the call on, so the text still reaches the real graphics.
     */
    public void drawString(String s, int x, int y) { strings.add(s); super.drawString(s, x, y); }
  }

  /**
   * An AudioClip whose only effect is counting play(); loop() and stop() do nothing.
   */
  static class Clip implements AudioClip {
    int plays;
    public void play() { plays++; }
    public void loop() { }
    public void stop() { }
  }

  /**
   * Polls every 5 ms and fails with "timed out" after 15 seconds; a condition already true returns
   * at once.
   */
  static void waitFor(BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + 15000;
    while (!condition.getAsBoolean()) {
      assertTrue(System.currentTimeMillis() < end, "timed out");
      Thread.sleep(5);
    }
  }

  /**
   * Starts the game from target/classes as the README does and waits for the river scene, with
   * the game thread past its set-up and asleep between frames.
   */
  void start(String... params) throws InterruptedException {
    game = new CanoeClobber();
    frame = new AppletViewer(game, CanoeClobber.class.getProtectionDomain().getCodeSource()
        .getLocation(), params).show();
    // TIMED_WAITING is the state of a thread inside Thread.sleep, so the loop is between frames
    // when the graphics are swapped.
    waitFor(() -> game.offscreen != null && game.spriteStrip == null && asleep());
    shown = new Recorder(game.offscreen, new CopyOnWriteArrayList<>());
    // From here on, every string drawn through game.offscreen lands in shown.strings.
    game.offscreen = shown;
    // Only with sounds on, and only after soundsLoaded, are the clips replaced; with PlaySound=No
    // the sound fields keep what the game set.
    if (game.playSounds) {
      waitFor(() -> game.soundsLoaded);
      game.hitSound = hit; game.scoreSound = score; game.dieSound = die; game.winSound = win;
    }
  }

  boolean asleep() {
    return game.gameThread.getState() == Thread.State.TIMED_WAITING;
  }

  /** The host's stop() while the game thread sleeps: its Thread.stop() can leave AWT locked. */
  void hostStop() throws InterruptedException {
    waitFor(this::asleep);
    game.stop();
  }

  void click(Rectangle button) {
    // Clicks 50 right and 15 down from the button's corner; Component.dispatchEvent runs the
    // listeners on this thread, so state can be asserted right after.
    game.dispatchEvent(new MouseEvent(game, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
        button.x + 50, button.y + 15, 1, false));
  }

  void press(int keyCode, int times) {
    // Each call is a separate KEY_PRESSED with no character; the game adds the presses up, 8
    // pixels each in the tests below.
    for (int i = 0; i < times; i++)
      game.dispatchEvent(new KeyEvent(game, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
          keyCode, KeyEvent.CHAR_UNDEFINED));
  }

  void waitShown(String s) throws InterruptedException {
    // Matches a whole drawn string, not a part of one.
    waitFor(() -> shown.strings.contains(s));
  }

  /** Starts a game and pauses it before its first floater spawns. */
  void startPaused(String... params) throws InterruptedException {
    start(params);
    click(CanoeClobber.startButton);
    // Pausing straight after starting leaves the river empty, so tests place floaters or move the
    // canoe by hand.
    click(CanoeClobber.pauseButton);
  }

  /** Puts the canoe at p, presses the keys, resumes and waits for the frame that moves it. */
  void moveFrom(Point p, int keyCode, int times) throws InterruptedException {
    game.canoe.placeAt(p);
    // Keys pressed while paused are kept and applied on the resumed frame, so the test sees one
    // move made from p.
    press(keyCode, times);
    click(CanoeClobber.startButton);
    // Also returns once the game stops, so a move that ends the game does not wait out the
    // timeout.
    waitFor(() -> !game.canoe.getLocation().equals(p) || game.stopped);
  }

  /** Ends the game loop by its own test rather than stop()'s Thread.stop(), then closes. */
  @AfterEach
  void close() {
    // Tests that call close() midway and start again are closed a second time here, which closes
    // the newest game.
    if (game != null) {
      game.gameThread = null;
      frame.dispose();
      game.destroy();
    }
  }

  @Test
  void loadShowsTheRiverScoreAndTimeLeft(@TempDir Path empty) throws Exception {
    start();
    assertTrue(game.loaded);
    assertEquals(5, game.obstacles.size());  // both shores, turtle, otter and canoe
    assertEquals(new Point(180, 200), game.canoe.getLocation());
    // 20 is the starting score and 2:00 the default 120000 ms shown as minutes and seconds.
    waitShown("20");
    waitShown("2:00");
    close();

    // an image that fails to load gives the error screen, and no scene is drawn
    game = new CanoeClobber();
    // The empty temporary folder as code base has no images to load.
    frame = new AppletViewer(game, empty.toUri().toURL()).show();
    waitFor(() -> game.loadError);
    // Gives the loop time to draw; backImage stays null because the scene is never built.
    Thread.sleep(300);
    assertNull(game.backImage);
  }

  @Test
  void parametersSetDelayGameTimeAndSoundAndIgnoreNonNumbers() throws Exception {
    start("Delay=abc", "GameTime=7", "PlaySound=No");
    // Delay=abc is not a number, so the default 300 stands; GameTime is read in seconds and kept
    // in milliseconds, 7 becoming 7000.
    assertEquals(300, game.delay);
    assertEquals(7000, game.gameTime);
    // PlaySound=No starts no sound thread and loads no clips.
    assertNull(game.soundThread);
    assertNull(game.hitSound);
    close();
    start("Delay=15", "GameTime=x");
    assertEquals(15, game.delay);
    // A non-numeric GameTime falls back to 120000 ms, as Delay did above.
    assertEquals(120000, game.gameTime);
  }

  @Test
  void startBeginsAGameWithScore20AndTheClockCountingDown() throws Exception {
    start("Delay=20", "GameTime=60");
    click(CanoeClobber.startButton);
    assertFalse(game.stopped);
    assertEquals(20, game.score);
    // Waits for a floater and for at least 100 ms gone from the 60000 ms clock.
    waitFor(() -> game.floaters.size() > 0 && game.remainingTime < 59900);
  }

  @Test
  void arrowKeysAddUpAreClampedAndTurnTheCanoeWhileTheRiverDrifts() throws Exception {
    startPaused("Delay=300");
    Point p = new Point(180, 150);
    // Two presses while paused plus one in moveFrom ask 3 steps of 8 pixels, 24 in all; the move
    // is held to 20, so x goes 180 to 160 while the drift adds 5 to y.
    press(KeyEvent.VK_LEFT, 2);
    moveFrom(p, KeyEvent.VK_LEFT, 1);  // 24 pixels asked, 20 taken
    assertEquals(new Point(160, 155), game.canoe.getLocation());
    assertEquals(CanoeClobber.STATE_LEFT, game.canoe.getFrame());
    // On the next frame, with no keys pending, the canoe faces center again and drifts another 5.
    waitFor(() -> game.canoe.getLocation().y == 160);
    assertEquals(CanoeClobber.STATE_CENTER, game.canoe.getFrame());
    // No shore was touched, so the score is unchanged.
    assertEquals(20, game.score);
  }

  @Test
  void bankStopsTheCanoeAtTheLastFreePixelAndCostsAPoint() throws Exception {
    startPaused("Delay=300");
    moveFrom(new Point(40, 100), KeyEvent.VK_LEFT, 2);
    int y = game.canoe.getLocation().y;
    // Two left presses ask 16 pixels from x=40; the shore stops the canoe at x=29, and the bump
    // costs one point and one hit sound.
    assertEquals(29, game.canoe.getLocation().x);
    assertEquals(19, game.score);
    assertEquals(1, hit.plays);
    waitFor(() -> game.canoe.getLocation().y == y + 5);  // drifting along it costs nothing
    assertEquals(19, game.score);
  }

  @Test
  void canoeStaysInsideTheAppletsArea() throws Exception {
    startPaused("Delay=50");
    // With no keys the drift of 5 would take y from 318 to 323; it is held at 319.
    moveFrom(new Point(180, 318), KeyEvent.VK_DOWN, 0);
    assertEquals(319, game.canoe.getLocation().y);
    // Paused again so the next moveFrom resumes for one frame from the new point.
    click(CanoeClobber.pauseButton);
    // Three up presses ask 24 pixels from y=10; the top edge holds y at 0.
    moveFrom(new Point(180, 10), KeyEvent.VK_UP, 3);
    assertEquals(0, game.canoe.getLocation().y);
  }

  @Test
  void floatersSpawnAboveTheRiverDriftDownAnimateAndSinkPastTheBottom() throws Exception {
    start("Delay=10", "GameTime=60");
    click(CanoeClobber.startButton);
    game.canoe.placeAt(new Point(400, 0));  // beside the river, out of the floaters' way
    waitFor(() -> game.floaters.size() > 0);
    Sprite f = (Sprite) game.floaters.elementAt(0);
    int frame = f.getFrame(), y = f.getLocation().y;
    // Waits until the same floater has both changed animation frame and moved down.
    waitFor(() -> f.getFrame() != frame && f.getLocation().y > y);
    Set<Object> seen = new HashSet<>();  // one may be held up by the others: any will do
    waitFor(() -> {
      Collections.addAll(seen, game.floaters.toArray());
      return seen.stream().anyMatch(s -> !game.floaters.contains(s));
    });
    // The floater that left the list must have sunk below the scene's bottom edge first.
    Sprite gone = (Sprite) seen.stream().filter(s -> !game.floaters.contains(s)).findAny().get();
    assertTrue(gone.isSunk() && gone.getLocation().y > CanoeClobber.SCENE_HEIGHT);

    int[] count = new int[6];
    // Draws 10000 kinds and compares each kind's share with its weight, within 0.03.
    for (int i = 0; i < 10000; i++)
      count[game.spawnKind()]++;
    for (int kind = 0; kind < 6; kind++) {
      assertEquals(game.spawnWeights[kind], count[kind] / 10000.0, 0.03);
      Point p = game.randomSpawnPosition(kind);
      int width = game.spriteFrames[kind][0].getWidth(null);
      // Each kind spawns with its whole width between x=38 and x=322.
      assertTrue(p.x >= 38 && p.x + width < 322, kind + " at " + p);
      // It starts exactly its own height above the top, out of sight.
      assertEquals(-game.spriteFrames[kind][0].getHeight(null), p.y);
    }
  }

  @Test
  void hittingAFloaterChangesTheScoreSplashesAndRemovesIt() throws Exception {
    startPaused("Delay=300");
    // The floater has no velocity, so the canoe's own drift brings the two together.
    Sprite gain = floater(0);
    click(CanoeClobber.startButton);
    waitFor(gain::isSunk);
    assertEquals(24, game.score);  // kind 0 has -4 points: a gain
    assertEquals(1, score.plays);
    // Either splash image may be chosen.
    assertTrue(gain.sunkImage == game.splashLeft || gain.sunkImage == game.splashRight);
    // A sunk floater stays in the list to show its splash before it is removed.
    waitFor(() -> !game.floaters.contains(gain));

    // Paused again so the second floater is placed before the loop runs.
    click(CanoeClobber.pauseButton);
    Sprite loss = floater(3);
    click(CanoeClobber.startButton);
    waitFor(loss::isSunk);
    assertEquals(22, game.score);  // kind 3 has 2 points: a loss
    // Losing points plays the hit clip, not the score clip.
    assertEquals(1, hit.plays);
  }

  /** A floater of this kind, worth its points, standing under the canoe. */
  Sprite floater(int kind) {
    Point at = game.canoe.getLocation();
    // Placed 5 right and 40 below the canoe with zero velocity; the last argument gives it its
    // kind's points from spawnPoints.
    Sprite f = new Sprite(game, game.spriteFrames[kind], 0, 1, 1, new Point(at.x + 5, at.y + 40),
        new Point(0, 0), kind, game.spawnPoints[kind]);
    // insertSorted keeps the list ordered by kind, as the game keeps its floaters.
    game.floaters.insertSorted(f);
    return f;
  }

  @Test
  void pauseStopsTheClockAndGivesThePausedTimeBack() throws Exception {
    start("Delay=20", "GameTime=60");
    click(CanoeClobber.startButton);
    waitFor(() -> game.remainingTime < 59900);
    click(CanoeClobber.pauseButton);
    // Lets a frame already under way finish before the clock is read.
    Thread.sleep(100);
    long before = game.remainingTime;
    Thread.sleep(1000);
    assertEquals(before, game.remainingTime);
    click(CanoeClobber.startButton);
    waitFor(() -> game.remainingTime != before);
    // Under 500 ms goes after resuming, so the paused second was not taken off the clock.
    assertTrue(before - game.remainingTime < 500, before + " then " + game.remainingTime);
  }

  @Test
  void stopButtonEndsTheGame() throws Exception {
    start("Delay=20");
    click(CanoeClobber.startButton);
    click(CanoeClobber.stopButton);
    // Stopping takes effect on the click itself, not on the next frame.
    assertTrue(game.stopped);
    waitShown("Game has been stopped.");
    // Neither ending sound plays when the player stops the game.
    assertEquals(0, win.plays + die.plays);
  }

  @Test
  void gameEndsWhenTimeRunsOutOrTheScoreReachesZero() throws Exception {
    start("Delay=20", "GameTime=1");
    click(CanoeClobber.startButton);
    waitFor(() -> game.stopped);
    waitShown("Congratulations, you scored " + game.score + " points!");
    // Time running out plays the win clip once.
    assertEquals(1, win.plays);
    close();

    startPaused("Delay=300");
    // With score 1, the one-point shore bump below takes it to zero and sinks the canoe.
    game.score = 1;
    moveFrom(new Point(40, 100), KeyEvent.VK_LEFT, 2);
    waitShown("Oh, no! You're sunk!");
    assertTrue(game.stopped);
    assertEquals(CanoeClobber.STATE_SUNK, game.canoe.getFrame());
    assertEquals(1, die.plays);
  }

  @Test
  void infoShowsTheHelpWindowAgainAfterItIsClosed() throws Exception {
    start();
    click(CanoeClobber.infoButton);
    HelpFrame help = game.infoFrame;
    waitFor(help::isShowing);
    help.dispatchEvent(new WindowEvent(help, WindowEvent.WINDOW_CLOSING));
    // Closing hides the window rather than disposing it, so the same frame is shown again.
    assertFalse(help.isVisible());
    click(CanoeClobber.infoButton);
    assertSame(help, game.infoFrame);
    waitFor(help::isShowing);
  }

  @Test
  void soundsLoadOnceOnTheirOwnThread() throws Exception {
    start("Delay=1000");  // the game thread sleeps when stop() ends it
    // Sounds load on a thread apart from the game loop.
    assertNotSame(game.gameThread, game.soundThread);
    hostStop();
    // A second start() after stop() starts no new sound thread and keeps the clips already set.
    game.start();
    assertNull(game.soundThread);
    assertSame(hit, game.hitSound);
  }

  @Test
  void hostStopEndsQuietlyStartComesBackStoppedDestroyDisposes() throws Exception {
    start("Delay=1000");
    click(CanoeClobber.startButton);
    click(CanoeClobber.infoButton);
    waitFor(game.infoFrame::isShowing);
    hostStop();
    assertTrue(game.stopped);
    // The host's stop() hides the help window.
    assertFalse(game.infoFrame.isVisible());
    // A stop by the host plays no ending sound.
    assertEquals(0, win.plays + die.plays);
    shown.strings.clear();
    game.start();
    waitShown("Game has been stopped.");  // the new thread comes back to it
    shown.strings.clear();
    hostStop();
    waitShown("Game has been stopped.");  // stop()'s last repaint, before destroy()
    // destroy() releases the help window and the offscreen buffer, leaving both null.
    game.destroy();
    assertNull(game.infoFrame);
    assertNull(game.offscreen);
  }

  @Test
  void waterScrollsEveryFrameAndWraps() throws Exception {
    startPaused("Delay=300");
    // Starting the water one step short of its end makes the wrap visible two frames later.
    game.water.offset = 198;
    click(CanoeClobber.startButton);
    waitFor(() -> game.water.getOffset() != 198);
    assertEquals(199, game.water.getOffset());
    waitFor(() -> game.water.getOffset() != 199);
    assertEquals(0, game.water.getOffset());  // 200 steps of 5 fill the strip
  }
}
