// Stand-in for the host client's transcript store: one XML file per JID in <user folder>/transcripts.
package org.jivesoftware.sparkimpl.plugin.transcripts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Date;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.util.log.Log;

public class ChatTranscripts {
    private static File getTranscriptFile(String jid) {
        return new File(new File(SparkManager.getUserDirectory(), "transcripts"), jid + ".xml");
    }

    private static Document read(File file) throws Exception {
        return file.exists() ? new SAXReader().read(file) : DocumentHelper.createDocument(DocumentHelper.createElement("transcript"));
    }

    private static void set(Element e, String name, String value) {
        if (value != null) {
            e.addElement(name).setText(value);
        }
    }

    public static synchronized void appendToTranscript(String jid, ChatTranscript transcript) {
        File file = getTranscriptFile(jid);
        try {
            Document doc = read(file);
            for (HistoryMessage m : transcript.getMessages()) {
                Element e = doc.getRootElement().addElement("message");
                set(e, "to", m.getTo());
                set(e, "from", m.getFrom());
                set(e, "body", m.getBody());
                set(e, "date", Long.toString(m.getDate().getTime()));
                HistoryFileMessage f = m.getFileMessage();
                if (f != null) {
                    e.addElement("file").addAttribute("status", f.getStatus().name())
                        .addAttribute("name", f.getFileName()).addAttribute("size", Long.toString(f.getFileSize()))
                        .addAttribute("path", f.getFilePath());
                }
            }
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                new XMLWriter(out, OutputFormat.createPrettyPrint()).write(doc);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Log.error("Unable to write the transcript of " + jid, e);
        }
    }

    public static synchronized ChatTranscript getChatTranscript(String jid) {
        ChatTranscript transcript = new ChatTranscript();
        try {
            for (Object o : read(getTranscriptFile(jid)).getRootElement().elements("message")) {
                Element e = (Element) o;
                HistoryMessage m = new HistoryMessage();
                m.setTo(e.elementText("to"));
                m.setFrom(e.elementText("from"));
                m.setBody(e.elementText("body"));
                m.setDate(new Date(Long.parseLong(e.elementText("date"))));
                Element f = e.element("file");
                if (f != null) {
                    HistoryFileMessage fm = new HistoryFileMessage();
                    fm.setStatus(HistoryFileMessage.Status.valueOf(f.attributeValue("status")));
                    fm.setFileName(f.attributeValue("name"));
                    fm.setFileSize(Long.parseLong(f.attributeValue("size")));
                    fm.setFilePath(f.attributeValue("path"));
                    m.setFileMessage(fm);
                }
                transcript.addHistoryMessage(m);
            }
        } catch (Exception e) {
            Log.error("Unable to read the transcript of " + jid, e);
        }
        return transcript;
    }
}
