// Stand-in for the applet host (the browser plug-in or viewer that ran the game in 1998), which
// no package runs on Java 17. It does the host's part and no more: gives the applet this stub and
// context, shows it in a Frame whose inside is 460 by 400, calls init() and start(), and stop() and
// destroy() when the window closes. Arguments Name=value are the applet parameters.
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AppletViewer implements AppletStub, AppletContext {
  Applet applet;
  URL base;
  Map<String, String> params = new HashMap<>();

  public AppletViewer(Applet applet, URL base, String... args) {
    this.applet = applet;
    this.base = base;
    for (String arg : args) {
      int eq = arg.indexOf('=');
      if (eq > 0)
        params.put(arg.substring(0, eq).toLowerCase(), arg.substring(eq + 1));
    }
    applet.setStub(this);
  }

  public static void main(String[] args) {
    // the folder CanoeClobber.class loads from, where the build copies images/ and sounds/
    URL base = CanoeClobber.class.getProtectionDomain().getCodeSource().getLocation();
    Frame frame = new AppletViewer(new CanoeClobber(), base, args).show();
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        System.exit(0);
      }
    });
  }

  /** Shows the applet at 460 by 400, then calls init() and start(). */
  public Frame show() {
    Frame frame = new Frame("CanoeClobber");
    applet.setPreferredSize(new Dimension(460, 400));
    frame.add(applet);
    frame.setResizable(false);
    frame.pack();
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        applet.stop();
        applet.destroy();
        frame.dispose();
      }
    });
    frame.setVisible(true);
    applet.init();
    applet.start();
    return frame;
  }

  // AppletStub
  public boolean isActive() { return true; }
  public URL getDocumentBase() { return base; }
  public URL getCodeBase() { return base; }
  public String getParameter(String name) { return params.get(name.toLowerCase()); }
  public AppletContext getAppletContext() { return this; }
  public void appletResize(int width, int height) { }

  // AppletContext
  public AudioClip getAudioClip(URL url) { return Applet.newAudioClip(url); }
  public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
  public Applet getApplet(String name) { return null; }
  public Enumeration<Applet> getApplets() { return null; }
  public void showDocument(URL url) { }
  public void showDocument(URL url, String target) { }
  public void showStatus(String status) { System.out.println(status); }
  public void setStream(String key, InputStream stream) { }
  public InputStream getStream(String key) { return null; }
  public Iterator<String> getStreamKeys() { return null; }
}
