/*
 * Drives group-file sharing end to end through the running program. alice and bob log into a local
 * server, alice opens team1, and the tests press the room's share button, pick files, upload,
 * list, download and send a picture into the room. The tests run in name order and build on each
 * other: b uploads the picture that d finds listed and cannot share again, and c's room message
 * opens the team1 window d uses as bob. The static room, dir and picture set in start are used by
 * every test.
 */
package cn.talvoria.netcall.muc.groupfile.ui;

import static org.jivesoftware.HostTests.*;
import static org.junit.Assert.*;

import cn.talvoria.netcall.component.BaseItem;
import cn.talvoria.netcall.groupFile.GroupFileTranferManager;
import cn.talvoria.netcall.muc.ChinaGroupManager;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

import org.jivesoftware.Spark;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.ui.ChatRoom;
import org.jivesoftware.spark.util.ByteFormat;
import org.jivesoftware.spark.ui.rooms.GroupChatRoom;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.server.GroupFileStore;
import stubs.server.Main;

/** alice and bob (in a class loader of his own) run the program; both are members of team1. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GroupFileShareTest {
    /**
     * Room JID used in three lookups: as the BaseItem's ID, as the chat room key, and inside the
     * transcript file name.
     */
    private static final String ROOM = "team1@chinagroup.localhost";
    /**
     * Set once in start. dir holds the picture, the oversized file and bob's downloaded copy;
     * picture is a blank 40 by 30 PNG written there.
     */
    private static File dir, picture;
    private static GroupChatRoom room;

    @BeforeClass
    public static void start() throws Exception {
        String port = startServer();
        dir = Files.createTempDirectory("shared").toFile();
        picture = new File(dir, "pic.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
        Spark.start("alice", "alice", "127.0.0.1", port);
        startInOwnLoader("bob", port);
        // alice double-clicks team1 in the 群 tab
        final Window main = window("Netcall - alice@localhost");
        final BaseItem item = waitFor(new Callable<BaseItem>() {
            public BaseItem call() {
                for (BaseItem i : findAll(main, BaseItem.class)) {
                    // An item is returned only once ChinaGroupManager has team1 cached, so the
                    // double-click below opens a room whose group data is loaded.
                    if (ROOM.equals(i.getID()) && ChinaGroupManager.getInstance().getCachedChinaGroup(ROOM) != null) {
                        return i;
                    }
                }
                return null;
            }
        });
        room = waitFor(new Callable<GroupChatRoom>() {
            public GroupChatRoom call() throws Exception {
                // The double-click (click count 2, button 1, at 5,5) is dispatched again on each
                // try until the chat container holds a room under ROOM; the cast fails the test if
                // that room is not a GroupChatRoom.
                item.dispatchEvent(new MouseEvent(item, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1));
                return (GroupChatRoom) SparkManager.getChatManager().getChatContainer().getChatRoom(ROOM);
            }
        });
    }

    /**
     * Finds the share button by its tooltip and returns null when the container has none, which
     * test a uses to tell a one-to-one room apart.
     */
    private static AbstractButton shareButton(Container room) {
        for (AbstractButton b : findAll(room, AbstractButton.class)) {
            if ("共享群文件".equals(b.getToolTipText())) {
                return b;
            }
        }
        return null;
    }

    /** Presses the share button of the room in that window; returns the share dialog's upload or list tab. */
    private static Container openTab(final Container roomWindow, final int tab) throws Exception {
        // alice's and bob's share dialogs carry the same title, so any open one is disposed first;
        // window() below can then only find the dialog opened by this press.
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && "team1--群共享".equals(((JDialog) w).getTitle())) {
                w.dispose();
            }
        }
        press(waitFor(new Callable<AbstractButton>() {
            public AbstractButton call() {
                return shareButton(roomWindow);
            }
        }));
        final Window dialog = window("team1--群共享");
        return waitFor(new Callable<Container>() {
            public Container call() {
                JTabbedPane tabs = findAll(dialog, JTabbedPane.class).get(0);
                // Pins the tab order that the tab argument relies on: 0 is the file list and 1 is
                // the upload tab.
                assertEquals(Arrays.asList("文件列表", "上传文件"), Arrays.asList(tabs.getTitleAt(0), tabs.getTitleAt(1)));
                tabs.setSelectedIndex(tab);
                return (Container) tabs.getComponentAt(tab);
            }
        });
    }

    /** Presses 增加 and picks the file in the file dialog. */
    private static void add(Container uploadTab, File file) throws Exception {
        press(button(uploadTab, "增加"));
        pickFile(file);
    }

    private static JLabel label(final Container root, final String text) throws Exception {
        return waitFor(new Callable<JLabel>() {
            public JLabel call() {
                // The text is matched with contains, so callers may pass part of a row, such as
                // "pic.png (" or "(alice@localhost)".
                for (JLabel l : findAll(root, JLabel.class)) {
                    // laid out and shown
                    if (l.getText() != null && l.getText().contains(text) && l.isShowing() && l.getHeight() > 0) {
                        return l;
                    }
                }
                return null;
            }
        });
    }

    @Test
    public void a0_withoutTheFileStoreServiceTheListComesUpEmpty() throws Exception {
        // The handler is taken out of the stub server's map for this test only and put back in
        // finally, because the later tests need the store to upload and list.
        Main.Handler store = server.handlers.remove(GroupFileStore.NAMESPACE);
        try {
            assertTrue(findAll(openTab(room, 0), GroupFileBaseItemPanel.class).isEmpty());
        } finally {
            server.handlers.put(GroupFileStore.NAMESPACE, store);
        }
    }

    @Test
    public void a_groupRoomsHaveTheShareButtonOneToOneRoomsNot() throws Exception {
        ChatRoom chat = waitFor(new Callable<ChatRoom>() {
            public ChatRoom call() {
                return SparkManager.getChatManager().createChatRoom("bob@localhost", "Bob", "Bob");
            }
        });
        assertNull(shareButton(chat));
        // Getting the upload tab here also proves the group room has the share button that the
        // one-to-one chat lacks.
        assertTrue(openTab(room, 1) instanceof UploadGroupFileTab);
    }

    @Test
    public void b_filesArePickedCheckedAndUploaded() throws Exception {
        Container upload = openTab(room, 1);
        add(upload, picture);
        // the row: its thumbnail, then name and size
        assertNotNull(((JLabel) label(upload, "pic.png (" + new ByteFormat().format(picture.length()) + ")").getParent().getComponent(0)).getIcon());
        add(upload, picture);
        answer("共享文件不能上传相同文件");
        File big = new File(dir, "big.bin");
        RandomAccessFile raf = new RandomAccessFile(big, "rw");
        // 20 * 1024 * 1024 + 1 is 20971521 bytes, one byte past 20 MiB, so the 20M check must
        // reject it; setLength sizes the file without the test writing any data.
        raf.setLength(20 * 1024 * 1024 + 1);
        raf.close();
        add(upload, big);
        answer("共享文件不能大于20M");
        // The upload's outcome is read from a label on the upload tab.
        press(button(upload, "上传"));
        label(upload, "上传成功....");
    }

    @Test
    public void c_aPictureSentToTheRoomAppearsForEveryMember() throws Exception {
        // The picture is sent into the room as alice; each member must then get a copy under
        // groupfiles in their own user area.
        GroupFileTranferManager.getInstance().sendFile(picture, room, "alice@localhost");
        for (String user : new String[] {"alice", "bob"}) {
            final File received = userFile(user, "groupfiles/pic.png");
            waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    for (Window w : Window.getWindows()) {
                        // Only showing windows are searched; hidden ones give an empty list. A
                        // match is a label whose tooltip is the received file's path and that
                        // already has its image icon.
                        for (JLabel l : w.isShowing() ? findAll(w, JLabel.class) : new ArrayList<JLabel>()) {
                            if (received.getPath().equals(l.getToolTipText()) && l.getIcon() != null) {
                                return true;
                            }
                        }
                    }
                    return false;
                }
            });
            assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(received.toPath()));
            // Each member's transcript, named after the room JID, must record the receipt with
            // status receive_success for pic.png.
            String transcript = new String(Files.readAllBytes(userFile(user, "transcripts/" + ROOM + ".xml").toPath()), "UTF-8");
            assertTrue(transcript, transcript.contains("status=\"receive_success\" name=\"pic.png\""));
        }
    }

    @Test
    public void d_theOtherMemberListsDownloadsAndCannotShareItAgain() throws Exception {
        // bob's room came up with the picture
        Window bobRoom = window("team1");
        // Bob's list tab is refreshed, and the test waits for a row naming alice as uploader,
        // which is there only because test b ran first.
        Container list = openTab(bobRoom, 0);
        press(button(list, "刷新"));
        label(list, "(alice@localhost)");
        press(button(list, "下载"));
        final File saved = new File(dir, "saved.png");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Window w : Window.getWindows()) {
                    // The first showing file chooser is given saved.png in dir and approved;
                    // returning true straight after ends the wait.
                    for (JFileChooser c : w.isShowing() ? findAll(w, JFileChooser.class) : new ArrayList<JFileChooser>()) {
                        c.setSelectedFile(saved);
                        c.approveSelection();
                        return true;
                    }
                }
                return false;
            }
        });
        label(list, "下载成功....");
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(saved.toPath()));
        // The row must appear before uploading. The upload must then be refused, because the
        // shared list already holds pic.png from test b.
        Container upload = openTab(bobRoom, 1);
        add(upload, picture);
        label(upload, "pic.png (");
        press(button(upload, "上传"));
        answer("共享文件的文件已经存在..");
    }
}
