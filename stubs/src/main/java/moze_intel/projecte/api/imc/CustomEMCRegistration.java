// Stand-in for ProjectE's CustomEMCRegistration: the message body of an IMC register_custom_emc.
package moze_intel.projecte.api.imc;

import moze_intel.projecte.api.nss.NormalizedSimpleStack;

public class CustomEMCRegistration {
    private final NormalizedSimpleStack stack;
    private final long value;

    public CustomEMCRegistration(NormalizedSimpleStack stack, long value) {
        this.stack = stack;
        this.value = value;
    }

    public NormalizedSimpleStack getStack() {
        return stack;
    }

    public long getValue() {
        return value;
    }
}
