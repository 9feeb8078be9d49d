/*
 * Shows a help window with three pages of text, the game overview, a scoring key and an about
 * page, picked from a menu. On the first paint, each page is drawn once into its own off-screen
 * image. After that, paint only copies whichever image is current. Menu actions just switch that
 * image and repaint. The scoring page lists each item image beside its point value, both taken
 * from the arrays passed to the constructor. Both choosing Close and closing the window call hide,
 * so the frame and its cached pages stay available to be shown again.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

public class HelpFrame extends Frame
		implements ActionListener,WindowListener {
	/**
	 * The metrics below are taken from these same fonts, so the widths measured for centering and
	 * for the scoring box match the drawn text.
	 */
	Font plainFont=new Font("Helvetica",Font.PLAIN,14);
	Font boldFont=new Font("Helvetica",Font.BOLD,16);
	FontMetrics plainMetrics=getFontMetrics(plainFont);
	FontMetrics boldMetrics=getFontMetrics(boldFont);
	// game version
	String version;
	// item images
	Image[][] itemImages;
	// scores list
	int[] itemScores;
	// off-screen info images
	Image overviewImage,scoringImage,aboutImage,currentImage;
	// graphics contexts
	Graphics overviewGraphics,scoringGraphics,aboutGraphics;
	// graphinc size
	static final int WIDTH=450,HEIGHT=480;


	/**
	 * Places the frame at (50,50) with size WIDTH by HEIGHT and shows it only when showHelp is
	 * true; the pages are drawn later, on the first paint.
	 */
	public HelpFrame(String frameTitle,String version,
			Image[][] itemImages,int[] itemScores,boolean showHelp) {
		// frame title
		super(frameTitle);
		// colors
		setBackground(Color.white);
		// object image info
		this.version=version;
		// Kept by reference; drawScoring reads itemImages[i][0] for every index of itemScores, so
		// itemImages needs at least as many rows as itemScores has entries.
		this.itemImages=itemImages;
		this.itemScores=itemScores;
		// setup the menu items
		setFont(plainFont);
		// menu bar
		MenuBar mb=new MenuBar();
		setMenuBar(mb);

		// options menu
		Menu optionsMenu=new Menu("Game Info");
		mb.add(optionsMenu);
		MenuItem overviewItem,scoringItem,aboutItem,closeItem;
		// Each item gets an action command below that equals the string actionPerformed compares
		// against.
		optionsMenu.add(overviewItem=new MenuItem("Overview",new MenuShortcut('O')));
		optionsMenu.add(scoringItem=new MenuItem("Scoring",new MenuShortcut('S')));
		optionsMenu.add(aboutItem=new MenuItem("About",new MenuShortcut('A')));
		optionsMenu.addSeparator();
		optionsMenu.add(closeItem=new MenuItem("Close",new MenuShortcut('C')));
		// set listeners and functionality
		overviewItem.setActionCommand("Overview");
		overviewItem.addActionListener(this);
		scoringItem.setActionCommand("Scoring");
		scoringItem.addActionListener(this);
		aboutItem.setActionCommand("About");
		aboutItem.addActionListener(this);
		closeItem.setActionCommand("Close");
		closeItem.addActionListener(this);
		// menu fonts
		mb.setFont(boldFont);
		overviewItem.setFont(plainFont);
		scoringItem.setFont(plainFont);
		aboutItem.setFont(plainFont);
		closeItem.setFont(plainFont);

		// window events
		addWindowListener(this);

		move(50,50);
		setSize(WIDTH,HEIGHT);

		// visible?
		if(showHelp) this.show();
	}

	// WindowListener methods
	public void windowActivated(WindowEvent e) {}
	/**
	 * Only windowClosing does anything; these other WindowListener methods are required by the
	 * interface and left empty.
	 */
	public void windowIconified(WindowEvent e) {}
	public void windowDeactivated(WindowEvent e) {}
	public void windowOpened(WindowEvent e) {}
	public void windowClosed(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}

	// scoring info
	private void drawScoring(Graphics g,
			int lineHeight,int topMargin,int leftMargin,
			int spacing,int indent) {
		int x,y;
		x=leftMargin;
		y=topMargin;
		// headline
		g.setFont(boldFont);
		// y is a text baseline: each line adds lineHeight, and each new paragraph adds spacing as
		// well.
		y+=lineHeight;
		g.drawString("Scoring:",x,y);
		g.setFont(plainFont);
		// paragraph 1
		y+=(lineHeight+spacing);
		g.drawString("Crazy Carl gains points by hitting fish.  But, he loses points by",x,y);
		y+=lineHeight;
		g.drawString("hitting the river banks, rocks, or any trash floating down the river.",x,y);
		// paragraph 2
		y+=(lineHeight+spacing);
		g.drawString("Carl loses 1 point every time he hits a rock or the river banks.",x,y);
		y+=lineHeight;
		g.drawString("For the other items, here's the key:",x,y);
		// item info
		int itemLeft=140;
		int infoLeft=180;
		int objectHeight=40;
		// draw a frame around the items
		int itemsTop=y+spacing;
        // The item column starts one full line below the last text line, while the box top
        // (itemsTop) sits only spacing below that line.
        y+=lineHeight;
		for(int i=0;i<itemScores.length;i++) {
		// Items without an image are skipped and take no vertical space, so the box height counts
		// only the rows actually drawn.
		if(itemImages[i][0]!=null) {
			// draw item
			g.drawImage(itemImages[i][0],itemLeft,y,this);
			// A negative score is shown as a gain and a positive one as a loss: -5 reads "gain 5",
			// 3 reads "lose 3", and 0 reads "lose 0".
			String worth=
				(itemScores[i]<0) ? "gain "+(-itemScores[i])
				:"lose "+itemScores[i];
			// The label's baseline sits half of the 40-pixel row below the top of the image drawn
			// at the same y.
			g.drawString("- "+worth,infoLeft,y+(objectHeight/2));
			// update y
			y+=objectHeight;
			}
			}
		// The box starts 10 pixels left of the image column (x 130). It is 60 pixels plus the
		// width of "- gain 0" wide, and it runs from itemsTop down to the bottom of the last drawn
		// row.
		g.drawRect(itemLeft-10,itemsTop,
			(infoLeft-itemLeft+20)+
			plainMetrics.stringWidth("- gain 0"),
			y-itemsTop);
		}

	/**
	 * Releases the three off-screen Graphics contexts created in paint; the null checks cover a
	 * frame that was never painted.
	 */
	public void finalize() {
		if(overviewGraphics!=null) {
			overviewGraphics.dispose();
			overviewGraphics=null;
			}
		if(scoringGraphics!=null) {
			scoringGraphics.dispose();
			scoringGraphics=null;
			}
		if(aboutGraphics!=null) {
			aboutGraphics.dispose();
			aboutGraphics=null;
			}
	}


	/**
	 * Hiding keeps the frame and its cached page images, so a later show() redisplays them without
	 * redrawing.
	 */
	public void windowClosing(WindowEvent e) {
		hide();
	}

	private void drawOverview(Graphics g,
			int lineHeight,int topMargin,int leftMargin,
			int spacing,int indent) {
		int x,y;
		x=leftMargin;
		y=topMargin;
		// headline
		g.setFont(boldFont);
		y+=lineHeight;
		g.drawString("Overview:",x,y);
		g.setFont(plainFont);
		// paragraph 1
		y+=(lineHeight+spacing);
		g.drawString("Crazy Carl loves to fish but he has no fishing pole or net.",x,y);
		y+=lineHeight;
		g.drawString("So, he just runs the river, clobbering his prey. However,",x,y);
		y+=lineHeight;
		g.drawString("Carl has to be careful, too... his canoe gets damaged when",x,y);
		y+=lineHeight;
		g.drawString("he hits the river banks, logs, leaves, or any trash that",x,y);
		y+=lineHeight;
		g.drawString("floats down the river.",x,y);
		// paragraph 2
		y+=(lineHeight+spacing);
		g.drawString("In two minutes, how many points can you earn for Crazy Carl?",x,y);
		y+=lineHeight;
		g.drawString("(You're given a 20 point 'handicap' to start.)  Just use the",x,y);
		y+=lineHeight;
		g.drawString("arrow buttons on your keyboard to move Carl's canoe.  You",x,y);
		y+=lineHeight;
		g.drawString("can stop or pause the game at any time.",x,y);
		// paragraph 3
		y+=(lineHeight+spacing);
		g.drawString("Give it a try!",x,y);
		// paragraph 3.5
		int infoTop=y+spacing;
		y+=(lineHeight+spacing);
		g.drawString("Note: some settings can be configured by changing the",x,y);
		y+=lineHeight;
		g.drawString("applet parameters:",x,y);
		y+=(lineHeight+spacing);
		g.setColor(Color.blue);
		g.drawString("Delay - sets the refresh rate (milliseconds)",x+indent,y);
		y+=lineHeight;
		g.drawString("PlaySound - enables/disables game sounds ('Yes' or 'No')",x+indent,y);
		y+=lineHeight;
		g.drawString("GameTime - sets the game duration (seconds)",x+indent,y);
		g.setColor(Color.black);
		y+=(lineHeight+spacing);
		g.drawString("All of the parameters are optional. By default, PlaySound",x,y);
		y+=lineHeight;
		g.drawString("is 'Yes' and GameTime is '120' (2 minutes).",x,y);
		// The box ends spacing below the last baseline; its left edge of 7 and width of 435 are
		// fixed numbers, not derived from leftMargin.
		y+=spacing;
		g.setColor(Color.lightGray);
		g.drawRect(7,infoTop,435,y-infoTop);
		g.setColor(Color.black);
	}

	// event handling
	public void actionPerformed(ActionEvent event) {
		// what event was it?
		String command=event.getActionCommand();
		// Close hides the frame without repainting; an unrecognised command leaves currentImage
		// unchanged but still repaints.
		if(command=="Close") { hide(); return; }
		if(command=="Overview") { currentImage=overviewImage; }
		else if(command=="Scoring") { currentImage=scoringImage; }
		else if(command=="About") { currentImage=aboutImage; }
		// redraw the main window with the new board info
		repaint();
		return;
	}

	// about Canoe
	private void drawAbout(Graphics g,
			int lineHeight,int topMargin,int leftMargin,
			int spacing,int indent) {
		int x,y,infoTop;
		x=leftMargin;
		y=topMargin;
		// infoTop equals the top margin, so the blue title box begins above the headline, which
		// sits lineHeight plus two spacings lower.
		infoTop=y;
		// headline
		g.setFont(boldFont);
		y+=(lineHeight+spacing+spacing);
		String headline="CanoeClobber "+version;
		// Each line is centered across WIDTH: a string 200 pixels wide starts at (450-200)/2 =
		// 125.
		g.drawString(headline,(WIDTH-boldMetrics.stringWidth(headline))/2,y);
		g.setFont(plainFont);
		y+=lineHeight;
		String credit="written by Jane Doe";
		g.drawString(credit,(WIDTH-plainMetrics.stringWidth(credit))/2,y);
		// creation info
		y+=lineHeight;
		String release="(c) May 1998";
		g.drawString(release,(WIDTH-plainMetrics.stringWidth(release))/2,y);
		// info rectangle
		y+=spacing;
		g.setColor(Color.blue);
		// frame around the title
		g.drawRect(10,infoTop,430,y-infoTop+spacing);
		g.setColor(Color.black);
		// paragraph 1
		y+=(lineHeight+spacing);
		String questions="Please send any comments/questions to jdoe@mail.example.";
		g.drawString(questions,(WIDTH-plainMetrics.stringWidth(questions))/2,y);
		// paragraph 2
		y+=(lineHeight+spacing+spacing);
		String moreInfo="You can find more of my games and designs at:";
		g.drawString(moreInfo,(WIDTH-plainMetrics.stringWidth(moreInfo))/2,y);
		y+=lineHeight;
		g.setColor(Color.blue);
		// more info
		String moreLink="http://www.games.example/index.html";
		g.drawString(moreLink,
			(WIDTH-plainMetrics.stringWidth(moreLink))/2,y);
		g.setColor(Color.black);
	}

	/**
	 * The pages are built only when overviewGraphics is still null, that is on the first paint,
	 * after the frame is on screen; createImage returns null until the frame is displayable. Later
	 * changes to the version or the scores do not redraw the pages.
	 */
	public void paint(Graphics g) {
		// generate offscreen images
		if(overviewGraphics==null) {
			// layout
			int topMargin=60,leftMargin=20,spacing=10,indent=10;
			// text lines
			int lineHeight=boldMetrics.getAscent()+2;
			// overview
			overviewImage=createImage(WIDTH,HEIGHT);
			overviewGraphics=overviewImage.getGraphics();
			// All three pages share the same margins and a lineHeight of the bold font's ascent
			// plus 2, which is used for plain lines as well.
			drawOverview(overviewGraphics,
				lineHeight,topMargin,leftMargin,spacing,indent);
			// scoring
			scoringImage=createImage(WIDTH,HEIGHT);
			scoringGraphics=scoringImage.getGraphics();
			drawScoring(scoringGraphics,
				lineHeight,topMargin,leftMargin,spacing,indent);
			// about
			aboutImage=createImage(WIDTH,HEIGHT);
			aboutGraphics=aboutImage.getGraphics();
			drawAbout(aboutGraphics,
				lineHeight,topMargin,leftMargin,spacing,indent);
			// default is overview
			currentImage=overviewImage;
		}
		// currentImage starts as the overview page and changes only in actionPerformed.
		g.drawImage(currentImage,0,0,this);
	}
}
