/*
 * Drives a remote-desktop handshake over XMPP: the requesting side launches a bundled executable,
 * reads a numeric connection ID from that program's log under APPDATA and sends it to the peer in
 * a SET RemoteControlIQ. The receiving side launches the installed viewer with that ID and answers
 * with a RESULT IQ carrying yes or no. One shared instance from getInstance keeps the launched
 * Process in pro and the ChatRoom that started it, so endProcess can destroy it later.
 * endProcess(ChatRoom) only matches after startManulRequire has stored a room, and acceptRequire
 * runs only if checkIsInstall passes.
 */
package cn.talvoria.netcall.remoteControl;

import cn.talvoria.netcall.remoteControl.smackx.RemoteControlIQ;
import cn.talvoria.netcall.remoteControl.ui.SendConnectIDPanel;

import com.jniwrapper.win32.registry.RegistryKey;
import com.jniwrapper.win32.registry.RegistryKeyValues;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.ui.ChatRoom;

public class RemoteControlHelper {

    /**
     * Built once at class load from the working directory with a Windows separator, so a working
     * directory of C:\app gives C:\app\ followed by the executable name.
     */
    private static String installationDir = System.getProperty("user.dir") + "\\TeamViewerQS.exe";
    /**
     * Set by both startManulRequire and acceptRequire; each launch overwrites the reference, so
     * endProcess destroys only the most recently started process.
     */
    private Process pro;
    /**
     * Stored by startManulRequire and compared by identity in endProcess(ChatRoom).
     */
    private ChatRoom room;

    private static RemoteControlHelper me;

    /**
     * Creates the instance lazily on the first call; later calls return the same object, which
     * holds the shared process and room state.
     */
    public static RemoteControlHelper getInstance() {
        if (me == null) {
            me = new RemoteControlHelper();
        }
        return me;
    }

    public String getInstallation() {
        return installationDir;
    }

    /**
     * Returns true only when the Version7 key exists, holds both the ClientID and
     * InstallationDirectory values, and the bundled file at installationDir exists; any missing
     * piece gives false.
     */
    public static boolean checkIsInstall() {
        boolean exist = RegistryKey.LOCAL_MACHINE.
                exists("SOFTWARE\\TeamViewer\\Version7");
        if (exist) {
            RegistryKeyValues values = RegistryKey
                    .LOCAL_MACHINE
                    .openSubKey("SOFTWARE")
                    .openSubKey("TeamViewer")
                    .openSubKey("Version7").values();

            if (values.containsKey("ClientID") && values.containsKey("InstallationDirectory")) {
                File file = new File(installationDir);
                    if (file.exists()) {
                        return true;
                }
                return false;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Sends the connection ID as a SET IQ. A bare JID gets the netcall resource, so bob@host
     * becomes bob@host/netcall, while a full JID such as bob@host/pc is used as given.
     */
    public static void sendRequire(String id, String peerJID) {
        RemoteControlIQ iq = new RemoteControlIQ();
        iq.setRemoteConnectID(id);
        iq.setType(IQ.Type.SET);
        iq.setFrom(SparkManager.getConnection().getUser());
        if (peerJID.contains("/")) {
            iq.setTo(peerJID);
        } else {
            iq.setTo(peerJID + "/netcall");
        }
        SparkManager.getConnection().sendPacket(iq);
    }

    /**
     * The listener on the other side acts only on a no result, so this reply just confirms the
     * start.
     */
    public static void sendYes(String peerJID) {
        RemoteControlIQ iq = new RemoteControlIQ();
        iq.setStartSuccess("yes");
        iq.setType(IQ.Type.RESULT);
        iq.setFrom(SparkManager.getConnection().getUser());
        iq.setTo(peerJID.contains("/") ? peerJID : peerJID + "/netcall");
        SparkManager.getConnection().sendPacket(iq);
    }

    /**
     * A no reply makes the receiving listener destroy the process its own helper started.
     */
    public static void sendNo(String peerJID) {
        RemoteControlIQ iq = new RemoteControlIQ();
        iq.setStartSuccess("no");
        iq.setType(IQ.Type.RESULT);
        iq.setFrom(SparkManager.getConnection().getUser());
        iq.setTo(peerJID.contains("/") ? peerJID : peerJID + "/netcall");
        SparkManager.getConnection().sendPacket(iq);
    }

    public void startRequire(String peerJID) {

        try {
            // QuickSupport was started by startManulRequire; pro keeps that process for endProcess
            String connectID = "";
            File file;
            // Wait until TeamViewer has created its log file
            do {
                // The loop has no delay or limit, so the call blocks on this thread until the file
                // appears.
                file = new File(System.getenv("APPDATA") + "\\TeamViewer\\TeamViewer7_Logfile.log");
            } while (!file.exists());
            BufferedReader input = new BufferedReader(new FileReader(file));
            String str = null;
            // Read the numeric connection ID from the first "QSC - 0#<id>:" entry
            while ((str = input.readLine()) != null) {
                if (str.contains("QSC - 0#")) {
                    int begin = str.indexOf("QSC - 0#");
                    String temp = str.substring(begin);
                    // A matching line without a colon is skipped and scanning goes on.
                    if (temp.contains(":")) {
                        int end = temp.indexOf(":");
                        // Offset 8 is the length of the marker, so for a line holding QSC -
                        // 0#123456789: the colon is at index 17 of temp and the ID is 123456789.
                        connectID = temp.substring(8, end);
                        try {
                            // A non-numeric candidate is cleared and scanning continues; the first
                            // numeric one ends the loop.
                            Long.parseLong(connectID);
                        } catch (NumberFormatException e) {
                            connectID = "";
                            continue;
                        }
                        break;
                    }
                }
            }
            if (null != input) {
                input.close();
            }
            // When no numeric ID was found, nothing is sent to the peer.
            if (!connectID.isEmpty()){
                sendRequire(connectID, peerJID);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void startManulRequire(String spJID, ChatRoom room) throws IOException {
        try {
            // An IOException from the launch is rethrown to the caller, where the plugin shows its
            // message in a dialog.
            pro = Runtime.getRuntime().exec(installationDir);
            this.room = room;
            SendConnectIDPanel panel = new SendConnectIDPanel(spJID);
            room.getTranscriptWindow().addComponent(panel);
            room.scrollToBottom();
            try {
                // Waits 5 seconds on the calling thread, ignoring an interrupt, before bringing
                // the room to the front.
                Thread.sleep(5000L);
            } catch (InterruptedException e) {
            }
            SparkManager.getChatManager().getChatContainer().activateChatRoom(room);
        } catch (IOException e) {
            throw e;
        }
    }

    public void endProcess() {
        // Does nothing when no process has been started.
        if (pro != null)
            pro.destroy();
    }

    /** Ends the process only when the closed room is the one that started it. */
    public void endProcess(ChatRoom closed) {
        if (closed == room)
            endProcess();
    }

    public void acceptRequire(String peerJID, String clientid) {

        // When the check fails, no process starts and no reply is sent.
        if (checkIsInstall()) {
            RegistryKeyValues values = RegistryKey.LOCAL_MACHINE
                    .openSubKey("SOFTWARE")
                    .openSubKey("TeamViewer")
                    .openSubKey("Version7").values();

            // The viewer path comes from the registry's InstallationDirectory, and the ID and
            // password are passed as separate arguments after -i and --Password.
            String installDir = (String) values.get("InstallationDirectory") + "\\TeamViewer.exe";
            List<String> cmdarray = new ArrayList<String>();
            cmdarray.add(installDir);
            cmdarray.add("-i");
            cmdarray.add(clientid);
            cmdarray.add("--Password");
            // the partner's QuickSupport password: the setting remotecontrol.password, else 0000
            cmdarray.add(System.getProperty("remotecontrol.password", "0000"));
            try {
                pro = Runtime.getRuntime().exec(cmdarray.toArray(new String[0]));
                // yes is sent only after exec succeeded; a failed launch prints the trace and
                // sends no reply.
                sendYes(peerJID);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

}
