/*
 * Stand-in for the browser core: creates a pilot by name (ice.pilots.NAME.ThePilot), runs tasks
 * on the event thread, and, as the start, shows one document in a window:
 * StormBase PILOT FILE_OR_URL. Every property change of the pilot is printed to stdout.
 */
package ice.storm;

import ice.debug.Debug;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class StormBase {

    public void runOnEventThreadLater(final Runnable task, int delayMillis) {
        Timer timer = new Timer(delayMillis, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                task.run();
            }
        });
        timer.setRepeats(false);
        timer.start();
    }

    public Pilot createPilot(String name) throws Exception {
        Pilot pilot = (Pilot) Class.forName("ice.pilots." + name + ".ThePilot").newInstance();
        pilot.storm = this;
        pilot.init(name);
        return pilot;
    }

    static URL toURL(String arg) throws Exception {
        File f = new File(arg);
        try {
            return f.exists() ? f.toURI().toURL() : new URL(arg);
        } catch (MalformedURLException e) {
            // No scheme: a file path, reported at parse when it is missing.
            return f.toURI().toURL();
        }
    }

    public static void main(final String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: StormBase PILOT FILE_OR_URL"
                    + " (pilots: html4, text, pdf, pdfgo, svg.batik)");
            System.exit(2);
        }
        final Pilot pilot = new StormBase().createPilot(args[0]);
        final ContentLoader loader = new ContentLoader(toURL(args[1]));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                final JFrame frame = new JFrame(args[1]);
                pilot.addPropertyChangeListener(new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent e) {
                        System.out.println(e.getPropertyName() + ": " + e.getOldValue()
                                + " -> " + e.getNewValue());
                        if ("title".equals(e.getPropertyName())) {
                            frame.setTitle(String.valueOf(e.getNewValue()));
                        }
                    }
                });
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.getContentPane().add(pilot.createComponent(), BorderLayout.CENTER);
                frame.setSize(800, 600);
                frame.setVisible(true);
                pilot.clear(null);
                try {
                    pilot.parse(loader);
                } catch (Exception e) {
                    System.out.println("parse failed: " + e);
                    if (Debug.ex) {
                        Debug.ex(e);
                    }
                }
                frame.validate();
            }
        });
    }
}
