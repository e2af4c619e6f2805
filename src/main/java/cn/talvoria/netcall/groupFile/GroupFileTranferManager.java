/*
 * Shares group files through a MongoDB store that the XMPP server names. Each operation first
 * sends a serverinfo IQ to get the store's address, port, database and login, caches the reply in
 * mongoDBInfoMap, then hands the file work to RemoteFileHelper. Sending stores the file in a
 * background worker and then posts a groupchat message that carries a GroupFileSendPacket with the
 * file's MD5, name and size. On the receiving side, the listener registered in the constructor
 * downloads the file into the groupfiles directory and shows it as an image in the room and its
 * transcript. deleteGroupFileInfo and sendGroupFileMessage read the cached map without fetching
 * it, so another method must fill it first.
 */
package cn.talvoria.netcall.groupFile;

import cn.talvoria.netcall.groupFile.entity.FileInfo;
import cn.talvoria.netcall.groupFile.impl.MongoAuthException;
import cn.talvoria.netcall.muc.ChinaGroupManager;
import cn.talvoria.smackx.groupFile.GroupFileSendFilter;
import cn.talvoria.smackx.packet.GroupFileSendPacket;
import cn.talvoria.smackx.packet.GroupFileServerInfoPacket;
import cn.talvoria.smackx.provider.GroupFileSendProvider;
import cn.talvoria.smackx.provider.GroupFileServerInfoProvider;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.spark.ChatManager;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.ui.ChatRoom;
import org.jivesoftware.spark.ui.ChatRoomNotFoundException;
import org.jivesoftware.spark.ui.rooms.GroupChatRoom;
import org.jivesoftware.spark.util.GraphicUtils;
import org.jivesoftware.spark.util.SwingWorker;
import org.jivesoftware.spark.util.log.Log;
import org.jivesoftware.sparkimpl.plugin.transcripts.ChatTranscript;
import org.jivesoftware.sparkimpl.plugin.transcripts.ChatTranscripts;
import org.jivesoftware.sparkimpl.plugin.transcripts.HistoryFileMessage;
import org.jivesoftware.sparkimpl.plugin.transcripts.HistoryMessage;

/**
 * 群文件传输(通过packet)
 *
 */
public class GroupFileTranferManager {
	/**
	 * Last connection details fetched from the server, holding the keys ip, port, database,
	 * username and password; every fetch replaces it, including fetches made on SwingWorker
	 * background threads.
	 */
	private Map<String, String> mongoDBInfoMap;
	/**
	 * Download target for received files; set only by getInstance, which also creates the
	 * directory if it does not exist.
	 */
	private static File groupFileDir;
	private static GroupFileTranferManager instance;

	/**
	 * Registers the parsers so that a serverinfo IQ arrives as a GroupFileServerInfoPacket and a
	 * groupfilesend extension as a GroupFileSendPacket, then listens for packets that
	 * GroupFileSendFilter accepts.
	 */
	public GroupFileTranferManager() {
		GroupFileServerInfoProvider gfsiProvider = new GroupFileServerInfoProvider();
		GroupFileSendProvider gfsProvider = new GroupFileSendProvider();
		ProviderManager.getInstance().addIQProvider("serverinfo",
				"ng:iq:groupfile", gfsiProvider);
		ProviderManager.getInstance().addExtensionProvider("groupfilesend",
				"ng:iq:groupfile", gfsProvider);
		PacketListener listener = new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				GroupFileSendPacket recePacket = (GroupFileSendPacket) packet
						.getExtension("groupfilesend", "ng:iq:groupfile");
				// Strips the resource part from the sender, so a message sent from room/nick
				// yields the room's bare JID, which is the key used later to find the cached group
				// room.
				String groupName = StringUtils.parseBareAddress(packet.getFrom());
				receiveFile(recePacket, groupName);
			}
		};
		SparkManager.getConnection().addPacketListener(listener,
				new GroupFileSendFilter());
	}

	/**
	 * The first call creates the instance and the groupfiles folder under the Spark user
	 * directory; later calls return that same instance.
	 */
	public static GroupFileTranferManager getInstance() {
		if (instance == null) {
			instance = new GroupFileTranferManager();
			groupFileDir = new File(SparkManager.getUserDirectory(),
					"groupfiles");
			if (!groupFileDir.exists()) {
				groupFileDir.mkdirs();
			}
		}
		return instance;
	}

	public void init() {
	}

	/**
	 * 获取群文件信息
	 * 
	 * @param selectid
	 *            查询条件
	 * @return 群文件信息列表
	 */
	public List<FileInfo> getGroupShareInfo(String selectid) {
		List<FileInfo> fileInfos = new ArrayList<FileInfo>();
		// If the server gives no connection details, an empty list is returned; if the query
		// itself fails, the list is still the empty one created above.
		try {
			mongoDBInfoMap = getMongoDBInfo();
		} catch (XMPPException e) {
			e.printStackTrace();
			return fileInfos;
		}
		String ip = mongoDBInfoMap.get("ip");
		// The port must be a decimal string; a missing or non-numeric value throws
		// NumberFormatException, which the catch blocks here do not handle.
		int port = Integer.parseInt(mongoDBInfoMap.get("port"));
		String database = mongoDBInfoMap.get("database");
		String username = mongoDBInfoMap.get("username");
		char[] password = mongoDBInfoMap.get("password").toCharArray();
		try {
			fileInfos = RemoteFileHelper.getInstance().getFileInfos(ip, port,
					database, username, password, selectid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileInfos;
	}

	/**
	 * 发送群文件到mongoDB.
	 * 
	 * @param file
	 *            文件
	 * @param chatRoom
	 *            群ChatRoom
	 * @param process
	 *            传输进度
	 * @return 文件MD5
	 */
	public String sendGroupFile(File file, ChatRoom chatRoom,
			TransferProgress process) {
		// Returns null for rooms that are not group rooms, the same result as a failed fetch or a
		// failed write.
		if (!(chatRoom instanceof GroupChatRoom)) {
			return null;
		}
		GroupChatRoom groupRoom = (GroupChatRoom) chatRoom;
		try {
			mongoDBInfoMap = getMongoDBInfo();
		} catch (XMPPException e) {
			e.printStackTrace();
			return null;
		}
		String ip = mongoDBInfoMap.get("ip");
		int port = Integer.parseInt(mongoDBInfoMap.get("port"));
		String database = mongoDBInfoMap.get("database");
		String username = mongoDBInfoMap.get("username");
		char[] password = mongoDBInfoMap.get("password").toCharArray();
		// 估算文件下载人数的
		int sendTotal = groupRoom.getConferenceRoomInfo().getMemberCount();
		String fileMD5 = null;
		try {
			// 具体往DB写文件在RemoteFileHelper
			fileMD5 = RemoteFileHelper.getInstance().writeFile(ip, port,
					database, username, password, file, sendTotal, false,
					process);
		} catch (Exception e) {
			e.printStackTrace();
			Log.error("往mongoDB写文件错误", e);
		}
		// Null when the write threw, otherwise whatever MD5 RemoteFileHelper returned.
		return fileMD5;
	}

	/**
	 * 发送群文件信息
	 * 
	 * @param file
	 *            文件
	 * @param chatRoom
	 *            群ChatRoom
	 * @param md5
	 *            文件MD5
	 * @return 是否插入成功
	 * @throws Exception
	 */
	public boolean sendGroupFileInfo(File file, ChatRoom chatRoom, String md5)
			throws Exception {
		// Unlike the other methods, a failed server query is rethrown here rather than turned into
		// a return value.
		if (!(chatRoom instanceof GroupChatRoom)) {
			return false;
		}
		GroupChatRoom groupRoom = (GroupChatRoom) chatRoom;
		try {
			mongoDBInfoMap = getMongoDBInfo();
		} catch (XMPPException e) {
			e.printStackTrace();
			throw e;
		}
		String ip = mongoDBInfoMap.get("ip");
		int port = Integer.parseInt(mongoDBInfoMap.get("port"));
		String database = mongoDBInfoMap.get("database");
		String username = mongoDBInfoMap.get("username");
		char[] password = mongoDBInfoMap.get("password").toCharArray();
		
		FileInfo info = new FileInfo();
		//设置存在DB那端的文件名，由文件MD5和文件路径组成
		info.setFilename(md5 + file);
		info.setGroupid(groupRoom.getRoomname());
		info.setMd5(md5);
		//设置实际文件的文件名
		info.setRealfilename(file.getName());
		info.setSender(SparkManager.getSessionManager().getBareAddress());
		info.setUpdatetime(new Date());
		info.setFileSize(file.length());
		info.setSenderTruename(SparkManager.getUserManager().getUserName());
		return RemoteFileHelper.getInstance().insertFileInfo(ip, port,
				database, username, password, info);
	}

	/**
	 * Uses the map left by an earlier fetch. The record to delete is identified by the MD5
	 * together with the room name, the same two fields that sendGroupFileInfo stores.
	 */
	public boolean deleteGroupFileInfo(ChatRoom chatRoom, String md5)
			throws MongoAuthException {
		if (!(chatRoom instanceof GroupChatRoom)) {
			return false;
		}
		GroupChatRoom groupRoom = (GroupChatRoom) chatRoom;
		String ip = mongoDBInfoMap.get("ip");
		int port = Integer.parseInt(mongoDBInfoMap.get("port"));
		String database = mongoDBInfoMap.get("database");
		String username = mongoDBInfoMap.get("username");
		char[] password = mongoDBInfoMap.get("password").toCharArray();

		FileInfo info = new FileInfo();
		info.setMd5(md5);
		info.setGroupid(groupRoom.getRoomname());
		return RemoteFileHelper.getInstance().deleteFileInfo(ip, port, database,
				username, password, info);
	}

	// sendFile,receiveFile针对群定制 file,chatRoom,sender参数group定制
	/**
	 * 发送文件packet.
	 * 
	 * @param file
	 *            文件
	 * @param chatRoom
	 *            群ChatRoom
	 * @param sender
	 *            发送端JID
	 */
	public void sendFile(final File file, ChatRoom chatRoom, final String sender) {
		if (!(chatRoom instanceof GroupChatRoom)) {
			return;
		}
		final GroupChatRoom groupRoom = (GroupChatRoom) chatRoom;
		// construct runs on a background thread and does the network work; finished runs
		// afterwards on the Swing event thread and can touch the UI.
		SwingWorker worker = new SwingWorker() {

			@Override
			public Object construct() {
				try {
					mongoDBInfoMap = getMongoDBInfo();
				} catch (XMPPException e) {
					e.printStackTrace();
					return null;
				}
				String ip = mongoDBInfoMap.get("ip");
				int port = Integer.parseInt(mongoDBInfoMap.get("port"));
				String database = mongoDBInfoMap.get("database");
				String username = mongoDBInfoMap.get("username");
				char[] password = mongoDBInfoMap.get("password").toCharArray();
				// 估算文件下载人数
				int sendTotal = groupRoom.getConferenceRoomInfo()
						.getMemberCount();
				String fileMD5 = null;
				try {
					fileMD5 = RemoteFileHelper.getInstance().writeFile(ip,
							port, database, username, password, file,
							sendTotal, true, null);
				} catch (Exception e) {
					e.printStackTrace();
					Log.error("往mongoDB写文件错误", e);
				}
				return fileMD5;
			}

			@Override
			public void finished() {
				// get() returns construct's result. A message is posted only for a non-empty MD5,
				// so a failed server fetch or write sends nothing.
				String fileMD5 = (String) get();
				if (fileMD5 != null && fileMD5.length() > 0) {
					// The message goes to the room JID; sendGroupFileMessage takes the connection
					// details from the map that construct has just refreshed.
					String groupName = groupRoom.getMultiUserChat().getRoom();
					// Size in bytes as a decimal string, for example "20480".
					String fileSize = String.valueOf(file.length());
					sendGroupFileMessage(groupName, fileMD5, file.getName(),
							fileSize, sender);
				}
			}
		};
		worker.start();
	}

	/**
	 * 收到图片包处理
	 * 
	 * @param recePacket
	 *            收到的packet包
	 * @param groupName
	 *            群名称
	 */
	public void receiveFile(final GroupFileSendPacket recePacket,
			final String groupName) {
		// Downloads the file in the background, then on the event thread shows it as an image and
		// records it in the room's history.
		SwingWorker worker = new SwingWorker() {
			@Override
			public Object construct() {
				return getPicFromMongDB(recePacket);
			}

			@Override
			public void finished() {
				File receFile = (File) get();
				GroupChatRoom groupRoom = getGroupChatRoom(groupName);
				// Does nothing when the group is not in the ChinaGroupManager cache or the
				// download returned null.
				if (groupRoom != null && receFile != null) {
					try {
						// Prefers the room already open in the chat container; if it is not open,
						// the exception path adds the cached room to the container and repeats the
						// same steps on it.
						GroupChatRoom chatRoom = (GroupChatRoom) SparkManager
								.getChatManager().getChatContainer()
								.getChatRoom(groupName);
						SparkManager.getChatManager().getChatContainer()
								.activateReceivePicChatRoom(chatRoom);
						insertPic2GroupRoom(receFile.getPath(), chatRoom,
								recePacket.getSender());
						insertPic2GroupTranscript(chatRoom.getRoomname(),
								receFile, recePacket.getSender());
					} catch (ChatRoomNotFoundException e) {
						// 聊天室尚未打开，先加入容器再插入
						ChatManager chatManager = SparkManager
								.getChatManager();
						chatManager.getChatContainer().addChatRoom(groupRoom);
						SparkManager.getChatManager().getChatContainer()
								.activateReceivePicChatRoom(groupRoom);
						insertPic2GroupRoom(receFile.getPath(), groupRoom,
								recePacket.getSender());
						insertPic2GroupTranscript(groupRoom.getRoomname(),
								receFile, recePacket.getSender());
					}
				}
			}
		};
		worker.start();
	}

	/**
	 * 把文件插入到聊天室的聊天记录
	 * 
	 * @param roomname
	 *            房间名
	 * @param file
	 *            文件
	 * @param sender
	 *            文件发送端JID
	 */
	protected void insertPic2GroupTranscript(String roomname, File file,
			String sender) {
		// Builds a one-message transcript that marks the file as received successfully, with its
		// name, size and local path, dated now.
		ChatTranscript transcript = new ChatTranscript();
		HistoryMessage historyMessage = new HistoryMessage();
		HistoryFileMessage fileMessage = new HistoryFileMessage();
		fileMessage.setStatus(HistoryFileMessage.Status.receive_success);
		fileMessage.setFileName(file.getName());
		fileMessage.setFileSize(file.length());
		fileMessage.setFilePath(file.getPath());
		historyMessage.setFileMessage(fileMessage);
		historyMessage.setFrom(sender);
		historyMessage.setDate(new Date());
		transcript.addHistoryMessage(historyMessage);
		// Appends the entry to the history stored under the room name.
		ChatTranscripts.appendToTranscript(roomname, transcript);
	}

	/**
	 * 把图片插入到消息记录
	 * 
	 * @param picPath
	 *            图片路径
	 * @param room
	 *            chatRoom
	 * @param sender
	 *            发送端JID
	 */
	private void insertPic2GroupRoom(String picPath, ChatRoom room,
			String sender) {
		GroupChatRoom groupRoom = (GroupChatRoom) room;
		ImageIcon icon = new ImageIcon(picPath);
		int roomWidth = groupRoom.getScrollPaneForTranscriptWindow().getWidth();
		int roomHiegh = groupRoom.getScrollPaneForTranscriptWindow()
				.getHeight();
		// Scales only when the transcript pane is larger than 40x20 and the image exceeds it in
		// either dimension. For example, a 500x300 pane and an 800x200 image give a width of
		// min(460, 800) = 460 and a height of min(280, 200) = 200.
		if (roomWidth > 40 && roomHiegh > 20 && (icon.getIconWidth() > roomWidth
				|| icon.getIconHeight() > roomHiegh)) {
			int iconWidth = Math.min(roomWidth - 40, icon.getIconWidth());
			int iconHeigh = Math.min(roomHiegh - 20, icon.getIconHeight());
			// The target height is passed before the width.
			icon = GraphicUtils.scaleImageIcon(icon, iconHeigh,
					iconWidth);
		}
		JLabel iconLabel = new JLabel(icon);
		// Shows the label under the sender's name in the sender's room color, and passes the local
		// path along with it.
		groupRoom.getTranscriptWindow().addComponent(iconLabel, sender,
				groupRoom.getColor(sender), picPath);
		groupRoom.scrollToBottom();
	}

	/**
	 * 获取群对象
	 * 
	 * @param groupJId
	 *            群JID
	 * @return 群chatRoom对象
	 */
	private GroupChatRoom getGroupChatRoom(String groupJId) {
		// Looks the room up by group JID in the cache; a missing entry yields null.
		GroupChatRoom gcr = ChinaGroupManager.getInstance()
				.getCachedChinaGroups().get(groupJId);
		if (null == gcr)
			return null;
		return gcr;
	}

	/**
	 * 通过收到的GroupFilePacket侦听包获取文件, 文件库地址取自服务器而不是包
	 * 
	 * @param recePacket
	 *            收到的GroupFilePacket包
	 * @return 文件
	 */
	private File getPicFromMongDB(GroupFileSendPacket recePacket) {
		try {
			mongoDBInfoMap = getMongoDBInfo();
		} catch (XMPPException e) {
			e.printStackTrace();
			return null;
		}
		String ip = mongoDBInfoMap.get("ip");
		int port = Integer.parseInt(mongoDBInfoMap.get("port"));
		String database = mongoDBInfoMap.get("database");
		String username = mongoDBInfoMap.get("username");
		char[] password = mongoDBInfoMap.get("password").toCharArray();
		String md5 = recePacket.getMd5();
		// Received files are written into the groupfiles directory created by getInstance.
		String outFilePath = groupFileDir.getPath();
		String fileName = recePacket.getFileName();
		// Keeps only the last path element of the name sent in the packet, so "dir/a.png" becomes
		// "a.png". An empty result, "." or ".." aborts the download; a null name is passed on
		// unchanged.
		if (fileName != null) {
			fileName = new File(fileName).getName();
			if (fileName.length() == 0 || ".".equals(fileName)
					|| "..".equals(fileName)) {
				return null;
			}
		}
		File file = null;
		try {
			// Any read failure is logged and null is returned, which makes receiveFile skip the UI
			// steps.
			file = RemoteFileHelper.getInstance().readFile(ip, port, database,
					username, password, md5, outFilePath,
					fileName, true, null);
		} catch (Exception e) {
			e.printStackTrace();
			Log.error("读取mongoDB文件错误", e);
		}
		return file;
	}

	/**
	 * 通过FileInfo对象从DB获取文件输入流
	 * 
	 * @param fi
	 *            文件基本信息
	 * @return 文件输入流
	 */
	public InputStream getInputStreamFromMongoDB(FileInfo fi) {
		// Returns a stream on the stored file, located by its MD5 and real file name, or null if
		// the server query or the read fails.
		InputStream in = null;
		try {
			mongoDBInfoMap = getMongoDBInfo();
		} catch (XMPPException e) {
			e.printStackTrace();
			return null;
		}
		String ip = mongoDBInfoMap.get("ip");
		int port = Integer.parseInt(mongoDBInfoMap.get("port"));
		String database = mongoDBInfoMap.get("database");
		String username = mongoDBInfoMap.get("username");
		char[] password = mongoDBInfoMap.get("password").toCharArray();
		try {
			in = RemoteFileHelper.getInstance().readFile(ip, port, database,
					username, password, fi.getMd5(), fi.getRealfilename(), false);
		} catch (Exception e) {
			e.printStackTrace();
			Log.error("读取mongoDB文件错误", e);
			return null;
		}
		return in;
	}

	/**
	 * 从服务器端获取mongoDB连接信息
	 * 
	 * @return mongoDB连接信息
	 * @throws XMPPException
	 */
	private Map<String, String> getMongoDBInfo() throws XMPPException {
		GroupFileServerInfoPacket infoPacket = new GroupFileServerInfoPacket();
		// Addressed to the chinagroup subdomain of the connected service, for example
		// chinagroup.example.org when the service name is example.org.
		infoPacket.setTo("chinagroup" + "."
				+ SparkManager.getConnection().getServiceName());
		infoPacket.setType(IQ.Type.GET);

		// The collector is created before the send so that a fast reply cannot be missed; it
		// matches only the reply carrying this request's packet ID.
		PacketCollector collector = SparkManager.getConnection()
				.createPacketCollector(
						new PacketIDFilter(infoPacket.getPacketID()));

		SparkManager.getConnection().sendPacket(infoPacket);
		GroupFileServerInfoPacket response = (GroupFileServerInfoPacket) collector
				.nextResult(5000);
		// Removes the collector from the connection whatever the outcome.
		collector.cancel();
		if (response == null) {
			throw new XMPPException("No response from the server.");
		} else if (response.getType() == IQ.Type.ERROR) {
			throw new XMPPException(response.getError());
		}
		// Values are copied as the server sent them, so a field the reply lacks ends up as a null
		// value under its key.
		Map<String, String> mongoMap = new HashMap<String, String>();
		mongoMap.put("ip", response.getIp());
		mongoMap.put("port", response.getPort());
		mongoMap.put("username", response.getUserName());
		mongoMap.put("password", response.getPassword());
		mongoMap.put("database", response.getDatabase());
		return mongoMap;
	}

	/**
	 * 发送群文件消息
	 * 
	 * @param groupName
	 *            群名字
	 * @param md5
	 *            文件MD5
	 * @param fileName
	 *            文件名
	 * @param fileSize
	 *            文件大小
	 * @param sender
	 *            发送端JID
	 */
	private void sendGroupFileMessage(String groupName, String md5,
			String fileName, String fileSize, String sender) {
		// A groupchat message to the room, so it reaches every member; GroupFileSendFilter on
		// their side picks it up through the extension.
		Message message = new Message();
		message.setTo(groupName);
		message.setType(Message.Type.groupchat);

		// These values come from the last fetch, and the port is sent as the raw string, without
		// parsing. Receivers ignore these values and ask the server again in getPicFromMongDB.
		String ip = mongoDBInfoMap.get("ip");
		String port = mongoDBInfoMap.get("port");
		String database = mongoDBInfoMap.get("database");
		String username = mongoDBInfoMap.get("username");
		String password = mongoDBInfoMap.get("password");
		GroupFileSendPacket sendFilePacket = new GroupFileSendPacket(ip, port,
				database, username, password, md5, fileName, fileSize, "",
				sender);

		message.addExtension(sendFilePacket);
		SparkManager.getConnection().sendPacket(message);
	}
}
