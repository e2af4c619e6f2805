/*
 * Builds a panel showing a specialist's card and loads the card on a background worker. It takes
 * the card from SpecialistVCardManager's cache, or fetches it through ConsultantManager and caches
 * it. Once the card is loaded, buildUI lays out the name, email link, copyable JID, phones,
 * company and an update link in a GridBagLayout. The phone and company labels are fields, so
 * updateViewer can rewrite them in place. Clicking the update link refetches the card after a
 * delay, stores it in the cache and redraws those labels. The canUpdate flag allows one refresh at
 * a time.
 */
package cn.talvoria.netcall.consultant.ui;

import cn.talvoria.netcall.consultant.SpecialistVCardManager;
import cn.talvoria.smackx.consultant.ConsultantManager;
import cn.talvoria.smackx.consultant.packet.SpecialistVCard;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

import org.jivesoftware.resource.Res;
import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.util.GraphicUtils;
import org.jivesoftware.spark.util.ModelUtil;
import org.jivesoftware.spark.util.ResourceUtils;
import org.jivesoftware.spark.util.SwingWorker;
import org.jivesoftware.spark.util.TaskEngine;

/**
 * A VCard Viewer used to display a Specialist's VCard.
 *
 */
public class SpecialistVCardVeiwer extends JPanel {

    /**
     * Used with LINK_CURSOR to set the whole panel's cursor while the pointer is over the email
     * label.
     */
    private Cursor DEFAULT_CURSOR = new Cursor(Cursor.DEFAULT_CURSOR);
    private Cursor LINK_CURSOR = new Cursor(Cursor.HAND_CURSOR);
    private final JLabel avatarImage;
    /**
     * These labels are fields so that updateViewer can reach them; buildUI only places them in the
     * layout.
     */
    final JLabel usernameLabel = new JLabel();
    final JLabel workPhoneLabel = new JLabel();
    final JLabel cellPhoneLabel = new JLabel();
    final JLabel orgLabel = new JLabel();
    final JLabel spidLabel = new JLabel();
    final JLabel spRealName = new JLabel();
    final JLabel spSpeciality = new JLabel();

    /**
     * Set false while a refresh is pending, and reset on the event thread once it ends.
     */
    private Boolean canUpdate = true;
    /**
     * Stays empty unless the card has a non-empty email field. In that case the email link shows
     * no address.
     */
    private String emailAddress = "";

    /**
     * 构造器.
     *
     * @param spid the spid of the specialist you would like the view the VCard of.
     */
    public SpecialistVCardVeiwer(final String spid) {
        setLayout(new GridBagLayout());
        setOpaque(false);

        // Configure avatar icon.
        avatarImage = new JLabel();

        // Add avatar icon.
        add(avatarImage, new GridBagConstraints(0, 0, 1, 3, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));

        // Setup default image size (only once)
        Image aImage = SparkRes.getImageIcon("BLANK_24x24").getImage();
        // A width of -1 keeps the aspect ratio, so a 24x24 image scales to 64x64.
        aImage = aImage.getScaledInstance(-1, 64, java.awt.Image.SCALE_SMOOTH);
        avatarImage.setIcon(new ImageIcon(aImage));

        // Fire off an event to retrieve the VCard in a different thread.
        SwingWorker vcardLoader = new SwingWorker() {
            // Written in construct on the worker thread and read in finished on the event thread
            // after the work completes.
            SpecialistVCard vcard = null;

            // Prefers the cached card for this spid. Otherwise it fetches the card over the
            // connection and stores the result under the same spid; no card in time is not stored,
            // so the next viewer asks again.
            public Object construct() {
                // Use the cached VCard if present, otherwise fetch and cache it.
                if (SpecialistVCardManager.getInstance().isExistSpecialistVCard(spid)) {
                    vcard = SpecialistVCardManager.getInstance().getSpecialistVCard(spid);
                } else {
                    vcard = ConsultantManager.getInstance(SparkManager.getConnection()).getSpecialistVCard(spid);
                    if (vcard != null) {
                        SpecialistVCardManager.getInstance().addSecialistVCard(spid, vcard);
                    }
                }
                return vcard;
            }

            // When no card was found, the panel keeps only the placeholder avatar, and no other
            // labels are ever added.
            public void finished() {
                if (vcard == null) {
                    return;
                }

                ImageIcon icon = null;
                // Load the default icon.
                icon = SparkRes.getImageIcon("BLANK_24x24");

                // Adds the raised border only when the icon actually loaded with a positive width.
                if (icon != null && icon.getIconWidth() > 0) {

                    // Set the icon.
                    avatarImage.setIcon(icon);
                    avatarImage.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.white, Color.lightGray));
                }

                // Runs on the event thread, so the components are added to the panel from there.
                buildUI(vcard);
            }
        };

        // Start the worker thread.
        vcardLoader.start();
    }

    /**
     * Places the labels in grid column 1 at rows 0 and 2 to 6, beside the avatar, which spans rows
     * 0 to 2 in column 0. The update link goes in column 2, row 7.
     */
    private void buildUI(SpecialistVCard vcard) {

        // Add username label.
        
        usernameLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        usernameLabel.setFont(new Font("Dialog", Font.BOLD, 15));
        usernameLabel.setForeground(Color.GRAY);
        usernameLabel.setIcon(SparkRes.getImageIcon("EARTH_VIEW_16x16"));
        usernameLabel.setText(vcard.getFieldValue("name"));
        add(usernameLabel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));

        if (ModelUtil.hasLength(vcard.getFieldValue("email"))) {
            emailAddress = vcard.getFieldValue("email");
        }

        // Add email info
        Color linkColor = new Color(49, 89, 151);
        // The link is drawn in the blue link color and turns red on hover. Both strings are built
        // once, from the address as it is at this point.
        final String unselectedText = "<html><body><font color=" + GraphicUtils.toHTMLColor(linkColor) + "><u>" + emailAddress + "</u></font></body></html>";
        final String hoverText = "<html><body><font color=red><u>" + emailAddress + "</u></font></body></html>";
        final JLabel emailLabel = new JLabel(unselectedText);
        // Create Mouse Listener
        emailLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Passes the field, which is never changed after buildUI sets it.
                startEmailClient(emailAddress);
            }

            public void mouseEntered(MouseEvent e) {
                emailLabel.setText(hoverText);
                // Sets the cursor on the panel, whereas the JID and update labels set their own
                // cursors.
                setCursor(LINK_CURSOR);
            }

            public void mouseExited(MouseEvent e) {
                emailLabel.setText(unselectedText);
                setCursor(DEFAULT_CURSOR);
            }
        });
        add(emailLabel, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 7, 5, 0), 0, 0));

        // Read once here. The JID label, its clipboard action and the refresh below keep these
        // values even after updateViewer runs.
        final String jid = vcard.getFieldValue("spjid");
        final String spid = vcard.getFieldValue("spid");

        final JLabel jidLabel = new JLabel();
        ResourceUtils.resLabel(jidLabel, "<html><body>" + Res.getString("label.vcard.jid") + ":" + "<font color=" +
                GraphicUtils.toHTMLColor(linkColor) + ">" + "<u>" + jid + "</u>" + "</font></body></html>");
        jidLabel.setToolTipText(Res.getString("tooltip.vcard.copy.jid"));
        jidLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent mouseEvent) {
                jidLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
            }

            @Override
            public void mouseExited(MouseEvent mouseEvent) {
                jidLabel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }

            @Override
            public void mouseClicked(MouseEvent mouseEvent) {
                // A click copies the plain JID, without the HTML markup shown in the label.
                SparkManager.setClipboard(jid);
            }
        });

        add(jidLabel, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 7, 2, 0), 0, 0));

        // Add Work Phone number.
        String workNumber = vcard.getFieldValue("VOICE");
        // Null or empty phone values show as nothing after the colon. For example, "Work Phone: ".
        if (!ModelUtil.hasLength(workNumber)) {
            workNumber = "";
        }
        ResourceUtils.resLabel(workPhoneLabel, Res.getString("label.vcard.work.phone") + ": " + workNumber);
        add(workPhoneLabel, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 7, 2, 0), 0, 0));

        // Add Cell phone number.
        String cellNumber = vcard.getFieldValue("CELL");
        if (!ModelUtil.hasLength(cellNumber)) {
            cellNumber = "";
        }
        ResourceUtils.resLabel(cellPhoneLabel, Res.getString("label.vcard.home.cell") + ": " + cellNumber);
        add(cellPhoneLabel, new GridBagConstraints(1, 5, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 7, 2, 0), 0, 0));

        // Add organizational info.
        final String company = vcard.getFieldValue("company");

        // Like the phone fields, a missing company shows as an empty value.
        ResourceUtils.resLabel(orgLabel, Res.getString("label.vcard.work.company") + ": " + (company == null ? "" : company));
        add(orgLabel, new GridBagConstraints(1, 6, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 7, 2, 0), 0, 0));

        Res.getString("button.update.vcard");
        final JLabel updateLabel = new JLabel();
        ResourceUtils.resLabel(updateLabel, "<html><body>" + "<font color=" + GraphicUtils.toHTMLColor(linkColor) + "><u>" +
                Res.getString("button.update.vcard") + "</u></font>" + "</body></html>");
        add(updateLabel, new GridBagConstraints(2, 7, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 0), 0, 0));
        updateLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent mouseEvent) {
                updateLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
            }

            @Override
            public void mouseExited(MouseEvent mouseEvent) {
                updateLabel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }

            // A click made while a refresh is pending is ignored, because canUpdate is still
            // false.
            @Override
            public void mouseClicked(MouseEvent mouseEvent) {
                if (canUpdate) {
                    canUpdate = false;
                    // Queues the JID with Spark's own VCard manager; the specialist card is then
                    // refetched separately below.
                    SparkManager.getVCardManager().addToQueue(jid);
                    // Runs the fetch on TaskEngine after a 3000 ms delay, so the network call
                    // stays off the event thread. The UI results are then passed back through
                    // invokeLater.
                    TaskEngine.getInstance().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Goes straight to ConsultantManager and not through the cache, so it
                            // gets a fresh card.
                            final SpecialistVCard vcardTemp = ConsultantManager.getInstance(SparkManager.getConnection()).getSpecialistVCard(spid);
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    // Without a card in time the cache and the labels keep theirs.
                                    if (vcardTemp != null) {
                                        SpecialistVCardManager.getInstance().addSecialistVCard(spid, vcardTemp);
                                        updateViewer(vcardTemp);
                                    }
                                    // Cleared only here, on the event thread like the click, after
                                    // the refresh, which allows the next click.
                                    canUpdate = true;
                                }
                            });
                        }
                    }, 3000);
                }
            }
        });

    }

    /**
     * 更新专家信息视图.
     *
     * @param vcard the vcard to display.
     */
    public void updateViewer(SpecialistVCard vcard) {
        // Work Phone number.
        String workNumber = vcard.getFieldValue("VOICE");
        if (!ModelUtil.hasLength(workNumber)) {
            workNumber = "";
        }
        String cellNumber = vcard.getFieldValue("CELL");
        if (!ModelUtil.hasLength(cellNumber)) {
            cellNumber = "";
        }
        // A null company becomes an empty string. A non-null empty value is shown as it is.
        final String company = vcard.getFieldValue("company");

        ResourceUtils.resLabel(workPhoneLabel, Res.getString("label.vcard.work.phone") + ": " + workNumber);
        ResourceUtils.resLabel(cellPhoneLabel, Res.getString("label.vcard.home.cell") + ": " + cellNumber);
        ResourceUtils.resLabel(orgLabel, Res.getString("label.vcard.work.company") + ": " + (company == null ? "" : company));
    }

    private void startEmailClient(String emailAddress) {
        // Hands the address to Spark's native manager; the second argument is passed as an empty
        // string.
        SparkManager.getNativeManager().launchEmailClient(emailAddress, "");
    }


}
