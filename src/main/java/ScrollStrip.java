import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

/**
 * Draws a window of a tall image, shifted up by offset steps of step pixels.
 */
public class ScrollStrip {
  Component component;
  Image image;
  int offset, step, delay, counter, clipWidth, clipHeight, frameCount, orientation;
  static final int
    VERTICAL = 0,
    HORIZONTAL = 1;

  int getOffset() {
    return offset;
  } // get the displacement between Image and source clipping rectangle

  /**
   * Moves one step every delay ticks; a delay of 0 or less never moves. A negative step moves back
   * and wraps to the last frame.
   */
  void advance() {
    if (delay > 0)
      // frame advances with respect to frame rate
      if (--counter <= 0) {
        counter = delay;
        offset += step < 0 ? -1 : 1;
        // wrap around at both ends of frameCount
        if (offset >= frameCount)
          offset = 0;
        else if (offset < 0)
          offset = frameCount - 1;
      }
  }

  void draw(Graphics g) {
    g.setClip(0, 0, clipWidth, clipHeight);
    if (orientation == VERTICAL)
      g.drawImage(image, 0, -(offset * Math.abs(step)), component);
    else
      g.drawImage(image, -(offset * Math.abs(step)), 0, component);

    // restore for non-ScrollStrip rendering
    g.setClip(0, 0, component.size().width, component.size().height);
  }

  Image getImage() {
    return image;
  }

  ScrollStrip(Component c, Image src, int width, int height, int initialOffset,
             int displacement, int frameRate, int direction) {
    component = c;
    image = src;
    clipWidth = width;
    clipHeight = height;
    offset = initialOffset;
    step = displacement;
    counter = frameRate;
    delay = frameRate;
    orientation = direction;

    // frameCount counts the whole steps that keep the window inside the image: a 1400 pixel image,
    // 400 pixel window and step 5 give 200, so offset runs 0 to 199.
    if (direction == VERTICAL)
      frameCount = (image.getHeight(component) - clipHeight) / Math.abs(step);
    else
      frameCount = (image.getWidth(component) - clipWidth) / Math.abs(step);
  }

  void tick() {
    advance();
  }

  int getStep() {
    return step;
  }

  void setStep(int value) {
    step = value;
  }

}
