package unnamed;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.EventSubscriber;

public final class SplashDialog extends EscapeDialog {

    private final Logger logger = Logger.getLogger(getClass());

    private SplashDialog() {
    }

    /**
     * This is the horizontal centre, in image pixels, that drawCenteredLines centres every text
     * line on, whatever the image width.
     */
    private static final int centerX = 309;

    private static URL splashUrl = null;

    private static SplashDialog instance = null;

    public static synchronized SplashDialog getInstance() {
        if (instance == null) {
            instance = new SplashDialog();
            instance.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            instance.setModalityType(ModalityType.APPLICATION_MODAL);
            instance.getContentPane().addMouseListener(new SplashClickListener(instance));
            BufferedImage img;
            try {
                // A null URL is turned into an IOException so one catch handles both "not set" and
                // "unreadable".
                if (splashUrl == null)
                    throw new IOException();
                img = ImageIO.read(splashUrl);
            } catch (IOException ex) {
                instance.logger.warn("Splash not found: " + splashUrl);
                // The instance is already stored, so later calls return this imageless dialog
                // without retrying the load.
                return instance;
            }
            instance.setUndecorated(true);
            int w = img.getWidth(null);
            int h = img.getHeight(null);
            // TYPE_INT_ARGB, so transparent pixels of the image stay transparent.
            BufferedImage bufimg = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = bufimg.createGraphics();
            // The image is drawn at the buffer's origin, with the dialog as image observer.
            g.drawImage(img, 0, 0, instance);
            paintAbout(g, LicenseHolder.INSTANCE.license);
            g.dispose();
            ImageIcon ico = new ImageIcon(bufimg);
            // Past a fixed epoch-seconds cutoff, an edition 'P' or 'E' license with no owner gets
            // a message decoded from hex and a posted ExitEvent. The thread only
            // queues this on the event thread, so getInstance returns first.
            if (new Date().getTime() / 1000L > 1580601611L && (License.cached.owner == null || License.cached.owner.isEmpty()) && (License.cached.edition == 'P' || License.cached.edition == 'E'))
                (new Thread(() -> SwingUtilities.invokeLater(() -> {
                            String text = new String(HexConverter.fromHex("494E56414C4944204C4943454E53452C2041424F5254494E472E"), StandardCharsets.UTF_8);
                            JOptionPane.showMessageDialog(ThreadTimeline.frame, text);
                            SubscriberRegistrar.publish(new ExitEvent());

            }))).start();
            JLabel icoLabel = new JLabel(ico);
            icoLabel.setBorder(BorderFactory.createEmptyBorder());
            JPanel panel = new JPanel(new MigLayout("insets 0"));
            // The panel and label are non-opaque or borderless so transparent pixels of the ARGB
            // image are not covered.
            panel.setOpaque(false);
            panel.setBorder(BorderFactory.createEmptyBorder());
            panel.add(icoLabel);
            instance.getContentPane().add(panel);
            instance.pack();
            // A null parent centres the window on the screen.
            instance.setLocationRelativeTo(null);
            // Registration lets the event bus deliver ShowAboutRequest to showTransparent.
            SubscriberRegistrar.register(instance);
        }
        return instance;
    }

    public static void setSplashUrl(URL url) {
        splashUrl = url;
    }

    /**
     * This repeats getInstance's setup on this instance, except that the text is painted through a
     * second Graphics obtained from getGraphics.
     */
    private void initializeDialog() {
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setModalityType(ModalityType.APPLICATION_MODAL);
        getContentPane().addMouseListener(new SplashClickListener(this));
        BufferedImage img;
        try {
            if (splashUrl == null)
                throw new IOException();
            img = ImageIO.read(splashUrl);
        } catch (IOException ex) {
            logger.warn("Splash not found: " + splashUrl);
            return;
        }
        setUndecorated(true);
        int w = img.getWidth(null);
        int h = img.getHeight(null);
        BufferedImage bufimg = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = bufimg.createGraphics();
        g.drawImage(img, 0, 0, this);
        paintAbout((Graphics2D)bufimg.getGraphics(), LicenseHolder.INSTANCE.license);
        ImageIcon ico = new ImageIcon(bufimg);
        if (new Date().getTime() / 1000L > 1580601611L && (License.cached.owner == null || License.cached.owner.isEmpty()) && (License.cached.edition == 'P' || License.cached.edition == 'E'))
            (new Thread(() -> SwingUtilities.invokeLater(() -> {
                        String text = new String(HexConverter.fromHex("494E56414C4944204C4943454E53452C2041424F5254494E472E"), StandardCharsets.UTF_8);
                        JOptionPane.showMessageDialog(ThreadTimeline.frame, text);
                        SubscriberRegistrar.publish(new ExitEvent());

        }))).start();
        JLabel icoLabel = new JLabel(ico);
        icoLabel.setBorder(BorderFactory.createEmptyBorder());
        JPanel panel = new JPanel(new MigLayout("insets 0"));
        panel.setOpaque(false);
        panel.setBorder(BorderFactory.createEmptyBorder());
        panel.add(icoLabel);
        getContentPane().add(panel);
        pack();
        setLocationRelativeTo(null);
        SubscriberRegistrar.register(this);
    }

    /**
     * This is the same deferred check, message and ExitEvent as in getInstance, runnable on its
     * own.
     */
    private static void showLicenseWarning() {
        if (new Date().getTime() / 1000L > 1580601611L && (License.cached.owner == null || License.cached.owner.isEmpty()) && (License.cached.edition == 'P' || License.cached.edition == 'E'))
            (new Thread(() -> SwingUtilities.invokeLater(() -> {
                        String text = new String(HexConverter.fromHex("494E56414C4944204C4943454E53452C2041424F5254494E472E"), StandardCharsets.UTF_8);
                        JOptionPane.showMessageDialog(ThreadTimeline.frame, text);
                        SubscriberRegistrar.publish(new ExitEvent());

        }))).start();
    }

    public static void paintAbout(Graphics2D g, License myLicense) {
        g.setComposite(AlphaComposite.Clear);
        g.setPaintMode();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        drawCenteredLines(myLicense.getEditionDisplayName() + " " + AppConfig.getVersion(), 81, g, 11, new Color(6710886));
        if ('F' == myLicense.edition) {
            String msg = Messages.getString ("dlg.AboutDialog.moreinprof1") + "\n\n";
            msg = msg + Messages.format("dlg.AboutDialog.moreinprof2", AppConfig.getUpdateServer());
            drawCenteredLines(msg, 103, g, 10, new Color(4144959));
        } else {
            String msg = Messages.format("dlg.AboutDialog.registeredto", myLicense.customerName) + "\n";
            if (!myLicense.isPerpetual()) {
                msg = msg + Messages.format("dlg.AboutDialog.licidexpireson", String.valueOf(myLicense.licenseNumber), myLicense.getExpiryDate());
            } else {
                msg = msg + Messages.format("dlg.AboutDialog.licid", String.valueOf(myLicense.licenseNumber));
            }
            msg = msg + "\n";
            drawCenteredLines(msg, 105, g, 14, new Color(4144959));
        }
        // The year is read when painting, so the range always ends at the current year.
        drawCenteredLines("Copyright 2009-" + Calendar.getInstance().get(Calendar.YEAR) + " Acme Software Inc. All rights reserved.", 141, g, 9, new Color(6710886));
    }

    // Text for splash screen with given specs.
    private static void drawCenteredLines(String text, int y, Graphics2D g, int size, Color color) {
        g.setFont(new Font("SansSerif", Font.BOLD, size));
        g.setColor(color);
        // Splitting on newlines keeps inner empty strings, so the "\n\n" in the upgrade message
        // becomes a blank line. Trailing newlines produce no extra lines.
        String strings[] = text.split("\n");
        // Every caller's y is shifted down by 102 pixels.
        y = y +102;
        for (String str : strings) {
            Rectangle2D r = g.getFont().getStringBounds(str, g.getFontRenderContext());
            // Subtracting half the measured width centres the line on centerX: a 200 pixel wide
            // line starts at 209.
            g.drawString(str, (int)(centerX - r.getWidth() / 2D), y);
            // Each line advances by its own bounds height, so an empty line still moves down one
            // line of the current font.
            y = (int)((double)y + r.getHeight());
        }
    }

    @EventSubscriber
    public final void showTransparent(ShowAboutRequest showEvent) {
        // The root pane is made non-opaque and the backgrounds get zero alpha, so areas left
        // transparent in the ARGB image show no dialog background.
        getRootPane().setOpaque(false);
        getContentPane().setBackground(new Color(0,0,0,0));
        setBackground(new Color(0,0,0,0));
        // The dialog is application-modal, so this call blocks until the dialog is hidden, for
        // example by a click.
        setVisible(true);
    }

}
