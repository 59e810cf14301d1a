// Stand-in for ProjectE's ProjectEAPI: the entry point to the EMC values.
package moze_intel.projecte.api;

import moze_intel.projecte.PECore;
import moze_intel.projecte.api.proxy.IEMCProxy;

public final class ProjectEAPI {
    private ProjectEAPI() {
    }

    public static IEMCProxy getEMCProxy() {
        return PECore::emc;
    }
}
