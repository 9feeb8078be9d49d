import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

//** A SpriteList is associated with a Component upon
//** which the Sprite(s) are to be drawn. Objects are added
//** and removed from the SpriteList like in Vector (and
//** are indeed derived from Vector).
//
//** insertSorted() keeps the list ordered by the kind of
//** each Sprite.
//
//** moveAll() moves every Sprite in the list and resolves
//** the collisions along the way.
//
public class SpriteList extends Vector {
	// component for drawing upon
	Component component;
	// background image, drawn before the Sprites
	Image background;
	// when the list is painted, should the background be filled first?
	boolean fillBackground;
	
	// constructor without a component - the list cannot be painted
	SpriteList() {
		// Initial capacity is 50, growing by 10 at a time.
		super(50,10);
		}
	
	// constructor with component - Sprites cannot be drawn w/o a component
	SpriteList(Component component,Image background) {
		super(50,10);
		this.component=component;
		this.background=background;
		// default is to fill the background
		this.fillBackground=true;
		}
	
	// same as above but allow background to NOT fill
	SpriteList(Component component,Image background,boolean fillBackground) {
		super(50,10);
		this.component=component;
		this.background=background;
		this.fillBackground=fillBackground;
		}
	
	// insertSorted() - adds a sprite to the list in order of "kind"
	int insertSorted(Sprite s) {
		// binary search for the entry that matches the new entry on the "kind"
		// of the Sprite.
		int slots=size(),nl=0,nr=slots,m=0;
		// sm starts above target so that an empty list inserts at 0. With kinds [1,2,4], inserting
		// 3 yields index 2 and inserting 5 yields index 3. On an equal kind the search stops and
		// inserts just after that match, which is not necessarily after every equal kind.
		int target=s.getKind();
		int sm=target+1;
		while(nr>nl) {
			// which slot?
			m=(nl+nr)/2;
			// kind of the middle slot
			sm=((Sprite)elementAt(m)).getKind();
			if(target<sm) nr=m;
			else nl=m + 1;
			// stop if match is found
			if(target==sm) break;
			}
		// if above the slot match, increase the insertion
		// point so that it is now one above this element
		if(target>=sm) m++;
		// insert to the appropriate slot
		insertElementAt(s,m);
		// return the insertion index
		return m;
		}

	// methods for moving the entire collection of Sprites
	
	// findCollision() - returns the first Sprite, starting at the
	//	given index, that the given Sprite collides with
	Sprite findCollision(Sprite sprite,int fromTopOfList) {
		for(int i=fromTopOfList;i<size();i++) {
			Sprite s=(Sprite)elementAt(i);
			if(s!=sprite) {
				// Only sprites at or after fromTopOfList are tested, and the sprite itself is
				// skipped.
				if(sprite.collidesWith(s)) return s;
				}
			}
		return null;
		}
		
	// paintAll() - draws the collection upon the parent component
	void paintAll(Graphics g) {
		// repaint the background first
		if(background!=null && fillBackground)
			g.drawImage(background,0,0,component);
		// no background image?
		else if(fillBackground) {
			// With no background image, the component's background color is used, and the color is
			// reset to black afterwards. With fillBackground false, sprites are drawn over
			// whatever is already there.
			Dimension d=component.size();
			g.setColor(component.getBackground());
			g.fillRect(0,0,d.width,d.height);
			g.setColor(Color.black);
			}
		// object in this list - paint in list order
		for(int i=0;i<size();i++) ((Sprite)elementAt(i)).draw(g);
		}
		
	// background accessors
	Image getBackground() { return background;
	}

	void setBackground(Image background) { this.background=background;
	}
		
	// moves all Sprites step by step, resolving collisions after each step
	void moveAll(Vector vertical) {
		// The step count is the largest speed in the list, so no sprite moves more than one pixel
		// per axis per step. With speeds 2 and 6 there are 6 steps, and the slower sprite moves
		// 1/3 pixel each step.
		int maxstep=0;
		for(int i=0;i<size();i++) {
			maxstep=Math.max(maxstep,((Sprite)elementAt(i)).getSpeed());
			}
		// prepare each Sprite for a move of maxstep steps
		for(int i=0;i<size();i++) ((Sprite)elementAt(i)).prepareMove(maxstep);
		// Collisions are resolved after every step, so fast sprites cannot pass through one
		// another within one move.
		for(int i=0;i<maxstep;i++) {
			for(int j=0;j<size();j++) ((Sprite)elementAt(j)).step();
			// resolve collisions after motion steps in this SpriteList
			resolveCollisions(vertical,maxstep);
			}
		// finish the move
		for(int i=0;i<size();i++) ((Sprite)elementAt(i)).finishStep(true);
		}
		
	// resolve collisions between the Sprites of this list and
	// with the Sprites of the vertical list
	void resolveCollisions(Vector vertical,int steps) {
		// pairwise test for collisions within this list
		Point savedVelocity=new Point(0,0);
		for(int i=0;i<size()-1;i++) {
			Sprite sprite=(Sprite)elementAt(i);
			Point velocity=sprite.getVelocity();
			for(int j=i+1;j<size();j++) {
				Sprite otherSprite=(Sprite)elementAt(j);
				// if there is a collision, prepare for a bounce against the other
				if(sprite.collidesWith(otherSprite)) {
					// save the esprite velocity so it's not destroyed by changing the other's
					savedVelocity.x=velocity.x;
					savedVelocity.y=velocity.y;	
					// bounce this Sprite against the other Sprite
					sprite.bounce(otherSprite.getVelocity(),steps,false);
					// bounce the other Sprite against this one - reverting back to saved velocity
					otherSprite.bounce(savedVelocity,steps,false);
					}
				}
			}
		// detect collisions with all vertical objects (could get verrry slow)
		if(vertical!=null) {
			for(int i=0;i<size();i++) {
				Sprite h=(Sprite)elementAt(i);
				Rectangle hBounds=h.getBounds();
				Point velocity=h.getVelocity();
				for(int j=0;j<vertical.size();j++) {
					Sprite v=(Sprite)vertical.elementAt(j);
					if(h.collidesWith(v)) {
						Rectangle vBounds=v.getBounds();
						// determine the region of the collision
						Rectangle overlap=hBounds.intersection(vBounds);
						// top collision?
						if(overlap.y==vBounds.y) {
							// compare the horizontal center of the overlap with the
							// horizontal center of the vertical object
							boolean reverse=false;
							// Centres are compared with integer halves; exact centre contact
							// counts as the right half.
							if((overlap.x+overlap.width/2)>=(vBounds.x+vBounds.width/2)) {
							// right half of contact, reverse if moving left
							if(velocity.x<0) reverse=true;
							}
							else {
							// left half of contact, reverse if moving right
							if(velocity.x>0) reverse=true;
							}
							// undo the vertical step, reversing horizontally if needed
							h.nudge(reverse);
							}
						else {
							// bounce the horizontal back the way it came
							h.bounce(null,steps,true);
							}
						}
					}
				}
			}
		}
}
