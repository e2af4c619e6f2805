/*
 * Holds a notification carried as a ucmessage extension in ng:message:ucmessage: a status, a link,
 * text, system and module names, a read flag and a timestamp. toXML writes every field as an
 * attribute of one empty element. UCMessageProvider reads the same attribute names back, so an
 * attribute name must change in both places together.
 */
package cn.talvoria.smackx.packet;

import java.util.Date;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

public class UCMessagePacket implements PacketExtension {

	private String messageStatue;
	private String urlString;
	private String messageContent;
	private String systemName;
	private String moduleName;
	private boolean isRead;
	/**
	 * Serialized by toXML as milliseconds since the epoch, so it must be set before the extension
	 * is sent.
	 */
	private Date when;
	
	public String getMessageStatue() {
		return messageStatue;
	}

	public void setMessageStatue(String messageStatue) {
		this.messageStatue = messageStatue;
	}

	public String getUrlString() {
		return urlString;
	}

	public void setUrlString(String urlString) {
		this.urlString = urlString;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public String getSystemName() {
		return systemName;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public Date getWhen() {
		return when;
	}

	public void setWhen(Date when) {
		this.when = when;
	}

	/**
	 * Same values that getElementName and getNamespace return as literals, so keep them in step.
	 */
	public static String ELEMENTNAME = "ucmessage";
	public static String NAMESPACE = "ng:message:ucmessage";

	@Override
	public String getElementName() {
		return "ucmessage";
	}

	@Override
	public String getNamespace() {
		return "ng:message:ucmessage";
	}

	/**
	 * Output has the form <ucmessage xmlns="ng:message:ucmessage" messageStatue="…" … when="…" />.
	 * Attributes come in a fixed order, each followed by a space, and there are no child elements.
	 */
	public String toXML() {

		StringBuilder buf = new StringBuilder();
		buf.append("<").append(getElementName());
		buf.append(" xmlns=\"").append(getNamespace()).append("\" ");

		// Each string value is escaped for XML before it goes between quotes, so characters such
		// as &, < or a double quote in the text cannot break the attribute.
		buf.append("messageStatue=\"").append(StringUtils.escapeForXML(getMessageStatue())).append("\" ");
		buf.append("urlString=\"").append(StringUtils.escapeForXML(getUrlString())).append("\" ");
		buf.append("messageContent=\"").append(StringUtils.escapeForXML(getMessageContent())).append("\" ");
		buf.append("systemName=\"").append(StringUtils.escapeForXML(getSystemName())).append("\" ");
		buf.append("moduleName=\"").append(StringUtils.escapeForXML(getModuleName())).append("\" ");
		// Written as true or false, which the provider reads back with Boolean.parseBoolean.
		buf.append("isRead=\"").append(isRead()).append("\" ");
		// For example, a Date 1500 ms after the epoch is written as when="1500", and the provider
		// rebuilds it with Long.parseLong.
		buf.append("when=\"").append(Long.toString(getWhen().getTime())).append("\" ");

		buf.append("/>");
		return buf.toString();
	}

}
