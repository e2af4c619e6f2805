/*
 * Turns an XML string into an instance of the class given at construction, using XStream with a
 * DOM driver. Each call builds a fresh XStream allowed to load that class and its package tree,
 * and maps the root element name to that class by matching the class name.
 */
package sdk.parser;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.StringReader;

public class XmlParser
{
    /**
     * Target type; it decides both the allowed types and the root element alias.
     */
    private Class clazz;

    public XmlParser(Class cl)
    {
        clazz = cl;
    }

    private XStream createXStream()
    {
        XStream xstream = new XStream(new DomDriver());
        XStream.setupDefaultSecurity(xstream);
        xstream.allowTypes(new Class[] { clazz });
        String name = clazz.getName();
        int dot = name.lastIndexOf('.');
        // For a class such as a.b.C the wildcard a.b.** allows classes in a.b and its subpackages;
        // a class in the default package has no dot, so only the class itself is allowed.
        if(dot > 0)
        {
            xstream.allowTypesByWildcard(new String[] { name.substring(0, dot) + ".**" });
        }
        return xstream;
    }

    public Object xmltoObject(String xml){
        // Strip a leading byte order mark
        if(xml.charAt(0) == '\uFEFF')
        {
            xml = xml.substring(1, xml.length());
        }
        // The root element alias depends on the target class name
        if(clazz.getName().contains("TokenClaimGetResponse"))
        {
            XStream xstream = createXStream();
            xstream.alias("TokenClaimGetResponse",clazz);
            return  xstream.fromXML(new StringReader(xml));
        }
        else if(clazz.getName().contains("CalendarSettingsResponse"))
        {
            XStream xstream = createXStream();
            xstream.alias("CalendarSettingsResponse",clazz);
            return  xstream.fromXML(new StringReader(xml));
        }
        else if(clazz.getName().contains("UserInfoResponse"))
        {
            XStream xstream = createXStream();
            xstream.alias("UserInfoResponse",clazz);
            return  xstream.fromXML(new StringReader(xml));
        }
        else
        {
            // Checks run in order, and any class name matching none of them falls back to the
            // UserResponse root alias.
            XStream xstream = createXStream();
            xstream.alias("UserResponse",clazz);
            return  xstream.fromXML(new StringReader(xml));
        }

    }

}
