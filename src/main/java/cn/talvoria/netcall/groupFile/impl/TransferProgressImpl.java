/*
 * Keeps the transferred byte count in a volatile field that one thread writes and another thread
 * reads.
 */
package cn.talvoria.netcall.groupFile.impl;

import cn.talvoria.netcall.groupFile.TransferProgress;

/**
 * 传输线程写, 进度条线程读
 */
public class TransferProgressImpl implements TransferProgress {

	/**
	 * Declared volatile so that reads and writes of this long are atomic and each write is seen by
	 * the reading thread without a lock.
	 */
	private volatile long transferBytes;

	public long getTransferBytes() {
		return transferBytes;
	}

	public void setTransferBytes(long transferBytes) {
		this.transferBytes = transferBytes;
	}
}
