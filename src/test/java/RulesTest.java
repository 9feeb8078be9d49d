/*
 * Checks sprites, their list, the scrolling water, the help frame and the game's update() without
 * starting a game loop. Sprites are built on a 460 by 400 Canvas with four blank 32 by 20 frames.
 * Each test calls the methods directly and compares locations, velocities, frames and offsets with
 * values worked out by hand.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The rules that the jobs rest on: sprites, their list, the scrolling water and the help pages. */
class RulesTest {
  Canvas component = new Canvas();
  Image[] frames = new Image[4];

  RulesTest() {
    component.setSize(460, 400);
    for (int i = 0; i < frames.length; i++)
      frames[i] = new BufferedImage(32, 20, BufferedImage.TYPE_INT_RGB);
  }

  /**
   * A sprite of the given kind on frame 0, with frame step and frame delay both 1.
   */
  Sprite sprite(int x, int y, int vx, int vy, int kind) {
    return new Sprite(component, frames, 0, 1, 1, new Point(x, y), new Point(vx, vy), kind);
  }

  @Test
  void framesWrapToTheFirstOrLastAfterTheirDelay() {
    // Starts on frame 2 with a frame step of 3 and a delay of 2.
    Sprite s = new Sprite(component, frames, 2, 3, 2, new Point(0, 0), new Point(0, 0), 0);
    s.advanceFrame();
    assertEquals(2, s.getFrame());  // a delay of 2 waits one call
    s.advanceFrame();
    assertEquals(0, s.getFrame());  // 2 + 3 is past the end
    // Stepping back by 1 from frame 0, the first call waits out the delay and the second goes
    // below 0 to the last frame, 3.
    s.setFrameStep(-1);
    s.advanceFrame();
    s.advanceFrame();
    assertEquals(3, s.getFrame());
    // Out-of-range frames are not taken modulo 4: any past the end becomes 0 and any below 0
    // becomes 3.
    s.setFrame(7);
    assertEquals(0, s.getFrame());
    s.setFrame(-2);
    assertEquals(3, s.getFrame());
  }

  @Test
  void fractionalStepsAddUpToTheVelocityAndBouncesRewindTheLastStep() {
    Sprite s = sprite(10, 10, 2, -4, 0);
    // prepareMove(4) splits the velocity (2,-4) into four steps of (0.5,-1), so four steps move
    // exactly (2,-4).
    s.prepareMove(4);
    s.step();
    assertEquals(new Point(10, 9), s.getLocation());  // half a pixel is not yet one
    s.step();
    s.step();
    s.step();
    assertEquals(new Point(12, 6), s.getLocation());

    s.bounce(new Point(-4, 4), 4, false);  // back to (11.5, 7), then one new step
    // From (11.5,7), a quarter of (-4,4) reaches (10.5,8), shown as (10,8).
    assertEquals(new Point(10, 8), s.getLocation());
    assertEquals(new Point(-4, 4), s.getVelocity());
    // From (10.5,8) the last step is rewound to (11.5,7), x-velocity turns to 4, and a step of
    // (1,1) reaches (12.5,8).
    s.bounce(null, 4, true);  // only the horizontal motion turns
    assertEquals(new Point(12, 8), s.getLocation());
    assertEquals(new Point(4, 4), s.getVelocity());
    // y returns from 8 to 7 and the horizontal velocity turns again, from 4 to -4.
    s.nudge(true);  // the vertical step is undone
    assertEquals(new Point(12, 7), s.getLocation());
    assertEquals(-4, s.getVelocity().x);
  }

  @Test
  void spritesSinkOnlyOncePastTheBottom() {
    Sprite s = sprite(10, 400, 0, 5, 0);
    // At y=400 the sprite is still afloat; at 401 it sinks with speed 0.
    s.checkBottom();
    assertFalse(s.isSunk());
    assertEquals(1, s.getFrame());
    s.placeAt(new Point(10, 401));
    s.checkBottom();
    assertTrue(s.isSunk());
    // A second check leaves the frame where it was.
    assertEquals(1, s.getFrame());
    assertEquals(0, s.getSpeed());
    // A sunk sprite collides with nothing, even one at its own place.
    assertFalse(s.collidesWith(sprite(10, 401, 0, 0, 0)));
  }

  @Test
  void hitBoxIsInsetOnePixelAndSweptTestsThree() {
    Sprite a = sprite(10, 5, 0, 0, 0), b = sprite(41, 5, 0, 0, 0);
    // The hit box is the 32 by 20 frame less one pixel on every side.
    assertEquals(new Rectangle(11, 6, 30, 18), a.getHitBox());
    assertFalse(a.collidesWith(a));
    // Moved to x=39, b's box starts at 40, the last column of a's box.
    b.placeAt(new Point(39, 5));
    assertTrue(a.collidesWith(b));  // 11..40 meets 40..69
    assertFalse(a.collidesWithAt(b, 10, 5));  // 13..38 misses
    // At x=12 the three-pixel inset box spans 15..40 and reaches b's 40.
    assertTrue(a.collidesWithAt(b, 12, 5));
  }

  @Test
  void listKeepsSpritesInOrderOfKind() {
    SpriteList list = new SpriteList();
    // insertSorted returns the index it used: kinds 2, 4, 1 sit at 1, 2, 4, so 3 goes in at 2 and
    // 5 at the end, 4.
    assertEquals(0, list.insertSorted(sprite(0, 0, 0, 0, 2)));
    list.insertSorted(sprite(0, 0, 0, 0, 4));
    list.insertSorted(sprite(0, 0, 0, 0, 1));
    assertEquals(2, list.insertSorted(sprite(0, 0, 0, 0, 3)));
    assertEquals(4, list.insertSorted(sprite(0, 0, 0, 0, 5)));
  }

  @Test
  void movingSpritesBounceOffEachOtherAndOffTheVerticalList() {
    SpriteList list = new SpriteList(), banks = new SpriteList();
    // At x=100 moving 4 and x=132 moving -2, the two 32-wide sprites meet in this move.
    Sprite left = sprite(100, 100, 4, 0, 0), right = sprite(132, 100, -2, 0, 0);
    list.insertSorted(left);
    list.insertSorted(right);
    list.moveAll(banks);
    assertEquals(new Point(-2, 0), left.getVelocity());  // they trade velocities
    assertEquals(new Point(4, 0), right.getVelocity());

    // A still sprite of one image at (200,200), serving as a bank in the second list.
    Sprite bank = new Sprite(component, frames[0], new Point(200, 200), new Point(0, 0), 1);
    banks.addElement(bank);
    // falling moves (2,4) onto the bank's top; side moves 4 into the bank's left side.
    Sprite falling = sprite(190, 180, 2, 4, 0), side = sprite(168, 205, 4, 0, 0);
    list = new SpriteList();
    list.insertSorted(falling);
    list.insertSorted(side);
    list.moveAll(banks);
    assertEquals(182, falling.getLocation().y);  // held on the top, turned on its left half
    assertEquals(-2, falling.getVelocity().x);
    assertEquals(-4, side.getVelocity().x);  // hit the side: sent back
    // After being sent back, side no longer overlaps the bank.
    assertFalse(side.collidesWith(bank));
  }

  @Test
  void waterMovesEveryDelayTicksAndWrapsBothWays() {
    BufferedImage strip = new BufferedImage(360, 1400, BufferedImage.TYPE_INT_RGB);
    // A 1400-pixel strip shown 400 at a time, starting at offset 198, stepping 5 every 2 ticks.
    ScrollStrip water =
        new ScrollStrip(component, strip, 360, 400, 198, 5, 2, ScrollStrip.VERTICAL);
    water.tick();
    assertEquals(198, water.getOffset());
    water.tick();
    assertEquals(199, water.getOffset());  // one step of 5 pixels, not 5 steps
    water.tick();
    water.tick();
    // 1400 less 400 leaves 1000 pixels, 200 steps of 5, so offsets run 0 to 199 and 199 wraps to
    // 0.
    assertEquals(0, water.getOffset());
    water = new ScrollStrip(component, strip, 360, 400, -7, 5, 1, ScrollStrip.VERTICAL);
    water.tick();
    // An offset below 0 after the tick goes to the last, 199, not -6 taken modulo 200.
    assertEquals(199, water.getOffset());
    water = new ScrollStrip(component, strip, 360, 400, 0, -5, 1, ScrollStrip.VERTICAL);
    water.tick();
    // Stepping back from 0 wraps to 199.
    assertEquals(199, water.getOffset());
    water.tick();
    assertEquals(198, water.getOffset());  // a negative step runs back
    water = new ScrollStrip(component, strip, 360, 400, 0, 5, 0, ScrollStrip.VERTICAL);
    water.tick();
    // A delay of 0 leaves the water where it is.
    assertEquals(0, water.getOffset());
  }

  @Test
  void horizontalStripsShiftLeftByTheirStep() {
    BufferedImage strip = new BufferedImage(1000, 400, BufferedImage.TYPE_INT_RGB);
    // A red pixel at x=5: offset 1 with step 5 shifts the view 5 pixels left, bringing it to x=0.
    strip.setRGB(5, 0, 0xff0000);
    BufferedImage shown = new BufferedImage(360, 400, BufferedImage.TYPE_INT_RGB);
    new ScrollStrip(component, strip, 360, 400, 1, 5, 1, ScrollStrip.HORIZONTAL)
        .draw(shown.getGraphics());
    assertEquals(0xff0000, shown.getRGB(0, 0) & 0xffffff);
  }

  @Test
  void scoringPageSaysGainForNegativePointsAndLoseForPositive() {
    List<String> drawn = new ArrayList<>();
    // Three items with points -4, 3 and 5; the last has a null picture.
    HelpFrame help = new HelpFrame("", "", new Image[][] {{frames[0]}, {frames[0]}, {null}},
        new int[] {-4, 3, 5}, false) {
      // Every offscreen image the help frame makes records the strings drawn on it.
      public Image createImage(int width, int height) {
        return new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB) {
          public Graphics getGraphics() {
            return new GameTest.Recorder(super.getGraphics(), drawn);
          }
        };
      }
    };
    help.paint(frames[0].getGraphics());
    assertTrue(drawn.contains("- gain 4"));
    assertTrue(drawn.contains("- lose 3"));
    assertFalse(drawn.contains("- lose 5"));  // an item without a picture is left out
  }

  @Test
  void updateShowsTheLoadingScreenUntilTheSceneIsBuilt() {
    CanoeClobber game = new CanoeClobber();
    // loaded is set by hand but the scene was never built, so update() leaves backImage null.
    game.loaded = true;
    game.update(frames[0].getGraphics());
    assertNull(game.backImage);
  }
}
