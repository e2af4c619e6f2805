/*
 * Returns whether an install action should run: true only when the "executeLauncherAction"
 * variable is true and the installer is not running unattended.
 */
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_3 extends Script {
    private boolean eval(InstallerContext context, InstallAction action) throws Exception {
        // Either condition alone is enough to skip the action.
        if (!context.getBooleanVariable("executeLauncherAction") || context.isUnattended()) {
            return false;
        }
        return true;
    }

    protected Object evaluate(Object[] argInstances) throws Exception {
        // The boolean is boxed through PrimitiveWrapper because evaluate must return an Object.
        return PrimitiveWrapper.wrap(eval((InstallerContext) argInstances[0], (InstallAction) argInstances[1]));
    }
}
