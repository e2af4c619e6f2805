/*
 * Talks to a MongoDB used as a group file store. File contents go into GridFS and are found by
 * md5. Share records go into the "fileinfo" collection and are found by group. Every public call
 * first gets a database from getDB, which keeps one MongoClient per set of connection details and
 * checks the login once, when the client is created. CountingInputStream reports the bytes read to
 * a TransferProgress during uploads and downloads.
 */
package cn.talvoria.netcall.groupFile;

import cn.talvoria.netcall.groupFile.entity.FileInfo;
import cn.talvoria.netcall.groupFile.impl.MongoAuthException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoCredential;
import com.mongodb.MongoSecurityException;
import com.mongodb.ServerAddress;
import com.mongodb.gridfs.GridFS;
import com.mongodb.gridfs.GridFSDBFile;
import com.mongodb.gridfs.GridFSInputFile;

/**
 * 群文件库(mongoDB): 文件内容存在GridFS, 按md5查找; 共享文件记录(FileInfo)存在fileinfo集合, 按群查找.
 * 只在给了用户名时登录.
 */
@SuppressWarnings("deprecation")
public class RemoteFileHelper {
	/**
	 * Created eagerly, and shared by all callers.
	 */
	private static RemoteFileHelper instance = new RemoteFileHelper();
	/**
	 * Clients stay open and cached for the life of the process. Each new set of host, port,
	 * database or credentials opens another client.
	 */
	private final Map<String, MongoClient> clients = new HashMap<String, MongoClient>();

	public static RemoteFileHelper getInstance() {
		return instance;
	}

	private synchronized DB getDB(String ip, int port, String database,
			String username, char[] password) throws MongoAuthException {
		// Any difference in user, password, host, port or database gives a separate client. A null
		// user with an empty password gives the key "null:@host:port/db".
		String key = username + ":" + new String(password) + "@" + ip + ":"
				+ port + "/" + database;
		MongoClient client = clients.get(key);
		if (client == null) {
			ServerAddress address = new ServerAddress(ip, port);
			// With a 5 s server selection timeout, an unreachable server fails the ping after
			// about five seconds instead of hanging.
			MongoClientOptions options = MongoClientOptions.builder()
					.serverSelectionTimeout(5000).build();
			// A null or empty user connects without credentials; the credentials are checked
			// against the named database.
			if (username == null || username.length() == 0) {
				client = new MongoClient(address, options);
			} else {
				client = new MongoClient(address, MongoCredential
						.createCredential(username, database, password), options);
			}
			try {
				// The ping makes the driver log in at once, so bad credentials fail here and not
				// on a later query.
				client.getDB(database).command("ping");
			} catch (MongoSecurityException e) {
				// A client that failed to log in is closed and never cached, so the next call
				// tries again with whatever it is given.
				client.close();
				throw new MongoAuthException("mongoDB登录失败: " + username, e);
			}
			clients.put(key, client);
		}
		return client.getDB(database);
	}

	private DBCollection fileInfos(DB db) {
		// The index is requested on each use; it makes the groupid and md5 pair unique in the
		// collection.
		DBCollection collection = db.getCollection("fileinfo");
		// 同一个群里同一个文件只有一条记录
		collection.createIndex(new BasicDBObject("groupid", 1).append("md5", 1),
				new BasicDBObject("unique", true));
		return collection;
	}

	public List<FileInfo> getFileInfos(String ip, int port, String database,
			String username, char[] password, String groupId)
			throws MongoAuthException {
		List<FileInfo> list = new ArrayList<FileInfo>();
		DB db = getDB(ip, port, database, username, password);
		// A group's records come back oldest first by updatetime; a group with no records gives an
		// empty list.
		for (DBObject o : fileInfos(db).find(new BasicDBObject("groupid", groupId))
				.sort(new BasicDBObject("updatetime", 1))) {
			FileInfo info = new FileInfo();
			info.setFilename((String) o.get("filename"));
			info.setGroupid((String) o.get("groupid"));
			info.setMd5((String) o.get("md5"));
			info.setRealfilename((String) o.get("realfilename"));
			info.setSender((String) o.get("sender"));
			info.setSenderTruename((String) o.get("senderTruename"));
			info.setUpdatetime((Date) o.get("updatetime"));
			// Going through Number reads fileSize whether it was stored as a 32-bit or a 64-bit
			// integer.
			info.setFileSize(((Number) o.get("fileSize")).longValue());
			list.add(info);
		}
		return list;
	}

	/**
	 * 插入共享文件记录; 同一群已有同一md5的记录时抛出异常
	 */
	public boolean insertFileInfo(String ip, int port, String database,
			String username, char[] password, FileInfo info)
			throws MongoAuthException {
		DB db = getDB(ip, port, database, username, password);
		fileInfos(db).insert(new BasicDBObject("filename", info.getFilename())
				.append("groupid", info.getGroupid())
				.append("md5", info.getMd5())
				.append("realfilename", info.getRealfilename())
				.append("sender", info.getSender())
				.append("senderTruename", info.getSenderTruename())
				.append("updatetime", info.getUpdatetime())
				.append("fileSize", info.getFileSize()));
		return true;
	}

	public boolean deleteFileInfo(String ip, int port, String database,
			String username, char[] password, FileInfo info)
			throws MongoAuthException {
		DB db = getDB(ip, port, database, username, password);
		// Removes the group's record with that md5 and returns true only if one or more documents
		// were removed.
		return fileInfos(db).remove(new BasicDBObject("md5", info.getMd5())
				.append("groupid", info.getGroupid())).getN() > 0;
	}

	/**
	 * 把文件写进GridFS
	 * 
	 * @param sendTotal
	 *            估算的下载人数
	 * @param groupPic
	 *            true为群聊图片, false为共享文件
	 * @return 库里算出的文件md5
	 */
	public String writeFile(String ip, int port, String database,
			String username, char[] password, File file, int sendTotal,
			boolean groupPic, TransferProgress progress) throws Exception {
		GridFS gridFS = new GridFS(getDB(ip, port, database, username, password));
		// The wrapper counts bytes while GridFS pulls them, so progress follows the upload.
		InputStream in = new CountingInputStream(new FileInputStream(file), progress);
		try {
			GridFSInputFile gridFile = gridFS.createFile(in, file.getName());
			// sendTotal and groupPic are stored on the GridFS file document, next to the driver's
			// own fields.
			gridFile.put("sendTotal", sendTotal);
			gridFile.put("groupPic", groupPic);
			gridFile.save();
			// This is the md5 from the stored file document, and readFile looks files up by the
			// same value.
			return gridFile.getMD5();
		} finally {
			in.close();
		}
	}

	/**
	 * 按md5把文件读到outDirPath下的fileName; 库里没有时返回null
	 */
	public File readFile(String ip, int port, String database,
			String username, char[] password, String md5, String outDirPath,
			String fileName, boolean groupPic, TransferProgress progress)
			throws Exception {
		GridFSDBFile gridFile = findFile(ip, port, database, username,
				password, md5);
		if (gridFile == null) {
			return null;
		}
		// A null fileName falls back to the name stored in GridFS.
		File file = new File(outDirPath, fileName != null ? fileName
				: gridFile.getFilename());
		InputStream in = new CountingInputStream(gridFile.getInputStream(), progress);
		try {
			// An existing file at the target path is overwritten. The stream is closed even if the
			// copy fails part way.
			java.nio.file.Files.copy(in, file.toPath(),
					java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		} finally {
			in.close();
		}
		return file;
	}

	/**
	 * 按md5读文件内容; 库里没有时返回null
	 */
	public InputStream readFile(String ip, int port, String database,
			String username, char[] password, String md5, String realFileName,
			boolean groupPic) throws Exception {
		GridFSDBFile gridFile = findFile(ip, port, database, username,
				password, md5);
		// The caller owns the returned stream and has to close it.
		return gridFile == null ? null : gridFile.getInputStream();
	}

	private GridFSDBFile findFile(String ip, int port, String database,
			String username, char[] password, String md5)
			throws MongoAuthException {
		GridFS gridFS = new GridFS(getDB(ip, port, database, username, password));
		// findOne returns a single match, so if several stored files share an md5 only one of them
		// is used.
		return gridFS.findOne(new BasicDBObject("md5", md5));
	}

	/** 读的同时把已读的字节数记进进度 */
	private static class CountingInputStream extends FilterInputStream {
		private final TransferProgress progress;
		private long count;

		CountingInputStream(InputStream in, TransferProgress progress) {
			super(in);
			this.progress = progress;
		}

		@Override
		public int read() throws IOException {
			int b = super.read();
			// End of stream (-1) adds nothing, while each real byte adds one.
			add(b < 0 ? -1 : 1);
			return b;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			int n = super.read(b, off, len);
			add(n);
			return n;
		}

		private void add(int n) {
			// Only positive counts are added, so -1 at end of stream and 0 reads leave the total
			// as it is. A null progress only means nothing is reported.
			if (n > 0) {
				count += n;
				if (progress != null) {
					progress.setTransferBytes(count);
				}
			}
		}
	}
}
