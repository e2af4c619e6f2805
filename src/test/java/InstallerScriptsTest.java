/*
 * Runs two install4j condition scripts directly, with hand-made context and component stubs. One
 * script must show a form component only when os.name reports Windows. The other must allow the
 * launcher action only when the launcher variable is set and the install is attended.
 */
import static org.junit.Assert.assertEquals;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.Context;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;

import javax.swing.JCheckBox;

import org.junit.Test;

public class InstallerScriptsTest {

    /**
     * The stub context answers true for executeLauncherAction only when launch is true, and false
     * for every other variable name.
     */
    private static InstallerContext context(final boolean launch, final boolean unattended) {
        return new InstallerContext() {
            public boolean isUnattended() { return unattended; }
            public boolean getBooleanVariable(String name) { return "executeLauncherAction".equals(name) && launch; }
        };
    }

    /**
     * os.name is swapped only for the script call and restored in finally, so later tests see the
     * real value even if evaluate throws. The one-element array carries out the value setVisible
     * received; it stays null if the script never calls setVisible.
     */
    private static Boolean shown(String osName) throws Exception {
        String os = System.getProperty("os.name");
        final Boolean[] visible = new Boolean[1];
        FormComponent component = new FormComponent() {
            public void setVisible(boolean v) { visible[0] = v; }
        };
        Object[] args = {context(false, false), component, new JCheckBox(), new FormEnvironment() { }};
        System.setProperty("os.name", osName);
        try {
            new I4jScript_Internal_1().evaluate(args);
        } finally {
            System.setProperty("os.name", os);
        }
        return visible[0];
    }

    @Test
    public void componentIsShownOnlyOnWindows() throws Exception {
        assertEquals(Boolean.TRUE, shown("Windows 10"));
        assertEquals(Boolean.FALSE, shown("Linux"));
    }

    @Test
    public void launcherRunsOnlyWhenAskedAndAttended() throws Exception {
        InstallAction action = new InstallAction() { };
        I4jScript_Internal_3 script = new I4jScript_Internal_3();
        // Of the three contexts, only asked-and-attended gives TRUE; an unattended install or a
        // launcher not asked for both give FALSE.
        assertEquals(Boolean.TRUE, script.evaluate(new Object[] {context(true, false), action}));
        assertEquals(Boolean.FALSE, script.evaluate(new Object[] {context(true, true), action}));
        assertEquals(Boolean.FALSE, script.evaluate(new Object[] {context(false, false), action}));
    }
}
