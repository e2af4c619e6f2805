/*
 * Exercises XmlParser, which turns an XML string into an instance of the class given to its
 * constructor, with XStream doing the reading. The first test checks that each response class is
 * read from its expected root element and that a leading byte-order mark does not stop parsing.
 * The second checks that a class attribute naming java.awt.Point makes parsing fail with XStream's
 * ForbiddenClassException.
 */
package sdk.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.thoughtworks.xstream.security.ForbiddenClassException;

import org.junit.Test;

public class XmlParserTest {

    public static class TokenClaimGetResponse { String token; }
    public static class CalendarSettingsResponse { String token; }
    public static class UserInfoResponse { String token; }
    public static class AnyResponse { String token; Object extra; }

    @Test
    public void rootAliasFollowsClassNameAndBomIsDropped() {
        assertEquals("t1", ((TokenClaimGetResponse) new XmlParser(TokenClaimGetResponse.class)
                .xmltoObject("\uFEFF<TokenClaimGetResponse><token>t1</token></TokenClaimGetResponse>")).token);
        assertEquals("t2", ((CalendarSettingsResponse) new XmlParser(CalendarSettingsResponse.class)
                .xmltoObject("<CalendarSettingsResponse><token>t2</token></CalendarSettingsResponse>")).token);
        assertEquals("t3", ((UserInfoResponse) new XmlParser(UserInfoResponse.class)
                .xmltoObject("<UserInfoResponse><token>t3</token></UserInfoResponse>")).token);
        // Unlike the three cases above, the root element here does not match the class name:
        // AnyResponse is expected to be read from a UserResponse root.
        assertEquals("t4", ((AnyResponse) new XmlParser(AnyResponse.class)
                .xmltoObject("<UserResponse><token>t4</token></UserResponse>")).token);
    }

    @Test
    public void classOutsideTargetPackageIsRefused() {
        try {
            new XmlParser(AnyResponse.class).xmltoObject(
                    "<UserResponse><extra class=\"java.awt.Point\"><x>1</x><y>2</y></extra></UserResponse>");
            fail("java.awt.Point must be refused");
        } catch (ForbiddenClassException expected) {
        }
    }
}
