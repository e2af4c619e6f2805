/*
 * Exposes the byte count of a file transfer, to read and to set.
 */
package cn.talvoria.netcall.groupFile;

/**
 * 文件传输进度: 已传输的字节数
 */
public interface TransferProgress {

	long getTransferBytes();

	void setTransferBytes(long transferBytes);
}
