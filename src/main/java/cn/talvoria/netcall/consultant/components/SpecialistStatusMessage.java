/*
 * Shows a message dialog for a specialist-queue result code over the given parent component. The
 * code "no" shows nothing, and every other constant has its own text.
 */
package cn.talvoria.netcall.consultant.components;

import java.awt.Component;

import javax.swing.JOptionPane;

public class SpecialistStatusMessage {

	public enum SpecResultAndStatus {
		yes,no,busy,repeat,offline,noexist,sameone
	}
	
	/**
	 * A null parent lets JOptionPane place the dialog over a default frame.
	 */
	public static void showSpecialistResult(Component parent,SpecResultAndStatus status) {
		
		switch (status) {
		case yes:
			JOptionPane.showMessageDialog(parent, "加入成功");
			break;
		case no:
			break;
		case busy:
			JOptionPane.showMessageDialog(parent, "专家正忙，队列已满");
			break;
		case repeat:
			JOptionPane.showMessageDialog(parent, "重复加入队列");
			break;
		case offline:
			JOptionPane.showMessageDialog(parent, "专家不在线");
			break;
		case noexist:
			JOptionPane.showMessageDialog(parent, "专家不存在");
			break;
		case sameone:
			JOptionPane.showMessageDialog(parent, "不能加入自己队列");
			break;
		default:
			JOptionPane.showMessageDialog(parent, "无法加入队列");
			break;
		}
		
	}
}
