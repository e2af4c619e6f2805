/*
 * Shows the form component on Windows and hides it on every other platform. evaluate receives its
 * arguments as an untyped array, casts them into eval's parameters and returns null because
 * nothing is produced.
 */
import com.install4j.api.Util;
import com.install4j.api.context.Context;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.runtime.installer.helper.Script;

import javax.swing.JCheckBox;

public class I4jScript_Internal_1 extends Script {
    private void eval(Context context, FormComponent component, JCheckBox checkBox, FormEnvironment formEnvironment) throws Exception {
        component.setVisible(Util.isWindows());
    }

    protected Object evaluate(Object[] argInstances) throws Exception {
        // The array must hold the context, component, check box and form environment in that
        // order, or a cast throws ClassCastException.
        eval((Context) argInstances[0], (FormComponent) argInstances[1], (JCheckBox) argInstances[2], (FormEnvironment) argInstances[3]);
        return null;
    }
}
