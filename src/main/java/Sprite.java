import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;

//** Graphical object that can be animated, move, scroll,
//** bounce, and be tested for collisions. A Sprite can
//** be made of one or several images and be assigned the
//** flexibility of appearing at any combination of scroll-
//** ing, bouncing, animation, and/or paint priority.
//
//** Sprites are meant to be drawn and manipulated within a
//** SpriteList or some other container. The Sprite is
//** drawn, moved, scrolled, bounced, etc. within a Component.
public class Sprite {

    // direction of a strip of frames, either vertical or horizontal
    static final int VERTICAL = 0;
    static final int HORIZONTAL = 1;

    // the component that contains this sprite
    Component component;
  
    // the region that this sprite uses in the component
    Rectangle bounds;

    // hit-box is used for collisions detection
    // it is slightly smaller than the bounds for any given frame
    // hit-Box is calculated once (for efficiency), and updated when
    // a new location (or Bounds) is assigned.
    Rectangle hitBox;

    // true once the Sprite has sunk
    boolean sunk;

    // kind of Sprite; a SpriteList keeps its Sprites sorted by kind
    int kind;

    // priority of this Sprite (defaults to 1)
    int priority=1;

    // the speed and direction that the Sprite moves per move
    Point velocity;

    // array of images for an animated Sprite
    Image[] frames;

    // special image to be drawn instead of the current frame
    // after (if) the Sprite is "sunk"
    Image sunkImage;

    // current frame number
    int frame;

    // change in frame number per advanceFrame
    int frameStep;

    // the current refresh interval between frame advances
    int frameDelay;

    // counter set to frame delay and automatically decremented
    // by advanceFrame
    int delayCounter;

    // current offset with respect to the origin when moving
    double offsetX,offsetY;

    // floating-point change in location at each step
    // of a scroll or bounce
    double stepX,stepY;

    // starting location for every prepareMove
    Point origin=new Point(0,0);

    // constructors
    // All constructors take the component upon which the
    // Sprite is drawn, its position in that component, its
    // velocity and its kind.

    // In many cases, only one frame is necessary to represent
    // the entire Sprite
    Sprite(Component component,
           Image frame,Point location,Point velocity,int kind) {
        this.component=component;
        frames=new Image[1];
        frames[0]=frame;
        this.frame=0;
        frameStep=0;
        delayCounter=0;
        frameDelay=0;
        this.velocity=velocity;
        this.kind=kind;
        // placeAt reads the width and height of frames[0], so the frames array must already be set
        // here and the single frame must not be null.
        placeAt(location);
    }

    // Animator constructor, with an array of frames and the
    // frame parameters; the priority keeps its default
    Sprite(Component component,
      Image frames[], int frame, int frameStep, int delay,
      Point location, Point velocity, int kind) {
        this.component=component;
        this.frames=frames;
        this.frame=frame;
        this.frameStep=frameStep;
        // The counter starts at the full delay, so with a delay of 3 the first frame change
        // happens on the third advanceFrame call.
        delayCounter=delay;
        frameDelay=delay;
        this.velocity=velocity;
        this.kind=kind;
        placeAt(location);
    }

    // Animator constructor, same as above but with the
    // priority parameter as well.
    Sprite(Component component,
      Image frames[], int frame, int frameStep, int delay,
      Point location, Point velocity, int kind, int priority) {
        this.component=component;
        this.frames=frames;
        this.frame=frame;
        this.frameStep=frameStep;
        delayCounter=delay;
        frameDelay=delay;
        this.velocity=velocity;
        this.kind=kind;
        this.priority=priority;
        placeAt(location);
    }

    // Constructor for images in strips
    Sprite(Component component,
        Image stripImage,Point origin,int frameWidth,int frameHeight,
        int frameCount,int stripDirection,
        int frame, int frameStep, int delay,
        Point location, Point velocity,int kind,int priority) {
        this.component=component;
        // The strip is cropped with wait set to true, so this constructor blocks until every frame
        // has loaded before placeAt measures frames[0].
        frames=cropStrip(this.component,stripImage,origin,
          frameWidth,frameHeight,frameCount,stripDirection,true);
        this.frame=frame;
        this.frameStep=frameStep;
        delayCounter=delay;
        frameDelay=delay;
        this.velocity=velocity;
        this.kind=kind;
        this.priority=priority;
        placeAt(location);
    }


    // drawing methods
    // Sprite is drawn at the parent component's graphics at the
    // current location.
    void draw(Graphics g) {
        // frame must be a valid index into frames; advanceFrame and setFrame keep it in range, but
        // the constructors store it as given.
        if(!sunk)
            g.drawImage(frames[frame],bounds.x,bounds.y,component);
        // drawing a sunk image, do nothing if there isn't an image
        else if(sunkImage!=null) g.drawImage(sunkImage,bounds.x,bounds.y,component);
	}
		
	// Animation methods
	int getFrame() { return frame;
	}

		
	// advance frame by frameStep
	void advanceFrame() {
		// delayed frame advancing?
		if(frameDelay>0) {
			// is its time?
			if(--delayCounter<=0) {
				// reset the delay and advance the frame
				delayCounter=frameDelay;
				// Only a frameDelay above zero ever changes the frame. Wrapping jumps to the first
				// or last frame rather than taking a modulo: with 4 frames and a frameStep of 3,
				// frame 2 becomes 0, not 1.
				frame+=frameStep;
				// perform wrapping of frame# if necessary
				if(frame>=frames.length) frame=0;
				else if(frame<0) frame=frames.length -1;
				}
			}
		}
		
	// set the frame directly (to control animation directly
	// instead of advanceFrame); out-of-range values wrap around
	void setFrame(int frame) {
		// The same wrap rule applies: with 4 frames, 7 gives 0 and -2 gives 3.
		if(frame>=frames.length) this.frame=0;
		else if(frame<0) this.frame=frames.length -1;
		else this.frame=frame;
	}
		

	// scrolling methods
	// Point getLocation() - returns the Sprite's current location
	Point getLocation() { return bounds.getLocation();
	}
		
	// Rectangle getBounds() - returns the Sprite's current bound
	Rectangle getBounds() {	return bounds;
	}
		
	// void setBounds(Rectange) - changes the bounds and updates
	//	the hit box
	void setBounds(Rectangle bounds) {
		// The given Rectangle is stored as is and getBounds returns that same object, so changing
		// it from outside leaves hitBox stale until updateHitBox runs.
		this.bounds=bounds;
		updateHitBox();
	}
		
	// void placeAt(Point) - changes the bounds such that the
	//	top left corner is the specified location and the width
	//	and height are those of the first frame. The hit box
	//	is also updated.
	void placeAt(Point location) {
		// The size always comes from frames[0], even when another frame is current, so all frames
		// are taken to share one size. An image that has not loaded reports -1 for both
		// dimensions.
		bounds=new Rectangle(location.x,location.y,
			frames[0].getWidth(component),frames[0].getHeight(component));
		updateHitBox();
	}
		
	// velocity accessors
	Point getVelocity() { return velocity;
	}
		
	void setVelocity(Point velocity) { this.velocity=velocity;
	}
		
	// returns speed of the Sprite - based on the max component of Velocity
	int getSpeed() {
		// Speed is the larger absolute component: a velocity of (3,-5) gives 5.
		int x=(velocity.x<0) ? -velocity.x : velocity.x;
		int y=(velocity.y<0) ? -velocity.y : velocity.y;
		return (x>y) ? x : y;
	}
		
	/**
	 * After steps calls to step(), the sprite has covered exactly its velocity. For example, a
	 * velocity of (2,-4) over 4 steps gives stepX 0.5 and stepY -1.0. Zero steps or zero velocity
	 * keeps both steps at 0 rather than dividing by zero.
	 */
	void prepareMove(int steps) {
		// starting location for linear position estimating
		origin=bounds.getLocation();
		// offset with respect to origin
		offsetX=offsetY=0.0;
		// increment values for incremental movement
		if(steps==0 || (velocity.x==0 && velocity.y==0)) {
			stepX=0.0; stepY=0.0;
			}
		else {
			stepY=(double)velocity.y/(double)steps;
			stepX=(double)velocity.x/(double)steps;
			}
		}
		
	// step() moves the sprite and "advances" the motion
	//	regardless of any collisions along the way
	//	step() assumes that prepareMove() has been invoked
	//	once per "move" of a given number of steps
	boolean step() {
		// move the sprite
		offsetX+=stepX;
		offsetY+=stepY;
		// Offsets accumulate as doubles and are only truncated here, so fractional steps add up.
		// Steps of 0.5 place the sprite at +0, +1, +1, +2. The cast truncates toward zero, so -0.5
		// also lands on +0.
		placeAt(new Point(origin.x+(int)offsetX,origin.y+(int)offsetY));
		return true;
		}
		
	/**
	 * The bottom check and frame advance run only when resetDecimals is true; otherwise this does
	 * nothing.
	 */
	void finishStep(boolean resetDecimals) {
		// check for bottom of component
		if(resetDecimals) checkBottom();
	}

	/**
	 * The last step is rewound and then reapplied by step() with the new step values, so the
	 * sprite ends one step along its new direction from where it was before the last step.
	 */
	void bounce(Point newVelocity,int steps,boolean reverseVelocity) {
		// undo the last step and regenerate steps
		offsetX-=stepX;
		offsetY-=stepY;
		// Only the horizontal motion is reversed and the vertical step is kept. newVelocity is not
		// read on this path, so callers may pass null.
		if(reverseVelocity) { velocity.x=-velocity.x ; stepX=0.0-stepX; }
		else {
			// The values are copied into the sprite's own velocity Point rather than replacing it,
			// so the caller's Point is not shared. steps must be nonzero here.
			velocity.x=newVelocity.x;
			velocity.y=newVelocity.y;
			stepY=(double)velocity.y/(double)steps;
			stepX=(double)velocity.x/(double)steps;
		}
		step();
		}
		
	// undoes the last vertical step and optionally reverses
	// the horizontal velocity
	void nudge(boolean reverseVelocity) {
		// Only the vertical offset is rewound; the horizontal offset keeps its last step. placeAt
		// is called directly, so no new step is added.
		offsetY-=stepY;
		if(reverseVelocity) { velocity.x=-velocity.x; stepX=0.0-stepX; }
		placeAt(new Point(origin.x+(int)offsetX,origin.y+(int)offsetY));
	}
		
	void sink() {
		sunk=true;
		// Velocity is zeroed in place, so getSpeed returns 0 and later moves use zero steps.
		velocity.x=0; velocity.y=0;
	}

	boolean isSunk() { return sunk;
	}
		
	// sinks the Sprite once it is past the bottom of the component,
	// otherwise advances its animation
	void checkBottom() {
		// The sprite sinks only once its top edge is below the component's bottom edge, so it is
		// entirely out of view; a top edge exactly at the height does not sink it.
		Dimension size=component.size();
			// sink() if past the bottom
			if(bounds.y>size.height) sink();
		// advance frame if not sunk
		if(!sunk) advanceFrame();
	}
		
	// Collisions Detection methods
	//
	// accessor for hitBox
	Rectangle getHitBox() { return hitBox;
	}
		
	// update the hit box whenever Bounds changes
	protected void updateHitBox() {
		// The hit box is inset by 1 pixel on each side: bounds (10,5,32,20) give (11,6,30,18).
		// Bounds of 2 pixels or less give an empty box, which Rectangle.intersects never reports
		// as hit.
		hitBox=new Rectangle(bounds.x+1,bounds.y+1,
			bounds.width-2,bounds.height-2);
		}
		
	// returns true if the hit box of other
	// intersects the hitBox of this Sprite
	protected boolean collidesWith(Sprite other) {
		// a Sprite never collides with itself, and a sunk
		// Sprite collides with nothing
		if(this==other || sunk) return false;
		// Only this sprite's sunk flag is checked, so a sunk other sprite can still be hit.
		return hitBox.intersects(other.getHitBox());
		}

	// returns true if this sprite, at the coords indicated
	// by x,y, collides at all with other
	protected boolean collidesWithAt(Sprite other,int x,int y) {
		if(this==other || sunk) return false;
		// This test uses a 3-pixel inset built from bounds, which is tighter than the 1-pixel hit
		// box.
		Rectangle r=new Rectangle(x+3,y+3,
			bounds.width-6,bounds.height-6);
		return r.intersects(other.getHitBox());
	}
		
	// sets the image drawn once the Sprite has sunk
	public void setSunkImage(Image image) {
		sunkImage=image;
		}
		
	// frames accessor
	Image[] getFrames() { return frames;
	}
		
	// frame width - queries first frame with specified Component
	int getFrameWidth() {
		return frames[0].getWidth(component);
		}
		
	// frame height - queries first frame with specified Component
	int getFrameHeight() {
		return frames[0].getHeight(component);
		}

	// frame step accessors - the change in frame number applied
	// each time the frame is advanced
	int getFrameStep() { return frameStep; }
	void setFrameStep(int frameStep) { this.frameStep=frameStep; }
	
	// ---------- low level accessors -------------
	//
	// accessor for kind of Sprite
	int getKind() {	return kind; }
	
	// accessor for Sprite priority
	int getPriority() { return priority; }
	
	// mutator to set Sprite priority
	void setPriority(int priority) { this.priority=priority; }
	
	// ---------- static methods -------------
	//
	// cropStrip() - returns a list of images in a strip of a
	//	larger one
	public static Image[] cropStrip(Component observer,Image image,
		Point stripOrigin,int frameWidth,int frameHeight,
		int frameCount,int stripDirection,boolean wait) {
		
			// pixel crop location updated for every new frame
			int x=stripOrigin.x,y=stripOrigin.y;
			// list of cropped frames
			Image[] frames=new Image[frameCount];
			// generate the sub-images
			if(stripDirection==HORIZONTAL) {
				// A horizontal strip keeps y fixed and moves x by frameWidth: origin (0,16), width
				// 24 and 3 frames crop at x = 0, 24 and 48.
				for(int i=0;i<frameCount;i++,x+=frameWidth) {
				// create an image from paritcular crop point of the larger image
				frames[i]=observer.createImage(new FilteredImageSource(image.getSource(),
					new CropImageFilter(x,y,frameWidth,frameHeight)));
				}
				}
			else {
				for(int i=0;i<frameCount;i++,y+=frameHeight) {
				// create an image from paritcular crop point of the larger image
				frames[i]=observer.createImage(new FilteredImageSource(image.getSource(),
					new CropImageFilter(x,y,frameWidth,frameHeight)));
				}
				}
			// wait for images to load
			if(wait) {
				// All frames share ID 0, so a single waitForID covers every frame.
				MediaTracker mediaTracker = new MediaTracker(observer);
				for(int i=0;i<frameCount;i++) {
					mediaTracker.addImage(frames[i],0);
					}
				try {
					mediaTracker.waitForID(0);
				}
				catch (InterruptedException e) {
					// If the wait is interrupted, the frames are returned, maybe not fully loaded,
					// and the thread keeps its interrupt.
					Thread.currentThread().interrupt();
				}
				mediaTracker = null;
				} else return frames;
			return frames;
		}
		
	// cropFrame() - returns the individual image cropped from a section
	//	of a larger one
	public static Image cropFrame(Component observer,Image image,
		Point cropLocation,int frameWidth,int frameHeight,boolean wait) {
			// create the subimage
			Image frame=observer.createImage(new FilteredImageSource(image.getSource(),
				new CropImageFilter(cropLocation.x,cropLocation.y,frameWidth,frameHeight)));
			// wait
			if(wait) {		
				// wait for image to load
				MediaTracker mediaTracker = new MediaTracker(observer);
				mediaTracker.addImage(frame,0);
				try {
					// Like cropStrip, an interrupted wait still returns the image, which may not
					// be fully loaded.
					mediaTracker.waitForID(0);
					}
				catch (InterruptedException e) {
					// intentionally left blank
					}
				mediaTracker = null;
				} else return frame;
			return frame;
		}
		
}
