// Stand-in for ProjectE's NormalizedSimpleStack: something EMC can be given to.
package moze_intel.projecte.api.nss;

public interface NormalizedSimpleStack {
}
